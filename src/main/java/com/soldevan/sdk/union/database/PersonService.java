/*
 * Reads and writes the user table through DBOpenHelper, opening the writable database on every
 * call. save inserts a row, delete and update change rows matched on a column, and checkUserInfo
 * returns rows as maps. Each map also gets a formatted time and an extra "info" value taken from
 * shared preferences keyed by user name.
 */
package com.soldevan.sdk.union.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.util.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonService {
    private DBOpenHelper dbOpenHelper;
    public PersonService(Context context){
        this.dbOpenHelper = new DBOpenHelper(context);
    }
    public void save( String name, String pass, int status, long time, String normalPass){
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // id is always '0', and status and time are stored as text. A null pass is stored as "",
        // while a null name or normalPass becomes "null" through String.valueOf.
        db.execSQL("insert into user(id, name, pass, status , time , normalPass) values('0',?,?,?,?,?)",
                new Object[]{ String.valueOf(name), TextUtils.isEmpty(pass) ? "" : pass, String.valueOf(status), String.valueOf(time), String.valueOf(normalPass) });
    }

    public void delete(String name) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Removes every row with this name, duplicates included.
        db.execSQL("delete from user where name = ?", new Object[]{ String.valueOf(name) });
    }

    public void update(String update_key, String update_value, String  target_key, String target_value) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Column names are placed directly into the SQL and only the values are bound, so both
        // keys must be real column names. Every matching row is updated.
        db.execSQL("update user set  "+update_key+"=? where  "+ target_key+"=?",
                new Object[]{ String.valueOf(update_value), String.valueOf(target_value) });
    }

    public List<Map<String, Object>> checkUserInfo(String tableName, String key, String value){
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        List<Map<String, Object>> keyValueList = new ArrayList<>();
        // By default rows come newest first by rowid. When key is given, this is replaced by a
        // filtered query with no ORDER BY.
        Cursor result = db.rawQuery("select * from "+tableName+" ORDER by rowid desc",null);
        if(!TextUtils.isEmpty(key)){
            result.close();
            result = db.rawQuery("select * from "+tableName+" WHERE "+key + " = ?", new String[]{ String.valueOf(value) });
        }
        while (result.moveToNext()) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", result.getString(result.getColumnIndex("id")));
            map.put("name", result.getString(result.getColumnIndex("name")));
            map.put("pass", result.getString(result.getColumnIndex("pass")));
            String normalPass = result.getString(result.getColumnIndex("normalPass"));
            map.put("status", result.getString(result.getColumnIndex("status")));
            map.put("time",  result.getString(result.getColumnIndex("time")));
            map.put("normalPass", normalPass);
            // time must parse as a long, or Long.valueOf throws NumberFormatException. save always
            // writes String.valueOf of a long.
            map.put("time_2",  Time.formatTime(Long.valueOf(result.getString(result.getColumnIndex("time")))));
            map.put("info", "");

            // Needs UnionSDK's init context to be set. The preferences are looked up by the row's
            // name once per row.
            SharedPreferences movePrefs = UnionSDK.getInstance().getInitContext().getSharedPreferences("isMoveYhInfo", Context.MODE_APPEND);
            if(movePrefs != null) {
                String isMoveYhData = movePrefs.getString(result.getString(result.getColumnIndex("name")), "");
                if (!TextUtils.isEmpty(isMoveYhData)) {
                    // info stays "" unless the preference holds a non-empty string.
                    map.put("info", isMoveYhData);
                }
            }
            keyValueList.add(map);
        }
        result.close();
        return keyValueList;
    }


}
