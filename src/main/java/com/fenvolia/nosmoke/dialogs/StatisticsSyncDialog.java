/*
 * Lets the user pull health data into the app's statistics with one tap. Each tap on the sync row
 * replaces the HealthManager connection, with this view registered as its listener. Once
 * connected, it requests the user profile and the exercise records. A result cursor triggers a
 * bounce on the check icon, a hand-off to HealthSync.sync and a completion toast, while a failed
 * connection only shows a toast. The owner can call disconnect() to release the current
 * connection.
 */
package com.fenvolia.nosmoke.dialogs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.shealth.HealthListener;
import com.fenvolia.nosmoke.shealth.HealthManager;
import com.fenvolia.nosmoke.shealth.HealthSync;

/**
 * 통계 데이터 동기화: 헬스 커넥터
 */
public class StatisticsSyncDialog extends LinearLayout implements HealthListener {
    /**
     * Log tag for the connection and result callbacks below.
     */
    public static final String TAG = "StatisticsSyncDialog";

    /**
     * Context 입니다.
     */
    Context mContext = null;

    /**
     * 헬스 동기화 버튼입니다.
     */
    LinearLayout mLinearLayoutSyncHealth = null;

    /**
     * 아이콘을 변경하기 위한 ImageView 입니다.
     */
    ImageView mImageViewCheck = null;

    /**
     * Stays null until the first tap and is replaced on every sync.
     */
    HealthManager mHealthManager = null;

    public StatisticsSyncDialog(Context context) {
        super(context);
        init(context);
    }

    public StatisticsSyncDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatisticsSyncDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The null check lets the owner call this before any sync has started.
     */
    public void disconnect() {
        if (mHealthManager != null) {
            mHealthManager.disconnect();
        }
    }

    /**
     * 초기화 작업입니다.
     *
     * @param context Context
     */
    void init(Context context) {
        // Kept for the toasts, the resource lookups and the connect call that happen later in
        // callbacks.
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.statistics_sync_dialog, this, true);

        mLinearLayoutSyncHealth = (LinearLayout) view.findViewById(R.id.ll_sync_shealth);
        mImageViewCheck = (ImageView) view.findViewById(R.id.iv_sync_check);

        mLinearLayoutSyncHealth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sync();
            }
        });
    }

    /**
     * 헬스 데이터를 동기화 합니다.
     */
    private void sync() {
        // Each tap disconnects the earlier manager, then creates and connects a new one. Results
        // come back through the HealthListener callbacks below.
        disconnect();
        mHealthManager = new HealthManager();
        mHealthManager.setOnConnectedListener(this);
        mHealthManager.connect(mContext);
    }

    @Override
    public void onConnected() {
        Log.i(TAG, "---* onConnected()");
        // Runs once the connection started in sync() is up, and starts the profile read and
        // the exercise read.
        mHealthManager.getHealthUserProfile();
        mHealthManager.readExercises();
    }

    @Override
    public void onConnectFailed() {
        Log.i(TAG, "---* onConnectFailed()");
        // Only a toast is shown; the check icon keeps its current alpha.
        Toast.makeText(mContext, mContext.getResources().getString(R.string.shealth_sync_failed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResult(Cursor result) {
        Log.i(TAG, "---* onResult()");
        // Sets the check icon to full opacity to mark a successful sync.
        mImageViewCheck.setAlpha(1.0f);

        // Show bounce effect for check button.
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(
            ObjectAnimator.ofFloat(mImageViewCheck, "scaleX", 0.6f, 1f),
            ObjectAnimator.ofFloat(mImageViewCheck, "scaleY", 0.6f, 1f)
        );

        // Scales from 0.6 to 1 over 200 ms; the overshoot interpolator briefly grows the icon past
        // full size before it settles.
        scaleSet.setDuration(200);
        scaleSet.setInterpolator(new OvershootInterpolator());
        scaleSet.start();

        // The cursor is passed on as delivered, and the completion toast appears only after this
        // call returns.
        HealthSync.sync(mContext, result);

        Toast.makeText(mContext, mContext.getResources().getString(R.string.shealth_sync_completed), Toast.LENGTH_LONG).show();
    }
}
