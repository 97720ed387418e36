/*
 * Reads the prepackaged wish-message database that SQLiteAssetHelper installs from the app's
 * assets. It returns the categories under a parent and the message texts linked to a category.
 * Each query walks its cursor into plain domain objects and closes the cursor before returning the
 * list.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import net.syrivik.mima96.domain.Category;
import net.syrivik.mima96.domain.Content;

/**
 * 祝福短信原始数据
 *
 */
public class SmsDataHelper extends SQLiteAssetHelper {
    public final static String WISH_DB_NAME = "WishDataDB";
    public final static int WISH_DB_VERSION = 1;
    public SQLiteDatabase db;

    public SmsDataHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public SmsDataHelper(Context context) {
        super(context, WISH_DB_NAME, null, WISH_DB_VERSION);
    }

    /**
     * catId is bound as the zparent_id argument; a parent with no children gives an empty list.
     */
    public List<Category> getCategories(String catId) {
        List<Category> list = new ArrayList<Category>();
        String where = "zparent_id = ?";
        Cursor cursor = getReadableDatabase().query("zsmscategory", null,
                where, new String[]{catId}, null,
                null, null);
        while (cursor.moveToNext()) {
            Category category = new Category();
            // The integer ids are turned into strings and parsed back, so a ZCATEGORY_ID of 12
            // ends up as 12 on the Category.
            String atomCatId = cursor.getInt(cursor
                    .getColumnIndex("ZCATEGORY_ID"))
                    + "";
            String parentId = cursor.getInt(cursor.getColumnIndex("ZPARENT_ID"))
                    + "";
            String name = cursor.getString(cursor.getColumnIndex("ZNAME"));
            category.setZname(name);
            category.setZcategory_id(Integer.parseInt(atomCatId));
            category.setZparent_id(Integer.parseInt(parentId));
            list.add(category);
        }

        cursor.close();

        return list;
    }

    public List<Content> getContents(String catId) {
        List<Content> list = new ArrayList<Content>();
        db = getReadableDatabase();
        // The WHERE on r.ZCATEGORY_ID drops rows that have no relation, so only contents linked to
        // catId come back, one per matching relation row.
        Cursor cursor = db
                .rawQuery(
                        "select c.ZCONTENT from ZSMSCONTENT c left join ZSMSRELATION r on c.ZCONTENT_ID = r.ZCONTENT where r.ZCATEGORY_ID = ?",
                        new String[]{catId});

        while (cursor.moveToNext()) {
            Content content = new Content();

            String text = cursor.getString(cursor.getColumnIndex("ZCONTENT"));
            content.setZcontent(text);

            list.add(content);
        }

        cursor.close();

        return list;
    }

}
