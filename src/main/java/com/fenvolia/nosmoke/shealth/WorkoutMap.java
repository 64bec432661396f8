/*
 * Turns exercise type codes, held as decimal strings, into localized workout names for the records
 * HealthSync stores. One lazily created instance builds a fixed code-to-name table from string
 * resources of the application context. getWorkoutName looks codes up in that table and falls back
 * to a generic workout label. The names are resolved once, when the instance is built, so they
 * keep the locale of that moment.
 */
package com.fenvolia.nosmoke.shealth;

import android.content.Context;

import com.fenvolia.nosmoke.MainApplication;
import com.fenvolia.nosmoke.R;

import java.util.HashMap;

public class WorkoutMap {
    /**
     * Field initializers run in textual order, so this must stay above mWorkoutMap, whose
     * initializer reads it; placed below, it would still be null and the table build would throw.
     */
    private Context mContext = MainApplication.getContext();
    /**
     * An anonymous HashMap subclass whose instance initializer fills the table once per
     * WorkoutMap. Since only the singleton is built, that happens once per process. The subclass
     * also holds a reference to the enclosing WorkoutMap.
     */
    private HashMap<String, String> mWorkoutMap = new HashMap<String, String>() {
            {
                // Activity
                put("1001", mContext.getResources().getString(R.string.common_walking));
                put("1002", mContext.getResources().getString(R.string.common_running));

                // Ball games
                put("2001", mContext.getResources().getString(R.string.tracker_sport_others_baseball_name));
                put("2002", mContext.getResources().getString(R.string.tracker_sport_others_softball_name));
                put("2003", mContext.getResources().getString(R.string.tracker_sport_others_cricket_name));

                put("3001", mContext.getResources().getString(R.string.tracker_sport_others_golf_name));
                put("3002", mContext.getResources().getString(R.string.tracker_sport_others_billiards_name));
                put("3003", mContext.getResources().getString(R.string.tracker_sport_others_bowling_name));

                // Team sports
                put("4001", mContext.getResources().getString(R.string.tracker_sport_others_field_hockey_name));
                put("4002", mContext.getResources().getString(R.string.tracker_sport_others_rugby_name));
                put("4003", mContext.getResources().getString(R.string.tracker_sport_others_basketball_name));
                put("4004", mContext.getResources().getString(R.string.tracker_sport_others_football_name));
                put("4005", mContext.getResources().getString(R.string.tracker_sport_others_handball_name));
                put("4006", mContext.getResources().getString(R.string.tracker_sport_others_football_name));

                // Volleyball
                put("5001", mContext.getResources().getString(R.string.tracker_sport_others_volleyball_name));
                put("5002", mContext.getResources().getString(R.string.tracker_sport_others_beach_volleyball_name));

                // Racket sports
                put("6001", mContext.getResources().getString(R.string.tracker_sport_others_squash_name));
                put("6002", mContext.getResources().getString(R.string.tracker_sport_others_tennis_name));
                put("6003", mContext.getResources().getString(R.string.tracker_sport_others_badminton_name));
                put("6004", mContext.getResources().getString(R.string.tracker_sport_others_table_tennis_name));
                put("6005", mContext.getResources().getString(R.string.tracker_sport_others_racquetball_name));

                // Martial arts
                put("7001", mContext.getResources().getString(R.string.tracker_sport_others_tai_chi_name));
                put("7002", mContext.getResources().getString(R.string.tracker_sport_others_boxing_name));
                put("7003", mContext.getResources().getString(R.string.tracker_sport_others_martial_arts_name));

                // Dance
                put("8001", mContext.getResources().getString(R.string.tracker_sport_others_ballet_name));
                put("8002", mContext.getResources().getString(R.string.tracker_sport_others_dancing_name));
                put("8003", mContext.getResources().getString(R.string.tracker_sport_others_ballroom_dance_name));

                // Mind and body
                put("9001", mContext.getResources().getString(R.string.tracker_sport_others_pilates_name));
                put("9002", mContext.getResources().getString(R.string.tracker_sport_others_yoga_name));

                // Exercise
                put("10001", mContext.getResources().getString(R.string.tracker_sport_others_stretching_name));
                put("10002", mContext.getResources().getString(R.string.tracker_sport_others_skipping_name));
                put("10003", mContext.getResources().getString(R.string.tracker_sport_others_hula_hooping_name));
                put("10004", mContext.getResources().getString(R.string.tracker_sport_others_push_up___press_ups___name));
                put("10005", mContext.getResources().getString(R.string.tracker_sport_others_pull_up___chin_ups___name));
                put("10006", mContext.getResources().getString(R.string.tracker_sport_others_sit_up___sit_ups___name));
                put("10007", mContext.getResources().getString(R.string.tracker_sport_others_circuit_training_name));

                // Other outdoor recreation
                put("11001", mContext.getResources().getString(R.string.tracker_sport_others_inline_skating_name));
                put("11002", mContext.getResources().getString(R.string.tracker_sport_others_hang_gliding_name));
                put("11003", mContext.getResources().getString(R.string.tracker_sport_others_pistol_shooting_name));
                put("11004", mContext.getResources().getString(R.string.tracker_sport_others_archery_name));
                put("11005", mContext.getResources().getString(R.string.tracker_sport_others_horseback_riding_name));
                // Codes absent from the table, such as 11006 between 11005 and 11007, get the
                // generic label from getWorkoutName.
                put("11007", mContext.getResources().getString(R.string.tracker_sport_activity_type_cycling));
                put("11008", mContext.getResources().getString(R.string.tracker_sport_others_frisbee_name));
                put("11009", mContext.getResources().getString(R.string.tracker_sport_others_roller_skating_name));

                // Aerobics
                put("12001", mContext.getResources().getString(R.string.tracker_sport_others_aerobic_name));

                // Mountaineering
                put("13001", mContext.getResources().getString(R.string.tracker_sport_others_hiking_name));
                put("13002", mContext.getResources().getString(R.string.tracker_sport_others_rock_climbing_name));
                put("13003", mContext.getResources().getString(R.string.tracker_sport_others_backpacking_name));
                put("13004", mContext.getResources().getString(R.string.tracker_sport_others_mountain_biking_name));
                put("13005", mContext.getResources().getString(R.string.tracker_sport_others_long_orienteering_name));

                // Aquatic recreation
                put("14001", mContext.getResources().getString(R.string.tracker_sport_others_swimming_name));
                put("14002", mContext.getResources().getString(R.string.tracker_sport_others_aquarobics_name));
                put("14003", mContext.getResources().getString(R.string.tracker_sport_others_canoeing_name));
                put("14004", mContext.getResources().getString(R.string.tracker_sport_others_sailing_name));
                put("14005", mContext.getResources().getString(R.string.tracker_sport_others_long_skindiving__scuba_diving_name));
                put("14006", mContext.getResources().getString(R.string.tracker_sport_others_snorkeling_name));
                put("14007", mContext.getResources().getString(R.string.tracker_sport_others_kayaking_name));
                put("14008", mContext.getResources().getString(R.string.tracker_sport_others_kite_surfing_name));
                put("14009", mContext.getResources().getString(R.string.tracker_sport_others_rafting_name));
                put("14010", mContext.getResources().getString(R.string.tracker_sport_others_rowing_machine_name));
                put("14011", mContext.getResources().getString(R.string.tracker_sport_others_windsurfing_name));
                put("14012", mContext.getResources().getString(R.string.tracker_sport_others_yachting_name));
                put("14013", mContext.getResources().getString(R.string.tracker_sport_others_water_skiing_name));

                // Exercise equipment
                put("15001", mContext.getResources().getString(R.string.tracker_sport_others_step_machine_name));
                put("15002", mContext.getResources().getString(R.string.tracker_sport_others_weight_machine_name));
                put("15003", mContext.getResources().getString(R.string.tracker_sport_others_stationary_bicycle_name));
                // Reads the same resource as 14010, so two codes give this one name.
                put("15004", mContext.getResources().getString(R.string.tracker_sport_others_rowing_machine_name));
                put("15005", mContext.getResources().getString(R.string.tracker_sport_others_treadmill_name));
                put("15006", mContext.getResources().getString(R.string.tracker_sport_others_elliptical_trainer_name));

                // Winter sports
                put("16001", mContext.getResources().getString(R.string.tracker_sport_others_long_cross_country_skiing_name));
                put("16002", mContext.getResources().getString(R.string.tracker_sport_others_skiing_name));
                put("16003", mContext.getResources().getString(R.string.tracker_sport_others_ice_dancing_name));
                put("16004", mContext.getResources().getString(R.string.tracker_sport_others_ice_skating_name));
                // 16005 has no entry, so it gets the generic label too.
                put("16006", mContext.getResources().getString(R.string.tracker_sport_others_ice_hockey_name));
                put("16007", mContext.getResources().getString(R.string.tracker_sport_others_snowboarding_name));
                put("16008", mContext.getResources().getString(R.string.tracker_sport_others_alpine_skiing_name));
                put("16009", mContext.getResources().getString(R.string.tracker_sport_others_long_snow_shoeing_name));
            }
        };

    /**
     * volatile makes a fully built instance visible to other threads once assigned, which the
     * unlocked first check in getInstance relies on.
     */
    static volatile WorkoutMap mInstance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. The inner
     * check, under the class lock, stops two threads that both saw null from building two tables.
     */
    public static WorkoutMap getInstance() {
        if (mInstance == null) {
            synchronized (WorkoutMap.class) {
                if(mInstance == null) {
                    mInstance = new WorkoutMap();
                }
            }
        }
        // Every caller gets the same instance and therefore the same names.
        return mInstance;
    }
    /**
     * Private, so getInstance is the only way to construct one. MainApplication.getContext must
     * already return a usable context the first time it runs, because the table is built from it.
     */
    private WorkoutMap() {}

    /**
     * Returns the mapped name on an exact key match and otherwise the action_workout string. A
     * null code also gets the fallback, since no null key is ever put. Example: "1002" gives the
     * running name; "99999" gives the fallback.
     */
    public String getWorkoutName(String exerciseType) {
        // The fallback is read from resources on every call, even when a mapped name then replaces
        // it.
        String name = mContext.getResources().getString(R.string.action_workout);

        if (mWorkoutMap.containsKey(exerciseType)) {
            name = mWorkoutMap.get(exerciseType);
        }
        return name;
    }

} // End of WorkoutMap class
