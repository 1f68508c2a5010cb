/*
 * Stand-in for the phone, so that the app starts as a user starts it, with Robolectric as its host
 * (README's start command). The display is 960x442 px landscape with native graphics; the window
 * gets focus, time goes on in ticks of the app's own period (17 ms), and after each tick the view
 * is drawn into the display's bitmap, as a real screen draws it. The touch screen plays the steps,
 * and after each step the display is written to target/screen-N.png and its path printed. The
 * app's log lines are printed. System properties:
 *   wav    16-bit PCM mono WAV file that the microphone plays (Microphone)
 *   photo  picture that the camera answers a capture with (Camera); none: the capture is cancelled
 *   steps  "x,y" a press at x,y held for one second, "N" a pause of N seconds, space-separated
 */
package com.raldeza.meter.live.device;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raldeza.meter.live.Soundmeterlive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h442dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	static final int TICK = 17;
	final Bitmap display = Bitmap.createBitmap(960, 442, Bitmap.Config.ARGB_8888);
	View view;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// Else each frame that invalidate() asks for adds 15 ms to the clock, and a tick is 32 ms.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		Microphone.fromWav(Paths.get(System.getProperty("wav"))).plugIn();
		Gallery.plugIn();
		String photo = System.getProperty("photo", "");
		Camera camera = new Camera(photo.isEmpty() ? null : new File(photo));
		ActivityController<Soundmeterlive> phone = Robolectric.buildActivity(Soundmeterlive.class).setup();
		camera.install(phone.get());
		phone.windowFocusChanged(true);
		view = ((ViewGroup) phone.get().findViewById(android.R.id.content)).getChildAt(0);
		int n = 0;
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.contains(",")) {
				String[] xy = step.split(",");
				touch(MotionEvent.ACTION_DOWN, xy);
				time(1000);
				touch(MotionEvent.ACTION_UP, xy);
				camera.answer(phone.get());
				time(TICK);
			} else if (!step.isEmpty()) {
				time((long) (Double.parseDouble(step) * 1000));
			}
			File png = new File("target/screen-" + (++n) + ".png");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			display.compress(Bitmap.CompressFormat.PNG, 100, out);
			Files.write(png.toPath(), out.toByteArray());
			System.out.println("screen " + n + " (" + step + "): " + png.getPath());
		}
		phone.pause().stop();
	}

	void touch(int action, String[] xy) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
				Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
	}

	// Lets the app's time go on in ticks, drawing the view after each.
	void time(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += TICK) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK));
			Thread.sleep(2);
			display.eraseColor(0);
			view.draw(new Canvas(display));
		}
	}
}
