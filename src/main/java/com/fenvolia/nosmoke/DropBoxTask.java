package com.fenvolia.nosmoke;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.fenvolia.nosmoke.db.DBSmokingHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Dropbox backup or restore of the database file (the one Utils.backup() copies), run off the
 * main thread once the sign-in gave a token: a backup uploads it to the app's Dropbox folder, a
 * restore downloads it into memory and, back on the main thread as Utils.restore() runs, copies it
 * over the database and marks the main screen dirty. Each ends with the toast the local backup
 * shows.
 */
class DropBoxTask extends AsyncTask<Void, Void, Integer> {

    static final String BACKUP_PATH = "/backup.db";

    private final MainActivity mActivity;
    private final DbxClientV2 mClient;
    private final boolean mIsRestore;
    private byte[] mDownload;

    DropBoxTask(MainActivity activity, DbxClientV2 client, boolean isRestore) {
        mActivity = activity;
        mClient = client;
        mIsRestore = isRestore;
    }

    /** Answers the string id of the toast to show. */
    @Override
    protected Integer doInBackground(Void... params) {
        File database = new File(DBSmokingHelper.getDatabaseFileName());
        if (!mIsRestore) {
            try (InputStream in = new FileInputStream(database)) {
                mClient.files().uploadBuilder(BACKUP_PATH).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
                return R.string.data_backup_finished;
            } catch (Exception e) {
                return R.string.data_backup_failed;
            }
        }
        try {
            // Only the download runs here: the database is written in onPostExecute, on the main
            // thread that reads it.
            DbxDownloader<FileMetadata> downloader = mClient.files().download(BACKUP_PATH);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            downloader.download(out);
            mDownload = out.toByteArray();
            return R.string.data_restore_finished;
        } catch (DownloadErrorException e) {
            if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound()) {
                return R.string.data_restore_no_backup_file;
            }
            return R.string.data_restore_failed;
        } catch (Exception e) {
            return R.string.data_restore_failed;
        }
    }

    @Override
    protected void onPostExecute(Integer message) {
        if (mDownload != null) {
            try (OutputStream out = new FileOutputStream(DBSmokingHelper.getDatabaseFileName())) {
                out.write(mDownload);
            } catch (IOException e) {
                message = R.string.data_restore_failed;
            }
        }
        Context context = MainApplication.getContext();
        Toast.makeText(context, context.getResources().getString(message), Toast.LENGTH_SHORT).show();
        if (mIsRestore) {
            mActivity.setDirty(true);
        }
    }
}
