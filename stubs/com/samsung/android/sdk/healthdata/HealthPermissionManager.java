package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Samsung Health SDK, which is not served anywhere: which data the app may read,
 * as the connected platform answers it. Calls on a store that is not connected throw
 * IllegalStateException.
 */
public class HealthPermissionManager {
    private final HealthDataStore mStore;

    public HealthPermissionManager(HealthDataStore store) {
        mStore = store;
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
        return ask(keys, false);
    }

    /**
     * Unlike the SDK's requestPermissions, which also takes an Activity for showing its permission
     * screen, this stub takes only the keys and has the platform answer before the result holder
     * is returned.
     */
    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys) {
        return new HealthResultHolder<PermissionResult>(new PermissionResult(ask(keys, true)), null);
    }

    private Map<PermissionKey, Boolean> ask(Set<PermissionKey> keys, boolean request) {
        List<PermissionKey> list = new ArrayList<PermissionKey>(keys);
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).mDataType + "/" + list.get(i).mType.name();
        }
        boolean[] answers;
        try {
            IHealth health = mStore.getInterface();
            String packageName = mStore.mContext.getPackageName();
            answers = request ? health.requestPermissions(packageName, names)
                    : health.isPermissionAcquired(packageName, names);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        Map<PermissionKey, Boolean> result = new HashMap<PermissionKey, Boolean>();
        for (int i = 0; i < names.length; i++) {
            result.put(list.get(i), answers[i]);
        }
        return result;
    }

    /**
     * This stub defines only READ, whereas the SDK's PermissionType also has WRITE.
     */
    public enum PermissionType {
        READ
    }

    public static class PermissionKey {
        final String mDataType;
        final PermissionType mType;

        public PermissionKey(String dataType, PermissionType type) {
            mDataType = dataType;
            mType = type;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PermissionKey)) {
                return false;
            }
            PermissionKey other = (PermissionKey) o;
            return mDataType.equals(other.mDataType) && mType == other.mType;
        }

        @Override
        public int hashCode() {
            return mDataType.hashCode() * 31 + mType.hashCode();
        }
    }

    /**
     * Whether the user granted each requested key.
     */
    public static class PermissionResult extends HealthResultHolder.BaseResult {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<PermissionResult> CREATOR = new PermissionResultCreator();

        private final Map<PermissionKey, Boolean> mResultMap;

        PermissionResult(Map<PermissionKey, Boolean> resultMap) {
            mResultMap = resultMap;
        }

        PermissionResult(Parcel parcel) {
            super(parcel);
            mResultMap = new HashMap<PermissionKey, Boolean>();
            for (int i = parcel.readInt(); i > 0; i--) {
                PermissionKey key = new PermissionKey(parcel.readString(), PermissionType.valueOf(parcel.readString()));
                mResultMap.put(key, parcel.readInt() != 0);
            }
        }

        public Map<PermissionKey, Boolean> getResultMap() {
            return mResultMap;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mResultMap.size());
            for (Map.Entry<PermissionKey, Boolean> entry : mResultMap.entrySet()) {
                dest.writeString(entry.getKey().mDataType);
                dest.writeString(entry.getKey().mType.name());
                dest.writeInt(entry.getValue() ? 1 : 0);
            }
        }
    }
}
