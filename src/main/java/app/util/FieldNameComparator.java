package app.util;

import java.util.Comparator;

import net.syrivik.mima96.domain.AddressBook;

public class FieldNameComparator implements Comparator<AddressBook> {

	public int compare(AddressBook b1, AddressBook b2) {
		if(b1.leadingDigit == null) b1.leadingDigit = "";
		if(b2.leadingDigit == null) b2.leadingDigit = "";
		
		int res = b1.leadingDigit.compareTo(b2.leadingDigit);
		if(res==0){
			if(b1.name == null) b1.name = "";
			if(b2.name == null) b2.name = "";
			return b1.name.compareTo(b2.name);
		}
		
		return res;
	}
}
