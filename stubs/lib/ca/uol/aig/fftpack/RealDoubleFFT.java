/*
 * Stand-in for the fftpack RealDoubleFFT class, written from its caller in Soundmeterlive:
 * ft(x) transforms x in place so that bin i is read as the pair (re, im) at 2i and 2i+1.
 * The work is handed on to JTransforms (org.jtransforms.fft.DoubleFFT_1D).
 */
package ca.uol.aig.fftpack;

import org.jtransforms.fft.DoubleFFT_1D;

public class RealDoubleFFT {
	private final DoubleFFT_1D fft;

	public RealDoubleFFT(int n) {
		fft = new DoubleFFT_1D(n);
	}

	/** Forward real transform of x in place, unscaled: x[2i] = Re bin i, x[2i+1] = Im bin i (x[1] holds Re bin n/2). */
	public void ft(double[] x) {
		fft.realForward(x);
	}
}
