/*
 * Runs the whole Soundmeterlive activity under Robolectric with the Microphone class playing the
 * sound array. Each test calls start first, then advances the main looper in 17 ms ticks so the
 * meter and the capture thread move on. Touches go to the meter view, and draw() renders it to a
 * bitmap whose pixels are checked alongside the app's fields. The fields sound, controller, app
 * and view are shared by these helpers. stopCapture ends each test's capture so the next test can
 * record.
 */
package com.raldeza.meter.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.raldeza.meter.live.device.Camera;
import com.raldeza.meter.live.device.Gallery;
import com.raldeza.meter.live.device.Microphone;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

/** The app as a user starts it: a 960x442 screen, a tone on the microphone, taps and frames. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h442dp-mdpi")
public class SoundmeterliveTest {
	/**
	 * Microphone keeps this very array and loops over its 64 samples, so a later tone() call
	 * changes what the running capture hears. A 1000 Hz tone fills it with 8 whole periods, 125 Hz
	 * with one.
	 */
	final short[] sound = new short[64];
	ActivityController<Soundmeterlive> controller;
	Soundmeterlive app;
	View view;

	/** A steady tone of hz (a divisor of 8000/64) and peak amp on the microphone. */
	void tone(int hz, int amp) {
		// At 1000 Hz, sample 2 is sin(π/2) = 1, so the peak is exactly amp (8000 → maxAmp_15ms
		// 8000).
		for (int i = 0; i < sound.length; i++) sound[i] = (short) Math.round(amp * Math.sin(2 * Math.PI * hz * i / 8000));
	}

	Soundmeterlive start(int hz, int amp) {
		tone(hz, amp);
		// The source provider must be set before the activity builds its AudioRecord, or the
		// recorder reads from Robolectric's default.
		new Microphone(sound, 8000).plugIn();
		// setup() runs create, start, resume and makes the activity visible; the focus gain then
		// lays the screen out.
		controller = Robolectric.buildActivity(Soundmeterlive.class).setup();
		controller.windowFocusChanged(true);
		app = controller.get();
		// The content root's first child is the meter view, which the touch and draw helpers use.
		view = ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		return app;
	}

	/** Ends the capture thread, which would hold up the next test's capture task. */
	@After
	public void stopCapture() {
		// Tests that never call start leave app null.
		if (app == null) return;
		app.started = false;
		// Stopping the recorder makes Microphone's blocked read return 0 instead of waiting on the
		// clock.
		if (app.audioRecord != null) app.audioRecord.stop();
	}

	/** Meter ticks of 17 ms, giving the microphone's thread time to catch up. */
	void ticks(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
			// The capture thread waits until the clock passes the end of its block, so it needs
			// real time to wake after each advance.
			Thread.sleep(3);
		}
	}

	void touch(int action, float x, float y) {
		// The event keeps down and event time 0 and no meta state; only the action and position
		// matter to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	Bitmap draw() {
		Bitmap screen = Bitmap.createBitmap(960, 442, Bitmap.Config.ARGB_8888);
		// Drawing straight onto the canvas gives the frame without waiting for the looper; each
		// call also advances per-frame counters such as gamma.
		view.draw(new Canvas(screen));
		return screen;
	}

	int shown() {
		// The tests count interstitials shown by the log lines under this tag.
		return ShadowLog.getLogsForTag("InterstitialAd").size();
	}

	@Test
	public void startShowsTheMeterWithEverythingMade() {
		start(1000, 8000);
		assertTrue(view instanceof Soundmeterlive.viewVUMeter);
		assertTrue(view.getKeepScreenOn());
		assertNotNull(app.handlerVumeter);
		assertNotNull(app.FunnyHarm);
		assertFalse(app.danceMan.isPhotMan);
		assertTrue(app.danceManPhot.isPhotMan);
		for (Bitmap slot : app.t_bitMap) assertNull(slot);
		app.displayInterstitial();
		assertEquals("the interstitial was requested, so it is loaded", 1, shown());
	}

	@Test
	public void captureAnalysesEachBlock() throws Exception {
		start(1000, 8000);
		ticks(15);
		assertEquals(8000, app.frequency);
		assertEquals("noise suppressor and echo canceler off, no gain control", 11, app.Agc);
		assertEquals(8000, app.maxAmp_15ms);
		assertEquals(128, app.magnitude.length);
		assertEquals(32, app.maxIndex);
		// A 256-point transform at 8000 Hz gives 128 bins of 31.25 Hz, so 1000 Hz lands in bin 32
		// with a magnitude near 128·8000/32768 = 31.25.
		assertEquals(128 * 8000 / 32768.0, app.magnitude[32], 0.05);
		assertEquals(0, app.maxBass, 1e-3);
		tone(125, 16000);
		ticks(20);
		assertEquals(4, app.maxIndex);
		// 125 Hz falls in bin 4: 128·16000/32768 = 62.5, doubled to 125 and divided by 10^0.05 ≈
		// 1.122, gives about 111.4.
		assertEquals("the bass peak doubled", 2 * 128 * 16000 / 32768.0 / Math.pow(10, 0.05), app.maxBass, 0.1);
		ShadowAudioRecord.setSourceProvider(record -> {
			throw new IllegalStateException("the microphone fails");
		});
		ticks(2);
		((AsyncTask<?, ?, ?>) app.recordTask).get(10, TimeUnit.SECONDS);
		assertFalse("a failed capture stops", app.recording);
		assertNull("and gives its recorder back", app.audioRecord);
	}

	@Test
	public void meterTickGivesLevelAndNeedle() throws Exception {
		start(1000, 8000);
		ticks(20);
		double dB = 20 * Math.log10(8000);
		// 20·log10(8000) ≈ 78.06 rounds to 78.
		assertEquals("the rounded mean of ten ticks", Math.round(dB), app.DBmic, 0);
		// The needle angle uses the unrounded dB: ThetaMax·(78.06 − 20)/90.3.
		assertEquals(app.ThetaMax * (dB - 20) / 90.3, app.Theta, 1e-9);
		tone(1000, 0);
		ticks(20);
		assertEquals(0, app.DBmic, 0);
		assertEquals(0, app.Theta, 0);
	}

	@Test
	public void meterDrawsNeedleAndPeakLamp() throws Exception {
		start(1000, 0);
		ticks(20);
		Bitmap screen = draw();
		// Sampling halfway along the needle, from its offset to its tip, avoids its ends around
		// the pivot (480, 434).
		double mid = (app.OffsetNeedleLength + app.NeedleLength) / 2;
		assertEquals("needle at the left end", Color.RED, screen.getPixel((int) (480 + mid * Math.cos(app.AlphaMax)), (int) (434 - mid * Math.sin(app.AlphaMax))));
		assertEquals(Color.DKGRAY, screen.getPixel((int) app.Peak.centerX(), (int) app.Peak.centerY()));
		app.offsetDB = app.offsetDBMax;
		tone(1000, 32767);
		ticks(20);
		screen = draw();
		// With offsetDB at its maximum and a full-scale tone, the needle reaches Alpha and the
		// peak lamp turns red.
		assertEquals("needle at the right end", Color.RED, screen.getPixel((int) (480 + mid * Math.cos(app.Alpha)), (int) (434 - mid * Math.sin(app.Alpha))));
		assertEquals("Peak lamp lit", Color.RED, screen.getPixel((int) app.Peak.centerX(), (int) app.Peak.centerY()));
	}

	@Test
	public void heldArrowsCalibrate() throws Exception {
		start(1000, 8000);
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		ticks(20);
		double theta = app.Theta;
		touch(MotionEvent.ACTION_DOWN, 300, 400);
		ticks(50);
		// Holding the left arrow for 50 ticks lowers offsetDB to 15 and lights the arrow yellow.
		assertEquals(15, app.offsetDB, 1e-6);
		assertEquals(Color.YELLOW, draw().getPixel(340, 400));
		touch(MotionEvent.ACTION_UP, 300, 400);
		ticks(5);
		assertEquals(15, app.offsetDB, 1e-6);
		// After release the needle sits 5 dB's worth lower, ThetaMax·5/90.3.
		assertEquals(theta - app.ThetaMax * 5 / 90.3, app.Theta, 1e-6);
		touch(MotionEvent.ACTION_DOWN, 620, 400);
		ticks(300);
		// offsetDB is kept within 0 to offsetDBMax (40), however long an arrow is held.
		assertEquals("kept within offsetDBMax", 40, app.offsetDB, 0);
		touch(MotionEvent.ACTION_UP, 620, 400);
		app.offsetDB = 0.05;
		touch(MotionEvent.ACTION_DOWN, 300, 400);
		ticks(2);
		assertEquals("kept at 0 or more", 0, app.offsetDB, 0);
		touch(MotionEvent.ACTION_UP, 450, 400);
		assertFalse("a lift beside the arrow releases it too", app.leftTouch);
	}

	@Test
	public void focusLaysTheScreenOut() throws Exception {
		start(1000, 8000);
		assertEquals(1, app.horizK, 1e-6);
		assertEquals(1, app.verticK, 1e-6);
		assertEquals(960, app.t_maxAmp.length);
		// The inner circle has radius 50 about (480, 221); index 32 points straight up, so 128
		// entries make one turn, one per bin.
		assertEquals("inner circle of radius 50", 480 + 50, app.x_tab[0], 1e-3);
		assertEquals(221 - 50, app.y_tab[32], 1e-3);
		assertEquals(455, app.Lmax_tab[0], 1e-3);
		assertEquals(196, app.Lmax_tab[32], 1e-3);
		assertEquals(app.x_tab[0], app.x_tab_pie[0][0], 1e-3);
		// Each row of x_tab_pie turns by 2π/480, so 480 rows make a full turn.
		assertEquals(480 + 50 * Math.cos(2 * Math.PI / 480), app.x_tab_pie[1][0], 1e-3);
		assertEquals(434, app.Needle_y0, 0);
		// √(284² + 200²) ≈ 347.3, less 17, gives a needle of about 330.3.
		assertEquals(Math.sqrt(284 * 284 + 200 * 200) - 17, app.NeedleLength, 1e-3);
		// π − 2·atan(200/284) ≈ 1.914 rad is the needle's full sweep.
		assertEquals(Math.PI - 2 * Math.atan(200.0 / 284), app.ThetaMax, 1e-6);
		assertEquals(442, ((Soundmeterlive.viewVUMeter) view).scaled_Starsky.getHeight());
		assertEquals(860, app.advRect0.left, 1e-3);
		RectF arrow = new RectF();
		app.pathRight.computeBounds(arrow, true);
		// The right arrow fills a 50-pixel square from (600, 375).
		assertEquals(new RectF(600, 375, 650, 425), arrow);
		assertTrue("the ticks are posted", app.handlerVumeter.hasCallbacks(((Soundmeterlive.viewVUMeter) view).VuMeter));
	}

	@Test
	public void topLeftButtonChangesScreens() {
		start(1000, 8000);
		boolean[] lit = { true, false, true, false, false };
		for (int screen = 1; screen <= 5; screen++) {
			tap(60, 70);
			// The top-left button cycles through screens 1, 2, 3, 4 and back to 0.
			assertEquals(screen % 5, app.screenNumber);
			assertEquals(lit[screen - 1], app.SpectrumPressed);
			if (screen == 2) {
				tap(250, 70);
				assertTrue("Amp button on screen 2", app.b_Amp);
			}
		}
		// b_Amp is set only on screen 2 and is cleared once that screen is left.
		assertFalse("Amp is off once screen 2 is left", app.b_Amp);
		tap(480, 200);
		assertTrue(app.CenterPressed);
		tap(480, 200);
		// Each tap at the center toggles CenterPressed.
		assertFalse(app.CenterPressed);
	}

	@Test
	public void sunSpectrumDrawsARayForEachBin() throws Exception {
		start(1000, 32767);
		ticks(15);
		tap(60, 70);
		Bitmap screen = draw();
		// On screen 1, bin 32's ray points straight up and runs from radius 50 to y 71, 150 above
		// the center.
		assertEquals("the tone's bin reaches up to Lmax", Color.YELLOW, screen.getPixel(480, 71));
		// 60 below the center points to bin 96, where the tone gives no energy.
		assertNotEquals("a silent bin draws nothing", Color.YELLOW, screen.getPixel(480, 221 + 60));
	}

	@Test
	public void traceDrawsTheRingBufferOldestFirst() throws Exception {
		start(1000, 8000);
		tap(60, 70);
		tap(60, 70);
		ticks(15);
		// A column's y is 442·(1 − dB/90.3); 78.06 dB gives about 59.9, the smallest y held in
		// t_maxAmp.
		float level = (float) (442 * (1 - 20 * Math.log10(8000) / 90.3));
		float loudest = 442;
		for (float y : app.t_maxAmp) loudest = Math.min(loudest, y);
		assertEquals("the loudest sample", level, loudest, 1e-3);
		// i_tmA marks the oldest entry; the older half is filled at y 300.5 and the newer at
		// 100.5, landing on pixel rows 300 and 100.
		for (int k = 0; k < 960; k++) app.t_maxAmp[(app.i_tmA + k) % 960] = k < 480 ? 300.5f : 100.5f;
		Bitmap screen = draw();
		assertEquals("oldest at the left", Color.GREEN, screen.getPixel(200, 300));
		assertEquals(Color.GREEN, screen.getPixel(700, 100));
		assertNotEquals(Color.GREEN, screen.getPixel(200, 100));
		assertEquals(Color.LTGRAY, screen.getPixel(240, 50));
		tap(250, 70);
		assertEquals("Amp lit", Color.YELLOW, draw().getPixel(240, 50));
	}

	@Test
	public void whirlingSpectrumTurnsEachFrame() throws Exception {
		start(1000, 32767);
		ticks(15);
		for (int i = 0; i < 3; i++) tap(60, 70);
		Bitmap screen = draw();
		assertEquals(Color.CYAN, screen.getPixel(480, 71));
		assertEquals(1, app.gamma);
		app.gamma = 120;
		// gamma 120 is a quarter of 480 steps, so the up-pointing ray now points left, reaching x
		// 480 − 50 − 100.
		assertEquals("a quarter turn later", Color.CYAN, draw().getPixel(480 - 50 - 100, 221));
		app.gamma = app.gammaMax - 1;
		draw();
		// Drawing at gammaMax − 1 wraps gamma to 0.
		assertEquals(0, app.gamma);
	}

	@Test
	public void pubButtonAndScreen3CountdownShowInterstitials() {
		start(1000, 8000);
		draw();
		assertEquals(0, shown());
		touch(MotionEvent.ACTION_DOWN, 880, 60);
		draw();
		draw();
		touch(MotionEvent.ACTION_UP, 880, 60);
		draw();
		// The button shows one interstitial per press, however many frames it is held.
		assertEquals("one interstitial a press", 1, shown());
		for (int i = 0; i < 3; i++) tap(60, 70);
		assertTrue(app.b_pubBusy);
		for (int i = 0; i < 999; i++) draw();
		assertEquals(1, shown());
		draw();
		draw();
		// The countdown started by screen 3 fires on the 1000th or 1001st draw after it.
		assertEquals("the countdown ends in one interstitial", 2, shown());
		assertFalse(app.PubCountDown);
		assertFalse(app.b_pubBusy);
	}

	@Test
	public void dancerFollowsHarmonicsAndBass() throws Exception {
		start(125, 16000);
		ticks(20);
		for (int i = 0; i < 4; i++) tap(60, 70);
		for (int i = 0; i < 4; i++) draw();
		assertEquals(4, app.FunnyHarm.getBin(0));
		// Bin 4 expands to 8, so x0 = 600 + 200·8/127 ≈ 612.6 once the four-frame mean has
		// settled.
		assertEquals("the strongest peak's bin, expanded", 600 + 200 * 8 / 127f, app.danceMan.x0, 1e-3);
		assertEquals(Math.PI / 2 * 20 * Math.log10(1 + 256 * app.maxBass) / 90.3, app.danceMan.Thetaz, 1e-6);
		Danz man = app.danceMan;
		// The white spine runs from the head down; its midpoint lies between Hy and hy.
		assertEquals("the figure's spine", Color.WHITE, draw().getPixel((int) man.Hx, (int) (man.Hy + man.hy) / 2));
		tone(1000, 16000);
		ticks(20);
		draw();
		assertEquals(32, app.FunnyHarm.getBin(0));
		// With the tone moved to bin 32, maxBass drops and the dancer straightens, with Thetaz
		// near 0.
		assertEquals(0, app.danceMan.Thetaz, 1e-3);
	}

	Bitmap picture(int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void photosGoIntoSlotsAndShowOnTheDancer() throws Exception {
		Gallery.plugIn();
		File file = File.createTempFile("photo", ".png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.write(file.toPath(), png.toByteArray());
		Camera camera = new Camera(file);
		start(1000, 8000);
		// A result that arrives before any slot is chosen is dropped.
		app.onActivityResult(Soundmeterlive.REQUEST_TAKE_PHOTO, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));
		assertNull("a result with no slot chosen is not stored", app.t_bitMap[0]);
		camera.install(app);
		for (int i = 0; i < 4; i++) tap(60, 70);
		tap(250, 70);
		// Camera answers with a scaled copy of the 160x120 blue picture and leaves a gallery row,
		// which the app removes.
		camera.answer(app);
		assertNotNull(app.t_bitMap[0]);
		assertEquals(1, app.GalleryCount);
		Cursor gallery = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertEquals("the camera's copy is deleted", 0, gallery.getCount());
		Bitmap screen = draw();
		assertEquals(Color.BLUE, screen.getPixel((int) app.photRect.centerX(), (int) app.photRect.centerY()));
		// The stored photo is shown turned by 90 degrees, so it is 120 wide; the tap at (710, 70)
		// shows it at 160.
		assertEquals("turned by 90 degrees", 120, app.imageBitmap.getWidth());
		tap(710, 70);
		draw();
		assertEquals(160, app.imageBitmap.getWidth());
		tap(250, 70);
		camera.answer(app);
		assertEquals(1, app.currentbitmapNumber);
		tap(880, 60);
		// With two photos, scrolling past the second wraps to index 0.
		assertEquals("scroll goes round to the first photo", 0, app.currentbitmapNumberScroll);
		tap(710, 70);
		assertTrue(app.b_anim_Running);
		for (int i = 0; i < 60; i++) draw();
		// After 60 frames of animation the scroll has moved on by one photo.
		assertEquals("the animation moves on once a second", 1, app.currentbitmapNumberScroll);
	}

	@Test
	public void pauseStopsAndResumeCapturesAgain() throws Exception {
		start(1000, 8000);
		ticks(5);
		Object task = app.recordTask;
		controller.pause();
		assertFalse(app.recording);
		// The loop runs the main looper until the capture task finishes, with at most 10000 tries
		// of 1 ms.
		for (int i = 0; i < 10000 && ((AsyncTask<?, ?, ?>) task).getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1);
		}
		assertNull(app.audioRecord);
		assertTrue("the capture ends without a failure", ShadowLog.getLogsForTag("AudioRecord").isEmpty());
		assertFalse("no tick is left", app.handlerVumeter.hasCallbacks(((Soundmeterlive.viewVUMeter) view).VuMeter));
		controller.stop();
		// After a stop, First_get_X_Y is set, so the next focus lays the screen out again.
		assertTrue(app.First_get_X_Y);
		tone(1000, 4000);
		// A new AudioRecord starts a fresh Microphone source at the start of the shared array,
		// which now holds the 4000 tone.
		controller.restart().resume();
		assertTrue(app.recording);
		assertNotSame(task, app.recordTask);
		controller.windowFocusChanged(true);
		ticks(20);
		assertEquals("the new capture hears the new tone", 4000, app.maxAmp_15ms);
		// 20·log10(4000) ≈ 72.04 rounds to 72.
		assertEquals(Math.round(20 * Math.log10(4000)), app.DBmic, 0);
	}

	@Test
	public void galleryHelpersReadAndDelete() throws Exception {
		Gallery.plugIn();
		// An unstarted activity is enough to reach the content resolver.
		ContentResolver cr = Robolectric.buildActivity(Soundmeterlive.class).get().getContentResolver();
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, "/sdcard/a.jpg");
		Uri a = cr.insert(images, row);
		assertEquals("/sdcard/a.jpg", new Soundmeterlive().getPath(a, cr));
		Soundmeterlive.removeFromGallery(cr, ContentUris.parseId(a));
		assertEquals(0, cr.query(images, null, null, null, null).getCount());
		File dir = Files.createTempDirectory("g").toFile();
		// The absolute path keeps "sub/..", while the canonical path resolves it, so the two rows
		// differ.
		File linked = new File(dir, "sub/../b.jpg");
		row.put(MediaStore.Images.Media.DATA, linked.getCanonicalPath());
		cr.insert(images, row);
		row.put(MediaStore.Images.Media.DATA, linked.getAbsolutePath());
		cr.insert(images, row);
		Soundmeterlive.deleteFileFromMediaStore(cr, linked);
		// Each call deletes one row, trying the canonical path first.
		assertEquals("the canonical path's row alone", 1, cr.query(images, null, null, null, null).getCount());
		Soundmeterlive.deleteFileFromMediaStore(cr, linked);
		assertEquals("then the absolute path's", 0, cr.query(images, null, null, null, null).getCount());
	}

	@Test
	public void bitmapHelpers() throws Exception {
		Soundmeterlive app = new Soundmeterlive();
		assertNull(app.getRoundedCornerBitmap(null, 10));
		Bitmap rounded = app.getRoundedCornerBitmap(picture(Color.BLUE), 20);
		// A radius of 20 clears the corner pixels and keeps the middle of the image.
		assertEquals(Color.TRANSPARENT, rounded.getPixel(0, 0));
		assertEquals(Color.BLUE, rounded.getPixel(80, 60));
		Bitmap source = picture(Color.BLUE);
		source.setPixel(0, 0, Color.RED);
		Bitmap turned = Soundmeterlive.RotateBitmap(source, 90);
		assertEquals(120, turned.getWidth());
		assertEquals(160, turned.getHeight());
		// A 90-degree turn is clockwise: pixel (0, 0) moves to the top right of a 120x160 image.
		assertEquals("top left goes to top right", Color.RED, turned.getPixel(119, 0));
	}

	@Test
	public void gainStepsTowardTheMean() {
		Soundmeterlive app = new Soundmeterlive();
		// f_AGC keeps its gain between calls: 80 dB divides it by 1.3.
		assertEquals("80 dB: divided", 1 / 1.3, app.f_AGC(10000), 1e-9);
		assertEquals("40 dB: multiplied", 1, app.f_AGC(100), 1e-9);
		// 40 dB multiplies it by 1.3 each time: 1/1.3 × 1.3 = 1, then 1.3.
		assertEquals(1.3, app.f_AGC(100), 1e-9);
		// 20 dB and silence set the gain back to 1.
		assertEquals("20 dB: reset", 1, app.f_AGC(10), 0);
		assertEquals(1, app.f_AGC(0), 0);
	}
}
