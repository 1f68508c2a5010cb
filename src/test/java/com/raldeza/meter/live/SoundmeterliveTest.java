package com.raldeza.meter.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import com.raldeza.meter.live.device.Microphone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h442dp-mdpi")
public class SoundmeterliveTest {
	/** Amplitude of the tone fed to the microphone, 0 for silence. */
	int amplitude = 8000;
	ActivityController<Soundmeterlive> controller;
	Soundmeterlive app;

	Soundmeterlive start() {
		short[] tone = new short[8];
		for (int i = 0; i < 8; i++) tone[i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * i / 8));
		new Microphone(tone, 8000).plugIn();
		controller = Robolectric.buildActivity(Soundmeterlive.class).setup();
		controller.windowFocusChanged(true);
		app = controller.get();
		return app;
	}

	void ticks(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
			Thread.sleep(3);
		}
	}

	@Test
	public void meterTickFollowsTone() throws Exception {
		start();
		ticks(12);
		assertEquals(32, app.maxIndex);
		assertEquals(8000, app.maxAmp_15ms);
		assertEquals(Math.round(20 * Math.log10(8000)), app.DBmic, 0);
		System.out.println("Theta " + app.Theta + " max " + app.ThetaMax + " bass " + app.maxBass + " Agc " + app.Agc);
	}
}
