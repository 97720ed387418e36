/*
 * Orders UserCity objects by initial, ascending or descending, with title always ascending as the
 * tie-break. Null initials and titles are replaced by "" on the compared objects themselves, so
 * sorting changes them, and nulls sort first when ascending.
 */
package app.util;

import java.util.Comparator;

import net.syrivik.mima96.domain.uc.UserCity;

public class UserCityComparator implements Comparator<UserCity> {

	public final boolean descending;

	public UserCityComparator(boolean descending) {
		this.descending = descending;
	}

	@Override
	public int compare( UserCity o1,  UserCity o2) {
		if (o1.getInitial() == null)
			o1.setInitial("");
		if (o2.getInitial() == null)
			o2.setInitial("");
		int rtn = descending ? o2.getInitial().compareTo(o1.getInitial()) : o1
				.getInitial().compareTo(o2.getInitial());
		if (rtn == 0) {
			if (o1.getTitle() == null)
				o1.setTitle("");
			if (o2.getTitle() == null)
				o2.setTitle("");
			rtn = o1.getTitle().compareTo(o2.getTitle());
		}
		return rtn;
	}

}
