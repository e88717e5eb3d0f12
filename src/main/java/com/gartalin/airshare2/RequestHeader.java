package com.gartalin.airshare2;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * <p>Represents the arguments for a command
 * <p>The predefined fields
 * <li>{@link #contentLength} content length
 *
 */
public final class RequestHeader {

    int contentLength = 0;

    /**
     * Later duplicate keys overwrite earlier ones.
     */
    Map headers;

    public RequestHeader() {
        headers = new HashMap();
    }

    /**
     * get the value for the given key {@code key}.
     */
    public String getString(String key) {
        return (String)headers.get(key);
    }

    /**
     * get the value for the given key {@code key}. return {@code def} when 
     * map no such element.
     */
    public String getString(String key, String def) {
        String val =  (String)headers.get(key);
        return val == null ? def : val;
    }
    
    /**
     * get the int value for the given key {@code key}. return {@code def} when 
     * map no such element.
     */
    public int getInt(String key, int def) {
    	int val = def;
    	String str = (String)headers.get(key);
    	if(str != null) {
    		val = Integer.parseInt(str);
    	}
    	
    	return val;
    }

    /**
     * lists every header as a "key:value" line
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(256);
        for(Iterator it = headers.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            buf.append((String)entry.getKey()).append(":").append((String)entry.getValue());
            buf.append("\n");
        }
        return buf.toString();
    }

    /** 
     * <p> reads "key:value" header lines up to the first blank line.
     * <p> returns null when no header line was read.
     */
    static RequestHeader parse(InputStream stream, byte[] window) throws IOException {
        RequestHeader options = new RequestHeader(); 
        
        Map headers = options.headers;
        String line = readLine(stream, window);
        String[] parts;
        // Lines must end in a bare '\n'. A CRLF blank line reads as "\r" and does not end the
        // header. End of stream reads as "" and stops the loop.
        while(!line.equals("")) {
            parts = line.split(":", 2);
            if(parts.length == 2) {
                headers.put(parts[0], parts[1]);
            } else {
                throw new RuntimeException("Bad header line:" + line);
            }
            if(parts[0].equals("ContLen")) {
                options.contentLength = Integer.parseInt(parts[1].trim());
            }
            line = readLine(stream, window);
        }
        
        String contentLen =(String)headers.get("ContLen"); 
        if(contentLen != null) {
            options.contentLength = Integer.parseInt(contentLen.trim());
        } else if(headers.isEmpty()) {
            Log.d("AShareRequest", "No header");
            options = null;
        }

        return options;
    }
    
    /**
     * Reads one byte at a time up to '\n' or end of stream. The '\n' is dropped and '\r' kept. A
     * line longer than buffer is logged and rethrown as ArrayIndexOutOfBoundsException.
     */
    static final String readLine(InputStream stream, byte[] buffer) 
    	throws IOException {
        int pos = 0;
        int val;
        try {
        	while((val = stream.read()) != -1 && val != '\n') {
        		buffer[pos++] = (byte)val; 
        	}
        } catch (ArrayIndexOutOfBoundsException e) {
        	Log.w("AShareRequest", "Header length is too large:" + e + 
        			"\r\n" + new String(buffer, 0, buffer.length, "UTF-8"));
        	throw e;
        }

        return new String(buffer, 0, pos, "UTF-8");
    }
}
