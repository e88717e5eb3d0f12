/*
 * Keeps one TCP link to a receiver's control port. connect() starts a ControlThread that opens the
 * socket, sends the handshake and reads replies, while any thread may send messages built by
 * MessageBuilder. The socket and its stream are shared under this object's monitor. Three volatile
 * flags tell the threads whether a connection is wanted, open, or was closed on purpose.
 */
package com.gartalin.remote;

import android.hardware.SensorEvent;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP connection to the remote-control service of the receiver at host, on PORT. connect() opens
 * it on a thread of its own and sends the handshake; the receiver's answer carries its screen size,
 * which the callback hears as the connection coming up. Sends write on the calling thread and are
 * dropped while the connection is not open.
 */
public class ControlClient {
	public static final int PORT = 8851;
	static final String TAG = "ControlClient";

	/**
	 * Hears, on the connection's thread, when the receiver answers the handshake and when the
	 * connection drops or cannot be opened. A disconnect() is not reported.
	 */
	public interface Callback {
		void onConnected(int width, int height);

		void onDisconnected();
	}

	public final String host;
	private Socket socket;
	private OutputStream out;
	private volatile Callback callback;
	/**
	 * True from connect() until end(). sendHandshake reads it to choose between sending on the
	 * open link and reconnecting.
	 */
	private volatile boolean running;
	private volatile boolean alive;
	/**
	 * Set by disconnect(), so that end() stays silent and an open() that completes afterwards
	 * throws its socket away.
	 */
	private volatile boolean closed;

	public ControlClient(String host) {
		this.host = host;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void clearCallback() {
		callback = null;
	}

	public boolean isAlive() {
		return alive;
	}

	public void connect() {
		closed = false;
		running = true;
		new ControlThread(this).start();
	}

	public void disconnect() {
		closed = true;
		close();
	}

	/**
	 * A connection that has dropped is opened anew, which sends the handshake once it is up.
	 */
	public void sendHandshake() {
		if (!running) {
			connect();
			return;
		}
		sendBytes(MessageBuilder.buildHandshake());
	}

	public void sendKeyEvent(int code, int down) {
		sendBytes(MessageBuilder.buildKeyEvent(code, down));
	}

	public void sendText(String text) {
		sendBytes(MessageBuilder.buildText(text));
	}

	public void sendSensorEvent(SensorEvent event) {
		sendBytes(MessageBuilder.buildSensorEvent(event.sensor.getType(),
				event.values[0], event.values[1], event.values[2]));
	}

	/**
	 * Synchronized so that messages from two threads never interleave on the stream, and close()
	 * cannot null out in the middle of a write.
	 */
	public synchronized void sendBytes(byte[] data) {
		if (out == null) {
			return;
		}
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			Log.w(TAG, "send failed: " + e);
			// the reader sees the closed socket and reports the drop
			close();
		}
	}

	// runs on the ControlThread
	void open() throws IOException {
		Socket s = new Socket();
		// Connects outside the monitor, with a 5000 ms timeout, so senders are not blocked while a
		// slow host is reached.
		s.connect(new InetSocketAddress(host, PORT), 5000);
		synchronized (this) {
			socket = s;
			out = s.getOutputStream();
		}
		// A disconnect() that arrived during the connect still wins here: the socket is closed,
		// and readLoop then finds it null and returns.
		if (closed) {
			close();
			return;
		}
		alive = true;
		// running is already true at this point, so this sends the handshake rather than opening
		// another connection.
		sendHandshake();
	}

	// runs on the ControlThread until the connection closes
	void readLoop() throws IOException {
		InputStream stream;
		synchronized (this) {
			if (socket == null) {
				return;
			}
			stream = socket.getInputStream();
		}
		DataInputStream in = new DataInputStream(stream);
		while (true) {
			// Every incoming message is read in full, even kinds that are ignored, so the stream
			// stays aligned on the next header.
			int kind = in.readUnsignedByte();
			int length = in.readUnsignedShort();
			byte[] payload = new byte[length];
			in.readFully(payload);
			// A handshake reply holds width then height as big-endian ints, so the bytes 00 00 05
			// 00 00 00 02 D0 give 1280x720. Shorter replies are skipped.
			if (kind == MessageBuilder.HANDSHAKE && length >= 8) {
				DataInputStream size = new DataInputStream(new ByteArrayInputStream(payload));
				int width = size.readInt();
				int height = size.readInt();
				Log.d(TAG, "connected to " + host + ", screen " + width + "x" + height);
				// Read once into a local, so a clearCallback() on another thread cannot null it
				// between the check and the call.
				Callback cb = callback;
				if (cb != null) {
					cb.onConnected(width, height);
				}
			}
		}
	}

	// runs on the ControlThread when it ends; a connection that could not be opened counts as dropped
	void end() {
		close();
		running = false;
		Callback cb = callback;
		if (!closed && cb != null) {
			cb.onDisconnected();
		}
	}

	private synchronized void close() {
		alive = false;
		out = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}
}
