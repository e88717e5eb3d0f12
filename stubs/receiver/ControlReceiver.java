package receiver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the remote-control service of a receiver device: the part of the TV or PC that
 * takes the phone's pointer moves, taps, keys, wheel steps, typed text and sensor samples and
 * replays them as input on its own screen. Loopback only: it listens on TCP 127.0.0.1:8851.
 *
 * <p>Messages, both ways: a kind byte, the payload length as two bytes, the payload (ints
 * 4-byte big-endian, sensor values as float bits, text UTF-8). A handshake (kind 1) is answered
 * with kind 1 carrying this receiver's screen width and height. Nothing else is answered.
 *
 * <p>Log lines, one per message it gets:
 * <pre>
 * CONNECT /127.0.0.1:port           a connection was accepted
 * handshake -> WxH                   kind 1, answered with the screen size
 * move dx dy                         kind 2, relative pointer move
 * pointer a b                        kind 3, absolute pointer position (the app sends y first)
 * multi y1 x1 y2 x2                  kind 4, two pointers
 * press | release                    kind 5, pointer button 1 / 0
 * heartbeat                          kind 6, end of a pointer stroke
 * key code down | key code up        kind 7, Linux input key code, pressed 1 / released 0
 * text "t" selection s;e             kind 8, the input field's text and selection
 * text enter                         kind 8, the input method's enter action
 * text "t"                           kind 8, any other text
 * mode direction wheel|other         kind 9, a wheel step (1 up, -1 down)
 * sensor type x y z                  kind 10, a sensor sample
 * unknown kind k, n bytes            anything else
 * </pre>
 */
public final class ControlReceiver {
	public static final int PORT = 8851;

	private final int width;
	private final int height;
	private final StandInLog log = new StandInLog();
	private volatile boolean running;
	private ServerSocket server;
	private final List<Socket> sessions = new ArrayList<>();

	public ControlReceiver(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public ControlReceiver start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		running = true;
		daemon(this::acceptLoop, "accept");
		return this;
	}

	/** Closes the port and every open connection, as a receiver that goes away. */
	public void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (sessions) {
			for (Socket s : sessions) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			sessions.clear();
		}
	}

	public List<String> log() {
		return log.lines();
	}

	/** Waits until a log line contains text and returns that line, or null after timeoutMs. */
	public String await(String text, long timeoutMs) {
		return log.await(text, timeoutMs);
	}

	private void log(String line) {
		log.add(line);
	}

	private static void daemon(Runnable r, String what) {
		Thread t = new Thread(r, "ControlReceiver-" + what);
		t.setDaemon(true);
		t.start();
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = server.accept();
				synchronized (sessions) {
					sessions.add(s);
				}
				log("CONNECT " + s.getRemoteSocketAddress());
				daemon(() -> serve(s), "session");
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int kind = in.readUnsignedByte();
				byte[] payload = new byte[in.readUnsignedShort()];
				in.readFully(payload);
				log(decode(kind, ByteBuffer.wrap(payload)));
				if (kind == 1) {
					out.write(new byte[] { 1, 0, 8 });
					out.write(ByteBuffer.allocate(8).putInt(width).putInt(height).array());
					out.flush();
				}
			}
		} catch (EOFException e) {
			// the app closed the connection
		} catch (IOException e) {
			// closed by stop()
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
			synchronized (sessions) {
				sessions.remove(s);
			}
		}
	}

	private String decode(int kind, ByteBuffer p) {
		switch (kind) {
		case 1:
			return "handshake -> " + width + "x" + height;
		case 2:
			return "move " + p.getInt() + " " + p.getInt();
		case 3:
			return "pointer " + p.getInt() + " " + p.getInt();
		case 4:
			return "multi " + p.getInt() + " " + p.getInt() + " " + p.getInt() + " " + p.getInt();
		case 5:
			return p.getInt() == 1 ? "press" : "release";
		case 6:
			return "heartbeat";
		case 7:
			return "key " + p.getInt() + (p.getInt() == 1 ? " down" : " up");
		case 8:
			return decodeText(new String(p.array(), StandardCharsets.UTF_8));
		case 9:
			return "mode " + p.getInt() + (p.getInt() == 1 ? " wheel" : " other");
		case 10:
			return "sensor " + p.getInt() + " " + p.getFloat() + " " + p.getFloat() + " " + p.getFloat();
		default:
			return "unknown kind " + kind + ", " + p.remaining() + " bytes";
		}
	}

	// The app's input field sends its text, a marker ending in ".text.changed", then "start;end";
	// its enter action sends a marker ending in ".enter.clicked".
	private static String decodeText(String t) {
		int marker = t.lastIndexOf(".text.changed");
		if (marker >= 0) {
			int textEnd = t.lastIndexOf("com.", marker);
			return "text \"" + t.substring(0, textEnd < 0 ? marker : textEnd) + "\" selection "
					+ t.substring(marker + ".text.changed".length());
		}
		if (t.endsWith(".enter.clicked")) {
			return "text enter";
		}
		return "text \"" + t + "\"";
	}

	public static void main(String[] args) throws IOException {
		ControlReceiver r = new ControlReceiver(args.length > 1 ? Integer.parseInt(args[0]) : 1920,
				args.length > 1 ? Integer.parseInt(args[1]) : 1080);
		r.log.echo = true;
		r.start();
		System.out.println("Control receiver, screen " + r.width + "x" + r.height + ", on 127.0.0.1:" + PORT
				+ "; Enter stops it");
		System.in.read();
		r.stop();
	}
}
