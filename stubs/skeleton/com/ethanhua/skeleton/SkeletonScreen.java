// Stand-in for ethanhua Skeleton (not served by the registry): a placeholder that can be shown and hidden.
package com.ethanhua.skeleton;

public interface SkeletonScreen {

    void show();

    void hide();
}
