/*
 * Serves a single HTTP request on one accepted socket. The request URI is used directly as a local
 * file path. Paths outside the media root get a 404. Any other file is streamed back, starting at
 * an optional Range offset. run calls serveFile once, then closes the streams and deregisters the
 * thread from its owning StreamServer.
 */
package com.gartalin.airshare;

import android.os.Environment;
import android.util.Log;

import com.gartalin.airshare2.HttpMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class StreamServerThread extends Thread{
	/**
	 * The thread id goes into TAG so that log lines from concurrent connections can be told apart.
	 */
	StreamServerThread(StreamServer server, Socket socket, int threadId){
		this.socket = socket;
		this.owner = server;
		this.TAG = "StreamServerThread"+threadId;
		
		try {
			this.input = new BufferedInputStream( this.socket.getInputStream());
			this.output = this.socket.getOutputStream(); 
			Log.d(TAG, "connection established");
		} catch (IOException e) {
			Log.d(TAG, "SocketException :"+e.toString());
		}	
		Log.d(TAG, "ProcThread  ------>>>>");
	}
	
	private StreamServer owner;
	private Socket socket;
	private InputStream input;
	private OutputStream output;
	private String TAG;
	private final int BUF_SIZE = 8192;
	/**
	 * One buffer serves both HttpMessage.parse and the file copy loop; parsing finishes before
	 * copying begins, so the two uses never overlap.
	 */
	private final byte[] buffer = new byte[BUF_SIZE];

	private String buildDateHeader() {
		// The English locale keeps day and month names in ASCII, and the GMT zone matches the
		// literal suffix added below.
		SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return "Date: " + sdf.format(new Date()) + " GMT";
	}

	private String buildResponseHeader(int statusCode, String statusMessage, int rangeStart, int totalSize, String charSet, String mimeType) {
		StringBuffer header = new StringBuffer(256);
		header.append("HTTP/1.1 ").append(statusCode).append(" ").append(statusMessage).append("\r\n");
		header.append(buildDateHeader()).append("\r\n");
		if (mimeType != null)
			header.append("Content-Type: ").append(mimeType).append("\r\n");
		// With a nonzero start, for example rangeStart 100 and totalSize 1000, this writes "bytes
		// 100-999/1000", and Content-Length becomes 900.
		if (rangeStart != 0) {
			header.append("Content-Range: bytes ").append(rangeStart).append("-").append(totalSize - 1).append("/").append(totalSize).append("\r\n");
		}
		header.append("Content-Length: ").append(totalSize - rangeStart).append("\r\n");
		header.append("Accept-Ranges: bytes").append("\r\n");
		header.append("\r\n");

		if (charSet != null) {
			header.append(charSet);
		}
		return header.toString();
	}

	public boolean serveFile() throws IOException {
		HttpMessage httpRequest = HttpMessage.parse(input,buffer);
		if(null != httpRequest) { 
			Log.d(TAG, "HttpRequest :" +httpRequest.method +" "+httpRequest.uri + " " +httpRequest.version);
			String fileName = httpRequest.uri;
			FileInputStream fin = null;
			// Canonicalizing resolves ".." segments and symlinks before the check. Appending the
			// separator stops a sibling folder whose name merely begins with the root's name from
			// passing the prefix test.
			try {
				// Only files inside the folder that the media scan starts from are served.
				if (!new File(fileName).getCanonicalPath().startsWith(mediaRoot() + File.separator))
					throw new FileNotFoundException(fileName);
				fin = new FileInputStream(fileName);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "fileName :"+fileName+" Not Found", e);

				/* Notify 404 */
				String header = buildResponseHeader(404, "File Not Found", 0, 0, null, null);
				// The 404 carries Content-Length 0 and no body; run closes the connection
				// afterwards.
				output.write(header.getBytes("ASCII"));
					
				output.flush();
				return false;
			}

			// Read before any skip, so the headers treat it as the full file size.
			int totalSize = fin.available();
			int rangeStart = 0;
			String range = httpRequest.getHeader("Range");
			if ( range != null) {
				// "bytes=500-" yields the text between "bytes=" and the first "-", which is "500".
				// Any end value is ignored, and everything from the start to the end of the file
				// is sent.
				rangeStart = Integer.parseInt(range.substring(range.indexOf("bytes=")+6,range.indexOf("-")));
				fin.skip(rangeStart);
			}

			// A partial response gets status 206, but the status text stays "OK".
			int httpStatus = (rangeStart==0)?200:206;
			String response = buildResponseHeader(httpStatus, "OK", rangeStart, totalSize, null, "video/binary");
			Log.d( TAG, "Http server response : \r\n" + response);
			
			output.write(response.getBytes("ASCII"));
			output.flush();
			int bytesRead;
			int bytesWritten = 0;
			
			// A failed socket write, for example when the client disconnects, ends the copy
			// quietly, and serveFile still returns true.
			while ((bytesRead = fin.read(buffer,0,BUF_SIZE))!= -1) {
				try {
					output.write(buffer,0,bytesRead);
					bytesWritten += bytesRead;
				} catch (SocketException se) {
					Log.d(TAG, "Socket write exception : "+se);
					break;
				}
			}
			Log.d(TAG,"Socket Write File "+fileName +" Finished. Written "+bytesWritten+"Bytes");
			fin.close();
			return true;
		}
		return false;
	}

	/**
	 * The folder MediaDirScanner scans: the parent of the external storage directory, or the
	 * storage directory itself when its parent is the root.
	 */
	private static String mediaRoot() throws IOException {
		// For example, /storage/emulated/0 gives /storage/emulated, while /sdcard, whose parent is
		// "/", stays /sdcard.
		File sdcard = Environment.getExternalStorageDirectory();
		File parent = sdcard.getParentFile();
		return (parent == null || parent.getPath().equals("/") ? sdcard : parent).getCanonicalPath();
	}

	@Override
	public void run() {	
		try {			
			serveFile();
		} catch(IOException e) {
			// An IOException is logged only while the socket is still open.
			if( !socket.isClosed())
				Log.w(TAG, "IOException:", e);
		} catch( Exception e) {
			Log.w(TAG, "Exception:", e);
		}
		// Cleanup and deregistration run after every outcome of serveFile, including the caught
		// exceptions.
		closeStreams();
		owner.removeClient(this);
	}
	
	void closeStreams() {
	    try {
	        // Closing a stream obtained from a Socket also closes the socket.
	        input.close();
	        output.close();
	    } catch (Exception e) {
	        Log.w(TAG, "Exception:", e);
	    }
	    Log.d(TAG, "ProcThread  <<<<------");		
	}

	
	
}
