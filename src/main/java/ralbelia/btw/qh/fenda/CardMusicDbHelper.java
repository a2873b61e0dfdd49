/*
 * Keeps a local SQLite copy of a PListEntry music list in the table cardmusic. setMusic replaces
 * the table's rows with a given list, and getAllMusic reads every row back into new PListEntry
 * objects. Both open the database through the helper passed in and close it before returning.
 */
package ralbelia.btw.qh.fenda;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.actions.ibluz.manager.BluzManagerData.PListEntry;

import java.util.ArrayList;
import java.util.List;

public class CardMusicDbHelper extends SQLiteOpenHelper{
	//数据库名  用于更新卡机的音乐列表
	private static final String DATABASE_NAME = "cardmusic.db";
	
	private static final int DATABASE_VERSION = 1;

	public CardMusicDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The entry index goes into the indexstr column as an INTEGER; the autoincrement id is
		// never read back.
		db.execSQL("create table cardmusic(id INTEGER PRIMARY KEY AUTOINCREMENT, "
								+ "artist varchar, indexstr INTEGER not null, title varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	//数据库最新的卡机音乐列表
	public void setMusic(List<PListEntry> list,CardMusicDbHelper dbHelper){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All old rows are cleared first, so the table holds only the list from the latest call.
        db.execSQL("delete from cardmusic;");
		for(int i = 0;i<list.size();i++)
		{
			ContentValues values = new ContentValues();
			PListEntry music = list.get(i);
			values.put("artist",music.artist);
			values.put("indexstr",music.index );
			values.put("title", music.name);
			long nRowId  = db.insert("cardmusic", null, values);
			// insert returns -1 when a row fails; the loop then stops, and rows inserted before
			// that point stay in the table.
			if (nRowId == -1)
			{
				db.close();
				return;
			}
		}
        db.close();
	}
	//从数据库重新获取卡机音乐列表
	public List<PListEntry> getAllMusic(CardMusicDbHelper dbHelper){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 第一个参数String：表名
        // 第二个参数String[]:要查询的列名
        // 第三个参数String：查询条件
        // 第四个参数String[]：查询条件的参数
        // 第五个参数String:对查询的结果进行分组
        // 第六个参数String：对分组的结果进行限制
        // 第七个参数String：对查询的结果进行排序
        List<PListEntry> list=null;
		Cursor cursor = db.query("cardmusic", null, null, null, null, null,
                null);
    	// The result is null only when the cursor is null; an empty table gives an empty list.
    	if(cursor!=null){
    		list = new ArrayList<PListEntry>();
    		while (cursor.moveToNext()) {
    			PListEntry entry = new PListEntry();
    			entry.artist = cursor.getString(cursor.getColumnIndex("artist"));
    			entry.index = cursor.getInt(cursor.getColumnIndex("indexstr"));
    			entry.name = cursor.getString(cursor.getColumnIndex("title"));
    			list.add(entry);
    		}
    		cursor.close();
    	}
    	db.close();
    	return list;
	}
}
