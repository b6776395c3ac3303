package com.alterel.supercleaner.junk.util;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.format.Formatter;

import com.alterel.supercleaner.MasterCleanerApplication;
import com.alterel.supercleaner.junk.model.JunkItem;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SizeFormatter {

    /** A size in bytes as people read it, e.g. "1.23 MB". */
    public static String format(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /**
     * Has the system clear the apps' caches where Android lets an app do so, then posts 4352.
     * Below Android 6 an app holding CLEAR_APP_CACHE may ask for all caches to be freed
     * (freeStorageAndNotify); from then on only the user can, from each app's settings page.
     */
    public static void clearCache(ArrayList<String> packageNames, final Handler handler) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !packageNames.isEmpty()) {
            try {
                PackageManager pm = MasterCleanerApplication.getInstance().getPackageManager();
                Method method = pm.getClass().getMethod("freeStorageAndNotify", long.class,
                        IPackageDataObserver.class);
                method.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                    @Override
                    public void onRemoveCompleted(String packageName, boolean succeeded) {
                        handler.sendEmptyMessage(4352);
                    }
                });
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handler.sendEmptyMessage(4352);
    }

    /** Deletes the items' files, then posts 4354. */
    public static void deleteJunk(ArrayList<JunkItem> items, Handler handler) {
        for (JunkItem item : items) {
            if (item.getPath() != null) {
                new File(item.getPath()).delete();
            }
        }
        handler.sendEmptyMessage(4354);
    }
}
