/*
 * Builds a text action request as "Key:value" lines, each ending in a newline and closed by one
 * blank line. The request adds itself to the shared pending list before its UTF-8 bytes are
 * written, so an answer can later be matched to it. Subclasses reuse the fields and override
 * writeTo to change which keys are sent.
 */
package com.gartalin.airshare2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

class ActionRequest extends Packet {
	public String type;
	public String fileName;
	public String action;
	public String mValue;
	public String extraData;

	public ActionRequest() {
	}

	final boolean isFileName(String fileName) {
		return fileName.equals(this.fileName);
	}

	@Override
	ActionRequest asActionRequest() {
		return this;
	}

	@Override
	public boolean writeTo(OutputStream out, StringBuffer sb,
			byte[] readBuffer, LinkedList pendings) throws IOException {
		// The caller passes in a buffer that it reuses, so the buffer is cleared before each
		// build.
		sb.setLength(0);
		sb.append("REQ:ACTION\n");
		if (type != null) {
			sb.append("Type:").append(type).append("\n");
		}

		sb.append("SeqId:").append(packetId).append("\n");

		if (fileName != null) {
			sb.append("FileName:").append(fileName).append("\n");
		}

		if (action != null) {
			sb.append("Action:").append(action).append("\n");
		}

		if (mValue != null) {
			sb.append("Value:").append(mValue).append("\n");
		}

		if (extraData != null) {
			// extraData is appended raw, so it must already hold complete "Key:value" lines; an
			// empty line inside it would end the header early.
			sb.append(extraData).append("\n");
		}

		sb.append("\n");

		String output = sb.toString();
		// The lock is the list itself, so all other access to pendings must lock that same object.
		synchronized (pendings) {
			pendings.add(this);
		}
		out.write(output.getBytes("UTF-8"));

		return true;
	}

}
