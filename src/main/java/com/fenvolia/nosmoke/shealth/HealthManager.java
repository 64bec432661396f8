/*
 * Connects to the Samsung Health data service, makes sure the app may read the user profile and
 * exercise data, loads the profile, and reports the outcome to a HealthListener. connect starts an
 * asynchronous chain. The store calls mConnectionListener, which either reads the profile at once
 * or requests permissions and continues in mPermissionListener. readExercises later queries
 * exercise records and hands the cursor to the same listener. connect must run first, since
 * mStore, mKeySet and mContext are set there and used by the callbacks, dialogs and query.
 */
package com.fenvolia.nosmoke.shealth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;

import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataResolver.Filter;
import com.samsung.android.sdk.healthdata.HealthDataResolver.ReadRequest;
import com.samsung.android.sdk.healthdata.HealthDataResolver.ReadResult;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionResult;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.healthdata.HealthUserProfile;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HealthManager {
    public static final String TAG = "HealthManager";
    /**
     * Null until connect runs; disconnect skips its call while it is still null.
     */
    private HealthDataStore mStore = null;
    /**
     * Holds the error last passed to showConnectionFailureDialog and is read only inside that
     * method.
     */
    private HealthConnectionErrorResult mConnError = null;
    /**
     * The two read permissions that are checked and requested together as one set; rebuilt on each
     * connect.
     */
    private Set<PermissionKey> mKeySet = null;
    /**
     * Receives connect success or failure and the read cursor; it may be null, so each
     * notification is guarded.
     */
    private HealthListener mHealthListener = null;
    private Context mContext = null;
    /**
     * Becomes true only after a non-null profile is read, on either path; disconnect does not
     * clear it.
     */
    private boolean mIsConnected = false;
    /**
     * Null until a profile read succeeds; getHealthUserProfile returns it as is, null included.
     */
    private HealthUserProfile mHealthUserProfile = null;

    /**
     * Records the context, which later also builds the alert dialogs, so it must be able to show
     * windows. Returns before the connection completes; the outcome arrives through
     * mConnectionListener.
     */
    public void connect(Context context) {
        mContext = context;

        mKeySet = new HashSet<PermissionKey>();
        mKeySet.add(new PermissionKey("com.samsung.health.user_profile", PermissionType.READ));
        mKeySet.add(new PermissionKey("com.samsung.health.exercise", PermissionType.READ));

        HealthDataService healthDataService = new HealthDataService();
        try {
            // A failed initialize is only printed, and connect still goes on to create the store
            // and connect.
            healthDataService.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mConnectionListener is a final field set during construction, so it is already non-null
        // when passed here.
        mStore = new HealthDataStore(context, mConnectionListener);
        mStore.connectService();
    }

    public void disconnect() {
        if (mStore != null) {
            // Leaves mStore, the profile and mIsConnected untouched.
            mStore.disconnectService();
        }
    }

    /**
     * Set this before connect, because callbacks that arrive while no listener is set are dropped,
     * not queued.
     */
    public void setOnConnectedListener(HealthListener listener) {
        mHealthListener = listener;
    }

    public HealthUserProfile getHealthUserProfile() {
        return mHealthUserProfile;
    }

    /**
     * Drives the flow after connectService: success checks permissions, failure shows a dialog and
     * reports onConnectFailed, and disconnection is only logged.
     */
    private final HealthDataStore.ConnectionListener mConnectionListener = new HealthDataStore.ConnectionListener() {

        @Override
        public void onConnected() {
            Log.d(TAG, "Health data service is connected.");

            HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
            try {
                // Check whether the permissions that this application needs are acquired
                Map<PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(mKeySet);

                // A single missing key is enough to request the whole set again, and the answer
                // continues in mPermissionListener, not here.
                if (resultMap.containsValue(Boolean.FALSE)) {
                    // Request the permissions if any of them is not acquired
                    pmsManager.requestPermissions(mKeySet).setResultListener(mPermissionListener);
                } else {
                    // An error while reading the profile reports onConnectFailed, as in
                    // mPermissionListener.
                    try {
                        mHealthUserProfile = HealthUserProfile.getProfile(mStore);
                        if(mHealthUserProfile != null) {
                            Log.d(TAG, "Birth date: " + mHealthUserProfile.getBirthDate());
                            Log.d(TAG, "Gender: " + mHealthUserProfile.getGender());
                            Log.d(TAG, "Height: " + mHealthUserProfile.getHeight());
                            Log.d(TAG, "Weight: " + mHealthUserProfile.getWeight());
                            Log.d(TAG, "User ID: " + mHealthUserProfile.getUserId());
                            mIsConnected = true;
                            // Success is reported only when the store returns a profile.
                            if(mHealthListener != null)
                                mHealthListener.onConnected();
                        } else {
                            // A null profile logs and stops here: the listener hears neither
                            // onConnected nor onConnectFailed, and mIsConnected stays false.
                            Log.d(TAG, "User Profile is null");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.getClass().getName() + "-" + e.getMessage());
                        if(mHealthListener != null)
                            mHealthListener.onConnectFailed();
                    }
                }
            } catch (Exception e) {
                // Catches failures from the permission check or from the request call itself;
                // these also report onConnectFailed.
                Log.e(TAG,e.getClass().getName() + " - " + e.getMessage());
                Log.e(TAG, "Permission setting fails.");
                if(mHealthListener != null)
                    mHealthListener.onConnectFailed();
            }
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            Log.d(TAG, "Health data service is not available.");
            // The dialog is built from mContext before the listener is told.
            showConnectionFailureDialog(error);
            if(mHealthListener != null)
                mHealthListener.onConnectFailed();
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "Health data service is disconnected.");
        }
    };

    private final HealthResultHolder.ResultListener<PermissionResult> mPermissionListener =
        new HealthResultHolder.ResultListener<PermissionResult>() {

            // Any denied key shows a notice and reports nothing to the listener. As in
            // onConnected, a profile read error here reports onConnectFailed.
            @Override
            public void onResult(PermissionResult result) {
                Log.d(TAG, "Permission callback is received.");
                Map<PermissionKey, Boolean> resultMap = result.getResultMap();

                if (resultMap.containsValue(Boolean.FALSE)) {
                    showPermissionAlarmDialog(mContext);
                } else {
                    try {
                        mHealthUserProfile = HealthUserProfile.getProfile(mStore);
                        if(mHealthUserProfile != null) {
                            Log.d(TAG, "Birth date: " + mHealthUserProfile.getBirthDate());
                            Log.d(TAG, "Gender: " + mHealthUserProfile.getGender());
                            Log.d(TAG, "Height: " + mHealthUserProfile.getHeight());
                            Log.d(TAG, "Weight: " + mHealthUserProfile.getWeight());
                            Log.d(TAG, "User ID: " + mHealthUserProfile.getUserId());
                            mIsConnected = true;
                            if(mHealthListener != null)
                                mHealthListener.onConnected();
                        } else {
                            // Same null-profile outcome as in onConnected: nothing is reported.
                            Log.d(TAG, "User Profile is null");
                        }
                    } catch (Exception e) {
                        if(mHealthListener != null)
                            mHealthListener.onConnectFailed();
                        Log.d(TAG, e.getClass().getName() + "-" + e.getMessage());
                    }
                }
            }
        };

    private void showPermissionAlarmDialog(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Notice");
        alert.setMessage("All permissions should be acquired");
        // With a null click listener, OK just dismisses the notice; no permission request is
        // retried from here.
        alert.setPositiveButton("OK", null);
        alert.show();
    }

    /**
     * Picks the message from the error, and keeps the generic text whatever the code when there is
     * no resolution. For example, a resolvable error with code 4 shows "Please upgrade S Health",
     * and a resolvable code outside 2, 4, 6 and 9 shows "Please make S Health available".
     */
    private void showConnectionFailureDialog(HealthConnectionErrorResult error) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        mConnError = error;
        String message = "Connection with S Health is not available";

        if (mConnError.hasResolution()) {
            switch(error.getErrorCode()) {
                case 2:
                    message = "Please install S Health";
                    break;
                case 4:
                    message = "Please upgrade S Health";
                    break;
                case 6:
                    message = "Please enable S Health";
                    break;
                case 9:
                    message = "Please agree with S Health policy";
                    break;
                default:
                    message = "Please make S Health available";
                    break;
            }
        }

        alert.setMessage(message);

        // The click handler is empty, so OK only dismisses the dialog and starts no resolution.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Cancel appears only for resolvable errors, so such a dialog has two buttons that both
        // just close it.
        if (mConnError.hasResolution()) {
            alert.setNegativeButton("Cancel", null);
        }
        alert.show();
    }

    /**
     * The lower fields are zeroed so the result is local midnight on 1 January 2015.
     */
    private long getReadStartTime() {
        // Starts from the current time in the default zone, so every field down to milliseconds is
        // overwritten to make the result repeatable.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2015);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Queries exercise records whose start_time runs from the fixed start date up to now, both
     * ends inclusive, and delivers the rows asynchronously through mResultListener. Needs the
     * store from connect and the exercise read permission. The four requested columns are the ones
     * HealthSync.sync reads.
     */
    public void readExercises() {
        HealthDataResolver resolver = new HealthDataResolver(mStore, null);
        long startTime = getReadStartTime();
        // The upper bound is taken once, so records that start after this call wait for the next
        // read.
        long endTime = System.currentTimeMillis();

        Filter filter = Filter.and(Filter.greaterThanEquals("start_time", startTime),
                                   Filter.lessThanEquals("start_time", endTime));

        ReadRequest request = new ReadRequest.Builder()
                .setDataType("com.samsung.health.exercise")
                .setProperties(new String[] {"datauuid", "start_time", "exercise_type", "duration"})
                .setFilter(filter)
                .build();

        try {
            resolver.read(request).setResultListener(mResultListener);
        } catch (Exception e) {
            // A failure is only logged, and no listener callback follows.
            Log.e(TAG,e.getClass().getName() + " - " + e.getMessage());
            Log.e(TAG, "Getting step count fails.");
        }
    }

    /**
     * Passes the result cursor to the listener and closes it in finally once onResult returns. The
     * listener must therefore read all the rows during that call and not keep the cursor.
     */
    private final HealthResultHolder.ResultListener<ReadResult> mResultListener = new HealthResultHolder.ResultListener<ReadResult>(){
        @Override
        public void onResult(ReadResult result) {
            Cursor c = null;

            try {
                c = result.getResultCursor();
                // A null cursor is skipped, and the listener hears nothing.
                if (null != c) {
                    if (mHealthListener != null)
                        mHealthListener.onResult(c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    };

} // End of HealthManager class
