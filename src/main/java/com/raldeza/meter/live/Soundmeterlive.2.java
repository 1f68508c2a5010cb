package com.raldeza.meter.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import ca.uol.aig.fftpack.RealDoubleFFT;
import com.google.android.gms.ads.InterstitialAd;

public class Soundmeterlive extends Activity {

    private InterstitialAd interstitial;
    private RealDoubleFFT transformer;

    float[] t_maxAmp;
    float f_Vol;
    int i_tmA;
    float newWidth = 0;
    float newHeight = 0;

    boolean First_get_X_Y = true;

    
    double Theta = 0;
    double ThetaDepart = 0;
    double ThetaArrivee = 0;
    double[] Theta_tbd = new double[4];
    double offsetDBMax = 40.0;
    double offsetDB = offsetDBMax / 2;
    double ThetaMax;
    
    Handler handlerVumeter;
    boolean recording = false;
    boolean plusTouch = false;
    boolean minusTouch = false;
    
   
    boolean b_Adjust = false;
    boolean b_Phot = false;
    int AdjustCounter = 240;
    
    long startTime;
    long estimatedTime = 0;

    int frequency = 8000;
    int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    RecordAudio recordTask;
    
    AudioRecord audioRecord;

    int blockSize = 256;
    int QuadBlockSize = 256;
    int maxBuffer = 0;
    int bufferReadResult;
    int bufferSize;
    int[] samplBuf = new int[256];
    int maxAmp_15ms = 0;
    boolean started = false;
    double DBmic;
    double[] DBmic_tab;
    short[] buffer;
    short[] QuadBuffer;
    int Agc = 0;
    
    double[] magnitude = new double[QuadBlockSize/2];
    int maxIndex = 0;
    boolean boolComputeFFT = false;
    int screenNumber = 0;
    double maxBass;

    float Ymax; 
    
	private class RecordAudio extends AsyncTask<Void, double[], Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			double[] mBass = new double[4];
			for (int t=0;t<4;t++)mBass[t] = 0;
			
			
			try {
				frequency = 8000;
				// Tries 8000, 11025, 22050, then 44100 Hz. getMinBufferSize returns a negative
				// code for an unsupported rate, and if every rate fails the AudioRecord
				// constructor below throws into the catch.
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
					// Agc records which effects exist as decimal digits: 1 for noise suppressor,
					// 10 for echo canceler, 100 for gain control. For example, 101 means only the
					// suppressor and gain control were found.
					Agc = 1;
				}
				// Effet de Suppresseur d'echo 
				AcousticEchoCanceler agcfx = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
				if (agcfx != null){
					agcfx.setEnabled(false);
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

				audioRecord.startRecording();

				started = true;
				int loopNum = 0;
				
				while (started) {

					bufferReadResult = audioRecord.read(buffer, 0, blockSize);

					// The loop is bounded by bufferReadResult, so a negative error code from read
					// skips it and toTransform keeps the previous block's samples.
					for (int i = 0; i < blockSize && i < bufferReadResult; i++) {
						if (maxBuffer < Math.abs(buffer[i])) {
							maxBuffer =     Math.abs(buffer[i]);
						}
						
						if (screenNumber == 2){
							samplBuf[i] = Math.abs(buffer[i]);
						}
						

						// Debut FFT
						toTransform[i+0] =        (double) buffer[i] / 32768.0; // pour Initialiser FFT
						
						// FIN FFT
					}
					loopNum++;
					
					if (loopNum == 1){
						loopNum = 0;
						boolComputeFFT = true;
					}  
					
					
					maxAmp_15ms = maxBuffer;
					maxBuffer = 0;
					
					// Debut FFT
					if (boolComputeFFT == true){
						boolComputeFFT = false;
						// ft works in place. Each bin is then read as the pair at 2i and 2i+1, so
						// 128 bins use all 256 values.
						transformer.ft(toTransform);
						for (int i = 0; i < magnitude.length; i++) {
					    double R = toTransform[i*2] * toTransform[i*2] ;
					    double I = toTransform[i*2+1] * toTransform[i*2+1];
					     magnitude[i] = Math.sqrt(R + I) ;
						}
						
						maxIndex = 0;
						double max=0;
						maxBass = 0;
						// Starting at 1 leaves out bin 0, the DC offset. If every bin is zero,
						// maxIndex stays 0.
						for (int i=1; i< magnitude.length; i++) { 
					       if (magnitude[i] > max) {
					           max = magnitude[i];
					           maxIndex = i;
					       } 
					       if (i> 1 && i< 6 ){
					    	   
					    	   if (magnitude[i] > maxBass){
					    		   maxBass = magnitude[i];
					    	   }
					    	   
					    		if ( i == 6 ){
					    			maxBass *= 2;
					    			if (maxBass > 32767 ) maxBass = 32767;
					    		}
					    	}
					       
					       	
					       	
					       	if (i == 7){
					       		
					       	     // The bass peak is divided by 10^((61 - f_Vol/2)/20). For f_Vol =
					       	     // 0 that is about 1122. The result is then averaged over the last
					       	     // four blocks.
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
				
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
				recording = false;

			} catch (Throwable t) {
				t.printStackTrace();
				Log.e("AudioRecord", "Recording Failed");
			}
			return null;
		}

	}
	
	/**
	 * Constructing this view starts a new capture task.
	 */
	public class viewVUMeter extends View {
		private Bitmap Spectralbackground = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.spectralbackground);
		private Bitmap Starsky = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.star_sky);
		private Bitmap Sunfft = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.sun_fft);
		private Bitmap VijMeter_Night = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.vij_meter_night);
		private Bitmap VijMeter = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.vij_meter);
		Bitmap scaled_Spectralbackground;
		Bitmap scaled_Starsky;
		Bitmap scaled_Sunfft;
		Bitmap scaled_VijMeter_Night;
		Bitmap scaled_VijMeter;
		float pX = 0F;
		float pY = 0F;
		float px =0F;
		float py =0F;

		public viewVUMeter(Context context) {
			super(context);
			setFocusable(true);

			for (int i=0;i<4;i++) Theta_tbd[i] = 0;
			recordTask = new RecordAudio();
			recordTask.execute();
			

			recording = true;

		}

		public Runnable VuMeter = new Runnable() {

			public void run() {

				double currentDB1 = 0;
				
				if (recording == true){
							double maxAmp = maxAmp_15ms;

							// Silence maps to 1 so log10 gives 0 dB instead of negative infinity.
							// Full scale 32767 gives about 90.3 dB, which is MaxDB.
							if (maxAmp == 0)
								maxAmp = 1;
							double currentDB = 20 * Math.log10(maxAmp);

							double MaxDB = 90.3;

							
							
							// shift the history one slot towards the end
							for (int i = 1; i < DBmic_tab.length; i++) {
								DBmic_tab[DBmic_tab.length - i] = DBmic_tab[DBmic_tab.length - i - 1];
								
							}
							DBmic_tab[0] = currentDB;		
							
							
							
							
					       for (int i = 0; i < DBmic_tab.length; i++) {
					    	   DBmic  += DBmic_tab[i];
					       }
					       DBmic  /= (double) DBmic_tab.length;
							// arrondie
					       
							 DBmic = Math.round(DBmic);
							
							
							if (screenNumber == 2){
								double currentDBprec = 0 ;
								// Each of the 256 samples writes two points into the ring buffer,
								// the midpoint and the sample itself. 0 dB maps to Ymax and 90.3
								// dB maps to 0.
								for (int v =0; v<256;v++ ){
									if (samplBuf[v]==0)samplBuf[v]=1;
									currentDBprec = currentDB1 ;
								    currentDB1 = 20 * Math.log10(samplBuf[v]);
								    
								    // midpoint between the previous and the current sample
								    double currentDBbetw = ( (currentDB1 - currentDBprec) /2 ) + currentDBprec ;
								    
								    t_maxAmp[i_tmA] = (float) (Ymax * (1 -currentDBbetw/MaxDB));
									i_tmA ++;
									if (i_tmA >= t_maxAmp.length)i_tmA =0;
									
									t_maxAmp[i_tmA] = (float) (Ymax * (1 -currentDB1/MaxDB));
									i_tmA ++;
									if (i_tmA >= t_maxAmp.length)i_tmA =0;
								}
							}
							

							// offsetDB starts at 20, so the net shift is -20 dB. The result is
							// then clamped to [0, MaxDB].
							currentDB = currentDB - offsetDBMax;
							currentDB = currentDB + offsetDB;
							
							if (currentDB <= 0)
								currentDB = 0;
							else if (currentDB > MaxDB)
								currentDB = MaxDB;

							// The needle angle is proportional to level. For example, 45.15 dB
							// gives half of ThetaMax.
							ThetaArrivee = (((double)ThetaMax) * currentDB) / MaxDB;
							
							if (ThetaArrivee>ThetaMax)ThetaArrivee = ThetaMax;
							
							
							Theta_tbd[2] = Theta_tbd[1];
							Theta_tbd[1] = Theta_tbd[0];
							Theta_tbd[0] = ThetaArrivee;

							// A three-tick moving average keeps the needle from jumping.
							Theta = (Theta_tbd[2] + Theta_tbd[1] + Theta_tbd[0]) / 3;

							startTime = System.nanoTime();
							invalidate();
							estimatedTime = (System.nanoTime() - startTime) / 1000000;
							
							// The cap keeps the delay at 1 ms or more, for a period of about 17
							// ms.
							if (estimatedTime >= 16){
								estimatedTime = 16;
							}

							ThetaDepart = ThetaArrivee;


							try {
								handlerVumeter.postDelayed(this, 17 - estimatedTime);
							} catch (Exception e) {
								
							}

						

				}
			}
		};
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void displayInterstitial() {
		  if (interstitial.isLoaded()) {
		    interstitial.show();
		  }
	}

	@Override
	protected void onResume() {
		super.onResume();


		handlerVumeter = new Handler();
		// A new task is needed because an AsyncTask executes only once. The first start happens in
		// the viewVUMeter constructor, which is why this branch requires an existing task.
		if (recording == false) {
			recording = true;

				if (recordTask != null) {
					recordTask = new RecordAudio();
					recordTask.execute();
				}
		}
		
		// If the dimensions are already known, they are not measured again.
		if ( 0 != newWidth && 0 != newHeight ){
			First_get_X_Y = false;
		}
		
		b_Phot = false;

				
		
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (recording == true) {
			recording = false;

			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
			// cancel(false) does not interrupt doInBackground.
			if (!recordTask.isCancelled())
				recordTask.cancel(false);
		}
		// Removing pending posts stops VuMeter from rescheduling itself.
		handlerVumeter.removeCallbacksAndMessages(null);
		AdjustCounter = 0;
		b_Adjust = false;
		plusTouch = false;
		minusTouch = false;
		b_Phot = false;

		
	}

	@Override
	protected void onStop() {
		super.onStop();
		

		// Does nothing if onPause already stopped recording.
		if (recording == true) {
			recording = false;

			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
			if (!recordTask.isCancelled())
				recordTask.cancel(false);
		}
		handlerVumeter.removeCallbacksAndMessages(null);
		// Forces the view dimensions to be read again on the next resume.
		First_get_X_Y =true;
		
		
	}

}
