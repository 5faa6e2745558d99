/*
 * A SQLite helper for the registered users table. It creates the table at version 1 with an id, a
 * name and a feature blob, and reads all rows back as User objects in id order.
 * AttendanceFaceSDKManager opens it, reads the users and closes it.
 */
package com.example.datalibrary.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.datalibrary.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户库：人脸注册时写入的用户名与人脸特征
 */
public class UserDatabase extends SQLiteOpenHelper {
    public static final String DB_NAME = "face_users.db";
    public static final String TABLE_USER = "user";

    public UserDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " user_name TEXT NOT NULL, feature BLOB NOT NULL)");
    }

    /**
     * This method is empty, so raising the version keeps the old table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<User> queryUsers() {
        List<User> users = new ArrayList<>();
        // Columns are read by position, so the order in this array must match getInt(0),
        // getString(1) and getBlob(2). Try-with-resources closes the cursor.
        try (Cursor cursor = getReadableDatabase().query(TABLE_USER, new String[]{"id", "user_name", "feature"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                User user = new User();
                user.setId(cursor.getInt(0));
                user.setUserName(cursor.getString(1));
                user.setFeature(cursor.getBlob(2));
                users.add(user);
            }
        }
        return users;
    }
}
