/*
 * Serializable holder for what the image pager is started with: the image paths, the index to open
 * at and a Boolean flag, which stays null until setFlag is called.
 */
package app.imagepreview;

import java.io.Serializable;
import java.util.List;

/**
 * 图片预览参数
 */

public class ImagePickerParams implements Serializable{

    public List<String> paths;
    public Boolean flag;
    public int position;

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public Boolean getFlag() {
        return flag;
    }


}
