/*
 * Static helpers used across the app for copying files, scaling, saving and drawing bitmaps,
 * applying a font to a view tree, vibrating, converting dimensions to pixels, and formatting a
 * duration. backup and restore copy the database file named by DBSmokingHelper to and from a
 * Smokenote folder on external storage, so restore reads the file that backup wrote. Each of the
 * two reports its outcome with a toast instead of throwing.
 */
package com.fenvolia.nosmoke;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolia.nosmoke.db.DBSmokingHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class Utils {

    public static void copy(String src, String dst) throws IOException {
        copy(new File(src), new File(dst));
    }

    /**
     * Both streams are closed by try-with-resources even when a read or write throws, and the
     * exception reaches the caller. The destination is created or overwritten.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, so the loop copies chunks of up to 1024 bytes
            // until then.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    public static String getDataDir() {
        return MainApplication.getContext().getApplicationInfo().dataDir;
    }

    public static String getFileName(String path) {
        File file = new File(path);
        return file.getName();
    }

    public static Bitmap getScaledBitmap(Bitmap originBitmap, int height, float rotate) {
        int originWidth = originBitmap.getWidth();
        int originHeight = originBitmap.getHeight();
        Matrix matrix = new Matrix();

        matrix.postRotate(rotate);

        // Keeps the aspect ratio by multiplying before dividing, so integer division loses less.
        // For example, a 400x300 bitmap scaled to height 150 gets width 400*150/300 = 200.
        int width = (originWidth * height) / originHeight;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap, width, height, true);

        // Rotation is applied to the already scaled bitmap and only for a nonzero angle. With 90
        // degrees the result's width and height swap.
        if (rotate != 0)
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, width, height, matrix, true);

        return scaledBitmap;
    }

    public static void saveBitmapToPNG(String filePath, Bitmap bitmap) throws IOException {
        File file = new File(filePath);
        FileOutputStream fos = new FileOutputStream(file);

        // PNG is lossless, so the quality argument 0 does not lower image quality.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
        fos.close();
    }

    public static void setFontToAllChilds(ViewGroup viewGroup, Typeface typeface) {
        int count = viewGroup.getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = viewGroup.getChildAt(i);

            // Recurses depth-first through nested groups. Any TextView subclass, such as a Button
            // or EditText, also gets the typeface.
            if (child instanceof ViewGroup) {
                setFontToAllChilds((ViewGroup) child, typeface);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    public static void vibrate(long ms) {
        Vibrator v = (Vibrator) MainApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(ms);
    }

    /**
     * unit is a TypedValue COMPLEX_UNIT constant, and the system display metrics are used, so 10
     * dp at density 2.0 gives 20. The cast to int truncates any fraction.
     */
    public static int getPixels(int unit, float size) {
        return (int) TypedValue.applyDimension(unit, size, Resources.getSystem().getDisplayMetrics());
    }

    public static Bitmap getRoundRectColorBitmap(int width, int height, int radius, int color) {

        // ARGB_8888 keeps an alpha channel, so the corners outside the rounded rectangle stay
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        RectF rect = new RectF(0, 0, width, height);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        canvas.drawRoundRect(rect, radius, radius, paint);
        return bitmap;
    }

    public static void backup() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            // When external storage is not writable, nothing is copied and no toast is shown.
            if (sd.canWrite()) {

                File folder = new File(sd, "Smokenote");
                // mkdir returns false when the folder already exists. The result is ignored, so an
                // existing folder is reused.
                folder.mkdir();

                String currentDBPath = DBSmokingHelper.getDatabaseFileName();
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, "Smokenote//backup.db");
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // Copies the whole source file from position 0, up to its current size, into
                    // the backup file.
                    dst.transferFrom(src, 0, src.size());
                }

                Context context = MainApplication.getContext();
                Toast.makeText(context, context.getResources().getString(R.string.data_backup_finished), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

            Context context = MainApplication.getContext();
            Toast.makeText(context, context.getResources().getString(R.string.data_backup_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public static void restore() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                Context context = MainApplication.getContext();

                String currentDBPath = DBSmokingHelper.getDatabaseFileName();
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, "Smokenote/backup.db");

                // Returns early with a toast instead of opening a missing file, which would
                // otherwise end up in the generic failure toast.
                if (!backupDB.exists()) {
                    Toast.makeText(context, context.getResources().getString(R.string.data_restore_no_backup_file), Toast.LENGTH_SHORT).show();
                    return;
                }

                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                Toast.makeText(context, context.getResources().getString(R.string.data_restore_finished), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Context context = MainApplication.getContext();
            Toast.makeText(context, context.getResources().getString(R.string.data_restore_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public static String getTextFromTimeMillis(String year, String day, long timeMillis) {
        long timeUnitSecond = 1000;
        long timeUnitMinute = timeUnitSecond * 60;
        long timeUnitHour = timeUnitMinute * 60;
        long timeUnitDay = timeUnitHour * 24;
        // A year is taken as 365 days, with no leap days.
        long timeUnitYear = timeUnitDay * 365;

        // Each unit is divided out and its remainder passed on, from years down to seconds.
        // Milliseconds below one second are dropped.
        long y = timeMillis / timeUnitYear;
        timeMillis = timeMillis % timeUnitYear;

        long d = timeMillis / timeUnitDay;
        timeMillis = timeMillis % timeUnitDay;

        long h = timeMillis / timeUnitHour;
        timeMillis = timeMillis % timeUnitHour;

        long m = timeMillis / timeUnitMinute;
        timeMillis = timeMillis % timeUnitMinute;

        long s = timeMillis / timeUnitSecond;

        String elapsedTime = "";

        // Days are shown alongside years even when zero, and days alone only when nonzero. The
        // year and day labels are appended right after their numbers. For example, 90061000 ms
        // gives 1 day, 1 h, 1 m, 1 s, which with day "d" prints "1d 01:01:01".
        if (y > 0) {
            elapsedTime += String.format("%d%s %d%s ", y, year, d, day);
        } else if (d > 0) {
            elapsedTime += String.format("%d%s ", d, day);
        }

        // The hours field is always two digits or more and never rolls past 23, because whole days
        // were already removed.
        elapsedTime += String.format("%02d:%02d:%02d", h, m, s);
        return elapsedTime;
    }
}
