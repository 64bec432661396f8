/*
 * Copies each exercise row from a Samsung Health read cursor into the local database as a Smoking
 * record, inserting unknown uuids and updating rows already stored. It expects the datauuid,
 * start_time, exercise_type and duration columns that HealthManager.readExercises requests, and
 * opens its own DBSmokingHelper on each call. A null cursor does nothing.
 */
package com.fenvolia.nosmoke.shealth;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.Log;

import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.db.Smoking;

import java.util.Calendar;

public class HealthSync {
    public static final String TAG = "StatisticsSyncDialog";

    public static void sync(Context context, Cursor c) {
        if (c != null) {
            DBSmokingHelper db = new DBSmokingHelper(context);
            while (c.moveToNext()) {
                String uuid = c.getString(c.getColumnIndex("datauuid"));
                String time = c.getString(c.getColumnIndex("start_time"));
                String exerciseType = c.getString(c.getColumnIndex("exercise_type"));
                String duration = c.getString(c.getColumnIndex("duration"));

                long timestamp = Long.parseLong(time);
                String exerciseName = WorkoutMap.getInstance().getWorkoutName(exerciseType);
                // Integer division truncates to whole minutes: 1,859,999 ms / 60,000 gives 30, and
                // anything under a minute gives 0.
                long minDuration = Long.parseLong(duration)/DateUtils.MINUTE_IN_MILLIS;

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timestamp);
                Smoking smoking = new Smoking(Smoking.makeDateTime(calendar), 3);
                smoking.setExerciseInfo(exerciseName, (int) minDuration);
                smoking.setUUID(uuid);

                // Zero means the uuid is not stored yet. Any other value is the existing row id,
                // reused so the update replaces that record instead of adding a second one.
                int id = db.hasUUID(uuid);
                if (id == 0) {
                    db.addInfo(smoking);
                    Log.i(TAG, String.format("---* addInfo:"));
                } else {
                    smoking.setID(id);
                    db.updateInfo(smoking);
                    Log.i(TAG, String.format("---* updateInfo:"));
                }
            }
        }
    }
} // End of HealthSync class
