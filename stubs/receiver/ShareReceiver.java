package receiver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

/**
 * Stands in for a share receiver device: the TV or PC on the local network that plays the video
 * and music the app sends, shows its photos, installs APKs, opens documents and lists and starts
 * its own apps. Loopback only: it announces itself by UDP from its own socket to 127.0.0.1:8850
 * (the app holds that port) every 500 ms and takes the app's TCP session on 127.0.0.1.
 *
 * <p>Every request block is answered in order with a "REPLY:code" block (SeqId echoed). Body
 * bytes are read off the stream by ContLen. The replies to ServState, GetPlayingInfo and
 * GetVolume carry Version, AirshareApkVersion, Volume, ScaleMode, MediaType, PlayStatus, PlayPos,
 * Duration and PlayFile from its player state:
 * <ul>
 * <li>MediaType 3 = Video, 2 = Music (the app's top bar opens the video player for 3), 0 = none.
 * <li>PlayStatus 1 = playing, 2 = paused, 0 = stopped.
 * <li>PlayPos and Duration in ms; PlayPos moves with wall time while playing. Seek Value is ms.
 * It cannot decode media, so Duration is the stream's total size in bytes taken as ms, learned
 * when it fetches the Play URL (0 until then).
 * <li>Pause Value "true" pauses and "false" resumes, as the app sends them when its pause button
 * is pressed and pressed again.
 * <li>ScaleMode "BestFit" = 0, "FullScreen" = 1. Stop, Pause and Seek act only when their Type is
 * that of the current item.
 * </ul>
 * ShowCache answers 404 for a photo it never received, OpenFile 404 when no file of that Type was
 * received, an app Play 404 for a package not in its list; everything else 200.
 *
 * <p>Log lines, one per message it gets (keys in brackets only when present; other header keys
 * follow as " Key:Value" in the order received; REQ, SeqId and ContLen are left out):
 * <pre>
 * CONNECT /127.0.0.1:port                                  a session was accepted
 * ACTION Action [Type:t] [FileName:f] [Value:v] [K:V ...]  a REQ:ACTION block
 * FILE [Type:t] [FileName:f] bytes:n [K:V ...]             a REQ:FILE block and its n body bytes
 * APPS Action [PackageName:p] [ActivityName:a]             a REQ:ACTION block of Type:Apps
 * REQ:x [K:V ...]                                          any other block
 * FETCH url n bytes HTTP/1.1 206 Partial Content           first bytes of a Play/PlayURL http URL
 * FETCH url failed: reason
 * </pre>
 * A received file's bytes are kept under its FileName, a fetched stream's first bytes under its
 * URL (see {@link #file}).
 */
public final class ShareReceiver {
	private static final AtomicInteger counter = new AtomicInteger();
	private static final int FETCH_BYTES = 4096;

	private final String name;
	private final String id;
	/** Reported as AirshareApkVersion. */
	public volatile int apkVersion = 1;

	private final StandInLog log = new StandInLog();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> fileTypes = new HashMap<>();
	private final List<App> apps = new ArrayList<>();
	private final Object writeLock = new Object();

	private volatile boolean running;
	private ServerSocket server;
	private DatagramSocket udp;
	private volatile Socket session;
	/** Type of the APK or document received last, until its LastReply is answered. */
	private volatile String canOpen;

	// player state, guarded by this
	private int volume = 50;
	private int scaleMode = 0;
	private String playType;
	private String playFile;
	private int playStatus = 0;
	private long posBase;
	private long startedAt;
	private int duration;

	private record App(String name, String pkg, String activity, byte[] icon) {
	}

	public ShareReceiver(String name) {
		this.name = name;
		this.id = name + "-" + counter.incrementAndGet() + "-" + System.currentTimeMillis();
	}

	public String id() {
		return id;
	}

	public String name() {
		return name;
	}

	public ShareReceiver start() throws IOException {
		apps.add(new App("Browser", "org.example.browser", "org.example.browser.Main", icon(Color.BLUE)));
		apps.add(new App("Gallery", "org.example.gallery", "org.example.gallery.Home", icon(Color.GREEN)));
		apps.add(new App("Settings", "org.example.settings", "org.example.settings.Settings", icon(Color.RED)));
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		running = true;
		daemon(this::announceLoop, "announce");
		daemon(this::acceptLoop, "accept");
		return this;
	}

	public void stop() {
		synchronized (udp) {
			running = false;
			announce("Offline");
		}
		udp.close();
		try {
			server.close();
		} catch (IOException e) {
		}
		Socket s = session;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	public List<String> log() {
		return log.lines();
	}

	/** Waits until a log line contains text and returns that line, or null after timeoutMs. */
	public String await(String text, long timeoutMs) {
		return log.await(text, timeoutMs);
	}

	/** The bytes of a received file by its FileName, or the first bytes fetched from a URL. */
	public byte[] file(String fileName) {
		synchronized (files) {
			return files.get(fileName);
		}
	}

	/** Removes the app from its list and tells the session with Send:AppRemove. */
	public void removeApp(String packageName) {
		App gone = null;
		synchronized (apps) {
			for (App a : apps) {
				if (a.pkg.equals(packageName)) {
					gone = a;
				}
			}
			apps.remove(gone);
		}
		if (gone != null) {
			send(session, ("REQ:Send\nType:Apps\nSend:AppRemove\nPackageName:" + gone.pkg + "\nActivityName:"
					+ gone.activity + "\nAppName:" + gone.name + "\n\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Sends an unasked event block; PlayCompletion or PlayStop of the current item stops it. */
	public void sendEvent(String event, String type) {
		if (event.equals("PlayCompletion") || event.equals("PlayStop")) {
			synchronized (this) {
				if (type.equals(playType)) {
					playStatus = 0;
					posBase = 0;
				}
			}
		}
		send(session, ("REQ:Event\nEvent:" + event + "\nType:" + type + "\n\n").getBytes(StandardCharsets.UTF_8));
	}

	private void log(String line) {
		log.add(line);
	}

	private static void daemon(Runnable r, String what) {
		Thread t = new Thread(r, "ShareReceiver-" + what);
		t.setDaemon(true);
		t.start();
	}

	private static byte[] icon(Color color) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	private void announce(String state) {
		byte[] data = ("Type:com.gartalin.airshare\nAction:Event\nName:" + name + "\nId:" + id + "\nPort:"
				+ server.getLocalPort() + "\nState:" + state).getBytes(StandardCharsets.UTF_8);
		try {
			udp.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 8850));
		} catch (IOException e) {
		}
	}

	private void announceLoop() {
		while (true) {
			synchronized (udp) {
				if (!running) {
					return;
				}
				announce("Online");
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = server.accept();
				s.setTcpNoDelay(true);
				Socket old = session;
				session = s;
				if (old != null) {
					old.close();
				}
				log("CONNECT " + s.getRemoteSocketAddress());
				daemon(() -> serve(s), "session");
			} catch (IOException e) {
			}
		}
	}

	private void send(Socket s, byte[]... parts) {
		if (s == null) {
			return;
		}
		synchronized (writeLock) {
			try {
				OutputStream out = s.getOutputStream();
				for (byte[] p : parts) {
					out.write(p);
				}
				out.flush();
			} catch (IOException e) {
			}
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			while (true) {
				LinkedHashMap<String, String> h = readBlock(in);
				if (h == null) {
					break;
				}
				if (h.isEmpty()) {
					continue;
				}
				handle(s, in, h);
			}
		} catch (IOException e) {
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Reads "Key:Value" lines up to a blank line; null at end of stream, empty for a lone blank. */
	private static LinkedHashMap<String, String> readBlock(InputStream in) throws IOException {
		LinkedHashMap<String, String> h = new LinkedHashMap<>();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c != '\n') {
				line.write(c);
				continue;
			}
			if (line.size() == 0) {
				return h;
			}
			String text = line.toString(StandardCharsets.UTF_8);
			int colon = text.indexOf(':');
			if (colon < 0) {
				h.put(text, "");
			} else {
				h.put(text.substring(0, colon), text.substring(colon + 1));
			}
			line.reset();
		}
		return null;
	}

	private static String fields(Map<String, String> h, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			if (h.containsKey(k)) {
				sb.append(' ').append(k).append(':').append(h.get(k));
			}
		}
		return sb.toString();
	}

	private static String rest(Map<String, String> h, List<String> skip) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : h.entrySet()) {
			if (!skip.contains(e.getKey())) {
				sb.append(' ').append(e.getKey()).append(':').append(e.getValue());
			}
		}
		return sb.toString();
	}

	private void handle(Socket s, InputStream in, LinkedHashMap<String, String> h) throws IOException {
		String req = h.getOrDefault("REQ", "");
		String type = h.get("Type");
		String fileName = h.get("FileName");
		String action = h.get("Action");
		int code = 200;
		boolean status = false;
		byte[] body = in.readNBytes(Integer.parseInt(h.getOrDefault("ContLen", "0").trim()));
		if (req.equals("FILE")) {
			synchronized (files) {
				files.put(fileName, body);
				fileTypes.put(type, fileName);
			}
			log("FILE" + fields(h, "Type", "FileName") + " bytes:" + body.length
					+ rest(h, List.of("REQ", "SeqId", "ContLen", "Type", "FileName")));
		} else if (req.equals("ACTION") && "Apps".equals(type)) {
			log("APPS " + action + fields(h, "PackageName", "ActivityName"));
			if ("Play".equals(action)) {
				code = 404;
				synchronized (apps) {
					for (App a : apps) {
						if (a.pkg.equals(h.get("PackageName"))) {
							code = 200;
						}
					}
				}
			}
		} else if (req.equals("ACTION")) {
			log("ACTION " + action + fields(h, "Type", "FileName", "Value")
					+ rest(h, List.of("REQ", "SeqId", "Action", "Type", "FileName", "Value")));
			code = act(action, type, fileName, h.get("Value"));
			status = "ServState".equals(action) || "GetPlayingInfo".equals(action) || "GetVolume".equals(action);
		} else {
			log("REQ:" + req + rest(h, List.of("REQ")));
		}

		StringBuilder reply = new StringBuilder("REPLY:").append(code).append('\n');
		if (h.containsKey("SeqId")) {
			reply.append("SeqId:").append(h.get("SeqId")).append('\n');
		}
		if (status) {
			reply.append(status());
		}
		reply.append('\n');
		if ("GetAppInfos".equals(action) && "Apps".equals(type)) {
			List<byte[]> parts = new ArrayList<>();
			parts.add(reply.toString().getBytes(StandardCharsets.UTF_8));
			synchronized (apps) {
				for (App a : apps) {
					parts.add(("REQ:Send\nType:Apps\nSend:AppAdd\nPackageName:" + a.pkg + "\nActivityName:" + a.activity
							+ "\nAppName:" + a.name + "\nFileLen:" + a.icon.length + "\n\n").getBytes(StandardCharsets.UTF_8));
					parts.add(a.icon);
				}
			}
			send(s, parts.toArray(new byte[0][]));
			return;
		}
		send(s, reply.toString().getBytes(StandardCharsets.UTF_8));
		// A received APK or document can be opened once its transfer ends with LastReply.
		if (req.equals("FILE") && ("APK".equals(type) || "DOCUMENT".equals(type))) {
			canOpen = type;
		} else if ("LastReply".equals(action) && canOpen != null) {
			send(s, ("REQ:Event\nEvent:FileRecvedCanOpen\nType:" + canOpen + "\n\n").getBytes(StandardCharsets.UTF_8));
			canOpen = null;
		}
	}

	/** Applies an action to the player state and gives the reply code. */
	private int act(String action, String type, String fileName, String value) {
		if (action == null) {
			return 200;
		}
		switch (action) {
		case "Play":
		case "PlayURL":
			if ("Video".equals(type) || "Music".equals(type)) {
				synchronized (this) {
					playType = type;
					playFile = fileName;
					playStatus = 1;
					posBase = 0;
					startedAt = System.currentTimeMillis();
					duration = 0;
				}
			}
			if (fileName != null && fileName.startsWith("http:")) {
				daemon(() -> fetch(fileName), "fetch");
			}
			return 200;
		case "Pause":
			synchronized (this) {
				if (type != null && type.equals(playType)) {
					if ("true".equals(value) && playStatus == 1) {
						posBase = position();
						playStatus = 2;
					} else if ("false".equals(value) && playStatus == 2) {
						startedAt = System.currentTimeMillis();
						playStatus = 1;
					}
				}
			}
			return 200;
		case "Seek":
			synchronized (this) {
				if (type != null && type.equals(playType) && playStatus != 0) {
					posBase = Integer.parseInt(value);
					startedAt = System.currentTimeMillis();
				}
			}
			return 200;
		case "SetVolume":
			synchronized (this) {
				volume = Integer.parseInt(value);
			}
			return 200;
		case "ScaleMode":
			synchronized (this) {
				scaleMode = "FullScreen".equals(value) ? 1 : 0;
			}
			return 200;
		case "Stop":
			synchronized (this) {
				if (type == null || type.equals(playType)) {
					playStatus = 0;
					posBase = 0;
				}
			}
			return 200;
		case "ShowCache":
			return file(fileName) != null ? 200 : 404;
		case "OpenFile":
			synchronized (files) {
				return fileTypes.containsKey(type) ? 200 : 404;
			}
		default:
			return 200;
		}
	}

	private synchronized long position() {
		long pos = posBase;
		if (playStatus == 1) {
			pos += System.currentTimeMillis() - startedAt;
		}
		return duration > 0 ? Math.min(pos, duration) : pos;
	}

	private synchronized String status() {
		int mediaType = "Video".equals(playType) ? 3 : "Music".equals(playType) ? 2 : 0;
		return "Version:1\nAirshareApkVersion:" + apkVersion + "\nVolume:" + volume + "\nScaleMode:" + scaleMode
				+ "\nMediaType:" + mediaType + "\nPlayStatus:" + playStatus + "\nPlayPos:" + position()
				+ "\nDuration:" + duration + "\n" + (playFile != null ? "PlayFile:" + playFile + "\n" : "");
	}

	/** GETs the first bytes of url ("http:/" + "/host:port/path" as the app builds it) on loopback. */
	private void fetch(String url) {
		String fixed = url.startsWith("http://") ? url : "http://" + url.substring("http:/".length());
		try {
			URI uri = URI.create(fixed);
			InetAddress host = InetAddress.getByName(uri.getHost());
			if (!host.isLoopbackAddress()) {
				log("FETCH " + url + " failed: not loopback");
				return;
			}
			try (Socket s = new Socket(host, uri.getPort() < 0 ? 80 : uri.getPort())) {
				s.setSoTimeout(5000);
				s.getOutputStream().write(("GET " + uri.getRawPath() + " HTTP/1.1\r\nHost: " + uri.getHost()
						+ "\r\nRange: bytes=0-" + (FETCH_BYTES - 1) + "\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				InputStream in = new BufferedInputStream(s.getInputStream());
				String statusLine = httpLine(in);
				long total = -1;
				int length = FETCH_BYTES;
				for (String line = httpLine(in); !line.isEmpty(); line = httpLine(in)) {
					String lower = line.toLowerCase();
					String v = line.substring(line.indexOf(':') + 1).trim();
					if (lower.startsWith("content-length:")) {
						length = (int) Math.min(FETCH_BYTES, Long.parseLong(v));
						if (statusLine.contains(" 200")) {
							total = Long.parseLong(v);
						}
					} else if (lower.startsWith("content-range:") && v.contains("/")) {
						total = Long.parseLong(v.substring(v.indexOf('/') + 1).trim());
					}
				}
				byte[] data = in.readNBytes(length);
				synchronized (files) {
					files.put(url, data);
				}
				synchronized (this) {
					if (total > 0 && url.equals(playFile)) {
						duration = (int) Math.min(Integer.MAX_VALUE, total);
					}
				}
				log("FETCH " + url + " " + data.length + " bytes " + statusLine);
			}
		} catch (Exception e) {
			log("FETCH " + url + " failed: " + e);
		}
	}

	private static String httpLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** Runs alone: prints each log line; stdin lines PlayCompletion, PlayStop, quit. */
	public static void main(String[] args) throws IOException {
		ShareReceiver r = new ShareReceiver(args.length > 0 ? args[0] : "Receiver");
		r.log.echo = true;
		r.start();
		System.out.println("Receiver " + r.name + " id " + r.id + " on 127.0.0.1:" + r.server.getLocalPort());
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		for (String line = stdin.readLine(); line != null; line = stdin.readLine()) {
			line = line.trim();
			if (line.equals("quit")) {
				break;
			} else if (line.equals("PlayCompletion") || line.equals("PlayStop")) {
				String type;
				synchronized (r) {
					type = r.playType;
				}
				if (type == null) {
					System.out.println("nothing playing");
				} else {
					r.sendEvent(line, type);
				}
			}
		}
		r.stop();
	}
}
