package com.samsung.android.sdk.healthdata;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the Samsung Health SDK, which is not served anywhere: reads records of one data type
 * from the connected platform, chosen by a filter, and hands back the requested properties as a
 * cursor. Results arrive on the handler given here (the main thread without one).
 */
public class HealthDataResolver {
    private final HealthDataStore mStore;
    private final Handler mHandler;

    public HealthDataResolver(HealthDataStore store, Handler handler) {
        mStore = store;
        mHandler = handler;
    }

    /**
     * Throws SecurityException without the read permission for the data type and
     * IllegalStateException when the store is not connected.
     */
    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        List<HealthData> rows;
        try {
            rows = mStore.getInterface().readData(mStore.mContext.getPackageName(), request.mDataType, request.mFilter);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return new HealthResultHolder<ReadResult>(new ReadResult(request.mProperties, rows), mHandler);
    }

    /**
     * A condition on the properties of a record: a comparison of one property with a value, or
     * the conjunction of other filters.
     */
    public static class Filter implements Parcelable {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<Filter> CREATOR = new FilterCreator();

        public enum ParcelType implements Parcelable {
            COMPARISON, AND;

            @SuppressWarnings("unchecked")
            public static final Parcelable.Creator<ParcelType> CREATOR = new ParcelTypeCreator();

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(ordinal());
            }
        }

        private final ParcelType mType;
        private final String mProperty;
        /** 1 for "at least the value", -1 for "at most the value". */
        private final int mSign;
        private final Object mValue;
        private final Filter[] mFilters;

        private Filter(ParcelType type, String property, int sign, Object value, Filter[] filters) {
            mType = type;
            mProperty = property;
            mSign = sign;
            mValue = value;
            mFilters = filters;
        }

        public static Filter and(Filter... filters) {
            return new Filter(ParcelType.AND, null, 0, null, filters);
        }

        public static <T extends Comparable<T>> Filter greaterThanEquals(String property, T value) {
            return new Filter(ParcelType.COMPARISON, property, 1, value, null);
        }

        public static <T extends Comparable<T>> Filter lessThanEquals(String property, T value) {
            return new Filter(ParcelType.COMPARISON, property, -1, value, null);
        }

        /**
         * Whether the record passes; the platform applies this to the records it holds. A record
         * without the property passes no comparison. Numbers compare by value whatever their type.
         */
        @SuppressWarnings("unchecked")
        public boolean matches(HealthData data) {
            if (mType == ParcelType.AND) {
                for (Filter filter : mFilters) {
                    if (!filter.matches(data)) {
                        return false;
                    }
                }
                return true;
            }
            Object value = data.mValues.get(mProperty);
            if (value == null) {
                return false;
            }
            int order = value instanceof Number && mValue instanceof Number
                    ? Double.compare(((Number) value).doubleValue(), ((Number) mValue).doubleValue())
                    : ((Comparable<Object>) value).compareTo(mValue);
            return order * mSign >= 0;
        }

        /**
         * Reads a filter written by writeToParcel; the parcel stands at its start, before the type
         * that FilterCreator has already peeked at.
         */
        static Filter readFromParcel(ParcelType type, Parcel parcel) {
            parcel.readParcelable(ParcelType.class.getClassLoader());
            if (type == ParcelType.AND) {
                return new Filter(type, null, 0, null, parcel.createTypedArray(CREATOR));
            }
            return new Filter(type, parcel.readString(), parcel.readInt(),
                    parcel.readValue(Filter.class.getClassLoader()), null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mType, flags);
            if (mType == ParcelType.AND) {
                dest.writeTypedArray(mFilters, flags);
            } else {
                dest.writeString(mProperty);
                dest.writeInt(mSign);
                dest.writeValue(mValue);
            }
        }
    }

    public static class ReadRequest {
        final String mDataType;
        final String[] mProperties;
        final Filter mFilter;

        private ReadRequest(Builder builder) {
            mDataType = builder.mDataType;
            mProperties = builder.mProperties;
            mFilter = builder.mFilter;
        }

        public static class Builder {
            private String mDataType;
            private String[] mProperties;
            private Filter mFilter;

            public Builder setDataType(String dataType) {
                mDataType = dataType;
                return this;
            }

            public Builder setProperties(String[] properties) {
                mProperties = properties;
                return this;
            }

            public Builder setFilter(Filter filter) {
                mFilter = filter;
                return this;
            }

            public ReadRequest build() {
                return new ReadRequest(this);
            }
        }
    }

    /**
     * The records read, as rows of the requested properties.
     */
    public static class ReadResult extends HealthResultHolder.BaseResult {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<ReadResult> CREATOR = new ReadResultCreator();

        private final String[] mProperties;
        private final List<HealthData> mRows;

        ReadResult(String[] properties, List<HealthData> rows) {
            mProperties = properties;
            mRows = rows;
        }

        ReadResult(Parcel parcel) {
            super(parcel);
            mProperties = parcel.createStringArray();
            mRows = parcel.createTypedArrayList(HealthData.CREATOR);
        }

        /**
         * One column per requested property, in the request's order; a property a record lacks
         * reads as null. The caller closes the cursor.
         */
        public Cursor getResultCursor() {
            MatrixCursor cursor = new MatrixCursor(mProperties);
            for (HealthData row : mRows) {
                Object[] values = new Object[mProperties.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = row.mValues.get(mProperties[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeStringArray(mProperties);
            dest.writeTypedList(mRows);
        }
    }

    /**
     * The result of an aggregate request, which the callers never make; it carries nothing beyond
     * the base result.
     */
    public static class AggregateResult extends HealthResultHolder.BaseResult {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<AggregateResult> CREATOR = new AggregateResultCreator();

        AggregateResult(Parcel parcel) {
            super(parcel);
        }
    }
}
