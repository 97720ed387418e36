/*
 * Sorts AddressBook entries by diffdays() ascending, then by name ascending; a null name is
 * replaced with the empty string on the object itself.
 */
package app.util;

import java.util.Comparator;

import net.syrivik.mima96.domain.AddressBook;

//按照剩余天数排序
public class DiffDaysComparator implements Comparator<AddressBook> {

	public int compare(AddressBook b1, AddressBook b2) {
		int flag = 0;
		int diff1 = b1.diffdays();
		int diff2 = b2.diffdays();
		if(diff1 > diff2) flag = 1;
		else if(diff1 < diff2) flag = -1;
		else flag = 0;
		if(flag == 0){
			if(b1.name == null) b1.name = "";
			if(b2.name == null) b2.name = "";
			return b1.name.compareTo(b2.name);
		}
		return flag;
	}
}
