/*
 * A title bar view with a title, a close button and a play button, shown over the sharing and
 * control screens. Status events drive it: state 2 starts a server poll every 2500 ms through
 * TopbarHandler, and state 3 stops the poll. Each PlayerStatus that reaches onUpdate is stored in
 * the static fields, which every instance shares. The play button is shown while a local video or
 * music player is playing or the server reports active playback. Tapping it opens the matching
 * player activity, and detaching the view clears the shared play state.
 */
package com.gartalin.airshare.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartalin.aircontrol.AirControlActivity;
import com.gartalin.airshare.ASMusicView;
import com.gartalin.airshare.ASVideoView;
import com.gartalin.airshare.R;
import com.gartalin.airshare2.PlayerStatus;

public class ASTopbar extends AirShareTopbar {

    /**
     * Static, so one value covers every instance; set by updatePlayInfo, cleared by a state 3
     * event and on detach.
     */
    public static boolean playActive = false;
    /**
     * The last status given to updatePlayInfo; null before the first update and after any instance
     * detaches.
     */
    public static PlayerStatus playInfo = null;
    private Activity mActivity;
    private ActionCallback listener;
    private TextView titleView;
    private ImageView closeButton;
    private ImageView playButton;

    public ASTopbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ASTopbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ASTopbar(Context context) {
        this(context, null);
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    public void setTitle(String s) {
        // titleView is found in onFinishInflate, so this needs inflation to have finished.
        titleView.setText(s);
    }

    public void setTitleRes(int resid) {
        titleView.setText(resid);
    }

    public void setCloseVisible(boolean visible) {
        if (visible == true)
            closeButton.setVisibility(View.VISIBLE);
        else
            closeButton.setVisibility(View.GONE);
    }

    public void updatePlayButton() {
        // Local players are checked first; the server state counts only through playActive, so a
        // stale true keeps the button shown.
        if (ASVideoView.isPlaying() || ASMusicView.isPlaying() || playActive)
            playButton.setVisibility(View.VISIBLE);
        else
            playButton.setVisibility(View.GONE);
    }

    public void setSelectedState(boolean selected, int progressVisibility) {
        // Both are fields of the base bar; if either is missing the call does nothing.
        if ((statusIcon == null) || (progressBar == null))
            return;
        statusIcon.setSelected(selected);
        progressBar.setVisibility(progressVisibility);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        // Only sets the inherited disabled flag; a later non-control activity does not clear it.
        if (activity instanceof AirControlActivity)
            disabled = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView)findViewById(R.id.title_text);
        closeButton = (ImageView)findViewById(R.id.close_button);
        playButton = (ImageView) findViewById(R.id.play_button);
        // Both buttons route to this view's onClick, which dispatches on the view id.
        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending poll message is dropped so the handler does not keep querying the server for
        // a view that is gone.
        stopStatePolling();
        playActive = false;
        playInfo = null;
    }

    @Override
    protected void openSettings() {
        if (listener != null)
            listener.onOpenSettings();
    }

    @Override
    public void onClick(View v) {
        // The base bar handles its own clicks first; ids not matched below fall through.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.close_button:
                if (listener != null)
                    listener.onClose();
                break;
            case R.id.play_button:
                if (mActivity != null)
                    launchPlayer(mActivity);
                break;
        }
    }

    private void launchPlayer(Activity activity) {
        // if ASVideoView/ASMusicView is currently active, just bring it up
        if (ASMusicView.isPlaying()) {
            startPlayerActivity(activity, 3, -1);
        } else if (ASVideoView.isPlaying()) {
            startPlayerActivity(activity, 2, -1);
        } else {
            // attach a player to the server's current playback
            if (playActive == false)
                return;
            // Safe to read only because playActive is set only after playInfo has been assigned.
            int mediaType = playInfo.mediaType;

            Intent i = new Intent();
            // Here server media type 3 picks the video player and any other value picks the music
            // player.
            if (mediaType == 3)
                i.setClass(activity, ASVideoView.class);
            else
                i.setClass(activity, ASMusicView.class);
            i.putExtra("server_playing", true);
            try {
                // A failed start is dropped silently.
                activity.startActivity(i);
            } catch (Exception e) {
            }
        }
    }

    // mediaType 2 opens the video player, 3 the music player
    private void startPlayerActivity(Activity activity, int mediaType, int position) {
        String uri = null;
        Class playerClass = null;
        switch (mediaType) {
            case 2:
                uri = ASVideoView.getPlayingPath();
                playerClass = ASVideoView.class;
                break;
            case 3:
                uri = ASMusicView.getPlayingPath();
                playerClass = ASMusicView.class;
                break;
        }
        if (playerClass != null) {
            try {
                Intent i = new Intent();
                // launchPlayer always passes -1, so a known playing path turns the intent into
                // ACTION_SEND carrying the path; with no path the player is opened plainly.
                if ((position < 0) && (uri != null)) {
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra("start_background", true);
                    i.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                    i.putExtra("start_position", position);
                }
                i.setClass(activity, playerClass);
                activity.startActivity(i);
            } catch (Exception e) {
                // Launch failures are only logged.
                e.printStackTrace();
            }
        }
    }

    public static void updatePlayInfo(PlayerStatus status) {
        playInfo = status;
        // Statuses 1, 2 and 4 count as active and all others as inactive; status must not be null
        // because its field is read at once.
        if ((playInfo.playStatus == 1) ||
            (playInfo.playStatus == 2) ||
            (playInfo.playStatus == 4))
            playActive = true;
        else
            playActive = false;
    }

    @Override
    protected void onUpdate(PlayerStatus status) {
        updatePlayInfo(status);
        updatePlayButton();
    }

    @Override
    protected void onStatus(String udn, int state) {
        // States other than 2 and 3 are ignored; state 3 clears playActive but leaves playInfo as
        // it was.
        switch (state) {
            case 2:
                startStatePolling();
                updatePlayButton();
                break;
            case 3:
                playActive = false;
                updatePlayButton();
                stopStatePolling();
                break;
        }
    }

    /**
     * Built during construction, so it posts to the looper of the thread creating the view.
     */
    Handler mHandler = new TopbarHandler(this);

    private void startStatePolling() {
        // Removing first keeps at most one poll pending; two state 2 events a second apart give
        // one poll 2.5 s after the second.
        mHandler.removeMessages(100);
        mHandler.sendEmptyMessageDelayed(100, 2500);
    }

    private void stopStatePolling() {
        mHandler.removeMessages(100);
    }

}
