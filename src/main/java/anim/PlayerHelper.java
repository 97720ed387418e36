package anim;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The card moves of the tarot shuffle (TarotShuffleView). Each animation reports its end to the
 * listener given, which is how the view chains fan, deal, shuffle and gather.
 */
public class PlayerHelper {
    private static final long MOVE_DURATION = 300;

    /**
     * Throws one card out and back: after delay ms it flies dx to the right while rising dy and
     * turning by degrees, then returns to its place, in duration ms in all.
     */
    public static void dealCard(int duration, int delay, View card, int dx, int dy, int degrees,
                                AnimatorListenerAdapter listener) {
        float x = card.getTranslationX();
        float y = card.getTranslationY();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(card, "translationX", x, x + dx, x),
                ObjectAnimator.ofFloat(card, "translationY", y, y - dy, y),
                ObjectAnimator.ofFloat(card, "rotation", 0f, degrees));
        set.setDuration(duration);
        set.setStartDelay(delay);
        set.addListener(listener);
        set.start();
    }

    /** slides the card to translationX x and translationY 0 */
    public static void gatherCard(View card, int x, AnimatorListenerAdapter listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(card, "translationX", card.getTranslationX(), x),
                ObjectAnimator.ofFloat(card, "translationY", card.getTranslationY(), 0f),
                ObjectAnimator.ofFloat(card, "rotation", card.getRotation(), 0f));
        set.setDuration(MOVE_DURATION);
        set.addListener(listener);
        set.start();
    }

    /** puts the card at its place in the stack */
    public static void setStackOffset(View card, int x, int y) {
        card.setTranslationX(x);
        card.setTranslationY(y);
    }

    /** fades a card that joins the stack in */
    public static void animateFanCard(View card, AnimatorListenerAdapter listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(card, "alpha", 0f, 1f);
        animator.setDuration(MOVE_DURATION);
        animator.addListener(listener);
        animator.start();
    }

    /** moves each of the two cards to the other's place and back */
    public static void swapCards(View first, View second, AnimatorListenerAdapter listener) {
        float dy = second.getY() - first.getY();
        float dx = second.getX() - first.getX();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(first, "translationX", first.getTranslationX(), first.getTranslationX() + dx, first.getTranslationX()),
                ObjectAnimator.ofFloat(first, "translationY", first.getTranslationY(), first.getTranslationY() + dy, first.getTranslationY()),
                ObjectAnimator.ofFloat(second, "translationX", second.getTranslationX(), second.getTranslationX() - dx, second.getTranslationX()),
                ObjectAnimator.ofFloat(second, "translationY", second.getTranslationY(), second.getTranslationY() - dy, second.getTranslationY()));
        set.setDuration(MOVE_DURATION);
        set.addListener(listener);
        set.start();
    }
}
