/*
 * Keeps saved radio channels in a SQLite table named myradio, with an autoincrement id and one int
 * channel column. setRadio first deletes any rows with the same channel and then inserts it, so a
 * channel appears at most once. getAllRadio reads every row back as a RadioEntry with only its
 * channel field set. Both methods work on the helper passed in as an argument and close the
 * database before returning.
 */
package ralbelia.btw.qh.fenda;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.List;

public class RadioMyListDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "myradio.db";
    /**
     * onUpgrade is empty, so raising this number leaves the existing table unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    public RadioMyListDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table myradio(id INTEGER PRIMARY KEY AUTOINCREMENT, channel int)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public void setRadio(BluzManagerData.RadioEntry entry, RadioMyListDbHelper radioMyListDbHelper) {
        SQLiteDatabase db = radioMyListDbHelper.getWritableDatabase();
        // Deleting first makes saving an already stored channel replace its row rather than add a
        // second one.
        db.execSQL("delete from myradio where channel=" + "'" + entry.channel + "'");
        ContentValues cv = new ContentValues();
        cv.put("channel", entry.channel);
        long rowId = db.insert("myradio", null, cv);
        // Success and failure (-1) are handled the same way, and the caller is not told which
        // happened.
        if (rowId == -1) {
            //表示添加不成功；
            db.close();
        } else {
            //表示添加成功;
            db.close();
        }
    }


    /**
     * Returns null if no database could be opened, otherwise a list that may be empty.
     */
    public List<BluzManagerData.RadioEntry> getAllRadio(RadioMyListDbHelper radioMyListDbHelper) {
        List<BluzManagerData.RadioEntry> list = null;
        SQLiteDatabase db = radioMyListDbHelper.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.query("myradio", null, null, null, null, null, null);
            if (cursor != null) {
                list = new ArrayList<BluzManagerData.RadioEntry>();
                while (cursor.moveToNext()) {
                    BluzManagerData.RadioEntry mRadioEntry = new BluzManagerData.RadioEntry();
                    mRadioEntry.channel = cursor.getInt(cursor.getColumnIndex("channel"));
                    list.add(mRadioEntry);
                }
            }
            cursor.close();
            db.close();
        }
        return list;
    }


}
