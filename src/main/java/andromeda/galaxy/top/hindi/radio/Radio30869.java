/*
 * A list screen for a playlist of audio items that plays tracks through a bound audio service and
 * manages downloads through a bound cache service. onCreate either builds the playlist straight
 * from resource arrays or, when the playlist needs expansion, asks the playlist manager service to
 * load a saved copy, and the playlist receiver installs the result. onStart binds both services
 * and registers three receivers. onStop saves an expandable playlist and undoes those bindings and
 * registrations, so the service and receiver fields are only meaningful between those two calls.
 * Playback commands go to the service as explicit intents built from its action names, and the
 * service's broadcasts update the controls.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * The click handler serves the play, pause, stop, previous, next, shuffle and repeat controls. The
 * list, context menu and options menu all act on the single playlist field.
 */
public class Radio30869 extends SherlockListActivity
    implements View.OnClickListener, CacheOwner
{
  /**
   * The name given to every playlist this screen builds. It is also the asset folder used for
   * track info when there is no playlist.
   */
  private static final String PLAYLIST_NAME = "Radio30869/radio_playlist_263172_271569_30869";
  /**
   * The file name under which the playlist manager loads and saves the expanded playlist.
   */
  private static final String PLAYLIST_FILENAME = "Radio30869_playlist.json";
  
  // Playlist handling
  Playlist playlist;
  /**
   * Set when the track resources need expansion. Such a playlist is loaded, saved and re-expanded
   * through the manager service instead of being built in place.
   */
  private boolean playlistExpandable;
  /**
   * refreshNeeded keeps the refresh menu item in the menu. progressShowing records a spinner
   * request made before that item existed, so onCreateOptionsMenu can apply it later.
   */
  private boolean refreshNeeded, progressShowing;
  private MenuItem refreshMenuItem;
  
  // Playback modes
  private PlayerMode playerMode = PlayerMode.STREAM;

  // UI
  private TextView trackTitleView;
  private Toast statusToast = null;
  private ImageView backgroundView;
  /**
   * -1 means the colour has not been looked up yet; onCreate then asks ActionBarHelper for it.
   */
  int accentColor = -1;

  // Player controls and seeking
  TextView timeCurrentView;
  SeekBar seekBar;
  private ImageButton playButton, pauseButton, stopButton;

  // Service interface
  AudioService audioService;
  AudioCacheService audioCacheService;
  /**
   * onStop unbinds the audio service only while this is true, and it clears the flag when it does.
   */
  boolean serviceBound = false;
  /**
   * Set whenever a bind is issued, and cleared in onStop together with serviceBound, so onStart
   * issues no second bind in between.
   */
  private boolean bindRequested = false;
  /**
   * Guards the unbinding of the cache service in onStop, which also clears it. onStart binds again
   * whenever it is false.
   */
  boolean cacheServiceBound;
  /**
   * Set in onRetainNonConfigurationInstance and cleared in onPause.
   */
  private boolean configChanging;
  
  // Threading
  private final Handler handler = new Handler();
  /**
   * Each receiver is non-null exactly while it is registered: onStart creates and registers it,
   * and onStop unregisters it and sets it to null.
   */
  private Radio30869$AudioServiceReceiver audioServiceReceiver;
  private Radio30869$SetRingtoneReceiver ringtoneReceiver;
  private Radio30869$PlaylistManagerReceiver playlistReceiver;
  
  // Actions supported by context menu
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  /**
   * While false, the share action is removed from the options menu.
   */
  private boolean shareEnabled = false;
  
  // Track info
  Cancelable trackInfoTask;
  /**
   * Track info dialog state that survives recreation through the instance bundle. showingTrackInfo
   * marks the details dialog as open.
   */
  boolean showingTrackInfo;
  private View trackInfoView;
  /**
   * The dialog's scroll offset. It is saved only while the dialog shows and is restored with a
   * default of 0.
   */
  int trackInfoScrollY;
  /**
   * Metadata for the track info dialog. Each null or empty value hides its heading, divider and
   * text.
   */
  String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
  /**
   * The item whose details are being fetched. When onCreate restores it, the playlist load uses a
   * zero max age.
   */
  AudioItem trackInfoItem;
  // UI sync
  RepeatingTask timeUpdater = new RepeatingTask(new PlayerCallback(this));
  
  // Pending tasks
  private PendingTask pendingTask;
  CacheStore pendingLoader;
  /**
   * The last text passed to setTrackTitle. It is saved across recreation, and the receivers
   * compare it with the no-track string.
   */
  String statusText;
  
  boolean hasPendingRefresh = false;
  
  /**
   * Added to list row positions to get playlist indexes, and subtracted again when scrolling to
   * the current track.
   */
  private int listOffset;
  /**
   * List scroll state from the saved instance. onResume applies it and then clears it.
   */
  private Parcelable listState;

  /**
   * Called with the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.audio_list);

    ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
    if (controlStub != null)
    {
      // The controls layout replaces the stub. setInflatedId(-1) is View.NO_ID, so the inflated
      // view keeps the ids from its own layout, and the buttons below are found by those ids.
      controlStub.setLayoutResource(R.layout.radio_controls);
      controlStub.setInflatedId(-1);
      View controlsView = controlStub.inflate();
      if (controlsView == null)
        controlStub.setVisibility(View.GONE);
    }

    // Each button is looked up only if not already held, and it gets this activity as its click
    // listener. A layout without the button leaves it null, and every later use checks for that.
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null)
      playButton.setOnClickListener(this);
    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);
    if (stopButton == null)
      stopButton = (ImageButton)findViewById(R.id.stop);
    if (stopButton != null)
      stopButton.setOnClickListener(this);
    
    if (accentColor == -1)
      accentColor = ActionBarHelper.getAccentColor(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.setHomeEnabled(actionBar, false);
      ActionBarHelper.applyAccentColor(actionBar, accentColor);
    }
    
    boolean getTrackInfo = false;
    ListView list = getListView();
    registerForContextMenu(list);
    
    View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null)
      frostingView.setBackgroundColor(0x7f333333);
    
    // Restores the dialog, status and refresh state that onSaveInstanceState wrote under the same
    // keys.
    if (savedInstanceState != null)
    {
      // Which dialog is being shown, if any
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      // A saved item means a track info fetch was in progress, so the playlist load below uses a
      // zero max age.
      trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      if (trackInfoItem != null)
        getTrackInfo = true;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      // Restore the status line
      statusText = savedInstanceState.getString("StatusText");
      // setTrackTitle writes statusText back, so the restored value survives the next save.
      if (statusText != null)
        setTrackTitle(statusText);

      // Restore the refresh action state
      progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
 
    // While the manager is still busy with an earlier request, no new load is sent. The expansion
    // flags are recomputed only on a fresh start, because a recreated activity has already
    // restored them above.
    if (Radio30869_PlaylistManager.isLoading(this))
    {
      if (savedInstanceState == null)
        refreshNeeded = playlistExpandable = Playlist.needsExpansion(this, R.array.Radio30869_track_types, R.array.Radio30869_track_files);
      if (Radio30869_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }
    else
    {
      playlistExpandable = Playlist.needsExpansion(this, R.array.Radio30869_track_types, R.array.Radio30869_track_files);
      if (playlistExpandable)
      {
        refreshNeeded = true;
        // One day in milliseconds (86400000). It drops to 0 when a track info dialog is showing or
        // its item was restored.
        long maxAge = showingTrackInfo || getTrackInfo ? 0 : 86400000L;
        loadPlaylist(maxAge);
      }
      else
      {
        // A playlist that needs no expansion is built in place from the four resource arrays, with
        // shuffle from the saved preference and repeat off. It is bound to the list at once.
        playlist = new PlaylistBuilder(this)
          .withName(PLAYLIST_NAME)
          .withResources(this,
              R.array.Radio30869_track_files, R.array.Radio30869_track_titles, R.array.Radio30869_track_descriptions, R.array.Radio30869_track_types)
          .withExpandMode(ExpandMode.AUTOMATIC)
          .withShuffleMode(getPlaylistMode())
          .withRepeatMode(RepeatMode.OFF)
          .withOwner(getClass().getName()).build();
        setupList(list);
      }
    }
    
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Notify the ActivityTracker that this activity has been created.
    ActivityTracker.activityCreated(this);

    EulaChecker.checkEula(this);
  }
  
  /**
   * Builds the share text for an item. It starts with the title, then adds artist, album and year
   * in parentheses, each only when non-empty, then the URI if the item shows it, and wraps
   * everything in the listening_to string. For title "Song", artist "Band", no album and year
   * "1999", the inner label is "Song (Band, 1999)". An item without a title is labelled by its URI
   * alone, and a null item passes an empty label to the format string.
   */
  private String buildTrackLabel(AudioItem item)
  {
    String trackLabel = "";
    
    if (item != null)
    {
      trackLabel = item.getTitle();
      if (trackLabel != null && trackLabel.length() > 0)
      {
        String trackArtist = item.getArtist();
        String trackAlbum = item.getAlbum();
        String trackYear = item.getYear();

        boolean hasArtist = false, hasAlbum = false, hasYear = false;
        if (trackArtist != null && trackArtist.length() > 0)
          hasArtist = true;
        if (trackAlbum != null && trackAlbum.length() > 0)
          hasAlbum = true;
        if (trackYear != null && trackYear.length() > 0)
          hasYear = true;

        // Parentheses are added only when at least one of the three parts is present, so a bare
        // title stays "Song". Parts after the first are joined with ", "; for example, album
        // "Live" and year "2001" without an artist give " (Live, 2001)".
        if (hasArtist || hasAlbum || hasYear)
        {
          trackLabel += " (";
          if (hasArtist)
          {
            trackLabel += trackArtist;
            if (hasAlbum)
              trackLabel += ", " + trackAlbum;
            if (hasYear)
              trackLabel += ", " + trackYear;
          }
          else if (hasAlbum)
          {
            trackLabel += trackAlbum;
            if (hasYear)
              trackLabel += ", " + trackYear;
          }
          else if (hasYear)
          {
            trackLabel += trackYear;
          }
          trackLabel += ")";
        }
        
        // The URI is appended only to a titled item. An untitled item already uses the URI as its
        // whole label.
        if (item.isShowingUri())
        {
          if (trackLabel.length() > 0)
            trackLabel += " ";
          trackLabel += item.getUri();
        }
      }
      else
      {
        String uri = item.getUri();
        if (uri != null && uri.length() > 0)
          trackLabel = item.getUri();
        else
          trackLabel = "";
      }
    }
    
    trackLabel = getString(R.string.listening_to, trackLabel);
    
    return trackLabel;
  }
  
  /**
   * Hands the item at a playlist index to SetRingtoneService as a ringtone, notification sound or
   * alarm sound. It needs mounted external storage, a playlist, a valid index and a non-live item.
   * Each missing condition shows its own toast instead.
   */
  private void setItemAsSound(int index, int ringtoneType)
  {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      if (playlist != null)
      {
        AudioItem item = null;
        if (playlist.isValidIndex(index))
          item = playlist.getItem(index);
        if (item != null)
        {
          if (!item.getSource().isLive())
          {
            // A device whose phone type is NONE is refused only for ringtones; notification and
            // alarm sounds still go through. Without a TelephonyManager, the device is treated as
            // having phone service.
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            boolean hasPhoneService = true;
            if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
              hasPhoneService = false;
            if (!hasPhoneService && ringtoneType == RingtoneManager.TYPE_RINGTONE)
            {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
            else
            {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
              startService(intent);
            }
          }
          else
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Asks the playlist manager service to load PLAYLIST_FILENAME, with maxAge as the age limit in
   * milliseconds. The playlist receiver registered in onStart handles its PLAYLIST_LOADED and
   * PLAYLIST_NOT_LOADED actions.
   */
  private void loadPlaylist(long maxAge)
  {
    Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.action.LOAD", null, this,
        Radio30869_PlaylistManager.class);
    intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }
  
  /**
   * Creates the adapter on first use and otherwise swaps the playlist into the existing one, so
   * the list keeps a single adapter. It then scrolls to the row and pixel offset stored by
   * saveListState, or to row 0 at offset 0 when none were stored. A null list does nothing.
   */
  void setupList(ListView list)
  {
    if (list != null)
    {
      PlaylistAdapter adapter;
      if (getListAdapter() == null)
      {
        adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30869);
        setListAdapter(adapter);
      }
      else
      {
        adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(playlist);
      }
      SharedPreferences settings = getPreferences(MODE_PRIVATE);
      if (settings != null)
      {
        int index = settings.getInt("listIndex", 0);
        int top = settings.getInt("listTop", 0);
        // Scroll to the specified position
        getListView().setSelectionFromTop(index, top);
      }
    }
  }
  
  /**
   * Applies a shuffle mode to both the activity's playlist and the service's playlist, since they
   * can be different objects. It then stores the mode under PLAYLIST_MODE, which getPlaylistMode
   * reads first. A null or empty statusKey shows no toast.
   */
  private void setPlaylistMode(ShuffleMode mode, String statusKey)
  {
    if (playlist != null)
      playlist.setShuffleMode(mode);
    Playlist activePlaylist = null;
    if (audioService != null)
      activePlaylist = audioService.getPlaylist();
    if (activePlaylist != null)
      activePlaylist.setShuffleMode(mode);
    
    SharedPreferences settings = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    
    if (statusKey != null && statusKey.length() > 0)
      showToast(statusKey);
  }

  /**
   * Follows the same pattern for repeat: the service is told directly, the activity's playlist is
   * updated, and REPEAT_MODE is stored.
   */
  private void setRepeatMode(RepeatMode mode, String statusKey)
  {
    if (audioService != null)
      audioService.setRepeatMode(mode);
    if (playlist != null)
      playlist.setRepeatMode(mode);
    
    SharedPreferences settings = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    
    if (statusKey != null && statusKey.length() > 0)
      showToast(statusKey);
  }
  
  /**
   * Reuses one Toast, so rapid changes replace the shown text instead of stacking toasts.
   */
  private void showToast(String statusText)
  {
    if (statusText != null && statusText.length() > 0)
    {
      if (statusToast == null)
      {
        statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (statusToast != null)
      {
        statusToast.setText(statusText);
        statusToast.show();
      }
    }
  }

  public void onClick(View v)
  {
    if (v != null)
    {
      int id = v.getId();

      if (id == R.id.play)
      {
        // Play hands the activity's playlist to the service, prepares it, and sends the play
        // action with player type 3 and the playlist's current index (0 without a playlist).
        // Without a bound service, the click does nothing.
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.prepare();

          Intent launcher = new Intent(audioService.getPlayAction(), null, this,
              audioService.getClass());
          
          int startIndex = 0;
          if (playlist != null)
            startIndex = playlist.getCurrentIndex();
          
          launcher.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", startIndex);
          launcher.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
          startService(launcher);
        }
      }
      else if (id == R.id.pause)
      {
        if (audioService != null)
        {
          Intent launcher = new Intent(audioService.getPauseAction(), null, this,
              audioService.getClass());
          startService(launcher);
        }
      }
      else if (id == R.id.stop)
      {
        if (audioService != null)
        {
          Intent launcher = new Intent(audioService.getStopAction(), null, this,
              audioService.getClass());
          startService(launcher);
        }
      }
      else if (id == R.id.prev)
      {
        // When the service is playing this playlist, previous and next go to the service.
        // Otherwise only the local cursor moves, and the rows are redrawn so the list reflects the
        // new current index.
        if (isPlayingThisPlaylist())
        {
          Intent launcher = new Intent(audioService.getPreviousAction(), null, this,
              audioService.getClass());
          startService(launcher);
        }
        else
        {
          if (playlist != null)
          {
            playlist.moveToPrevious();
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
          else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }      
      }
      else if (id == R.id.next)
      {
        if (isPlayingThisPlaylist())
        {
          Intent launcher = new Intent(audioService.getNextAction(), null, this,
              audioService.getClass());
          startService(launcher);
        }
        else
        {
          if (playlist != null)
          {
            playlist.advance(AdvanceMode.MANUAL);
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
          else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box)
      {
        // Toggles between SEQUENTIAL and SHUFFLE. Any mode other than SEQUENTIAL turns shuffle
        // off.
        if (getPlaylistMode() == ShuffleMode.SEQUENTIAL)
          setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
        else
          setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
      }
      else if (id == R.id.indicator_repeat_box)
      {
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist, it starts
        // from OFF.
        RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
        String repeatStatus = null;
        switch (repeatMode)
        {
          case OFF:
            repeatMode = RepeatMode.ONE_TRACK;
            repeatStatus = getString(R.string.repeating_current_song);
            setRepeatMode(repeatMode, repeatStatus);
            break;

          case ONE_TRACK:
            repeatMode = RepeatMode.ALL_TRACKS;
            repeatStatus = getString(R.string.repeating_all_songs);
            setRepeatMode(repeatMode, repeatStatus);
            break;

          case ALL_TRACKS:
            repeatMode = RepeatMode.OFF;
            repeatStatus = getString(R.string.repeat_is_off);
            setRepeatMode(repeatMode, repeatStatus);
            break;
        }
      }
    }
  }

  /**
   * Maps a RingtoneManager type to its display name. Any other value throws
   * IllegalArgumentException, so callers must pass one of the three types.
   */
  private String ringtoneTypeName(int ringtoneType)
  {
    String name;
    switch(ringtoneType)
    {
      case RingtoneManager.TYPE_RINGTONE:
        name = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        name = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        name = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return name;
  }

  /**
   * Dispatches context menu choices by group id: 1 to 3 set sound types, 4 shares, 6 shows track
   * info, 11 and 12 download, 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18
   * resets the saved position, and 19 deletes through the cache service. The item id carries the
   * list row from onCreateContextMenu, and listOffset turns it into a playlist index. Each listed
   * group counts as handled even when its action is disallowed or its checks fail; other groups
   * fall through to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled = false;
    int id = item.getItemId();
    if (id != -1)
    {
      int position = listOffset + id;
      switch (item.getGroupId())
      {
        case 1:
          if (ringtoneAllowed)
            setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
          handled = true;
          break;
  
        case 2:
          if (notificationAllowed)
            setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
          handled = true;
          break;
  
        case 3:
          if (alarmAllowed)
            setItemAsSound(position, RingtoneManager.TYPE_ALARM);
          handled = true;
          break;
  
        case 4:
          if (shareAllowed)
          {
            Intent shareIntent = null;
            if (playlist != null)
            {
              AudioItem selectedItem = playlist.getItem(position);
              if (selectedItem != null)
              {
                String trackLabel = buildTrackLabel(selectedItem);
                if (trackLabel.length() == 0)
                {
                  trackLabel = getString(R.string.listening_to,
                      ActionBarHelper.getAppTitle(this, accentColor));
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
              }
              else
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            if (shareIntent != null)
              startActivity(shareIntent);
          }
          handled = true;
          break;
  
        case 11:
          if (playlist != null)
          {
            // Only downloadable, non-live items are fetched. A bound cache service is called
            // directly; otherwise the request goes out as a DOWNLOAD intent. Groups 11 and 12
            // differ only in the last argument and the AUTOPLAY extra, which are true here and
            // false in group 12.
            AudioItem downloadItem = playlist.getItem(position);
            if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getSource().isLive())
            {
              if (audioCacheService != null)
              {
                audioCacheService.download(downloadItem.getUri(), false, true);
              }
              else
              {
                Intent downloadIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this,
                    AudioCacheService.class);
                downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", downloadItem.getUri());
                downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                startService(downloadIntent);
              }
            }
          }
          handled = true;
          break;
  
        case 12:
          if (playlist != null)
          {
            AudioItem downloadItem = playlist.getItem(position);
            if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getSource().isLive())
            {
              if (audioCacheService != null)
              {
                audioCacheService.download(downloadItem.getUri(), false, false);
              }
              else
              {
                Intent downloadIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this,
                    AudioCacheService.class);
                downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", downloadItem.getUri());
                downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                startService(downloadIntent);
              }
            }
          }
          handled = true;
          break;
  
        case 13:
          // Cancelling needs the bound cache service. Unlike download and delete, it has no intent
          // fallback.
          if (playlist != null && audioCacheService != null)
          {
            AudioItem cancelItem = playlist.getItem(position);
            if (cancelItem != null)
            {
              audioCacheService.cancelDownload(cancelItem.getUri());
            }
          }
          handled = true;
          break;
  
        case 14:
          playTrack(position);
          handled = true;
          break;
  
        case 15:
          playTrack(position);
          handled = true;
          break;
  
        case 16:
          if (audioService != null)
          {
            // Pause and stop apply only to a row for which isIndexActive holds, in the playlist
            // the service holds. The service is prepared and auto-play is turned off before the
            // action intent is sent.
            if (playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isIndexActive(position))
            {
              audioService.prepare();
              audioService.setAutoPlay(false);
              Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                  audioService.getClass());
              startService(pauseIntent);
            }
          }
          handled = true;
          break;
  
        case 17:
          if (audioService != null)
          {
            if (playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isIndexActive(position))
            {
              audioService.prepare();
              audioService.setAutoPlay(false);
              Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                  audioService.getClass());
              startService(stopIntent);
            }
          }
          handled = true;
          break;
  
        case 18:
          if (audioService != null)
          {
            if (playlist != null)
            {
              boolean notify = false;
              // For a row where isIndexActive holds, the service's own position is reset as well.
              // In both branches the cache stores 0 for the row's URI, and the rows are redrawn
              // only if something was reset.
              if (playlist.matches(audioService.getPlaylist()) && playlist.isIndexActive(position))
              {
                audioService.prepare();
                audioService.setAutoPlay(false);
                audioService.resetPosition();
                if (audioCacheService != null)
                  audioCacheService.putInt(playlist.getUriAt(position), 0);
                notify = true;
              }
              else if (audioCacheService != null)
              {
                audioCacheService.putInt(playlist.getUriAt(position), 0);
                notify = true;
              }
              if (notify)
              {
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null)
                  adapter.notifyDataSetChanged();
              }
            }
          }
          handled = true;
          break;
  
        case 19:
          if (playlist != null)
          {
            AudioItem deleteItem = playlist.getItem(position);
            if (deleteItem != null)
            {
              if (audioCacheService != null)
              {
                audioCacheService.deleteItem(deleteItem.getUri());
              }
              else
              {
                Intent deleteIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this,
                    AudioCacheService.class);
                deleteIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", deleteItem.getUri());
                startService(deleteIntent);
              }
            }
          }
          handled = true;
          break;
          
        case 6:
          if (playlist != null)
          {
            AudioItem infoItem = playlist.getItem(position);
            if (infoItem != null)
            {
              infoItem.getSource().isLive();
              // Kept in trackInfoItem because onPrepareDialog reads it for dialog 3 to start the
              // fetch.
              trackInfoItem = infoItem;
              this.showDialog(3);
            }
          }
          handled = true;
          break;
      }
    }

    if (!handled)
      handled = super.onContextItemSelected(item);

    return handled;
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // Converts the row to a playlist index. A negative result is ignored, and the superclass still
    // gets the click.
    int offsetPosition = listOffset + position;
    
    if (offsetPosition >= 0)
      playTrack(offsetPosition);

    super.onListItemClick(l, v, position, id);
  }
  
  /**
   * True only when a service is bound, the activity has a playlist, and that playlist matches the
   * service's. The receivers use it to ignore broadcasts about other playlists.
   */
  final boolean isPlayingThisPlaylist()
  {
    boolean active = false;
    if (audioService != null && playlist != null)
      active = playlist.matches(audioService.getPlaylist());
    return active;
  }

  /**
   * Makes the chosen index current and starts playing it through an explicit intent to the
   * service's own class. The item is taken from the list adapter, so the position must be valid
   * for it.
   */
  private void playTrack(int position)
  {
    if (playlist != null)
      playlist.setCurrentIndex(position);
    AudioItem item = (AudioItem)getListAdapter().getItem(position);
    if (item != null && audioService != null)
    {
      audioService.setPlaylist(playlist);
      audioService.prepare();
      audioService.setAutoPlay(false);

      // Use explicit Intent to launch the service, so that we get an instance of our AudioService.
      Intent launcher = new Intent(audioService.getPlayAction(), null, this,
          audioService.getClass());
      launcher.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
      startService(launcher);

      // Reset UI
      trackTitleView = null;
      // Dropping the cached title view above makes refreshPlaybackUi load the title from the
      // service again. If the service is not bound yet, the same play intent is used to bind;
      // otherwise the controls are refreshed at once.
      if (!serviceBound)
      {
        bindRequested = true;
        bindService(launcher, audioConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        refreshPlaybackUi();
      }
    }
  }
  
  /**
   * Records the text in statusText, which survives recreation, before showing it. The view is
   * looked up lazily because onStop and playTrack drop it.
   */
  void setTrackTitle(String title)
  {
    statusText = title;
    if (trackTitleView == null)
      trackTitleView = (TextView)findViewById(R.id.track_title);
    if (trackTitleView != null)
      trackTitleView.setText(title);
  }

  /**
   * Looks up the time view lazily. When the layout has no such view, the text is ignored.
   */
  void setTimeText(String text)
  {
    if (timeCurrentView == null)
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    if (timeCurrentView != null)
      timeCurrentView.setText(text);
  }

  /**
   * Syncs the title, time and buttons with the service, but only when the service is playing this
   * playlist. A position of -1 shows "0:00". While playing, positionUpdater is posted on the time
   * view to run after one second; it is not posted when that view does not exist.
   */
  final void refreshPlaybackUi()
  {
    if (audioService != null && isPlayingThisPlaylist())
    {
      if (audioService.isActive())
      {
        if (trackTitleView == null)
          setTrackTitle(audioService.getTrackTitle());
        
        int secs = audioService.getPosition();
        if (secs != -1)
          setTimeText(TimeFormatter.format(secs));
        else
          setTimeText("0:00");
          
        if (audioService.isPlaying())
        {
          if (timeCurrentView != null)
            timeCurrentView.postDelayed(positionUpdater, DateUtils.SECOND_IN_MILLIS);
        }
      }
      else
      {
        setTimeText("0:00");
      }

      boolean playing = audioService.isPlaying();
      updatePlayButtons(playing);
    }
  }
  
  /**
   * When both buttons exist, exactly one of play and pause is visible. Pause shows only when
   * playing is true and the service holds this playlist; play shows otherwise. Missing buttons are
   * looked up again on each call.
   */
  void updatePlayButtons(boolean playing)
  {
    // Only show the pause button when this playlist is the one playing
    boolean showPause = playing && isPlayingThisPlaylist();
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null)
    {
      if (showPause)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    }
    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null)
    {
      if (showPause)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
    }
  }
  
  /**
   * True only when the cache service is bound, the URI is non-empty, and a file exists at the
   * cache path the service gives for it.
   */
  boolean isCachedFile(String uri)
  {
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getCachedPath(uri)).exists();
  }
  
  /**
   * Installs newPlaylist in the service and prepares it, keeping the service's current track and
   * state where possible. Without a bound service, or with a null playlist, nothing happens.
   */
  void updateServicePlaylist(Playlist newPlaylist)
  {
    if (audioService != null && newPlaylist != null)
    {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.checkInitialized();
        // When the service holds a list other than the activity's, it is replaced only if that
        // list matches newPlaylist. An unrelated list the service holds stays in place.
        if (!servicePlaylist.isSamePlaylist(playlist))
        {
          if (!servicePlaylist.matches(newPlaylist))
            return;
          // Carry the service's current track over to the new playlist
          int currentIndex = servicePlaylist.getCurrentIndex();
          // The service's index is trusted only if it points at the item the service is actually
          // on. Otherwise the item is searched for in newPlaylist, first as an item and then by
          // URI. setCurrentIndex runs only for an index that isValidIndex accepts.
          if (currentIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem()))
          {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null)
            {
              currentIndex = newPlaylist.indexOf(currentItem);
              if (currentIndex == -1)
                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
            }
            else
            {
              currentIndex = -1;
            }
          }
          if (newPlaylist.isValidIndex(currentIndex))
            newPlaylist.setCurrentIndex(currentIndex);
        }
        // Copies the service's playback state onto the new playlist, whether or not the index was
        // carried over.
        newPlaylist.setState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.prepare();
    }
  }
  
  /**
   * Connection callbacks for the audio and cache services. onStart passes them to bindService and
   * onStop to unbindService, so the same objects must be used for both calls.
   */
  private ServiceConnection audioConnection = new AudioConnection(this);
  private ServiceConnection cacheConnection = new CacheConnection2(this);
  
  /**
   * Sends the activity's current playlist to the manager service to be written under
   * PLAYLIST_FILENAME.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.action.SAVE", null, this,
        Radio30869_PlaylistManager.class);
    intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
    startService(intent);
  }
  
  /**
   * Asks the manager service to expand a fresh playlist from the four track resource arrays and
   * save the result. The refresh spinner then shows until the playlist receiver hides it. If the
   * builder returns null, a toast is shown and the list is rebound to the current playlist.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.action.EXPAND", null, this,
        Radio30869_PlaylistManager.class);
    // The shell has the same name, expand mode and modes as the in-place build in onCreate, but no
    // track resources. The resource ids travel as extras instead.
    Playlist plist = new PlaylistBuilder(this)
      .withName(PLAYLIST_NAME)
      .withExpandMode(ExpandMode.AUTOMATIC)
      .withShuffleMode(getPlaylistMode())
      .withRepeatMode(RepeatMode.OFF)
      .withOwner(getClass().getName()).build();
    if (plist != null)
    {
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", plist);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30869_track_files);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30869_track_titles);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30869_track_descriptions);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30869_track_types);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      ListView list = getListView();
      setupList(list);
    }
  }
  
  /**
   * The saved PLAYLIST_MODE preference wins. Without one, the activity's playlist and then the
   * service supply the mode, and SEQUENTIAL is the last fallback.
   */
  final ShuffleMode getPlaylistMode()
  {
    SharedPreferences settings = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
    String savedMode = settings != null ? settings.getString("PLAYLIST_MODE", null) : null;
    ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
    if (mode == null)
    {
      if (playlist != null)
        mode = playlist.getShuffleMode();
      else if (audioService != null)
        mode = audioService.getShuffleMode();
      else
        mode = ShuffleMode.SEQUENTIAL;
    }
    return mode;
  }
  
  /**
   * Stores the first visible row and its top pixel offset, which setupList reads back, plus the
   * playlist's state name and current index. A list with no rows saves an offset of 0.
   */
  private void saveListState()
  {
    ListView listView = getListView();
    int firstVisible = listView.getFirstVisiblePosition();
    View firstView = listView.getChildAt(0);
    int top = (firstView == null ? 0 : firstView.getTop());
    SharedPreferences settings = getPreferences(MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", firstVisible);
        editor.putInt("listTop", top);
        if (playlist != null)
        {
          editor.putString("playerState", playlist.getState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * Only the list scroll state is restored here; onCreate reads the other saved values.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // Restore list scroll position
    listState = savedInstanceState.getParcelable("listState");

  }

  /**
   * Saves the values that onCreate reads back under the same keys, so a key changed here must
   * change there too.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    // Save list scroll position
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);

    // Keep track of any dialog that's showing, so it can be restored
    if (trackInfoItem != null)
      savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll offset is read only while the details dialog is showing. Otherwise no
    // offset is saved, and onCreate falls back to 0.
    if (showingTrackInfo && trackInfoView != null)
    {
      View scroller = trackInfoView.findViewById(R.id.scrollview);
      if (scroller != null)
      {
        trackInfoScrollY = scroller.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

    // Save whether we're downloading anything in the background
    savedInstanceState.putBoolean("StartProgressWhenActionReady", progressShowing);
    savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    
    // Save the status line
    savedInstanceState.putString("StatusText", statusText);
  }
  
  /**
   * Creates dialog 0 as the about dialog, dialog 3 as an indeterminate progress dialog while track
   * details load, and dialog 2 as the details dialog. Other ids go to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    
    switch (id)
    {
    case 0:
      dialog = AboutDialogBuilder.createAboutDialog(this);
      break;
      
    case 3:
  
      ProgressDialog progressDlg = new ProgressDialog(this);
      dialog = progressDlg;
      progressDlg.setMessage(getString(R.string.getting_track_info));
      progressDlg.setIndeterminate(true);
      progressDlg.setOnCancelListener(new TrackInfoCancelTaskListener(this));
      break;
  
    case 2:
      LayoutInflater inflater = LayoutInflater.from(this);
      // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
      // onSaveInstanceState reads its scroll position.
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
        .setView(trackInfoView)
        .setPositiveButton(android.R.string.ok, new TrackInfoClickListener(this))
        .setOnCancelListener(new TrackInfoCancelListener(this));
      dialog = builder.create();
      break;
      
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }
  
  /**
   * For dialog 2, fills the details view from the trackInfo fields. For dialog 3, starts the task
   * that fetches those fields for trackInfoItem.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    
    if (id == 2)
    {
      // Each section (artist, album, year, live stream metadata, description) shows its heading,
      // line and text only when its value is non-empty, and hides all three otherwise. A missing
      // title shows the no-title string.
      if (showingTrackInfo && trackInfoView != null)
      {
        // Set title text
        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
        {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0)
          {
            titleText.setText(trackInfoTitle);
          }
          else
          {
            String emptyTitle = getString(R.string.track_has_no_title);
            titleText.setText(emptyTitle);
          }
        }
  
        // Artist text
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null)
          {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }
        
        // Album text
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumText != null)
          {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        }
        
        // Year text
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0)
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearText != null)
          {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        }
        
        // Shoutcast metadata (for live streams)
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null)
          {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null)
            shoutcastText.setVisibility(View.GONE);
        }
        
        // Description
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null)
          {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null)
              scroller.post(new TrackInfoScrollRunnable(this, scroller));
          }
        }
        else
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
      }
    }
    else if (id == 3)
    {
      AudioItem trackItem = trackInfoItem;
      if (trackItem != null)
      {
        // There are three fetch paths. A non-live item that is not a local file is read by
        // FileLoadTask from its URI. A local file is opened from the app's assets and read by
        // MetadataLoadTask. A live stream is read by UrlLoadTask. Each task is stored in
        // trackInfoTask so onDestroy can cancel it.
        if (!trackItem.getSource().isLive())
        {
          trackInfoItem = trackItem;
          TrackInfoListener3 listener = new TrackInfoListener3(this, trackItem);
          if (!trackItem.isLocalFile())
          {
            FileLoadTask task = new FileLoadTask(listener);
            trackInfoTask = task;
            task.execute(trackItem.getUri());
          }
          else
          {
            MetadataLoadTask task = new MetadataLoadTask(listener);
            trackInfoTask = task;
            try
            {
              String uri = trackItem.getUri();
              // The asset path is the playlist folder plus the item URI; for example, "a.mp3"
              // becomes PLAYLIST_NAME + "/a.mp3" when there is no playlist. A null or empty folder
              // leaves the URI as it is.
              String folder = playlist != null ? playlist.getFolder() : PLAYLIST_NAME;
              if (folder != null && !"".equals(folder))
                uri = folder + "/" + uri;
              AssetFileDescriptor afd = null;
              afd = getAssets().openFd(uri);
              task.execute(afd);
            }
            catch (IOException e)
            {
              // If the asset cannot be opened, the fetch state is cleared and an ErrorPostRunnable
              // for the item is posted to the handler, instead of being handled inside this
              // callback.
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null)
                handler.post(new ErrorPostRunnable(this, trackItem));
            }
          }
        }
        else
        {
          trackInfoItem = trackItem;
          TrackInfoCallback3 callback = new TrackInfoCallback3(this, trackItem);
          UrlLoadTask task = new UrlLoadTask(callback);
          trackInfoTask = task;
          task.execute(trackItem.getUri());
        }
      }
      else
      {
        // Without an item, nothing is fetched and a NoItemRunnable is posted instead.
        if (handler != null)
          handler.post(new NoItemRunnable(this));
      }
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    Boolean handled = false;
    
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    
    // The share item is wired to a ShareActionProvider only when sharing is enabled; otherwise it
    // is removed.
    if (shareEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        Intent shareIntent = buildShareIntent();
        shareActionProvider.setShareIntent(shareIntent);
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    
    // The refresh item exists only when a refresh is needed. Its reference is kept so the spinner
    // can be set on it, and a spinner requested earlier is applied now.
    if (refreshNeeded)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressShowing)
        showRefreshProgress();
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    handled |= super.onCreateOptionsMenu(menu);
    
    return handled;
  }
  
  /**
   * Replaces the refresh item's view with an indeterminate progress layout. If the menu has not
   * been created yet, it only records the request in progressShowing, which onCreateOptionsMenu
   * and the saved instance state carry forward.
   */
  private void showRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressShowing = false;
    }
    else
    {
      // We can't set the view until the menu item is instantiated
      progressShowing = true;
    }
  }
  
  /**
   * Restores the refresh item's normal view and drops any spinner request still pending.
   */
  final void hideRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(null);
    }
    progressShowing = false;
  }
  
  /**
   * Chooses the share text. While the service is active, it uses the service's title (unless that
   * is the no-track text) plus the current item's URI if shown. Otherwise it uses the label of the
   * playlist's current item. The app title is the last fallback, and each text is wrapped in
   * listening_to.
   */
  private Intent buildShareIntent()
  {
    String trackLabel = "";
    if (audioService != null && audioService.isActive())
    {
      String trackTitle = audioService.getTrackTitle();
      if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
      {
        trackLabel = getString(R.string.listening_to, trackTitle);
      }
      AudioItem currentItem = audioService.getCurrentItem();
      if (currentItem != null && currentItem.isShowingUri())
      {
        if (trackLabel.length() > 0)
          trackLabel += " ";
        trackLabel += currentItem.getUri();
      }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1)
    {
      trackLabel = buildTrackLabel(playlist.getCurrentItem());
    }
    if (trackLabel.length() == 0)
    {
      trackLabel = getString(R.string.listening_to,
          ActionBarHelper.getAppTitle(this, accentColor));
    }
    
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
    return shareIntent;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    Boolean handled = false;
    
    handled |= super.onPrepareOptionsMenu(menu);

    return handled;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    Boolean handled = false;
    
    switch (item.getItemId())
    {
      case R.id.stop:
        if (audioService != null)
        {
          Intent launcher = new Intent(audioService.getStopAction(), null, this,
              audioService.getClass());
          startService(launcher);
        }
        handled = true;
        break;
        
        
      case R.id.share:
        startActivity(buildShareIntent());
        handled = true;
        break;
        
      // The shuffle items leave handled false, so they are also passed to ActionBarHelper and then
      // to the superclass.
      case R.id.shuffle_mode_on:
        setPlaylistMode(ShuffleMode.SHUFFLE, null);
        break;
        
      case R.id.shuffle_mode_off:
        setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
        break;
        
      // The repeat items do nothing without a playlist, and in that case they also fall through to
      // the helper and the superclass.
      case R.id.repeat_mode_off:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
        
      case R.id.repeat_mode_single:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
        
      case R.id.repeat_mode_all:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
        
      // The list position is saved first, so setupList can restore it when the expanded playlist
      // is bound.
      case R.id.refresh:
        saveListState();
        expandPlaylist();
        handled = true;
        break;
        
      case R.id.goto_current_track:
        if (playlist != null) {
          AudioService service = audioService;
          // Scrolls only when the service holds this playlist and has a track loaded, turning the
          // playlist index into a row by subtracting listOffset. Any other case shows the
          // no-current-track toast.
          if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
            // Show the row of the track that the service plays.
            getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            return true;
          }
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
    }
    if (!handled)
    {
      handled |= ActionBarHelper.handleOptionsItem(this, item);
      if (!handled)
        handled |= super.onOptionsItemSelected(item);
    }

    return handled;
  }

  /**
   * Builds the context menu for a row whose playlist index is valid, adding one item per allowed
   * action. Each item's id is the row position, which onContextItemSelected converts back with
   * listOffset, and the group id names the action.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int position = listOffset + info.position;
    if (playlist != null && playlist.isValidIndex(position))
    {
      AudioItem item = playlist.getItem(position);
      if (item != null)
      {
        // Track info is offered only when the index yields an item; otherwise the header falls
        // back to a generic title.
        menu.setHeaderTitle(item.getTitle());
        // Enable Track Info
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      
      if (ringtoneAllowed)
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      if (notificationAllowed)
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      if (alarmAllowed)
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      
      if (shareAllowed)
      {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    // Notify the ActivityTracker that this activity has been started.
    ActivityTracker.activityStarted(this);
    
    ActionBarHelper.applyAccentColor(getSupportActionBar(), accentColor);

    playerMode = PodcastPreferences.loadPlayerMode(this);
    
    // bindRequested stops a second bind with the START action when onStart runs again before
    // onStop.
    if (!serviceBound && !bindRequested)
    {
      bindRequested = true;
      Intent launcher = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this,
          AudioService.class);
      launcher.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
      bindService(launcher, audioConnection, BIND_AUTO_CREATE);
    }
    // The cache service is bound again on every start while cacheServiceBound is false.
    if (!cacheServiceBound)
    {
      // Bind the audio cache service; its connection sets cacheServiceBound
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }
    
    // Get notifications from the service.
    if (audioServiceReceiver == null)
    {
      // Each receiver is created and registered only when its field is null. onStop unregisters it
      // and clears the field, so each start registers one of each.
      IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
      intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
      intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
      intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio30869$AudioServiceReceiver(this);
      if (audioServiceReceiver != null)
        AppReceivers.register(this, audioServiceReceiver, intentFilter);
    }
    
    // Get notifications when we set a ringtone.
    if (ringtoneReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Radio30869$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null)
        AppReceivers.register(this, ringtoneReceiver, intentFilter);
    }

    // Get notifications when our playlist is loaded
    if (playlistReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Radio30869$PlaylistManagerReceiver(this);
      if (playlistReceiver != null)
        AppReceivers.register(this, playlistReceiver, intentFilter);
    }
    
    // Refreshes the controls from the service right away. If the service is not bound yet, the
    // call changes nothing.
    refreshPlaybackUi();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    
    // An expandable playlist is saved on stop unless the manager is already saving one.
    if (playlistExpandable && !Radio30869_PlaylistManager.isSaving(this))
      savePlaylist();
    
    // Ignore any pending delayed calls.
    if (pendingTask != null)
    {
      pendingTask.cancel(true);
      pendingTask = null;
    }

    // Unbind when leaving the activity in most situations
    if (serviceBound)
    {
      // Unbinding clears both flags, so the next onStart binds again.
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (cacheServiceBound)
    {
      unbindService(cacheConnection);
      cacheServiceBound = false;
    }
    
    if (audioServiceReceiver != null)
    {
      // Receivers are unregistered and set to null, so onStart registers new ones.
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistReceiver != null)
    {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    
    // Cached views are dropped so that later calls look them up again, and any refresh spinner is
    // removed.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    
    // Notify the ActivityTracker that this activity has been stopped.
    ActivityTracker.stopSession();

  }
  
  @Override
  protected void onDestroy()
  {
    // Notify the ActivityTracker that this activity has been destroyed.
    ActivityTracker.activityDestroyed(this);

    super.onDestroy();
    if (audioService != null)
    {
    }
    
    // Cancels an unfinished track info fetch, drops the service reference, stops timeUpdater, and
    // detaches the background drawables from their view.
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;
        
    audioService = null;
    timeUpdater.stop();
    
    if (backgroundView != null)
    {
      backgroundView.setImageDrawable(null);
      backgroundView.setBackgroundDrawable(null);
      backgroundView = null;
    }
  }

  @Override
  protected void onPause()
  {
    // Notify the ActivityTracker that everything is being paused.
    ActivityTracker.pauseSession();

    // Notify the ActivityTracker that this activity has been paused.
    ActivityTracker.activityPaused(this);

    super.onPause();
    
    // The list position is saved on every pause, so setupList can restore it later.
    saveListState();
    configChanging = false;
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Applies the list scroll state restored from the bundle once, then clears it.
    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    
    // Notify the ActivityTracker that this activity has been resumed.
    ActivityTracker.activityResumed(this);
  }
  
  @Override
  protected void onRestart()
  {
    super.onRestart();
    
    // For an expandable playlist, the saved manager status decides what to redo. EXPANDED starts a
    // new expansion, SAVED reloads the file with a one-day max age, and any other status does
    // nothing.
    if (playlistExpandable)
    {
      // Notify the ActivityTracker that this activity has been restarted.
      ActivityTracker.restartSession();
      PlaylistStatus playlistState = Radio30869_PlaylistManager.getSavedStatus(this);
      if (playlistState == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (playlistState == PlaylistStatus.SAVED)
        loadPlaylist(DateUtils.DAY_IN_MILLIS);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }

  @Override
  public void onBackPressed()
  {
    // Notify the ActivityTracker that back was pressed.
    ActivityTracker.backPressed(this);
    
    super.onBackPressed();
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // The flag is set here and cleared again in onPause.
    configChanging = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * refreshPlaybackUi posts this on the time view to run one second later while playing.
   */
  Runnable positionUpdater = new PositionRunnable(this);
  
  /**
   * Exposes audioCacheService, which every cache action in this class checks for null before use.
   */
  public AudioCacheService getAudioCacheService() {
    return audioCacheService;
  }
}
