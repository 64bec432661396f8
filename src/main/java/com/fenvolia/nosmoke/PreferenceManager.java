/*
 * Stores the user's quit-smoking profile and the notification, widget, exercise, drinking and
 * currency settings in one private SharedPreferences file, and derives money, cigarette-count,
 * time and life-expectancy figures from those values. A single lazily created instance, reached
 * through getInstance, owns one SharedPreferences handle and one Editor. Every setter puts its
 * values into that shared Editor and then calls commit, so each write is stored synchronously
 * before the setter returns. Getters read straight from the preferences and supply a default;
 * several defaults are localized strings, and the price and lifespans are parsed from resources
 * when the instance is built. The calculation methods first call getSettingInfo, then work from
 * the start date, stop date, daily count, pack price and minutes per cigarette it returns.
 */
package com.fenvolia.nosmoke;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Locale;

public class PreferenceManager {
	
	/**
	 * Preference keys. The string value is the name stored on disk, so changing a value makes data
	 * saved under the old name unreachable.
	 */
	public static final String NICKNAME_KEY = "NICKNAME";
	public static final String RESOLUTION_KEY = "RESOLUTION";
	public static final String MALE_KEY = "MALE";
	public static final String AGE_KEY = "AGE";
    public static final String IMAGE_KEY = "IMAGE";
    public static final String STARTDATE_KEY = "STARTDATE";
    public static final String STOPDATE_KEY = "STOPDATE";
    /**
     * Holds the drinking-free time in milliseconds, written by setDrinkingFreeTime and read by
     * getDrinkingFreeTime.
     */
    public static final String STOP_DRINKING_KET = "STOPDRINKING";
    public static final String BIRTHDATE_KEY = "BIRTHDATE";
    public static final String DAYSPEND_KEY = "DAYSPEND";
    public static final String PRICE_KEY = "PRICE";
    public static final String AVERAGE_TIME = "AVERAGETIME";
    public static final String NOTIFICATION_KEY = "NOTIFICATION";
    public static final String NOTIFICATION_BAR_KEY = "NOTIBAR";
    /**
     * setNotiMsg and getNotificationMessage build their keys with String.format("NOTIMSG%d_KEY",
     * index) instead of reading these constants. For index 3, for example, the stored key is
     * "NOTIMSG3_KEY".
     */
    public static final String NOTIMSG1_KEY = "NOTIMSG1";
    public static final String NOTIMSG2_KEY = "NOTIMSG2";
    public static final String NOTIMSG3_KEY = "NOTIMSG3";
    public static final String NOTIMSG4_KEY = "NOTIMSG4";
    public static final String NOTIMSG5_KEY = "NOTIMSG5";
    public static final String NOTIMSG6_KEY = "NOTIMSG6";
    public static final String NOTIMSG7_KEY = "NOTIMSG7";
    public static final String NOTIMSG8_KEY = "NOTIMSG8";
    public static final String NOTIMSG9_KEY = "NOTIMSG9";
    public static final String NOTIMSG10_KEY = "NOTIMSG10";

    public static final String PERIOD_KEY = "PERIOD";
    public static final String PERIOD_INDEX_KEY = "PERIODI";
    public static final String NOTIFICATION_CYCLE_KEY = "NOTICYCLE";
    public static final String NOTIFICATION_CYCLE_FLAG_KEY = "ISCYCLE";
    public static final String NOTIFICATION_INDEX = "NOTIINDEX";

    /**
     * Widget flags, addressed by index in setWidgetEnabled and getWidgetEnabled: 0 and 1 for 4x2,
     * 2 and 3 for 4x1, 4 and 5 for 5x2.
     */
    public static final String APPWIDGET_4x2_ENABLED = "WIDGET42";
    public static final String APPWIDGET_4x2T_ENABLED = "WIDGET42T";

    public static final String APPWIDGET_4x1_ENABLED = "WIDGET41";
    public static final String APPWIDGET_4x1T_ENABLED = "WIDGET41T";

    public static final String APPWIDGET_5x2_ENABLED = "WIDGET52";
    public static final String APPWIDGET_5x2T_ENABLED = "WIDGET52T";

    /**
     * Backs isFirstLaunch, which returns true until setFirstLaunch stores false.
     */
    public static final String APP_LAUNCH_AD_FIRST_LAUNCH = "ADFIRST";

    public static final String NICKNAME_COLOR_KEY = "NICKNAMECOLOR";
    public static final String RESOLUTION_COLOR_KEY = "RESOLUTIONCOLOR";

    /**
     * FIRST_LAUNCH_KEY backs getShowIntro and STOPDATE_FIRST_LAUNCH_KEY backs
     * getStopDateFirstLaunch. Both default to DEFAULT_FIRST.
     */
    public static final String FIRST_LAUNCH_KEY = "FIRST";
    public static final String STOPDATE_FIRST_LAUNCH_KEY = "FIRST1";

    public static final String EXERCISE_TYPE0_KEY = "EXERCISE_TYPE0";
    public static final String EXERCISE_TYPE1_KEY = "EXERCISE_TYPE1";
    public static final String EXERCISE_TYPE2_KEY = "EXERCISE_TYPE2";
    public static final String EXERCISE_TYPE3_KEY = "EXERCISE_TYPE3";
    public static final String EXERCISE_TYPE4_KEY = "EXERCISE_TYPE4";

    public static final String ALCOHOL_TYPE0_KEY = "ALCOHOL_TYPE0";
    public static final String ALCOHOL_TYPE1_KEY = "ALCOHOL_TYPE1";
    public static final String ALCOHOL_TYPE2_KEY = "ALCOHOL_TYPE2";
    public static final String ALCOHOL_TYPE3_KEY = "ALCOHOL_TYPE3";
    public static final String ALCOHOL_TYPE4_KEY = "ALCOHOL_TYPE4";

    public static final String LAST_EXERCISE_TYPE_KEY = "LAST_EXERCISE";
    public static final String LAST_EXERCISE_TIME_KEY = "LAST_EXERCISE_TIME";

    public static final String LAST_ALCOHOL_TYPE_KEY = "LAST_ALCOHOL";
    public static final String LAST_BOTTLE_COUNT_KEY = "LAST_BOTTLE";
    public static final String LAST_GLASS_COUNT_KEY = "LAST_GLASS";
    public static final String LAST_BOTTLE_MODE_KEY = "LAST_BOTTLE_MODE";

    public static final String LAST_SMOKING_COUNT_KEY = "LAST_SMOKING";
    public static final String SMOKE_FREE_MODE_KEY = "SMOKEFREEMODE";

    public static final String CUSTOM_CURRENCY_LANGUAGE_KEY = "CURRENCYL";
    public static final String CUSTOM_CURRENCY_COUNTRY_KEY = "CURRENCYC";

    public static final String LAST_MEMO_WORKOUT_KEY = "LASTWORKOUTMEMO";
    public static final String LAST_MEMO_DRINKING_KEY = "LASTDRINKINGMEMO";
    public static final String LAST_MEMO_SMOKING_KEY = "LASTSMOKINGMEMO";
    public static final String LEVEL_KEY = "LEVEL";
    public static final String PRICE_OLD_KEY = "PRICEOLD";
    public static final String REDUCED_TIME = "REDUCEDTIME";
    public static final String NIGHT_START_HOUR = "NIGHTSTARTHOUR";
    public static final String NIGHT_START_MINUTE = "NIGHTSTARTMINUTE";
    public static final String NIGHT_STOP_HOUR = "NIGHTSTOPHOUR";
    public static final String NIGHT_STOP_MINUTE = "NIGHTSTOPMINUTE";

    public static final String LITE_PAGE_COUNT_KEY = "PAGECOUNT";
    public static final String LITE_BAR_COUNT_KEY = "BARCOUNT";

	/**
	 * Name of the SharedPreferences file that holds every key above.
	 */
	public static final String PREFERENCE_NAME = "NSM";
	public static final int DEFAULT_AGE = 30;
	public static final boolean DEFAULT_MALE = true;
    public static final String DEFAULT_IMAGE = "";
    /**
     * One hour in milliseconds (3,600,000), returned by getPeriod until a period is saved.
     */
    public static final long DEFAULT_PERIOD = 60 * 60 * 1000;//1 hour
    public static final int DEFAULT_PERIOD_INDEX = 1;
    public static final int DEFAULT_NOTIFICATION_CYCLE = 60;
    public static final int DEFAULT_NIGHT_START_HOUR = 22;
    public static final int DEFAULT_NIGHT_START_MINUTE = 0;
    public static final int DEFAULT_NIGHT_STOP_HOUR = 8;
    public static final int DEFAULT_NIGHT_STOP_MINUTE = 0;
    /**
     * Life lost per cigarette in milliseconds (300,000). getReduceLifeSpan multiplies it by the
     * total cigarette count.
     */
    public static long DEFAULT_REDUCED_TIME = 5 * 60 * 1000; // 5 minutes
    public static boolean DEFAULT_FIRST = true;
    public static final boolean DEFAULT_NOTIFICATION_CYCLE_FLAG = false;
    public static final int DEFAULT_AVERAGE_TIME = 5;
    public static final int DEFAULT_DAYSPEND = 20;
    public static final boolean DEFAULT_NOTIFICATION = false;
    public static final boolean DEFAULT_NOTIFICATION_BAR = false;
    public static final int DEFAULT_NOTIFICATION_INDEX = 0;
    public static final int DEFAULT_LAST_EXERCISE_TYPE = 0;
    public static final int DEFAULT_LAST_EXERCISE_TIME = 30;
    public static final int DEFAULT_LAST_ALCOHOL_TYPE = 0;
    public static final int DEFAULT_LAST_BOTTLE_COUNT = 0;
    public static final int DEFAULT_LAST_GLASS_COUNT = 1;
    public static final boolean DEFAULT_LAST_BOTTLE_MODE = false;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    static volatile PreferenceManager mInstance = null;
	/**
	 * The constructor overwrites both literals with values parsed from resources. getAverageAge
	 * returns them in years.
	 */
	private float LIFESPAN_MAN = 75.84f;
	private float LIFESPAN_WOMAN = 82.49f;
    /**
     * Fallback pack price for getPrice and getSettingInfo. The constructor replaces it with the
     * number parsed from a resource string.
     */
    public float DEFAULT_PRICE = 4500.0f;
	
	/**
	 * Localized fallbacks for nickname, resolution and the ten notification messages, filled in by
	 * the constructor.
	 */
	String mStringNickName = null;
	String mStringResolution = null;
    String mStringCustom1 = null;
    String mStringCustom2 = null;
    String mStringCustom3 = null;
    String mStringCustom4 = null;
    String mStringCustom5 = null;
    String mStringCustom6 = null;
    String mStringCustom7 = null;
    String mStringCustom8 = null;
    String mStringCustom9 = null;
    String mStringCustom10 = null;

    /**
     * The one preference handle and the one editor shared by every getter and setter. Values put
     * into mEditor are stored only when commit is called.
     */
    SharedPreferences mPreference = null;
	SharedPreferences.Editor mEditor = null;
    /**
     * Localized fallback names for the five exercise slots, which getExerciseTypeName returns when
     * no name is stored.
     */
    public String DEFAULT_EXERCISE_TYPE0;
    public String DEFAULT_EXERCISE_TYPE1;
    public String DEFAULT_EXERCISE_TYPE2;
    public String DEFAULT_EXERCISE_TYPE3;
    public String DEFAULT_EXERCISE_TYPE4;

    public String DEFAULT_ALCOHOL_TYPE0;
    public String DEFAULT_ALCOHOL_TYPE1;
    public String DEFAULT_ALCOHOL_TYPE2;
    public String DEFAULT_ALCOHOL_TYPE3;
    public String DEFAULT_ALCOHOL_TYPE4;
	/**
	 * Opens the preference file first, so the editor exists before any setter runs, then loads
	 * every localized default. If a price or lifespan resource is not numeric, Float.parseFloat
	 * throws NumberFormatException and no instance is created.
	 */
	private PreferenceManager() {
        Context context = MainApplication.getContext();
		// MODE_PRIVATE limits the file to this application.
		mPreference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		mEditor = mPreference.edit();

        mStringNickName = context.getResources().getString(R.string.setting_default_name);
        mStringResolution = context.getResources().getString(R.string.setting_default_resolution);

        mStringCustom1 = context.getResources().getString(R.string.custom_notification1_message);
        mStringCustom2 = context.getResources().getString(R.string.custom_notification2_message);
        mStringCustom3 = context.getResources().getString(R.string.custom_notification3_message);
        mStringCustom4 = context.getResources().getString(R.string.custom_notification4_message);
        mStringCustom5 = context.getResources().getString(R.string.custom_notification5_message);
        mStringCustom6 = context.getResources().getString(R.string.custom_notification6_message);
        mStringCustom7 = context.getResources().getString(R.string.custom_notification7_message);
        mStringCustom8 = context.getResources().getString(R.string.custom_notification8_message);
        mStringCustom9 = context.getResources().getString(R.string.custom_notification9_message);
        mStringCustom10 = context.getResources().getString(R.string.custom_notification10_message);

        DEFAULT_EXERCISE_TYPE0 = context.getResources().getString(R.string.exercise_type1);
        DEFAULT_EXERCISE_TYPE1 = context.getResources().getString(R.string.exercise_type2);
        DEFAULT_EXERCISE_TYPE2 = context.getResources().getString(R.string.exercise_type3);
        DEFAULT_EXERCISE_TYPE3 = context.getResources().getString(R.string.exercise_type4);
        DEFAULT_EXERCISE_TYPE4 = context.getResources().getString(R.string.exercise_type5);

        DEFAULT_ALCOHOL_TYPE0 = context.getResources().getString(R.string.drinking_type1);
        DEFAULT_ALCOHOL_TYPE1 = context.getResources().getString(R.string.drinking_type2);
        DEFAULT_ALCOHOL_TYPE2 = context.getResources().getString(R.string.drinking_type3);
        DEFAULT_ALCOHOL_TYPE3 = context.getResources().getString(R.string.drinking_type4);
        DEFAULT_ALCOHOL_TYPE4 = context.getResources().getString(R.string.drinking_type5);

        // Parsed from a resource string so the default price can differ by locale.
        DEFAULT_PRICE = Float.parseFloat(context.getResources().getString(R.string.setting_default_smoke_price));
        String lifeSpanMan = context.getResources().getString(R.string.average_lifespan_age_man);
        String lifeSpanWoman = context.getResources().getString(R.string.average_lifespan_age_woman);

        LIFESPAN_MAN = Float.parseFloat(lifeSpanMan);
        LIFESPAN_WOMAN = Float.parseFloat(lifeSpanWoman);
	}
	
	/**
	 * Creates the instance on first use. The second null check inside the lock stops two threads
	 * that both saw null from each building an instance; the private constructor leaves this the
	 * only way to get one.
	 */
	public static PreferenceManager getInstance() {
		if (mInstance == null) {
			synchronized (PreferenceManager.class) {
				if (mInstance == null) {
					mInstance = new PreferenceManager();
				}
			}
		}
		return mInstance;
	}

	public void setResolution(String data) {
		mEditor.putString(RESOLUTION_KEY, data);
		mEditor.commit();
	}

	/**
	 * Falls back to the localized default resolution when none is saved.
	 */
	public String getResolution() {
		return mPreference.getString(RESOLUTION_KEY, mStringResolution);
	}

    public void setResolutionColor(int color) {
        mEditor.putInt(RESOLUTION_COLOR_KEY, color);
        mEditor.commit();
    }

    /**
     * Defaults to Color.WHITE when no color is saved.
     */
    public int getResolutionColor() {
        return mPreference.getInt(RESOLUTION_COLOR_KEY, Color.WHITE);
    }

	public void setGender(boolean isMale) {
		mEditor.putBoolean(MALE_KEY, isMale);
		mEditor.commit();
	}

	/**
	 * true means male and is the default. getAverageAge uses it to pick a lifespan.
	 */
	public boolean getGender() {
		return mPreference.getBoolean(MALE_KEY, DEFAULT_MALE);
	}
	
	public void setShowIntro(boolean data) {
		mEditor.putBoolean(FIRST_LAUNCH_KEY, data);
		mEditor.commit();
	}

    public void setStopDateFirstLaunch(boolean data) {
        mEditor.putBoolean(STOPDATE_FIRST_LAUNCH_KEY, data);
        mEditor.commit();
    }
	
	public boolean getShowIntro() {
		return mPreference.getBoolean(FIRST_LAUNCH_KEY, DEFAULT_FIRST);
	}

    public boolean getStopDateFirstLaunch() {
        return mPreference.getBoolean(STOPDATE_FIRST_LAUNCH_KEY, DEFAULT_FIRST);
    }
	
	/**
	 * AGE_KEY is read back only by getSettingInfo. getAge below derives the age from the birth
	 * date and ignores this value.
	 */
	public void setAge(int data) {
		mEditor.putInt(AGE_KEY, data);
		mEditor.commit();
	}

	/**
	 * Subtracts the birth year from the current year, then takes one off if this year's birthday
	 * has not come yet. Birth month index 6 with current month index 2 gives one year less than
	 * the plain difference. With no saved birth date, getBirthDate gives 35 years ago, so the
	 * result is 35.
	 */
	public int getAge() {
        Calendar calendar = Calendar.getInstance();
        long birthDate = getBirthDate();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(birthDate);
        int y = calendar.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
        // The birthday is still ahead when the current month is earlier, or when the month is the
        // same and the current day is earlier. On the birthday itself the full difference is kept.
        if (calendar.get(Calendar.MONTH) < cal.get(Calendar.MONTH) ||
                (calendar.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
                        calendar.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH))) {
            y--;
        }

		return y;
	}

    public void setDaySpend(int data) {
        mEditor.putInt(DAYSPEND_KEY, data);
        mEditor.commit();
    }

    public int getDaySpend() {
        return mPreference.getInt(DAYSPEND_KEY, DEFAULT_DAYSPEND);
    }

	/**
	 * Writes all the profile fields in one commit. The birth date and the reduced time are not
	 * part of this write and keep their own setters.
	 */
	public void setSettingInfo(SettingInfo data) {
		mEditor.putString(NICKNAME_KEY, data.mNickname);
		mEditor.putString(RESOLUTION_KEY, data.mResolution);
		mEditor.putBoolean(MALE_KEY, data.mMale);
        mEditor.putInt(AGE_KEY, data.mAge);
        mEditor.putString(IMAGE_KEY, data.mImage);
        mEditor.putLong(STOPDATE_KEY, data.mStopDate);
        mEditor.putLong(STARTDATE_KEY, data.mStartDate);
        mEditor.putInt(DAYSPEND_KEY, data.mDaySpend);
        mEditor.putFloat(PRICE_KEY, data.mPrice);
        mEditor.putFloat(PRICE_OLD_KEY, data.mPriceOld);
        mEditor.putInt(AVERAGE_TIME, data.mAverageTime);
		mEditor.commit();
	}
	
	/**
	 * Builds a fresh SettingInfo on each call, with defaults for missing keys. Every calculation
	 * method below starts here, so a change to a default here changes all of their results.
	 */
	public SettingInfo getSettingInfo() {
		SettingInfo info = new SettingInfo();
        long currentTime = System.currentTimeMillis();
		info.mNickname = mPreference.getString(NICKNAME_KEY, mStringNickName);
		info.mResolution = mPreference.getString(RESOLUTION_KEY, mStringResolution);
		info.mMale = mPreference.getBoolean(MALE_KEY, DEFAULT_MALE);
        info.mAge = mPreference.getInt(AGE_KEY, DEFAULT_AGE);
        info.mImage = mPreference.getString(IMAGE_KEY, DEFAULT_IMAGE);
        // Delegates to getStartDate, so a missing start date becomes 1 January 2000.
        info.mStartDate = getStartDate();
        // A missing stop date becomes the current time, so the span from start to stop runs up to
        // now until a stop date is saved.
        info.mStopDate = mPreference.getLong(STOPDATE_KEY, currentTime);
        info.mBirthDate = getBirthDate();
        info.mDaySpend = mPreference.getInt(DAYSPEND_KEY, DEFAULT_DAYSPEND);

        // getFloat throws ClassCastException when the key holds a value of another type. The catch
        // branch re-reads the price as an int and rewrites both keys as floats, so later calls
        // take the normal path.
        try {
            info.mPrice = mPreference.getFloat(PRICE_KEY, DEFAULT_PRICE);
            info.mPriceOld = mPreference.getFloat(PRICE_OLD_KEY, DEFAULT_PRICE);
        } catch (ClassCastException e) {
            // older versions stored the price as an int; migrate it to float
            info.mPrice = mPreference.getInt(PRICE_KEY, (int)DEFAULT_PRICE);
            // After the migration the old and current prices are equal, so getLostPriceEx charges
            // one rate on both sides of its boundary.
            info.mPriceOld = info.mPrice;
            mEditor.putFloat(PRICE_KEY, info.mPrice);
            mEditor.putFloat(PRICE_OLD_KEY, info.mPriceOld);
            mEditor.commit();
        }

        info.mAverageTime = mPreference.getInt(AVERAGE_TIME, DEFAULT_AVERAGE_TIME);
        info.mReducedTime = mPreference.getLong(REDUCED_TIME, DEFAULT_REDUCED_TIME);

		return info;
	}
	
	public void setNickname(String data) {
		mEditor.putString(NICKNAME_KEY, data);
		mEditor.commit();
	}

	public String getNickname() {
		return mPreference.getString(NICKNAME_KEY, mStringNickName);
	}

    public void setNicknameColor(int color) {
        mEditor.putInt(NICKNAME_COLOR_KEY, color);
        mEditor.commit();
    }

    public int getNicknameColor() {
        return mPreference.getInt(NICKNAME_COLOR_KEY, Color.WHITE);
    }

	public void setImagePath(String data) {
		mEditor.putString(IMAGE_KEY, data);
		mEditor.commit();
	}
	
	public String getImagePath() {
		return mPreference.getString(IMAGE_KEY, DEFAULT_IMAGE);
	}

    public void setDrinkingFreeTime(long time) {
        mEditor.putLong(STOP_DRINKING_KET, time);
        mEditor.commit();
    }

    /**
     * Returns the current time when nothing is saved.
     */
    public long getDrinkingFreeTime() {
        long currentTime = System.currentTimeMillis();
        return mPreference.getLong(STOP_DRINKING_KET, currentTime);
    }

	public void setStopDate(long data) {
		mEditor.putLong(STOPDATE_KEY, data);
		mEditor.commit();
	}
	
	/**
	 * Defaults to the current time, so the elapsed time since stopping is zero until a stop date
	 * is stored.
	 */
	public long getStopDate() {
        long currentTime = System.currentTimeMillis();
		return mPreference.getLong(STOPDATE_KEY, currentTime);
	}

    public void setStartDate(long data) {
        mEditor.putLong(STARTDATE_KEY, data);
        mEditor.commit();
    }

    /**
     * The default is 1 January 2000 at the current time of day, because only year, month and day
     * are set on a calendar built for now.
     */
    public long getStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2000);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return mPreference.getLong(STARTDATE_KEY, calendar.getTimeInMillis());
    }

    public void setBirthDate(long data) {
        mEditor.putLong(BIRTHDATE_KEY, data);
        mEditor.commit();
    }

    /**
     * The default is exactly 35 years before now.
     */
    public long getBirthDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -35);
        return mPreference.getLong(BIRTHDATE_KEY, calendar.getTimeInMillis());
    }

    /**
     * Stores the start of the window in which notifications are skipped. The hour and minute go
     * into separate keys in one commit.
     */
    public void setNotificationExceptionStartTime(int hour, int minute) {
        mEditor.putInt(NIGHT_START_HOUR, hour);
        mEditor.putInt(NIGHT_START_MINUTE, minute);
        mEditor.commit();
    }

    public void setNotificationExceptionStopTime(int hour, int minute) {
        mEditor.putInt(NIGHT_STOP_HOUR, hour);
        mEditor.putInt(NIGHT_STOP_MINUTE, minute);
        mEditor.commit();
    }

    /**
     * Together with the stop getters, gives a default window from 22:00 to 08:00.
     */
    public int getNotificationExceptionStartHour() {
        return mPreference.getInt(NIGHT_START_HOUR, DEFAULT_NIGHT_START_HOUR);
    }

    public int getNotificationExceptionStartMinute() {
        return mPreference.getInt(NIGHT_START_MINUTE, DEFAULT_NIGHT_START_MINUTE);
    }

    public int getNotificationExceptionStopHour() {
        return mPreference.getInt(NIGHT_STOP_HOUR, DEFAULT_NIGHT_STOP_HOUR);
    }

    public int getNotificationExceptionStopMinute() {
        return mPreference.getInt(NIGHT_STOP_MINUTE, DEFAULT_NIGHT_STOP_MINUTE);
    }

    public void setAverageTime(int data) {
        mEditor.putInt(AVERAGE_TIME, data);
        mEditor.commit();
    }

    /**
     * Minutes per cigarette. getLostTime, getUnitForSaveTime and getSaveTime multiply it by 60,000
     * to get milliseconds.
     */
    public int getAverageTime() {
        return mPreference.getInt(AVERAGE_TIME, DEFAULT_AVERAGE_TIME);
    }

    public void setReducedTime(long data) {
        mEditor.putLong(REDUCED_TIME, data);
        mEditor.commit();
    }

    public long getReducedTime() {
        return mPreference.getLong(REDUCED_TIME, DEFAULT_REDUCED_TIME);
    }

    public void setPriceOld(float data) {
        mEditor.putFloat(PRICE_OLD_KEY, data);
        mEditor.commit();
    }

    /**
     * Falls back to the current price, so getLostPriceEx charges one rate until an old price is
     * stored.
     */
    public float getPriceOld() {
        return mPreference.getFloat(PRICE_OLD_KEY, getPrice());
    }

    public void setPrice(float data) {
        mEditor.putFloat(PRICE_KEY, data);
        mEditor.commit();
    }

    public float getPrice() {
        return mPreference.getFloat(PRICE_KEY, DEFAULT_PRICE);
    }

    /**
     * The key is built from the index, so any int, even outside 1 to 10, makes its own key.
     */
    public void setNotiMsg(int index, String data) {
        String notifyMsgKey = String.format("NOTIMSG%d_KEY", index);
        mEditor.putString(notifyMsgKey, data);
        mEditor.commit();
    }

    /**
     * Indexes 2 to 10 pick the matching localized default. Every other index, including 1, 0 and
     * 11, falls back to the first message.
     */
    public String getNotificationMessage(int index) {
        String notifyMsgKey = String.format("NOTIMSG%d_KEY", index);
        String defaultMsg = mStringCustom1;

        if (index == 2)
            defaultMsg = mStringCustom2;
        else if (index == 3)
            defaultMsg = mStringCustom3;
        else if (index == 4)
            defaultMsg = mStringCustom4;
        else if (index == 5)
            defaultMsg = mStringCustom5;
        else if (index == 6)
            defaultMsg = mStringCustom6;
        else if (index == 7)
            defaultMsg = mStringCustom7;
        else if (index == 8)
            defaultMsg = mStringCustom8;
        else if (index == 9)
            defaultMsg = mStringCustom9;
        else if (index == 10)
            defaultMsg = mStringCustom10;

        return mPreference.getString(notifyMsgKey, defaultMsg);
    }

    /**
     * Money spent from the start date to the stop date at the current price. The day rate comes
     * from the per-pack price scaled by cigarettes per day over 20.
     */
    public long getLostPrice() {
        SettingInfo info = getSettingInfo();
        long timeDelta = info.mStopDate - info.mStartDate;
        int day = (int) (timeDelta / (24 * 3600 * 1000));
        // The leftover milliseconds of the partial day, turned into a fraction of a day below.
        int partialDayMs = (int) (timeDelta % (24 * 3600 * 1000));
        // Price 4500 and 10 a day give 4500 × 10/20 = 2250 per day.
        float pricePerDay = info.mPrice * ((float)info.mDaySpend / (float)20);

        // Adds the full days and the partial day at the same daily rate. With 2250 per day over
        // 3.5 days, 6750 + 1125 = 7875, and the cast to long then drops any fraction.
        return (long)(pricePerDay * (float)day
                    + pricePerDay * ((float)partialDayMs / (float)(24 * 3600 * 1000)));
    }
	
    // Time before 2015 is charged at the old price, time after it at the current price.
	public long getLostPriceEx() {
        SettingInfo info = getSettingInfo();
        Calendar calendar = Calendar.getInstance();
        // The boundary is midnight starting 1 January 2015 in the default time zone. The old price
        // applies before it and the current price after it.
        calendar.set(2015, Calendar.JANUARY, 1, 0, 0, 0);
        long year2015 = calendar.getTimeInMillis();

        float pricePerDayOld = info.mPriceOld * ((float)info.mDaySpend / (float)20);
        float pricePerDay = info.mPrice * ((float)info.mDaySpend / (float)20);

        long result = 0;

        // Three cases: both dates before the boundary use only the old rate; a span that crosses
        // it is split there; a start at or after it uses only the current rate.
        if (info.mStartDate < year2015) {
            if (info.mStopDate < year2015) {
                long timeDelta = info.mStopDate - info.mStartDate;
                int day = (int) (timeDelta / (24 * 3600 * 1000));
                int partialDayMs = (int) (timeDelta % (24 * 3600 * 1000));
                result = (long)(pricePerDayOld * (float)day
                        + pricePerDayOld * ((float)partialDayMs / (float)(24 * 3600 * 1000)));
            } else {
                // Example: start 10 days before the boundary, stop 5 days after, 20 a day, old
                // price 2500 and price 4500. That gives 10 × 2500 + 5 × 4500 = 47,500.
                long timeDeltaOld = calendar.getTimeInMillis() - info.mStartDate;
                int dayOld = (int) (timeDeltaOld / (24 * 3600 * 1000));
                int partialDayMsOld = (int) (timeDeltaOld % (24 * 3600 * 1000));

                long timeDelta2015 = info.mStopDate - calendar.getTimeInMillis();
                int day2015 = (int) (timeDelta2015 / (24 * 3600 * 1000));
                int partialDayMs2015 = (int) (timeDelta2015 % (24 * 3600 * 1000));

                result = (long)(pricePerDayOld * (float)dayOld
                        + pricePerDayOld * ((float)partialDayMsOld / (float)(24 * 3600 * 1000))
                        + pricePerDay * (float)day2015
                        + pricePerDay * ((float)partialDayMs2015 / (float)(24 * 3600 * 1000)));
            }
        } else {
            // The same formula as getLostPrice, at the current price.
            long timeDelta = info.mStopDate - info.mStartDate;
            int day = (int) (timeDelta / (24 * 3600 * 1000));
            int partialDayMs = (int) (timeDelta % (24 * 3600 * 1000));

            result = (long)(pricePerDay * (float)day
                    + pricePerDay * ((float)partialDayMs / (float)(24 * 3600 * 1000)));
        }

        return result;
    }

    /**
     * Cigarettes smoked from start to stop at the daily count, counting whole days only. 20 a day
     * over 10.9 days gives 200.
     */
    public long getTotalSmokeCount() {
        SettingInfo info = getSettingInfo();
        long timeDelta = info.mStopDate - info.mStartDate;
        int day = (int) (timeDelta / (24 * 3600 * 1000));
        return (info.mDaySpend * day);
    }

    /**
     * Uses the same formula as getTotalSmokeCount, so the two return the same value.
     */
    public long getExpectTotalSmokeCount() {
        SettingInfo info = getSettingInfo();
        long timeDelta = info.mStopDate - info.mStartDate;
        int day = (int) (timeDelta / (24 * 3600 * 1000));
        return (info.mDaySpend * day);
    }

    /**
     * Time spent smoking from start to stop, in milliseconds. 5 minutes × 20 a day is 6,000,000 ms
     * a day, so 2.5 days give 15,000,000 ms.
     */
    public long getLostTime() {
        SettingInfo info = getSettingInfo();
        long msForOneSmoke = (info.mAverageTime * 60 * 1000);
        long msForOneDay = info.mDaySpend * msForOneSmoke;
        long timeDelta = info.mStopDate - info.mStartDate;
        int day = (int) (timeDelta / (24 * 3600 * 1000));
        int partialDayMs = (int) (timeDelta % (24 * 3600 * 1000));

        return (long)(msForOneDay * day + msForOneDay * ((float)partialDayMs / (float)(24 * 3600 * 1000)));
	}

    /**
     * Money saved since the stop date, counting whole days only. Price 4500 and 20 a day give 4500
     * per day, so 3 days and a few hours give 13,500.
     */
    public long getSavePrice() {
        SettingInfo info = getSettingInfo();
        long currentTime = System.currentTimeMillis();
        // The price is that of a pack of 20, as in getUnitForSavePrice.
        float price = info.mPrice / (float)20 * (float)info.mDaySpend;
        int day = (int) ((currentTime - info.mStopDate) / (24 * 3600 * 1000));

        return (long)(price * day);
    }

    /**
     * Saving per second at the current price, for a counter that grows continuously. 4500 per day
     * / 86,400 ≈ 0.052 per second.
     */
    public float getUnitForSavePrice() {
        SettingInfo info = getSettingInfo();
        float pricePerDay = info.mPrice / (float)20 * (float)info.mDaySpend;
        return pricePerDay / (24.0f * 3600.0f);
    }

    /**
     * The same per-second rate, taken from the old price.
     */
    public float getUnitForSavePriceOld() {
        SettingInfo info = getSettingInfo();
        float pricePerDay = info.mPriceOld / (float)20 * (float)info.mDaySpend;
        return pricePerDay / (24.0f * 3600.0f);
    }

    /**
     * Milliseconds of smoking saved per second of abstinence. 5 minutes × 20 a day = 6,000,000 ms
     * a day / 86,400 ≈ 69.4.
     */
    public float getUnitForSaveTime() {
        SettingInfo info = getSettingInfo();
        float milliSecondsPerDay = info.mAverageTime * info.mDaySpend * 60 * 1000;
        return milliSecondsPerDay / (24.0f * 3600.0f);
    }

    /**
     * Milliseconds between cigarettes at the daily count. 20 a day gives 86,400,000 / 20 =
     * 4,320,000, which is 72 minutes. A count of 0 makes the long division throw
     * ArithmeticException.
     */
    public long getUnitForCount() {
        return DateUtils.DAY_IN_MILLIS / getDaySpend();
    }

    /**
     * Smoking time saved since the stop date, counting whole days only. 5 minutes × 20 a day over
     * 3 days is 18,000,000 ms, which is 5 hours.
     */
    public long getSaveTime() {
        SettingInfo info = getSettingInfo();
        long currentTime = System.currentTimeMillis();
        long msForOneSmoke = info.mAverageTime * 60 * 1000;
        int saveDays = (int) ((currentTime - info.mStopDate) / (24 * 3600 * 1000));

        return msForOneSmoke * info.mDaySpend * saveDays;
    }

	public void setCheckNotification(boolean data) {
		mEditor.putBoolean(NOTIFICATION_KEY, data);
		mEditor.commit();
	}

    public boolean getCheckNotification() {
        return mPreference.getBoolean(NOTIFICATION_KEY, DEFAULT_NOTIFICATION);
    }

    public void setUseNotificationBar(boolean data) {
        mEditor.putBoolean(NOTIFICATION_BAR_KEY, data);
        mEditor.commit();
    }

    public boolean getUseNotificationBar() {
        return mPreference.getBoolean(NOTIFICATION_BAR_KEY, DEFAULT_NOTIFICATION_BAR);
    }

    public void setPeriod(long data) {
        mEditor.putLong(PERIOD_KEY, data);
        mEditor.commit();
    }

    /**
     * Milliseconds, with a default of one hour. The index stored next to it defaults to 1.
     */
    public long getPeriod() {
        return mPreference.getLong(PERIOD_KEY, DEFAULT_PERIOD);
    }

    public void setPeriodIndex(int data) {
        mEditor.putInt(PERIOD_INDEX_KEY, data);
        mEditor.commit();
    }

    public int getPeriodIndex() {
        return mPreference.getInt(PERIOD_INDEX_KEY, DEFAULT_PERIOD_INDEX);
    }

    public void setNotificationCycle(int data) {
        mEditor.putInt(NOTIFICATION_CYCLE_KEY, data);
        mEditor.commit();
    }

    public int getNotificationCycle() {
        return mPreference.getInt(NOTIFICATION_CYCLE_KEY, DEFAULT_NOTIFICATION_CYCLE);
    }

    public void setNotificationCycleFlag(boolean data) {
        mEditor.putBoolean(NOTIFICATION_CYCLE_FLAG_KEY, data);
        mEditor.commit();
    }

    public boolean getNotificationCycleFlag() {
        return mPreference.getBoolean(NOTIFICATION_CYCLE_FLAG_KEY, DEFAULT_NOTIFICATION_CYCLE_FLAG);
    }

    /**
     * Life lost so far in milliseconds: total cigarettes times the per-cigarette reduction. 200
     * cigarettes × 300,000 ms = 60,000,000 ms.
     */
    public long getReduceLifeSpan() {
        return (getTotalSmokeCount() * getReducedTime());
    }

    /**
     * Returns the lifespan in years loaded from resources for the given gender.
     */
    public float getAverageAge(boolean isMale) {
        return isMale ? LIFESPAN_MAN : LIFESPAN_WOMAN;
    }

    public float getAverageAge() {
        boolean isMale = getGender();
        return getAverageAge(isMale);
    }

    /**
     * Converts the life lost to years by dividing by 31,536,000,000, the milliseconds in a 365-day
     * year. 60,000,000 ms gives about 0.0019.
     */
    public float getExpectedAge() {
        long reduceForYear = getReduceLifeSpan();
        return reduceForYear / 31536000000.f;
    }

    /**
     * Simulates a lifetime of the given length in years. Each simulated year also uses up that
     * year's smoking reduction, and the method returns the age reached before the time runs out.
     * data is split into whole years and a fraction, and both are turned into milliseconds.
     */
    public float getFutureExpectedAge(float data) {
        SettingInfo info = getSettingInfo();
        long years = (long)data;
        float remainYear = data - years;

        long reduceTime = getReducedTime();

        long reduceTimePerDay = info.mDaySpend * reduceTime;
        // The reduction for a day and for a 365-day year, at the daily count times the
        // per-cigarette reduction.
        long reduceTimePerYear = info.mDaySpend * 365 * reduceTime;

        long lifeTime = years * 31536000000l + (long)(remainYear * 31536000000l);
        double age = 0;
        // Each pass counts one year of age and removes one year plus that year's reduction. Once
        // no more than a year remains, the loop switches to whole days and then stops. With zero
        // reduction and data 40.5, the switch comes after 40 passes with half a year left.
        for (int y = 0; y < years; y++) {
            age += 1;
            lifeTime = lifeTime - reduceTimePerYear - 31536000000l;
            if (lifeTime <= 31536000000l) {
                // The long division happens before the casts, so only whole days are counted: half
                // a year gives 182.
                int day = (int)(double)(lifeTime / DateUtils.DAY_IN_MILLIS);
                for (int d = 0; d < day; d++) {
                    // 0.0027 is roughly 1/365 of a year. In the 40.5 example, 182 day steps run
                    // before at most one day remains, so the result is 40 + 182 × 0.0027 ≈ 40.49.
                    age += 0.0027;
                    lifeTime = lifeTime - reduceTimePerDay - DateUtils.DAY_IN_MILLIS;
                    if (lifeTime <= DateUtils.DAY_IN_MILLIS) {
                        break;
                    }
                }
                break;
            }
        }

        return (float)age;
    }

    public void setNotificationIndex(int data) {
        mEditor.putInt(NOTIFICATION_INDEX, data);
        mEditor.commit();
    }

    public int getNotificationIndex() {
        return mPreference.getInt(NOTIFICATION_INDEX, DEFAULT_NOTIFICATION_INDEX);
    }

    /**
     * True when the package name, lowercased, contains "lite" anywhere.
     */
    public boolean isLiteVersion() {
        boolean isLite = false;
        Context context = MainApplication.getContext();
        String packageName = context.getPackageName();
        packageName = packageName.toLowerCase();

        if (packageName.contains("lite")) {
            isLite = true;
        }

        return isLite;
    }

    /**
     * Reads the locale from the application's current resource configuration, not from the saved
     * currency.
     */
    public Locale getCurrentLocale() {
        Context context = MainApplication.getContext();
        return context.getResources().getConfiguration().locale;
    }

    public boolean isFirstLaunch() {
        return mPreference.getBoolean(APP_LAUNCH_AD_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean data) {
        mEditor.putBoolean(APP_LAUNCH_AD_FIRST_LAUNCH, data);
        mEditor.commit();
    }

    /**
     * Indexes 0 to 5 map to the six widget keys. Any other index puts nothing but still commits.
     */
    public void setWidgetEnabled(int index, boolean enabled) {
        if (index == 0) mEditor.putBoolean(APPWIDGET_4x2_ENABLED, enabled);
        else if (index == 1) mEditor.putBoolean(APPWIDGET_4x2T_ENABLED, enabled);
        else if (index == 2) mEditor.putBoolean(APPWIDGET_4x1_ENABLED, enabled);
        else if (index == 3) mEditor.putBoolean(APPWIDGET_4x1T_ENABLED, enabled);
        else if (index == 4) mEditor.putBoolean(APPWIDGET_5x2_ENABLED, enabled);
        else if (index == 5) mEditor.putBoolean(APPWIDGET_5x2T_ENABLED, enabled);
        mEditor.commit();
    }

    /**
     * Returns false for a missing key and for any index outside 0 to 5.
     */
    public boolean getWidgetEnabled(int index) {
        if (index == 0) return mPreference.getBoolean(APPWIDGET_4x2_ENABLED, false);
        else if (index == 1) return mPreference.getBoolean(APPWIDGET_4x2T_ENABLED, false);
        else if (index == 2) return mPreference.getBoolean(APPWIDGET_4x1_ENABLED, false);
        else if (index == 3) return mPreference.getBoolean(APPWIDGET_4x1T_ENABLED, false);
        else if (index == 4) return mPreference.getBoolean(APPWIDGET_5x2_ENABLED, false);
        else if (index == 5) return mPreference.getBoolean(APPWIDGET_5x2T_ENABLED, false);
        return false;
    }

    /**
     * Indexes outside 0 to 4 are ignored, although commit still runs.
     */
    public void setExerciseTypeName(int index, String data) {
        if (index == 0) mEditor.putString(EXERCISE_TYPE0_KEY, data);
        else if (index == 1) mEditor.putString(EXERCISE_TYPE1_KEY, data);
        else if (index == 2) mEditor.putString(EXERCISE_TYPE2_KEY, data);
        else if (index == 3) mEditor.putString(EXERCISE_TYPE3_KEY, data);
        else if (index == 4) mEditor.putString(EXERCISE_TYPE4_KEY, data);
        mEditor.commit();
    }

    /**
     * Replaces all five names in a single commit.
     */
    public void setExerciseTypeName(String str0, String str1, String str2, String str3, String str4) {
        mEditor.putString(EXERCISE_TYPE0_KEY, str0);
        mEditor.putString(EXERCISE_TYPE1_KEY, str1);
        mEditor.putString(EXERCISE_TYPE2_KEY, str2);
        mEditor.putString(EXERCISE_TYPE3_KEY, str3);
        mEditor.putString(EXERCISE_TYPE4_KEY, str4);
        mEditor.commit();
    }

    /**
     * Returns the saved name, or the localized default for that slot. An index outside 0 to 4
     * yields an empty string.
     */
    public String getExerciseTypeName(int index) {
        String result = "";
        if (index == 0) result = mPreference.getString(EXERCISE_TYPE0_KEY, DEFAULT_EXERCISE_TYPE0);
        else if (index == 1) result = mPreference.getString(EXERCISE_TYPE1_KEY, DEFAULT_EXERCISE_TYPE1);
        else if (index == 2) result = mPreference.getString(EXERCISE_TYPE2_KEY, DEFAULT_EXERCISE_TYPE2);
        else if (index == 3) result = mPreference.getString(EXERCISE_TYPE3_KEY, DEFAULT_EXERCISE_TYPE3);
        else if (index == 4) result = mPreference.getString(EXERCISE_TYPE4_KEY, DEFAULT_EXERCISE_TYPE4);
        return result;
    }

    public void setLastExerciseType(int type) {
        mEditor.putInt(LAST_EXERCISE_TYPE_KEY, type);
        mEditor.commit();
    }

    public int getLastExerciseType() {
        return mPreference.getInt(LAST_EXERCISE_TYPE_KEY, DEFAULT_LAST_EXERCISE_TYPE);
    }

    public void setLastExerciseTime(int type) {
        mEditor.putInt(LAST_EXERCISE_TIME_KEY, type);
        mEditor.commit();
    }

    public int getLastExerciseTime() {
        return mPreference.getInt(LAST_EXERCISE_TIME_KEY, DEFAULT_LAST_EXERCISE_TIME);
    }

    /**
     * Replaces all five drink names in a single commit.
     */
    public void setAlcoholTypeName(String str0, String str1, String str2, String str3, String str4) {
        mEditor.putString(ALCOHOL_TYPE0_KEY, str0);
        mEditor.putString(ALCOHOL_TYPE1_KEY, str1);
        mEditor.putString(ALCOHOL_TYPE2_KEY, str2);
        mEditor.putString(ALCOHOL_TYPE3_KEY, str3);
        mEditor.putString(ALCOHOL_TYPE4_KEY, str4);
        mEditor.commit();
    }

    /**
     * Same lookup as getExerciseTypeName: localized default per slot, and an empty string for an
     * index outside 0 to 4.
     */
    public String getAlcoholTypeName(int index) {
        String result = "";
        if (index == 0) result = mPreference.getString(ALCOHOL_TYPE0_KEY, DEFAULT_ALCOHOL_TYPE0);
        else if (index == 1) result = mPreference.getString(ALCOHOL_TYPE1_KEY, DEFAULT_ALCOHOL_TYPE1);
        else if (index == 2) result = mPreference.getString(ALCOHOL_TYPE2_KEY, DEFAULT_ALCOHOL_TYPE2);
        else if (index == 3) result = mPreference.getString(ALCOHOL_TYPE3_KEY, DEFAULT_ALCOHOL_TYPE3);
        else if (index == 4) result = mPreference.getString(ALCOHOL_TYPE4_KEY, DEFAULT_ALCOHOL_TYPE4);
        return result;
    }

    public void setLastAlcoholType(int type) {
        mEditor.putInt(LAST_ALCOHOL_TYPE_KEY, type);
        mEditor.commit();
    }

    public int getLastAlcoholType() {
        return mPreference.getInt(LAST_ALCOHOL_TYPE_KEY, DEFAULT_LAST_ALCOHOL_TYPE);
    }

    public void setLastBottleCount(int data) {
        mEditor.putInt(LAST_BOTTLE_COUNT_KEY, data);
        mEditor.commit();
    }
    /**
     * Glass count defaults to 1, while the bottle count defaults to 0.
     */
    public void setLastGlassCount(int data) {
        mEditor.putInt(LAST_GLASS_COUNT_KEY, data);
        mEditor.commit();
    }

    public int getLastBottleCount() {
        return mPreference.getInt(LAST_BOTTLE_COUNT_KEY, DEFAULT_LAST_BOTTLE_COUNT);
    }
    public int getLastGlassCount() {
        return mPreference.getInt(LAST_GLASS_COUNT_KEY, DEFAULT_LAST_GLASS_COUNT);
    }

    /**
     * The remembered choice between bottles and glasses, false by default.
     */
    public void setLastBottleMode(boolean data) {
        mEditor.putBoolean(LAST_BOTTLE_MODE_KEY, data);
        mEditor.commit();
    }

    public boolean getLastBottleMode() {
        return mPreference.getBoolean(LAST_BOTTLE_MODE_KEY, DEFAULT_LAST_BOTTLE_MODE);
    }

    public void setLastSmokingCount(int data) {
        mEditor.putInt(LAST_SMOKING_COUNT_KEY, data);
        mEditor.commit();
    }
    /**
     * Defaults to 0 by reusing DEFAULT_LAST_BOTTLE_COUNT.
     */
    public int getLastSmokingCount() {
        return mPreference.getInt(LAST_SMOKING_COUNT_KEY, DEFAULT_LAST_BOTTLE_COUNT);
    }

    public void setSmokeFreeMode(boolean data) {
        mEditor.putBoolean(SMOKE_FREE_MODE_KEY, data);
        mEditor.commit();
    }

    /**
     * Defaults to true when nothing is saved.
     */
    public boolean getSmokeFreeMode() {
        return mPreference.getBoolean(SMOKE_FREE_MODE_KEY, true);
    }

    /**
     * Stores only the language and country codes. Any variant or script in the locale is dropped.
     */
    public void setCurrency(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        mEditor.putString(CUSTOM_CURRENCY_LANGUAGE_KEY, language);
        mEditor.putString(CUSTOM_CURRENCY_COUNTRY_KEY, country);
        mEditor.commit();
    }

    /**
     * Language and country each fall back on their own to the system default. If only one was
     * saved, the result mixes the saved part with the system part.
     */
    public Locale getCurrency() {
        Locale systemLocale = Locale.getDefault();
        String savedLanguage = mPreference.getString(CUSTOM_CURRENCY_LANGUAGE_KEY, systemLocale.getLanguage());
        String savedCountry = mPreference.getString(CUSTOM_CURRENCY_COUNTRY_KEY, systemLocale.getCountry());
        return new Locale(savedLanguage, savedCountry);
    }

    public void setLastWorkoutMemo(String data) {
        mEditor.putString(LAST_MEMO_WORKOUT_KEY, data);
        mEditor.commit();
    }

    /**
     * Each memo getter returns an empty string when nothing is saved.
     */
    public String getLastWorkoutMemo() {
        return mPreference.getString(LAST_MEMO_WORKOUT_KEY, "");
    }

    public void setLastDrinkingMemo(String data) {
        mEditor.putString(LAST_MEMO_DRINKING_KEY, data);
        mEditor.commit();
    }

    public String getLastDrinkingMemo() {
        return mPreference.getString(LAST_MEMO_DRINKING_KEY, "");
    }

    public void setLastSmokingMemo(String data) {
        mEditor.putString(LAST_MEMO_SMOKING_KEY, data);
        mEditor.commit();
    }

    public String getLastSmokingMemo() {
        return mPreference.getString(LAST_MEMO_SMOKING_KEY, "");
    }

    /**
     * Both counters start at 0 when nothing is saved.
     */
    public void setLitePageCount(int data) {
        mEditor.putInt(LITE_PAGE_COUNT_KEY, data);
        mEditor.commit();
    }

    public int getLitePageCount() {
        return mPreference.getInt(LITE_PAGE_COUNT_KEY, 0);
    }

    public void setLiteBarCount(int data) {
        mEditor.putInt(LITE_BAR_COUNT_KEY, data);
        mEditor.commit();
    }

    public int getLiteBarCount() {
        return mPreference.getInt(LITE_BAR_COUNT_KEY, 0);
    }
}
