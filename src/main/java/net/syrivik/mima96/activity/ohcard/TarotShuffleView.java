/*
 * Builds ten stacked card views and runs them through a chained animation sequence driven by
 * PlayerHelper, starting from fanCards. When the last card finishes fanning out, dealCards starts.
 * When the card at index 1 finishes dealing, shuffleCards swaps pairs of cards in two rounds.
 * After the final swap, finishShuffle gathers all the cards, and the end of the last gather tells
 * the shuffle listener. noopListener stands in wherever an animation's end needs no follow-up.
 */
package net.syrivik.mima96.activity.ohcard;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.ScreenUtils;

import android.animation.AnimatorListenerAdapter;
import geometry.OnShuffleListener;

import anim.PlayerHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.syrivik.mima96.R;

public class TarotShuffleView extends FrameLayout {
    /**
     * Raw pixel step, not converted from dp, used for the diagonal stack. Card i in 0..4 is offset
     * by 30*(4-i) on both axes, so card 0 sits at (120, 120) and card 4 at (0, 0).
     */
    public int cardOffset = 30;
    /**
     * shuffleCards reads children 0 to 9 directly, so the swap sequence depends on this staying
     * ten with no other children added.
     */
    public int cardCount = 10;
    public Context context;
    public LayoutInflater inflater;
    public AnimatorListenerAdapter noopListener = new AnimatorListenerAdapter() {
    };
    public OnShuffleListener shuffleListener;

    public TarotShuffleView(@NonNull Context context) {
        super(context, null);
        init(context);
    }

    public TarotShuffleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public TarotShuffleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(getContext());
        int viewWidth = ScreenUtils.dpToPx(this.context, 100.0f);
        int viewHeight = ScreenUtils.dpToPx(this.context, 142.0f);
        for (int i = 0; i < cardCount; i++) {
            // The parent is given only so the root gets matching layout params. It is not attached
            // here but added explicitly at the end of the loop.
            View root = inflater.inflate(R.layout.ohcard_item_shuffle_view, this, false);
            ImageView cardView = root.findViewById(R.id.card_view);
            LayoutParams layoutParams = new LayoutParams(viewWidth, viewHeight);
            layoutParams.topMargin = ScreenUtils.dpToPx(this.context, 50.0f);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            cardView.setLayoutParams(layoutParams);
            // Every card starts hidden. Only cards 0 to 4 are made visible in their stacked
            // positions, and fanCards reveals the rest.
            cardView.setVisibility(GONE);
            // Only the first five cards are shown, stacked diagonally
            if (i >= 0 && i <= 4) {
                cardView.setTranslationX(cardOffset * (4 - i));
                cardView.setTranslationY(cardOffset * (4 - i));
                cardView.setVisibility(VISIBLE);
            }
            addView(root);
        }
    }

    public final void dealCards() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Children are visited from last to first. Each index passes its own fixed arguments
            // to dealCard, and the else branch covers index 9.
            int index = childCount - 1 - i;
            View child = getChildAt(index).findViewById(R.id.card_view);
            if (index == 0) {
                PlayerHelper.dealCard(1000, 1350, child, 450, 200, 400, noopListener);
            } else if (index == 1) {
                // Only the end of card 1's deal moves the sequence on, by starting the shuffle.
                // The shuffle's own end then triggers the gather.
                PlayerHelper.dealCard(1300, 1300, child, 600, 300, 600, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shuffleCards(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                finishShuffle();
                            }
                        });
                    }
                });
            } else if (index == 2) {
                PlayerHelper.dealCard(1250, 1050, child, 550, 260, 520, noopListener);
            } else if (index == 3) {
                PlayerHelper.dealCard(1500, 900, child, 500, 250, 500, noopListener);
            } else if (index == 4) {
                PlayerHelper.dealCard(1300, 750, child, 580, 280, 560, noopListener);
            } else if (index == 5) {
                PlayerHelper.dealCard(1400, 600, child, 650, 340, 680, noopListener);
            } else if (index == 6) {
                PlayerHelper.dealCard(1400, 450, child, 670, 320, 640, noopListener);
            } else if (index == 7) {
                PlayerHelper.dealCard(1400, 300, child, 630, 320, 640, noopListener);
            } else if (index == 8) {
                PlayerHelper.dealCard(1300, 150, child, 700, 350, 700, noopListener);
            } else {
                PlayerHelper.dealCard(1500, 0, child, 720, 360, 720, noopListener);
            }
        }
    }

    public final void finishShuffle() {
        // Every card is gathered with the same 50dp value. Only the last child's gather carries
        // the listener callback, so the listener fires once per sequence.
        int translateX = ScreenUtils.dpToPx(context, 50);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i).findViewById(R.id.card_view);
            if (i == childCount - 1) {
                PlayerHelper.gatherCard(child, translateX, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (shuffleListener == null) {
                            return;
                        }

                        shuffleListener.onShuffleFinished();
                    }
                });
            } else {
                PlayerHelper.gatherCard(child, translateX, noopListener);
            }
        }
    }

    public void fanCards() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            ImageView cardView = child.findViewById(R.id.card_view);
            cardView.setVisibility(VISIBLE);
            // Cards 0 to 4 are put back at their stack offsets without animation, matching init.
            // Only the cards after them are animated outward.
            if (i >= 0 && i <= 4) {
                int value = cardOffset * (4 - i);
                PlayerHelper.setStackOffset(cardView, value, value);
            } else if (i == childCount - 1) {
                PlayerHelper.animateFanCard(cardView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dealCards();
                    }
                });
            } else {
                PlayerHelper.animateFanCard(cardView, noopListener);
            }
        }
    }

    /**
     * The first round swaps the pairs (3,0), (4,1) and (5,2) together. When the (5,2) swap ends, a
     * second round swaps five adjacent pairs, and the caller's listener is attached only to the
     * final (1,0) swap. These are the inflated roots, not the inner card_view images.
     */
    public final void shuffleCards(final AnimatorListenerAdapter listener) {
        final View card0 = getChildAt(0);
        final View card1 = getChildAt(1);
        final View card2 = getChildAt(2);
        final View card3 = getChildAt(3);
        final View card4 = getChildAt(4);
        final View card5 = getChildAt(5);
        final View card6 = getChildAt(6);
        final View card7 = getChildAt(7);
        final View card8 = getChildAt(8);
        final View card9 = getChildAt(9);
        PlayerHelper.swapCards(card3, card0, noopListener);
        PlayerHelper.swapCards(card4, card1, noopListener);
        PlayerHelper.swapCards(card5, card2, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                PlayerHelper.swapCards(card9, card8, noopListener);
                PlayerHelper.swapCards(card7, card6, noopListener);
                PlayerHelper.swapCards(card5, card4, noopListener);
                PlayerHelper.swapCards(card3, card2, noopListener);
                PlayerHelper.swapCards(card1, card0, listener);
            }
        });
    }

    /**
     * Stores the listener that finishShuffle notifies. It may stay null, and then the sequence
     * ends silently.
     */
    public void setOnShuffleListener(OnShuffleListener listener) {
        shuffleListener = listener;
    }
}
