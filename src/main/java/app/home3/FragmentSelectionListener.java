package app.home3;

/**
 * Implemented by the activity that hosts SelectableFragments, so the fragment shown last can take
 * the back key first.
 */
public interface FragmentSelectionListener {

    void setSelectedFragment(SelectableFragment selectedFragment);

}
