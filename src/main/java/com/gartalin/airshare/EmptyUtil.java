/*
 * Declares a final class that has no members.
 */
package com.gartalin.airshare;

public final class EmptyUtil {
}
