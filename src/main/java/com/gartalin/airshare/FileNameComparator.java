package com.gartalin.airshare;

import java.util.Comparator;

/**
 *  Compares two MediaItems for ordering based on name.
 */
class FileNameComparator implements Comparator {
    final FileScanner owner;

    FileNameComparator(FileScanner outer) {
        owner = outer;
    }

    @Override
    public int compare(Object left, Object right) {
        return compareByName((MediaItem)left, (MediaItem)right);
    }
    
    /**
     * Returns an integer based on how to sort two MediaItems.
     * 
     * @param item1
     * @param item2
     * @return a negative number to put item1 before item2, a positive number
     *  to put item2 before item1, or 0 to treat them as equal.
     */    
    public int compareByName(MediaItem item1, MediaItem item2) {
        // Case-insensitive, so "Apple" and "apple" compare equal. A null name throws.
        return item1.name.compareToIgnoreCase(item2.name);
    }    

}
