/*
 * An empty package-private class with no fields or methods.
 */
package com.gartalin.airshare.media;

class MediaConstants {
}
