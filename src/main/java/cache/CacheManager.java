package cache;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.db.Mima96DatabaseHelper;
import app.util.LunarDate;

import net.syrivik.mima96.domain.AddressBook;

/**
 * The address book kept on the device (the addressbook table of mima96.db). A database error is
 * printed and reads as an empty result.
 */
public class CacheManager {
    private final Mima96DatabaseHelper helper;

    public CacheManager(Context context) {
        helper = OpenHelperManager.getHelper(context, Mima96DatabaseHelper.class);
    }

    private Dao<AddressBook, String> dao() {
        return helper.getAddressBookDao();
    }

    public List<AddressBook> loadAll() {
        try {
            return dao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<AddressBook>();
        }
    }

    /** stores the contact, replacing the one with its id */
    public void save(AddressBook addressBook) {
        try {
            dao().createOrUpdate(addressBook);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(AddressBook addressBook) {
        try {
            dao().update(addressBook);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(AddressBook addressBook) {
        try {
            dao().delete(addressBook);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** removes every contact (on logout) */
    public void clear() {
        try {
            dao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean containsTel(String tel) {
        try {
            return !dao().queryForEq("tel", tel).isEmpty();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The contacts whose birthday falls on the given day: a solar birthday by month and day, a
     * lunar one by its lunar month and day in the lunar year that starts in the day's year.
     */
    public List<AddressBook> getAddressBooksByDate(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        List<AddressBook> result = new ArrayList<AddressBook>();
        for (AddressBook addressBook : loadAll()) {
            if (addressBook.birthday == null || addressBook.birthday.split("-").length < 3) {
                continue;
            }
            String[] birthday = addressBook.birthday.split("-");
            int month = Integer.parseInt(birthday[1]) - 1;
            int dayOfMonth = Integer.parseInt(birthday[2]);
            if (addressBook.isLunar) {
                String[] lunar = addressBook.tolunarBirthday(addressBook.birthday).split("-");
                LunarDate thisYear = new LunarDate(true, day.get(Calendar.YEAR),
                        Integer.parseInt(lunar[1]), Integer.parseInt(lunar[2]));
                month = thisYear.get(Calendar.MONTH);
                dayOfMonth = thisYear.get(Calendar.DAY_OF_MONTH);
            }
            if (month == day.get(Calendar.MONTH) && dayOfMonth == day.get(Calendar.DAY_OF_MONTH)) {
                result.add(addressBook);
            }
        }
        return result;
    }
}
