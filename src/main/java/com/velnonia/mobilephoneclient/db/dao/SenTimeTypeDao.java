/*
 * Stores and looks up sentiment category rows in the local "sentimen" SQLite table through
 * SenTimeTypeDBHelper, each row holding id, name and type. Every method opens its own database
 * handle and closes it before returning, so no connection is kept between calls. add() calls
 * find() first and writes only when no row with the same id and type exists. get() fetches one
 * entry by id and type, while getAllType() and getAllLevel() list every row of one fixed type
 * value.
 */
package com.velnonia.mobilephoneclient.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velnonia.mobilephoneclient.db.SenTimeTypeDBHelper;
import com.velnonia.mobilephoneclient.domain.SenTimenType;

import java.util.ArrayList;
import java.util.List;

public class SenTimeTypeDao {

    private SenTimeTypeDBHelper dbHelper;

    private static final String TAG = "SenTimeTypeDao";

    public SenTimeTypeDao(Context context){
        dbHelper = new SenTimeTypeDBHelper(context);
    }

    // 1.查询数据库中，是否有该数据
    public boolean find(SenTimenType sentimentType){
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            // A row counts as present only when both id and type match, so the same id stored
            // under another type reads as absent and add() will insert it.
            Cursor cursor = db.rawQuery("select id from sentimen where id=? and type=?",new String[]{sentimentType.getId(),sentimentType.getType()});
            if(cursor.moveToNext()){
                result = true;
            }
            cursor.close();
            db.close();
        }
        return result;
    }

    // 2. 向数据库中添加一条数据
    public void add(SenTimenType sentimentType){
        // 检测数据库是否有重复,如果有,不添加
        if(find(sentimentType)) {
            Log.d(TAG, "数据库中已经存在： " + sentimentType.getId());
        }else {
            // find() has already closed its own handle; getWritableDatabase reopens the database,
            // so the duplicate check and the insert run as two separate opens, not as one
            // transaction.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("id",sentimentType.getId());
            value.put("name",sentimentType.getName());
            value.put("type",sentimentType.getType());
            if(db.isOpen()){
                db.insert("sentimen",null,value);
                db.close();
            }
        }
    }

    //2. 根据id和type，获取对应的类别名称
    public SenTimenType get(String id, String type){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SenTimenType info = null;
        if(db.isOpen()){
            Cursor cursor = db.query("sentimen",
                    new String[]{"id","name","type"},"id=? and type=?", new String[]{id,type}, null, null, null);
            // If several rows share the id and type, each pass overwrites info and the last row
            // read is returned; null comes back when nothing matches or the database did not open.
            while(cursor.moveToNext()){
                String m_id = cursor.getString(cursor.getColumnIndex("id"));
                String m_name = cursor.getString(cursor.getColumnIndex("name"));
                String m_type = cursor.getString(cursor.getColumnIndex("type"));

                info = new SenTimenType(m_id, m_name, m_type);
            }
            cursor.close();
            db.close();
            return info;
        }
        return info;
    }

    public void deleteAll(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            // No WHERE clause, so every row of every type is removed.
            db.execSQL("delete from sentimen");
            db.close();
        }
    }

    //3. 获取数据类型为类别的信息
    public List<SenTimenType> getAllType(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<SenTimenType> types = new ArrayList<SenTimenType>();
        if(db.isOpen()){
            // The filter compares the type column with the literal string "type", so only rows
            // stored with that exact value come back; the list is empty, never null, when none
            // match.
            Cursor cursor = db.query("sentimen",
                    new String[]{"id","name","type"},"type=?", new String[]{"type"}, null, null, null);
            while(cursor.moveToNext()){
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                SenTimenType sentimentType = new SenTimenType(id, name, type);
                types.add(sentimentType);
            }
            cursor.close();
            db.close();
            return types;
        }
        return types;
    }

    //3. 获取数据类型为等级的信息
    public List<SenTimenType> getAllLevel(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<SenTimenType> types = new ArrayList<SenTimenType>();
        if(db.isOpen()){
            // The same query as getAllType() except that the type column must equal the literal
            // "level".
            Cursor cursor = db.query("sentimen",
                    new String[]{"id","name","type"},"type=?", new String[]{"level"}, null, null, null);
            while(cursor.moveToNext()){
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                SenTimenType sentimentType = new SenTimenType(id, name, type);
                types.add(sentimentType);
            }
            cursor.close();
            db.close();
            return types;
        }
        return types;
    }


}
