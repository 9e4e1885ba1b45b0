/*
 * Manages a list of names and phone numbers in the "whitebook" table through WhiteBookDBHelper.
 * Entries are keyed by phone number alone: find() tests whether a number exists, and add() calls
 * it first and inserts only new numbers. Removal works by number or over the whole table, and
 * getAll() returns every entry. Each method opens and closes its own database handle.
 */
package com.velnonia.mobilephoneclient.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velnonia.mobilephoneclient.db.WhiteBookDBHelper;
import com.velnonia.mobilephoneclient.domain.WhitePhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class WhiteBookDao {

    private WhiteBookDBHelper dbHelper;

    private static final String TAG = "WhiteBookDao";

    public WhiteBookDao(Context context){
        dbHelper = new WhiteBookDBHelper(context);
    }

    // 1.查询数据库中，是否有该数据
    public boolean find(String number){
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            // Matches on phonenumber only, so the name plays no part in whether an entry exists.
            Cursor cursor = db.rawQuery("select phonenumber from whitebook where phonenumber=?",new String[]{number});
            if(cursor.moveToNext()){
                result = true;
            }
            cursor.close();
            db.close();
        }
        return result;
    }

    // 2. 向数据库中添加一条数据
    public void add(WhitePhoneNumber whiteNumber){
        // 检测数据库是否有重复,如果有,不添加
        if(find(whiteNumber.getNumber())) {
            Log.d(TAG, "数据库中已经存在： " + whiteNumber.getNumber());
        }else {
            // A number already on the list is not added again even with a different name, so the
            // stored name is never replaced this way.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("name",whiteNumber.getName());
            value.put("phonenumber",whiteNumber.getNumber());
            if(db.isOpen()){
                db.insert("whitebook",null,value);
                db.close();
            }
        }
    }


    // 1. 根据电话号码删除某一条数据
    public void delete(WhitePhoneNumber whiteNumber){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            // This removes every row with this number; the name in whiteNumber plays no part.
            db.execSQL("delete from whitebook where phonenumber=?",new Object[]{whiteNumber.getNumber()});
            db.close();
        }
    }

    // 2. 删除所有的电话号码
    public void deleteAll(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            // A null where clause deletes every row in the table.
            db.delete("whitebook",null,null);
            db.close();
        }
    }

    // 3. 获取所有的名称和号码
    public List<WhitePhoneNumber> getAll(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<WhitePhoneNumber> numbers = new ArrayList<WhitePhoneNumber>();
        if(db.isOpen()){
            // No selection or ordering, so every entry comes back in the order SQLite returns
            // them; the result is an empty list, not null, when the table is empty or the database
            // did not open.
            Cursor cursor = db.query("whitebook",new String[]{"name","phonenumber"},null, null, null, null, null);
            while(cursor.moveToNext()){
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String number = cursor.getString(cursor.getColumnIndex("phonenumber"));
                WhitePhoneNumber whiteNumber = new WhitePhoneNumber(name, number);
                numbers.add(whiteNumber);
            }
            cursor.close();
            db.close();
            return numbers;
        }
        return numbers;
    }
}
