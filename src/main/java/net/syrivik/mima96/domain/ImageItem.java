/*
 * Describes one image by id, thumbnail and full path, plus a selection flag that starts false.
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;

/**
 * 图片信息
 * 
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;//图片路径
	public boolean isSelected=false;//是否被选择
}
