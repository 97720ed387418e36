/*
 * Sorts AddressBook entries by the mode given at construction: mode 2 by createdAt descending,
 * mode 3 by g0 ascending and mode 4 by getNineyear() ascending. Ties in these modes fall back to
 * name in descending order. Any other mode reports every pair as equal. Null createdAt or name
 * values are written back into the compared objects, so sorting changes them.
 */
package app.util;

import java.util.Comparator;

import app.common.DateUtils;
import net.syrivik.mima96.domain.AddressBook;

public class AddressBookOrder implements Comparator<AddressBook> {
	
	public int mode;
	
	public AddressBookOrder(int mode){
		this.mode = mode;
	}

	public int compare(AddressBook b1, AddressBook b2) {
		switch(mode){
			case 2:{
				if(b1.createdAt == null){
					// A missing createdAt is filled with DateUtils.nowYearUpperPatternAlt() and
					// then sorts as that value.
					b1.createdAt = DateUtils.nowYearUpperPatternAlt();
				}
				if(b2.createdAt == null){
					b2.createdAt = DateUtils.nowYearUpperPatternAlt();
				}
				int result = b2.createdAt.compareTo(b1.createdAt);
				if(result==0){
					if(b1.name == null) b1.name = "";
					if(b2.name == null) b2.name = "";
					return b2.name.compareTo(b1.name);
				}
				return result;
			}

			case 3: {
				int result = (b1.g0.compareTo(b2.g0));
				if(result==0){
					if(b1.name == null) b1.name = "";
					if(b2.name == null) b2.name = "";
					return b2.name.compareTo(b1.name);
				}

				return result;
			}

			case 4: {
				int result = b1.getNineyear().compareTo(b2.getNineyear());
				if(result==0){
					if(b1.name == null) b1.name = "";
					if(b2.name == null) b2.name = "";
					return b2.name.compareTo(b1.name);
				}

				return result;
			}

			default : return 0;
		}

	}
}
