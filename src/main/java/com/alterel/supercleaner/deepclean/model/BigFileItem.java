/*
 * Holds one file's name, path, date text and size, fixed at construction, plus a type and a hash
 * set afterwards. Its compareTo orders by size.
 */
package com.alterel.supercleaner.deepclean.model;

/**
 * One file of the big-file lists. The natural order puts the largest file first.
 */
public class BigFileItem implements Comparable<BigFileItem> {
    private final String name;
    private final String path;
    private final String date;
    private final long size;
    /**
     * 0 until setType is called.
     */
    private int type;
    /**
     * null until setHash is called.
     */
    private String hash;

    public BigFileItem(String name, String path, String date, long size) {
        this.name = name;
        this.path = path;
        this.date = date;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDate() {
        return date;
    }

    public long getSize() {
        return size;
    }

    public int getFileType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public int compareTo(BigFileItem other) {
        // The arguments are reversed, so larger sizes come first: for sizes 500 and 200,
        // Long.compare(200, 500) is negative and 500 sorts ahead.
        return Long.compare(other.size, size);
    }
}
