package net.syrivik.mima96.activity.company;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text that folds to FOLDED_LINES lines with an ellipsis. setFullString shows a new text folded;
 * given the text it already shows, it unfolds or folds it again, so each tap of the company
 * introduction toggles it.
 */
public class FoldTextView extends TextView {

    public static final int FOLDED_LINES = 3;

    public String fullString;
    public boolean folded;

    public FoldTextView(Context context) {
        super(context);
    }

    public FoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullString(String text) {
        if (text != null && text.equals(fullString)) {
            folded = !folded;
        } else {
            fullString = text;
            folded = true;
            setText(text);
        }
        if (folded) {
            setMaxLines(FOLDED_LINES);
            setEllipsize(TextUtils.TruncateAt.END);
        } else {
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
        }
    }
}
