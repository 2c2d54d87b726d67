/*
 * Keeps the app's local SQLite data in two tables: a user table whose first row is treated as the
 * current user, and an appointments table keyed by appointment id. getUserId opens the database
 * and closes it again, while the other readers hand back open cursors that the caller must close.
 * Writes go through getWritableDatabase and ContentValues, each keyed on its table's primary key
 * column. Any change of DATABASE_VERSION drops and recreates both tables, so local rows are lost
 * on upgrade.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class DatabaseHelper extends SQLiteOpenHelper {
   // database
   public static final String DATABASE_NAME="KeepClean.db";
   /**
    * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
    * both tables.
    */
   public static final int DATABASE_VERSION=2;
   // tables
   public static final String tbl_user = "user";
   public static final String tbl_appointments = "appointments";

  public DatabaseHelper(@Nullable Context context) {
    super(context,DATABASE_NAME,null, DATABASE_VERSION );

  }

  /**
   * Reads column 0 of the first row, which is id given the column order in onCreate. An empty
   * table leaves the result as the empty string, which callers such as SplashNavigator treat as
   * "no stored user".
   */
  public String getUserId (){
    String userID = "";
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query("user", new String[]{"*"}, null, null, null, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        userID = cursor.getString(0);
      }
      cursor.close();
    }
    db.close();
    Log.i("User ID", userID);
    return userID;
  }
  /**
   * Returns an open cursor over every appointment row; the caller owns it and must close it.
   */
  public Cursor getAppointments(){
    Cursor cursor;
    SQLiteDatabase db = getReadableDatabase();
    cursor=db.query("appointments", new String[]{"*"}, null, null, null, null, null, null);
    return cursor;
  }
  public Cursor getAppointment(String appointment){
    Cursor cursor;
    SQLiteDatabase db = getReadableDatabase();
    // String.valueOf on a null String yields the text "null", so a null id matches only a row
    // whose key is that text.
    cursor=db.rawQuery("select * from appointments where appointment_id=?", new String[]{String.valueOf(appointment)});
    return cursor;
  }
  public Cursor getUser(String userid){
    Cursor cursor;
    SQLiteDatabase db = getReadableDatabase();
    cursor=db.rawQuery("select * from user where id=?", new String[]{String.valueOf(userid)});
    return cursor;
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    String sql_user = "create table user (id text primary key, firstname text, lastname text, contact text, email text, access_token text, firebase_token text)";
    // Both keys are text, so ids are stored and compared exactly as the strings passed in.
    String sql_appointments = "create table appointments (appointment_id text primary key, userid text, status text)";
    sqLiteDatabase.execSQL(sql_user);
    sqLiteDatabase.execSQL(sql_appointments);


  }
  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // The old and new version numbers are not consulted; every upgrade rebuilds from scratch.
    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tbl_user);
    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tbl_appointments);
    onCreate(sqLiteDatabase);

  }
  public void insertAppointment(String appointment_id,String userid,String status) {

    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put("userid", userid);
    cv.put("appointment_id", appointment_id);
    cv.put("status", status);
    // insert returns -1 instead of throwing when a row with the same appointment_id already
    // exists; the result is discarded, so the existing row is kept unchanged.
    db.insert(tbl_appointments, null, cv);
  }
  public boolean updateAppointmentStatus(String appointment_id,String status) {

    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put("status", status);
    db.update(tbl_appointments, cv, "appointment_id" + " = ? ", new String[]{appointment_id});
    // Returns true whatever update did, including when no row matched and nothing changed.
    return true;
  }

  public void updateUser(String id,String firstname,String lastname,String contact, String email, String access_token, String firebase_token) {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put("firstname", firstname);
    cv.put("lastname", lastname);
    cv.put("email", email);
    cv.put("contact", contact);
    cv.put("access_token", access_token);
    cv.put("firebase_token", firebase_token);
    // Only updates; if no user row has this id, nothing is written and no row is created.
    db.update(tbl_user, cv, "id" + " = ? ", new String[]{id});
  }

}
