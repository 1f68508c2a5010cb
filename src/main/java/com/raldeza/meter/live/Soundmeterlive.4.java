package com.raldeza.meter.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

// State fields of the Soundmeterlive activity and the inner view that turns touch input
// into screen changes and photo or scroll actions.
public class Soundmeterlive extends Activity {
	
	/**
	 * Xmax and Ymax must hold the view size before touches arrive, since every hit zone is scaled
	 * from a 960x442 layout: with Xmax=1920 the top right zone spans x 1700 to 1900. If they are
	 * zero, every zone is empty and no button can match.
	 */
	float Xmax,Ymax;

	int action;
	boolean leftTouch = false;
	boolean rightTouch = false;
	boolean SpectrumPressed=false;
	boolean PUBpressed=false;
	boolean CenterPressed=false;
	boolean downPressed=false;
	boolean b_Amp=false;
	boolean b_Adjust=false;
	boolean b_Phot=false;
	boolean b_Phot_State=false;
	boolean PubCountDown=true;
	boolean oneOrMorePhot=false;
	boolean b_pubBusy=false;
	int PubCountDownDelay=1000;
	
	boolean returnPressed=false;
	
	int screenNumber = 0;
	
	// pour photos
	int currentbitmapNumberMax;
	int currentbitmapNumberREACHED;
	Bitmap t_bitMap[];
	int currentbitmapNumber;
	int currentbitmapNumberScroll;
	boolean DisplayCurrentScroll;
	float Angle_Phot;
	boolean b_anim;
	boolean b_anim_Running;

	public class viewVUMeter extends View{
   		
    	float pX=0;
    	float pY=0;

    	public viewVUMeter(Context context) {
    		super(context);
    	}

		@Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) {
    		return super.onKeyDown(keyCode, event);
    	}

		@Override
    	public boolean onTouchEvent(MotionEvent event) {
    		
    		float x=event.getX();  //delivers the x value
    		float y=event.getY();  //delivers the y value
    	
    		pX=x;
    		pY=y;
    		
    		// button PUB (top right) pressed, ignored while a photo is shown
    		if( ((pX>=850*Xmax/960) && (pX<950*Xmax/960))&& ((pY>=8*Ymax/442) && (pY<108*Ymax/442)))
    		{
    			if(!b_Phot_State)
    				PUBpressed=true;
    		}
    		else
    			PUBpressed=false;
    		
    		// Detecting and using touch event	
    		action=event.getAction();
    		if(action==MotionEvent.ACTION_DOWN)
    		{
	    		// button Left Pressed
	    		if( ((pX>=240*Xmax/960) && (pX<370*Xmax/960))&& ((pY>=330*Ymax/442) && (pY<440*Ymax/442)))
	    			leftTouch=true;
	    		
	    		// button Right Pressed
	    		if( ((pX>=540*Xmax/960) && (pX<710*Xmax/960))&& ((pY>=330*Ymax/442) && (pY<440*Ymax/442)))
	    			rightTouch=true;
	    		
	    		// button Center Pressed
	    		if( ((pX>=100*Xmax/960) && (pX<835*Xmax/960))&& ((pY>=160*Ymax/442) && (pY<300*Ymax/442))){			
	    			if(CenterPressed)
	    				CenterPressed=false;
	    			else
	    				CenterPressed=true;
	    			returnPressed=true;
	    		}
	    		
	    		// button Top Left Pressed
	    		if( ((pX>=20*Xmax/960) && (pX<150*Xmax/960))&& ((pY>=20*Ymax/442) && (pY<120*Ymax/442)))
	    		{
	    			if(SpectrumPressed)
	    				SpectrumPressed=false;
	    			else
	    				SpectrumPressed=true;
	        		// screenNumber cycles through 0 to 4: reaching 5 wraps to 0. Entering screen 3
	        		// marks PUB busy and restarts its countdown at 1000.
	        		screenNumber++;
	        		if(3==screenNumber)
	        		{
	        			b_pubBusy = true;
	        			PubCountDown=true;
	        			PubCountDownDelay=1000;
	        			
	        		}
	        		if(2!=screenNumber)
	        			b_Amp=false;
	        		if(4!=screenNumber)
	        			b_Adjust=false;
	        		if(5==screenNumber)// wraps back to the first screen
	        		{   
	        			screenNumber=0;
	        			SpectrumPressed=false;
	        		}
	    		}

	    		// button Amp 
	    		if((2==screenNumber)&&( ((pX>=185*Xmax/960) && (pX<315*Xmax/960))&& ((pY>=20*Ymax/442) && (pY<120*Ymax/442))))
	    		{
	    			if(b_Amp)
	    				b_Amp=false;
	    			else
	    				b_Amp=true;
	    		}

	    		// photo screen
	    		if(4==screenNumber)
	    		{
	    			if( ((pX>=185*Xmax/960) && (pX<315*Xmax/960))&& ((pY>=20*Ymax/442) && (pY<120*Ymax/442)))
	    			{
	    				if(b_Phot)
	    					b_Phot=false;
	    				else
	    					b_Phot=true;
	    				// currentbitmapNumber wraps to 0 at currentbitmapNumberMax, so the slots
	    				// are reused in a ring. currentbitmapNumberREACHED stops at Max-1 and
	    				// holds the highest slot used so far.
	    				currentbitmapNumber=currentbitmapNumber+1;
	    				currentbitmapNumberREACHED=currentbitmapNumberREACHED+1;
	    				if (currentbitmapNumber>=currentbitmapNumberMax) currentbitmapNumber=0;
	    				
	    				if (currentbitmapNumberREACHED>=currentbitmapNumberMax) currentbitmapNumberREACHED=currentbitmapNumberMax-1;
	    				currentbitmapNumberScroll=currentbitmapNumber;
	    				
	    				// Camera open and take photo
	    				dispatchTakePictureIntent();
	    				
	    				// switch to the photo display state
	    				oneOrMorePhot=true;
	    				b_Phot_State=true;
	    				DisplayCurrentScroll=false;
	    				b_anim=false;
	    				b_anim_Running=false;
	    			}
	    			
	    			// top right button to scroll photos
	    			if( ((pX>=850*Xmax/960) && (pX<950*Xmax/960))&& ((pY>=8*Ymax/442) && (pY<108*Ymax/442)))
		    		{
	    				// Scrolling goes back to 0 after the highest slot used, past Max, or at an
	    				// empty slot. t_bitMap must be allocated with at least
	    				// currentbitmapNumberMax entries.
	    				if(currentbitmapNumberScroll==currentbitmapNumberREACHED)
	        				currentbitmapNumberScroll=0;
	        			else
	        				currentbitmapNumberScroll++;
	    				if((currentbitmapNumberScroll>=currentbitmapNumberMax)||(null==t_bitMap[currentbitmapNumberScroll])) currentbitmapNumberScroll=0;
		    			DisplayCurrentScroll=true;
		    			// Animation is offered only once at least two slots have been used.
		    			if(currentbitmapNumberREACHED>0)
		    				b_anim=true;
		    		}
	    			// ROTATE, or start/stop the animation while scrolling
		    		if( ((pX>=645*Xmax/960) && (pX<775*Xmax/960))&& ((pY>=20*Ymax/442) && (pY<120*Ymax/442)))
		    		{
	    				// The same zone rotates by 90 degrees when not animating, and toggles the
	    				// animation while scrolling.
	    				if((b_Phot_State)&&!b_anim)
		    			{
		    				Angle_Phot=Angle_Phot+(float)90.0;
		    			}else if((b_Phot_State)&&(b_anim))
		    			{
		    				if(b_anim)
		    				{
		    					if(b_anim_Running)
		    						b_anim_Running=false;
		    					else
		    						b_anim_Running=true;
		    				}
		    			}
		    		}
	    		}
	    		else  // all other screens
	    		{
	    		      // Leaving the photo screen ends the photo display and any animation.
	    		      if(b_Phot_State)
	    		      {
	    		    	  b_Phot_State=false;
	    		      }
	   		    	 b_anim=false;
	    		     b_anim_Running=false;
	    		}
	    		
				// Returning true on ACTION_DOWN keeps the following move and up events coming to
				// this view. ACTION_UP returns false.
				downPressed=true;
				returnPressed=downPressed;
			}
    		else if(action==MotionEvent.ACTION_UP)
    		{ 
    			// button Left released
    			if( ((pX>=240*Xmax/960) && (pX<370*Xmax/960))&& ((pY>=330*Ymax/442) && (pY<440*Ymax/442)))
        			leftTouch=false;
        		// button Right released
        		if( ((pX>=540*Xmax/960) && (pX<710*Xmax/960))&& ((pY>=330*Ymax/442) && (pY<440*Ymax/442)))
        			rightTouch=false;
        		downPressed=false;
    			returnPressed=downPressed;
    		}
               
    	return returnPressed; 	
    }
  
  }

}
