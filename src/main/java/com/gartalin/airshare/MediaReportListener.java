/*
 * A PlayerBaseActivity's listener that funnels two forms of receiver state, PlayerStatus objects
 * and bare headers with ServState's keys, into show. show filters by media type and updates the
 * media controller. Events of the screen's own type advance or stop playback, and connection
 * states 1 and 3 reset the screen.
 */
package com.gartalin.airshare;

import com.gartalin.airshare2.EventListener;
import com.gartalin.airshare2.PlayerStatus;
import com.gartalin.airshare2.RequestHeader;

/**
 * Brings the receiver's answers and status to a player screen while it is in front: position and
 * duration, volume, play state, the end of an item and a lost connection.
 */
final class MediaReportListener extends EventListener {
	final PlayerBaseActivity activity;

	MediaReportListener(PlayerBaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * The receiver's state from a ServState reply or event.
	 */
	@Override
	public void onPlayerStatus(PlayerStatus status) {
		show(status.mediaType, status.playStatus, status.playPos, status.duration, status.volume);
	}

	/**
	 * Events of this screen's type, and the replies to GetPlayingInfo and GetVolume, which carry
	 * the receiver's state in ServState's keys.
	 */
	@Override
	public void onReply(RequestHeader hdr) {
		// A header without an Event key is read as a reply, with 0 for any missing key. A header
		// with an Event matters only when its Type equals the screen's mMediaType.
		String ev = hdr.getString("Event");
		if (ev == null) {
			show(hdr.getInt("MediaType", 0), hdr.getInt("PlayStatus", 0), hdr.getInt("PlayPos", 0),
					hdr.getInt("Duration", 0), hdr.getInt("Volume", 0));
		} else if (activity.mMediaType.equals(hdr.getString("Type"))) {
			if (ev.equals("PlayCompletion")) {
				playNext();
			} else if (ev.equals("PlayStop") || ev.equals("PlayError")) {
				activity.stopAndReset();
			}
		}
	}

	/**
	 * Only a state of this screen's type is shown: the receiver numbers video 3 (as ASTopbar reads
	 * it) and music 2. Play status 1 is playing; position and duration are in ms.
	 */
	private void show(int mediaType, int playStatus, int position, int duration, int volume) {
		// For example, a music screen, whose mMediaType is not "Video", ignores a status with
		// mediaType 3.
		if (mediaType != ("Video".equals(activity.mMediaType) ? 3 : 2)) {
			return;
		}
		// Any status other than 1 clears mPlaybackStarted before the icon is redrawn.
		activity.mPlaybackStarted = playStatus == 1;
		activity.mediaController.updatePlayPauseIcon();
		activity.mediaController.updatePosition(position, duration, false);
		activity.mediaController.setVolumeLevel(volume);
	}

	@Override
	public void onStateChanged(String device, int state) {
		// As for PlayEventListener, states 1 and 3 end the playback.
		if (state == 1 || state == 3) {
			activity.stopAndReset();
		}
	}

	/**
	 * With the screen in front the playlist is not handed over, so a completion hands it over for
	 * onMediaEnded's rules to play what follows, takes it back and shows the item now playing, or
	 * resets when they stopped.
	 */
	private void playNext() {
		activity.startPlayer();
		activity.onMediaEnded();
		// Read before stopPlayer takes the playlist back, while the player still reports the item
		// onMediaEnded chose.
		String path = activity instanceof ASMusicView ? ASMusicView.getPlayingPath()
				: ASVideoView.getPlayingPath();
		activity.stopPlayer();
		activity.mPlayingIndex = -1;
		// Items are matched by full path. A null path, or one found nowhere, leaves the index at
		// -1, and the screen is reset below.
		for (int i = 0; i < activity.mItems.size(); i++) {
			if (((MediaItem) activity.mItems.get(i)).getFullPath().equals(path)) {
				activity.mPlayingIndex = i;
				activity.showImageAt(i);
			}
		}
		if (activity.mPlayingIndex < 0) {
			activity.stopAndReset();
		}
		// Runs in both outcomes, after mPlayingIndex has its final value.
		activity.updateThumbnailVisibility();
	}
}
