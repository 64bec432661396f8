/*
 * Stores dated activity entries in one SQLite table and answers day and month queries over them.
 * Each range query passes two yyyy-MM-dd strings to fetchInfoFromDate(String, String). That method
 * turns the rows into Smoking objects and, as a side effect, rebuilds three per-date maps that the
 * map getters return afterwards. Day helpers that take a Calendar move it forward one day to build
 * the end bound. Most of them move it back before returning. Write methods close the database
 * after each call, and the next get*Database call reopens it.
 */
package com.fenvolia.nosmoke.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvolia.nosmoke.MainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * SQLiteOpenHelper that owns the single smoking table. Reads map columns by position, so the
 * column order in onCreate fixes the indexes 0 to 8 used below.
 */
public class DBSmokingHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade run, and onUpgrade drops the table, so every stored row is
     * lost.
     */
    private static final int DB_VERSION = 1;
    private static final String DBNAME = "nosmokingManager";
    private static final String TABLE = "smoking";
    private static final String KEY_DATETIME = "time";
    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_RESERVED1 = "reserved1";
    private static final String KEY_RESERVED2 = "reserved2";
    private static final String KEY_RESERVED3 = "reserved3";
    private static final String KEY_RESERVED4 = "reserved4";
    private static final String KEY_RESERVED5 = "reserved5";
    private static final String KEY_RESERVED6 = "reserved6";

    public DBSmokingHelper(Context context) {
        super(context, DBNAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is id, time, type, reserved1 to reserved3 as INTEGER, then reserved4 to
        // reserved6 as TEXT. fetchInfoFromDate and hasUUID rely on these positions.
        String createTableQuery = "CREATE TABLE " + TABLE + "("
                + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_DATETIME + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
                + KEY_TYPE + " INTEGER,"
                + KEY_RESERVED1 + " INTEGER,"
                + KEY_RESERVED2 + " INTEGER,"
                + KEY_RESERVED3 + " INTEGER,"
                + KEY_RESERVED4 + " TEXT,"
                + KEY_RESERVED5 + " TEXT,"
                + KEY_RESERVED6 + " TEXT" + ")";
        db.execSQL(createTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table instead of migrating it, so an upgrade of any kind discards all data
        // before the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Dropping and recreating the table wipes every row. Unlike a plain DELETE, this also
        // resets the auto-assigned id sequence.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void addInfo(Smoking mInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The time is always written from the object, so the column's CURRENT_TIMESTAMP default
        // takes no part in this insert.
        values.put(KEY_DATETIME, mInfo.getDateTime());
        values.put(KEY_TYPE, mInfo.getActivity());
        values.put(KEY_RESERVED1, mInfo.reserved1);
        values.put(KEY_RESERVED2, mInfo.reserved2);
        values.put(KEY_RESERVED3, mInfo.reserved3);
        values.put(KEY_RESERVED4, mInfo.reserved4);
        values.put(KEY_RESERVED5, mInfo.reserved5);
        values.put(KEY_RESERVED6, mInfo.reserved6);
        // id is not put, so SQLite assigns it as the row's INTEGER PRIMARY KEY.
        db.insert(TABLE, null, values);
        db.close(); // Closing database connection
    }

    public Smoking getInfo(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Projects only id, time and type, in that order, so the reserved fields of the returned
        // object are left at their defaults.
        Cursor cursor = db.query(TABLE, new String[]{KEY_ID, KEY_DATETIME, KEY_TYPE}, KEY_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        // Reads the first row, so this expects a row with the given id to exist. The id and type
        // are read as text and parsed back to int.
        Smoking mInfo = new Smoking(Integer.parseInt(cursor.getString(0)), cursor.getString(1), Integer.parseInt(cursor.getString(2)));
        cursor.close();
        return mInfo;
    }

    public List<Smoking> getAllInfo() {
        List<Smoking> mInfoList = new ArrayList<Smoking>();
        // SELECT * is used, but only columns 0 to 2 are copied into each object below. reserved1
        // to reserved6 stay unset in this list.
        String selectQuery = "SELECT * FROM " + TABLE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Smoking mInfo = new Smoking();
                    mInfo.setID(Integer.parseInt(cursor.getString(0)));
                    mInfo.setDateTime(cursor.getString(1));
                    mInfo.setActivity(Integer.parseInt(cursor.getString(2)));
                    mInfoList.add(mInfo);
                } while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mInfoList;
    }

    public int getCount() {
        // Loads every row just to count them with the cursor. An empty table gives 0.
        String countQuery = "SELECT * FROM " + TABLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int count;
        try {
            cursor = db.rawQuery(countQuery, null);
            count = cursor.getCount();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        cursor.close();
        return count;
    }

    public void deleteInfo(Smoking mInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE, KEY_ID + " = ?", new String[]{String.valueOf(mInfo.getID())});
        db.close();
    }

    // Returns the id of the row whose reserved6 matches the given UUID, or 0 if there is none.
    public int hasUUID(String uuid) {
        // Matches the TEXT column reserved6. If several rows share the value, only the first row
        // the cursor returns is reported.
        String selectQuery = "SELECT * FROM " + TABLE + " WHERE " + KEY_RESERVED6 + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuid)});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return 0;
        }
        else {
            cursor.moveToFirst();
            // Column 0 is id. SQLite assigns ids starting at 1, so 0 cannot be mistaken for a real
            // row here.
            int id = Integer.parseInt(cursor.getString(0));
            cursor.close();
            return id;
        }
    }

    public void updateInfo(Smoking mInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // type is not among the updated columns, so an update cannot change a row's activity. Only
        // time and the reserved fields are rewritten.
        values.put(KEY_DATETIME, mInfo.getDateTime());
        values.put(KEY_RESERVED1, mInfo.reserved1);
        values.put(KEY_RESERVED2, mInfo.reserved2);
        values.put(KEY_RESERVED3, mInfo.reserved3);
        values.put(KEY_RESERVED4, mInfo.reserved4);
        values.put(KEY_RESERVED5, mInfo.reserved5);
        values.put(KEY_RESERVED6, mInfo.reserved6);
        // The row is chosen by id alone. No row changes if that id is absent.
        db.update(TABLE, values, "id=" + mInfo.getID(), null);
        db.close();
    }

    public void delete(String startDate, String endDate, int activity) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Table and column names are spelled out here instead of using TABLE and KEY_* constants,
        // so renaming a constant needs a matching change here. BETWEEN compares the time text with
        // the two bound strings and includes both ends.
        String deleteQuery = "DELETE FROM smoking WHERE time BETWEEN ? and ?";
        // An activity of -1 removes rows of all types in the range. Any other value adds an exact
        // type filter.
        if (activity != -1) {
            deleteQuery += (" AND type=" + activity);
        }
        db.execSQL(deleteQuery, new Object[]{String.valueOf(startDate), String.valueOf(endDate)});
        db.close();
    }

    public List<Smoking> fetchInfoFromDate(Calendar date) {
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfnewformat.format(date.getTime());
        // Advances the caller's Calendar by one day and does not move it back, unlike the
        // *FromDate helpers below.
        date.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = sdfnewformat.format(date.getTime());
        return fetchInfoFromDate(startDate, endDate);
    }

    public List<Smoking> fetchInfoFromDate(String startDate, String endDate) {
        List<Smoking> mInfoList = new ArrayList<Smoking>();
        // The three maps are replaced on every call, so after a call they describe only this
        // range. Before any call the getters return null.
        mExerciseMap = new HashMap<String, Boolean>();
        mBeerMap = new HashMap<String, Boolean>();
        mSmokeMap = new HashMap<String, Boolean>();
        String selectQuery = "SELECT * FROM " + TABLE + " WHERE " + KEY_DATETIME + " BETWEEN ? and ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
            if (cursor.moveToFirst()) {
                do {
                    Smoking mInfo = new Smoking();
                    mInfo.setID(Integer.parseInt(cursor.getString(0)));
                    mInfo.setDateTime(cursor.getString(1));
                    mInfo.setActivity(Integer.parseInt(cursor.getString(2)));
                    // A NULL column leaves the Smoking field at its default. Non-null INTEGER
                    // columns come back as text and are parsed.
                    if (cursor.getString(3) != null) {
                        mInfo.reserved1 = Integer.parseInt(cursor.getString(3));
                    }
                    if (cursor.getString(4) != null) {
                        mInfo.reserved2 = Integer.parseInt(cursor.getString(4));
                    }
                    if (cursor.getString(5) != null) {
                        mInfo.reserved3 = Integer.parseInt(cursor.getString(5));
                    }
                    if (cursor.getString(6) != null) {
                        mInfo.reserved4 = cursor.getString(6);
                    }
                    if (cursor.getString(7) != null) {
                        mInfo.reserved5 = cursor.getString(7);
                    }
                    if (cursor.getString(8) != null) {
                        mInfo.reserved6 = cursor.getString(8);
                    }
                    mInfoList.add(mInfo);

                    // Types 3, 4 and 1 each add the row's date key to mExerciseMap, mBeerMap and
                    // mSmokeMap. Other types are only listed. The values are always true, so each
                    // map works as a set of dates.
                    if (mInfo.getActivity() == 3) {
                        mExerciseMap.put(mInfo.getDateStringFast(), true);
                    }
                    else if (mInfo.getActivity() == 4) {
                        mBeerMap.put(mInfo.getDateStringFast(), true);
                    }
                    else if (mInfo.getActivity() == 1) {
                        mSmokeMap.put(mInfo.getDateStringFast(), true);
                    }
                } while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mInfoList;
    }

    /**
     * Shared by every caller of fetchInfoFromDate, including the count helpers below. Any count
     * call therefore also replaces these maps.
     */
    HashMap<String, Boolean> mExerciseMap = null;
    HashMap<String, Boolean> mBeerMap = null;
    HashMap<String, Boolean> mSmokeMap = null;

    public HashMap<String, Boolean> getExerciseMap() {
        return mExerciseMap;
    }

    public HashMap<String, Boolean> getBeerMap() {
        return mBeerMap;
    }

    public HashMap<String, Boolean> getSmokeMap() {
        return mSmokeMap;
    }

    /**
     * Counts rows of the given type from today's start up to the bare next-day bound. It does not
     * sum any per-row quantity.
     */
    public int getTodayCount(int type) {
        int count = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfnewformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = sdfnewformat.format(calendar.getTime());
        // Clears only this local Calendar after both bounds are formatted, so the query is
        // unaffected.
        calendar.clear();
        List<Smoking> mInfoList = fetchInfoFromDate(startDate, endDate);
        for (Smoking mInfo : mInfoList) {
            if (mInfo.getActivity() == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sums getExerciseMinutes over today's type 3 rows. With entries of 20 and 15 the result is
     * 35.
     */
    public int getTodayExerciseMinutes() {
        int count = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfnewformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = sdfnewformat.format(calendar.getTime());
        List<Smoking> mInfoList = fetchInfoFromDate(startDate, endDate);
        for (Smoking mInfo : mInfoList) {
            if (mInfo.getActivity() == 3) {
                count += mInfo.getExerciseMinutes();
            }
        }
        return count;
    }

    public int getExerciseMinutesFromDate(Calendar calendar) {
        int count = 0;
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfnewformat.format(calendar.getTime());
        // The Calendar is advanced to format the end bound and moved back on the way out. The
        // caller's instance ends on its original day. For a calendar on the last day of a year,
        // adding one day gives the next year's first day as the end bound.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = sdfnewformat.format(calendar.getTime());
        List<Smoking> mInfoList = fetchInfoFromDate(startDate, endDate);
        for (Smoking mInfo : mInfoList) {
            if (mInfo.getActivity() == 3) {
                count += mInfo.getExerciseMinutes();
            }
        }
        // Restores the caller's Calendar to the day it was passed with.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return count;
    }

    /**
     * Sums getBottleCount over today's type 4 rows. getTodayGlassCount reads the same rows for the
     * glass figure.
     */
    public int getTodayBottleCount() {
        int count = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfnewformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = sdfnewformat.format(calendar.getTime());
        calendar.clear();
        List<Smoking> mInfoList = fetchInfoFromDate(startDate, endDate);
        for (Smoking mInfo : mInfoList) {
            if (mInfo.getActivity() == 4) {
                count += mInfo.getBottleCount();
            }
        }
        return count;
    }

    /**
     * Same day bounds and Calendar restore as getExerciseMinutesFromDate, summing getBottleCount
     * of type 4 rows.
     */
    public int getBottleCountFromDate(Calendar calendar) {
        int count = 0;
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfnewformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = sdfnewformat.format(calendar.getTime());
        List<Smoking> mInfoList = fetchInfoFromDate(startDate, endDate);
        for (Smoking mInfo : mInfoList) {
            if (mInfo.getActivity() == 4) {
                count += mInfo.getBottleCount();
            }
        }
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return count;
    }

    public int getTodayGlassCount() {
        int count = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfnewformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = sdfnewformat.format(calendar.getTime());
        calendar.clear();
        List<Smoking> mInfoList = fetchInfoFromDate(startDate, endDate);
        for (Smoking mInfo : mInfoList) {
            if (mInfo.getActivity() == 4) {
                count += mInfo.getGlassCount();
            }
        }
        return count;
    }

    /**
     * Uses the same type 4 rows as the bottle count, but sums getGlassCount instead.
     */
    public int getGlassCountFromDate(Calendar calendar) {
        int count = 0;
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfnewformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = sdfnewformat.format(calendar.getTime());
        List<Smoking> mInfoList = fetchInfoFromDate(startDate, endDate);
        for (Smoking mInfo : mInfoList) {
            if (mInfo.getActivity() == 4) {
                count += mInfo.getGlassCount();
            }
        }
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return count;
    }

    /**
     * Adds each type 1 row's getSmokingCount rather than counting rows. Two rows holding 3 and 2
     * give 5.
     */
    public int getTodaySmokingCount() {
        int count = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfnewformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = sdfnewformat.format(calendar.getTime());
        List<Smoking> mInfoList = fetchInfoFromDate(startDate, endDate);
        for (Smoking mInfo : mInfoList) {
            if (mInfo.getActivity() == 1) {
                count += mInfo.getSmokingCount();
            }
        }
        return count;
    }

    /**
     * Calendar is advanced for the end bound and then restored, as in the other *FromDate helpers.
     */
    public int getSmokingCountFromDate(Calendar calendar) {
        int count = 0;
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfnewformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = sdfnewformat.format(calendar.getTime());
        List<Smoking> mInfoList = fetchInfoFromDate(startDate, endDate);
        for (Smoking mInfo : mInfoList) {
            if (mInfo.getActivity() == 1) {
                count += mInfo.getSmokingCount();
            }
        }
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return count;
    }

    /**
     * This counts rows of the type on the calendar's day.
     */
    public int getCountFromDate(Calendar calendar, int type) {
        // The Calendar is moved forward for the end bound and moved back before returning, so the
        // caller's day is unchanged.
        int count = 0;
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfnewformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = sdfnewformat.format(calendar.getTime());
        List<Smoking> mInfoList = fetchInfoFromDate(startDate, endDate);
        for (Smoking mInfo : mInfoList) {
            if (mInfo.getActivity() == type) {
                count++;
            }
        }
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return count;
    }

    /**
     * Removes the rows of the Calendar's day, whichever day that is. A type of -1 passes through
     * to delete and removes rows of all types. The Calendar is restored afterwards.
     */
    public void deleteToday(Calendar calendar, int type) {
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfnewformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String endDate = sdfnewformat.format(calendar.getTime());
        delete(startDate, endDate, type);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
    }

    /**
     * Counts every row of the type in the Calendar's month. Several rows on one day each count.
     */
    public int getMonthlyCount(Calendar calendar, int type) {
        int count = 0;
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");

        Calendar startCal = Calendar.getInstance();
        // startCal keeps the current time of day, but only its yyyy-MM-dd part is used as the
        // bound.
        startCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);

        Calendar endCal = Calendar.getInstance();
        // The next month's first day, as in getMonthlyCountByDay.
        endCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
        // With lenient Calendar handling, month index 11 plus 1 rolls to January of the next year.
        // So a December query ends at the next year's first day.
        List<Smoking> mInfoList = fetchInfoFromDate(sdfnewformat.format(startCal.getTime()), sdfnewformat.format(endCal.getTime()));
        for (Smoking mInfo : mInfoList) {
            if (mInfo.getActivity() == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the distinct days in the Calendar's month that have at least one row of the type.
     * Three rows on one day and one on another give 2.
     */
    public int getMonthlyCountByDay(Calendar calendar, int type) {
        int count = 0;
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd");

        Calendar startCal = Calendar.getInstance();
        startCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);

        Calendar endCal = Calendar.getInstance();
        // The next month's first day: a stored time of that day sorts after the bare date, so
        // BETWEEN takes none of it, whatever the month's length.
        endCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
        List<Smoking> mInfoList = fetchInfoFromDate(sdfnewformat.format(startCal.getTime()), sdfnewformat.format(endCal.getTime()));

        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (Smoking mInfo : mInfoList) {
            if (mInfo.getActivity() == type) {
                // Assumes each stored time starts with a yyyy-MM-dd date. Its first 10 characters
                // are the day key.
                String d = mInfo.getDateTime().substring(0, 10);
                // Only the first row seen for a day increments count. The map is used just for its
                // keys.
                if (!map.containsKey(d)) {
                    map.put(d, 1);
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Resolves through MainApplication's context to the absolute path of the file this helper
     * opens under DBNAME.
     */
    public static String getDatabaseFileName() {
        return MainApplication.getContext().getDatabasePath(DBNAME).getAbsolutePath();
    }
}
