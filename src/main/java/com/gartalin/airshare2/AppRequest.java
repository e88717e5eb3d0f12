/*
 * Asks about an installed app, named by package and activity. It always sends Type "Apps" with
 * ActivityName and PackageName keys instead of the parent's FileName, Value and extra lines. Like
 * its parent, it is queued in pendings before writing.
 */
package com.gartalin.airshare2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

class AppRequest extends ActionRequest {
	public String activityName;
	public String mPackageName;

	public AppRequest(String action, String actName, String pkgName) {
		this.action = action;
		this.activityName = actName;
		this.mPackageName = pkgName;
		// For "GetAppInfos" the file name is "/"; otherwise it is "pkg/activity", e.g. pkgName
		// "com.x" and actName ".Main" give "com.x/.Main".
		if (this.action == "GetAppInfos") {
			this.fileName = "/";
		} else {
			this.fileName = pkgName + "/" + actName;
		}
		type = "Apps";
	}

	@Override
	public boolean writeTo(OutputStream out, StringBuffer sb,
			byte[] readBuffer, LinkedList pendings) throws IOException {
		sb.setLength(0);
		sb.append("REQ:ACTION\n");
		if (action != null) {
			sb.append("Action:").append(action).append("\n");
		}

		// The literal "Apps" is written, not the type field.
		sb.append("Type:").append("Apps").append("\n");

		sb.append("SeqId:").append(packetId).append("\n");

		if (activityName != null) {
			sb.append("ActivityName:").append(activityName).append("\n");
		}

		if (mPackageName != null) {
			sb.append("PackageName:").append(mPackageName).append("\n");
		}

		sb.append("\n");
		String output = sb.toString();

		// The request is queued before the bytes go out, matching ActionRequest.writeTo.
		synchronized (pendings) {
			pendings.add(this);
		}
		out.write(output.getBytes("UTF-8"));

		return true;
	}

}
