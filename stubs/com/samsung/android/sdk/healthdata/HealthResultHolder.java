package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Samsung Health SDK, which is not served anywhere: the answer to an asynchronous
 * request. The platform has answered by the time the holder exists; the listener gets the result on
 * the handler's thread (the main thread without one), after the requesting call has returned.
 */
public class HealthResultHolder<T extends HealthResultHolder.BaseResult> {
    private final T mResult;
    private final Handler mHandler;

    HealthResultHolder(T result, Handler handler) {
        mResult = result;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void setResultListener(final ResultListener<T> listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(mResult);
            }
        });
    }

    public interface ResultListener<T extends BaseResult> {
        void onResult(T result);
    }

    /**
     * What every result shares; the results the callers read carry their contents in subclasses.
     */
    public static class BaseResult implements Parcelable {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<BaseResult> CREATOR = new BaseResultCreator();

        BaseResult() {
        }

        BaseResult(Parcel parcel) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
