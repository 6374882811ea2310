/*
 * Creates and upgrades the SQLite file "ipradio7.db" at version 1 with two tables of the same
 * shape: an integer key, a time and a text radio_id. DataBaseManager opens every connection
 * through this helper.
 */
package cn.evvetia.blc.radio.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelp  extends SQLiteOpenHelper {
    private static  final  int DB_VERSION= 1 ;



    public SQLHelp(Context context){
        super(context,"ipradio7.db",null,DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            // If either statement throws, the stack trace is printed and creation continues
            // without that table.
            db.execSQL("CREATE TABLE Collection(id INTEGER PRIMARY KEY,time INTEGER,radio_id TEXT)");
            db.execSQL("CREATE TABLE RectPlayed(id INTEGER PRIMARY KEY,time INTEGER,radio_id TEXT)");

        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Collection");
        db.execSQL("DROP TABLE IF EXISTS RectPlayed");
        onCreate(db);
    }
}
