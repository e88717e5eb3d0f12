/*
 * Runs one session with a share server. Packets to send wait in requestQueue, whose monitor also
 * guards the photo cache, the cache flag and mStopped, and every wait and notify in the class uses
 * that monitor. Callers add work through startRequest and handleRequest. processNextRequest sends
 * the head of the queue, and when the queue is empty prefetchNextPhoto queues neighbouring photos
 * ahead of time. readLoop parses incoming messages and matches each reply to the oldest entry of
 * pendingReplies. The send and read paths use the streams that connectAndServe opens. requestExit
 * and end stop the session and release every queued packet.
 */
package com.gartalin.airshare2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

final class ShareClient {
	/**
	 * This counter is static, so failures add up across every ShareClient. It returns to 0 after a
	 * successful connect or after the tenth failure.
	 */
	private static int connectFailures = 0;

	private String currentPhoto;
	private Socket socket;
	OutputStream outputStream;
	InputStream inputStream;
	private boolean cacheEnabled;
	private boolean closed;
	boolean mStopped;
	ServiceInfo config;
	/**
	 * Holds packets waiting to be sent, head first. Its monitor guards this list, cachedPhotos,
	 * cacheEnabled, currentPhoto and mStopped.
	 */
	private LinkedList requestQueue = new LinkedList();
	/**
	 * Filled through writeTo. readLoop takes the first entry for each REPLY message, so entries
	 * must be in the order the server answers.
	 */
	private LinkedList pendingReplies = new LinkedList();
	/**
	 * Holds paths of photos already sent; a hit lets startRequest send a ShowCache action instead
	 * of the file.
	 */
	private LinkedList cachedPhotos = new LinkedList();

	StringBuffer textBuffer = new StringBuffer(512);
	byte[] readBuffer = new byte[8192];

	public ShareClient(ServiceInfo config) {
		this.config = config;
	}

	/**
	 * Releases a packet taken off the queue; a final packet reports result 1 with no reply.
	 */
	private final void finishRequest(Packet packet) {
		packet.clearBusy();
		if (packet.isFinal()) {
			AShareClient.notifyResult(1, packet, null);
		}
	}

	/**
	 * The caller must hold the requestQueue monitor, since notifyAll needs it, and after a stop
	 * the request is dropped without being marked busy. Example: with queue [action, file /x], a
	 * request for /y goes in at index 1, before the file message; a request for /x is appended.
	 * The break right after add keeps the iterator from being used on the changed list.
	 */
	private void enqueueRequest(ActionRequest request) {
		if (!this.mStopped) {
			ListIterator iterator = this.requestQueue.listIterator();
			boolean inserted = false;

			// Only the first queued file message decides where the request goes
			while (iterator.hasNext()) {
				FileDataMessage file = ((Packet) iterator.next()).asFileData();
				if (file == null) {
					continue;
				}

				if (!file.matchesPath(request.fileName)) {
					this.requestQueue.add(iterator.previousIndex(), request);
					inserted = true;
				}
				break;
			}

			if (!inserted) {
				this.requestQueue.add(request);
			}

			request.markBusy();
			this.requestQueue.notifyAll();
		}
	}

	/**
	 * Keeps only entries equal to one of the three paths and returns how many it removed; null
	 * arguments match nothing. Example: [a,b,c] with fileName b, prevFile a and nextFile null
	 * removes c and returns 1.
	 */
	int pruneCachedPhotos(String fileName, String prevFile, String nextFile) {
		int cnt = 0;

		for (Iterator itr = this.cachedPhotos.iterator(); itr.hasNext(); ) {
			String photo = (String) itr.next();
			if (!photo.equals(fileName) && !photo.equals(prevFile) && !photo
					.equals(nextFile)) {
				itr.remove();
				++cnt;
			}
		}

		return cnt;
	}

	void handleRequest(ActionRequest request) {
		synchronized (this.requestQueue) {
			// Stop finishes every queued file message, empties the cache and turns caching off
			// before the Stop itself is queued.
			if ("Stop".equals(request.action)) {
				Iterator iterator = this.requestQueue.iterator();

				while (iterator.hasNext()) {
					Packet item = (Packet) iterator.next();
					FileDataMessage file = item.asFileData();
					if (file != null) {
						iterator.remove();
						this.finishRequest(item);
					}
				}

				this.cachedPhotos.clear();
				this.cacheEnabled = false;
			}

			// Any typed request other than Photo turns caching off but leaves the cached list as
			// it is.
			if (request.type != null && !"Photo".equals(request.type)) {
				this.cacheEnabled = false;
			}

			this.enqueueRequest(request);
		}
	}

	/**
	 * Returns the packet that tracks the request: a new one, the message already queued for the
	 * same file, or null when fileName is empty or the client is stopped.
	 */
	Packet startRequest(String fileName, String type, String extraData, int flags) {
		Packet packet = null;
		if (fileName != null && fileName.length() != 0) {
			ActionRequest request = new ActionRequest();
			request.fileName = fileName;
			request.type = type;
			request.extraData = extraData;
			request.mFlags |= flags;
			// Names that do not start with '/' are treated as URLs and go out as a PlayURL action.
			if (fileName.charAt(0) != '/') {
				request.action = "PlayURL";
				this.handleRequest(request);
				packet = request;
			} else {
				synchronized (this.requestQueue) {
					String removedPath = null;
					if (!this.mStopped) {
						if (type.equals("Photo")) {
							this.currentPhoto = fileName;
							// Viewing a single photo uses the cache; a slideshow turns caching off
							// and forgets cached paths.
							if (!"Mode:Slideshow".equals(extraData)) {
								this.cacheEnabled = true;
								if (this.cachedPhotos.contains(fileName)) {
									request.action = "ShowCache";
									this.enqueueRequest(request);
									return request;
								}
							} else {
								this.cacheEnabled = false;
								this.cachedPhotos.clear();
							}
						} else {
							this.cacheEnabled = false;
							this.cachedPhotos.clear();
						}

						Iterator iterator = this.requestQueue.iterator();

						while (iterator.hasNext()) {
							Packet queued = (Packet) iterator.next();
							FileDataMessage file = queued.asFileData();
							if (file != null) {
								// The same path is not queued twice: a photo is shown from the
								// cache, and any other type returns the message already queued.
								if (file.matchesPath(fileName)) {
									if (file.contentType.equals("Photo")) {
										request.action = "ShowCache";
										this.enqueueRequest(request);
										return request;
									}

									return file;
								}

								// A different file is superseded. Only the first queued file
								// message is removed, and the loop below drops action requests
								// that name it.
								iterator.remove();
								this.finishRequest(queued);
								removedPath = file.filePath;
								break;
							}
						}

						if (removedPath != null) {
							iterator = this.requestQueue.iterator();

							while (iterator.hasNext()) {
								Packet queued = (Packet) iterator.next();
								ActionRequest action = queued.asActionRequest();
								if (action != null && action.isFileName(removedPath)) {
									iterator.remove();
									this.finishRequest(queued);
								}
							}
						}

						// Asks the server to keep the neighbours cached. Example: with extraData
						// null, prev /p and next /n this gives "Cache1:/p\nCache2:/n".
						if (this.cacheEnabled && type.equals("Photo")) {
							String nextImg = AShareClient.resolveString(this, 1);
							String prevImg = AShareClient.resolveString(this, -1);
							this.pruneCachedPhotos(fileName, prevImg, nextImg);
							if (prevImg != null) {
								if (extraData == null) {
									extraData = "Cache1:" + prevImg;
								} else {
									extraData = extraData + "\nCache1:" + prevImg;
								}
							}

							if (nextImg != null) {
								if (extraData == null) {
									extraData = "Cache2:" + nextImg;
								} else {
									extraData = extraData + "\nCache2:" + nextImg;
								}
							}
						}

						FileDataMessage message = new FileDataMessage(fileName, type, extraData, flags);
						packet = message;
						this.requestQueue.add(message);
						message.markBusy();
						this.requestQueue.notifyAll();
					}
				}
			}
		}

		return packet;
	}

	/**
	 * Called when the queue is empty. With caching off, or with both neighbours cached or absent,
	 * it waits on the queue until notified and returns false. Otherwise it queues the uncached
	 * previous photo, or else the next one, and names the other neighbour as Cache2.
	 */
	boolean prefetchNextPhoto() {
		boolean queued = false;
		String next = AShareClient.fetchString(this, 1);
		String prev = AShareClient.fetchString(this, -1);
		// Example: with current /c, prev /p uncached and next /n, it sends /p with
		// "Cache:true\nCache1:/c\nCache2:/n".
		String cacheHeader = "Cache:true\nCache1:" + this.currentPhoto;
		synchronized (this.requestQueue) {
			if (this.requestQueue.peek() == null) {
				if (!this.cacheEnabled) {
					try {
						this.requestQueue.wait();
					} catch (InterruptedException ex) {
						;
					}

					return queued;
				}

				this.pruneCachedPhotos(this.currentPhoto, next, prev);

				if (prev == null || this.cachedPhotos.contains(prev)) {
					if (next == null || this.cachedPhotos.contains(next)) {
						try {
							this.requestQueue.wait();
						} catch (InterruptedException ex) {
							;
						}

						return queued;
					}

					if (prev != null) {
						cacheHeader = cacheHeader + "\nCache2:" + prev;
					}

					// prev is reused as the path to send, so the cached previous photo becomes
					// Cache2 and the next photo is the one sent.
					prev = next;
				} else if (next != null) {
					cacheHeader = cacheHeader + "\nCache2:" + next;
				}

				FileDataMessage message = new FileDataMessage(prev, "Photo", cacheHeader, 0);
				this.requestQueue.add(message);
				message.markBusy();
				queued = true;
			}

			return queued;
		}
	}

	/**
	 * Sends ServState and reads its reply on this thread. Clearing pendingReplies drops whatever
	 * writeTo recorded for this request, because its reply has already been read here.
	 */
	private PlayerStatus requestServerState() throws IOException {
		byte[] buffer = new byte[1024];
		ActionRequest request = new ActionRequest();
		request.action = "ServState";
		request.writeTo(outputStream, textBuffer, readBuffer, pendingReplies);
		RequestHeader reply = RequestHeader.parse(inputStream, buffer);
		PlayerStatus status = new PlayerStatus(reply);
		pendingReplies.clear();
		return status;
	}

	/**
	 * Retries until connected or stopped. Each failure below the tenth reports a non-final close
	 * and waits about 3 seconds. The tenth reports a final close, stops the client and resets the
	 * shared counter.
	 */
	final void connectAndServe() {
		while (!mStopped) {
			try {
				socket = new Socket(config.address, config.port);
				socket.setTcpNoDelay(true);
				outputStream = socket.getOutputStream();
				inputStream = new BufferedInputStream(socket.getInputStream());
				PlayerStatus status = requestServerState();
				AShareClient.onSessionStarted(this);
				connectFailures = 0;
				AShareClient.notifyEvent(status);
				break;
			} catch (Exception e) {
				// A socket that connected before the failure is closed before the next try.
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (IOException ex) {
				}
				connectFailures++;
				Log.d("AShareClientImpl",
						"Connect " + config.address + ":" + config.port + " failed:" +
								e.toString() + " sConnectTimeOut = " +
								connectFailures);
				if (connectFailures < 10) {
					AShareClient.onSessionClosed(this, false, false);
					// A notifyAll on the queue, such as one from a new request, ends the wait
					// early, so the loop keeps waiting until 3000 ms have passed unless the client
					// has stopped.
					long startTime = SystemClock.uptimeMillis();
					do {
						synchronized (requestQueue) {
							try {
								requestQueue.wait(3000);
							} catch (InterruptedException ex) {
							}
						}
					} while (!mStopped &&
							 (SystemClock.uptimeMillis() - startTime <
							  3000));
				} else {
					AShareClient.onSessionClosed(this, true, true);
					requestExit();
					connectFailures = 0;
					return;
				}
			}
		}

		if (!mStopped) {
			Log.d("AShareClientImpl", "Connect to server ok:" + config.name);
		} else {
			Log.d("AShareClientImpl",
					"Connect to server stopped:" + config.name);
		}
	}

	/**
	 * The head is only peeked and is written outside the lock, so other threads can queue or
	 * remove packets in the meantime. A false result from writeTo leaves the packet at the head
	 * for the next call.
	 */
	void processNextRequest() throws IOException {
		Packet packet;
		synchronized (this.requestQueue) {
			packet = (Packet) this.requestQueue.peek();
			if (packet == null && this.mStopped) {
				return;
			}
		}

		if (packet == null) {
			this.prefetchNextPhoto();
		} else if (packet.writeTo(this.outputStream, this.textBuffer,
				this.readBuffer, this.pendingReplies)) {
			boolean removed = false;
			synchronized (this.requestQueue) {
				// remove returns false if the packet was taken out while it was being written, for
				// example when superseded or shut down. In that case no caching or final reply is
				// recorded.
				removed = this.requestQueue.remove(packet);
				FileDataMessage file = packet.asFileData();
				if (removed && file != null &&
					file.contentType.equals("Photo")) {
					// The size is checked before the add, so this is true when at most three paths
					// were cached before this photo.
					ParamParser.setCacheAvailable(this.cachedPhotos.size() <= 3);
					this.cachedPhotos.add(file.filePath);
				}

				// A final packet is followed by a LastReplyRequest, whose reply readLoop reports
				// as result 2 together with the original packet.
				if (removed && packet.isFinal()) {
					LastReplyRequest lastReply = new LastReplyRequest(packet);
					this.requestQueue.add(lastReply);
					this.requestQueue.notifyAll();
				}
			}

			if (removed) {
				packet.clearBusy();
			}
		}
	}

	/**
	 * Parses messages until RequestHeader.parse returns null. A REPLY code marks an answer to the
	 * oldest pending packet; otherwise REQ marks a message the server started.
	 */
	void readLoop() throws IOException {
		byte[] readBuffer = new byte[8192];

		while (true) {
			RequestHeader reply = RequestHeader.parse(inputStream, readBuffer);
			if (reply == null) {
				break;
			}

			int code = reply.getInt("REPLY", -1);
			if (code != -1) {
				synchronized (pendingReplies) {
					Packet packet =
							(Packet) pendingReplies.remove(0);
					packet.readBody(reply, inputStream, readBuffer);
					if (packet instanceof LastReplyRequest) {
						AShareClient.notifyResult(2, (
								(LastReplyRequest) packet).reply, reply);
					} else {
						ActionRequest req = packet.asActionRequest();
						// A 404 that answers a ShowCache request is not passed on.
						if (req != null && (code != 404 || !"ShowCache"
								.equals(req.action))) {
							if (req.action == "ServState") {
								AShareClient.notifyEvent(
										new PlayerStatus(reply));
							} else {
								AShareClient.notifyReply(reply);
							}
						}
					}
				}
			} else {
				String req = reply.getString("REQ", "");
				if (req.equals("Event")) {
					if (reply.getString("Event").equals("ServState")) {
						AShareClient.notifyEvent(new PlayerStatus(reply));
					} else {
						AShareClient.notifyReply(reply);
					}
				} else if (req.equals("Send")) {
					String type = reply.getString("Type");
					if (type.equals("Apps")) {
						Bitmap photo =
								readBitmap(reply, inputStream, readBuffer);
						AShareClient.notifyAppIcon(reply, photo);
					}
				}
			}
		}
	}

	/**
	 * Reads exactly FileLen bytes into memory, then decodes them as ARGB_8888. An absent or zero
	 * length reads nothing, and an early end of stream or a failed decode yields null.
	 */
	private Bitmap readBitmap(RequestHeader headers, InputStream in,
							  byte[] buffer) {
		Bitmap bitmap = null;
		int bodyLength = headers.getInt("FileLen", 0);
		if (bodyLength > 0) {
			ExposedByteStream stream = new ExposedByteStream();

			try {
				while (bodyLength > 0) {
					int readSize =
							in.read(buffer, 0, Math.min(bodyLength, buffer.length));
					if (readSize <= 0) {
						Log.i("AShareClientImpl",
								"------------> read len error = 0");
						return bitmap;
					}

					try {
						stream.write(buffer, 0, readSize);
					} catch (Exception ex) {
					}

					bodyLength -= readSize;
				}

				byte[] data = stream.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = BitmapFactory
						.decodeByteArray(data, 0, data.length, options);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					stream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

			}
		}

		return bitmap;
	}

	public void requestExit() {
		Log.d("AShareClientImpl", "askExit ...");
		shutdown();
	}

	/**
	 * Runs only once, because mStopped is checked and set under the lock. Queued packets are
	 * finished so final ones report, waiters in prefetch or reconnect wake up, and closing the
	 * socket makes blocked reads fail.
	 */
	private void shutdown() {
		synchronized (this.requestQueue) {
			if (this.mStopped) {
				return;
			}

			this.mStopped = true;
			Iterator iterator = this.requestQueue.iterator();

			while (iterator.hasNext()) {
				Packet packet = (Packet) iterator.next();
				this.finishRequest(packet);
			}

			this.requestQueue.clear();
			this.requestQueue.notifyAll();
			this.cachedPhotos.clear();
		}

		synchronized (this.pendingReplies) {
			this.pendingReplies.clear();
		}

		try {
			if (this.outputStream != null) {
				this.outputStream.close();
			}
		} catch (IOException ex) {
			;
		}

		try {
			if (this.inputStream != null) {
				this.inputStream.close();
			}
		} catch (IOException ex) {
			;
		}

		try {
			if (this.socket != null) {
				this.socket.close();
			}
		} catch (IOException ex) {
			;
		}

	}

	/**
	 * closed makes onSessionClosed report at most once, however many times end is called.
	 */
	void end() {
		this.shutdown();
		boolean closing;
		synchronized (this.requestQueue) {
			closing = !this.closed;
			this.closed = true;
		}
		// Reported outside the queue's lock: AShareClient takes sLock before a session's queue.
		if (closing) {
			Log.d("AShareClientImpl", "server connection closed.");
			AShareClient.onSessionClosed(this, true, true);
		}
	}

	/**
	 * Hands this client to a new OutputThread.
	 */
	void start() {
		(new OutputThread(this)).start();
	}
}
