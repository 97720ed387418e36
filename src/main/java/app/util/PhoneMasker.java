package app.util;

import org.apache.commons.lang.StringUtils;

/**
 * Display forms of phone numbers and of stored picture paths.
 */
public class PhoneMasker {
	/**
	 * Keeps the first 3 and the last 4 digits: 13812345678 gives 138****5678. A number of fewer
	 * than 8 characters, or null, comes back unchanged.
	 */
	public static String mask(String phone) {
		if (phone == null || phone.length() < 8) {
			return phone;
		}
		return phone.substring(0, 3) + StringUtils.repeat("*", phone.length() - 7) + phone.substring(phone.length() - 4);
	}

	/**
	 * A relative picture path gets the storage host in front (it needs its own leading slash);
	 * blank values and values starting with "http" come back unchanged, as in Member.getCoverPath.
	 */
	public static String resolveUrl(String path) {
		if (StringUtils.isNotBlank(path) && !path.startsWith("http")) {
			return "https://oss.example" + path;
		}
		return path;
	}
}
