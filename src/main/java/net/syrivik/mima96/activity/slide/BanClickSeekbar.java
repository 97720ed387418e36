/*
 * Seek bar that reacts only to gestures whose first touch lands near its left edge. A down event
 * more than moveThreshold + 20 px from the view's left is consumed and flags the gesture, so its
 * moves and its up are swallowed too. Other gestures, and every cancel, go to normal seek bar
 * handling.
 */
package net.syrivik.mima96.activity.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class BanClickSeekbar extends AppCompatSeekBar {

    public boolean touchAllowed=true;
    public int moveThreshold=150;

    public BanClickSeekbar(Context context) {
        super(context);
    }

    public BanClickSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BanClickSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {  
int x = (int) ev.getX();  
switch (ev.getAction()) {  
    case MotionEvent.ACTION_DOWN:  
       touchAllowed=true;
        // With the default threshold of 150, a press at x = 171 is blocked and one at x = 170
        // passes.
        if(x-moveThreshold > 20){
            touchAllowed=false;
            return true;
        }
        break;
    case MotionEvent.ACTION_UP:  
        if(!touchAllowed){
            return true;
        }
        break;  
    case MotionEvent.ACTION_MOVE:  
        if(!touchAllowed){
            return true;
        }
        break;  
    case MotionEvent.ACTION_CANCEL:
        break;  
        }  
        
        return super.dispatchTouchEvent(ev); 
    }
}
