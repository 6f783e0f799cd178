/*
 * Static accessors returning the library's package name and version string.
 */
package org.galvalix.support;

public class Library {

    public static String getLibraryName() {
        return "org.galvalix.support";
    }

    public static String getLibraryVersion() {
        return "1.0.3";
    }
}
