// Stand-in for YancyYe ImageSelector (com.yancy.imageselector; not served by the registry): what the picker is opened with.
package com.yancy.imageselector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageConfig implements Serializable {

    final ImageLoader loader;
    final int maxSize;
    final ArrayList<String> pathList;
    final String filePath;
    final boolean showCamera;
    final int requestCode;
    final int steepToolBarColor;
    final int titleBgColor;
    final int titleSubmitTextColor;
    final int titleTextColor;

    private ImageConfig(Builder b) {
        loader = b.loader;
        maxSize = b.maxSize;
        pathList = b.pathList;
        filePath = b.filePath;
        showCamera = b.showCamera;
        requestCode = b.requestCode;
        steepToolBarColor = b.steepToolBarColor;
        titleBgColor = b.titleBgColor;
        titleSubmitTextColor = b.titleSubmitTextColor;
        titleTextColor = b.titleTextColor;
    }

    public static class Builder implements Serializable {
        private final ImageLoader loader;
        private int maxSize = 9;
        private final ArrayList<String> pathList = new ArrayList<>();
        private String filePath = "/temp/pictures";
        private boolean showCamera = false;
        private int requestCode = 1002;
        private int steepToolBarColor = 0xFF3F51B5;
        private int titleBgColor = 0xFF3F51B5;
        private int titleSubmitTextColor = 0xFFFFFFFF;
        private int titleTextColor = 0xFFFFFFFF;

        public Builder(ImageLoader loader) { this.loader = loader; }

        public Builder mutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder pathList(List<String> pathList) {
            this.pathList.clear();
            this.pathList.addAll(pathList);
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder showCamera() {
            showCamera = true;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder steepToolBarColor(int color) {
            steepToolBarColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        public ImageConfig build() { return new ImageConfig(this); }
    }
}
