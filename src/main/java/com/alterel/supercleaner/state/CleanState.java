/*
 * Mutable holder for a level and selected and visible flags.
 */
package com.alterel.supercleaner.state;

public final class CleanState {
    public int level;
    public boolean selected;
    public boolean visible;
}
