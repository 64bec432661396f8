package com.sec.android.app.shealth;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.IHealth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Samsung Health app, the host program that the health SDK binds to and that can't
 * be had here: a plain service keeping one user profile and the records of each data type in
 * memory, and answering connection, permission, profile and read requests from them. A request for
 * read permissions is granted for the data types that the asking app lists in its manifest meta-data
 * (as a user agreeing would); profile and records are served only with them. The app declares no
 * such service: a test installs this one as the platform's package (see HealthHost in the tests),
 * and on a device without Samsung Health the SDK finds no platform.
 */
public class HealthStandInService extends Service {
    public static final String PACKAGE_NAME = "com.sec.android.app.shealth";
    static final String READ_PERMISSIONS = "com.samsung.android.health.permission.read";
    static final String PROFILE_TYPE = "com.samsung.health.user_profile";

    private final Map<String, List<HealthData>> mRecords = new HashMap<String, List<HealthData>>();
    private final Map<String, Set<String>> mGranted = new HashMap<String, Set<String>>();
    private final String mSocketKey = UUID.randomUUID().toString();
    private final String mUserId = UUID.randomUUID().toString();
    private HealthData mProfile = null;

    /**
     * The profile the user filled in, birth date as yyyyMMdd.
     */
    public void setUserProfile(String birthDate, int gender, float height, float weight) {
        mProfile = new HealthData();
        mProfile.putString("birth_date", birthDate);
        mProfile.putInt("gender", gender);
        mProfile.putFloat("height", height);
        mProfile.putFloat("weight", weight);
        mProfile.putString("user_id", mUserId);
    }

    public void insert(String dataType, HealthData data) {
        if (!mRecords.containsKey(dataType)) {
            mRecords.put(dataType, new ArrayList<HealthData>());
        }
        mRecords.get(dataType).add(data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private boolean[] granted(String packageName, String[] keys) {
        Set<String> granted = mGranted.get(packageName);
        boolean[] answers = new boolean[keys.length];
        for (int i = 0; i < keys.length; i++) {
            answers[i] = granted != null && granted.contains(keys[i]);
        }
        return answers;
    }

    private void checkRead(String packageName, String dataType) {
        if (!granted(packageName, new String[] {dataType + "/READ"})[0]) {
            throw new SecurityException(packageName + " may not read " + dataType);
        }
    }

    private final IHealth.Stub mBinder = new IHealth.Stub() {
        @Override
        public Bundle getConnectionResult(String packageName, int sdkVersion) {
            Bundle result = new Bundle();
            result.putInt("result", -1);
            result.putString("socketKey", mSocketKey);
            result.putLong("myUserId", Process.myUid() / 100000);
            return result;
        }

        @Override
        public boolean[] isPermissionAcquired(String packageName, String[] keys) {
            return granted(packageName, keys);
        }

        @Override
        public boolean[] requestPermissions(String packageName, String[] keys) {
            List<String> declared = new ArrayList<String>();
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                String types = info.metaData == null ? null : info.metaData.getString(READ_PERMISSIONS);
                if (types != null) {
                    declared = Arrays.asList(types.split(";"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown app declares nothing.
            }
            if (!mGranted.containsKey(packageName)) {
                mGranted.put(packageName, new HashSet<String>());
            }
            for (String key : keys) {
                if (key.endsWith("/READ") && declared.contains(key.substring(0, key.length() - 5))) {
                    mGranted.get(packageName).add(key);
                }
            }
            return granted(packageName, keys);
        }

        @Override
        public HealthData getUserProfile(String packageName) {
            checkRead(packageName, PROFILE_TYPE);
            return mProfile;
        }

        @Override
        public List<HealthData> readData(String packageName, String dataType, HealthDataResolver.Filter filter) {
            checkRead(packageName, dataType);
            List<HealthData> rows = new ArrayList<HealthData>();
            if (mRecords.containsKey(dataType)) {
                for (HealthData data : mRecords.get(dataType)) {
                    if (filter == null || filter.matches(data)) {
                        rows.add(data);
                    }
                }
            }
            return rows;
        }
    };
}
