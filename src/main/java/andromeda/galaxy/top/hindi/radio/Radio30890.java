/*
 * Shows a radio station list, built from resource arrays or loaded from a saved JSON playlist, and
 * controls an AudioService that plays it. Loading, expanding and saving go as intents to
 * Radio30890_PlaylistManager, whose replies come back as broadcasts; the playlist manager receiver
 * handles them by swapping in the new playlist and rebinding the list. Playback commands reach the
 * service as startService intents, and its state returns through the audio service receiver, which
 * updates the views through package-private fields and methods. onStart binds both services and
 * registers three receivers, and onStop undoes all of it; shuffle and repeat modes live in shared
 * preferences.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;

public class Radio30890 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
    /**
     * -1 means not resolved yet; onCreate fills it in from ActionBarHelper, and onStart and the
     * share text reuse it.
     */
    int actionBarTheme;
    private Radio30890$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheCheckTask expandTask;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem trackInfoItem;
    /**
     * The running metadata load for the track info dialog; onDestroy cancels it.
     */
    Cancelable trackInfoTask;
    /**
     * True when the track resource arrays describe an expandable playlist. It controls loading in
     * onCreate, saving in onStop and reloading in onRestart, and it is kept across recreation in
     * the saved state.
     */
    private boolean playlistExpandable;
    private boolean configurationChanging;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh progress request made while no refresh menu item existed, so that
     * onCreateOptionsMenu can show it once the item is created.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it from whether the playlist
     * is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Read in onPrepareDialog to decide whether to fill the track info view, and saved with the
     * instance state together with the trackInfo strings.
     */
    boolean showingTrackInfo;
    private PlayerMode playbackType;
    private Toast toast;
    /**
     * serviceBinding marks a bind request that is still pending, so onStart does not bind again;
     * onStop resets both flags after unbinding.
     */
    boolean serviceBound;
    private ServiceConnection playerConnection;
    private boolean serviceBinding;
    private Radio30890$AudioServiceReceiver audioServiceReceiver;
    private Radio30890$SetRingtoneReceiver setRingtoneReceiver;

    boolean cacheBound;
    CacheStore loadTask;

    AudioService audioService;
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection;


    private boolean ringtoneAllowed;
    private boolean notificationSoundAllowed;
    private boolean alarmSoundAllowed;
    private boolean shareAllowed;
    private boolean shareEnabled;


    /**
     * Added to list positions to get playlist indexes for clicks and the context menu, and
     * subtracted when scrolling to the current track. It is not assigned in this class, so it
     * keeps its default of 0.
     */
    private int listOffset;
    boolean timeHidden;
    private final Handler handler;
    /**
     * The last text given to setTrackTitle. It is kept even when the title view is missing, and
     * the audio receiver compares it with the no_track string.
     */
    String statusText;
    Playlist playlist;

    /**
     * Looked up on first use by the audio receiver, and nulled in onStop so the next start looks
     * it up again.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Repeating task started while playback is paused, stopped on the other playback states and in
     * onDestroy.
     */
    RepeatingTask progressUpdater;
    /**
     * Posted on the time view 1000 ms after updateNowPlayingUi finds the service playing.
     */
    Runnable positionUpdater;


    /**
     * The connections and tasks receive this activity at construction, before onCreate, and the
     * Handler binds to the Looper of the thread that creates the activity. Sharing starts allowed,
     * while the ringtone, notification and alarm entries start disallowed.
     */
    public Radio30890() {
        actionBarTheme = -1;
        toast = null;
        serviceBound = false;
        serviceBinding = false;
        playerConnection = new PlaybackServiceConnectionAlt2(this);
        cacheConnection = new RadioCacheConnection3(this);
        ringtoneAllowed = false;
        notificationSoundAllowed = false;
        alarmSoundAllowed = false;
        shareAllowed = true;
        shareEnabled = false;
        timeHidden = false;
        handler = new Handler();
        progressUpdater = new RepeatingTask(new BlinkVisibilityTask(this));
        positionUpdater = new ProgressUpdateTask(this);
        playbackType = PlayerMode.STREAM;
    }

    /**
     * Creates a "Now playing" String for the current or the selected track.
     * @param item An AudioItem.
     * @return The "Listening to..." String.
     */
    private String describeTrack(AudioItem item) {
        String text = "";

        if (item != null) {
            text = item.getTitle();

            if (text != null && text.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Builds the parenthesised part from whichever of album, artist and year are
                // non-empty, comma-separated in that order. Example: title "Song", no album,
                // artist "A", year "1999" gives "Song (A, 1999)"; when all three are empty the
                // title stays bare.
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";

                    if (hasAlbum) {
                        text += album;

                        if (hasArtist) {
                            text += ", " + artist;
                        }

                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasArtist) {
                        text += artist;

                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        text += year;
                    }

                    text += ")";
                }


                // Remote items also get their URI appended after a space, so "Song (A, 1999)" is
                // followed by " " and the URI.
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }

                    text += item.getUri();
                }
            }
            else {
                // Without a title the URI stands in, or an empty string when the URI is null or
                // empty; either way the result is still wrapped in the listening_to format below.
                text = item.getUri();

                if (text == null || !(text.length() > 0)) {
                    text = "";
                }
                else {
                    text = item.getUri();
                }
            }
        } else {
            text = "";
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Checks each condition in turn before starting SetRingtoneService: external storage must be
     * mounted, a playlist must exist, the index must be valid, the item must not be a live stream,
     * and a ringtone needs a phone type other than PHONE_TYPE_NONE. Each failed check shows a long
     * toast instead; notification and alarm sounds skip the phone check. The type must be one of
     * the three RingtoneManager types, because getRingtoneTypeName throws for any other.
     */
    private void setAsSound(int listIndex, int type) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                // The index is used as given, because callers have already added listOffset.
                final int offsetListIndex = listIndex;

                if (playlist.isValidIndex(offsetListIndex)) {
                    item = playlist.getItem(offsetListIndex);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean isVoiceCapable = true;
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                        if (telephonyManager != null) {
                            isVoiceCapable = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        }

                        if (!isVoiceCapable && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the saved playlist.
     * @param maxAge If the playlist is older, it will not be loaded.
     */
    private void loadPlaylist(long maxAge) {
        // The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which the
        // playlist manager receiver handles. maxAge is in milliseconds, so 24 * 60 * 60 * 1000 =
        // 86,400,000 accepts a file up to one day old.
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.action.LOAD", null, this, Radio30890_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30890_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The first call creates the adapter; later calls only swap its playlist, so the same adapter
     * stays attached. Afterwards the list scrolls to the position saveListState stored, which is
     * row 0 at offset 0 when nothing was saved. A null list view skips everything, including the
     * scroll restore.
     */
    void setupListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30890));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }



    /**
     * Set how the current Playlist should play tracks.
     * @param mode One of the ShuffleMode values.
     */
    private void setPlaylistMode(ShuffleMode mode, String msg) {
        // Applies the mode to both the activity's playlist and the one the service holds, since
        // these can be separate objects. It then saves the mode's name under PLAYLIST_MODE, which
        // getShuffleMode reads before anything else.
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }

        Playlist servicePlaylist = null;

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Activity.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getShuffleMode call right afterwards sees the
                // new value.
                edit.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Set how the current Playlist should repeat playback.
     * @param mode One of the RepeatMode values.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        // Sets the mode on the service and on the activity's playlist, then saves its name under
        // REPEAT_MODE; a null or empty msg means no toast.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Activity.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Keeps one Toast and changes its text, so quick toggles replace the message on screen instead
     * of queueing one toast per tap.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(msg);
                this.toast.show();
            }
        }
    }

    /**
     * A playing state counts only while the service plays this playlist; then play is hidden and
     * pause shown, otherwise the reverse. The buttons are looked up on first use and skipped when
     * the layout lacks them.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the tapped row current, hands the playlist to the service, and sends a play intent
     * asking it to start that track index.
     */
    private void playTrack(int listListIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(listListIndex);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(listListIndex);

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", listListIndex);
                startService(intent);

                // Dropping the cached title view makes the next updateNowPlayingUi call
                // setTrackTitle, which looks the view up again, so the title is refreshed from the
                // service.
                trackTitleView = null;

                // When the service is not bound, the same play intent is used to bind, and the
                // now-playing views are not refreshed here.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, playerConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlayingUi();
                }
            }
        }
    }

    /**
     * Sets the text of the TextView that shows the current playback time.
     * @param newText The text to set.
     */
    void setTimeText(String newText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(newText);
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other int throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String type;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                type = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                type = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                type = getString(R.string.ringtone);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return type;
    }

    /**
     * statusText is set first, so the text is remembered and saved with the instance state even
     * when the title view cannot be found.
     */
    void setTrackTitle(String trackTitle) {
        statusText = trackTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Sends the manager an empty playlist shell, built without tracks, together with the ids of
     * the track resource arrays and the JSON file name, and asks it to save after expanding. The
     * result arrives as a PLAYLIST_EXPANDED or ERROR broadcast for the playlist manager receiver.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.action.EXPAND", null, this, Radio30890_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setPath("Radio30890/radio_playlist_263172_271569_30890")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (newPlaylist != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", newPlaylist);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30890_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30890_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30890_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30890_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30890_playlist.json");
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // Starts the refresh indicator; if the menu does not exist yet, the request is
            // remembered in refreshInProgress.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // When the build fails, the list is still bound to whatever playlist is current, which
            // may be null.
            setupListAdapter(getListView());
        }
    }

    /**
     * Returns the mode used for playback of the current playlist.
     * @return One of the ShuffleMode values.
     */
    final ShuffleMode getShuffleMode() {
        // The mode is resolved in this order: the saved PLAYLIST_MODE preference, then the
        // activity's playlist, then the service, then SEQUENTIAL. A saved name that is not a
        // ShuffleMode constant makes valueOf throw.
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Activity.MODE_PRIVATE);
        String savedMode = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
        ShuffleMode mode = (savedMode != null) ? ShuffleMode.valueOf(savedMode) : null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its top edge in pixels, so that setupListAdapter can
     * restore the exact scroll. Example: row 12 scrolled 30 px off the top is saved as listIndex
     * 12 and listTop -30. With no child views, listTop is 0.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);

                // The player state and current track are saved alongside, but only when a playlist
                // exists.
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }

                edit.commit();
            }
        }
    }

    /**
     * Tells whether the service is playing this Activity's Playlist.
     * @return true if the service is playing this Activity's Playlist, false otherwise.
     */
    final boolean isPlayingThisPlaylist() {
        // False whenever either side is missing; otherwise Playlist.isSamePlaylist decides, so two
        // distinct objects can count as this playlist.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The share text comes first from a started service's now-playing text, unless that is the
     * no_track string, with the URI of a remote current item appended. If the service is not
     * started, it comes from the playlist's current item through describeTrack. If it is still
     * empty, the app title is used.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";

        if (audioService != null && audioService.isStarted()) {
            String desc = audioService.getNowPlayingText();

            if (desc != null && desc.length() > 0 && !desc.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, desc);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null) {
                if (item.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }

                    nowPlaying += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = describeTrack(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarTheme));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * When the menu item exists, the spinner action view is set and the pending flag cleared.
     * Otherwise only the flag is set, and onCreateOptionsMenu calls this method again once the
     * item appears.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Always clears the pending flag, even without a menu item, so a menu created later does not
     * show a spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshInProgress = false;
    }

    /**
     * Does nothing unless the service plays this playlist. For a started service it shows the
     * position, or 0:00 when the service reports -1, and schedules positionUpdater after 1000 ms
     * while playing. A service that is not started just shows 0:00, and in both cases the buttons
     * then follow audioService.isPlaying().
     */
    final void updateNowPlayingUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isStarted()) {
                // The title is set only when the cached title view is null, which playTrack and
                // onStop arrange by clearing it; otherwise the title set by broadcasts stays.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();

                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the manager to write to Radio30890_playlist.json, the same
     * file name that loadPlaylist and expandPlaylist use.
     */
    final void savePlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.action.SAVE", null, this, Radio30890_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30890_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play hands the playlist to the service and starts its current track, or index 0 when
            // there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, previous and next go to the service.
                // Otherwise only the playlist's current index moves and the list redraws, without
                // starting playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceMode.MANUAL);

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles using the resolved mode, so any value other than SEQUENTIAL switches to
                // SEQUENTIAL.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the cycle
                // starts from OFF.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the list position set in onCreateContextMenu, and the group id selects
     * the action; that position plus listOffset gives the playlist index. Handled groups return
     * true. An unknown group returns super's answer directly, and an item id of -1 also goes to
     * super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = false;
        final int index = menuItem.getItemId();

        if (index != -1) {
            final int offsetListIndex = index + listOffset;
            int groupId = menuItem.getGroupId();

            switch (groupId) {
                case 1:
                    // The ringtone, notification and alarm entries check their allow flags again,
                    // then go through setAsSound.
                    if (ringtoneAllowed) {
                        setAsSound(offsetListIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundAllowed) {
                        setAsSound(offsetListIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundAllowed) {
                        setAsSound(offsetListIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: {
                    // Shares a description of the chosen row, not of the playing track, and falls
                    // back to the app title when that description is empty.
                    if (shareAllowed) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem item = playlist.getItem(offsetListIndex);

                            if (item != null) {
                                String nowPlaying = describeTrack(item);

                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarTheme));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
                break;
                // Whether or not the item is a live stream, it is remembered and dialog 3 is
                // shown; onPrepareDialog then picks the loader by track type.
                case 6: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(offsetListIndex);

                        if (item != null) {
                            if (item.getTrackType().isLiveStream()) {
                                trackInfoItem = item;
                                showDialog(3);
                            } else {
                                trackInfoItem = item;
                                showDialog(3);
                            }
                        }
                    }
                }
                break;
                // Groups 11 and 12 download a downloadable item that is not a live stream, with
                // autoplay true or false. A bound cache service is called directly; otherwise an
                // intent starts AudioCacheService with the same URI and autoplay flag.
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(offsetListIndex);

                        if (item != null) {
                            if (item.isDownloadable()) {
                                if (!item.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.download(item.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                        intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
                                        intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(offsetListIndex);

                        if (item != null) {
                            if (item.isDownloadable()) {
                                if (!item.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.download(item.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                        intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
                                        intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound cache service; without one nothing happens.
                case 13:
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem item = playlist.getItem(offsetListIndex);

                            if (item != null) {
                                cacheService.cancelDownload(item.getUri());
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen track.
                case 14:
                    playTrack(offsetListIndex);
                    break;
                case 15:
                    playTrack(offsetListIndex);
                    break;
                // Pause and stop act only when the service plays this playlist and the chosen row
                // is its current track; other rows are ignored.
                case 16:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(offsetListIndex)) {
                                audioService.applyPlaylist();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(offsetListIndex)) {
                                audioService.applyPlaylist();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Resets a track's position. The service position is cleared only for the current
                // track of this playlist, while the cache service stores 0 under the track key for
                // any row. The list redraws only when one of those happened.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;

                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(offsetListIndex)) {
                                audioService.applyPlaylist();
                                audioService.setAutoPlay(false);
                                audioService.clearPosition();
                                changed = true;
                            }
                        }

                        if (cacheService != null) {
                            cacheService.putInt(playlist.getTrackKey(offsetListIndex), 0);
                            changed = true;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file by URI, either through a bound cache service or by
                // starting AudioCacheService with a DELETE intent.
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(offsetListIndex);

                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(item.getUri());
                            } else {
                                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }

            result = true;
        } else {
            result = super.onContextItemSelected(menuItem);
        }

        return result;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The controls are inflated into the stub, and setInflatedId(-1) keeps the inflated
        // layout's own id, so the play, pause and stop buttons can be found right after.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }


        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }


        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getAccentColor(this);
        }

        ActionBar barView = getSupportActionBar();

        if (barView != null) {
            ActionBarHelper.setHomeEnabled(barView, false);
            ActionBarHelper.applyAccentColor(barView, actionBarTheme);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View view = findViewById(R.id.background_frosting);

        if (view != null) {
            int color = 0x7F333333;
            view.setBackgroundColor(color);
        }

        // Restores the track info and refresh flags written by onSaveInstanceState; the saved
        // status text goes straight back into the title view.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is idle, an expandable playlist is loaded from its saved file: max age
        // 0 ms when track info was being shown or fetched, otherwise one day (86,400,000 ms). A
        // playlist that is not expandable is built from the resource arrays here and bound at
        // once.
        if (!Radio30890_PlaylistManager.isBusy(this)) {
            boolean fileExists = Playlist.isExpandable(this, R.array.Radio30890_track_types, R.array.Radio30890_track_files);

            if (fileExists) {
                playlistExpandable = true;
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || trackInfoItem != null ? 0 : 24 * 60 * 60 * 1000);
            } else {
                playlistExpandable = false;
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio30890/radio_playlist_263172_271569_30890")
                        .addTracks(this, R.array.Radio30890_track_files, R.array.Radio30890_track_titles, R.array.Radio30890_track_descriptions, R.array.Radio30890_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                setupListAdapter(listView);
            }
        } else {
            // While the manager is busy, its pending reply delivers the playlist, so only the
            // flags are recomputed on a fresh start, and the spinner is shown when an expansion is
            // running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio30890_track_types, R.array.Radio30890_track_files);

                if (playlistExpandable) {
                    needRefreshAction = true;
                } else {
                    needRefreshAction = false;
                }
            }

            if (Radio30890_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    /**
     * Entries are offered only for a valid playlist index, and each uses the raw list position as
     * its item id; onContextItemSelected adds listOffset again. Track info (group 6) appears only
     * when the item exists, and the sound and share entries follow their allow flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        AudioItem item;
        int index = info.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);

                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());

                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneAllowed) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }

                if (notificationSoundAllowed) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmSoundAllowed) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareAllowed) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }


    /**
     * Dialog 0 is the about box, 2 the track info view that onPrepareDialog fills, and 3 an
     * indeterminate progress dialog shown while metadata loads. Dialog 2 keeps its inflated view
     * in trackInfoView, which onPrepareDialog and onSaveInstanceState read.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;

        switch (id) {
            case 0: {
                dlg = AboutDialogBuilder.createAboutDialog(this);
            }
            break;


            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OkDialogListener(this))
                        .setOnCancelListener(new CancelDialogListener(this));

                dlg = builder.create();
            }
            break;

            case 3: {
                ProgressDialog pdlg = new ProgressDialog(this);

                pdlg.setMessage(getString(R.string.getting_track_info));
                pdlg.setIndeterminate(true);
                pdlg.setOnCancelListener(new CancelTaskDialogListener3(this));
                dlg = pdlg;
            }
            break;

            default:
                dlg = super.onCreateDialog(id);
                break;
        }

        return dlg;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item stays only when shareEnabled is set, and its intent is built now, so the
        // text reflects the moment the menu is created.
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(this.createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set, and a pending refresh
        // request is shown now that the item exists. Without the item, refreshMenuItem is nulled
        // so that later progress calls only set the flag.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /** Called when the activity is being destroyed. */
    @Override
    protected void onDestroy() {
        // Cancels a running metadata load, drops references to the item, the service and the album
        // art drawables, and stops progressUpdater so it does not keep running after the activity
        // is gone.
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;
        progressUpdater.stop();

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Converts the list position into a playlist index; a negative result is ignored.
        int index = listOffset + position;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop:
                result = true;

                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.refresh:
                result = true;
                // The list position is saved first, so that setupListAdapter can restore it after
                // the expanded playlist arrives.
                saveListState();
                expandPlaylist();
                break;

            case R.id.share:
                result = true;
                startActivity(createShareIntent());
                break;

            // The shuffle items leave result false, so ActionBarHelper and super also see them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                break;

            // Repeat choices count as handled only when a playlist exists; otherwise they fall
            // through to ActionBarHelper and super.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    result = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    result = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    result = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;

            case R.id.goto_current_track: {
                result = true;

                if (playlist != null) {
                    AudioService service = audioService;
                    // Jumping works only when the service holds a matching playlist with a loaded
                    // track; otherwise a toast reports that there is no current track.
                    if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        return true;
                    }
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            break;

            default:
                break;
        }

        // Items this method did not handle go to ActionBarHelper first and then to super.
        return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Called when another activity is in the foreground.
        // If this activity is finishing due to a call to finish(), this is called shortly before
        // onDestroy().

        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);

        super.onPause();

        // The list position is saved on every pause, so a later setupListAdapter can restore it.
        saveListState();
        configurationChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        // Called to prepare dialogs the first time before showing and optionally each additional time before showing.
        super.onPrepareDialog(id, dialog);

        // For dialog 2, each optional field (artist, album, year, Shoutcast, description) shows
        // its heading, divider and text only when its string is non-empty, and hides all three
        // otherwise. The title falls back to a no-title string.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textTitle = (TextView)trackInfoView.findViewById(R.id.title_text);

                    if (textTitle != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textTitle.setText(trackInfoTitle);
                        } else {
                            textTitle.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Only display Artist if there is a value to display.
                    View textArtistFixed = trackInfoView.findViewById(R.id.artist_heading);
                    View textLineArtist = trackInfoView.findViewById(R.id.artist_line);
                    TextView textArtist = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (textArtistFixed != null) {
                            textArtistFixed.setVisibility(View.VISIBLE);
                        }

                        if (textLineArtist != null) {
                            textLineArtist.setVisibility(View.VISIBLE);
                        }

                        if (textArtist != null) {
                            textArtist.setText(trackInfoArtist);
                            textArtist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (textArtistFixed != null) {
                            textArtistFixed.setVisibility(View.GONE);
                        }

                        if (textLineArtist != null) {
                            textLineArtist.setVisibility(View.GONE);
                        }

                        if (textArtist != null) {
                            textArtist.setVisibility(View.GONE);
                        }
                    }

                    // Only display Album if there is a value to display.
                    View textAlbumFixed = trackInfoView.findViewById(R.id.album_heading);
                    View textLineAlbum = trackInfoView.findViewById(R.id.album_line);
                    TextView textAlbum = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (textAlbumFixed != null) {
                            textAlbumFixed.setVisibility(View.VISIBLE);
                        }

                        if (textLineAlbum != null) {
                            textLineAlbum.setVisibility(View.VISIBLE);
                        }

                        if (textAlbum != null) {
                            textAlbum.setText(trackInfoAlbum);
                            textAlbum.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (textAlbumFixed != null) {
                            textAlbumFixed.setVisibility(View.GONE);
                        }

                        if (textLineAlbum != null) {
                            textLineAlbum.setVisibility(View.GONE);
                        }

                        if (textAlbum != null) {
                            textAlbum.setVisibility(View.GONE);
                        }
                    }

                    // Only display Year if there is a value to display.
                    View textYearFixed = trackInfoView.findViewById(R.id.year_heading);
                    View textLineYear = trackInfoView.findViewById(R.id.year_line);
                    TextView textYear = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (textYearFixed != null) {
                            textYearFixed.setVisibility(View.VISIBLE);
                        }

                        if (textLineYear != null) {
                            textLineYear.setVisibility(View.VISIBLE);
                        }

                        if (textYear != null) {
                            textYear.setText(trackInfoYear);
                            textYear.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (textYearFixed != null) {
                            textYearFixed.setVisibility(View.GONE);
                        }

                        if (textLineYear != null) {
                            textLineYear.setVisibility(View.GONE);
                        }

                        if (textYear != null) {
                            textYear.setVisibility(View.GONE);
                        }
                    }

                    // Only display Shoutcast if there is a value to display.
                    View textShoutcastFixed = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View textLineShoutcast = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView textShoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (textShoutcastFixed != null) {
                            textShoutcastFixed.setVisibility(View.VISIBLE);
                        }

                        if (textLineShoutcast != null) {
                            textLineShoutcast.setVisibility(View.VISIBLE);
                        }

                        if (textShoutcast != null) {
                            textShoutcast.setText(trackInfoShoutcast);
                            textShoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (textShoutcastFixed != null) {
                            textShoutcastFixed.setVisibility(View.GONE);
                        }

                        if (textLineShoutcast != null) {
                            textLineShoutcast.setVisibility(View.GONE);
                        }

                        if (textShoutcast != null) {
                            textShoutcast.setVisibility(View.GONE);
                        }
                    }

                    // Only display Description if there is a value to display.
                    View textDescFixed = trackInfoView.findViewById(R.id.description_heading);
                    View textLineDesc = trackInfoView.findViewById(R.id.description_line);
                    TextView textDescription = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (textDescFixed != null) {
                            textDescFixed.setVisibility(View.VISIBLE);
                        }

                        if (textLineDesc != null) {
                            textLineDesc.setVisibility(View.VISIBLE);
                        }

                        if (textDescription != null) {
                            textDescription.setText(trackInfoDescription);
                            textDescription.setVisibility(View.VISIBLE);

                            // Scroll once the view has been laid out.
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                            if (scrollView != null) {
                                scrollView.post(new ScrollToPositionTask3(this, scrollView));
                            }
                        }
                    } else {
                        if (textDescFixed != null) {
                            textDescFixed.setVisibility(View.GONE);
                        }

                        if (textLineDesc != null) {
                            textLineDesc.setVisibility(View.GONE);
                        }

                        if (textDescription != null) {
                            textDescription.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // For dialog 3 the loader depends on the item: UrlLoadTask reads live streams from
            // their URI, MetadataLoadTask reads assets through an asset file descriptor, and
            // FileLoadTask reads other files. The running task is kept in trackInfoTask so that
            // onDestroy can cancel it. Without an item, an error toast task is posted instead.
            if (trackInfoItem != null) {
                if (trackInfoItem.getTrackType().isLiveStream()) {
                    AudioItem item = trackInfoItem;
                    trackInfoItem = item;
                    MetadataLoadedCallbackAlt callback = new MetadataLoadedCallbackAlt(this, item);
                    UrlLoadTask task = new UrlLoadTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    AudioItem item = trackInfoItem;
                    trackInfoItem = item;
                    TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);

                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;

                        try {
                            String path = item.getUri();
                            // Asset paths are relative to the playlist folder. Example: folder
                            // "Radio30890/radio_playlist_263172_271569_30890" and URI "a.mp3" give
                            // "Radio30890/radio_playlist_263172_271569_30890/a.mp3"; an empty
                            // folder leaves the URI as it is.
                            String folder = playlist != null ? playlist.getFolder() : "Radio30890/radio_playlist_263172_271569_30890";

                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }

                            task.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new PlaybackStartTask2(this, item));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new TrackInfoErrorToast4(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Do everything in onCreateOptionsMenu().
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Called after onStop(), right before the activity starts again.
        super.onRestart();

        // Only expandable playlists are refreshed. An EXPANDED status expands again from
        // resources, SAVED reloads the file if it is under one day old, and any other status keeps
        // the current playlist.
        if (playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus playlistStatus = Radio30890_PlaylistManager.getStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Called between onStart() and onPostCreate(Bundle).
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        // Called when returning to the activity from an activity that was on top of it, when this activity was paused, or when this activity stopped and then started again.
        super.onResume();

        // The saved list state is applied once and then cleared, so later resumes keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Called before onStop() and after onPause().
        super.onSaveInstanceState(outState);
        // The list state is kept in the field and also written to the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is captured only while track info is shown; otherwise no
        // value is written, and onCreate reads the default of 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);

                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // A spinner pending at save time is stored as StartProgressWhenActionReady, so it is shown
        // again once the new menu exists.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Called after onCreate, when user is about to see this activity.
        super.onStart();
        ActivityTracker.activityStarted(this);
        ActionBarHelper.applyAccentColor(getSupportActionBar(), actionBarTheme);
        Intent intent = null;

        // The player mode is read again from the preferences on every start.
        playbackType = PodcastPreferences.getPlayerMode(this);

        // serviceBinding stops a second bind request while one is still pending; onStop resets
        // both flags.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once per start; onStop unregisters it and nulls
        // the field, so the next onStart registers a new one.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio30890$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AppReceivers.register(this, audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio30890$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                AppReceivers.register(this, setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio30890$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                AppReceivers.register(this, playlistManagerReceiver, filter);
            }
        }

        // Until the playback connection delivers the service, audioService can be null, and then
        // this call changes nothing.
        updateNowPlayingUi();
    }

    @Override
    protected void onStop() {
        // Called after onPause().
        super.onStop();

        // The playlist is saved only when it is expandable and no save is already running.
        if (playlistExpandable) {
            if (!Radio30890_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        // Unbinding and unregistering mirror onStart, and clearing the flags and fields lets the
        // next onStart bind and register again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached title and seek bar views are dropped, so the next start looks them up again
        // and refreshes the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Returns the cache service used for downloads, cancels and deletes, or null when none is set.
     */
    public AudioCacheService getAudioCacheService() {
        return cacheService;
    }
}
