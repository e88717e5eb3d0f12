/*
 * Declares a package-private class that has no members.
 */
package com.gartalin.airshare;

class PlaceholderClass {
}
