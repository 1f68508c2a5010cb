package com.raldeza.meter.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;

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

	// Both request codes are 1, so a result for REQUEST_IMAGE_CAPTURE passes the
	// REQUEST_TAKE_PHOTO test in onActivityResult.
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_TAKE_PHOTO = 1;

	//Data Storage Element Declaration 
	Timestamp fullTime; 
	Date date;
	Date date2;

	Paint paint;
	private RealDoubleFFT transformer;
	int bufferReadResult;
	int action;
	short[] buffer;
	short[] QuadBuffer;
	AudioRecord audioRecord;
	Handler handlerVumeter = null;
	Handler handlerDrawNeedle = null;
	RecordAudio recordTask;
	Path path;
	Path pathRight;
	Path pathVolum;
	float ant_x =0.0f;
	float ant_y =0.0f;
	float moveIt_x,moveIt_y,moveItPhot_x,moveItPhot_y ;
	Harmon FunnyHarm;
	Danz danceMan;
	Danz danceManPhot;
	Bitmap imageBitmap;
	String mCurrentPhotoPath;
	private String selectedImagePath;

	float offsetFace_cx,offsetFace_cy;

	float newWidth = 0.0f;
	float newHeight = 0.0f;
	float First_newWidth = 0.0f;
	float First_newHeight = 0.0f;
	boolean First_get_X_Y = true;
	int newWidth_test = 0;
	int newHeight_test = 0;
	double ThetaMax = 0.0; 
	double OffsetThetaMax = Math.PI; 
	double Theta = 0.; 
	double OffsetTheta = Math.PI/4;
	double OffsetFaceTheta = 0.;
	double StepAngle_FaceOffset = Math.PI/30.0;
	double StepAngle_OffsetNeedle = Math.PI/12.0;
	double ThetaPrec = 0.; 
	double ThetaDepart = 0.; 
	double ThetaArrivee = 0.; 
	double Theta_int_1 = 0.; 
	double Theta_int_2 = 0.; 
	double Theta_int_3 = 0.; 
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

	double offsetDBMax = 40.0;
	// This is half of offsetDBMax, or 20 dB, and it depends on offsetDBMax being declared first.
	double offsetDB = offsetDBMax/2.;
	double SoundLevel = 0.;
	double currentDB_Saved;
	int NeedleColor;                   

	boolean recording = false;
	File tempFile = null;
	int bufferSize;
	float Y0,X0,Ymax,Xmax;
	float horizK,verticK,circK;

	float Needle_x0, Needle_y0 ; 
	//end of needle position  
	float Needle_X,Needle_dx ;
	float Needle_Y,Needle_dy ;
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
	boolean leftTouch = false;
	boolean rightTouch = false;
	boolean plusTouch = false;
	boolean minusTouch = false;
	boolean SpectrumPressed = false;
	boolean PUBpressed = false;
	boolean CenterPressed = false;
	boolean downPressed = false;
	boolean b_Amp = false;
	boolean b_Adjust = false;
	boolean b_Phot = false;
	boolean b_Phot_State = false;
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
	int blockSize = 256;
	int QuadBlockSize = 256;
	int maxBuffer = 0;
	int maxBuf1 = 0;
	int maxBuf2 = 0;
	int maxBuf3 = 0;
	int maxBuf4 = 0;
	int maxBuf5 = 0;
	int maxBuf6 = 0;
	int maxBuf7 = 0;
	int maxBuf8 = 0;
	int[] samplBuf = new int[256];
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
	int Agc = 0;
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
	// A real FFT of 256 samples yields 128 magnitude bins. At 8000 Hz, each bin spans 8000/256 =
	// 31.25 Hz, and the bins reach up to 4000 Hz.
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
		// Field initializers run in textual order, so blockSize must be declared above this block.
		// Otherwise it is still 0 here and every blockSize/2 table has length 0.
		starSinThetha = new double[blockSize/2];
	}
	double[] starCosThetha;
	{
		starCosThetha = new double[blockSize/2];
	}
	float[] x_tab;
	{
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

	int Fps = 60;
	int RotPeriode = 8;
	double epsilonRot  = 0.;

	double[][] starSinThetha_plus_iepsilon;
	{
		// These tables are 60*8 = 480 rows by 128 columns. They are sized once from Fps and
		// RotPeriode as those fields stand here.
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

	int gamma = 0;
	// Computed once at construction, so changing Fps or RotPeriode later does not update it.
	int gammaMax = Fps*RotPeriode;

	double r = 50;
	double maxBass = 0;
	double maxBass_AGC;

	float[] DanzPoint = new float[18];
	int i_tmA = 0;
	float[] xMouth = new float[4];
	float[] yMouth = new float[4];
	float[] t_leg = new float[10];
	float[] t_legPhot = new float[10];

	double DBmic = 0.;
	double[] DBmic_tab = new double[10]; 
	double maxFreq = 0.;
	double[] maxFreq_tab = new double[10];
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
	float Angle_Phot = 90;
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

	//Gallery counts before and after taking a photo
	int integer_Gallery=0;
	int integer_Gallery2=0;
	int GalleryCountprev=0;
	int GalleryCount=0;

	float[] t_ant_x = new float[4];
	float[] t_ant_y = new float[4];

	public void drawMan(Canvas canvas, Paint paynt, boolean photMan)
	{
		paint.setColor(0xff0000ff);
		canvas.drawCircle(10.0f, 10.0f, 5.0f, paynt);
	}

	//Removes the thumbnails of a photo
	private static void removeThumbnails(ContentResolver cr, long imgId) {
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Thumbnails.IMAGE_ID+"=?",
				new String[]{String.valueOf(imgId)}, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			long thumbnailId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID));
			String thumbnailPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
			File imgFile = new File(thumbnailPath);
			// The thumbnail's media-store row is removed only if its file was deleted, so a failed
			// file delete leaves the row in place.
			if(imgFile.delete()) {
				cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,MediaStore.Images.Thumbnails._ID +"=?",
						new String[]{String.valueOf(thumbnailId)});
			}
			cursor.moveToNext();
		}
	}

	// Converts the bass mean to decibels and steps the gain toward maxBassMEAN by one factor of
	// T_AGC per call. A mean of 10000 gives 80 dB, which is above 62, so the gain is divided by
	// 1.3. At 20 dB or below, the gain resets to 1. A value exactly equal to maxBassMEAN leaves
	// the gain unchanged.
	public double f_AGC(double currentmaxBassMean){
		double ValAGC;
		// Means of 1 or less map to 1 rather than to a logarithm, so zero or negative input never
		// reaches log10.
		if (currentmaxBassMean > 1)  ValAGC = 20*Math.log10(currentmaxBassMean); else ValAGC = 1.;
		if(ValAGC > 20){  
			if(ValAGC > maxBassMEAN ) currentAGC = currentAGC /  T_AGC;
			if(ValAGC < maxBassMEAN ) currentAGC = currentAGC *  T_AGC;
		} else currentAGC = 1;
		return currentAGC;
	}

	//Path method
	public String getPath(Uri uri, ContentResolver cr)  {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = cr.query(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst(); 
		// Returns the DATA column of the first row of the query.
		return cursor.getString(column_index);
	}

	private void dispatchTakePictureIntent() {
		String[] Projection =  new String[]{ MediaStore.Images.Media.DATA };
		ContentResolver content_Resolver = getContentResolver();
		Cursor kursor = content_Resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Projection, null, null,null);
		// The gallery size is recorded before the camera starts so onActivityResult can tell
		// whether the capture added a row.
		GalleryCountprev = kursor.getCount();
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
		// The capture starts only if some activity can handle the intent. Otherwise no result ever
		// arrives.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {       
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		} 
	}

	public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			// Falls back to the absolute path when the canonical path cannot be resolved.
			canonicalPath = file.getAbsolutePath();
		}
		final Uri uri = MediaStore.Files.getContentUri("external");
		// Tries the canonical path first. The absolute path is tried only when that delete removed
		// nothing and the two paths differ.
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
		cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns._ID + "=" + Long.toString(id), null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String[] projektion = {MediaStore.Images.Media.DATA};
		// Records the result code for every request, including cancelled ones.
		resultPhoto = resultCode;
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			// With no output file requested, the camera returns only a small bitmap under the
			// "data" extra.
			t_bitMap[currentbitmapNumber]=(Bitmap) extras.get("data");
			//Queries the gallery and deletes the newest file if a photo was added
			ContentResolver contentResolver = getContentResolver(); data.getData();
			Cursor cursor2 = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projektion, null, null, null);
			GalleryCount = cursor2.getCount(); long gal; String Glu2;
			// Removes the last row of the unsorted query only when the row count grew since the
			// capture started.
			if(GalleryCount > GalleryCountprev){
				cursor2.moveToLast();
				int kolumnIndex = cursor2.getColumnIndex(MediaStore.Images.Media.DATA);
				Glu2 = cursor2.getString(kolumnIndex);
				try {
					if(!cursor2.isNull(kolumnIndex)){
						// Sets integer_Gallery2 to 1 when the column read succeeds and to -1 when
						// it throws.
						gal = cursor2.getLong(kolumnIndex); integer_Gallery2 =1;}}
				catch(Throwable e ) {
					integer_Gallery2 = -1;}
				String _path = cursor2.getString(kolumnIndex ); 
				//Now we delete
				File file = new File(_path); cursor2.close();
				deleteFileFromMediaStore(contentResolver, file); }}}

	//Rounded corners
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// A null input bitmap yields null.
		Bitmap output = null;
		if(bitmap != null){
			output= Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);  
			Paint paynt = new Paint(); Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectF = new RectF(rect); float roundPx = pixels; 
			paynt.setAntiAlias(true);
			// Clears the canvas to fully transparent, so corners outside the rounded shape stay
			// transparent.
			canvas.drawARGB(0, 0, 0, 0);
			paynt.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paynt);
			// SRC_IN keeps source pixels only where the rounded rectangle was drawn. That shape
			// must therefore be drawn before the bitmap.
			paynt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paynt); }
		return output;
	}

	//Rotation
	public static Bitmap RotateBitmap(Bitmap source, float angle){
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Filtering is on. For angles that are not multiples of 90 degrees, the result is larger
		// than the source to hold the rotated corners.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

@Override
public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//ecran verrouille                                        
		viewVUMeter newView = new viewVUMeter(this);
		// Keeps the display on while the meter view is shown.
		newView.setKeepScreenOn(true);  

		setContentView(newView);
		date     = new Date();
		//Timestamped with our Date 
		fullTime = new Timestamp(date.getTime());
		// The transform length must equal the length of each array passed to it, which is
		// blockSize, or 256 samples (32 ms at 8000 Hz).
		transformer = new RealDoubleFFT( blockSize );
		//handler
		handlerVumeter        = new Handler();                        
		FunnyHarm       = new Harmon();         
				danceMan        = new Danz(false);
		danceManPhot    = new Danz(true);
		for(int we = 0; we< currentbitmapNumberMax; we++) t_bitMap[we]=null;

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(MY_AD_UNIT_ID);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

}//END OF Main Class.
