// Stand-in for ethanhua Skeleton (not served by the registry): where a skeleton over a view is set up.
package com.ethanhua.skeleton;

import android.view.View;

public class Skeleton {

    public static ViewSkeletonScreen.Builder bind(View view) { return new ViewSkeletonScreen.Builder(view); }
}
