package net.syrivik.mima96.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.syrivik.mima96.R;

import java.util.HashMap;

/**
 * Index bar at the side of a list: "#" and A to Z (or the digits 0 to 9 for number lists) from
 * top to bottom. Touching it shows the letter under the finger in the floating position view and
 * scrolls the list to the first row that alphaIndexer gives for that letter.
 */
public class QuickAlphabeticBar extends View {

    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public static final String[] NUMBERS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    public String[] letters = LETTERS;
    public HashMap<String, Integer> alphaIndexer;
    public ListView listView;
    public TextView positionView;
    public float hight;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickAlphabeticBar(Context context) {
        this(context, null);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Takes the floating position view from root and the kind of index: "number" for digits,
     * anything else for letters.
     */
    public void init(View root, String type) {
        letters = "number".equals(type) ? NUMBERS : LETTERS;
        bindPositionView((TextView) root.findViewById(R.id.fast_position));
        invalidate();
    }

    public void bindPositionView(TextView positionView) {
        this.positionView = positionView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    public void setHight(float hight) {
        this.hight = hight;
    }

    /**
     * The letter at y (pixels from the bar's top).
     */
    public String getLetterAt(float y) {
        float height = hight > 0 ? hight : getHeight();
        if (height <= 0) {
            return null;
        }
        int index = (int) (y / (height / letters.length));
        index = Math.max(0, Math.min(letters.length - 1, index));
        return letters[index];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                String letter = getLetterAt(event.getY());
                if (letter == null) {
                    return true;
                }
                if (positionView != null) {
                    positionView.setText(letter);
                    positionView.setVisibility(VISIBLE);
                }
                if (alphaIndexer != null && listView != null && alphaIndexer.containsKey(letter)) {
                    listView.setSelection(alphaIndexer.get(letter));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (positionView != null) {
                    positionView.setVisibility(INVISIBLE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }
}
