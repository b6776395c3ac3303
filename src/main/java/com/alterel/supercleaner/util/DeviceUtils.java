/*
 * Static helpers for the rest of the app: reading device state (memory, storage, CPU temperature,
 * screen size, manufacturer), formatting values (sizes, durations, dates, temperatures), checking
 * permissions, setting the locale, opening files and settings screens, and running small view
 * animations. Most methods stand alone. The shared pieces are the preference store returned by
 * getPreferences, which getLocale and incrementFeatureUseCount use, and the language-to-Locale
 * mapping that getLocale and setAppLanguage both apply. Several helpers build on others:
 * formatTemperature on celsiusToFahrenheit, getOverlayWindowType on isOppo, and
 * openUsageAccessSettings on hasUsageStatsPermission. getScreenHeight and openAutoStartSettings
 * cast their Context to Activity, so callers of those must pass an Activity.
 */
package com.alterel.supercleaner.util;

import android.Manifest;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.MasterCleanerApplication;
import com.alterel.supercleaner.deepclean.model.BigFileItem;
import com.alterel.supercleaner.dpreference.PreferenceStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class DeviceUtils {
    /**
     * Controls logDebug: while this is false, logDebug writes nothing.
     */
    private static boolean debugLogging = false;
    /**
     * These process-wide flags live in static fields, so any caller can change them and they go
     * back to their initial values when the process restarts.
     */
    public static boolean enabled = true;
    public static boolean appLockUnlocked = false;

    /**
     * Scales the value by 10^precision, rounds to the nearest whole number, then scales back. For
     * example, roundTo(3.14159, 2) rounds 314.159 to 314 and returns 3.14.
     */
    public static double roundTo(double value, int precision) {
        return Math.round(Math.pow(10, precision) * value) / Math.pow(10, precision);
    }

    /**
     * Reads the first line of the thermal zone file through a shell process. It returns 50 when
     * the file gives no line and 0 when anything throws, so 0 is how a caller can tell that the
     * read failed.
     */
    public static float getCpuTemperature() {
        try {
            Process process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp");
            // Waits for the command to finish before reading, so this call blocks the calling
            // thread until the process exits.
            process.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            reader.close();
            process.destroy();
            if (line != null) {
                float temp = Float.parseFloat(line);
                // Above API 23 the raw reading is taken as millidegrees, so "45000" becomes 45.0.
                // On older releases the number is returned unchanged.
                if (VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    return temp / 1000.0f;
                }
                return temp;
            }
            return 50.0f;
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    public static float celsiusToFahrenheit(float temperature) {
        return ((9.0f * temperature) / 5.0f) + 32.0f;
    }

    /**
     * Returns the available RAM in bytes as reported by ActivityManager.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Returns null when no installed package has this name, so callers must handle a missing icon.
     */
    @Nullable
    public static Drawable getAppIcon(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Direction 0 rotates counter-clockwise (360 to 0 degrees) and any other value rotates
     * clockwise. The pivot is the view's centre, speed is linear, and the animation repeats until
     * it is cancelled. Duration is in milliseconds.
     */
    public static RotateAnimation createRotateAnimation(Context context, int direction, int duration) {
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        if (direction == 0) {
            anim = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        anim.setDuration(duration);
        anim.setInterpolator(context, android.R.anim.linear_interpolator);
        anim.setRepeatCount(Animation.INFINITE);
        return anim;
    }

    /**
     * Hours wrap at 24 and are padded to width 2 with a space. For example, 90,061,000 ms gives 25
     * % 24 = 1 hour, 1 minute and 1 second, formatted as " 1:01:01".
     */
    @SuppressLint({"DefaultLocale"})
    public static String formatDuration(long millis) {
        return String.format(Locale.getDefault(), "%2d:%02d:%02d", (millis / 3600000) % 24, ((millis / 1000) / 60) % 60, (millis / 1000) % 60);
    }

    /**
     * Falls back to "Unknown app" when the package is not installed. It looks the package up
     * through the application context.
     */
    public static String getAppLabel(Context context, String packageName) {
        String retVal = "Unknown app";
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            retVal = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        } catch (NameNotFoundException e) {
        }
        return retVal;
    }

    public static void openFile(Context context, BigFileItem bigFileItem) {
        Intent intent;
        Uri uri;
        File file = new File(bigFileItem.getPath());
        Intent intent2;
        if (bigFileItem.getFileType() != 1) {
            if (bigFileItem.getFileType() != 2) {
                if (VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                    context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("*/*");
                    if (VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(file);
                    }
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    Uri fileUri = Uri.fromFile(file);
                    intent2 = new Intent(Intent.ACTION_VIEW);
                    MimeTypeMap singleton = MimeTypeMap.getSingleton();
                    intent2.setDataAndType(fileUri, singleton.hasExtension(MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())) ? singleton.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())) : "*/*");
                    context.startActivity(intent2);
                    return;
                }
            } else if (VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "video/*");
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("*/*");
                if (VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(file);
                }
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(Intent.createChooser(intent, "Complete action using"));
            return;
        }
        // Only the audio branch checks that the file exists. A missing audio file makes the method
        // return without doing anything.
        intent2 = new Intent();
        intent2.setAction(Intent.ACTION_VIEW);
        if (file.exists()) {
            if (VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent2.setDataAndType(Uri.fromFile(file), "audio/*");
            } else {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent2.setDataAndType(uri, "audio/*");
                intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(Intent.createChooser(intent2, "Complete action using"));
        }
    }

    /**
     * Counts from one integer to the other over 2000 ms and writes each frame's value into the
     * TextView. The animator keeps a reference to the view until it finishes.
     */
    public static void animateNumber(final TextView tvCount, int from, int to) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(2000);
        anim.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                tvCount.setText(valueAnimator.getAnimatedValue().toString());
            }
        });
        anim.start();
    }

    /**
     * Attaches the zoom-out layout animation and schedules it, so it plays on the RecyclerView's
     * next layout pass, for example after the adapter changes.
     */
    public static void playLayoutAnimation(RecyclerView recyclerView) {
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_zoom_out));
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * FileWriter opened without append replaces any existing file content. Failures are passed to
     * the caller as IOException.
     */
    public static void writeTextFile(String filename, String data) throws IOException {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(filename));
            writer.write(data);
            writer.close();
        } catch (Throwable e) {
            // An opened writer is closed, and the open or write failure goes on to the caller.
            if (writer != null) {
                writer.close();
            }
            throw e;
        }
        // Closing a BufferedWriter that is already closed has no effect, so this second close
        // after the success path is harmless.
        if (writer != null) {
            writer.close();
        }
    }

    /**
     * Below API M, permissions are granted at install time, so the method reports true without
     * checking.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        if (VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean isSystemApp(ApplicationInfo appInfo) {
        // Tests the FLAG_SYSTEM bit in the application's flags.
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isRegularFile(String path) {
        File file = new File(path);
        // Returns true only for an existing path that is not a directory, so a missing path and a
        // directory both give false.
        if (file.exists() && !file.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * The input is in tenths of a degree Celsius. Unit 1 keeps Celsius and any other unit converts
     * to Fahrenheit. For example, 250 with unit 0 gives 25.0, then 77.0, and returns {"77.0", the
     * Fahrenheit label}.
     */
    public static String[] formatTemperature(int temperature, int unit) {
        float temp = temperature / 10.0f;
        if (unit != 1) {
            temp = celsiusToFahrenheit(temp);
        }
        String strTemp = Float.toString(temp);
        // Cuts the text to at most four characters to keep the display short, for example "30.5".
        if (strTemp.length() > 4) {
            strTemp = strTemp.substring(0, 4);
        }
        if (unit == 1) {
            return new String[]{strTemp, MasterCleanerApplication.getInstance().getString(R.string.celsius)};
        }
        return new String[]{strTemp, MasterCleanerApplication.getInstance().getString(R.string.fahrenheit)};
    }

    public static float fahrenheitToCelsius(float temperatureInFahrenheit) {
        return ((temperatureInFahrenheit - 32.0f) * 5.0f) / 9.0f;
    }

    /**
     * Resolves a drawable by name at runtime. Resources.getIdentifier returns 0 when no drawable
     * with that name exists.
     */
    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static long getAvailableStorage() {
        // Free bytes on primary external storage, computed as block size times available blocks.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are widened to long before multiplying: 4096 × 10,000,000 blocks is already
        // beyond the int range.
        return ((long) stat.getBlockSize()) * ((long) stat.getAvailableBlocks());
    }

    public static String formatDateTime(long milliseconds) {
        // Formats with a 24-hour pattern in the default locale. A new SimpleDateFormat is built on
        // each call.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(milliseconds));
    }

    @SuppressLint("SdCardPath")
    public static String getFilesDirPath(Context context) {
        String filesDirPath = context.getFilesDir().getPath();
        // Only when getFilesDir gives an empty path does the method build the path by hand under
        // /data/data and create the directories.
        if (filesDirPath.length() != 0) {
            return filesDirPath;
        }
        filesDirPath = "/data/data/" + context.getPackageName() + "/files";
        new File(filesDirPath).mkdirs();
        return filesDirPath;
    }

    public static File[] listFiles(String path) {
        File file = new File(path);
        // Anything that is not a directory yields an empty array. File.listFiles can still return
        // null for a directory it cannot read.
        if (file.isDirectory()) {
            return file.listFiles();
        }
        return new File[0];
    }

    public static Intent createHomeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK allows the home screen to be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Zero and negative sizes give an empty string. For other sizes the unit index is
     * floor(log1024(size)); for example, 1536 gives index 1, 1536 / 1024 = 1.5, and the result
     * "1.5 KB". The unit table ends at TB, so sizes must stay below 1024^5 bytes.
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize <= 0) {
            return "";
        }
        int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(fileSize / Math.pow(1024.0d, digitGroups)) + " " + new String[]{"B", "KB", "MB", "GB", "TB"}[digitGroups];
    }

    /**
     * Reads the saved language, where "default" means the system language. The system language is
     * used only if it appears in R.array.language_values; otherwise the method uses "en".
     */
    public static Locale getLocale(Context context) {
        String languageId = PrefUtils.getString(getPreferences(context), "my_battery_saver_language", "default");
        if (languageId.equalsIgnoreCase("default")) {
            languageId = Locale.getDefault().getLanguage();
            if (!isLanguageSupported(context, languageId)) {
                languageId = "en";
            }
        }
        Locale locale = new Locale(languageId);
        // Two stored ids carry a region. They are mapped to a language and country pair, because
        // new Locale with the whole id would not split it. setAppLanguage applies the same
        // mapping, so the two methods must stay in step.
        if (languageId.equals("zh-rTW")) {
            return new Locale("zh", "TW");
        }
        if (languageId.equals("pt-rBR")) {
            return new Locale("pt", "BR");
        }
        return locale;
    }

    public static boolean isLanguageSupported(Context context, String languageId) {
        // The comparison ignores case, so "EN" matches an "en" entry.
        for (String id : context.getResources().getStringArray(R.array.language_values)) {
            if (languageId.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPopularApp(String packageId) {
        // The package id must equal one of seventeen fixed package ids exactly; there is no prefix
        // or case-insensitive match.
        for (String value : new String[]{"com.android.email", "com.android.chrome", "com.google.android.youtube", "com.facebook.katana", "com.facebook.orca", "com.google.android.gm", "com.instagram.android", "com.twitter.android", "com.snapchat.android", "com.whatsapp", "com.zing.zalo", "com.facebook.lite", "com.viber.voip", "com.skype.raider", "com.dropbox.android", "com.google.android.apps.docs", "com.google.android.apps.photos"}) {
            if (value.equals(packageId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Total bytes on primary external storage, with the same widening to long as
     * getAvailableStorage.
     */
    public static long getTotalStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return ((long) stat.getBlockSize()) * ((long) stat.getBlockCount());
    }

    /**
     * Uses the application's shared store when it is set. Otherwise it builds a new
     * PreferenceStore on a fixed file name on every call.
     */
    public static PreferenceStore getPreferences(Context context) {
        PreferenceStore appPreferences = MasterCleanerApplication.preferences;
        if (appPreferences != null) {
            return appPreferences;
        }
        return new PreferenceStore(context, "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.pref");
    }

    /**
     * Each line is appended with '\n', so a non-empty result always ends in a newline and an empty
     * file gives "". Returns null on any read failure.
     */
    @Nullable
    public static String readTextFile(Context context, String path) {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                builder.append(line);
                builder.append('\n');
            }
            bufferedReader.close();
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void logDebug(String text) {
        if (debugLogging) {
            Log.d("AlteRel", text);
        }
    }

    // Overlay window type: 2038 (application overlay) or 2010 (system error).
    public static int getOverlayWindowType() {
        // Any SDK at O or above already passes the first test, so the result depends only on
        // whether the SDK level is at least O.
        if ((VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 || isOppo()) && VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }

    /**
     * Returns total device RAM in bytes, read through the same MemoryInfo query as
     * getAvailableMemory.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * Sends an implicit broadcast carrying only the action, with no extras or target package.
     */
    public static void sendBroadcastAction(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException.
     * getScreenWidth instead uses the window service and accepts any context.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Changes the process default locale and this context's resource configuration. Only resources
     * loaded through this context afterwards see the new language.
     */
    public static void setAppLanguage(Context context, String languageId) {
        if (languageId.equalsIgnoreCase("default")) {
            languageId = Locale.getDefault().getLanguage();
            if (!isLanguageSupported(context, languageId)) {
                languageId = "en";
            }
        }
        Locale locale = new Locale(languageId);
        if (languageId.equals("zh-rTW")) {
            locale = new Locale("zh", "TW");
        } else if (languageId.equals("pt-rBR")) {
            locale = new Locale("pt", "BR");
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, metrics);
    }

    public static boolean isMiui() {
        try {
            // Reads a system property through the hidden SystemProperties.get by reflection. The
            // method returns true when the version name contains 11 through 15; for example, "V12"
            // gives true and "V10" gives false. Any reflection failure gives false.
            Class c = Class.forName("android.os.SystemProperties");
            String miuiVersion = (String) c.getMethod("get", String.class).invoke(c, "ro.miui.ui.version.name");
            if (miuiVersion == null || (!miuiVersion.contains("11") && !miuiVersion.contains("12") && !miuiVersion.contains("13") && !miuiVersion.contains("14") && !miuiVersion.contains("15"))) {
                return false;
            }
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares the lowercased manufacturer for exact equality with five names. isOppo matches a
     * substring instead.
     */
    public static boolean isSpecialVendor() {
        for (String vendor : new String[]{"xiaomi", "oppo", "vivo", "letv", "honor"}) {
            if (vendor.equals(Build.MANUFACTURER.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static void openAutoStartSettings(Context context) {
        try {
            Intent intent = new Intent();
            // The array has the same names in the same order as isSpecialVendor. Each index
            // selects that vendor's auto-start settings activity.
            String[] vendors = new String[]{"xiaomi", "oppo", "vivo", "letv", "honor"};
            String systemVendor = Build.MANUFACTURER.toLowerCase();
            ComponentName cn = null;
            if (vendors[0].equalsIgnoreCase(systemVendor)) {
                cn = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                intent.setComponent(cn);
            } else if (vendors[1].equalsIgnoreCase(systemVendor)) {
                cn = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                intent.setComponent(cn);
            } else if (vendors[2].equalsIgnoreCase(systemVendor)) {
                cn = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
                intent.setComponent(cn);
            } else if (vendors[3].equalsIgnoreCase(systemVendor)) {
                cn = new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
                intent.setComponent(cn);
            } else if (vendors[4].equalsIgnoreCase(systemVendor)) {
                cn = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
                intent.setComponent(cn);
            }
            // The activity starts only if some activity resolves the intent, which avoids
            // ActivityNotFoundException when the vendor screen is absent.
            if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                // If the context is not an Activity, the activity still starts, then the cast
                // throws and the catch below swallows the error.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isOppo() {
        boolean isOppoDevice = false;
        try {
            // Substring match on the lowercased manufacturer. Any Throwable, including a null
            // manufacturer, yields false.
            if (Build.MANUFACTURER.toLowerCase().contains("oppo")) {
                isOppoDevice = true;
            }
            return isOppoDevice;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * On API R and later, only all-files access counts. Earlier releases need both the read and
     * the write storage permission.
     */
    public static boolean hasStoragePermission(Context context) {
        if (VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static void incrementFeatureUseCount(Context context) {
        PreferenceStore preferences = getPreferences(context);
        // A missing counter is read as 1, so the first call stores 2 and each later call adds one.
        PrefUtils.putInt(preferences, "total_time_use_feature_in_app", PrefUtils.getInt(preferences, "total_time_use_feature_in_app", 1) + 1);
    }

    /** What a feature screen does as it opens: counts a feature use and asks for an interstitial. */
    public static void prepareActivity(Context context) {
        incrementFeatureUseCount(context);
        AdManager.getInstance(context).showInterstitial(null);
    }

    public static boolean isNetworkConnected(Context context) {
        // No active network gives false, as does a network that exists but is not connected.
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Only MODE_ALLOWED counts as granted, so MODE_DEFAULT and MODE_IGNORED both return false, as
     * does a missing AppOpsManager.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null || appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName()) != AppOpsManager.MODE_ALLOWED) {
            return false;
        }
        return true;
    }

    public static void openUsageAccessSettings(Context context) {
        // Opens the usage-access settings screen only while access is missing. NEW_TASK lets
        // callers without an Activity start it.
        if (!hasUsageStatsPermission(context)) {
            Intent usageAccessIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            usageAccessIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(usageAccessIntent);
        }
    }
}
