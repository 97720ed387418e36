package app.home3;

import androidx.fragment.app.Fragment;

/**
 * A fragment that tells its host activity, when it starts, that it is the selected one. The host
 * (a FragmentSelectionListener) then asks onBackPressed2 first when the back key is pressed.
 */
public abstract class SelectableFragment extends Fragment {

    /**
     * Handles the back key for this fragment. True means it was handled here and the activity
     * must not go back itself.
     */
    public abstract boolean onBackPressed2();

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof FragmentSelectionListener) {
            ((FragmentSelectionListener) getActivity()).setSelectedFragment(this);
        }
    }

}
