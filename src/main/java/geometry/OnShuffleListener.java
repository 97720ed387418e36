package geometry;

/**
 * Told by TarotShuffleView when the shuffle animation has ended.
 */
public interface OnShuffleListener {

    void onShuffleFinished();

}
