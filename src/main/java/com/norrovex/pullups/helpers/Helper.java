/*
 * Static helpers shared by the screens. They work with local dates, m:ss times and comma-separated
 * day lists such as "2,6,", which are stored on Workout and Setting. Other helpers check input,
 * show an error dialog, handle the soft keyboard, and check connectivity, installed packages and
 * storage permission. The last group saves view snapshots as PNG files. Several helpers read
 * App.context, so they work only after that has been set.
 */
package com.norrovex.pullups.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norrovex.pullups.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Static helpers shared by the screens: dates, m:ss times, input checks, keyboard, storage.
 */
public class Helper {

    // indexed by the day numbers of java.util.Calendar, 1 = Sunday ... 7 = Saturday
    private static final String[] DAY_NAMES = {"", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * One shared generator, used only by getRandomWithExclusion.
     */
    private static final Random random = new Random();

    // --- dates ------------------------------------------------------------

    /**
     * A new Date on the same local day at 00:00:00.000; the argument is left unchanged.
     */
    public static Date getDateWithZeroTime(Date date) {
        // Calendar.getInstance uses the default time zone, so midnight here is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * A new Date n calendar days after (n > 0) or before (n < 0) the given one, same time of day.
     */
    public static Date getPreviousOrNextNDayDate(Date date, int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // add carries into the month and year, e.g. Jan 31 plus 1 gives Feb 1 and Mar 1 minus 1
        // gives the last day of February.
        calendar.add(Calendar.DAY_OF_MONTH, n);
        return calendar.getTime();
    }

    public static long secondsBetweenDays(Date from, Date to) {
        // Whole seconds, truncated toward zero; e.g. 90,500 ms apart gives 90, and a negative
        // result means to is before from.
        return (to.getTime() - from.getTime()) / 1000;
    }

    public static String formatDateToMMddyyyy(Date date) {
        // A new formatter per call, since SimpleDateFormat is not safe to share across threads; it
        // uses the default locale and time zone.
        return new SimpleDateFormat("MM/dd/yyyy").format(date);
    }

    public static String formatDateToMdyyyy(Date date) {
        return new SimpleDateFormat("M/d/yyyy").format(date);
    }

    // --- numbers and m:ss times -------------------------------------------

    /**
     * A random int in [start, end], both inclusive, that is none of exclude (sorted ascending,
     * inside the range).
     */
    public static int getRandomWithExclusion(int start, int end, int... exclude) {
        // Draws from a range shortened by the exclusion count, then shifts past each excluded
        // value the draw reaches; e.g. start 1, end 5, exclude {2,4}: draws 1, 2, 3 become 1, 3,
        // 5.
        int value = start + random.nextInt(end - start + 1 - exclude.length);
        for (int ex : exclude) {
            if (value < ex) {
                break;
            }
            value++;
        }
        return value;
    }

    /**
     * Seconds as m:ss, e.g. 210 gives "3:30" and 0 gives "0:00".
     */
    public static String stringFromTimeInterval1(long seconds) {
        // e.g. 125 gives "2:05"; minutes are not capped, so 3600 gives "60:00".
        return (seconds / 60) + ":" + getDigitalValues((int) (seconds % 60));
    }

    /**
     * The minutes of an m:ss text, e.g. "1:30" gives "1"; a text without a colon has "0".
     */
    public static String getMinutesFromString(String mmss) {
        String value = mmss.trim();
        int colon = value.indexOf(':');
        // e.g. "12:05" gives "12"; only the first colon counts.
        return colon < 0 ? "0" : value.substring(0, colon);
    }

    /**
     * The seconds of an m:ss text, e.g. "1:30" gives "30"; a text without a colon is all seconds.
     */
    public static String getSecondsFromString(String mmss) {
        String value = mmss.trim();
        // indexOf returns -1 when there is no colon, so the substring starts at 0 and the whole
        // text is returned.
        return value.substring(value.indexOf(':') + 1);
    }

    public static String getDigitalValues(int n) {
        // Pads to two digits, e.g. 5 gives "05" and 42 stays "42".
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    public static long getNumSecondsFrommmss(String mmss) {
        // e.g. "2:05" gives 2 * 60 + 5 = 125; a non-numeric part, such as the empty minutes of
        // ":30", makes parseLong throw NumberFormatException.
        return Long.parseLong(getMinutesFromString(mmss)) * 60 + Long.parseLong(getSecondsFromString(mmss));
    }

    // --- repeat days ------------------------------------------------------

    /**
     * Day numbers as stored in Workout.repeatdays ("2,6,") to names ("Mon, Fri").
     */
    public static String getDaysNamesFromDaysNums(String daysnums) {
        StringBuilder names = new StringBuilder();
        for (String day : stringToArray(daysnums)) {
            if (names.length() > 0) {
                names.append(", ");
            }
            // Each item is parsed and used as an index into DAY_NAMES, so a number above 7 throws
            // ArrayIndexOutOfBoundsException.
            names.append(DAY_NAMES[Integer.parseInt(day)]);
        }
        return names.toString();
    }

    /**
     * Splits a comma separated text ("2,6,") into its non-empty items (["2", "6"]).
     */
    public static List<String> stringToArray(String csv) {
        List<String> items = new ArrayList<>();
        if (csv == null) {
            return items;
        }
        // split drops trailing empty items, and the trim check drops blank ones in the middle, so
        // " 2, ,6," gives ["2", "6"].
        for (String item : csv.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    // --- text input -------------------------------------------------------

    public static String getTextFromTextView(TextView textView) {
        return textView.getText().toString().trim();
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isValidInput(String input, String regex) {
        // matches needs the whole input to fit the regex, not just a part of it.
        return input != null && input.matches(regex);
    }

    // --- ui ---------------------------------------------------------------

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }

    public static Point getScreenSize() {
        WindowManager windowManager = (WindowManager) App.context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static boolean isTablet() {
        // Large and xlarge screens both count as tablets, because the size values grow with the
        // screen class.
        return (App.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void showErrorMsgPopup(String msg, Activity activity) {
        final Dialog dialog = Dialogs.alertDialog(activity, "Error", msg);
        // The positive button only closes the dialog.
        Dialogs.setPositiveClickListerner(dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void closeKeyBoard(Activity activity) {
        // Returns quietly when there is no activity or window to work on.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies a window token to hide the
            // keyboard against.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard if it is hidden and hides it if it is shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // --- device -----------------------------------------------------------

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Throws NameNotFoundException when the package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasStoragePermission() {
        // Before API 23 the permission is granted at install time, so only newer versions check at
        // run time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(App.context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // --- images and storage -----------------------------------------------

    public static Bitmap loadBitmapFromView(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Read-only media still counts as available for reading.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isInternalStorageAvailable() {
        File dir = App.context.getFilesDir();
        // Creates the directory if it is missing and then requires that it can be written.
        return dir != null && (dir.exists() || dir.mkdirs()) && dir.canWrite();
    }

    /**
     * A new PNG file (mediaType 1 = image) in the images folder of the app's external files
     * ("externalStorage") or internal files ("internalStorage"); with create it is made empty on
     * disk. Null on failure.
     */
    public static File getOutputMediaFile(int mediaType, String storage, boolean create) {
        // Only media type 1 is handled; any other value gives null.
        if (mediaType != 1) {
            return null;
        }
        // Any storage value other than "externalStorage" uses internal storage.
        File base = "externalStorage".equals(storage) ? App.context.getExternalFilesDir(null) : App.context.getFilesDir();
        if (base == null) {
            return null;
        }
        File dir = new File(base, "images");
        // The name has a one-second resolution, so two calls in the same second get the same file,
        // and with create the existing file is reused.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(dir, "IMG_" + timestamp + ".png");
        if (create) {
            try {
                if (!dir.exists() && !dir.mkdirs()) {
                    return null;
                }
                if (!file.exists() && !file.createNewFile()) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
        }
        return file;
    }

    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // If the stream cannot be opened, for example because the folder is missing, the error
            // is printed and nothing is written.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
