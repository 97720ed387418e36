/*
 * Keeps the member profile in a users table inside mima96.db, which it opens directly with
 * openOrCreateDatabase. The constructor opens the file and runs initTable, which creates the table
 * and adds any columns an older file lacks. saveUser inserts a row, updateUser edits one, and
 * getUser reads the first row back into a Member. saveUser and updateUser also hand the member to
 * CrashApplication as the current user. getUser closes the connection, and updateUser ends by
 * calling getUser, so either one is the last database call a UserStore instance makes.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;

public class UserStore {
    public static final String USERS_TABLE = "users";
    public Context context;
    /**
     * Set in the constructor and used by every method; it stays null if opening the file threw.
     */
    public SQLiteDatabase database;

    public UserStore(Context context) {
        this.context = context;
        try {
            if (database != null) {
                closeDatabase();
            }
            // Same file name as Mima96DatabaseHelper.DB_NAME, so the users table sits in the same
            // file as the ORMLite tables; MODE_PRIVATE keeps the file private to this app.
            database = this.context.openOrCreateDatabase("mima96.db",
                    Context.MODE_PRIVATE, null);
            initTable();
            Log.d("System.out", "DBHelper|db path=" + (database == null ? "db is null!" : database.getPath()));
        } catch (Exception e) {
            Log.e("System.out", "DBHelper instance|error=" + e);
        }
    }

    /**
     * Same check as in Mima96DatabaseHelper: any error, including a missing table, gives false.
     */
    public final boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try{
            // LIMIT 0 returns no rows, only the column names
            cursor = db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0", null);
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
     * Needs an open database; the field is set to null afterwards so the instance no longer holds
     * the closed handle.
     */
    public void closeDatabase() {
        database.close();
        Log.d("System.out", "DBHelper.close|success");
        database = null;
    }

    /**
     * A new file gets the full column set from CREATE TABLE IF NOT EXISTS. For a table made by an
     * older version the statement does nothing, and the checks below add whichever columns it
     * lacks. _id is the row key SQLite assigns on insert, while id and username are unique, so a
     * second row with the same id or username is refused.
     */
    public final void initTable() {
        try {
            // 建表语句
            String sql = "CREATE TABLE IF NOT EXISTS " + USERS_TABLE + "("
                    + "_id INTEGER primary key," + "id INTEGER unique,"
                    + "username VARCHAR  unique," + "name VARCHAR,"
                    + "mobilephone VARCHAR," + "email VARCHAR,"
                    + "birthday VARCHAR," + "birthdayLunar VARCHAR," + "androidDeviceid VARCHAR,grade VARCHAR" + ");";
            database.execSQL(sql);
            try {
                // Each ALTER sits in its own try with an empty catch, so a failure is silent and
                // the next column is still tried. In a newly created table, grade and
                // birthdayLunar already exist, so their checks skip them.
                if (!checkColumnExists(database, "users", "companyname")) {
                    database.execSQL("alter table users add companyname varchar");
                }
            } catch (Exception e) {
            }
            try {
                if (!checkColumnExists(database, "users", "birthdayLunar")) {
                    database.execSQL("alter table users add birthdayLunar varchar");
                }
            } catch (Exception e) {
            }
            try {
                if (!checkColumnExists(database, "users", "isMobileValidation")) {
                    database.execSQL("alter table users add isMobileValidation tinyint");
                }
            } catch (Exception e) {
            }
            try {
                if (!checkColumnExists(database, "users", "photoL")) {
                    database.execSQL("alter table users add photoL varchar");
                }
            } catch (Exception e) {
            }
            try {
                if (!checkColumnExists(database, "users", "photoM")) {
                    database.execSQL("alter table users add photoM varchar");
                }
            } catch (Exception e) {
            }
            try {
                if (!checkColumnExists(database, "users", "photoS")) {
                    database.execSQL("alter table users add photoS varchar");
                }
            } catch (Exception e) {
            }
            try {
                if (!checkColumnExists(database, "users", "grade")) {
                    database.execSQL("alter table users add grade varchar");
                }
            } catch (Exception e) {
            }
            try {
                if (!checkColumnExists(database, "users", "position")) {
                    database.execSQL("alter table users add position varchar");
                }
            } catch (Exception e) {
            }
            try {
                if (!checkColumnExists(database, "users", "gender")) {
                    database.execSQL("alter table users add gender varchar");
                }
            } catch (Exception e) {

            }
            try {
                if (!checkColumnExists(database, "users", "endDate")) {
                    database.execSQL("alter table users add endDate varchar");
                }
            } catch (Exception e) {

            }

            Log.d("System.out", "DBHelper.initTableusers ok");
        } catch (Exception e) {
            Log.e("System.out", "DBHelper.initTable|error.");
            e.printStackTrace();
        }
    }

    /**
     * A null where clause deletes every row of tableName; any exception is logged and reported as
     * false.
     */
    public boolean deleteAllRows(String tableName) {
        try {
            database.delete(tableName, null, null);
            return true;
        } catch (Exception e) {
            Log.e("System.out", "DBHelper.deleteAllData|t_sc err:" + e);
            return false;
        }
    }

    /**
     * Reads every row but returns only the first in cursor order, or null when the table is empty.
     * Each column named below must exist in the table, which initTable sets up.
     */
    public Member getUser() {
        List<Member> list = new ArrayList<Member>();
        Cursor cursor = database.query(USERS_TABLE, null, null, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String email = cursor.getString(cursor.getColumnIndex("email"));
            String mobilephone = cursor.getString(cursor.getColumnIndex("mobilephone"));
            String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
            String birthdayLunar = cursor.getString(cursor.getColumnIndex("birthdayLunar"));
            String androidDeviceId = cursor.getString(cursor.getColumnIndex("androidDeviceid"));
            String companyname = cursor.getString(cursor.getColumnIndex("companyname"));
            String isMobileValidation = cursor.getString(cursor.getColumnIndex("isMobileValidation"));
            String photoL = cursor.getString(cursor.getColumnIndex("photoL"));
            String photoM = cursor.getString(cursor.getColumnIndex("photoM"));
            String photoS = cursor.getString(cursor.getColumnIndex("photoS"));
            String grade = cursor.getString(cursor.getColumnIndex("grade"));
            String position = cursor.getString(cursor.getColumnIndex("position"));
            String gender = cursor.getString(cursor.getColumnIndex("gender"));
            String endDate = cursor.getString(cursor.getColumnIndex("endDate"));
            Member member = new Member();
            member.setId(id);
            member.setName(name);
            member.setUsername(username);
            member.setMobilephone(mobilephone);
            member.setEmail(email);
            member.setBirthday(birthday);
            member.setBirthdayLunar(birthdayLunar);
            member.setAndroidDeviceId(androidDeviceId);
            member.setCompanyname(companyname);
            // The flag is read as text: a stored 1 gives true, while 0, any other value, null or a
            // blank string give false.
            if (StringUtils.isNotBlank(isMobileValidation)) {
                if ("1".equals(isMobileValidation)) {
                    member.setIsMobileValidation(true);
                } else {
                    member.setIsMobileValidation(false);
                }
            } else {
                member.setIsMobileValidation(false);
            }
            member.setPhotoL(photoL);
            member.setPhotoM(photoM);
            member.setPhotoS(photoS);
            member.setGrade(grade);
            member.setPosition(position);
			member.setGender(gender);
            member.setEndDate(endDate);
            list.add(member);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        // After this close the field still holds the closed handle, so any further query needs a
        // new UserStore.
        database.close();
        Log.e("getUserList", list.size() + "");
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }

    }

    /**
     * Inserts one row and returns its rowid, which is also _id. SQLiteDatabase.insert returns -1
     * on failure, for instance when the id or username already exists. Passing _id as the
     * null-column hack lets a row with no other values still be inserted.
     */
    public long saveUser(Member member) {
        ContentValues values = new ContentValues();
        values.put("id", member.getId());
        values.put("name", member.getName());
        values.put("username", member.getUsername());
        values.put("email", member.getEmail());
        values.put("mobilephone", member.getMobilephone());
        values.put("birthday", member.getBirthday());
        values.put("birthdayLunar", member.getBirthdayLunar());
        values.put("companyname", member.getCompanyname());
        values.put("isMobileValidation", member.getIsMobileValidation());
        values.put("photoL", member.getPhotoL());
        values.put("photoM", member.getPhotoM());
        values.put("photoS", member.getPhotoS());
        values.put("grade", member.getGrade());
        values.put("position", member.getPosition());
        values.put("gender", member.getGender());
        // The key androidDeviceId reaches the androidDeviceid column because SQLite column names
        // are not case-sensitive.
        values.put("androidDeviceId", member.getAndroidDeviceId());
        values.put("endDate", member.getEndDate()==null?null:member.getEndDate());
        // 为了获取刚插入的id
        long id = database.insert(USERS_TABLE, "_id", values);
        Log.e("SaveUserInfo", id + "");
        // The member becomes the current user whatever insert returned.
        CrashApplication.getInstance().setCurrentUser(member);
        return id;
    }

    /**
     * Writes the profile fields of an existing row and returns the row as getUser reads it back.
     * id and username only locate the row and are never changed. A null member returns null and
     * writes nothing.
     */
    public Member updateUser(Member member) {
        if (member == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("name", member.getName());
        values.put("email", member.getEmail());
        values.put("mobilephone", member.getMobilephone());
        values.put("birthday", member.getBirthday());
        values.put("birthdayLunar",member.getBirthdayLunar());
        values.put("companyname", member.getCompanyname());
        values.put("isMobileValidation", member.getIsMobileValidation());
        values.put("photoL", member.getPhotoL());
        values.put("photoM", member.getPhotoM());
        values.put("photoS", member.getPhotoS());
        values.put("gender", member.getGender());
        // A null end date leaves the stored endDate as it is instead of clearing it.
        if(member.getEndDate()!=null){
            values.put("endDate", member.getEndDate());
        }
        String where = null;
        String[] whereArgs = null;
        // The row is matched by id when there is one, otherwise by a bound username; for id 42 the
        // clause is id=42.
        if (member.getId() != null) {
            where = "id=" + member.getId();
        } else if (member.getUsername() != null) {
            where = "username=?";
            whereArgs = new String[]{member.getUsername()};
        } else {
            where = "username=" + member.getUsername();
        }
        database.update(USERS_TABLE, values, where, whereArgs);
        CrashApplication.getInstance().setCurrentUser(member);
        // getUser returns the table's first row, which is the updated one when the table holds a
        // single user, and it closes the connection.
        return getUser();
    }
}
