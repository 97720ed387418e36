// Stand-in for Luban (top.zibin.luban; not served by the registry): told when compression starts, what it made, or why it failed.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
