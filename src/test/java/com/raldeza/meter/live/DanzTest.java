/*
 * Unit tests for Danz, built with true for a Photman (as isPhotMan shows). Each test calls
 * DanzOrigin, bassDB, hollowPeak and DanzLine in a set order, then reads the public fields those
 * calls leave behind. Each result therefore depends on the calls made before it in the same test.
 */
package com.raldeza.meter.live;

import static org.junit.Assert.*;

import org.junit.Test;

public class DanzTest {
	@Test
	public void originIsTheFixedStage() {
		Danz man = new Danz(false);
		man.DanzOrigin(480, 221);
		assertEquals(650, man.x0, 0);
		assertEquals(442, man.y0, 0);
		assertEquals(90, man.R, 0);
		assertEquals(60, man.r, 0);
	}

	@Test
	public void bassDBBendsByTheLevel() {
		Danz man = new Danz(false);
		man.bassDB(0);
		assertEquals("silence", 0, man.Thetaz, 0);
		man.bassDB(1);
		// 257 is 1 + 256 × the level 1, the same curve SoundmeterliveTest checks with maxBass.
		assertEquals(Math.PI / 2 * 20 * Math.log10(257) / 90.3, man.Thetaz, 1e-6);
		man.bassDB(0.05);
		man.bassDB(0.01);
		// Only a Photman keeps the previous level in prevCurve, so a plain dancer leaves it at 0
		// through any sequence.
		assertEquals("a plain dancer tracks no peaks", 0, man.prevCurve, 0);
	}

	@Test
	public void photmanTracksPeaksAbove28dB() {
		Danz man = new Danz(true);
		man.bassDB(0.5);
		man.bassDB(1);
		man.bassDB(0.01);
		assertFalse("28 dB or less is left out", man.b_Peak);
		man.bassDB(0.5);
		assertTrue("a fall after a rise", man.b_Peak);
		assertTrue(man.b_PeakNEW);
	}

	@Test
	public void hollowPeakFollowsTheDirection() {
		Danz man = new Danz(true);
		man.hollowPeak(1);
		// hollowPeak reads the previous value from prevCurve, so the test sets it by hand before
		// each comparison.
		man.prevCurve = 1;
		man.hollowPeak(0.5);
		assertTrue(man.b_Peak);
		assertTrue(man.b_PeakNEW);
		man.prevCurve = 0.5;
		man.hollowPeak(0.5);
		assertTrue("equal values keep the flags", man.b_Peak);
		// An unchanged value leaves b_Peak as it was but clears b_PeakNEW, which marks a change of
		// direction on this call.
		assertFalse(man.b_PeakNEW);
		man.hollowPeak(0.2);
		man.prevCurve = 0.2;
		man.hollowPeak(0.7);
		assertTrue("a rise after a fall", man.b_Hollow);
		assertFalse(man.b_Peak);
		assertTrue(man.b_PeakNEW);
	}

	@Test
	public void danzLineAveragesTheStageOverFourFrames() {
		Danz man = new Danz(false);
		man.DanzOrigin(480, 221);
		man.bassDB(0);
		man.DanzLine(new float[18], 127, false);
		// x0 is the mean of the last four frames' targets, starting from zeros: the first target
		// of 800 gives 800 / 4 = 200, and four frames give 800.
		assertEquals("a first 800 gives 200", 200, man.x0, 1e-3);
		for (int i = 0; i < 3; i++) man.DanzLine(new float[18], 127, false);
		assertEquals(800, man.x0, 1e-3);
		for (int i = 0; i < 4; i++) man.DanzLine(new float[18], 0, true);
		assertEquals("with a Photman the base is 200", 200, man.x0, 1e-3);
		// The head sits 2·R·sin(Thetaz) above the foot, so Thetaz from bassDB sets how far the
		// figure bends.
		assertEquals(man.Fy - 2 * man.R * Math.sin(man.Thetaz), man.Hy, 1e-3);
	}

	@Test
	public void photmanSwingsOnAPeakThenRests() {
		Danz man = new Danz(true);
		man.DanzOrigin(480, 221);
		man.bassDB(0);
		man.b_Peak = true;
		for (int i = 0; i < 4; i++) man.DanzLine(new float[18], 0, true);
		// Four frames into a swing, Shx lies 50 from Fx at the angle 3π/14.
		assertEquals(man.Fx + 50 * Math.cos(3 * Math.PI / 14), man.Shx, 1e-3);
		for (int i = 0; i < 5; i++) man.DanzLine(new float[18], 0, true);
		assertFalse("a swing ends after eight frames", man.b_Peak);
		assertTrue(man.b_BusyFoot);
		assertEquals(0, man.sigmAngle, 0);
		man.b_Peak = true;
		man.DanzLine(new float[18], 0, true);
		// While b_BusyFoot is set a new peak starts no swing, so Shx stays at Fx + 50, angle 0.
		assertEquals("no swing while resting", man.Fx + 50, man.Shx, 1e-3);
		man = new Danz(true);
		man.DanzOrigin(480, 221);
		man.bassDB(0.5);
		man.bassDB(1);
		man.bassDB(0.5);
		for (int i = 0; i < 2; i++) man.DanzLine(new float[18], 0, true);
		man.bassDB(1);
		// A rise clears b_Peak, but a swing that has already begun still runs to its end.
		assertFalse("the bass rises again mid-swing", man.b_Peak);
		for (int i = 0; i < 7; i++) man.DanzLine(new float[18], 0, true);
		assertTrue("the swing ran to its end", man.b_BusyFoot);
		assertEquals(0, man.sigmAngle, 0);
	}
}
