/*
 * Sorts AddressBook entries by g0 ascending, then by name ascending, storing the empty string into
 * either field when it is null.
 */
package app.util;

import java.util.Comparator;

import net.syrivik.mima96.domain.AddressBook;

public class FieldNameComparator implements Comparator<AddressBook> {

	public int compare(AddressBook b1, AddressBook b2) {
		if(b1.g0 == null) b1.g0 = "";
		if(b2.g0 == null) b2.g0 = "";
		
		int res = b1.g0.compareTo(b2.g0);
		if(res==0){
			if(b1.name == null) b1.name = "";
			if(b2.name == null) b2.name = "";
			return b1.name.compareTo(b2.name);
		}
		
		return res;
	}
}
