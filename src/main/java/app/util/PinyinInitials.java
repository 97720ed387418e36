package app.util;

/**
 * The pinyin initials of a name, the key the address book is searched and sorted by.
 */
public class PinyinInitials {

	/**
	 * One letter per Chinese character (of its first reading); other characters are kept. 张三 gives
	 * "zs", "Tom李" gives "Toml".
	 */
	public static String getInitial(String name) {
		StringBuilder initials = new StringBuilder();
		for (char c : name.toCharArray()) {
			initials.append(PinyinUtil.getFirst(PinyinUtil.readingsOf(c)).charAt(0));
		}
		return initials.toString();
	}
}
