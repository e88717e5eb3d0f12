package com.gartalin.airshare;

import com.gartalin.airshare2.EventListener;
import com.gartalin.airshare2.RequestHeader;

/**
 * Forwards remote player events to the viewer while its playback is active.
 */
public final class PlayEventListener extends EventListener {

    final PlayerBaseActivity viewer;
    
    protected PlayEventListener(PlayerBaseActivity viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onReply(RequestHeader request) {
        String ev;

        if ((!viewer.isPlaybackActive()) || (request == null)) {
            // if no playback is going on, or the header is null just return
            // immediately.
            return;
        }

        // Type of the event. Must match the viewer's media type
        String type = request.getString("Type");
        // Events for another media type are ignored, so a mismatch never stops this player.
        if ((type == null) || (!type.equals(viewer.mMediaType))) {
            // wrong type of event
            return;
        }

        // Event code. Must be valid (e.g. cannot be null)
        ev = request.getString("Event");
        if (ev == null) {
            // wrong event type (null)
            return;
        }

        // handle player output messages
        if (ev.equals("PlayCompletion")) {
            viewer.onMediaEnded();
        } else if (ev.equals("PlayStop") || ev.equals("PlayError")) {
            // Stop and error are handled alike; any other event code is ignored.
            viewer.stopPlayer();
        }
    }

    public void onStateChanged(String address, int state) {
        // Only states 1 and 3 stop the player, whatever the address.
        switch (state) {
        case 1:
        case 3:
            viewer.stopPlayer();
            break;
        default:
            break;
        }
    }
}
