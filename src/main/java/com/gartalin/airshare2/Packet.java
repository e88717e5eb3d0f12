/*
 * Base for messages with a process-wide increasing id and a flag word: markBusy and clearBusy
 * toggle bit 1, readBody sets bit 2 once the body is read, and isFinal tests bit 4. Subclasses
 * supply writeTo.
 */
package com.gartalin.airshare2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

public abstract class Packet {
	private final static Object idLock = new Object();
	private static int sNextId;
	int packetId;
	int mFlags;

	public Packet() {
		packetId = allocateId();
	}

	static int allocateId() {
		synchronized (idLock) {
			// The lock keeps ids distinct across threads; the first id handed out is 1.
			return ++sNextId;
		}
	}

	FileDataMessage asFileData() {
		return null;
	}

	ActionRequest asActionRequest() {
		return null;
	}

	public final boolean isFinal() {
		return (mFlags & 4) != 0;
	}

	final void writeFully(final OutputStream os, final byte[] buffer,
			int length) throws IOException {
		final int bufflen = buffer.length;
		while (length > 0) {
			// Writes length bytes in chunks of at most buffer.length, each taken from the start of
			// buffer: a length of 10 with a 4-byte buffer writes 4, 4 and 2.
			final int ws = length > bufflen ? bufflen : length;
			os.write(buffer, 0, ws);
			length -= ws;
		}
	}

	final void readFully(final InputStream in, int length,
			final byte[] buffer) throws IOException {
		final int bufflen = buffer.length;
		while (length > 0) {
			final int ws = length > bufflen ? bufflen : length;
			final int bytes = in.read(buffer, 0, ws);
			if (bytes == -1)
				break;
			length -= bytes;
		}
	}

	void markBusy() {
		mFlags |= 1;
	}

	void clearBusy() {
		mFlags &= ~1;
	}

	public void readBody(RequestHeader header, InputStream stream,
			byte[] inputBuffer) throws IOException {
		readFully(stream, header.contentLength, inputBuffer);
		mFlags |= 2;
	}

	abstract boolean writeTo(OutputStream os, StringBuffer stringBuffer,
			byte[] inputBuffer, LinkedList inputQueue) throws IOException;

}
