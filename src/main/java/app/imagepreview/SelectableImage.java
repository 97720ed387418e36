/*
 * Serializable image entry: a path plus a checked flag. The grid adapter flips the flag on tap,
 * and the entry is serialized as part of an ImageFolder.
 */
package app.imagepreview;

import java.io.Serializable;

/**
 * 定义每个可点击图片
 */

public class SelectableImage implements Serializable {

    public String path;
    public boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public SelectableImage(String path){
        this.path = path;
    }

}
