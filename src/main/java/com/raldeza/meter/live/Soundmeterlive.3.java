package com.raldeza.meter.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

/**
 * Activity holding the shared geometry and drawing state for the meter, spectrum and dancer views.
 */
public class Soundmeterlive extends Activity {

	// movementDancer
	Danz danceMan;
	// movementDancerPhot
	Danz danceManPhot;

	Handler handlerVumeter;

	double[] magnitude = new double[QuadBlockSize / 2];

    // geometrical Data
    float newWidth = 0;
    float newHeight = 0;
    float X0;
    float Y0;
    float circK;
    float horizK;
    float verticK;
    double r;
    double ThetaStar = 0;
    int blockSize = 256;
    double[] starSinThetha = new double[blockSize / 2];
    double[] starCosThetha = new double[blockSize / 2];
    double[][] starSinThetha_plus_iepsilon;
    double[][] starCosThetha_plus_iepsilon;
    
    float[] t_maxAmp;
    float[] Lmax_tab = new float[blockSize / 2];
    float[][] Lmax_tab_pie;
    float[] x_tab = new float[blockSize / 2];
    float[] y_tab = new float[blockSize / 2];
    float[][] x_tab_pie;
    float[][] y_tab_pie;
    
    // This data is used for making VUmeter
    float Needle_x0;
    float Needle_y0;
    float Xmax;
    float Ymax;
    float Needle_dx;
    float Needle_dy;
    double NeedleLength;
    double OffsetNeedleLength;
    double Alpha;
    double AlphaMax;
    double ThetaEpsilon;
    double ThetaMax;
    int NeedleColor;
    double NeedleThickness;

    // for drawing stuff in canvas
    Paint paint;
    Path path;
    Path pathRight;
    Path pathVolum;
    RectF Peak;
    RectF Photo_Rect0;
    RectF Photo_Rect1;
    RectF Amp_Rect0;
    RectF Amp_Rect1;
    RectF advRect0;
    RectF advRect1;
    RectF spectrumRect0;
    RectF spectrumRect1;
    RectF BottomCenterRect;
    RectF BatForm;
    RectF BatForm2;
    RectF BatForm3;
    RectF eyeDancer;
    RectF photRect;
    boolean First_get_X_Y = true;

    // frames per second and rotation period (in seconds) of the whirling spectrum
    int Fps = 60;
    int RotPeriode = 8;
    double epsilonRot = 0;

    /**
     * Draws the VU meter. Its layout is computed only once the window has focus and the size is
     * known.
     */
    public class viewVUMeter extends View {

        /**
         * These are decoded once when the view is created. Scaled copies are made on each focus
         * change.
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

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            // radius of the inner circle, from the scale factor of the previous layout
            double minRay = 50 * verticK;
            // The view size is read only on the first focus change. Later focus changes rebuild
            // every table from the stored size.
            if (First_get_X_Y == true) {
                First_get_X_Y = false;
                // width and height are now known
                newWidth = (float) Math.round(getWidth());
                newHeight = (float) Math.round(getHeight());
            }
            Xmax = (float) newWidth;
            Ymax = (float) newHeight;

            Needle_x0 = (float) newWidth / 2;
            Needle_y0 = (float) newHeight - 8;

            // layout coordinates are given for a 960x442 reference screen
            horizK = (float) newWidth / 960;
            verticK = (float) newHeight / 442;
            X0 = (float) newWidth / 2;
            Y0 = (float) newHeight / 2;
            // One entry per pixel column of the view.
            t_maxAmp = new float[(int) newWidth];
            danceMan.DanzOrigin(X0, Y0);

            danceManPhot.DanzOrigin(X0, Y0);

            // A diagonal ratio, used for shapes that must stay square, such as the Peak marker. On
            // 1920x884 it is 2.
            circK = (float) (Math.sqrt(Xmax * Xmax + Ymax * Ymax)
                    / Math.sqrt(960.0 * 960.0 + 442.0 * 442.0));

            r = 50 * verticK;
            int j;
            int i;
            for (j = 0; j < blockSize / 2 - 1; j++) {
                // Rays are spaced 2π/128 (about 2.8°) apart; 128 is written out here and equals
                // blockSize / 2, so changing blockSize alone does not change the spacing.
                ThetaStar = 2 * Math.PI * j / 128;
                starSinThetha[j] = Math.sin(ThetaStar);
                starCosThetha[j] = Math.cos(ThetaStar);

                x_tab[j] = (float) (starCosThetha[j] * minRay + X0);
                y_tab[j] = (float) (Y0 - starSinThetha[j] * minRay);
                // The distance from the centre to the point (a·cosθ, b·sinθ) on an ellipse whose
                // semi-axes are half the width and half the height, each minus r. On 960x442 with
                // r = 50 this gives 455 at θ = 0 and 196 at θ = π/2.
                Lmax_tab[j] = (float) Math.sqrt(((960 * horizK - r) / 2
                        * (960 * horizK - r) / 2)
                        * Math.cos(ThetaStar)
                        * Math.cos(ThetaStar)
                        + ((442 * verticK - r) / 2 * ((442 * verticK - r) / 2))
                        * Math.sin(ThetaStar) * Math.sin(ThetaStar));
            }

            // One full turn is precomputed as 480 frames (60 fps for 8 s), so each frame rotates
            // the spectrum by 2π/480, about 0.75°. The table rows must hold Fps * RotPeriode
            // entries.
            for (i = 0; i < Fps * RotPeriode; i++) {

                epsilonRot = 2 * Math.PI * i / (Fps * RotPeriode);

                for (j = 0; j < blockSize / 2; j++) {

                    ThetaStar = (2 * Math.PI * j / 128) + epsilonRot;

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

            // The vector from the pivot to the reference point (764, 234). On 960x442 the pivot is
            // (480, 434), giving dx = 284 and dy = 200.
            Needle_dx = 764 * Xmax / 960 - Needle_x0;
            Needle_dy = Needle_y0 - 234 * Ymax / 442;
            // On 960x442 this is about 347 minus 17, so the tip stops about 330 px from the pivot.
            NeedleLength = Math
                    .sqrt((Needle_dx * Needle_dx + Needle_dy * Needle_dy))
                    - (float) 17 * verticK;
            OffsetNeedleLength = (float) 60 * Xmax / 960;
            // The needle's right end, measured from horizontal. It is about 35.2° on 960x442, so
            // AlphaMax is its mirror on the left. The sweep ThetaMax is about 109.6°, split into
            // 240 steps of about 0.46°.
            Alpha = Math.atan((Needle_y0 - 234 * Ymax / 442)
                    / (764 * Xmax / 960 - Needle_x0));
            AlphaMax = (double) Math.PI - Alpha;
            ThetaMax = (double) Math.PI - 2 * Alpha;
            ThetaEpsilon = ThetaMax / 240;
            NeedleColor = Color.RED;
            NeedleThickness = 3;

            // Every background is stretched to exactly the view size, so the image's aspect ratio
            // is not kept.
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

            // Magnitudes are cleared before the meter runnable is posted, so it starts from
            // silence rather than stale values.
            for (i = 0; i < magnitude.length; i++) {
                magnitude[i] = 0;
            }

            handlerVumeter.post(VuMeter);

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

            paint = new Paint();
            path = new Path();
            pathRight = new Path();
            pathVolum = new Path();

            // The left arrow is a triangle with its tip at the left. Returning to the start point
            // and closing keeps the outline shut.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(305 * horizK, 400 * verticK);
            path.lineTo(355 * horizK, 375 * verticK);
            path.lineTo(355 * horizK, 425 * verticK);
            path.lineTo(305 * horizK, 400 * verticK);
            path.close();

            // The right arrow mirrors the left one, with its tip at x = 650.
            pathRight.setFillType(Path.FillType.EVEN_ODD);
            pathRight.moveTo(600 * horizK, 375 * verticK);
            pathRight.lineTo(650 * horizK, 400 * verticK);
            pathRight.lineTo(600 * horizK, 425 * verticK);
            pathRight.lineTo(600 * horizK, 375 * verticK);
            pathRight.close();

            // A thin wedge, 30 reference px wide at the top and narrowing to a point at the
            // bottom.
            pathVolum.setFillType(Path.FillType.EVEN_ODD);
            pathVolum.moveTo(900 * horizK, 375 * verticK);
            pathVolum.lineTo(900 * horizK, 190 * verticK);
            pathVolum.lineTo(930 * horizK, 190 * verticK);
            pathVolum.lineTo(900 * horizK, 375 * verticK);
            pathVolum.close();

            eyeDancer = new RectF();
            photRect = new RectF();

        }

    }
}
