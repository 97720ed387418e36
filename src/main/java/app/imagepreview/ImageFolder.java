/*
 * Serializable folder entry holding a path, a name derived from that path, a cover image path, the
 * folder's SelectableImage list and a checked-image count that FolderAdapter shows as a badge.
 */
package app.imagepreview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 定义图片所在的文件夹实体类
 */
public class ImageFolder implements Serializable{

    public String path;//路径，文件夹name由其最后一段截取

    public String title;//用作文件夹封面的图片路径

    public List<SelectableImage> images = new ArrayList<>();//当前文件夹下的所有图片集合

    public int imageCount = 0;//显示复选框已选中图片的张数，默认为0

    public String name;//文件夹的名称

    public int getImageCount() {
        return imageCount;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getName(){
        return name;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    /**
     * 根据path截取最后一个"/"之后的部分作为文件夹的name
     * @param path
     */
    public void setPath(String path) {
        // The name is the text after the last slash: "/sdcard/DCIM/Camera" gives lastIndex 12,
        // substring "/Camera" and name "Camera". A path with no slash makes substring(-1) throw,
        // and a trailing slash gives an empty name.
        this.path = path;
        //截取文件夹name
        String namePath = this.path;
        int lastIndex = namePath.lastIndexOf("/");
        namePath = namePath.substring(lastIndex);
        namePath = namePath.replace("/","");
        this.name = namePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
