package geometry;

/**
 * Told by TarotSelectionView when the picked card has arrived and been turned.
 */
public interface OnSelectionListener {

    void onSelectionComplete();

}
