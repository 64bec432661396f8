package com.fenvolia.nosmoke.db;

import android.content.res.Resources;

import com.fenvolia.nosmoke.MainApplication;
import com.fenvolia.nosmoke.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One row of the smoking table. The time is text as "yyyy-MM-dd HH:mm:ss.SSS", so it sorts and
 * compares with DBSmokingHelper's BETWEEN 'yyyy-MM-dd' ranges. The reserved columns hold, by type:
 * reserved1 the cigarettes (1), bottles (4) or minutes (3); reserved2 the glasses (4);
 * reserved4 the memo; reserved5 the alcohol or exercise name; reserved6 the Samsung Health uuid.
 */
public class Smoking {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    int mID;
    String mDateTime;
    int mActivity;

    public int reserved1 = 0;
    public int reserved2 = 0;
    public int reserved3 = 0;
    public String reserved4 = "";
    public String reserved5 = "";
    public String reserved6 = null;

    public Smoking() {
    }

    public Smoking(String dateTime, int activity) {
        mDateTime = dateTime;
        mActivity = activity;
    }

    public Smoking(int id, String dateTime, int activity) {
        mID = id;
        mDateTime = dateTime;
        mActivity = activity;
    }

    public static String makeDateTime(Calendar calendar) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(calendar.getTime());
    }

    public int getID() {
        return mID;
    }

    public void setID(int id) {
        mID = id;
    }

    public int getActivity() {
        return mActivity;
    }

    public void setActivity(int activity) {
        mActivity = activity;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public String getMemo() {
        return reserved4;
    }

    public void setMemo(String memo) {
        reserved4 = memo;
    }

    public void setSmokingInfo(int count) {
        reserved1 = count;
    }

    public void setDrinkingInfo(String alcoholName, int bottle, int glass) {
        reserved5 = alcoholName;
        reserved1 = bottle;
        reserved2 = glass;
    }

    public void setExerciseInfo(String exerciseName, int minutes) {
        reserved5 = exerciseName;
        reserved1 = minutes;
    }

    public void setUUID(String uuid) {
        reserved6 = uuid;
    }

    public int getSmokingCount() {
        return reserved1;
    }

    public int getBottleCount() {
        return reserved1;
    }

    public int getGlassCount() {
        return reserved2;
    }

    public int getExerciseMinutes() {
        return reserved1;
    }

    public String getAlcoholName() {
        return reserved5;
    }

    public String getExerciseName() {
        return reserved5;
    }

    /**
     * The "yyyy-MM-dd" head of the time text, the key of DBSmokingHelper's day maps.
     */
    public String getDateStringFast() {
        return mDateTime.substring(0, 10);
    }

    /**
     * The time of day as the record dialogs show it: "AM 09:05", "PM 12:30".
     */
    public String getTimeString() {
        Resources res = MainApplication.getContext().getResources();
        int hours = Integer.parseInt(mDateTime.substring(11, 13));
        int minutes = Integer.parseInt(mDateTime.substring(14, 16));
        String ampm = res.getString(hours >= 12 ? R.string.pm : R.string.am);
        if (hours > 12) {
            hours -= 12;
        }
        return String.format("%s %02d:%02d", ampm, hours, minutes);
    }

    public String getActivityString() {
        Resources res = MainApplication.getContext().getResources();
        if (mActivity == 3) return res.getString(R.string.action_workout);
        if (mActivity == 4) return res.getString(R.string.action_drinking);
        return res.getString(R.string.action_smoking);
    }

    /**
     * The alcohol or exercise name; a smoking record has none.
     */
    public String getSubActivityString() {
        if (mActivity == 3 || mActivity == 4) return reserved5;
        return "";
    }

    public String getAmountString() {
        Resources res = MainApplication.getContext().getResources();
        if (mActivity == 3) {
            return String.format("%d %s", reserved1, res.getString(R.string.minutes));
        }
        if (mActivity == 4) {
            return String.format("%d %s %d %s", reserved1, res.getString(R.string.bottle),
                    reserved2, res.getString(R.string.glass));
        }
        return String.format("%d %s", reserved1, res.getString(R.string.ea));
    }
}
