/*
 * Holds the playback state the server reports. load fills it from the named fields of a
 * RequestHeader, and describe renders it back as Name:value lines under the same names.
 */
package com.gartalin.airshare2;

public final class PlayerStatus {
	public int version;
	public int apkVersion;
	public int volume;
	public int scaleMode;
	public int mediaType;
	public int playStatus;
	public int playPos;
	public int duration;
	public String playFile;

	public String toString() {
		return this.describe();
	}

	public PlayerStatus() {
	}

	PlayerStatus(RequestHeader params) {
		this.load(params);
	}

	String describe() {
		StringBuffer buffer = new StringBuffer(256);
		buffer.append("Version:").append(this.version).append('\n');
		buffer.append("AirshareApkVersion:").append(this.apkVersion)
				.append('\n');
		buffer.append("Volume:").append(this.volume).append('\n');
		buffer.append("ScaleMode:").append(this.scaleMode).append('\n');
		buffer.append("MediaType:").append(this.mediaType).append('\n');
		buffer.append("PlayStatus:").append(this.playStatus).append('\n');
		buffer.append("PlayPos:").append(this.playPos).append('\n');
		buffer.append("Duration:").append(this.duration).append('\n');
		// playFile stays null when PlayFile is absent, and its line is then left out.
		if (this.playFile != null) {
			buffer.append("PlayFile:").append(this.playFile).append('\n');
		}

		return buffer.toString();
	}

	void load(RequestHeader params) {
		// Absent fields read as 0, except Volume, which defaults to 100.
		this.version = params.getInt("Version", 0);
		this.apkVersion = params.getInt("AirshareApkVersion", 0);
		this.volume = params.getInt("Volume", 100);
		this.scaleMode = params.getInt("ScaleMode", 0);
		this.mediaType = params.getInt("MediaType", 0);
		this.playStatus = params.getInt("PlayStatus", 0);
		this.playPos = params.getInt("PlayPos", 0);
		this.duration = params.getInt("Duration", 0);
		this.playFile = params.getString("PlayFile");
	}
}
