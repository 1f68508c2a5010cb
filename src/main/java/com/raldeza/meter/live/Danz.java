/*
 * Computes, on each audio frame, the 2D positions of an animated figure and its bubbles from bass
 * level and a spectral index. DanzOrigin fixes the origin and arm radii, and bassDB turns the bass
 * level into the angle Thetaz. DanzLine then derives every point from Thetaz, MaxIndex and a
 * smoothed x0, storing the results in fields. The order DanzOrigin, bassDB, DanzLine matters:
 * Thetaz is a null Double until bassDB runs, so unboxing it in DanzLine would throw
 * NullPointerException. The mean arrays, the peak flags and the counter n carry state from one
 * call to the next.
 */
package com.raldeza.meter.live;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.log10;
import static java.lang.Math.sin;

//================================ Danzelements
class Danz {
    // Variables
    float Bgx, Bgy;
    float Cx, Cy, hx, hy;
    float bgx, bgy, gx, gy, Shx, Shy;
    float bgx2, bgy2, Bgx2, Bgy2;
    float bg3x, bg3y, dpx, dpy;
    float Fx, Fy, x0, y0, Gx, Gy, Dx, Dy, Hx, Hy, R, r, cx, cy, dx, dy, gpx, gpy, bgxp, bgyp;
    float lx, ly, mx, my, nx, ny, ux, uy, vx, vy, px, py, qx, qy, sx, sy, tx, ty;
    float fingerx, fingery;
    float bR = 30.f;
    float bR2 = 90.f;
    float bR2p = 20.f;
    float bassMagnit, rsh = 50.f;
    Double Thetaz;
    Double ThetaBag;
    float deltaBag = 70.f;
    /**
     * Four-entry history, newest at index 0, averaged on each DanzLine call; it starts at zero, so
     * the first three averages are pulled toward 0.
     */
    float[] bgx2_mean = new float[4];//Tableau ECHAGN Bubble2 X !!!!!!
    float[] bgy2_mean = new float[4];//Tableau ECHAGN Bubble2 Y !!!!!!
    float[] x0_mean = new float[4]; //Tableau ECHAGN  X0 !!!!
    float[] lx_mean = new float[5]; //Tableau ECHAGN  LX !!!!
    float[] ly_mean = new float[5]; //Tableau ECHAGN  LY !!!!
    float[] bgx3_mean = new float[4];//Tableau ECHAGN Bubble3 X !!!!!!
    float[] bgy3_mean = new float[4];//Tableau ECHAGN Bubble3 Y !!!!!!

    //================ ( Danzelements )
    Double offsetBag = 2.748893571891069;// PI - PI / 8
    float deltaY0 = 20.f;
    float offsetX0 = 600.f, offsetX0phot = 200.f, deltaX0Max = 200.f;
    /**
     * Divisor for MaxIndex: 127 gives the full deltaX0Max shift (x0 target 800 without a Photman)
     * and the full 2π for ThetaBag.
     */
    float MaxIndexMax = 127;
    //1 = sonorité extérieur
    float bear1x = 450;
    float bear1y = 75.f;
    //2-3-4-5-6-7 = notes d'harmoniques
    float bear2x = 600;
    float bear2y = 100.f;
    float bear3x = 650;
    float bear3y = 175.f;
    float bear4x = 700;
    float bear4y = 200.f;
    float bear5x = 650;
    float bear5y = 325.f;
    float bear6x = 800;
    float bear6y = 400.f;
    float bear7x = 900;
    float bear7y = 300.f;

    // ____________is Photman
    boolean isPhotMan = false;
    //____________Descend computing
    boolean b_Peak   = false;
    boolean b_Hollow = false;
    boolean b_Monte  = false;
    boolean b_Descend  = false;
    boolean b_BusyFoot = false;
    boolean b_PeakPrev, b_PeakNEW;

    double prevCurve = 0;
    /**
     * n counts frames of a Photman swing and its cooldown; n_max sets the swing length.
     */
    int n = 0, n_max = 7;
    float AnglePhot = 0, sigmAngle = 0,angleCoeff=1; int sens = 1;

    /**
     * Phot selects the Photman variant, which changes cy, the g/d arm formulas and the swing, and
     * enables peak tracking in bassDB.
     */
    public Danz(boolean Phot) {
        isPhotMan = Phot;
        for (int k = 0; k < 4; k ++) {
            bgx2_mean[k] = 0.f;
            bgy2_mean[k] = 0.f;

            bgx3_mean[k] = 0.f;
            bgy3_mean[k] = 0.f;

            x0_mean[k] = 0;

            lx_mean[k] = 0;
            ly_mean[k] = 0;
        }
    }

    //============================== ( Danzelements )
    boolean DanzOrigin(float X0, float Y0) {
        R = X0 / 5.f;
        r = R * 3.f / 4.f;
        x0 = X0;
        y0 = Y0 * 2.f;

        // Whatever X0 and Y0 are, x0, y0, R and r end with these constants; y0 feeds Fy, and R and
        // r set the arm lengths in DanzLine.
        x0 = 650.f;
        y0 = 442.f;

        R = 90.f;
        r = 60.f;
        return true;
    }

    /**
     * Compares Curve with prevCurve, which the caller must update afterwards. A rise after a fall
     * marks a hollow, and a fall after a rise marks a peak; equal values change nothing. E.g. 0.3,
     * 0.5, 0.4 sets b_Peak on the third call.
     */
    boolean hollowPeak(double Curve) {
        //____________Descend computing
        b_PeakPrev = b_Peak;
        if(Curve > prevCurve) {
            if (b_Descend) {
                //Hollow Peak
                b_Hollow = true;
                b_Peak   = false;
            }
            b_Monte = true;
            b_Descend = false;
        } else if(Curve < prevCurve) {
            if (b_Monte) {
                // A new Peak
                b_Peak   = true;
                b_Hollow = false;
            }
            b_Descend = true;
            b_Monte = false;
        }
        // b_PeakNEW is true only on the call where b_Peak flips, in either direction.
        b_PeakNEW = false;
        if (b_PeakPrev != b_Peak) {
            b_PeakNEW = true;
        }

        return true;
    }

    boolean bassDB(double MaxBass) {
        // Scales to a 0..1 dB ratio: MaxBass 1 gives 20·log10(257)/90.3 ≈ 0.534, so Thetaz ≈ 0.839
        // rad; MaxBass 0 gives 0.
        bassMagnit  = (float) (1 + 256.d * MaxBass);
        bassMagnit  = (float) (20.d * log10(bassMagnit) / (90.3)); //bassMagnit = x
        Thetaz      = (PI / 2) * bassMagnit;

        //____________Descend computing
        if(isPhotMan && (bassMagnit * 90.3 > 28)) {
            hollowPeak(bassMagnit);
            prevCurve   = bassMagnit;
        }
        return true;
    }

    boolean DanzLine(float[] danzPoint, int MaxIndex, boolean photManPRESENT) {
        //___________________________Attenuation (frottement fluide: vitesse echag)
        x0_mean[3] = x0_mean[2];
        x0_mean[2] = x0_mean[1];
        x0_mean[1] = x0_mean[0];
        if (!photManPRESENT) {x0_mean[0] = (offsetX0 + deltaX0Max * MaxIndex / MaxIndexMax);}
        else {x0_mean[0] = (offsetX0phot + deltaX0Max * MaxIndex / MaxIndexMax);}
        x0 = (x0_mean[3] + x0_mean[2] + x0_mean[1] + x0_mean[0]) / 4.f;
        Fx = x0; //  position variable x0-fluide
        Fy = y0 - deltaY0; // position constante fixe
        // G and D sit mirrored on a circle of radius R around F at angle Thetaz; with Thetaz = 0,
        // G = (Fx−90, Fy), D = (Fx+90, Fy) and H = F.
        Gx = (float) (Fx - R * cos(Thetaz));
        Gy = (float) (Fy - R * sin(Thetaz));
        Dx = (float) (Fx + R * cos(Thetaz));// Pivots
        Dy = (float) (Fy - R * sin(Thetaz));
        Hx = x0; // pivot
        Hy = (float) (Fy - 2.f * R * sin(Thetaz));
        hx = Fx;
        hy = Hy - r / 2.f;// pivots
        Cx = Fx;
        Cy = Hy - r;
        cx = Fx;
        if(!isPhotMan)
            cy = Cy - r;
        else
            cy = Cy - 2.f * r;
        // Maps MaxIndex 0..127 linearly onto 0..2π.
        ThetaBag = (MaxIndex * PI * 2) / MaxIndexMax;
        if(!isPhotMan) {
            if (!photManPRESENT) {
                gx = (float) (Fx - r * cos(Thetaz));
                gy = (float) (hy - r * sin(Thetaz));
                dx = (float) (Fx + r * cos(Thetaz));
                dy = (float) (hy - r * sin(Thetaz));
            } else {
                gx = (float) (Fx - r * sin(Thetaz + ThetaBag + PI / 8));
                gy = (float) (Cy + r * cos(Thetaz + ThetaBag + PI / 8));
                dx = (float) (Fx + r * sin(Thetaz + PI / 8));
                dy = (float) (Cy + r * cos(Thetaz + PI / 8));
            }
        } else  {
            gx = (float) (Cx - r * sin(Thetaz * 2.d + PI / 8.d));
            gy = (float) (Cy + r * cos(Thetaz * 2.d + PI / 8.d));
            dx = (float) (Cx + r * sin(Thetaz + PI / 12.d));
            dy = (float) (Cy + r * cos(Thetaz + PI / 12.d));
        }

        if(isPhotMan) {
            // EXPRESSION pour le Photman-Shobal
            // A swing that has begun (n above 0) runs to its end, even if the peak clears meanwhile.
            if((b_Peak || n > 0) && !b_BusyFoot) {
                // Rising half: for n 0..3 the Sh point climbs along an arc of radius rsh by π/14
                // per frame. sigmAngle gains 1 degree per frame, so angleCoeff = sin+cos of 1° ≈
                // 1.017.
                if (n < 4) {
                    Shx = (float) (Fx + rsh * cos(n * PI / (n_max * 2))); // Peak of PhotoShow
                    Shy = (float) (Fy - rsh * sin(n * PI / (n_max * 2)));
                    AnglePhot   =   1.f;
                    sigmAngle   +=  AnglePhot;
                    angleCoeff  =   (float)(sin(PI * sigmAngle / 180.d) + cos(PI * sigmAngle / 180.d));
                } else if(n >= 4 && n <= n_max){
                    Shx = (float) (Fx + rsh * cos((n_max - n) * PI / (n_max * 2))); // Peak of PhotoShow
                    Shy = (float) (Fy - rsh * sin((n_max - n) * PI / (n_max * 2)));
                    AnglePhot   =   -1.f;
                    sigmAngle   +=  AnglePhot;
                    angleCoeff  =   (float)(sin(PI * abs(sigmAngle) / 180.d) + cos(PI * abs(sigmAngle) / 180.d));
                }
                // When n reaches 8, no branch above moves Sh and the swing ends. n is reset and
                // then incremented to 1 with b_BusyFoot set, which blocks a new swing.
                if (n > n_max) {
                    n = 0;
                    b_Peak      = false; 	b_BusyFoot  = true;
                    AnglePhot   =   0.f; 	angleCoeff  =   1.f;
                }
                n ++;
            } else { //Peak is absent
                AnglePhot   = 0.f;
                angleCoeff  = 1.f;
                Shx =   (float) (Fx + rsh * cos(0.f)); // Neutral Position PhotoShow
                Shy =   (float) (Fy - rsh * sin(0.f));
                // Cooldown: n climbs from 1 and the lock clears once n exceeds 2.75·7 = 19.25,
                // i.e. on reaching 20.
                if (b_BusyFoot) {
                    n ++;
                    if (n > 2.75 * n_max) {
                        n = 0;
                        b_Peak = false;	b_BusyFoot = false;
                    }
                }
            }
        }

        // fin pivot
        dpx = (float) (dx + r * sin(Thetaz + PI / 4)); // pivot
        dpy = (float) (dy + r * cos(Thetaz + PI / 4)); // pivot
        gpx = (float) (gx - r * cos(Thetaz));     		//this is pivot point  0  ! Bag fall place
        gpy = (float) (gy - r * sin(Thetaz));      	// this is pivot point  0  !  Bag fall place
        Bgx = gpx;
        Bgy = gpy; // position bulle a Wheel.. , longBagBig
        // Every bubble lies on one ray from Bg at angle offsetBag+ThetaBag, at distances 30, 70,
        // 100 and 190.
        bgx = (float) (Bgx + bR * cos(offsetBag + ThetaBag)); // bulle son0! Amplification des frequences
        bgy = (float) (Bgy  + bR * sin(offsetBag + ThetaBag));

        bgxp = (float) (Bgx + (bR + 40.f)* cos(offsetBag + ThetaBag));
        bgyp = (float) (Bgy  + (bR + 40.f) * sin(offsetBag + ThetaBag));
        // Only bgy is capped; bgxp, bgyp and the farther points on the ray keep their computed
        // values.
        if (bgy > 439) { bgy = 439.f;}

        Bgx2 = (float) (Bgx + (bR + deltaBag) * cos(offsetBag + ThetaBag)); // pivot humeur
        Bgy2 = (float) (Bgy  + (bR + deltaBag) * sin(offsetBag + ThetaBag));

        bgx2 = (float) (Bgx + (bR + deltaBag + bR2) * cos(offsetBag + ThetaBag)); // bulle utilisateur
        bgy2 = (float) (Bgy  + (bR + deltaBag + bR2) * sin(offsetBag + ThetaBag));

        //ECHAGN  Bubble2 !!!!
        bgx2_mean[3] = bgx2_mean[2]; bgx2_mean[2] = bgx2_mean[1]; bgx2_mean[1] = bgx2_mean[0];
        bgx2_mean[0] = bgx2;
        bgy2_mean[3] = bgy2_mean[2]; bgy2_mean[2] = bgy2_mean[1]; bgy2_mean[1] = bgy2_mean[0];
        bgy2_mean[0] = bgy2;

        // bgx2 and bgy2 are replaced by their four-call averages, so the user bubble trails the
        // ray.
        bgx2 = (bgx2_mean[3] + bgx2_mean[2] + bgx2_mean[1] + bgx2_mean[0]) / 4.f;
        bgy2 = (bgy2_mean[3] + bgy2_mean[2] + bgy2_mean[1] + bgy2_mean[0]) / 4.f;
        // end ECHAGN  Bubble2 !!!!

        bg3x = (float) (dpx + bR * cos(offsetBag * 2.d + ThetaBag)); // bulle dom
        bg3y = (float) (dpy + bR * sin(offsetBag * 2.d + ThetaBag)); // pivot point  0  !  Bag fall place

        // begin *-boy
        //ECHAGN  LX Dance3 !!!!
        lx_mean[4] = lx_mean[3];
        lx_mean[3] = lx_mean[2];
        lx_mean[2] = lx_mean[1];
        lx_mean[1] = lx_mean[0];
        lx_mean[0] = Fx; // position x Photman
        lx =  (lx_mean[4] + lx_mean[3] + lx_mean[2] + lx_mean[1] + lx_mean[0]) / 5.f;
        //ECHAGN  LY Dance3 !!!!
        ly_mean[4] = ly_mean[3];
        ly_mean[3] = ly_mean[2];
        ly_mean[2] = ly_mean[1];
        ly_mean[1] = ly_mean[0];
        ly_mean[0] = cy - 50.f; // position y Photman
        ly =  (ly_mean[4] + ly_mean[3] + ly_mean[2] + ly_mean[1] + ly_mean[0]) / 5.f;
        //         end ECHAGN Dance3 !!!!

        // Memes coordonnees y, variation des x, mieux que immobilite totale des pendants
        // Elements du premier  tying(du bas)  tron Photo-Man
        nx = lx - 60.f;
        mx = lx + 60.f;
        vx = lx - 20.f;
        ux = lx + 20.f;
        ny = ly;
        vy = ly;
        uy = ly;
        my = ly;

        // Elements du second tying (du milieu) tron Photo-Man
        qx = vx + 5.f;
        px = ux - 5.f;
        qy = ly - 20.f;
        py = ly - 20.f;
        tx = vx;
        sx = ux;
        ty = vy - 40.f;
        sy = uy - 40.f;
        return true;
    }
}// pour PhotoMan
