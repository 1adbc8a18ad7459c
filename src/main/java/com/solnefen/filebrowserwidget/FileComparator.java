/*
 * Orders directory listings for the widget rows. Two names differing only in case, such as A.txt
 * and a.txt, compare as 0, so the stable Arrays.sort keeps their listing order.
 */
package com.solnefen.filebrowserwidget;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts directories before files, then by name ignoring case.
 */
public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File lhs, File rhs) {
        if (lhs.isDirectory() && !rhs.isDirectory()) {
            return -1;
        } else if (!lhs.isDirectory() && rhs.isDirectory()) {
            return 1;
        } else {
            if (lhs.equals(rhs)) {
                return 0;
            } else {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        }
    }
}
