/*
 * Reads an HTTP-style message head from a byte stream and renders it back as text. parse takes the
 * request line from readLine and splits it into method, uri and version. It then reads Name:value
 * lines into headers until a blank line, and keeps Content-Length as an int. readLine also stops
 * at end of stream, so there it returns an empty string and parse returns null. The caller's byte
 * array is scratch space and must hold the longest line.
 */
package com.gartalin.airshare2;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class HttpMessage {
	public String method;
	public String uri;
	public String version;
	/**
	 * Stays -1 until a Content-Length header is parsed.
	 */
	public int contentLength = -1;
	public Map headers = new HashMap();

	public String getHeader(String key) {
		return (String) this.headers.get(key);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer(256);
		buffer.append(this.method).append(" ").append(this.uri)
				.append(" ").append(this.version);
		buffer.append("\r\n");
		Iterator iterator = this.headers.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			buffer.append((String) entry.getKey()).append(":")
					.append((String) entry.getValue());
			buffer.append("\r\n");
		}

		return buffer.toString();
	}

	public static HttpMessage parse(InputStream instream,
									byte[] byteBuffer) throws IOException {
		String line = readLine(instream, byteBuffer);
		if (line.length() == 0) {
			return null;
		} else {
			HttpMessage message = new HttpMessage();
			// Method ends at the first space and version starts after the last one, so "GET /a b
			// HTTP/1.1" gives uri "/a b".
			message.method = line.substring(0, line.indexOf(" "));
			message.uri = line.substring(1 + line.indexOf(" "), line.lastIndexOf(" "));
			message.version = line.substring(1 + line.lastIndexOf(" "));
			Map headers = message.headers;

			while (true) {
				line = readLine(instream, byteBuffer);
				if (line.equals("")) {
					return message;
				}

				// The limit of 2 keeps later colons in the value: "Host: h:80" stores "h:80".
				String[] items = line.split(":", 2);
				if (items.length == 1) {
					headers.put(items[0], "");
				} else {
					headers.put(items[0], items[1].trim());
				}

				if (items[0].equalsIgnoreCase("Content-Length")) {
					message.contentLength = Integer.parseInt(items[1].trim());
				}

			}
		}
	}

	public static final String readLine(InputStream instream, byte[] buffer) throws IOException {
		boolean meetCR = false;
		int pos = 0;

		try {
			while (true) {
				int c = instream.read();
				if (c == -1) {
					break;
				}

				if (c == 13) {
					meetCR = true;
				} else {
					if (meetCR) {
						if (c == 10) {
							break;
						}

						// A CR that is not followed by LF is kept as part of the line.
						buffer[pos++] = 13;
						meetCR = false;
					}
					buffer[pos++] = (byte) c;
				}
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			Log.w("HTTP", "Header length is too large:" + ex + "\r\n" + new String(buffer, 0, buffer.length, "UTF-8"));
			throw ex;
		}

		return new String(buffer, 0, pos, "UTF-8");
	}
}
