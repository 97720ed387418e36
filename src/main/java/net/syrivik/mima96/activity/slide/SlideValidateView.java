package net.syrivik.mima96.activity.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * Slider check before an SMS code is sent: the picture has a square gap at a random place and a
 * piece cut from it at the left edge. setSlide_X moves the piece with the slider's progress
 * (0 to 100 of the way across); verify() passes when the piece sits on the gap, within
 * TOLERANCE_DP, and tells the listener. reset() puts the piece back and moves the gap.
 */
public class SlideValidateView extends ImageView {

    public interface SlideValidateListener {
        void onSlideSuccess();

        void onSlideFailed();
    }

    public static final int MAX_PROGRESS = 100;
    public static final int PIECE_DP = 48;
    public static final int TOLERANCE_DP = 6;

    public SlideValidateListener slideListener;
    public final Random random = new Random();
    public final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int pieceSize;
    public int tolerance;
    /**
     * Left edges of the gap and of the piece, in pixels. gapX stays -1 until the view has a size.
     */
    public int gapX = -1;
    public int pieceX;
    public int pieceY;

    public SlideValidateView(Context context) {
        this(context, null);
    }

    public SlideValidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        pieceSize = (int) (PIECE_DP * density);
        tolerance = (int) (TOLERANCE_DP * density);
        gapPaint.setColor(Color.argb(160, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setOnSlideListener(SlideValidateListener listener) {
        slideListener = listener;
    }

    /**
     * How far the piece can travel, in pixels.
     */
    public final int getTravel() {
        return Math.max(0, getWidth() - pieceSize);
    }

    public void setSlide_X(int progress) {
        progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        pieceX = getTravel() * progress / MAX_PROGRESS;
        invalidate();
    }

    /**
     * Checks where the piece was let go and reports pass or fail.
     */
    public void verify() {
        boolean passed = gapX >= 0 && Math.abs(pieceX - gapX) <= tolerance;
        if (slideListener != null) {
            if (passed) {
                slideListener.onSlideSuccess();
            } else {
                slideListener.onSlideFailed();
            }
        }
    }

    /**
     * Piece back to the start, gap to a new place.
     */
    public void reset() {
        pieceX = 0;
        placeGap();
        invalidate();
    }

    /**
     * The gap lies in the right two thirds, so the piece always has to be moved.
     */
    public final void placeGap() {
        int travel = getTravel();
        if (travel <= 0) {
            gapX = -1;
            return;
        }
        int min = travel / 3;
        gapX = min + random.nextInt(travel - min + 1);
        pieceY = Math.max(0, (getHeight() - pieceSize) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeGap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gapX < 0) {
            return;
        }
        canvas.drawRect(gapX, pieceY, gapX + pieceSize, pieceY + pieceSize, gapPaint);
        // The piece is the picture's square under the gap, drawn at the piece's place.
        int save = canvas.save();
        canvas.clipRect(pieceX, pieceY, pieceX + pieceSize, pieceY + pieceSize);
        canvas.translate(pieceX - gapX, 0);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        canvas.drawRect(pieceX, pieceY, pieceX + pieceSize, pieceY + pieceSize, borderPaint);
    }
}
