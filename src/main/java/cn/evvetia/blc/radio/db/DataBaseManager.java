/*
 * Stores radio ids with a millisecond timestamp in a table whose name the caller passes, and reads
 * them back newest first. Each method opens a writable database from one SQLHelp, runs one
 * statement or query, and closes it again. They all reuse the shared db field, so nothing stays
 * open between calls. insertRecord relies on hasRecord and updateToDb, so adding an id that is
 * already present refreshes its time instead of adding a second row.
 */
package cn.evvetia.blc.radio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DataBaseManager {
    private SQLHelp helper;
    private Context context;
    /**
     * Reassigned by every method and closed at the end of each one, so between calls it holds a
     * closed handle.
     */
    private SQLiteDatabase db;


    public DataBaseManager(Context context){
        this.context=context;
        helper = new SQLHelp(this.context);
    }


    /**
     * Returns true when a row for this id already existed, and then only its time is refreshed.
     * False means a new row was inserted.
     */
    public boolean insertRecord(String table,RadioSource source){
        boolean result;
        result = hasRecord(table,source);
        if(!result){
            db = helper.getWritableDatabase();
            ContentValues values = new  ContentValues();
            values.put("radio_id",source.getRadio_id());
            values.put("time",System.currentTimeMillis());
            db.insert(table, null, values);
            db.close();
        }else {
            updateToDb(table,source);
        }
        return result;
    }

    private void   updateToDb(String table,RadioSource source){
        db = helper.getWritableDatabase();
        ContentValues values = new  ContentValues();
        values.put("radio_id",source.getRadio_id());
        values.put("time",System.currentTimeMillis());
        // Setting time to now moves this radio to the front of the newest-first order that
        // queryTable returns.
        db.update(table, values, "radio_id="+source.getRadio_id(), null);
        db.close();
    }

    public  boolean  hasRecord(String table,RadioSource source){
        int count =0;
        Cursor cursor = null;
            db = helper.getWritableDatabase();
            cursor = db.rawQuery("select * from "+table+" where radio_id="+source.getRadio_id(), null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            db.close();
        return count>0;
    }


    public void deleteFromTable(String table,RadioSource info){
            db = helper.getWritableDatabase();
            // The id is bound as an argument here, while the table name is still joined into the
            // statement text.
            String[] args={info.getRadio_id()};
            db.execSQL("delete from  "+table+" where radio_id =?",args);
            db.close();

    }

    public ArrayList<RadioSource> queryTable( String table){
        ArrayList<RadioSource> sourceList = new ArrayList<>();
            db = helper.getWritableDatabase();
            String sql="select * from "+table+" order by  time  desc";//倒序查询
            Cursor cursor=db.rawQuery(sql,null);
        try {
            if (cursor != null){

		     	if(cursor.getCount()>0)
                {
                    while (cursor.moveToNext()){
                        RadioSource source =new RadioSource();
                        // Only radio_id is copied into each result; time is used just for the
                        // ordering.
                        source.setRadio_id(cursor.getString(cursor.getColumnIndex("radio_id")));
                        sourceList.add(source);
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
            if(db != null)
                db.close();
        }

        return  sourceList;
    }


}
