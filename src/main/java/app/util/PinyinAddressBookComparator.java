package app.util;

import java.util.Comparator;

import net.syrivik.mima96.domain.AddressBook;

/**
 * Orders contacts by their pinyin initials (A to Z when ascending, Z to A otherwise), then by
 * name. Contacts whose pinyin does not start with a letter come last either way.
 */
public class PinyinAddressBookComparator implements Comparator<AddressBook> {
	private final boolean ascending;

	public PinyinAddressBookComparator(boolean ascending) {
		this.ascending = ascending;
	}

	public int compare(AddressBook b1, AddressBook b2) {
		String p1 = b1.pinyin == null ? "" : b1.pinyin.trim().toUpperCase();
		String p2 = b2.pinyin == null ? "" : b2.pinyin.trim().toUpperCase();
		boolean letter1 = p1.length() > 0 && p1.charAt(0) >= 'A' && p1.charAt(0) <= 'Z';
		boolean letter2 = p2.length() > 0 && p2.charAt(0) >= 'A' && p2.charAt(0) <= 'Z';
		if (letter1 != letter2) {
			return letter1 ? -1 : 1;
		}
		int res = p1.compareTo(p2);
		if (res == 0) {
			String n1 = b1.name == null ? "" : b1.name;
			String n2 = b2.name == null ? "" : b2.name;
			res = n1.compareTo(n2);
		}
		return ascending ? res : -res;
	}
}
