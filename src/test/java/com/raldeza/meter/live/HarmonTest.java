/*
 * Tests Harmon's peak picking on a 128-bin spectrum built by spectrum(). getHarm counts the local
 * maxima and stores them. getBin and getVlm read that store by bin before SortHarm and by rank
 * after it, and resetHarm empties it.
 */
package com.raldeza.meter.live;

import static org.junit.Assert.*;

import org.junit.Test;

public class HarmonTest {
	static double[] spectrum(int... peaks) {
		double[] mag = new double[128];
		// The arguments come in pairs of bin and value; every other bin is 0.
		for (int i = 0; i < peaks.length; i += 2) mag[peaks[i]] = peaks[i + 1];
		return mag;
	}

	@Test
	public void getHarmRecordsEachLocalMaximum() {
		Harmon harm = new Harmon();
		double[] mag = spectrum(10, 5, 40, 9, 41, 9, 90, 2);
		assertEquals(3, harm.getHarm(mag));
		assertEquals(10, harm.getBin(10));
		assertEquals(5, harm.getVlm(10), 0);
		// A flat top over bins 40 and 41 counts as one peak, stored at 41, so 40 stays empty.
		assertEquals("a flat top at its last bin", 41, harm.getBin(41));
		assertEquals(0, harm.getVlm(40), 0);
	}

	@Test
	public void resetHarmStartsTheCountAgain() {
		Harmon harm = new Harmon();
		double[] mag = spectrum(10, 5, 90, 2);
		harm.getHarm(spectrum(127, 1));
		harm.resetHarm();
		// Without the reset, the earlier spectrum's peak at 127 would still be stored alongside
		// the new ones.
		assertEquals(2, harm.getHarm(mag));
		harm.resetHarm();
		assertEquals(0, harm.getVlm(10), 0);
		assertEquals(2, harm.getHarm(mag));
	}

	@Test
	public void sortHarmOrdersByVolumeWithTheirBins() {
		Harmon harm = new Harmon();
		harm.getHarm(spectrum(10, 5, 40, 9, 90, 2));
		harm.SortHarm();
		assertEquals(40, harm.getBin(0));
		assertEquals(9, harm.getVlm(0), 0);
		assertEquals(10, harm.getBin(1));
		assertEquals(90, harm.getBin(2));
		// Ranks past the peak count read 0.
		assertEquals(0, harm.getVlm(3), 0);
	}

	@Test
	public void expandAbcissHarmSpreadsTheBins() {
		Harmon harm = new Harmon();
		// Three ranges show here: 10 is doubled to 20, 64 and 70 get 32 added, and 96 and 120 are
		// averaged with 96, so 120 gives 108.
		assertEquals(20, harm.expandAbcissHarm(10));
		assertEquals(102, harm.expandAbcissHarm(70));
		assertEquals(108, harm.expandAbcissHarm(120));
		assertEquals("64 is shifted by 32", 96, harm.expandAbcissHarm(64));
		assertEquals("96 is halved with 96", 96, harm.expandAbcissHarm(96));
	}
}
