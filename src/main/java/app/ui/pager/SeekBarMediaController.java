/*
 * Replaces MediaController's own progress SeekBar with one inflated from R.layout.video_seekbar
 * each time the controller is anchored. It reads and writes MediaController's private fields
 * mRoot, mProgress and mSeekListener by reflection, so the controller keeps updating and listening
 * to the new bar. findSeekBarParent locates the container of the old bar in the controller's view
 * tree. Any exception is printed and the remaining steps are skipped.
 */
package app.ui.pager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import net.syrivik.mima96.R;

public class SeekBarMediaController extends MediaController {
    public Activity activity;

    public SeekBarMediaController(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void setAnchorView(View view) {
        // Must run first, since the superclass builds the controller layout that mRoot points to.
        super.setAnchorView(view);
        try {
            SeekBar seekbar = (SeekBar) LayoutInflater.from(getContext()).inflate(R.layout.video_seekbar, null);
            Field root = MediaController.class.getDeclaredField("mRoot");
            root.setAccessible(true);
            ViewGroup rootGroup = (ViewGroup) root.get(this);

            // Returns null if the tree has no SeekBar; the next line then throws, and the catch
            // block ends the swap.
            ViewGroup seekBarParentGroup = this.findSeekBarParent(rootGroup);

            // falls back to index 1 when no SeekBar child is found
            int seekbarIndex = 1;
            for (int i = 0; i < seekBarParentGroup.getChildCount(); i++) {
                if (seekBarParentGroup.getChildAt(i) instanceof SeekBar) {
                    seekbarIndex = i;
                    break;
                }
            }
            // The old bar is removed first so the new one takes its exact index, keeping sibling
            // order.
            seekBarParentGroup.removeViewAt(seekbarIndex);


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the bar fill the width left over in a horizontal LinearLayout.
            layoutParams.weight = 1;


            seekBarParentGroup.addView(seekbar, seekbarIndex, layoutParams);
            Field mProgress = MediaController.class.getDeclaredField("mProgress");
            mProgress.setAccessible(true);
            // Pointing mProgress at the new bar makes the controller's progress updates land on
            // it.
            mProgress.set(this, seekbar);

            Field mSeekListener = MediaController.class.getDeclaredField("mSeekListener");
            mSeekListener.setAccessible(true);
            // Reuses the controller's own seek listener, so dragging the new bar seeks the player
            // as the stock bar did.
            seekbar.setOnSeekBarChangeListener(((SeekBar.OnSeekBarChangeListener) mSeekListener.get(this)));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Depth-first search in child order that returns the parent of the first SeekBar found, or
     * null if there is none.
     */
    public final ViewGroup findSeekBarParent(ViewGroup parent) {
        ViewGroup seekBarParentGroup = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof SeekBar) {
                seekBarParentGroup = (ViewGroup) v.getParent();
                break;
            } else if (v instanceof ViewGroup) {
                seekBarParentGroup = findSeekBarParent((ViewGroup) v);
                if (seekBarParentGroup != null) {
                    break;
                }
            }

        }
        return seekBarParentGroup;
    }


    @Override
    public void show(int timeout) {
        super.show(timeout);
    }

    @Override
    public void hide() {
        super.hide();

    }
}
