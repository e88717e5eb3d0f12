/*
 * Runs one lazily created server thread that binds to a system-chosen port and hands each accepted
 * connection to its own StreamServerThread. Client threads are kept in a shared list that exit()
 * closes and empties. removeClient and exit notify any waiters on that list. getServerAddress
 * pairs the local address with the bound port.
 */
package com.gartalin.airshare;

import android.util.Log;

import com.gartalin.airshare2.ParamParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

public class StreamServer extends Thread {
	private boolean mStarted;
	private int mPort = 0;
	private ServerSocket mServerSocket;
	private final String TAG = "StreamServer";
	static StreamServer sInstance;
	
	public static StreamServer getInstance() {
		if (sInstance == null) {
			sInstance = new StreamServer();
		}
		
		return sInstance;
	}
	
	@Override
	public void start() {
		// Thread.start throws if called twice, so every call after the first is ignored.
		if (!mStarted) {
			super.start();
			mStarted = true;
		}
	}
	
	private final LinkedList mClients = new LinkedList();
	
	void addClient(StreamServerThread thread) {
		synchronized (mClients) {
			mClients.addFirst(thread);
		}
	}
	
	void removeClient(StreamServerThread thread) {
		synchronized (mClients) {
			mClients.remove(thread);
			mClients.notifyAll();
		}
	}
	
	//constructor, only can be called from getInstance
	private StreamServer() {
		Log.d(TAG, "StreamServer Created");
	}
	
	@Override
	public void run() {
		Socket newSocket = null;
		int counter = 0;
        synchronized(this) {
            try {
                mServerSocket = new ServerSocket();
                // Port 0 lets the system pick a free port; getServerAddress reports 0 until this
                // bind has run.
                mServerSocket.bind(new InetSocketAddress(0));
                mPort = mServerSocket.getLocalPort();
            } catch (IOException e) {
				Log.w(TAG , "Init Stream ServerSocket Error :" +e.toString());
                return;
            }
        }
		Log.d(TAG , "Inited Stream Server at " + mServerSocket.toString());
		
		while (mServerSocket != null) {
			try {
				newSocket = mServerSocket.accept();
				// Client ids count up from 1, and each client is listed before it starts.
				StreamServerThread client = new StreamServerThread(
						this, newSocket, ++counter);
				addClient(client);
				client.start();
			} catch (IOException e) {
				// An error while the socket is still open is logged and accepting continues; once
				// the socket is closed, the loop ends.
				if (mServerSocket != null && !mServerSocket.isClosed()) {
					Log.w(TAG , "Socket accept error:" + e.toString());
					continue;
				}
				break;
			}
		}
	}
	
	public void exit() {
		synchronized (mClients) {
			for (StreamServerThread t : (LinkedList<StreamServerThread>) mClients)
				t.closeStreams();
			mClients.clear();
			mClients.notifyAll();
		}
	}
	
	public String getServerAddress() {
		return ParamParser.getLocalAddress() + ":" + mPort;
	}
}
