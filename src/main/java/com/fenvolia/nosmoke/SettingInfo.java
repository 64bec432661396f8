package com.fenvolia.nosmoke;

/**
 * A snapshot of the user's settings, filled by PreferenceManager.getSettingInfo(). Dates are in
 * milliseconds, mReducedTime too.
 */
public class SettingInfo {
    public String mNickname;
    public String mResolution;
    public boolean mMale;
    public int mAge;
    public String mImage;
    public long mStartDate;
    public long mStopDate;
    public long mBirthDate;
    public int mDaySpend;
    public float mPrice;
    public float mPriceOld;
    public int mAverageTime;
    public long mReducedTime;
}
