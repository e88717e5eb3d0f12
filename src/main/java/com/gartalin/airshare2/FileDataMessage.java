/*
 * A Packet for a file transfer. The constructor stores the path, content type and extra header
 * text and adds the caller's flags, and writeTo streams the header and body onto the connection.
 * asFileData returns this, so code holding a Packet can reach these fields. matchesPath compares
 * the stored path exactly.
 */
package com.gartalin.airshare2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * Sends a local file as a "REQ:FILE" header block, in ActionRequest's style, followed by the
 * file's bytes. A file that can't be opened goes as ContLen:0 with no body.
 */
class FileDataMessage extends Packet {
	String filePath;
	String contentType;
	String extraData;

	FileDataMessage(String fileName, String type, String extraData, int flags) {
		this.filePath = fileName;
		this.contentType = type;
		this.extraData = extraData;
		// OR keeps any bits Packet already set in mFlags.
		this.mFlags |= flags;
	}

	final boolean matchesPath(String path) {
		return filePath.equals(path);
	}

	@Override
	FileDataMessage asFileData() {
		return this;
	}

	@Override
	boolean writeTo(OutputStream out, StringBuffer sb, byte[] readBuffer,
			LinkedList pendings) throws IOException {
		FileInputStream in = null;
		long length = 0;
		try {
			in = new FileInputStream(filePath);
			// The size is measured once, before the header is built, and that value is announced.
			length = in.getChannel().size();
		} catch (IOException e) {
			in = null;
		}

		sb.setLength(0);
		sb.append("REQ:FILE\n");
		sb.append("Type:").append(contentType).append("\n");
		sb.append("SeqId:").append(packetId).append("\n");
		sb.append("FileName:").append(filePath).append("\n");
		// For example, a 1500-byte file gives "ContLen:1500".
		sb.append("ContLen:").append(length).append("\n");
		if (extraData != null) {
			sb.append(extraData).append("\n");
		}
		// The blank line ends the header, and the body bytes follow right after it.
		sb.append("\n");

		// Queued before the bytes are written, as ActionRequest does.
		synchronized (pendings) {
			pendings.add(this);
		}
		out.write(sb.toString().getBytes("UTF-8"));

		if (in != null) {
			try {
				// Exactly the announced count is sent, even if the file grows meanwhile.
				while (length > 0) {
					// For example, 10000 bytes with a 4096-byte buffer are read as 4096, 4096 and
					// 1808.
					int n = in.read(readBuffer, 0, (int) Math.min(length, readBuffer.length));
					if (n == -1) {
						// A file that ends early stops the body short of ContLen.
						break;
					}
					out.write(readBuffer, 0, n);
					length -= n;
				}
			} finally {
				in.close();
			}
		}

		// Returns true even when the file could not be opened and only the header went out.
		return true;
	}
}
