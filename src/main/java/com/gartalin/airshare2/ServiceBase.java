/*
 * Runs a UDP broadcast service on port 8850. run opens the socket, starts a ServiceThread given
 * this object, and then calls tick once for each credit granted by setPendingCount. After every
 * tick it sleeps 1.5 s. receiveLoop decodes each datagram with Params.parse and hands it to
 * onMessage, while output broadcasts text. The socket, the credit count and the stop flag are
 * shared under the lock on this object. waitForSocket blocks callers until openSocket publishes a
 * socket.
 */
package com.gartalin.airshare2;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

abstract class ServiceBase extends Thread {
	private static boolean firstRun = true;

	private boolean started;
	private int pendingCount;

	private volatile boolean stopped;
	private InetAddress broadcastAddress;
	private volatile DatagramSocket socket;

	protected ServiceBase() {
		// The static flag makes only the first instance created in the process log its class name.
		if(firstRun) {
			firstRun = false;
			String dirty = "******************" + getClass().getName() + "******************";
			Log.d("proguard check", dirty);
		}
	}
	
	protected abstract void tick();

	protected abstract void onMessage(Params pack, InetAddress from);

	@Override
	public void start() {
		// The guard stops a second start call, which Thread would reject with
		// IllegalThreadStateException.
		synchronized (this) {
			if (!started) {
				started = true;
				super.start();
			}
		}
	}

	@Override
	public void run() {
		try {
			openSocket();

			// start receiving thread
			new ServiceThread(this).start();

			while (!stopped) {
				synchronized (this) {
					// Each pass consumes one credit, so setPendingCount(3) yields three ticks at
					// least 1500 ms apart, unless the count is reset first.
					while (!stopped && pendingCount <= 0) {
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}

					if (stopped) {
						break;
					}

					pendingCount--;
				}

				tick();

				try {
					sleep(1500);
				} catch (InterruptedException e) {
				}
			}
		} catch (IOException e) {
			Log.w("ServiceBase", "IOExcepton:", e);
		}
	}

	void setPendingCount(int count) {
		synchronized (this) {
			// The count is replaced, not added to; notifyAll wakes run and any thread inside
			// waitForSocket.
			this.pendingCount = count;
			notifyAll();
		}
	}

	void waitForSocket() {
		synchronized (this) {
			while (!stopped && socket == null) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	final void output(String text) {
		try {
			byte[] buf = text.getBytes("UTF-8");
			DatagramPacket packet = new DatagramPacket(buf, buf.length,
					broadcastAddress, 8850);
			// With no socket yet, output opens one itself and pauses 10 ms before sending. Any
			// failure is only logged, so callers never see an error.
			if (socket == null) {
				openSocket();
				try {
					sleep(10);
				} catch (InterruptedException e) {
				}
			}

			if (socket != null) {
				socket.send(packet);
			}
		} catch (Exception e) {
			Log.d("ServiceBase", "Send error:", e);
		}
	}

	protected void receiveLoop() {
		byte[] recvBuffer = new byte[1024];
		DatagramPacket recvPacket = new DatagramPacket(recvBuffer,
				recvBuffer.length);

		while (!stopped) {
			String text = null;
			// receive shrinks the packet length to the last datagram's size, so it is reset each
			// pass; otherwise a short datagram would truncate the next ones.
			recvPacket.setLength(recvBuffer.length);
			try {
				socket.receive(recvPacket);
			} catch (Exception e) {
				Log.d("ServiceBase", "Exception:" + e.toString());
				// After a receive failure such as closeSocket, the loop blocks while the socket is
				// null and then retries.
				waitForSocket();
				continue;
			}

			try {
				// Datagrams longer than the 1024-byte buffer arrive truncated.
				text = new String(recvPacket.getData(), 0,
						recvPacket.getLength(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			try {
				Params pack = Params.parse(text);
				if (pack != null) {
					onMessage(pack, recvPacket.getAddress());
				} else {
					Log.d("ServiceBase", "Recv unknown message:" + text);
				}
			} catch (Exception e) {
				// A failure while parsing or handling is logged, and the loop pauses 1 s before
				// the next receive.
				Log.d("ServiceBase", "Recv error", e);
				try {
					sleep(1000);
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	private void openSocket() throws SocketException, UnknownHostException {
		DatagramSocket sock = new DatagramSocket(8850);
		sock.setBroadcast(true);
		// The first element of the result is used as the broadcast address; a null result falls
		// back to 255.255.255.255.
		Object[] result = ParamParser.getBroadcastAddress();
		if (result == null) {
			Log.d("ServiceBase", "Can not find bcast address");
			broadcastAddress = InetAddress.getByName("255.255.255.255");
		} else {
			broadcastAddress = (InetAddress) result[0];
			Log.d("ServiceBase", "Bind to " + broadcastAddress);
		}

		synchronized (this) {
			// The socket is published under the lock so that waiters in waitForSocket wake.
			socket = sock;
			notifyAll();
		}
	}

	protected void closeSocket() {
		synchronized (this) {
			if (socket != null) {
				try {
					try {
						if (socket instanceof MulticastSocket) {
							((MulticastSocket) socket)
									.leaveGroup(broadcastAddress);
						}
					} catch (SocketException e) {
					}
					socket.close();
				} catch (Exception e) {
				}
				// Clearing the field makes receiveLoop wait and lets the next output reopen a
				// socket.
				socket = null;
			}
			notifyAll();
		}
	}
}
