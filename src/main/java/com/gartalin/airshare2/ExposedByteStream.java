/*
 * ByteArrayOutputStream subclass: one constructor takes an initial capacity, the other keeps the
 * default.
 */
package com.gartalin.airshare2;

import java.io.ByteArrayOutputStream;

public class ExposedByteStream extends ByteArrayOutputStream
{
    public ExposedByteStream(int size)
    {
        super(size);
    }

    public ExposedByteStream()
    {

    }
}
