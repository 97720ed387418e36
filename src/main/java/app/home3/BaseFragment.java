package app.home3;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's tab and page fragments. Subclasses override the hooks they need and call them
 * themselves from onCreateView; here they do nothing.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Finds the views of the fragment's layout.
     */
    public void bindViews(View rootView) {
    }

    /**
     * Loads the data the fragment shows.
     */
    public void initData() {
    }

}
