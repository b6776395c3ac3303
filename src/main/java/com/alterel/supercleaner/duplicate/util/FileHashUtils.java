package com.alterel.supercleaner.duplicate.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File type by extension and file content hash.
 */
public class FileHashUtils {

    // Index in this list is the type code: 0 image, 1 audio, 2 video, 3 document, 4 apk, 5 unused,
    // 6 archive, 7 ebook.
    private static final List<List<String>> TYPES = Arrays.asList(
            Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"),
            Arrays.asList("mp3", "wav", "aac", "flac", "ogg", "m4a", "amr", "wma", "mid"),
            Arrays.asList("mp4", "mkv", "avi", "3gp", "mov", "wmv", "flv", "webm", "m4v"),
            Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt"),
            Arrays.asList("apk", "xapk"),
            Arrays.<String>asList(),
            Arrays.asList("zip", "rar", "7z", "tar", "gz", "bz2"),
            Arrays.asList("epub", "mobi", "azw", "azw3", "fb2"));

    /**
     * Type code of a path by its extension, or -1 for any other file.
     */
    public static int getFileType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0) {
            return -1;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        for (int type = 0; type < TYPES.size(); type++) {
            if (TYPES.get(type).contains(extension)) {
                return type;
            }
        }
        return -1;
    }

    /**
     * MD5 of the file's content as lower-case hex, or null when the file can't be read.
     */
    public static String calculateHash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String calculateHash(String path) {
        return calculateHash(new File(path));
    }
}
