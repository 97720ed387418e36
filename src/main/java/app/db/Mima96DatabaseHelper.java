/*
 * Opens the app's mima96.db through ORMLite, creates the Mima96WishTiming and AddressBook tables
 * on first open and, on upgrade, brings an existing AddressBook table to the current schema by
 * adding any missing columns. Callers get a DAO for each entity from the two getters, which build
 * it on first call and keep it in a field. checkColumnExists lets every upgrade step test for its
 * column first, so a step whose column is already there does nothing.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Mima96WishTiming;

public class Mima96DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String DB_NAME = "mima96.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time it opens an existing
     * file whose stored version is lower.
     */
    public static final int DB_VERSION = 19;
    // 祝福时间表dao
    public Dao<Mima96WishTiming, Integer> wishTimingDao = null;
    // 祝福通讯录dao
    public Dao<AddressBook, String> addressBookDao = null;

    public Mima96DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Any error, such as a table that does not exist, is logged and gives false, so a caller may
     * go on to an ALTER that then fails in its own catch.
     */
    public final boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try{
            // LIMIT 0 returns no rows, only the column names
            cursor = db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0", null);
            // For a table with columns id, name and gender, asking for gender gives index 2 and
            // true, while asking for idcard gives -1 and false.
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        }catch (Exception e){
            Log.e("DBHelper","checkColumnExists1..." + e.getMessage());
        }finally{
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }

        return result;
    }

    /**
     * If getDao throws, the trace is printed and null is returned, and the next call tries to
     * build the DAO again.
     */
    public Dao<AddressBook, String> getAddressBookDao() throws SQLException {
        if (addressBookDao == null) {
            try {
                addressBookDao = getDao(AddressBook.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return addressBookDao;
    }

    /**
     * Same lazy build as getAddressBookDao: built once, then reused from the field.
     */
    public Dao<Mima96WishTiming, Integer> getWishTimingDao() throws SQLException {
        if (wishTimingDao == null) {
            try {
                wishTimingDao = getDao(Mima96WishTiming.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return wishTimingDao;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * When the database is created for the first time, this is called. Use the connectionSource to obtain your DAOs
     * and then call TableUtils.createTable for each of your DAOs.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.e(Mima96DatabaseHelper.class.getName(), "开始创建数据库");
            // TableUtils.createTable issues a plain CREATE TABLE, so this relies on the file being
            // new; a failure is logged and the helper carries on with whatever tables were made.
            TableUtils.createTable(connectionSource, Mima96WishTiming.class);
            TableUtils.createTable(connectionSource, AddressBook.class);
            Log.e(Mima96DatabaseHelper.class.getName(), "创建数据库成功");
        } catch (Exception e) {
            Log.e(Mima96DatabaseHelper.class.getName(), "创建数据库失败", e);
            e.printStackTrace();
        }
    }

    /**
     * When the database is upgraded to a new version, this is called. We bump the version in the class body above and
     * should change how we handle database changes here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The same steps run for every oldVersion, so a file several versions behind reaches the
        // current schema in one pass. Running them again adds nothing once all the columns exist.
        try {
            try {
                // createTable throws when the table already exists; the empty catch lets the
                // upgrade go on to the column steps.
                TableUtils.createTable(connectionSource, Mima96WishTiming.class);
            } catch (Exception ignored) {
            }
            try {
                TableUtils.createTable(connectionSource, AddressBook.class);
            } catch (Exception ignored) {
            }
            // Each column has its own check and try block, so one failed ALTER does not stop the
            // columns after it.
            try {
                if (!checkColumnExists(db, "AddressBook", "idcard")) {
                    db.execSQL("alter table AddressBook add idcard varchar");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
			
			try {
				if (!checkColumnExists(db, "AddressBook", "gender")) {
					db.execSQL("alter table AddressBook add gender varchar");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (!checkColumnExists(db, "AddressBook", "favorite")) {
					db.execSQL("alter table AddressBook add favorite boolean");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (!checkColumnExists(db, "AddressBook", "isLunar")) {
					db.execSQL("alter table AddressBook add isLunar boolean");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (!checkColumnExists(db, "AddressBook", "backup_at")) {
					db.execSQL("alter table AddressBook add backup_at date");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (!checkColumnExists(db, "AddressBook", "relationship")) {
					db.execSQL("alter table AddressBook add relationship varchar");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (!checkColumnExists(db, "AddressBook", "createdAt")) {
					db.execSQL("alter table AddressBook add createdAt varchar");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
            // The outer catch sees only errors outside the inner blocks, because every step
            // catches its own.
            Log.e(Mima96DatabaseHelper.class.getName(), "更新数据库成功");
        } catch (Exception e) {
            Log.e(Mima96DatabaseHelper.class.getName(), "更新数据库失败", e);
            e.printStackTrace();
        }
    }
}
