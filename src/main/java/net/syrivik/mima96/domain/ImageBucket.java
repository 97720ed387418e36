/*
 * Groups a folder's images under its name, with a count kept apart from the list.
 */
package net.syrivik.mima96.domain;

import java.util.List;

/**
 * 文件夹信息
 *
 */
public class  ImageBucket {
	public  int count=0;
	public  String bucketName;//文件夹的名称
	public  List<ImageItem> imageList;//图片列表
}
