/*
 * Pairs each page source with a code and a display label, with fromValue to map a code back to a
 * constant.
 */
package enums;

/**
 * 页面来源
 * 
 *
 */

public enum PageSource {

	HOME("home", "首页"),
     HOME_AD("homeAd", "首页广告位"),
     /**
      * HOME_POP reuses the code homeAd, so fromValue("homeAd") returns HOME_AD, which is declared
      * first, and both constants print the same text; V9_HOME_POP shares V9homeAd with V9_HOME_AD
      * in the same way.
      */
     HOME_POP("homeAd", "首页弹出层"),
     V9_HOME("V9home", "首页"),
     V9_HOME_AD("V9homeAd", "首页广告位"),
     V9_HOME_POP("V9homeAd", "首页弹出层"),
    OTHER("other", "其他");

	public String value;
	public String label;

	PageSource(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public static PageSource[] all() {
		return new PageSource[] { HOME,HOME_AD,HOME_POP,V9_HOME,V9_HOME_AD,V9_HOME_POP, OTHER };
	}

	public static PageSource fromValue(String value) {
		for (PageSource orderType : values()) {
			if (orderType.getValue().equalsIgnoreCase(value))
				return orderType;
		}
		return null;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return value;
	}
}
