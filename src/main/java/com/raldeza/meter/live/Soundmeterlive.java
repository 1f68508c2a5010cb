/*
 * Turns the microphone into a sound level meter with several animated screens. A background task
 * reads 256-sample blocks and writes each block's peak (maxAmp_15ms), its FFT magnitudes and a
 * smoothed bass level into shared fields. A main-thread handler tick, started once the view knows
 * its size, turns the peak into a calibrated, averaged dB value and a needle angle, then asks for
 * a redraw. onDraw paints one of five screens picked by screenNumber, and onTouchEvent maps
 * touches, given in a 960x442 reference layout, to buttons, camera captures and photo scrolling.
 * onPause and onStop stop the recorder and the tick chain, and onResume starts a new capture task
 * when one was stopped.
 */
package com.raldeza.meter.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import ca.uol.aig.fftpack.RealDoubleFFT;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * SoundMeterLive - The android device, used as a sound level meter
 *
 */
@SuppressLint({"NewApi", "SimpleDateFormat"})
public class Soundmeterlive extends Activity{

	// Both request codes are 1: the camera is started with REQUEST_IMAGE_CAPTURE and the result is
	// matched against REQUEST_TAKE_PHOTO, so the two must stay equal.
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_TAKE_PHOTO = 1;

	//Data Storage Element Declaration 
	Timestamp fullTime; 
	Date date;
	Date date2;

	Paint paint;
	// Real FFT over blockSize (256) points, built in onCreate; the capture task calls ft on
	// toTransform, which replaces the samples with the spectrum in place.
	private RealDoubleFFT transformer;
	// Count returned by the last AudioRecord.read; a negative error code makes the per-sample loop
	// run zero times.
	int bufferReadResult;
	int action;
	// One block of 16-bit samples, allocated by the capture task with blockSize entries.
	short[] buffer;
	short[] QuadBuffer;
	AudioRecord audioRecord;
	// Drives the VuMeter tick chain; onResume replaces it, and onPause and onStop drop every
	// pending callback on it.
	Handler handlerVumeter = null;
	Handler handlerDrawNeedle = null;
	// The running capture task; onResume takes a non-null value as the sign that a task was
	// started before and may be started again.
	RecordAudio recordTask;
	Path path;
	Path pathRight;
	Path pathVolum;
	float ant_x =0.0f;
	float ant_y =0.0f;
	float moveIt_x,moveIt_y,moveItPhot_x,moveItPhot_y ;
	// Fed with magnitude on screen 4; its sorted bins steer the dancers and its volumes size the
	// notes drawn in drawMan.
	Harmon FunnyHarm;
	// Plain dancer, built with Danz(false); danceManPhot is built with Danz(true) and carries the
	// photo as its head.
	Danz danceMan;
	Danz danceManPhot;
	// Rounded, rotated copy of the shown photo, rebuilt on each screen-4 frame before drawMan
	// draws it into photRect.
	Bitmap imageBitmap;
	String mCurrentPhotoPath;
	private String selectedImagePath;

	float offsetFace_cx,offsetFace_cy;

	// View size captured on the first focus change; it stays 0 until then, and onResume checks it
	// to tell whether a size is known.
	float newWidth = 0.0f;
	float newHeight = 0.0f;
	float First_newWidth = 0.0f;
	float First_newHeight = 0.0f;
	// onStop sets it back to true, but onResume clears it again whenever a size is already known,
	// so the size is read from the view again only while it is still 0.
	boolean First_get_X_Y = true;
	int newWidth_test = 0;
	int newHeight_test = 0;
	// Needle sweep in radians, π − 2·Alpha, set during layout; about 1.91 rad (109.7°) on the
	// 960x442 reference layout.
	double ThetaMax = 0.0; 
	double OffsetThetaMax = Math.PI; 
	// Angle drawn by onDraw: the mean of the three newest targets in Theta_tbd.
	double Theta = 0.; 
	double OffsetTheta = Math.PI/4;
	double OffsetFaceTheta = 0.;
	double StepAngle_FaceOffset = Math.PI/30.0;
	double StepAngle_OffsetNeedle = Math.PI/12.0;
	double ThetaPrec = 0.; 
	double ThetaDepart = 0.; 
	// Target angle for the newest level; onDraw also lights the Peak lamp when it reaches
	// ThetaMax.
	double ThetaArrivee = 0.; 
	double Theta_int_1 = 0.; 
	double Theta_int_2 = 0.; 
	double Theta_int_3 = 0.; 
	// Needle targets, newest in slot 0; each tick moves slot 1 into 2 and slot 0 into 1 and
	// averages slots 0 to 2, and the view constructor zeroes them.
	double[] Theta_tbd = new double[4];
	int NumeroThetaIntCourant = 0;
	double deltaTheta = 0.; 
	Boolean ThetaBusy = false;
	Boolean FirstThetadepart = true;

	//intermediate values when calculating the position of the needle
	float[] t_maxAmp;
	double ToTransform20 , ThetaStar, Alpha, AlphaMax;
	double resPlus = 0., resMinus = 0., resPlusMinus = 0.;
	double[] instantAmp_tab = new double[15];

	// Calibration span: the reading is raw dB − offsetDBMax + offsetDB, and offsetDB starts at the
	// middle (20), so by default 20 dB is taken off the raw level.
	double offsetDBMax = 40.0;
	double offsetDB = offsetDBMax/2.;
	double SoundLevel = 0.;
	double currentDB_Saved;
	int NeedleColor;                   

	// True while a capture should run; the VuMeter tick only works and reposts itself while it is
	// true, and the lifecycle methods test it so a task is not stopped or started twice.
	boolean recording = false;
	File tempFile = null;
	int bufferSize;
	// Screen geometry from layout: X0,Y0 the center, Xmax,Ymax the full width and height in
	// pixels.
	float Y0,X0,Ymax,Xmax;
	// Scale factors from the 960x442 reference layout: horizK = width/960, verticK = height/442,
	// circK the ratio of the diagonals; a 1920x884 view gives 2, 2 and 2.
	float horizK,verticK,circK;

	// Needle pivot, at the horizontal middle 8 px above the bottom edge.
	float Needle_x0, Needle_y0 ; 
	//end of needle position  
	float Needle_X,Needle_dx ;
	float Needle_Y,Needle_dy ;
	// Pixel distance from the pivot to the needle tip; the drawn needle starts OffsetNeedleLength
	// away from the pivot.
	double NeedleLength;
	double OffsetNeedleLength;
	double ThetaEpsilon;
	double NeedleThickness;
	float OffsetNeedle_X,OffsetNeedle_Y;

	RectF Amp_Rect0;
	RectF Amp_Rect1;
	RectF Peak;
	RectF BatForm;
	RectF BatForm2;
	RectF BatForm3;
	RectF Photo_Rect0;
	RectF Photo_Rect1;
	RectF eyeDancer;
	RectF BottomCenterRect;
	RectF spectrumRect0;
	RectF spectrumRect1;
	RectF advRect0;
	RectF advRect1;
	RectF photRect;

	boolean moving = false;
	boolean ThetaUpInterlaced = false;
	boolean ThetaDownInterlaced = false;
	// Held while a bottom arrow is pressed; the tick moves offsetDB while set, and ACTION_UP
	// clears both wherever the finger lifts.
	boolean leftTouch = false;
	boolean rightTouch = false;
	boolean plusTouch = false;
	boolean minusTouch = false;
	// Toggled by each press on the top-left Screen button and forced false when the screens wrap
	// back to 0; it only changes that button's lit state.
	boolean SpectrumPressed = false;
	// Set while a touch lies on the top-right area and no photo is shown; onDraw shows the
	// interstitial when this and downPressed are both true, then clears it.
	boolean PUBpressed = false;
	boolean CenterPressed = false;
	boolean downPressed = false;
	boolean b_Amp = false;
	boolean b_Adjust = false;
	boolean b_Phot = false;
	// True while screen 4 shows a stored photo; set by the Photo button and cleared by any press
	// on another screen.
	boolean b_Phot_State = false;
	// Countdown on screen 3: each frame takes one from PubCountDownDelay and at 0 one interstitial
	// is shown; at about 60 frames a second the default 1000 lasts roughly 17 s.
	boolean PubCountDown = true;
	boolean oneOrMorePhot = false;
	boolean b_pubBusy = false;
	int PubCountDownDelay = 1000;
	int AdjustCounter = 240; 

	//Time management members      
	long startTime;
	long beforeTime = 0;
	long afterTime = 0;
	long deltaTime = 0;
	long estimatedTime = 0;
	long startTime_fft;
	long estimatedTime_fft = 0;


	//Members necessary for the recording of sound (audio Recording)
	int frequency = 8000;
	int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	// Samples per read and per FFT; at 8000 Hz a block covers 32 ms.
	int blockSize = 256;
	// Size of toTransform; the capture loop writes up to blockSize entries into it, so it must not
	// be smaller than blockSize.
	int QuadBlockSize = 256;
	// Running peak of |sample| within the current block, reset to 0 after each block.
	int maxBuffer = 0;
	int maxBuf1 = 0;
	int maxBuf2 = 0;
	int maxBuf3 = 0;
	int maxBuf4 = 0;
	int maxBuf5 = 0;
	int maxBuf6 = 0;
	int maxBuf7 = 0;
	int maxBuf8 = 0;
	// Absolute values of the last block, filled only while screen 2 shows and read by the tick for
	// the amplitude trace.
	int[] samplBuf = new int[blockSize];
	// Peak |sample| of the newest block, written by the capture task and read by each tick; a
	// full-scale sample gives 32768.
	int maxAmp_15ms = 0;
	int maxAmp_15ms_1 = 0;
	int maxAmp_15ms_2 = 0;               
	int maxAmp_15ms_3 = 0;
	int maxAmp_15ms_4 = 0;
	int maxAmp_15ms_5 = 0;
	int maxAmp_15ms_6 = 0;               
	int maxAmp_15ms_7 = 0;
	int maxAmp_15ms_8 = 0;
	int zeroCrossing = 0;
	int freqZC = 0;
	boolean started = false;
	// Records which platform effects existed and were turned off: 1 for noise suppression, 10 for
	// echo cancelling, 100 for gain control, so 111 means all three.
	int Agc = 0;
	// Bin of the strongest magnitude, searched from bin 1 so the DC term is skipped.
	int maxIndex = 0;   
	int majorFrequency = 0;
	double AmpMajorFrequency = 0.;
	double ampBin1 = 0;
	double ampBin2 = 0;
	double ampBin3 = 0;

	boolean returnPressed = false;
	int pubTime = 0;
	String serial = null;
	String MY_AD_UNIT_ID ="ca-app-pub-0000000000000000/0000000000"; 
	private InterstitialAd interstitial;

	boolean FFT_VU = false; 
	// Spectrum, half a block long (128 entries); written by the capture task, read by the ray
	// screens and by Harmon on screen 4, and zeroed at each layout.
	double[] magnitude = new double[QuadBlockSize/2];
	double maxFFTAmp = 0.;
	float fftMagnitude = 0.f;
	float fftMagnitudeSuiv = 0.f;
	int magDelay = 0;
	boolean boolComputeFFT = false;

	int screenNumber = 0;
	int frequencyScale = 0;  

	double[] starSinThetha;
	{
		// Unit-circle tables for one ray a bin, filled during layout: ray j points at angle
		// 2πj/128.
		starSinThetha = new double[blockSize/2];
	}
	double[] starCosThetha;
	{
		starCosThetha = new double[blockSize/2];
	}
	float[] x_tab;
	{
		// Ray start points on the inner circle and longest ray lengths, in pixels, for the still
		// rays of screen 1.
		x_tab = new float[blockSize/2];
	}
	float[] y_tab;
	{
		y_tab = new float[blockSize/2];
	}
	float[] Lmax_tab;
	{
		Lmax_tab = new float[blockSize/2];
	}

	// Screen 3 precomputes Fps·RotPeriode = 480 rotation steps and advances one a frame, so a full
	// turn takes 480 frames, about 8 s at 60 frames a second.
	int Fps = 60;
	int RotPeriode = 8;
	double epsilonRot  = 0.;

	double[][] starSinThetha_plus_iepsilon;
	{
		// Same tables as for screen 1, one row per rotation step: row i is turned by 2πi/480,
		// 0.75° a step.
		starSinThetha_plus_iepsilon = new double[Fps*RotPeriode][blockSize / 2]; 
	}

	double[][] starCosThetha_plus_iepsilon;
	{
		starCosThetha_plus_iepsilon = new double[Fps*RotPeriode][blockSize / 2]; 
	}

	float[][] x_tab_pie;
	{
		x_tab_pie = new float[Fps*RotPeriode][blockSize / 2]; 
	}
	float[][] y_tab_pie;
	{
		y_tab_pie = new float[Fps*RotPeriode][blockSize / 2]; 
	}
	float[][] Lmax_tab_pie;
	{
		Lmax_tab_pie = new float[Fps*RotPeriode][blockSize / 2]; 
	}

	// Current row in the rotated tables, wrapped to 0 at gammaMax.
	int gamma = 0;
	int gammaMax = Fps*RotPeriode;

	// Inner-circle radius in pixels, 50·verticK after layout; it is taken off both axes of the
	// longest ray.
	double r = 50;
	// Bass level from FFT bins 2 to 5, scaled and averaged over four blocks by the capture task,
	// handed to both dancers on screen 4.
	double maxBass = 0;
	double maxBass_AGC;

	// Point buffer shared by both dancers' DanzLine calls.
	float[] DanzPoint = new float[18];
	int i_tmA = 0;
	float[] xMouth = new float[4];
	float[] yMouth = new float[4];
	float[] t_leg = new float[10];
	float[] t_legPhot = new float[10];

	// Mean of the last ten tick readings in DBmic_tab, rounded to whole dB; the slots start at 0,
	// so a single first reading of 70 dB gives 7.
	double DBmic = 0.;
	double[] DBmic_tab = new double[10]; 
	double maxFreq = 0.;
	double[] maxFreq_tab = new double[10];
	// Volume setting used in the bass scaling: f_Vol = 120 makes the divisor 10^((61 − 60)/20) ≈
	// 1.122.
	float f_maxVol = 120;
	float f_Vol = f_maxVol;

	//BitMap Management    
	int currentbitmapNumberMax = 8;
	int currentbitmapNumberREACHED = -1;   
	Bitmap[] t_bitMap = new Bitmap[currentbitmapNumberMax];
	int currentbitmapNumber = -1;

	int currentbitmapNumberScroll = 0;
	boolean DisplayCurrentScroll = false;
	Path clip = new Path();
	int requestPhoto = 49, resultPhoto = 59;   
	int result_photoFile=1;
	// Rotation in degrees for the shown photo; each Rotate press adds 90, giving 90, 180, 270, 360
	// and on.
	float Angle_Phot = 90;
	// Target level in dB and step factor for f_AGC; currentAGC is the gain it keeps between calls.
	double maxBassMEAN = 62;
	double T_AGC = 1.30;
	double currentAGC = 1;
	double[] maxBass_tab = new double[30];
	double maxBassMean = 0.;

	float[] t_moveIt_x = new float[15];
	float[] t_moveIt_y = new float[6];

	float[] t_moveItPhot_x = new float[20];
	float[] t_moveItPhot_y = new float[12];
	boolean b_anim = false;
	boolean b_anim_Running = false;
	int animFrame = 0;

	//Gallery counts before and after taking a photo
	int integer_Gallery=0;
	// Set to 1 when the newest gallery row has a non-null path column and −1 when reading it
	// throws.
	int integer_Gallery2=0;
	// Gallery row counts taken before the camera starts and after it returns; a larger second
	// count is the sign that the capture added a gallery image.
	int GalleryCountprev=0;
	int GalleryCount=0;

	float[] t_ant_x = new float[4];
	float[] t_ant_y = new float[4];

	// Draws the figure of danceMan (or of danceManPhot) from the points DanzLine computed in the
	// 960x442 layout, scaled by horizK and verticK; the plain dancer also draws the harmonic notes.
	public void drawMan(Canvas canvas, Paint paynt, boolean photMan)
	{
		Danz man = photMan ? danceManPhot : danceMan;
		// Each group of four floats is one line (x1, y1, x2, y2): the first 44 floats are the
		// eleven joint lines and the last 16 the four tying lines, 60 in all.
		float[] joints = { man.Fx, man.Fy, man.Gx, man.Gy,  man.Fx, man.Fy, man.Dx, man.Dy,
				man.Gx, man.Gy, man.Hx, man.Hy,  man.Dx, man.Dy, man.Hx, man.Hy,
				man.Hx, man.Hy, man.hx, man.hy,  man.hx, man.hy, man.Cx, man.Cy,
				man.hx, man.hy, man.gx, man.gy,  man.hx, man.hy, man.dx, man.dy,
				man.gx, man.gy, man.gpx, man.gpy,  man.dx, man.dy, man.dpx, man.dpy,
				man.gpx, man.gpy, man.Bgx2, man.Bgy2,
				// the Photman's tying lines
				man.nx, man.ny, man.mx, man.my,  man.vx, man.vy, man.ux, man.uy,
				man.qx, man.qy, man.px, man.py,  man.tx, man.ty, man.sx, man.sy };
		// Even indexes are x values, scaled by horizK; odd ones are y values, scaled by verticK.
		for (int i = 0; i < joints.length; i++) joints[i] *= (i % 2 == 0) ? horizK : verticK;
		paynt.setColor(photMan ? 0xffffcc00 : Color.WHITE);
		paynt.setStrokeWidth(4 * verticK);
		// the plain dancer draws its eleven joint lines alone, without the tying lines
		canvas.drawLines(joints, 0, photMan ? joints.length : 44, paynt);
		paynt.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(man.bgx * horizK, man.bgy * verticK, man.bR * verticK, paynt);
		canvas.drawCircle(man.bg3x * horizK, man.bg3y * verticK, man.bR * verticK, paynt);
		canvas.drawCircle(man.bgx2 * horizK, man.bgy2 * verticK, man.bR2 * verticK, paynt);
		paynt.setStyle(Paint.Style.FILL);
		if (photMan) {
			// the photo is the head, moved by the swing
			float swingX = man.Shx - man.Fx - man.rsh, swingY = man.Shy - man.Fy;
			photRect.set((man.cx - man.r + swingX) * horizK, (man.cy - man.r + swingY) * verticK,
					(man.cx + man.r + swingX) * horizK, (man.cy + man.r + swingY) * verticK);
			// A null source rectangle draws the whole bitmap scaled into photRect; imageBitmap
			// must already be set, which onDraw does before calling with photMan true.
			canvas.drawBitmap(imageBitmap, null, photRect, null);
			return;
		}
		canvas.drawCircle(man.cx * horizK, man.cy * verticK, man.r / 2 * verticK, paynt);
		// the notes: bear1 by the level, bear2..bear7 by the six loudest harmonics
		float[] notes = { man.bear1x, man.bear1y, man.bear2x, man.bear2y, man.bear3x, man.bear3y,
				man.bear4x, man.bear4y, man.bear5x, man.bear5y, man.bear6x, man.bear6y, man.bear7x, man.bear7y };
		paynt.setColor(Color.CYAN);
		for (int k = 0; k < 7; k++) {
			// Slot 0 is sized by DBmic/90.3, slots 1 to 6 by harmonic volumes 0 to 5 as 20·log10(1
			// + 256·volume)/90.3; a volume of 1 gives 48.2/90.3 ≈ 0.53, a radius near 16·verticK.
			double level = k == 0 ? DBmic / 90.3 : 20 * Math.log10(1 + 256 * FunnyHarm.getVlm(k - 1)) / 90.3;
			canvas.drawCircle(notes[2 * k] * horizK, notes[2 * k + 1] * verticK, (float) (30 * level * verticK), paynt);
		}
	}

	//Removes the thumbnails of a photo
	private static void removeThumbnails(ContentResolver cr, long imgId) {
		// Each thumbnail row of the image is visited; its row is deleted only after its file was
		// deleted, so a file that cannot be removed keeps its row.
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Thumbnails.IMAGE_ID+"=?",
				new String[]{String.valueOf(imgId)}, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			long thumbnailId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID));
			String thumbnailPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
			File imgFile = new File(thumbnailPath);
			if(imgFile.delete()) {
				cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,MediaStore.Images.Thumbnails._ID +"=?",
						new String[]{String.valueOf(thumbnailId)});
			}
			cursor.moveToNext();
		}
		cursor.close();
	}

	// Steps a gain toward a 62 dB level: the mean is turned into dB (values ≤ 1 count as 1), and
	// above 20 dB the gain is divided by 1.3 when louder than the target and multiplied by 1.3
	// when quieter; otherwise it resets to 1. A mean of 10000 is 80 dB, so a gain of 1 becomes
	// 0.77.
	public double f_AGC(double currentmaxBassMean){
		double ValAGC;
		if (currentmaxBassMean > 1)  ValAGC = 20*Math.log10(currentmaxBassMean); else ValAGC = 1.;
		if(ValAGC > 20){  
			if(ValAGC > maxBassMEAN ) currentAGC = currentAGC /  T_AGC;
			if(ValAGC < maxBassMEAN ) currentAGC = currentAGC *  T_AGC;
		} else currentAGC = 1;
		return currentAGC;
	}

	//Path method
	public String getPath(Uri uri, ContentResolver cr)  {
		// Returns the file path column of the first row the resolver gives for uri.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = cr.query(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst(); 
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	private void dispatchTakePictureIntent() {
		// The gallery row count is stored before the camera starts so onActivityResult can tell
		// whether the capture added an image; the camera starts only when some activity handles
		// the capture intent.
		String[] Projection =  new String[]{ MediaStore.Images.Media.DATA };
		ContentResolver content_Resolver = getContentResolver();
		Cursor kursor = content_Resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Projection, null, null,null);
		GalleryCountprev = kursor.getCount();
		kursor.close();
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {       
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		} 
	}

	public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
		// Deletes media store rows whose path equals the file's canonical path; when none matched
		// and the absolute path differs, as through a symbolic link, the absolute path is tried
		// too. If getCanonicalPath fails, the absolute path is used from the start.
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = contentResolver.delete(uri,
				MediaStore.Images.Media.DATA + "=?", new String[]{ canonicalPath });
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath)) {
				contentResolver.delete(uri,
						MediaStore.Images.Media.DATA + "=?", new String[]{absolutePath});
			}
		}
	}

	/** Removes the image from the gallery */
	public static void removeFromGallery(ContentResolver cr, long id) {
		// The _ID is built into the selection string, so exactly that gallery row is deleted.
		cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns._ID + "=" + Long.toString(id), null);
	}

	// Runs when the camera returns: stores the returned small bitmap in the chosen slot and
	// removes the newest gallery row when the capture added one; resultPhoto keeps every result
	// code, cancels included.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String[] projektion = {MediaStore.Images.Media.DATA};
		resultPhoto = resultCode;
		// requestCode is matched with REQUEST_TAKE_PHOTO, equal to the REQUEST_IMAGE_CAPTURE the
		// capture was started with.
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			// With no output file requested, the camera returns only a small bitmap under the
			// "data" extra.
			// A result with no slot chosen (the activity made again while the camera ran) is not stored.
			if (currentbitmapNumber >= 0) t_bitMap[currentbitmapNumber]=(Bitmap) extras.get("data");
			//Queries the gallery and deletes the newest file if a photo was added
			ContentResolver contentResolver = getContentResolver();
			Cursor cursor2 = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projektion, null, null, MediaStore.Images.Media._ID);
			GalleryCount = cursor2.getCount();
			// Removes the last row, the newest by _ID, only when the row count grew since the
			// capture started.
			if(GalleryCount > GalleryCountprev){
				// The cursor is sorted by _ID, so its last row is the newest image.
				cursor2.moveToLast();
				int kolumnIndex = cursor2.getColumnIndex(MediaStore.Images.Media.DATA);
				try {
					if(!cursor2.isNull(kolumnIndex)){
						cursor2.getLong(kolumnIndex); integer_Gallery2 =1;}}
				catch(Throwable e ) {
					integer_Gallery2 = -1;}
				String _path = cursor2.getString(kolumnIndex ); 
				//Now we delete
				File file = new File(_path); cursor2.close();
				// The newest image's media store row is removed by its path; the cursor is closed
				// on both branches.
				deleteFileFromMediaStore(contentResolver, file); } else cursor2.close(); }}

	//Rounded corners
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// A rounded rectangle is painted first as a mask, and SRC_IN then keeps the photo only
		// where the mask is, leaving the corners transparent; a null bitmap gives null.
		Bitmap output = null;
		if(bitmap != null){
			output= Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);  
			Paint paynt = new Paint(); Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectF = new RectF(rect); float roundPx = pixels; 
			paynt.setAntiAlias(true);
			// The new bitmap starts fully transparent so the corners stay clear.
			canvas.drawARGB(0, 0, 0, 0);
			paynt.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paynt);
			paynt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paynt); }
		return output;
	}

	//Rotation
	public static Bitmap RotateBitmap(Bitmap source, float angle){
		// createBitmap with the rotation matrix returns a new bitmap sized to the rotated bounds,
		// so a 90° turn swaps width and height; true asks for filtering.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

// The view's constructor already starts the capture task; the FFT, the harmonic helper, the
// dancers and the photo slots are set up after it, and one interstitial is requested.
@Override
public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//ecran verrouille                                        
		viewVUMeter newView = new viewVUMeter(this);
		newView.setKeepScreenOn(true);  

		setContentView(newView);
		date     = new Date();
		//Timestamped with our Date 
		fullTime = new Timestamp(date.getTime());
		transformer = new RealDoubleFFT( blockSize );
		//handler
		handlerVumeter        = new Handler();                        
		FunnyHarm       = new Harmon();         
				danceMan        = new Danz(false);
		danceManPhot    = new Danz(true);
		// Empty slots are what scrollPhoto tests to wrap back to the first photo.
		for(int we = 0; we< currentbitmapNumberMax; we++) t_bitMap[we]=null;

		// The interstitial is loaded once; displayInterstitial shows it only after loading has
		// finished.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(MY_AD_UNIT_ID);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	// Background capture loop. It publishes nothing through AsyncTask progress: each block's peak,
	// spectrum and bass level go straight into activity fields that the main-thread tick and
	// onDraw read.
	private class RecordAudio extends AsyncTask<Void, double[], Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			double[] mBass = new double[4];
			for (int t=0;t<4;t++)mBass[t] = 0;
			
			
			try {
				// Rates are tried in rising order until getMinBufferSize returns a positive size,
				// as it returns a negative error code for unsupported settings; if all four fail,
				// the AudioRecord constructor gets an invalid size and throws, ending in the
				// catch.
				frequency = 8000;
				bufferSize = AudioRecord.getMinBufferSize(frequency,
						channelConfiguration, audioEncoding);
				if (bufferSize<=0){
					frequency = 11025;
					bufferSize = AudioRecord.getMinBufferSize(frequency,
							channelConfiguration, audioEncoding);
					if (bufferSize<=0){
						frequency = 22050;
						bufferSize = AudioRecord.getMinBufferSize(frequency,
								channelConfiguration, audioEncoding);
							if (bufferSize<=0){
								frequency = 44100;
								bufferSize = AudioRecord.getMinBufferSize(frequency,
										channelConfiguration, audioEncoding);
							}
					}
					
				}
				
				// Records from the voice recognition source with the chosen rate and the smallest
				// valid buffer.
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, frequency,
						channelConfiguration, audioEncoding, bufferSize);

				buffer = new short[blockSize];
				QuadBuffer = new short[QuadBlockSize];
				double[] toTransform = new double[QuadBlockSize];

				// Disable the platform audio effects, recording in Agc which ones exist
				// Noise Suppressor
				NoiseSuppressor ns = NoiseSuppressor.create(audioRecord.getAudioSessionId());
				if (ns != null){
					ns.setEnabled(false);
					Agc = 1;
				}
				// Effet de Suppresseur d'echo 
				AcousticEchoCanceler aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
				if (aec != null){
					aec.setEnabled(false);
					Agc += 10;
				}
				// Controle automatique du gain
				boolean isAvailable = AutomaticGainControl.isAvailable();
				if (isAvailable) {
				   AutomaticGainControl agc = AutomaticGainControl.create(audioRecord.getAudioSessionId());
				   if (agc != null) {
				      agc.setEnabled(false);
				       Agc       += 100;
				       
				   }
				}

				// Recording starts after the effects are turned off, so the first block already
				// comes without them.
				audioRecord.startRecording();

				started = true;
				int loopNum = 0;
				
				// The loop ends when onPause or onStop cancels the task; each pass reads one
				// block, updates the peak and runs one FFT.
				while (started && !isCancelled()) {

					// Blocks until blockSize samples are read or an error occurs.
					bufferReadResult = audioRecord.read(buffer, 0, blockSize);

					// Stops at the smaller of blockSize and the count read.
					for (int i = 0; i < blockSize && i < bufferReadResult; i++) {
						// Math.abs works on the short promoted to int, so −32768 gives 32768
						// without overflow.
						if (maxBuffer < Math.abs(buffer[i])) {
							maxBuffer =     Math.abs(buffer[i]);
						}
						
						if (screenNumber == 2){
							samplBuf[i] = Math.abs(buffer[i]);
						}
						

						// Debut FFT
						toTransform[i] =        buffer[i] / 32768.0; // pour Initialiser FFT
						
						// FIN FFT
					}
					// loopNum returns to 0 on every pass, so the FFT runs on every block.
					loopNum++;
					
					if (loopNum == 1){
						loopNum = 0;
						boolComputeFFT = true;
					}  
					
					
					// Publishes the block's peak for the tick; a failed read leaves maxBuffer at
					// 0, which the tick treats as 1 (0 dB).
					maxAmp_15ms = maxBuffer;
					maxBuffer = 0;
					
					// Debut FFT
					if (boolComputeFFT == true){
						boolComputeFFT = false;
						// toTransform is replaced in place by the FFT output and refilled from the
						// next block.
						transformer.ft(toTransform);
						for (int i = 0; i < magnitude.length; i++) {
					    double R = toTransform[i*2] * toTransform[i*2] ;
					    double I = toTransform[i*2+1] * toTransform[i*2+1];
					     magnitude[i] = Math.sqrt(R + I) ;
						}
						
						// maxIndex and maxBass are reset for each block before the scan.
						maxIndex = 0;
						double max=0;
						maxBass = 0;
						// One scan from bin 1 finds the strongest bin and builds the bass level;
						// bin 0, the DC term, is left out of both.
						for (int i=1; i< magnitude.length; i++) { 
					       if (magnitude[i] > max) {
					           max = magnitude[i];
					           maxIndex = i;
					       } 
					       // Bass bins are 2 to 5; their largest value is doubled once bin 5 is
					       // reached and capped at 32767.
					       if (i> 1 && i< 6 ){
					    	   
					    	   if (magnitude[i] > maxBass){
					    		   maxBass = magnitude[i];
					    	   }
					    	   
					    		if ( i == 5 ){
					    			maxBass *= 2;
					    			if (maxBass > 32767 ) maxBass = 32767;
					    		}
					    	}
					       
					       	
					       	
					       	// At bin 7, after the bass bins, the peak is divided by the volume
					       	// divisor (≈ 1.122 for f_Vol = 120) and replaced by the mean of the
					       	// last four blocks: a doubled peak of 1.0 becomes 0.891, and with
					       	// three earlier values of 0 the mean is 0.223.
					       	if (i == 7){
					       		
					       	     maxBass /= Math.pow(10, ((61-f_Vol/2)/20));
					       			
					       			mBass[3] = mBass[2];
					       			mBass[2] = mBass[1];
					       			mBass[1] = mBass[0];
					       			mBass[0] = maxBass;
					    			maxBass = (mBass[3]+mBass[2]+mBass[1]+mBass[0])/4;
					    		}

						}
					        		
					}
					// Fin FFT

					
				}
				
				// Normal end of the loop: the recorder is stopped and released here, and recording
				// is cleared so onResume can start a new task.
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
				recording = false;

			} catch (Throwable t) {
				// Any failure is logged, including the constructor's rejection of an invalid
				// buffer size.
				t.printStackTrace();
				Log.e("AudioRecord", "Recording Failed");
				// The failed capture gives its recorder back and stops, so a resume starts a new one.
				if (audioRecord != null) audioRecord.release();
				audioRecord = null;
				recording = false;
			}
			return null;
		}

	}
	
	/**
	 * Constructing this view starts a new capture task. It draws the VU meter; its layout is
	 * computed only once the window has focus and the size is known.
	 */
	public class viewVUMeter extends View {
        /**
         * Source backgrounds, decoded when the view is built; layout scales copies to the exact
         * view size.
         */
        private Bitmap Spectralbackground = BitmapFactory.decodeResource(
                getResources(), R.drawable.spectralbackground);
        private Bitmap Starsky = BitmapFactory.decodeResource(getResources(),
                R.drawable.star_sky);
        private Bitmap Sunfft = BitmapFactory.decodeResource(getResources(),
                R.drawable.sun_fft);
        private Bitmap VijMeter_Night = BitmapFactory.decodeResource(
                getResources(), R.drawable.vij_meter_night);
        private Bitmap VijMeter = BitmapFactory.decodeResource(getResources(),
                R.drawable.vij_meter);

        Bitmap scaled_Spectralbackground;
        Bitmap scaled_Starsky;
        Bitmap scaled_Sunfft;
        Bitmap scaled_VijMeter_Night;
        Bitmap scaled_VijMeter;

		/**
		 * Last touch position in pixels.
		 */
		float pX = 0F;
		float pY = 0F;
		float px =0F;
		float py =0F;

		public viewVUMeter(Context context) {
			super(context);
			setFocusable(true);

			// Clears the needle history so the first readings average from 0.
			for (int i=0;i<4;i++) Theta_tbd[i] = 0;
			recordTask = new RecordAudio();
			recordTask.execute();
			

			// Set right after the task starts, so the tick chain runs once layout posts it.
			recording = true;

		}

		/**
		 * Main-thread tick of about 17 ms, first posted by onWindowFocusChanged. Each run turns
		 * the newest block peak into dB, keeps the ten-reading average DBmic, fills the screen-2
		 * trace, applies the calibration, sets the needle angle and asks for a redraw. It reposts
		 * itself only while recording is true, so once capture stops the chain ends until the next
		 * layout posts it.
		 */
		public Runnable VuMeter = new Runnable() {

			public void run() {

				double currentDB1 = 0;
				
				if (recording == true){
							// A silent block (peak 0) is taken as 1, so the level is 0 dB instead
							// of minus infinity.
							double maxAmp = maxAmp_15ms;

							if (maxAmp == 0)
								maxAmp = 1;
							// Raw level in dB: a peak of 3277 gives about 70.3 dB and 32768 gives
							// 90.3, which is MaxDB.
							double currentDB = 20 * Math.log10(maxAmp);

							double MaxDB = 90.3;

							
							
							// shift the history one slot towards the end
							for (int i = 1; i < DBmic_tab.length; i++) {
								DBmic_tab[DBmic_tab.length - i] = DBmic_tab[DBmic_tab.length - i - 1];
								
							}
							// Slot 0 takes the newest raw, uncalibrated level.
							DBmic_tab[0] = currentDB;		
							
							
							
							
					       // DBmic is the plain mean of all ten slots; onDraw shows it with the
					       // same calibration as the needle.
					       DBmic = 0;
					       for (int i = 0; i < DBmic_tab.length; i++) {
					    	   DBmic  += DBmic_tab[i];
					       }
					       DBmic  /= DBmic_tab.length;
							// arrondie
					       
							 DBmic = Math.round(DBmic);
							
							
							// On screen 2 each of the 256 samples adds two trace points: the dB
							// midpoint between the previous and current sample, then the current
							// sample; the first sample's previous value is 0 dB.
							if (screenNumber == 2){
								double currentDBprec = 0 ;
								for (int v =0; v<blockSize;v++ ){
									if (samplBuf[v]==0)samplBuf[v]=1;
									currentDBprec = currentDB1 ;
								    currentDB1 = 20 * Math.log10(samplBuf[v]);
								    
								    // midpoint between the previous and the current sample
								    double currentDBbetw = ( (currentDB1 - currentDBprec) /2 ) + currentDBprec ;
								    
								    // 0 dB lands on the bottom edge (Ymax) and 90.3 dB on the top
								    // (0); i_tmA is the next slot to write and wraps at the view
								    // width.
								    t_maxAmp[i_tmA] = (float) (Ymax * (1 -currentDBbetw/MaxDB));
									i_tmA ++;
									if (i_tmA >= t_maxAmp.length)i_tmA =0;
									
									t_maxAmp[i_tmA] = (float) (Ymax * (1 -currentDB1/MaxDB));
									i_tmA ++;
									if (i_tmA >= t_maxAmp.length)i_tmA =0;
								}
							}
							

							// Calibration: while a bottom arrow is held, offsetDB moves 0.1 dB a tick
							// within [0, offsetDBMax].
							if (leftTouch) offsetDB = Math.max(0, offsetDB - 0.1);
							if (rightTouch) offsetDB = Math.min(offsetDBMax, offsetDB + 0.1);

							// The calibrated level is raw − 40 + offsetDB; with the default
							// offsetDB of 20 a raw 70.3 dB reads 50.3 dB.
							currentDB = currentDB - offsetDBMax;
							currentDB = currentDB + offsetDB;
							
							// Clamped to [0, MaxDB] so the needle never leaves its scale.
							if (currentDB <= 0)
								currentDB = 0;
							else if (currentDB > MaxDB)
								currentDB = MaxDB;

							// The target angle is proportional to the level: 45.15 dB, half of
							// MaxDB, gives half of ThetaMax.
							ThetaArrivee = (ThetaMax * currentDB) / MaxDB;
							
							if (ThetaArrivee>ThetaMax)ThetaArrivee = ThetaMax;
							
							
							// Three-tick moving average: a single loud block moves the needle only
							// a third of the way at once.
							Theta_tbd[2] = Theta_tbd[1];
							Theta_tbd[1] = Theta_tbd[0];
							Theta_tbd[0] = ThetaArrivee;

							Theta = (Theta_tbd[2] + Theta_tbd[1] + Theta_tbd[0]) / 3;

							// The time spent in invalidate, which only schedules a draw, is taken
							// off the 17 ms period and capped at 16, so the next delay is never
							// under 1 ms.
							startTime = System.nanoTime();
							invalidate();
							estimatedTime = (System.nanoTime() - startTime) / 1000000;
							
							if (estimatedTime >= 16){
								estimatedTime = 16;
							}

							ThetaDepart = ThetaArrivee;


							try {
								// Posts to the handler held at this moment, which onResume may
								// have replaced.
								handlerVumeter.postDelayed(this, 17 - estimatedTime);
							} catch (Exception e) {
								
							}

						

				}
			}
		};

		// Draws a button: its frame, its face (lit or not) and its word.
		void drawButton(Canvas canvas, RectF frame, RectF face, boolean lit, String word) {
			// Leaves paint in FILL style with centered text for whatever is drawn next.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.DKGRAY);
			canvas.drawRect(frame, paint);
			paint.setColor(lit ? Color.YELLOW : Color.LTGRAY);
			canvas.drawRect(face, paint);
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(13 * verticK);
			canvas.drawText(word, face.centerX(), face.centerY() + 5 * verticK, paint);
		}

		// Draws one ray a bin from the inner circle outwards, its length Lmax times the bin's
		// level on the scale of Danz.bassDB (a full-scale tone reaches Lmax).
		void drawRays(Canvas canvas, float[] x, float[] y, double[] cos, double[] sin, float[] Lmax) {
			// Each ray is clamped to its Lmax; a magnitude of 1 gives 20·log10(257)/90.3 ≈ 0.53 of
			// it. Screen y grows downward, hence the minus on the sine term.
			paint.setStrokeWidth(2 * horizK);
			for (int j = 0; j < magnitude.length; j++) {
				double L = Lmax[j] * Math.min(1, 20 * Math.log10(1 + 256 * magnitude[j]) / 90.3);
				canvas.drawLine(x[j], y[j], (float) (x[j] + L * cos[j]), (float) (y[j] - L * sin[j]), paint);
			}
		}

		/**
		 * Draws the screen picked by screenNumber: 0 the needle meter, 1 the spectrum rays, 2 the
		 * amplitude trace, 3 the turning rays, 4 the dancers and photos. The Screen button is
		 * drawn on every screen and PUB on screens 0 to 3; on screen 4 that spot holds Scroll.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// nothing is drawn before the layout has run
			if (paint == null) return;
			// a press on PUB shows the interstitial once
			if (PUBpressed && downPressed) {
				PUBpressed = false;
				displayInterstitial();
			}
			if (screenNumber == 0) {
				canvas.drawBitmap(scaled_VijMeter, 0, 0, null);
				// the needle: 0 dB at the left end (AlphaMax), MaxDB at the right (Alpha)
				double angle = AlphaMax - Theta;
				// The needle runs from OffsetNeedleLength to NeedleLength along the angle, so it
				// starts away from the pivot; the minus on y turns the math angle upward on
				// screen.
				paint.setColor(NeedleColor);
				paint.setStrokeWidth((float) NeedleThickness);
				canvas.drawLine((float) (Needle_x0 + OffsetNeedleLength * Math.cos(angle)),
						(float) (Needle_y0 - OffsetNeedleLength * Math.sin(angle)),
						(float) (Needle_x0 + NeedleLength * Math.cos(angle)),
						(float) (Needle_y0 - NeedleLength * Math.sin(angle)), paint);
				// the reading, calibrated as the needle is
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(40 * verticK);
				canvas.drawText(Math.round(Math.max(0, DBmic - offsetDBMax + offsetDB)) + " dB",
						BottomCenterRect.centerX(), BottomCenterRect.bottom - 25 * verticK, paint);
				// the Peak lamp, lit while the level is at the top
				paint.setColor(ThetaArrivee >= ThetaMax ? Color.RED : Color.DKGRAY);
				canvas.drawOval(Peak, paint);
				// The arrows light while held, as ACTION_DOWN sets and ACTION_UP clears them.
				paint.setColor(leftTouch ? Color.YELLOW : Color.GRAY);
				canvas.drawPath(path, paint);
				paint.setColor(rightTouch ? Color.YELLOW : Color.GRAY);
				canvas.drawPath(pathRight, paint);
			} else if (screenNumber == 1) {
				canvas.drawBitmap(scaled_Sunfft, 0, 0, null);
				paint.setColor(Color.YELLOW);
				drawRays(canvas, x_tab, y_tab, starCosThetha, starSinThetha, Lmax_tab);
			} else if (screenNumber == 2) {
				canvas.drawBitmap(scaled_Spectralbackground, 0, 0, null);
				// the trace across the width, oldest first
				paint.setColor(Color.GREEN);
				paint.setStrokeWidth(1);
				// i_tmA is the next slot to write, which holds the oldest value, so (i_tmA + x)
				// mod length walks from oldest to newest, one pixel column per value.
				for (int x = 1; x < t_maxAmp.length; x++)
					canvas.drawLine(x - 1, t_maxAmp[(i_tmA + x - 1) % t_maxAmp.length],
							x, t_maxAmp[(i_tmA + x) % t_maxAmp.length], paint);
				drawButton(canvas, Amp_Rect0, Amp_Rect1, b_Amp, "Amp");
			} else if (screenNumber == 3) {
				canvas.drawBitmap(scaled_Starsky, 0, 0, null);
				paint.setColor(Color.CYAN);
				drawRays(canvas, x_tab_pie[gamma], y_tab_pie[gamma], starCosThetha_plus_iepsilon[gamma],
						starSinThetha_plus_iepsilon[gamma], Lmax_tab_pie[gamma]);
				// One rotation step a frame.
				gamma++;
				if (gamma >= gammaMax) gamma = 0;
				// the countdown on this screen ends in one interstitial
				if (PubCountDown && --PubCountDownDelay <= 0) {
					displayInterstitial();
					PubCountDown = false;
					b_pubBusy = false;
				}
			} else if (screenNumber == 4) {
				canvas.drawBitmap(scaled_VijMeter_Night, 0, 0, null);
				// the harmonics: the strongest peak's bin leads the dancer
				FunnyHarm.resetHarm();
				FunnyHarm.getHarm(magnitude);
				FunnyHarm.SortHarm();
				int MaxIndex = FunnyHarm.expandAbcissHarm(FunnyHarm.getBin(0));
				// the photo shown, as the Photman's head
				Bitmap photo = null;
				// The shown photo is the scrolled slot while scrolling, else the slot of the last
				// capture.
				if (b_Phot_State)
					photo = t_bitMap[DisplayCurrentScroll ? currentbitmapNumberScroll : currentbitmapNumber];
				if (photo != null)
					imageBitmap = getRoundedCornerBitmap(RotateBitmap(photo, Angle_Phot), 10);
				danceMan.bassDB(maxBass);
				// The plain dancer is told whether a photo dancer is drawn beside it.
				danceMan.DanzLine(DanzPoint, MaxIndex, photo != null);
				drawMan(canvas, paint, false);
				if (photo != null) {
					danceManPhot.bassDB(maxBass);
					danceManPhot.DanzLine(DanzPoint, MaxIndex, true);
					drawMan(canvas, paint, true);
				}
				// the animation moves on to the next stored photo once a second
				if (b_anim_Running && ++animFrame >= Fps) {
					animFrame = 0;
					scrollPhoto();
				}
				drawButton(canvas, Amp_Rect0, Amp_Rect1, false, "Photo");
				drawButton(canvas, Photo_Rect0, Photo_Rect1, b_anim_Running, b_anim ? "Anim" : "Rotate");
				drawButton(canvas, advRect0, advRect1, DisplayCurrentScroll, "Scroll");
			}
			drawButton(canvas, spectrumRect0, spectrumRect1, SpectrumPressed, "Screen");
			if (screenNumber < 4) drawButton(canvas, advRect0, advRect1, false, "PUB");
		}
		
        /**
         * Runs on every focus change and rebuilds the whole layout: scale factors, ray tables,
         * needle geometry, scaled backgrounds, button rectangles and arrow paths, then restarts
         * the tick chain. The size is read from the view only while First_get_X_Y is true; later
         * calls reuse newWidth and newHeight.
         */
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            if (First_get_X_Y == true) {
                First_get_X_Y = false;
                // width and height are now known
                newWidth = getWidth();
                newHeight = getHeight();
            }
            Xmax = newWidth;
            Ymax = newHeight;

            Needle_x0 = newWidth / 2;
            Needle_y0 = newHeight - 8;

            // layout coordinates are given for a 960x442 reference screen
            horizK = newWidth / 960;
            verticK = newHeight / 442;
            // radius of the inner circle
            double minRay = 50 * verticK;
            X0 = newWidth / 2;
            Y0 = newHeight / 2;
            // One trace entry per pixel column; reallocating it on each focus change starts the
            // trace empty.
            t_maxAmp = new float[(int) newWidth];
            // Both dancers are centered on the middle of the view.
            danceMan.DanzOrigin(X0, Y0);

            danceManPhot.DanzOrigin(X0, Y0);

            // Ratio of the view's diagonal to the reference diagonal (about 1057 units), used to
            // size the round Peak lamp.
            circK = (float) (Math.sqrt(Xmax * Xmax + Ymax * Ymax)
                    / Math.sqrt(960.0 * 960.0 + 442.0 * 442.0));

            r = 50 * verticK;
            int j;
            int i;
            for (j = 0; j < blockSize / 2; j++) {
                // Rays are spaced 2π/128 (about 2.8°) apart, one a bin.
                ThetaStar = 2 * Math.PI * j / (blockSize / 2);
                starSinThetha[j] = Math.sin(ThetaStar);
                starCosThetha[j] = Math.cos(ThetaStar);

                // Ray start points on the inner circle, with y flipped for screen coordinates.
                x_tab[j] = (float) (starCosThetha[j] * minRay + X0);
                y_tab[j] = (float) (Y0 - starSinThetha[j] * minRay);
                // Longest ray: sqrt(A²cos² + B²sin²) with A = (960·horizK − r)/2 and B =
                // (442·verticK − r)/2, so rays reach A sideways and B up and down; on the
                // reference layout with r = 50, A = 455 and B = 196.
                Lmax_tab[j] = (float) Math.sqrt(((960 * horizK - r) / 2
                        * (960 * horizK - r) / 2)
                        * Math.cos(ThetaStar)
                        * Math.cos(ThetaStar)
                        + ((442 * verticK - r) / 2 * ((442 * verticK - r) / 2))
                        * Math.sin(ThetaStar) * Math.sin(ThetaStar));
            }

            // Rotated copies of the same tables, one per step of screen 3's turn.
            for (i = 0; i < Fps * RotPeriode; i++) {

                epsilonRot = 2 * Math.PI * i / (Fps * RotPeriode);

                for (j = 0; j < blockSize / 2; j++) {

                    ThetaStar = (2 * Math.PI * j / (blockSize / 2)) + epsilonRot;

                    starSinThetha_plus_iepsilon[i][j] = Math.sin(ThetaStar);
                    starCosThetha_plus_iepsilon[i][j] = Math.cos(ThetaStar);

                    x_tab_pie[i][j] = (float) (starCosThetha_plus_iepsilon[i][j]
                            * minRay + X0);
                    y_tab_pie[i][j] = (float) (Y0 - starSinThetha_plus_iepsilon[i][j]
                            * minRay);
                    Lmax_tab_pie[i][j] = (float) Math
                            .sqrt(((960 * horizK - r) / 2 * (960 * horizK - r) / 2)
                                    * Math.cos(ThetaStar)
                                    * Math.cos(ThetaStar)
                                    + ((442 * verticK - r) / 2 * ((442
                                            * verticK - r) / 2))
                                    * Math.sin(ThetaStar)
                                    * Math.sin(ThetaStar));
                }
            }

            // Needle geometry comes from the scale's right end at (764, 234) in reference units.
            // On 960x442 the pivot is (480, 434), so dx = 284, dy = 200, the length is 347.4 − 17
            // = 330.4 px, and Alpha = atan(200/284) ≈ 0.613 rad.
            Needle_dx = 764 * Xmax / 960 - Needle_x0;
            Needle_dy = Needle_y0 - 234 * Ymax / 442;
            NeedleLength = Math
                    .sqrt((Needle_dx * Needle_dx + Needle_dy * Needle_dy))
                    - 17 * verticK;
            OffsetNeedleLength = 60 * Xmax / 960;
            Alpha = Math.atan((Needle_y0 - 234 * Ymax / 442)
                    / (764 * Xmax / 960 - Needle_x0));
            // By symmetry the left end lies at π − Alpha; the needle rests there at 0 dB and
            // swings through ThetaMax = π − 2·Alpha (≈ 1.91 rad) to the right end at full scale.
            AlphaMax = Math.PI - Alpha;
            ThetaMax = Math.PI - 2 * Alpha;
            ThetaEpsilon = ThetaMax / 240;
            NeedleColor = Color.RED;
            NeedleThickness = 3;

            // Backgrounds are scaled to the exact view size so they can be drawn at (0, 0) with no
            // matrix.
            final int s_Xmax = (int) newWidth;
            final int s_Ymax = (int) newHeight;
            scaled_VijMeter_Night = Bitmap.createScaledBitmap(VijMeter_Night,
                    s_Xmax, s_Ymax, true);
            scaled_VijMeter = Bitmap.createScaledBitmap(VijMeter, s_Xmax,
                    s_Ymax, true);
            scaled_Spectralbackground = Bitmap.createScaledBitmap(
                    Spectralbackground, s_Xmax, s_Ymax, true);
            scaled_Sunfft = Bitmap.createScaledBitmap(Sunfft, s_Xmax, s_Ymax,
                    true);
            scaled_Starsky = Bitmap.createScaledBitmap(Starsky, s_Xmax,
                    s_Ymax, true);

            // Spectrum cleared so the first frames draw no leftover rays.
            for (i = 0; i < magnitude.length; i++) {
                magnitude[i] = 0;
            }

            // One chain of ticks, however many focus changes there are.
            handlerVumeter.removeCallbacks(VuMeter);
            handlerVumeter.post(VuMeter);

            // A square lamp of side 20·circK, placed at (845, 190) in reference units.
            Peak = new RectF(845 * newWidth / 960, 190 * newHeight / 442,
                    845 * newWidth/960 + 20 * circK, 190 * newHeight / 442 + 20
                            * circK);
            BottomCenterRect = new RectF(360 * newWidth / 960,
                    352 * newHeight / 442, 600 * newWidth / 960, 435
                            * newHeight / 442);
            BatForm = new RectF(900 * newWidth / 960, 140 * newHeight / 442,
                    950 * newWidth / 960, 290 * newHeight / 442);
            BatForm2 = new RectF(10 * newWidth / 960, 140 * newHeight / 442,
                    60 * newWidth / 960, 290 * newHeight / 442);
            BatForm3 = new RectF(250 * newWidth / 960, 330 * newHeight / 442,
                    705 * newWidth / 960, 410 * newHeight / 442);

            // Buttons come in pairs: the frame (…Rect0) and its face (…Rect1), the face set 10
            // units in from the frame's left, 6 from its right and 5 from top and bottom.
            advRect0 = new RectF(860 * newWidth / 960, 42 * newHeight / 442,
                    920 * newWidth / 960, 74 * newHeight / 442);
            advRect1 = new RectF(870 * newWidth / 960, 47 * newHeight / 442,
                    914 * newWidth / 960, 69 * newHeight / 442);

            spectrumRect0 = new RectF(40 * newWidth / 960, 42 * newHeight / 442,
                    100 * newWidth / 960, 74 * newHeight / 442);
            spectrumRect1 = new RectF(50 * newWidth / 960, 47 * newHeight / 442,
                    94 * newWidth / 960, 69 * newHeight / 442);

            Amp_Rect0 = new RectF(220 * newWidth / 960, 42 * newHeight / 442,
                    280 * newWidth / 960, 74 * newHeight / 442);
            Amp_Rect1 = new RectF(230 * newWidth / 960, 47 * newHeight / 442,
                    274 * newWidth / 960, 69 * newHeight / 442);

            Photo_Rect0 = new RectF(680 * newWidth / 960, 42 * newHeight / 442,
                    740 * newWidth / 960, 74 * newHeight / 442);
            Photo_Rect1 = new RectF(690 * newWidth / 960, 47 * newHeight / 442,
                    734 * newWidth / 960, 69 * newHeight / 442);

            // paint is created last: onDraw returns while it is null, so it marks the layout as
            // done, and every field onDraw reads must be set before it.
            paint = new Paint();
            path = new Path();
            pathRight = new Path();
            pathVolum = new Path();

            // Left arrow, a triangle pointing left beside the reading; pathRight mirrors it on the
            // right.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(305 * horizK, 400 * verticK);
            path.lineTo(355 * horizK, 375 * verticK);
            path.lineTo(355 * horizK, 425 * verticK);
            path.lineTo(305 * horizK, 400 * verticK);
            path.close();

            pathRight.setFillType(Path.FillType.EVEN_ODD);
            pathRight.moveTo(600 * horizK, 375 * verticK);
            pathRight.lineTo(650 * horizK, 400 * verticK);
            pathRight.lineTo(600 * horizK, 425 * verticK);
            pathRight.lineTo(600 * horizK, 375 * verticK);
            pathRight.close();

            pathVolum.setFillType(Path.FillType.EVEN_ODD);
            pathVolum.moveTo(900 * horizK, 375 * verticK);
            pathVolum.lineTo(900 * horizK, 190 * verticK);
            pathVolum.lineTo(930 * horizK, 190 * verticK);
            pathVolum.lineTo(900 * horizK, 375 * verticK);
            pathVolum.close();

            eyeDancer = new RectF();
            photRect = new RectF();

        }

		// Shows the next stored photo
		void scrollPhoto() {
			// Moves to the next slot and wraps to 0 after the highest slot reached, past the slot
			// count or at an empty slot; with slots 0 to 2 filled it shows 0, 1, 2, 0.
			if(currentbitmapNumberScroll==currentbitmapNumberREACHED)
				currentbitmapNumberScroll=0;
			else
				currentbitmapNumberScroll++;
			if((currentbitmapNumberScroll>=currentbitmapNumberMax)||(null==t_bitMap[currentbitmapNumberScroll])) currentbitmapNumberScroll=0;
			DisplayCurrentScroll=true;
		}

		@Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) {
    		return super.onKeyDown(keyCode, event);
    	}

		/**
		 * Every area is a rectangle in 960x442 reference units scaled by Xmax/960 and Ymax/442.
		 * ACTION_DOWN handles presses and returns true, so the view keeps getting the gesture up
		 * to ACTION_UP, which clears the held flags and returns false.
		 */
		@Override
    	public boolean onTouchEvent(MotionEvent event) {
    		
    		float x=event.getX();  //delivers the x value
    		float y=event.getY();  //delivers the y value
    	
    		pX=x;
    		pY=y;
    		
    		// button PUB (top right) pressed, ignored while a photo is shown
    		if( ((pX>=850*Xmax/960) && (pX<950*Xmax/960))&& ((pY>=8*Ymax/442) && (pY<108*Ymax/442)))
    		{
    			if(!b_Phot_State)
    				PUBpressed=true;
    		}
    		else
    			PUBpressed=false;
    		
    		// Detecting and using touch event	
    		action=event.getAction();
    		if(action==MotionEvent.ACTION_DOWN)
    		{
	    		// button Left Pressed
	    		if( ((pX>=240*Xmax/960) && (pX<370*Xmax/960))&& ((pY>=330*Ymax/442) && (pY<440*Ymax/442)))
	    			leftTouch=true;
	    		
	    		// button Right Pressed
	    		if( ((pX>=540*Xmax/960) && (pX<710*Xmax/960))&& ((pY>=330*Ymax/442) && (pY<440*Ymax/442)))
	    			rightTouch=true;
	    		
	    		// button Center Pressed
	    		if( ((pX>=100*Xmax/960) && (pX<835*Xmax/960))&& ((pY>=160*Ymax/442) && (pY<300*Ymax/442))){			
	    			// The center area only toggles CenterPressed.
	    			if(CenterPressed)
	    				CenterPressed=false;
	    			else
	    				CenterPressed=true;
	    			returnPressed=true;
	    		}
	    		
	    		// button Top Left Pressed
	    		if( ((pX>=20*Xmax/960) && (pX<150*Xmax/960))&& ((pY>=20*Ymax/442) && (pY<120*Ymax/442)))
	    		{
	    			if(SpectrumPressed)
	    				SpectrumPressed=false;
	    			else
	    				SpectrumPressed=true;
	        		// Screens run 0 to 4 and wrap from 5 back to 0; entering screen 3 restarts the
	        		// interstitial countdown at 1000 frames, any screen but 2 clears the Amp flag
	        		// and any but 4 the Adjust flag.
	        		screenNumber++;
	        		if(3==screenNumber)
	        		{
	        			b_pubBusy = true;
	        			PubCountDown=true;
	        			PubCountDownDelay=1000;
	        			
	        		}
	        		if(2!=screenNumber)
	        			b_Amp=false;
	        		if(4!=screenNumber)
	        			b_Adjust=false;
	        		if(5==screenNumber)// wraps back to the first screen
	        		{   
	        			screenNumber=0;
	        			SpectrumPressed=false;
	        		}
	    		}

	    		// button Amp 
	    		if((2==screenNumber)&&( ((pX>=185*Xmax/960) && (pX<315*Xmax/960))&& ((pY>=20*Ymax/442) && (pY<120*Ymax/442))))
	    		{
	    			// The Amp toggle only lights the Amp button on screen 2.
	    			if(b_Amp)
	    				b_Amp=false;
	    			else
	    				b_Amp=true;
	    		}

	    		// photo screen
	    		if(4==screenNumber)
	    		{
	    			// The Photo button, in the Amp button's area, picks the next of the 8 slots
	    			// and opens the camera; onActivityResult fills the slot later.
	    			if( ((pX>=185*Xmax/960) && (pX<315*Xmax/960))&& ((pY>=20*Ymax/442) && (pY<120*Ymax/442)))
	    			{
	    				if(b_Phot)
	    					b_Phot=false;
	    				else
	    					b_Phot=true;
	    				// From −1 the first press gives slot 0 and the ninth wraps to 0,
	    				// overwriting it; REACHED counts along but stops at 7, and the scroll
	    				// position follows the new slot.
	    				currentbitmapNumber=currentbitmapNumber+1;
	    				currentbitmapNumberREACHED=currentbitmapNumberREACHED+1;
	    				if (currentbitmapNumber>=currentbitmapNumberMax) currentbitmapNumber=0;
	    				
	    				if (currentbitmapNumberREACHED>=currentbitmapNumberMax) currentbitmapNumberREACHED=currentbitmapNumberMax-1;
	    				currentbitmapNumberScroll=currentbitmapNumber;
	    				
	    				// Camera open and take photo
	    				dispatchTakePictureIntent();
	    				
	    				// switch to the photo display state
	    				oneOrMorePhot=true;
	    				b_Phot_State=true;
	    				DisplayCurrentScroll=false;
	    				b_anim=false;
	    				b_anim_Running=false;
	    			}
	    			
	    			// top right button to scroll photos
	    			if( ((pX>=850*Xmax/960) && (pX<950*Xmax/960))&& ((pY>=8*Ymax/442) && (pY<108*Ymax/442)))
		    		{
		    			// The Scroll button shares the PUB area, which does not count as PUB while
		    			// a photo is shown; animation becomes available once slot 1 or higher was
		    			// reached.
		    			scrollPhoto();
		    			if(currentbitmapNumberREACHED>0)
		    				b_anim=true;
		    		}
	    			// ROTATE, or start/stop the animation while scrolling
		    		if( ((pX>=645*Xmax/960) && (pX<775*Xmax/960))&& ((pY>=20*Ymax/442) && (pY<120*Ymax/442)))
		    		{
	    				// Without animation each press turns the photo 90°; with animation
	    				// available it starts or stops the one-photo-a-second slideshow.
	    				if((b_Phot_State)&&!b_anim)
		    			{
		    				Angle_Phot=Angle_Phot+90;
		    			}else if((b_Phot_State)&&(b_anim))
		    			{
		    				if(b_anim)
		    				{
		    					if(b_anim_Running)
		    						b_anim_Running=false;
		    					else
		    						b_anim_Running=true;
		    				}
		    			}
		    		}
	    		}
	    		else  // all other screens
	    		{
	    		      // Any press on another screen ends photo display and animation.
	    		      if(b_Phot_State)
	    		      {
	    		    	  b_Phot_State=false;
	    		      }
	   		    	 b_anim=false;
	    		     b_anim_Running=false;
	    		}
	    		
				// downPressed lets onDraw show the interstitial only during a press, and the true
				// return keeps the gesture coming.
				downPressed=true;
				returnPressed=downPressed;
			}
    		else if(action==MotionEvent.ACTION_UP)
    		{ 
    			// buttons Left and Right released, wherever the finger is lifted
        		leftTouch=false;
        		rightTouch=false;
        		downPressed=false;
    			returnPressed=downPressed;
    		}
               
    	return returnPressed; 	
    }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void displayInterstitial() {
		  // Shows the ad requested in onCreate; before loading has finished the call does nothing.
		  if (interstitial.isLoaded()) {
		    interstitial.show();
		  }
	}

	// A new handler is made each time. A capture task is started only when recording is false and
	// a task existed before, so the first resume after onCreate, whose view already started one,
	// starts none.
	@Override
	protected void onResume() {
		super.onResume();


		handlerVumeter = new Handler();
		if (recording == false) {
			recording = true;

				if (recordTask != null) {
					recordTask = new RecordAudio();
					recordTask.execute();
				}
		}
		
		// A size already captured is kept, so the next focus change reuses it instead of reading
		// the view.
		if ( 0 != newWidth && 0 != newHeight ){
			First_get_X_Y = false;
		}
		
		b_Phot = false;

				
		
	}

	// Stops capture and drops every pending tick; recording turns false here, so the tick chain
	// ends and onResume can start a new task.
	@Override
	protected void onPause() {
		super.onPause();

		if (recording == true) {
			recording = false;

			// stop() ends a waiting read; cancel(false) then ends the capture loop, which releases the
			// recorder itself.
			if (audioRecord != null) {
				audioRecord.stop();
			}
			if (!recordTask.isCancelled())
				recordTask.cancel(false);
		}
		// Drops any tick already queued so none runs while paused.
		handlerVumeter.removeCallbacksAndMessages(null);
		AdjustCounter = 0;
		b_Adjust = false;
		plusTouch = false;
		minusTouch = false;
		b_Phot = false;

		
	}

	// Repeats the capture stop, which does nothing when onPause already cleared recording, and
	// asks for the size to be read on the next focus change.
	@Override
	protected void onStop() {
		super.onStop();
		

		if (recording == true) {
			recording = false;

			if (audioRecord != null) {
				audioRecord.stop();
			}
			if (!recordTask.isCancelled())
				recordTask.cancel(false);
		}
		handlerVumeter.removeCallbacksAndMessages(null);
		First_get_X_Y =true;
		
		
	}


}//END OF Main Class.
