/*
 * Runs lazyLoad once, when the view exists and setUserVisibleHint has marked the fragment visible,
 * whichever event comes second. onViewCreated and setUserVisibleHint set the two flags and each
 * calls tryLoadData. A load clears both flags, so another load needs a new view and a new visible
 * hint.
 */
package app.home3;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class LazyLoadFragment extends Fragment {
    /**
     * Fragment当前状态是否可见
     */
    public boolean userVisible;
    public boolean viewCreated;



    /**
     * 懒加载操作
     */
    public abstract void lazyLoad();


    // 视图已创建且可见时加载一次
    public final void tryLoadData() {
        // For example, if the hint arrives first nothing loads until onViewCreated, and a later
        // hint without a new view does not reload.
        if (viewCreated && userVisible) {
            lazyLoad();
            viewCreated = false;
            userVisible = false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        tryLoadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            userVisible = true;
            tryLoadData();
        } else {
            // 可见 -> 不可见
            userVisible = false;
        }
    }


}
