/*
 * Lays out 88 overlapping cards in a horizontally scrolling row and lets the user pick one in two
 * taps. The first tap on a card raises it and lowers whichever card was raised before. The second
 * tap hides that card and flies a copy (translateImage) from the card's screen position onto
 * secondOpenImage, with scrolling locked during the flight. Both images then flip, this whole view
 * is hidden when the flip ends, and the selection listener is told. cardSelected blocks a second
 * pick until show() clears it.
 */
package net.syrivik.mima96.activity.ohcard;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ScreenUtils;

import geometry.Dimensions;
import android.animation.AnimatorListenerAdapter;
import geometry.OnSelectionListener;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.syrivik.mima96.R;

public class TarotSelectionView extends FrameLayout {
    /**
     * Half the screen width in pixels. It sets the container's right padding to half the screen
     * minus 35dp, so the last cards can scroll toward the middle.
     */
    public int halfWidth = 0;
    public SlideScrollView scrollView;
    public TextView selectionText;
    public FrameLayout container;
    public ImageView translateImage;
    /**
     * One entry per card, in card order. With a step of w pixels, card i gets width (i+1)*w and
     * height (i+2)*w. For example, card 2 gets width 3w and height 4w.
     */
    public List<Dimensions> items = new ArrayList<>();
    public static final int CARD_COUNT = 88;
    public ImageView secondOpenImage;
    /**
     * Set when a selected card starts flying and checked on every click. Only show() clears it, so
     * at most one card is picked per showing.
     */
    public boolean cardSelected;
    public Context context;
    public OnSelectionListener selectionListener;

    public TarotSelectionView(@NonNull Context context) {
        super(context, null);
        Log.i("TarotSelectionView", String.valueOf(1));
        init(context);
    }

    public TarotSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        Log.i("TarotSelectionView", String.valueOf(2));

        init(context);
    }

    public TarotSelectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.i("TarotSelectionView", String.valueOf(3));

        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        halfWidth = ScreenUtils.getScreenWidth(context) / 2;

        View view = inflate(context, R.layout.ohcard_selection_view, this);

        scrollView = view.findViewById(R.id.scrollView);
        selectionText = view.findViewById(R.id.tv_selection);
        container = view.findViewById(R.id.container);
        secondOpenImage = view.findViewById(R.id.second_open_image);
        translateImage = view.findViewById(R.id.iv_translate);

        // The same 40dp value is both the container's left padding and the step between successive
        // cards' left margins.
        int dpitemWidth = ScreenUtils.dpToPx(this.context, 40.0f);

        int padding = halfWidth - ScreenUtils.dpToPx(this.context, 35.0f);

        container.setPadding(dpitemWidth, ScreenUtils.dpToPx(this.context, 20.0f), padding, 0);
        items.clear();
        for (int i = 0; i < CARD_COUNT; i++) {
            // The card is inflated with no parent, so its layout params are built explicitly below
            // before it is added.
            final View cardView = inflate(context, R.layout.ohcard_item_card, null);
            // The tag marks whether the card is currently raised
            cardView.setTag(false);
            final int itemIndex = i;
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is true only for the raised card, so a tap on an already raised card
                    // counts as choosing it.
                    if ((boolean) cardView.getTag()) {
                        if (cardSelected) {
                            return;
                        }
                        Log.i("itemView click", String.valueOf(itemIndex));
                        // Dragging is locked so the row cannot move under the flying copy. The
                        // lock is released when the flight animation ends.
                        scrollView.setSlide(false);
                        int[] values = new int[2];
                        cardView.getLocationOnScreen(values);
                        int[] origin = new int[2];
                        ((View) translateImage.getParent()).getLocationOnScreen(origin);
                        translateImage.setX(values[0] - origin[0]);
                        translateImage.setY(values[1] - origin[1]);
                        cardView.setVisibility(INVISIBLE);
                        translateImage.setAlpha(1.0f);
                        translateImage.setVisibility(VISIBLE);
                        animateCardToTarget(translateImage, secondOpenImage);
                        cardSelected = true;

                    } else {
                        // On the first tap the card is raised by 20dp and tagged. Every other
                        // raised card is then lowered, so only one card is raised at a time.
                        cardView.setTag(true);
                        cardView.setTranslationY(ScreenUtils.dpToPx(TarotSelectionView.this.context, -20.0f));
                        resetOthers(itemIndex);
                    }
                }
            });
            FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Cards are positioned by left margin alone, so card 10 sits at 10 steps plus the
            // container's left padding.
            layoutParams.leftMargin = i * dpitemWidth;
            cardView.setLayoutParams(layoutParams);
            container.addView(cardView);
            Dimensions dimens = new Dimensions();
            dimens.width = layoutParams.leftMargin + dpitemWidth;
            dimens.height = layoutParams.leftMargin + dpitemWidth + dpitemWidth;
            items.add(dimens);
        }

    }

    /**
     * Lowers and untags every raised child except the one at index parent. The index comparison
     * relies on the container's children being the cards, in the order init added them.
     */
    public final void resetOthers(int parent) {
        int itemCount = container.getChildCount();
        for (int j = 0; j < itemCount; j++) {
            View otherChild = container.getChildAt(j);
            if (parent != j && (boolean) otherChild.getTag()) {
                otherChild.setTranslationY(0);
                otherChild.setTag(false);
            }
        }
    }

    /**
     * card1 turns away with the dismiss animator while card2 is made visible and turns in with the
     * display animator. Both start together, and the end of card2's animation hides this view.
     */
    public final void rotateCards(View card1, View card2) {
        card2.setVisibility(View.VISIBLE);
        AnimatorSet rotate1 = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.tarot_rotate_dismiss);
        AnimatorSet rotate2 = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.tarot_rotate_display);

        rotate1.setTarget(card1);
        rotate2.setTarget(card2);

        rotate2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hide();
            }
        });
        rotate1.start();
        rotate2.start();

    }

    /**
     * PointFEvaluator interpolates x and y linearly, so startView moves in a straight line over
     * 1000 ms. Both endpoints are read once when the animation is built, so later moves of endView
     * are not followed.
     */
    public final void animateCardToTarget(final View startView, final View endView) {
        ValueAnimator bezierValueAnimator = ValueAnimator.ofObject(new android.animation.PointFEvaluator(),
                new PointF(startView.getX(), startView.getY()), new PointF(endView.getX(), endView.getY()));
        bezierValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                startView.setX(pointF.x);
                startView.setY(pointF.y);
            }
        });
        bezierValueAnimator.setDuration(1000);
        bezierValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Order on arrival: unlock dragging, flip the cards (this view is hidden when the
                // flip ends), then notify the optional listener.
                scrollView.setSlide(true);
                rotateCards(startView, endView);
                if (selectionListener == null) {
                    return;
                }
                selectionListener.onSelectionComplete();
            }
        });
        bezierValueAnimator.start();
    }

    /**
     * Clears the pick lock so the next showing accepts a new selection, then makes the view
     * visible again.
     */
    public void show() {
        cardSelected = false;
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);

    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        selectionListener = listener;
    }

}
