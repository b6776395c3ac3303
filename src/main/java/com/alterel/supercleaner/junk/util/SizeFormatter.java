package com.alterel.supercleaner.junk.util;

import android.content.Context;
import android.text.format.Formatter;

public class SizeFormatter {

    /** A size in bytes as people read it, e.g. "1.23 MB". */
    public static String format(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
