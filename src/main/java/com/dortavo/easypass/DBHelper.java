/*
 * Creates the SQLite database "easyDB" at version 1 with one table whose column names are the
 * ContentValues keys that BrandLab reads; the three flags are stored as text.
 */
package com.dortavo.easypass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "easyDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id becomes each Brand's string _id and drives BrandLab's date sort.
        db.execSQL("create table easyTable ("
                + "id " + "integer primary key autoincrement,"
                + "name " + "text,"
                + "site " + "text,"
                + "login " + "text,"
                + "password " + "text,"
                + "istemplate " + "text,"
                + "isfavorite " + "text,"
                + "isprivate " + "text,"
                + "cardnumber " + "text,"
                + "addinfo " + "text" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
