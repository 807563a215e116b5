/*
 * Activity that lists a radio playlist and controls playback through a bound AudioService.
 * onCreate builds the controls, then either builds a local playlist from resource arrays or asks
 * Radio30866_PlaylistManager to load or expand one. Those results come back as broadcasts to the
 * receiver classes, which write into this activity's package-visible fields. onStart binds the
 * audio and cache services and registers the receivers, and onStop undoes both. Shuffle mode,
 * repeat mode and scroll position persist in SharedPreferences, and dialog text in the instance
 * state bundle.
 */
package andromeda.galaxy.top.hindi.radio;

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
import android.os.Build;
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

import java.io.File;
import java.io.IOException;

/**
 * The activity is the click listener for the transport buttons and for the shuffle and repeat
 * indicators. onClick dispatches on the view id.
 */
public class Radio30866 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the windows.
        setContentView(R.layout.audio_list);

        // Create the audio controls.
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids declared in radio_controls.
            // The findViewById calls for play, pause and stop below rely on those ids.
            stub.setInflatedId(-1);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                // The layout was not initialized, so hide this stub.
                stub.setVisibility(View.GONE);
            }
        }

        // Initialize the controls.
        // Do these actions even if we couldn't find the music controls
        // stub; regular controls might be below.
        if (this.playButton == null) {
            // Buttons are looked up lazily and only when still null. Each null check allows a
            // layout that lacks that button; updatePlayPauseButtons repeats the lookup later.
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        // Get the theme from the preferences settings.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getAccentColor(this);
        }

        // Initialize the action bar.
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, this.themeId);
        }

        ListView l = this.getListView();
        // Registering the list makes a long press call onCreateContextMenu. Every item that method
        // adds carries the row position as its item id.
        this.registerForContextMenu(l);

        View backgroundFrosting = this.findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // Set the background color behind the list.
            int color = 0x7f333333;
            backgroundFrosting.setBackgroundColor(color);
        }

        // Restore the state of the activity if it is being restored.
        // Do it here after finding the views.
        boolean playerDefined = false;
        // The keys read here are the ones onSaveInstanceState writes. A missing key gives false,
        // null or 0. This restore runs after the views are found, so setTrackTitle can put the
        // restored status into the title view.
        if (savedInstanceState != null) {
            // Get dialog-related information from the saved state.
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored trackInfoItem means a track-info load was in progress when the state was
            // saved. playerDefined then makes the playlist request below use a maximum age of 0.
            if (this.trackInfoItem != null) {
                playerDefined = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            // Get the saved scroll position.
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            // On a restore these three flags come from the bundle, so the isExpandable check
            // further down runs only on a fresh start.
            this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Load the current playlist.
        if (Radio30866_PlaylistManager.isActive(this)) {
            if (savedInstanceState == null) {
                // Determine if there are items that require the playlist
                // to be expanded.
                this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio30866_track_types,
                        R.array.Radio30866_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            // The options menu does not exist yet at this point. showRefreshProgress therefore
            // only sets refreshPending, and onCreateOptionsMenu starts the spinner once the
            // refresh item exists.
            if (Radio30866_PlaylistManager.isExpanding(this)) {
                // The refresh icon isn't added yet, but make a note to start
                // the animation when the icon becomes available.
                this.showRefreshProgress();
            }
        } else {
            // Create the playlist.
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio30866_track_types,
                    R.array.Radio30866_track_files);
            if (this.playlistExpandable) {
                // This is a playlist that is expandable, so it needs the
                // refresh action.
                needRefreshAction = true;

                long preferredFreshness;
                // The maximum age sent to the manager is 0 when a track-info dialog or a pending
                // track-info load is being restored. Otherwise it is 86400000 ms.
                if (showingTrackInfo || playerDefined) {
                    preferredFreshness = 0;
                } else {
                    // One day.
                    preferredFreshness = 86400000L;
                }

                // This only sends a request. this.playlist stays unset until a PLAYLIST_LOADED or
                // PLAYLIST_EXPANDED broadcast reaches the playlist manager receiver.
                loadPlaylist(preferredFreshness);
            } else {
                // We have a local playlist. Load it now since we won't
                // automatically be doing so in onStart().
                this.playlist = new PlaylistBuilder(this)
                        .setName("Radio30866/radio_playlist_263172_271569_30866")
                        .setTracks(this,
                                R.array.Radio30866_track_files,
                                R.array.Radio30866_track_titles,
                                R.array.Radio30866_track_descriptions,
                                R.array.Radio30866_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(this.getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setCaller(this.getClass().getName())
                        .build();

                // Update this UI to reflect the loaded playlist.
                this.updateListAdapter(l);
            }
        }

        // Direct hardware volume up/down keys to change music volume, not ringer volume.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);

        EulaChecker.checkEula(this);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);

        super.onDestroy();

        // Cancel any tasks that are running.
        if (this.infoTask != null) {
            // Cancels a metadata load that onPrepareDialog started for the track-info dialog, then
            // drops the reference so it is not cancelled twice.
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        // Clear references to objects.
        this.trackInfoItem = null;
        this.audioService = null;
        this.progressController.stop();

        // Release resources.
        if (this.backgroundView != null) {
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackgroundDrawable(null);
            this.backgroundView = null;
        }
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
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Set the playlist into the audio service and start playback.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null,
                            this, this.audioService.getClass());
                    playIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
                            this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    this.startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null,
                            this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null,
                            this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, the command is sent to the service.
                // Otherwise only the playlist's current index moves and the rows are redrawn, so a
                // later tap on play starts from the new selection.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null,
                            this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    // Move the selection in the list only.
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // Mirrors the previous branch. The local move uses AdvanceMode.MANUAL.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null,
                            this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    // Move the selection in the list only.
                    this.playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a tap from such a mode turns
                // shuffle off.
                if (this.getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    this.setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. With no playlist
                // the cycle starts from OFF, so the first tap selects ONE_TRACK.
                RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK,
                                this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS,
                                this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF,
                                this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();

        // Add the menu items.
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Configure the sharing menu item.
        if (this.shareAvailable) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");

                // Create or change the intent.
                Intent intent = this.buildShareIntent();
                shareProvider.setShareIntent(intent);
            }
        } else {
            // Remove the share menu item.
            menu.removeItem(R.id.share);
        }

        // Add the default menu items, including the submenus.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept so showRefreshProgress and hideRefreshProgress can swap its
        // action view. A spinner requested before the menu existed is started here.
        if (this.needRefreshAction) {
            // Get the reference to the refresh menu item so we can start
            // and stop the progress animation.
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshPending) {
                this.showRefreshProgress();
            }
        } else {
            // Remove the Refresh menu item.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean isHandled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                // Stop playback.
                if (this.audioService != null) {
                    // Send a stop command.
                    Intent stopIntent = new Intent(this.audioService.getStopAction(),
                            null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
                isHandled = true;
                break;

            case R.id.refresh:
                // Save the list position, then expand the playlist again.
                this.savePlaybackState();
                this.expandPlaylist();
                isHandled = true;
                break;

            case R.id.share:
                this.startActivity(this.buildShareIntent());
                isHandled = true;
                break;

            // The shuffle items leave isHandled false, so after the mode changes the action bar
            // helper and the superclass also see the item.
            case R.id.shuffle_mode_on:
                this.setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                this.setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;

            // The repeat items count as handled only when a playlist exists. Without one they fall
            // through to the helper.
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;

            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService audioService = this.audioService;
                    // This requires the service to hold a matching playlist with a loaded track.
                    // The row is the current index minus listOffset, the inverse of the position
                    // plus listOffset mapping used for clicks. Example: index 7 with an offset of
                    // 0 selects row 7.
                    if ((audioService != null) && this.playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(this.playlist.getCurrentIndex() - listOffset);
                        return true;
                    }
                }
                // Inform the user that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isHandled = true;
                break;
        }

        // Let the action bar helper handle the remaining menu items.
        isHandled = isHandled || ActionBarHelper.handleOptionsItem(this, item);

        return isHandled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Populate the context menu.
        super.onCreateContextMenu(menu, v, menuInfo);

        // Get the item.
        int adjustedPos = ((AdapterView.AdapterContextMenuInfo)menuInfo).position +
                this.listOffset;
        if (this.playlist != null &&
                this.playlist.isValidIndex(adjustedPos)) {
            AudioItem playlistItem = this.playlist.getItem(adjustedPos);

            if (playlistItem != null) {
                String trackTitle = playlistItem.getTitle();
                menu.setHeaderTitle(trackTitle);

                // Add the Track Info item before the other items.
                menu.add(GROUP_TRACK_INFO,
                        ((AdapterView.AdapterContextMenuInfo)menuInfo).position,
                        0,  // sequence or index
                        R.string.audio_context_menu_track_info);
            } else {
                // We have no track. Display a generic title.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneAllowed) {
                menu.add(GROUP_SET_AS_RINGTONE,
                        ((AdapterView.AdapterContextMenuInfo)menuInfo).position,
                        0,  // sequence or index
                        R.string.audio_context_menu_ringtone);
            }

            if (this.notificationAllowed) {
                menu.add(GROUP_SET_AS_NOTIFICATION,
                        ((AdapterView.AdapterContextMenuInfo)menuInfo).position,
                        0,  // sequence or index
                        R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmAllowed) {
                menu.add(GROUP_SET_AS_ALARM,
                        ((AdapterView.AdapterContextMenuInfo)menuInfo).position,
                        0,  // sequence or index
                        R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareAllowed) {
                menu.add(GROUP_SHARE,
                        ((AdapterView.AdapterContextMenuInfo)menuInfo).position,
                        0,  // sequence or index
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        boolean isHandled = false;
        // The item id is the row position that onCreateContextMenu stored. An id of -1 skips the
        // switch and the item goes to the superclass.
        int index = aItem.getItemId();
        if (index != -1) {
            index += this.listOffset;

            // Every known group ends with isHandled set to true, even when its checks skip the
            // action. Unknown groups return the superclass result directly.
            switch (aItem.getGroupId()) {
                case GROUP_SET_AS_RINGTONE:
                    // Set the specified track as the ringtone.
                    if (this.ringtoneAllowed) {
                        // The flags are checked again because the selection is handled separately
                        // from the building of the menu.
                        this.setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case GROUP_SET_AS_NOTIFICATION:
                    // Set the specified track as the notification sound.
                    if (this.notificationAllowed) {
                        this.setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case GROUP_SET_AS_ALARM:
                    // Set the specified track as the alarm sound.
                    if (this.alarmAllowed) {
                        this.setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case GROUP_SHARE:
                    if (this.shareAllowed) {
                        // Build and launch an intent to share this.
                        Intent shareIntent = null;
                        Playlist playlistInstance = this.playlist;
                        if (playlistInstance != null) {
                            AudioItem item = playlistInstance.getItem(index);
                            if (item != null) {
                                String shareMsg = this.buildNowPlayingText(item);
                                if (shareMsg.length() == 0) {
                                    // Use a default message.
                                    shareMsg = this.getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, this.themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);

                                // Specify text sharing.
                                shareIntent.setType("text/plain");

                                // Add the message.
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                            } else {
                                // Couldn't get the item. Show the error in a toast.
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Couldn't get the playlist. Show the error in a toast.
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;

                case GROUP_DOWNLOAD_AND_PLAY:
                    // Download the track and play it.
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if (item != null) {

                            // Only downloadable items that are not streams are downloaded. The
                            // bound cache service is called directly when present. Otherwise the
                            // same request goes out as a DOWNLOAD intent whose AUTOPLAY extra
                            // matches the third argument of download: true here, false in the
                            // download-only case.
                            if (item.isDownloadable()) {
                                if (!item.getType().isStream()) {
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.download(item.getUri(), false, true);
                                    } else {
                                        Intent i = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                                null, this, AudioCacheService.class);
                                        i.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                                item.getUri());
                                        i.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
                                                true);
                                        this.startService(i);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case GROUP_DOWNLOAD_ONLY:
                    // Download the track without playing it.
                    if (this.playlist != null) {
                        // Same path as download and play, with autoplay false.
                        AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            if (item.isDownloadable()) {
                                if (!item.getType().isStream()) {
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.download(item.getUri(), false, false);
                                    } else {
                                        Intent i = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                                null, this, AudioCacheService.class);
                                        i.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                                item.getUri());
                                        i.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
                                                false);
                                        this.startService(i);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case GROUP_CANCEL_DOWNLOAD:
                    // Cancel the download.
                    if (this.playlist != null) {
                        // Cancelling goes only through the bound cache service; when it is not
                        // bound, nothing happens.
                        AudioCacheService service = this.audioCacheService;
                        if (service != null) {
                            AudioItem item = this.playlist.getItem(index);
                            if (item != null) {
                                service.cancelDownload(item.getUri());
                            }
                        }
                    }
                    break;

                case GROUP_CHANGE_TRACK:
                    // Play the track.
                    this.playTrack(index);
                    break;

                case GROUP_LISTEN_NOW:
                    // Play the track.
                    this.playTrack(index);
                    break;

                case GROUP_PAUSE:
                    // Pause and stop act only on the track the service is playing: the service
                    // must hold a matching playlist, and index must be the current index.
                    // setStopping(false) is cleared before the command is sent.
                    if (this.audioService != null &&
                            this.playlist != null &&
                            this.playlist.matches(this.audioService.getPlaylist()) &&
                            this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setStopping(false);

                        // Send a pause command.
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(),
                                null, this, this.audioService.getClass());
                        this.startService(pauseIntent);
                    }
                    break;

                case GROUP_STOP:
                    if (this.audioService != null &&
                            this.playlist != null &&
                            this.playlist.matches(this.audioService.getPlaylist()) &&
                            this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setStopping(false);

                        // Send a stop command.
                        Intent stopIntent = new Intent(this.audioService.getStopAction(),
                                null, this, this.audioService.getClass());
                        this.startService(stopIntent);
                    }
                    break;

                case GROUP_RESET_TRACK:
                    AudioService audioService = this.audioService;
                    if (audioService != null &&
                            this.playlist != null) {
                        boolean isReset;
                        // On the service's current track, the live position is reset and the
                        // stored position is set to 0. On any other track, only the stored
                        // position under getItemKey is set to 0, which needs the bound cache
                        // service. Example: resetting row 3 while row 5 plays writes 0 under row
                        // 3's key and leaves playback alone.
                        if (this.playlist.matches(audioService.getPlaylist()) &&
                                this.playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setStopping(false);

                            // Send a reset command to the audio service.
                            audioService.resetPosition();

                            if (this.audioCacheService != null) {
                                this.audioCacheService.putInt(
                                        this.playlist.getItemKey(index), 0);
                            }
                            isReset = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.putInt(
                                    this.playlist.getItemKey(index), 0);
                            isReset = true;
                        } else {
                            isReset = false;
                        }

                        // Rows are redrawn only when something was reset.
                        if (isReset) {
                            // Refresh the view.
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case GROUP_DELETE_FROM_CACHE:
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            if (this.audioCacheService != null) {
                                // Deleting falls back to a DELETE intent with FROM_URI when the
                                // cache service is not bound.
                                this.audioCacheService.deleteItem(item.getUri());
                            } else {
                                Intent i = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
                                        null, this, AudioCacheService.class);
                                i.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                        item.getUri());
                                this.startService(i);
                            }
                        }
                    }
                    break;

                case GROUP_TRACK_INFO:
                    // Show the Track Info dialog for the selected track.
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            if (item.getType().isStream()) {
                                // This is a stream.

                                this.trackInfoItem = item;
                                this.showDialog(DIALOG_GETTING_TRACK_INFO);
                            } else {
                                // Not a stream. Possibly a local file.

                                // Get the "getting track info" dialog going.
                                this.trackInfoItem = item;
                                this.showDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(aItem);
            }
            isHandled = true;
        } else {
            isHandled = super.onContextItemSelected(aItem);
        }

        return isHandled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        LayoutInflater factory;
        ProgressDialog pd;

        // The activity creates each managed dialog once per id. Content that must be fresh on
        // every showing is filled in onPrepareDialog.
        switch(id) {
            case DIALOG_ABOUT_RADIO:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // Create a custom view.
                factory = LayoutInflater.from(this);
                // trackInfoView is kept so onPrepareDialog can fill its fields and
                // onSaveInstanceState can read the scroll position.
                this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                // Create the object.
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);

                // Set the dialog properties.
                aBuilder.setTitle(R.string.track_info_dialog_title);
                aBuilder.setView(this.trackInfoView);
                aBuilder.setPositiveButton(android.R.string.ok, new DialogOkListener(this));
                aBuilder.setOnCancelListener(new DialogCancelListener(this));

                // Create the dialog.
                dialog = aBuilder.create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // Create an indeterminate progress dialog.
                pd = new ProgressDialog(this);
                dialog = pd;

                // Set the message.
                pd.setMessage(this.getString(R.string.getting_track_info));

                // Use a spinner.
                pd.setIndeterminate(true);

                // Set the cancellation handler.
                pd.setOnCancelListener(new CancelTaskListener4(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Populate the dialog.
            if (this.showingTrackInfo &&
                    this.trackInfoView != null) {
                TextView textView;
                View heading, line;

                // The title is always shown, and a null or empty title falls back to
                // track_has_no_title.
                textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null &&
                            this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    } else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                // Show the artist if there is data.
                heading = this.trackInfoView.findViewById(R.id.artist_heading);
                line = this.trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null &&
                        this.trackInfoArtist.length() > 0) {
                    // Show artist.
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide artist.
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Show the album if there is data.
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null &&
                        this.trackInfoAlbum.length() > 0) {
                    // Show album.
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide album.
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Show the year if there is data.
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null &&
                        this.trackInfoYear.length() > 0) {
                    // Show year.
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide year.
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Show the Shoutcast information, if needed.
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null &&
                        this.trackInfoShoutcast.length() > 0) {
                    // Show Shoutcast.
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide Shoutcast.
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Show the description, if applicable.
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null &&
                        this.trackInfoDescription.length() > 0) {
                    // Show Description.
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(
                                R.id.scrollview);
                        if (scrollView != null) {
                            // Restore the scroll position of the dialog.
                            scrollView.post(new ScrollToRunnable2(this, scrollView));
                        }
                    }
                } else {
                    // Hide Description.
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts the metadata load for the item chosen in onContextItemSelected and keeps the
            // task in infoTask, so onDestroy can cancel it. Streams load from their URI, assets
            // open through the AssetManager, and other items load by path.
            AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.getType().isStream()) {
                    // Get the metadata from the stream.
                    this.trackInfoItem = item;
                    MetadataResultListener listener = new MetadataResultListener(this, item);
                    UrlLoadTask task = new UrlLoadTask(listener);
                    this.infoTask = task;
                    task.execute(item.getUri());
                } else {
                    // Not a stream. Possibly a local file.
                    this.trackInfoItem = item;

                    // Get the metadata.
                    CacheMetadataListener listener = new CacheMetadataListener(this, item);

                    if (item.isAsset()) {
                        // Load the file as an asset.
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        this.infoTask = task;
                        try {
                            String filename = item.getUri();
                            // Asset paths are relative to the playlist folder when one is set.
                            // Example: folder "radio" and URI "a.mp3" open "radio/a.mp3". A null
                            // or empty folder opens "a.mp3".
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            if (folder != null &&
                                    !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            task.execute(this.getAssets().openFd(filename));
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            this.infoTask = null;
                            this.trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        // Load the file by its path.
                        FileLoadTask task = new FileLoadTask(listener);
                        this.infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item to load, the error runnable is posted.
                if (handler != null) {
                    handler.post(new ShowTrackErrorRunnable(this));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.activityStarted(this);

        // Set the theme in case this activity is launched after a settings activity is launched.
        ActionBarHelper.applyAccentColor(this.getSupportActionBar(), this.themeId);

        // Get the player preference.
        this.playerType = PodcastPreferences.getPlayerMode(this);

        // Bind to the audio service.
        if (this.serviceConnected == false &&
                this.bindRequested == false) {
            // bindRequested is set before bindService, so a repeated onStart does not bind again
            // while the connection is pending. onStop clears both flags.
            this.bindRequested = true;

            // Create the background audio service if necessary. Don't start playback.
            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);

            // Bind to the service so this activity can communicate with it.
            this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound with a plain intent, unlike the audio service, which gets a
        // START action and a PLAYER_TYPE extra.
        if (!cacheServiceConnected) {
            // Bind the audio cache service; its connection sets cacheServiceConnected
            bindService(new Intent(this, AudioCacheService.class), contentConnection, BIND_AUTO_CREATE);
        }

        // Register to receive AudioService broadcasts.
        if (this.audioServiceReceiver == null) {
            // Each receiver is created only while its field is null. onStop unregisters and nulls
            // them, so each start registers one of each.
            IntentFilter filter = new IntentFilter(
                    "andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio30866$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                AppReceivers.register(this, this.audioServiceReceiver, filter);
            }
        }

        // Register to receive SetRingtoneService broadcasts.
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio30866$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                AppReceivers.register(this, this.ringtoneReceiver, filter);
            }
        }

        // Register to receive playlist manager broadcasts.
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio30866$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                AppReceivers.register(this, this.playlistManagerReceiver, filter);
            }
        }

        // With audioService null this call does nothing; otherwise it brings the controls in line
        // with the service.
        this.updatePlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are resumed here, based on the status the manager kept.
        // EXPANDED triggers a new expansion. SAVED loads the file if it is at most one day old.
        // Any other status leaves the playlist as it is.
        if (this.playlistExpandable) {
            ActivityTracker.restartSession();

            // Continue with the playlist from where the manager left it.
            PlaylistStatus playlistStatus = Radio30866_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // Load the saved playlist if it is at most one day old.
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, which applies it once the list has its adapter.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore the state of the ListView.
        if (this.listState != null) {
            // It is cleared after use, so a later resume does not jump back to this position.
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save any changes to the playlist.
        if (this.playlistExpandable) {
            // The save is skipped while the manager reports itself busy, so a save request does
            // not overlap its current work.
            if (!Radio30866_PlaylistManager.isBusy(this)) {
                this.savePlaylist();
            }
        }

        // Cancel the playlist loader.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        // Disconnect from the audio service.
        if (this.serviceConnected) {
            // Both flags are reset so the next onStart binds again.
            this.unbindService(this.audioConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }
        if (cacheServiceConnected) {
            unbindService(contentConnection);
            cacheServiceConnected = false;
        }

        // Unregister the playback receiver.
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        // Unregister the set ringtone receiver.
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        // Unregister the playlist manager receiver.
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Release references to objects and other resources.
        this.trackTitleView = null;
        this.seekBar = null;
        // This also clears refreshPending, so a waiting spinner does not start after a restart
        // unless something requests it again.
        this.hideRefreshProgress();

        ActivityTracker.stopSession();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Maps the row to a playlist index. position is never negative, so a negative result can
        // only come from listOffset.
        int index = position + this.listOffset;
        if (index >= 0) {
            this.playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        ActivityTracker.pauseSession();

        ActivityTracker.activityPaused(this);

        super.onPause();

        // Save the current playback position and list index.
        this.savePlaybackState();

        // The flag set by onRetainNonConfigurationInstance lasts only until the next pause.
        this.retainingInstance = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The system calls this while recreating the activity for a configuration change, so the
        // flag marks that case.
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the state of the ListView.
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save whether the Getting Track Info dialog is showing.
        if (this.trackInfoItem != null) {
            // The Getting Track Info dialog is showing.
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read only while the dialog is showing. Otherwise the key is not
        // written, and onCreate's default of 0 applies.
        if (this.showingTrackInfo &&
                this.trackInfoView != null) {
            // Get the scroll position.
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        // Save the text for the Track Info dialog.
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);

        // Save the progress bar UI.
        outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

        // Save the status bar text.
        outState.putString("StatusText", this.statusText);
    }

    private void loadPlaylist(long maxAgeMillisecs) {
        // Asks the manager to read Radio30866_playlist.json if it is no older than
        // maxAgeMillisecs. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
        // second makes the receiver call expandPlaylist.
        Intent i = new Intent("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.action.LOAD",
                null, this, Radio30866_PlaylistManager.class);
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                "Radio30866_playlist.json");
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        this.startService(i);
    }

    /**
     * Sends the manager a base playlist that carries only the name and play modes, with no tracks
     * set on the builder, plus the resource ids of the track arrays to expand from. The result is
     * saved to the same file that loadPlaylist reads and is reported back as PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        // Start the expansion process. The result will be sent to us
        // via a broadcast.
        Intent expandPlaylist = new Intent(
                "andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.action.EXPAND",
                null, this, Radio30866_PlaylistManager.class);

        // Get the playlist we're starting with.
        Playlist playlist = new PlaylistBuilder(this)
                .setName("Radio30866/radio_playlist_263172_271569_30866")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(this.getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setCaller(this.getClass().getName())
                .build();
        // If no base playlist could be built, the current playlist is shown as it is and no
        // request is sent.
        if (playlist != null) {
            expandPlaylist.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
                    playlist);
            expandPlaylist.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio30866_track_files);
            expandPlaylist.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio30866_track_titles);
            expandPlaylist.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio30866_track_descriptions);
            // track types
            expandPlaylist.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio30866_track_types);
            // The expanded file.
            expandPlaylist.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                    "Radio30866_playlist.json");

            // Request the expanded file be saved.
            expandPlaylist.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            this.startService(expandPlaylist);

            // Shows the spinner now, or marks it pending when the menu has no refresh item yet.
            this.showRefreshProgress();
        } else {
            // Couldn't expand the playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Show the playlist.
            this.updateListAdapter(this.getListView());
        }
    }

    /**
     * Sends the current playlist, which may be null, to be written to the same file that
     * loadPlaylist and expandPlaylist use.
     */
    final void savePlaylist() {
        // Save the playlist.
        Intent i = new Intent("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.action.SAVE",
                null, this, Radio30866_PlaylistManager.class);
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                "Radio30866_playlist.json");
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
                this.playlist);
        this.startService(i);
    }

    void updateListAdapter(ListView l) {
        if (l == null) {
            return;
        }

        // The adapter is created once; later calls only swap its playlist, so the list keeps its
        // adapter across loads and expansions.
        if (this.getListAdapter() == null) {
            // Create an adapter.
            PlaylistAdapter playlistAdapter = new PlaylistAdapter(this,
                    this.playlist,
                    R.layout.audio_list_row_radio30866);
            this.setListAdapter(playlistAdapter);
        } else {
            // Change the playlist instance.
            PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        // Use the stored scroll position.
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        // Restores the scroll that savePlaybackState stored. Example: listIndex 12 and listTop -30
        // put row 12 at the top, shifted 30 pixels up. The defaults 0 and 0 show the top of the
        // list.
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(index, top);
        }
    }

    // Carries the audio service's current track and state over to the given
    // playlist, then hands that playlist to the service.
    final void syncServicePlaylist(Playlist playlist) {
        if (this.audioService != null &&
                playlist != null) {
            Playlist svcPlaylist = this.audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.prepare();

                // When the service already holds the activity's current playlist, no index is
                // carried over; only the player state is copied below. A service playlist that
                // does not match the new one ends the method without touching the service.
                if (!svcPlaylist.isSameAs(this.playlist)) {
                    if (!svcPlaylist.matches(playlist)) {
                        return;
                    }

                    int index = svcPlaylist.getCurrentIndex();
                    // The service's index is used only if it points at the item the service is
                    // playing. Otherwise the new playlist is searched, first for the item, then
                    // for its URI. Example: the service says index 4, but its current item sits at
                    // 6 in the new playlist, so index becomes 6.
                    if (index == -1 ||
                            !AudioItem.sameTrack(svcPlaylist.getItem(index),
                                    this.audioService.getCurrentItem())) {
                        // The current track doesn't match the current
                        // item in the playlist; look it up.
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // Transfer the playlist position, but only if it is valid.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                // Copy the state of the old playlist into the current one.
                playlist.setPlayerState(this.audioService.getPlayerState());
            }

            // This is also reached when the service has no playlist, so such a service simply
            // receives the new one.
            this.audioService.setPlaylist(playlist);
            this.audioService.refresh();
        }
    }

    // Returns true if the audio cache holds a file for the given URI.
    final boolean isTrackCached(String uri) {
        // The checks are ordered so getCachedPath is called only with a bound cache service and a
        // non-empty URI. The answer is whether that file exists on disk.
        return this.audioCacheService != null &&
                uri != null &&
                uri.length() > 0 &&
                new File(this.audioCacheService.getCachedPath(uri)).exists();
    }

    final ShuffleMode getShuffleMode() {
        // Precedence: the saved PLAYLIST_MODE preference, then the playlist, then the service,
        // then SEQUENTIAL. The stored value must be a ShuffleMode name; setShuffleMode writes only
        // name() values.
        SharedPreferences preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
        String savedMode = preferences != null ? preferences.getString("PLAYLIST_MODE", null) : null;
        ShuffleMode playlistMode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;

        if (playlistMode == null) {
            // Get the playlist mode.
            if (this.playlist != null) {
                playlistMode = this.playlist.getShuffleMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getShuffleMode();
            } else {
                // Use the default.
                playlistMode = ShuffleMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * The activity's playlist and the service's playlist are updated separately because they can
     * be different objects. The mode is then persisted so getShuffleMode returns it on the next
     * load. A null or empty message shows no toast.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String message) {
        // Update this activity's playlist.
        Playlist playlistInstance = this.playlist;
        if (playlistInstance != null) {
            playlistInstance.setShuffleMode(shuffleMode);
        }

        // Update the audio service.
        AudioService audioService = this.audioService;
        if (audioService != null) {
            playlistInstance = audioService.getPlaylist();
        } else {
            playlistInstance = null;
        }
        if (playlistInstance != null) {
            playlistInstance.setShuffleMode(shuffleMode);
        }

        // Update persistent storage.
        SharedPreferences preferences = getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.AudioActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                        shuffleMode.name());
                editor.commit();
            }
        }

        // Tell the user.
        if (message != null &&
                message.length() > 0) {
            this.showToast(message);
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Update the audio service.
        if (this.audioService != null) {
            // The repeat mode is set on the service itself and then on the activity's playlist,
            // and it is stored under REPEAT_MODE.
            this.audioService.setRepeatMode(repeatMode);
        }

        // Update the playlist, if necessary.
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        // Save the repeat mode as the default.
        SharedPreferences preferences = getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.AudioActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Inform the user.
        if (message != null &&
                message.length() > 0) {
            // One Toast is reused across calls, so a new message replaces the text of the previous
            // one instead of queuing another toast.
            Toast toast = this.toast;
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                this.toast = toast;
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shares the reused Toast with setRepeatMode. A null or empty message shows nothing.
     */
    private void showToast(String message) {
        if (message != null &&
                message.length() > 0) {
            Toast toast = this.toast;
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                if (toast != null) {
                    this.toast = toast;
                }
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when playing is true and the service holds a matching
        // playlist. The two buttons are set to opposite visibility.
        boolean showPauseButton = playing && this.isPlayingThisPlaylist();

        // Show the pause or play button.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPauseButton) {
                // Show the pause button.
                this.playButton.setVisibility(View.GONE);
            } else {
                // Show the play button.
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPauseButton) {
                // Show the pause button.
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                // Show the play button.
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the service is bound and its playlist matches this one. Whether the service is
     * actually playing is not checked.
     */
    final boolean isPlayingThisPlaylist() {
        return (this.audioService != null &&
                this.playlist != null &&
                this.playlist.matches(this.audioService.getPlaylist()));
    }

    /**
     * The share text comes from the service when it has a loaded track, otherwise from the
     * playlist's current item, otherwise from the app title. Example: service text "Song X" for an
     * item whose isShoutcast() is true gives the listening_to text for "Song X", a space, and the
     * item's URI.
     */
    private Intent buildShareIntent() {
        // Build an intent to share what is playing.
        String mediaName = "";
        if (this.audioService != null &&
                this.audioService.isTrackLoaded()) {
            // Get the currently playing item.
            String mediaTitle = this.audioService.getNowPlayingText();
            if (mediaTitle != null &&
                    mediaTitle.length() > 0 &&
                    !mediaTitle.equals(this.getString(R.string.no_track))) {
                mediaName =  this.getString(
                        R.string.listening_to, mediaTitle);
            }

            // Add the stream address of the item being played.
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.isShoutcast()) {
                if (mediaName.length() > 0) {
                    mediaName = mediaName + " ";
                }
                mediaName = mediaName + item.getUri();
            }
        } else if (this.playlist != null &&
                this.playlist.getCurrentIndex() != -1) {
            // No service. Use the playlist, if available.
            AudioItem item = this.playlist.getCurrentItem();
            mediaName = this.buildNowPlayingText(item);
        }

        if (mediaName.length() == 0) {
            // Use a default message.
            mediaName = this.getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(this, this.themeId));
        }

        Intent i = new Intent(Intent.ACTION_SEND);

        // Specify text sharing.
        i.setType("text/plain");

        // Add the message.
        i.putExtra(Intent.EXTRA_TEXT, mediaName);

        return i;
    }

    private void playTrack(int index) {
        if (this.playlist != null) {
            // The index is set before the playlist goes to the service, so the service and the
            // list agree on the current track. Without a bound service no command is sent, but the
            // index has still moved.
            this.playlist.setCurrentIndex(index);
        }

        // The adapter is asked with the same index; a null item sends no command.
        AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
        if (item == null) {
            // The track is out of range.
        } else if (this.audioService != null) {
            // Set the playlist into the audio service.
            this.audioService.setPlaylist(this.playlist);

            // Send a command.
            this.audioService.refresh();
            this.audioService.setStopping(false);
            Intent onceIntent = new Intent(this.audioService.getPlayAction(), null,
                    this, this.audioService.getClass());
            onceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
            // Clearing trackTitleView after this matters, because updatePlaybackUi takes the title
            // from the service only while that reference is null.
            this.startService(onceIntent);

            // Look up the title view again on the next update.
            this.trackTitleView = null;

            // Bind to the service if not already bound to it.
            if (this.serviceConnected == false) {
                // When not connected, the play intent itself is used to bind, with
                // BIND_AUTO_CREATE. When already bound, the controls are refreshed right away.
                this.bindRequested = true;
                this.bindService(onceIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                // It is running and playing already; show the controls.
                this.updatePlaybackUi();
            }
        }
    }

    final void setTrackTitle(String value) {
        // statusText is recorded even when the view is missing, so onSaveInstanceState and the
        // receivers' no_track checks see the latest text.
        this.statusText = value;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(value);
        }
    }

    /**
     * Does nothing unless the service is bound and holds this playlist. Then it sets the time and
     * buttons from the service and, while the service is playing, schedules positionUpdater.
     */
    final void updatePlaybackUi() {
        // Set the track title.
        if (this.audioService != null) {
            // Show the playing status.
            if (this.isPlayingThisPlaylist()) {
                if (this.audioService.isTrackLoaded()) {
                    // The title is taken from the service only while trackTitleView is null, after
                    // onStop or playTrack. setTrackTitle then finds and keeps the view, so later
                    // calls leave the title alone.
                    if (this.trackTitleView == null) {
                        // Try the current track title.
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    // Start updating the time.
                    int position = this.audioService.getPosition();
                    // A position of -1 shows 0:00.
                    if (position != -1) {
                        this.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        this.setCurrentTime("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        // setCurrentTime above has already looked up currentTimeView, so this
                        // check finds it whenever the layout has one. positionUpdater runs 1000 ms
                        // later.
                        if (this.currentTimeView != null) {
                            // Get ready to update the current time in the
                            // TextView.
                            this.currentTimeView.postDelayed(this.positionUpdater, 1000);
                        }
                    }
                } else {
                    // No track is loaded; show a zero position.
                    this.setCurrentTime("0:00");
                }

                this.updatePlayPauseButtons(
                        this.audioService.isPlaying());
            }
        }
    }

    void setCurrentTime(String text) {
        // The time view is looked up on first use and again after being cleared; without one the
        // text is dropped.
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    final void hideRefreshProgress()
    {
        if (this.refreshMenuItem != null) {
            // Clear the animation by setting the action view
            // to a null value.
            this.refreshMenuItem.setActionView(null);
        }
        // Clearing refreshPending also cancels a spinner that was still waiting for the menu to be
        // created.
        this.refreshPending = false;
    }

    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // The refresh menu item has been created. Use it to show
            // the progress bar on the action bar.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

            // This is done.
            this.refreshPending = false;
        } else {
            // The refresh menu item hasn't been created yet. Make a note
            // so we can show the progress bar when the menu item is created.
            this.refreshPending = true;
        }
    }

    private void savePlaybackState() {
        int firstVisiblePos = this.getListView().getFirstVisiblePosition();
        View itemView = this.getListView().getChildAt(0);
        // top is the pixel offset of the first visible row and is negative when that row is partly
        // scrolled off. An empty list stores 0.
        int top = (itemView == null) ? 0 : itemView.getTop();

        // Save the current list position.
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePos);
                editor.putInt("listTop", top);

                // name() is called on getPlayerState, so it must be non-null here. currentTrack
                // may be -1 when no track is selected.
                if (this.playlist != null) {
                    // Save the playlist's player state and current track.
                    editor.putString("playerState",
                            this.playlist.getPlayerState().name());

                    editor.putInt("currentTrack",
                            this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Requires mounted external storage and a valid item that is not a stream. The change itself
     * is made by SetRingtoneService, whose result broadcasts go to Radio30866$SetRingtoneReceiver.
     */
    private void setAsSound(int index, int aSoundType) {
        Intent i;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Set the sound of the selected audio file.

            // Get the playlist item.
            AudioItem playlistItem = null;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(index)) {
                    playlistItem = this.playlist.getItem(index);
                }

                if (playlistItem == null) {
                    // Show that this operation couldn't be completed.
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                } else if (playlistItem.getType().isStream()) {
                    // Inform the user that streams cannot be used as sounds.
                    Toast.makeText(this,
                            this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(aSoundType)),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Check whether this device has phone service.
                    TelephonyManager telManager = (TelephonyManager)this
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // A device counts as a phone unless TelephonyManager is available and reports
                    // PHONE_TYPE_NONE, so a missing TelephonyManager is treated as a phone.
                    boolean isPhone =
                            (telManager != null &&
                                    telManager.getPhoneType() ==
                                    TelephonyManager.PHONE_TYPE_NONE) ?
                                            false : true;

                    // Only the ringtone type is refused on devices that are not phones;
                    // notification and alarm sounds still go to the service.
                    if (isPhone ||
                            aSoundType != RingtoneManager.TYPE_RINGTONE) {
                        // Start the service to change the ringtone, alarm, or notification.
                        i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM",
                                playlistItem);
                        i.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                                this.playlist.getFolder());
                        i.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE",
                                aSoundType); // alarm, notification, ringtone
                        this.startService(i);
                    } else {
                        // Inform the user that setting the ringtone is
                        // unavailable for devices that don't have phone
                        // service.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // There is no playlist.
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // There is no external storage device.
            Toast.makeText(this, this.getString(
                    R.string.unable_to_set_no_external_storage,
                    this.getSoundTypeName(aSoundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private String getSoundTypeName(int soundType) {
        String soundTypeName;
        // The callers in this class pass only the three RingtoneManager types; any other value
        // throws IllegalArgumentException.
        switch (soundType) {
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = this.getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = this.getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundTypeName;
    }

    private String buildNowPlayingText(AudioItem item) {
        String playingTitle = "";
        if (item != null) {
            playingTitle = item.getTitle();

            if (playingTitle != null &&
                    playingTitle.length() > 0) {
                // Add the metadata.
                String metadataArtist = item.getArtist();
                String metadataAlbum = item.getAlbum();
                String metadataYear = item.getYear();

                // Insert the metadata if available.
                boolean showArtist = (metadataArtist != null && metadataArtist.length() > 0);
                boolean showAlbum = (metadataAlbum != null && metadataAlbum.length() > 0);
                boolean showYear = (metadataYear != null && metadataYear.length() > 0);
                // Example: title "Song", artist "A", no album and year "1999" give "Song (A,
                // 1999)". With only the album "B" the result is "Song (B)". With no metadata the
                // title stays bare.
                if (showArtist || showAlbum || showYear) {
                    String trackMetadataInfo = playingTitle + " (";
                    if (showArtist) {
                        trackMetadataInfo = trackMetadataInfo + metadataArtist;
                        if (showAlbum) {
                            trackMetadataInfo = trackMetadataInfo + ", " + metadataAlbum;
                        }
                        if (showYear) {
                            trackMetadataInfo = trackMetadataInfo + ", " + metadataYear;
                        }
                    } else if (showAlbum) {
                        trackMetadataInfo = trackMetadataInfo + metadataAlbum;
                        if (showYear) {
                            trackMetadataInfo = trackMetadataInfo + ", " + metadataYear;
                        }
                    } else if (showYear) {
                        trackMetadataInfo = trackMetadataInfo + metadataYear;
                    }
                    trackMetadataInfo = trackMetadataInfo + ")";
                    playingTitle = trackMetadataInfo;
                }

                // Add the stream address for Shoutcast items.
                if (item.isShoutcast()) {
                    if (playingTitle.length() > 0) {
                        playingTitle = playingTitle + " ";
                    }
                    playingTitle = playingTitle + item.getUri();
                }
            } else {
                // There is no track title. Use the item's address instead.
                String trackTitle = item.getUri();
                if (trackTitle != null &&
                        trackTitle.length() > 0) {
                    playingTitle = item.getUri();
                } else {
                    playingTitle = "";
                }
            }
        }
        // Every path, including a null item, ends in the listening_to format with playingTitle as
        // its argument.
        String result = this.getString(R.string.listening_to, playingTitle);
        return result;
    }

    // Context menu groups.
    private static final int GROUP_SET_AS_RINGTONE = 1;
    private static final int GROUP_SET_AS_NOTIFICATION = 2;
    private static final int GROUP_SET_AS_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    /**
     * The item id of every context item is the row position, so the group id alone selects the
     * action in onContextItemSelected.
     */
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD_ONLY = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_CHANGE_TRACK = 14;
    private static final int GROUP_LISTEN_NOW = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_RESET_TRACK = 18;
    private static final int GROUP_DELETE_FROM_CACHE = 19;

    // Dialog ids.
    private static final int DIALOG_ABOUT_RADIO = 0;
    /**
     * These ids are passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * The same connection object is used to bind in onStart and playTrack and to unbind in onStop.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);

    /**
     * Added to a row position to get a playlist index, and subtracted for the reverse mapping. As
     * an int field it starts at 0.
     */
    private int listOffset;

    /**
     * The bound playback service, also read directly by the receivers. onDestroy sets it to null.
     */
    AudioService audioService;

    /**
     * Started and stopped by the playback state broadcasts and stopped by the playlist receiver
     * when the service is paused. onDestroy stops it as well.
     */
    RepeatingTask progressController = new RepeatingTask(new BlinkRunnable3(this));

    /**
     * The metadata load currently running for the track-info dialog, cancelled in onDestroy.
     */
    Cancelable infoTask;

    /**
     * Posted with a 1000 ms delay by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable3(this);

    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Created with the activity, so the runnables posted to it run on the looper of the thread
     * that created the activity.
     */
    private final Handler handler = new Handler();

    TextView currentTimeView;

    private ImageView backgroundView;

    SeekBar seekBar;

    /**
     * Replaced by the playlist manager receiver after a load or an expansion. It may stay null
     * until one arrives.
     */
    Playlist playlist;

    private ServiceConnection contentConnection = new CacheServiceConnection6(this);

    CacheStore pendingTask;

    AudioCacheService audioCacheService;

    boolean cacheServiceConnected;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTaskAlt loadTask;

    /**
     * The last text passed to setTrackTitle. It is saved as StatusText and compared with the
     * no_track message by the playback receiver.
     */
    String statusText;

    private View trackInfoView;

    /**
     * The scroll position of the track info dialog, so it can be
     * restored when the dialog is shown again.
     */
    int trackInfoScrollY;

    /**
     * True if the track info dialog is open; false otherwise.
     */
    boolean showingTrackInfo;

    /**
     * The values shown in the track-info dialog. Each field is displayed only when non-empty, and
     * all of them are saved in the instance state.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    /**
     * Set to non-null while the track info is being retrieved.
     */
    AudioItem trackInfoItem;

    // Used for Shoutcast tracks.
    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Null until onCreateOptionsMenu keeps the refresh item, and null again when the menu has no
     * refresh action.
     */
    private MenuItem refreshMenuItem;

    /**
     * True for expandable playlists; it decides whether the refresh item stays in the menu.
     */
    private boolean needRefreshAction;

    /**
     * Set when a spinner was requested before the refresh item existed. onCreateOptionsMenu starts
     * the spinner and showRefreshProgress clears the flag.
     */
    private boolean refreshPending;

    // Set when the activity instance is retained across a configuration
    // change; cleared on pause.
    private boolean retainingInstance;

    // Used to restore the scroll position of this activity.
    private Parcelable listState;
    /**
     * Decided from the track type and file arrays. It gates saving in onStop and resuming in
     * onRestart.
     */
    private boolean playlistExpandable;

    private Radio30866$AudioServiceReceiver audioServiceReceiver;

    private Radio30866$SetRingtoneReceiver ringtoneReceiver;

    private Radio30866$PlaylistManagerReceiver playlistManagerReceiver;

    private Toast toast = null;

    /**
     * -1 means the accent color has not been read yet; onCreate fills it in.
     */
    int themeId = -1;

    /**
     * The player type from the preferences.
     */
    private PlayerMode playerType = PlayerMode.STREAM;

    /**
     * serviceConnected is reset in onStop and checked by onStart and playTrack. bindRequested only
     * prevents a second bind from onStart while one is pending.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;

    /**
     * The context menu offers these actions only when their flags are true, and
     * onContextItemSelected checks them again.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Decides whether the share action provider stays in the options menu. The context-menu share
     * action depends on shareAllowed instead.
     */
    private boolean shareAvailable = false;
    boolean timeHidden = false;

    /**
     * Returns the cache service field as last set; it may be null.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
