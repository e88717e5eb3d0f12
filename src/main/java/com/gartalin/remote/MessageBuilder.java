/*
 * Packs remote-control messages into byte arrays. Each builder lists its int fields; build(int,
 * int[]) writes them big-endian, and build(int, byte[]) adds the three-byte header.
 */
package com.gartalin.remote;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Builds the messages of the remote-control connection. Every message, in both directions, is one
 * kind byte, the payload length as two bytes, then the payload: numbers are 4-byte big-endian ints
 * (floats for sensor values), text is UTF-8.
 */
public class MessageBuilder {
	// the receiver answers a handshake with the same kind, carrying its screen width and height
	static final int HANDSHAKE = 1;
	/**
	 * Each kind goes on the wire as the first byte of its message.
	 */
	static final int MOVE = 2;
	static final int POINTER = 3;
	static final int MULTI = 4;
	static final int BUTTON = 5;
	static final int HEARTBEAT = 6;
	static final int KEY = 7;
	static final int TEXT = 8;
	static final int MODE = 9;
	static final int SENSOR = 10;

	/**
	 * The header puts the length's high byte first, so a 300-byte payload gives the bytes kind,
	 * 0x01, 0x2C.
	 */
	private static byte[] build(int kind, byte[] payload) {
		byte[] data = new byte[3 + payload.length];
		data[0] = (byte) kind;
		data[1] = (byte) (payload.length >> 8);
		data[2] = (byte) payload.length;
		System.arraycopy(payload, 0, data, 3, payload.length);
		return data;
	}

	/**
	 * Each int takes four bytes, so n values make a 4n-byte payload. For example,
	 * buildMoveEvent(3, -2) gives 02 00 08 00 00 00 03 FF FF FF FE.
	 */
	private static byte[] build(int kind, int[] values) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < values.length; i++) {
				out.writeInt(values[i]);
			}
		} catch (IOException e) {
			// not thrown by a byte array stream
		}
		return build(kind, bytes.toByteArray());
	}

	static byte[] buildHandshake() {
		// The payload is empty, so the handshake is just the three bytes 01 00 00.
		return build(HANDSHAKE, new int[0]);
	}

	/**
	 * Press (1) or release (0) of the remote pointer's button.
	 */
	public static byte[] buildButtonEvent(int down) {
		return build(BUTTON, new int[] { down });
	}

	/**
	 * Absolute pointer position, in the remote screen's pixels.
	 */
	public static byte[] buildPointerEvent(int y, int x) {
		return build(POINTER, new int[] { y, x });
	}

	/**
	 * Ends a pointer stroke.
	 */
	public static byte[] buildHeartbeat() {
		return build(HEARTBEAT, new int[0]);
	}

	/**
	 * Absolute positions of two pointers.
	 */
	public static byte[] buildMultiEvent(int y1, int x1, int y2, int x2) {
		return build(MULTI, new int[] { y1, x1, y2, x2 });
	}

	/**
	 * Relative pointer move.
	 */
	public static byte[] buildMoveEvent(int dx, int dy) {
		return build(MOVE, new int[] { dx, dy });
	}

	/**
	 * One wheel step: direction 1 up, -1 down.
	 */
	public static byte[] buildModeEvent(int direction, boolean wheel) {
		// The wheel flag travels as the int 1 or 0.
		return build(MODE, new int[] { direction, wheel ? 1 : 0 });
	}

	/**
	 * Key press (down 1) or release (down 0) of a Linux input key code.
	 */
	static byte[] buildKeyEvent(int code, int down) {
		return build(KEY, new int[] { code, down });
	}

	static byte[] buildText(String text) {
		// The length counts UTF-8 bytes, not chars: "é" is one char but two bytes.
		return build(TEXT, text.getBytes(Charset.forName("UTF-8")));
	}

	static byte[] buildSensorEvent(int type, float x, float y, float z) {
		// Floats are sent as their raw IEEE 754 bits, so 1.0f goes as 0x3F800000 and the receiver
		// can rebuild the exact value.
		return build(SENSOR, new int[] { type, Float.floatToIntBits(x),
				Float.floatToIntBits(y), Float.floatToIntBits(z) });
	}
}
