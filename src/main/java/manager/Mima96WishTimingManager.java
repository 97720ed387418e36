/*
 * Thin query and write helpers over a DAO that the caller supplies. The class keeps no state, and
 * every SQLException is passed back to the caller.
 */
package manager;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import net.syrivik.mima96.domain.Mima96WishTiming;

/**
 * The scheduled birthday wishes of the address book (table of Mima96WishTiming), one per contact.
 */
public class Mima96WishTimingManager {

    public boolean existsByAddressBookId(Dao<Mima96WishTiming, Integer> dao, String addressBookId) throws SQLException {
        // Any row whose addressBook_id column equals the id counts, so the check loads every match
        // just to see whether there is one.
        return !findByAddressBookId(dao, addressBookId).isEmpty();
    }

    public List<Mima96WishTiming> findByAddressBookId(Dao<Mima96WishTiming, Integer> dao, String addressBookId) throws SQLException {
        return dao.queryForEq("addressBook_id", addressBookId);
    }

    public void save(Dao<Mima96WishTiming, Integer> dao, Mima96WishTiming wishTiming) throws SQLException {
        // create() always inserts a new row and never checks for an existing wish for the same
        // contact.
        dao.create(wishTiming);
    }

    public void deleteWishTiming(Dao<Mima96WishTiming, Integer> dao, Mima96WishTiming wishTiming) throws SQLException {
        dao.delete(wishTiming);
    }
}
