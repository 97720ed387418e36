/*
 * Holds one menu entry's tag, icon resource id and activity name; the shorter constructors leave
 * activity null, and an entry built without an icon gets 0.
 */
package net.syrivik.mima96.domain;

public class Menu {
	public String tag;//标题
	public int iconRes;//图标
	public String activity;//Activity

	public Menu(String tag, int iconRes, String activity) {
		this.tag = tag;
		this.iconRes = iconRes;
		this.activity = activity;
	}

	public Menu(String tag, int iconRes) {
		this.tag = tag;
		this.iconRes = iconRes;
	}

	public Menu(String tag) {
		this.tag = tag;
		this.iconRes = 0;
	}
}
