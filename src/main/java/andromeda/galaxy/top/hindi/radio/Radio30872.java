/*
 * Shows the radio playlist in a list and controls its playback through a bound AudioService.
 * onCreate either builds the playlist from resource arrays or asks Radio30872_PlaylistManager to
 * load or expand a stored copy, and the manager's reply replaces the playlist field. onStart binds
 * the audio and cache services and registers three receivers; onStop saves the playlist, unbinds
 * and unregisters, so the two must stay paired. Clicks, context menu and options items become
 * intents to the audio, cache and ringtone services. The service's broadcasts come back to update
 * title, time and buttons through shared fields such as playlist, audioService, statusText and
 * lazily found views.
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
 * Lists the tracks of the radio playlist and controls their playback
 * through the AudioService.
 */
public class Radio30872 extends SherlockListActivity
   implements View.OnClickListener, CacheOwner
{
   /**
    * One file name is used by load, expand and save, so all three work on the same stored
    * playlist.
    */
   private static final String PLAYLIST_FILE_NAME = "Radio30872_playlist.json";

   /**
    * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
    */
   private static final int DIALOG_ABOUT = 0;
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_GETTING_TRACK_INFO = 3;

   // Menu id for the "Set as ringtone" context menu item:
   private static final int CTX_MENU_SET_AS_RINGTONE = 1;

   // Menu id for the "Set as notification sound" context menu item:
   private static final int CTX_MENU_SET_AS_NOTIFICATION_SOUND = 2;

   // Menu id for the "Set as alarm sound" context menu item:
   private static final int CTX_MENU_SET_AS_ALARM_SOUND = 3;

   // Menu id for the "Share" context menu item:
   private static final int CTX_MENU_SHARE = 4;

   // Menu id for the "Track Info" context menu item:
   private static final int CTX_MENU_TRACK_INFO = 6;

   // Menu id for the "Download and Play" context menu item:
   private static final int CTX_MENU_DOWNLOAD_AND_PLAY = 11;

   // Menu id for the "Download" context menu item:
   private static final int CTX_MENU_DOWNLOAD = 12;

   // Menu id for the "Cancel Download" context menu item:
   private static final int CTX_MENU_CANCEL_DOWNLOAD = 13;

   // Menu id for the "Delete from Cache" context menu item:
   private static final int CTX_MENU_DELETE_FROM_CACHE = 19;

   // Menu id for the "Play" context menu item:
   private static final int CTX_MENU_PLAY = 14;

   // Menu id for the "Play from here" context menu item:
   private static final int CTX_MENU_PLAY_FROM_HERE = 15;

   // Menu id for the "Pause" context menu item:
   private static final int CTX_MENU_PAUSE = 16;

   // Menu id for the "Stop" context menu item:
   private static final int CTX_MENU_STOP = 17;

   // Menu id for the "Reset" context menu item:
   private static final int CTX_MENU_RESET = 18;

   /**
    * Shared preferences file for the shuffle mode (PLAYLIST_MODE) and repeat mode (REPEAT_MODE).
    * The list position lives in the activity's own getPreferences file instead.
    */
   private static final String PREFS_NAME = "andromeda.galaxy.top.hindi.de.AudioActivity";

   /**
    * Inflated once in onCreateDialog for the track info dialog. onPrepareDialog fills it, and
    * onSaveInstanceState reads its scroll offset.
    */
   private View trackInfoView;

   // Track info:
   boolean showingTrackInfo;
   /**
    * Track info texts, written to the saved state in onSaveInstanceState and read back in
    * onCreate. onPrepareDialog hides each section whose text is null or empty.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Captured only while the track info dialog is showing and its scroll view exists.
    */
   int trackInfoScrollY;

   /**
    * The item whose info is being fetched. It is saved under "GettingTrackInfo", and a non-null
    * value after restore counts as track info in progress.
    */
   AudioItem trackInfoItem;

   /**
    * The running metadata load started by onPrepareDialog; onDestroy cancels it.
    */
   Cancelable currentTask;

   /**
    * -1 means not yet chosen; onCreate then fills it from the accent color once, and recreations
    * keep no other value here.
    */
   int themeId = -1;

   /**
    * Non-null only while the options menu includes the refresh item; show and hide progress work
    * on its action view.
    */
   private MenuItem refreshMenuItem;

   private Parcelable listState;

   private ImageView artView;

   /**
    * Set when progress was requested before the options menu existed; onCreateOptionsMenu then
    * shows it and clears the flag.
    */
   private boolean progressOnActionReady;
   /**
    * Keeps the refresh item in the options menu. onCreate sets it when the playlist is expandable,
    * and it survives recreation through the saved state.
    */
   private boolean needRefreshAction;

   /**
    * Chooses between loading or expanding through the manager and building the playlist in place.
    * It also decides whether onStop saves.
    */
   private boolean playlistIsExpandable;

   /**
    * The activity's current playlist. It is null until built or delivered by the manager and is
    * replaced as a whole, never edited in place, by the manager receiver.
    */
   Playlist playlist;

   /**
    * Posted with a one-second delay from updateTimeDisplay while the service plays.
    */
   Runnable progressUpdater = new Radio30872ProgressUpdateRunnable(this);

   /**
    * Added to a list view position to get the playlist index, and subtracted going the other way.
    */
   private int listOffset;

   CacheStore pendingLoader;
   /**
    * Cancelled and cleared in onStop.
    */
   private Cancelable pendingTask;

   boolean cacheConnected;
   /**
    * Null until the cache connection delivers it. Download and delete then fall back to starting
    * AudioCacheService with an intent.
    */
   AudioCacheService audioCacheService;

   /**
    * Set in onRetainNonConfigurationInstance and reset in onPause.
    */
   private boolean configChanging;

   /**
    * Found lazily by setTimeText; the service receiver also shows it when playback stops
    * animating.
    */
   TextView currentTimeView;
   /**
    * Found lazily by setTrackTitle. playTrack and onStop clear it, and updateTimeDisplay treats
    * null as a cue to fetch the title from the service again.
    */
   private TextView trackTitleView;
   private ImageButton play;
   private ImageButton pause;
   private ImageButton stop;

   /**
    * Reloaded from the preferences on every onStart.
    */
   private PlayerMode playbackMode = PlayerMode.STREAM;

   /**
    * One toast is reused, so a new message replaces the text of the one on screen instead of
    * queuing behind it.
    */
   private Toast toast = null;

   /**
    * Started when playback pauses and stopped when it plays, prepares or stops; onDestroy stops it
    * too.
    */
   RepeatingTask controlsAnimator = new RepeatingTask( new ControlsAnimatorCallback(this) );

   private ServiceConnection cacheServiceConnection = new Radio30872CacheServiceConnection(this);

   /**
    * The three receiver fields are non-null exactly while registered: onStart creates and
    * registers them, and onStop unregisters them and sets them to null.
    */
   private Radio30872$AudioServiceReceiver audioServiceReceiver;

   private Radio30872$SetRingtoneReceiver setRingtoneReceiver;

   /**
    * Set as soon as a bind is asked for, so onStart does not bind again before the connection
    * reports back. onStop resets it together with serviceBound.
    */
   private boolean bindRequested = false;

   // Access to the Audio Service:
   AudioService audioService;
   /**
    * Given to bindService in onStart and playTrack and to unbindService in onStop.
    */
   private ServiceConnection audioServiceConnection = new Radio30872AudioServiceConnection(this);

   /**
    * onStop unbinds only when this is true.
    */
   boolean serviceBound = false;


   private Radio30872$PlaylistManagerReceiver playlistManagerReceiver;

   // Handler to GUI thread:
   private final Handler handler = new Handler();

   /**
    * Mirrors the last title passed to setTrackTitle, even when no title view exists. It is saved
    * in the bundle and compared with the "no track" placeholder by the service receiver.
    */
   String statusText;
   /**
    * Found only by the Stopped broadcast handler and cleared in onStop.
    */
   SeekBar seekBar;

   /**
    * Feature switches checked both when building the context menu and when handling its items;
    * with these values only share is offered.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationSoundEnabled = false;
   private boolean alarmSoundEnabled = false;
   private boolean shareEnabled = true;

   // Use the sharing feature in the action bar:
   private boolean shareActionEnabled = false;

   boolean trackInfoLoaded = false;

   private String describeItem( AudioItem item )
   {
      String describedItem = "";
      if ( item != null )
      {
         describedItem = item.getTitle();
         if ( describedItem == null || describedItem.length() <= 0 )
         {
            String filename = item.getUri();
            if ( filename != null && filename.length() > 0 )
               describedItem = item.getUri();
            else
               describedItem = "";
         }
         else
         {
            String artist = item.getArtist();
            String year = item.getYear();
            String album = item.getAlbum();
            boolean haveArtist =  (artist != null && artist.length() > 0);
            boolean haveYear = (year != null && year.length() > 0);
            boolean haveAlbum = (album != null && album.length() > 0);
            // The parentheses appear only when at least one of artist, year and album is
            // non-empty. The parts keep that order and are joined with ", ".
            if ( haveArtist || haveYear || haveAlbum )
            {
               describedItem += " (";
               if ( haveArtist )
               {
                  describedItem += artist;
                  if ( haveYear )
                  {
                     describedItem += ", " + year;
                  }
                  if ( haveAlbum )
                  {
                     describedItem += ", " + album;
                  }
               }
               else if ( haveYear )
               {
                  describedItem += year;
                  if ( haveAlbum )
                  {
                     describedItem += ", " + album;
                  }
               }
               else if ( haveAlbum )
               {
                  describedItem += album;
               }

               describedItem += ")";
            }

            // The link is appended only when a title exists; in the no-title case the URI is
            // already the whole text.
            if ( item.isWebLink() )
            {
               if ( describedItem.length() > 0 )
               {
                  describedItem += " ";
               }

               describedItem += item.getUri();
            }
         }
      }

      return getString( R.string.listening_to, describedItem );
   }

   /**
    * Runs a chain of checks before anything is sent: external storage mounted, a playlist, a valid
    * index, not a live stream, and for the ringtone type a phone-capable device. Each failed check
    * shows its own long toast. On success SetRingtoneService gets the item, the playlist folder
    * and the type, and its result arrives through SetRingtoneReceiver.
    */
   private void setAsRingtone( int trackIdx, int type )
   {
      if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) )
      {
         Playlist tmpPlaylist = playlist;
         if ( tmpPlaylist != null )
         {
            AudioItem item = null;
            // An out-of-range index leaves item null and leads to the "could not get selected
            // item" toast.
            if ( playlist.isValidIndex(trackIdx) )
            {
               item = playlist.getItem(trackIdx);
            }

            if ( item != null )
            {
               PlayerMode playerMode = item.getType();
               if ( playerMode.isLiveStream() )
               {
                  Toast.makeText( this, getString(R.string.unable_to_set_live_stream,
                     ringtoneTypeName( type )), Toast.LENGTH_LONG ).show();
               }
               else
               {
                  // Without a telephony service the device is treated as a phone.
                  boolean phone = true;

                  TelephonyManager telephonyManager =
                     (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                  if ( telephonyManager != null )
                  {
                     int phoneType = telephonyManager.getPhoneType();
                     // Any phone type other than PHONE_TYPE_NONE counts as a phone.
                     phone = ( phoneType != TelephonyManager.PHONE_TYPE_NONE );
                  }

                  // Only the ringtone type needs telephony; notification and alarm sounds are
                  // allowed on devices without it.
                  if ( !phone && type == RingtoneManager.TYPE_RINGTONE )
                  {
                     Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG ).show();
                  }
                  else
                  {
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra( "andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item );
                     intent.putExtra( "andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder() );
                     intent.putExtra( "andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type );
                     startService( intent );
                  }
               }
            }
            else
            {
               Toast.makeText( this, R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG ).show();
            }
         }
         else
         {
            Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
         }
      }
      else
      {
         Toast.makeText( this, getString(R.string.unable_to_set_no_external_storage,
            ringtoneTypeName( type )), Toast.LENGTH_LONG ).show();
      }
   }

   /**
    * Asks the playlist manager to load the saved playlist if it is not older
    * than the given age.
    */
   private void loadPlaylist( long maxAgeMillisecs )
   {
      // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which leads the
      // receiver to expand the playlist instead.
      Intent intent = new Intent( "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.action.LOAD",
         null, Radio30872.this, Radio30872_PlaylistManager.class );
      intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME );
      intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
         maxAgeMillisecs );
      startService( intent );
   }

   /**
    * Restore the contents of the list and scroll to the previous position.
    */
   void populateList( ListView lv )
   {
      // The first call creates the adapter. Later calls hand the new playlist to the existing
      // adapter so the list keeps its adapter object.
      if ( lv != null )
      {
         if ( null == getListAdapter() )
         {
            setListAdapter(
               new PlaylistAdapter( this, playlist, R.layout.audio_list_row_radio30872 ) );
         }
         else
         {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if ( adapter != null )
            {
               adapter.setPlaylist( playlist );
            }
         }

         // Restores the position written by saveListPosition; with nothing saved both values
         // default to 0, the top of the list.
         SharedPreferences accountsPrefs = getPreferences( Context.MODE_PRIVATE );
         if ( accountsPrefs != null )
         {
            int index = accountsPrefs.getInt("listIndex", 0);
            int top = accountsPrefs.getInt("listTop", 0);
            ListView listView = getListView();
            listView.setSelectionFromTop( index, top );
         }
      }
   }

   /**
    * The mode is set on both the activity's and the service's playlist because they can be
    * different objects. It is persisted under PLAYLIST_MODE, which getPlaylistMode reads first, so
    * it also governs later loads and expansions.
    */
   private void setPlaylistMode( ShuffleMode mode, String toastMsg )
   {
      if ( playlist != null )
         playlist.setShuffleMode( mode );

      Playlist activePlaylist = null;
      if ( audioService != null )
         activePlaylist = audioService.getPlaylist();
      if ( activePlaylist != null )
         activePlaylist.setShuffleMode( mode );

      SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      if ( settings != null )
      {
         SharedPreferences.Editor editor =  settings.edit();
         if ( editor != null )
         {
            editor.putString( "PLAYLIST_MODE", mode.name() );
            editor.commit();
         }
      }

      if ( toastMsg != null && toastMsg.length() > 0 )
         showToast( toastMsg );
   }

   /**
    * Pushes the mode to the service and the activity's playlist and persists it. The repeat button
    * cycles from the playlist's own mode, so with no playlist the cycle restarts from OFF.
    */
   private void setRepeatMode( RepeatMode mode, String toastMsg )
   {
      if ( audioService != null )
         audioService.setRepeatMode( mode );

      if ( playlist != null )
         playlist.setRepeatMode( mode );

      SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      if ( settings != null )
      {
         SharedPreferences.Editor editor =  settings.edit();
         if ( editor != null )
         {
            editor.putString( "REPEAT_MODE", mode.name() );
            editor.commit();
         }
      }

      if ( toastMsg != null && toastMsg.length() > 0 )
         showToast(toastMsg);
   }

   /**
    * Null or empty messages are ignored.
    */
   private void showToast( String message )
   {
      if ( message != null && message.length() > 0 )
      {
         if (toast == null)
         {
            toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
         }

         if ( toast != null )
         {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /**
    * Pause shows, and play hides, only when playing is true and the service holds this playlist.
    * If the service plays a different playlist, passing true still shows play. Both buttons are
    * found lazily.
    */
   void updatePlayButtons( boolean playing )
   {
      boolean thisPlaylist = false;
      if ( playing && isPlayingThisPlaylist() )
         thisPlaylist = true;

      if ( play == null )
         play = (ImageButton)findViewById( R.id.play );
      if ( play != null )
      {
         if ( thisPlaylist )
            play.setVisibility(View.GONE);
         else
            play.setVisibility(View.VISIBLE);
      }

      if ( pause == null )
         pause = (ImageButton)findViewById( R.id.pause );
      if ( pause != null )
      {
         if ( thisPlaylist )
            pause.setVisibility(View.VISIBLE);
         else
            pause.setVisibility(View.GONE);
      }
   }

   /**
    * Tells whether the audio cache holds a local file for the given URI.
    */
   boolean isCachedLocally( String uri )
   {
      return audioCacheService != null && uri != null && uri.length() > 0
         && new File( audioCacheService.getCachedPath(uri) ).exists();
   }

   /**
    * Marks idx as current, hands the playlist to the service with auto-resume off, and sends the
    * play action with TRACK_INDEX. Without a service only the current track changes. The item is
    * read through the list adapter, so idx must be a valid adapter position.
    */
   private void playTrack( int idx )
   {
      if ( playlist != null )
         playlist.setCurrentTrack(idx);

      AudioItem item = (AudioItem)getListAdapter().getItem(idx);
      if ( item != null )
      {
         if ( audioService != null )
         {
            audioService.setPlaylist( playlist );
            audioService.updatePlaylist();
            audioService.setAutoResume( false );

            Intent intent = new Intent( audioService.getPlayAction(), null,
               Radio30872.this, audioService.getClass() );
            intent.putExtra( "andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", idx );
            startService( intent );

            // Cleared so the next updateTimeDisplay sets the title again from the service's
            // now-playing text.
            trackTitleView = null;

            // The first play may come before binding finished, so the same play intent is used to
            // bind.
            if ( !serviceBound )
            {
               bindRequested = true;
               bindService( intent, audioServiceConnection, Context.BIND_AUTO_CREATE );
            }
            else
            {
               updateTimeDisplay();
            }
         }
      }
   }

   /**
    * Hands the given playlist to the audio service, keeping the track the
    * service currently plays selected when both playlists match.
    */
   void syncServicePlaylist( Playlist newPlaylist )
   {
      if ( audioService != null && newPlaylist != null )
      {
         Playlist servicePlaylist = audioService.getPlaylist();
         if ( servicePlaylist != null )
         {
            // Called before the matchesPlaylist comparison that follows.
            Playlist.prepareCompare();
            if ( !servicePlaylist.matchesPlaylist( playlist ) )
            {
               if ( !servicePlaylist.isSameAs( newPlaylist ) )
                  return;

               int currentIndex = servicePlaylist.getCurrentTrackIndex();
               // -1 or an index that no longer points at the playing item forces the search in the
               // new playlist.
               if ( currentIndex == -1
                  || !AudioItem.areSame( servicePlaylist.getItem(currentIndex),
                     audioService.getCurrentItem()) )
               {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if ( currentItem != null )
                  {
                     currentIndex = newPlaylist.indexOfItem( currentItem );
                     if ( currentIndex == -1 )
                     {
                        currentIndex = newPlaylist.indexOfUri( currentItem.getUri() );
                     }
                  }
                  else
                  {
                     currentIndex = -1;
                  }
               }

               // A failed search (-1) leaves the new playlist's current track unchanged.
               if ( newPlaylist.isValidIndex(currentIndex) )
               {
                  newPlaylist.setCurrentTrack(currentIndex);
               }
            }

            newPlaylist.setPlaybackState( audioService.getPlaybackState() );
         }

         audioService.setPlaylist( newPlaylist );
         audioService.updatePlaylist();
      }
   }

   void setTimeText( String text )
   {
      if ( currentTimeView == null )
      {
         currentTimeView = (TextView)findViewById( R.id.time_current );
      }

      if ( currentTimeView != null )
      {
         currentTimeView.setText( text );
      }
   }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName( int type )
    {
        String typeName;
        switch ( type )
        {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString( R.string.ringtone );
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString( R.string.notification_sound );
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString( R.string.alarm_sound );
                break;
            default:
                throw new IllegalArgumentException( "Invalid type: " + type );
        }

        return typeName;
   }

   /**
    * statusText is updated before the view lookup, so the saved state and the receiver's
    * placeholder checks see the latest title even without a title view.
    */
   void setTrackTitle( String title )
   {
      statusText = title;

      if ( trackTitleView == null )
      {
         trackTitleView = (TextView)findViewById( R.id.track_title );
      }

      if ( trackTitleView != null )
         trackTitleView.setText(title);
   }

   /**
    * Builds the playlist description from the asset path, with automatic expansion, the current
    * shuffle mode and repeat OFF. It sends this with the track resource arrays to the manager,
    * which expands and saves it. The reply is PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING;
    * both hide the progress shown here. When the build gives null, a toast appears and the list is
    * filled from the current playlist.
    */
   final void expandPlaylist()
   {
      Intent intent = new Intent( "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.action.EXPAND",
         null, Radio30872.this, Radio30872_PlaylistManager.class );

      PlaylistBuilder builder = new PlaylistBuilder( Radio30872.this );

      Playlist xmlPlaylist =
         builder.setPath( "Radio30872/radio_playlist_263172_271569_30872" )
            .setExpandMode( ExpandMode.AUTOMATIC ).setShuffleMode( getPlaylistMode() )
            .setRepeatMode( RepeatMode.OFF ).setOwnerClass( getClass().getName() )
            .build();

      if ( xmlPlaylist != null )
      {
         intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", xmlPlaylist );
         intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
            R.array.Radio30872_track_files );
         intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Radio30872_track_titles );
         intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Radio30872_track_descriptions );
         intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Radio30872_track_types );
         intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME );
         intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );

         startService(intent);

         showRefreshProgress();
      }
      else
      {
         Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
         populateList(getListView());
      }
   }

   final ShuffleMode getPlaylistMode()
   {
      // The saved mode, else the playlist or the service gives the mode:
      SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      String savedMode = settings != null ? settings.getString( "PLAYLIST_MODE", null ) : null;
      // valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode constant.
      ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf( savedMode ) : null;

      if ( mode == null )
      {
         if ( playlist != null )
            mode = playlist.getShuffleMode();
         else if ( audioService != null )
            mode = audioService.getShuffleMode();
         else
            mode = ShuffleMode.SEQUENTIAL;
      }

      return mode;
   }

   /**
    * Stores the first visible row and its top offset, plus the playlist's player state and current
    * track. For example, row 5 scrolled 12 pixels past the top gives index 5 and top -12, which
    * populateList later passes to setSelectionFromTop.
    */
   private void saveListPosition()
   {
      int index = getListView().getFirstVisiblePosition();
      View v = getListView().getChildAt(0);
      // An empty list has no child at 0, so the offset is 0.
      int top = (v == null) ? 0 : v.getTop();

      SharedPreferences accountsPrefs = getPreferences( Context.MODE_PRIVATE );
      if ( accountsPrefs != null )
      {
         SharedPreferences.Editor editor = accountsPrefs.edit();
         if ( editor != null )
         {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            if ( playlist != null )
            {
               editor.putString( "playerState", playlist.getPlayerState().name() );
               editor.putInt( "currentTrack", playlist.getCurrentTrackIndex() );
            }
            editor.commit();
         }
      }
   }

   /**
    * True when the service's playlist isSameAs this activity's, whether or not it is playing;
    * false while either is null.
    */
   final boolean isPlayingThisPlaylist()
   {
      if ( audioService != null && playlist != null )
         return playlist.isSameAs( audioService.getPlaylist() );
      return false;
   }

   /**
    * Chooses the share text in this order: the service's now-playing text (unless it is the "no
    * track" placeholder) plus the URI for a web link; else the described current playlist item;
    * else listening_to with the app title. The result is a plain-text ACTION_SEND intent.
    */
   private Intent createShareIntent()
   {
      String message = "";

      if ( audioService != null && audioService.hasCurrentTrack() )
      {
         String trackTitle = audioService.getNowPlayingText();
         if ( trackTitle != null && trackTitle.length() > 0
            && !trackTitle.equals(getString(R.string.no_track)) )
         {
            message = getString( R.string.listening_to, trackTitle );
         }

         AudioItem item = audioService.getCurrentItem();
         if ( item != null && item.isWebLink() )
         {
            if ( message.length() > 0 )
            {
               message += " ";
            }

            message += item.getUri();
         }
      }
      else if ( playlist != null && playlist.getCurrentTrackIndex() != -1 )
      {
         message = describeItem( playlist.getCurrentItem() );
      }

      if ( message.length() == 0 )
      {
         message = getString( R.string.listening_to,
            ActionBarHelper.getAppTitle(this, themeId) );
      }

      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, message);
      return sendIntent;
   }

   /**
    * Before the options menu exists there is no refresh item, so the request is remembered and
    * onCreateOptionsMenu applies it later.
    */
   private void showRefreshProgress()
   {
      if ( refreshMenuItem != null )
      {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressOnActionReady = false;
      }
      else
      {
         progressOnActionReady = true;
      }
   }

   /**
    * Also clears the deferred request, so progress asked for before the menu existed is not shown
    * later.
    */
   final void hideRefreshProgress()
   {
      if ( refreshMenuItem != null )
      {
         refreshMenuItem.setActionView(null);
      }

      progressOnActionReady = false;
   }

   /**
    * Does nothing unless the service holds this playlist. Without a current track the time shows
    * "0:00". Otherwise a position of -1 also shows "0:00". While playing, the progress updater is
    * posted one second later. The buttons are then set from the service's playing state.
    */
   final void updateTimeDisplay()
   {
      if ( audioService != null && isPlayingThisPlaylist() )
      {
         if ( audioService.hasCurrentTrack() )
         {
            // A null view marks that the title may be stale, for example after playTrack or
            // onStop.
            if ( trackTitleView == null )
            {
               setTrackTitle( audioService.getNowPlayingText() );
            }

            int currentPosition = audioService.getCurrentPosition();
            if ( currentPosition != -1 )
            {
               setTimeText( TimeFormatter.format(currentPosition) );
            }
            else
            {
               setTimeText("0:00");
            }

            if ( audioService.isPlaying() && currentTimeView != null )
               currentTimeView.postDelayed( progressUpdater, 1000 );
         }
         else
         {
            setTimeText("0:00");
         }

         updatePlayButtons( audioService.isPlaying() );
      }
   }

   /**
    * The manager answers with PLAYLIST_SAVED, which the manager receiver ignores.
    */
   final void savePlaylist()
   {
      Intent intent = new Intent( "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.action.SAVE",
         null, Radio30872.this, Radio30872_PlaylistManager.class );
      intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME );
      intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist );
      startService(intent);
   }

   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data )
   {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed()
   {
      ActivityTracker.backPressed( this );
      super.onBackPressed();
   }

   @Override
   public void onClick( View v )
   {
      if ( v != null )
      {
         int id = v.getId();

         // Hands the playlist to the service before playing. It plays the current track, or index
         // 0 when there is no playlist.
         if ( id == R.id.play )
         {
            if ( audioService != null )
            {
               audioService.setPlaylist( playlist );
               audioService.updatePlaylist();

               Intent intent = new Intent( audioService.getPlayAction(), null,
                  Radio30872.this, audioService.getClass() );
               int idx = (playlist != null) ? playlist.getCurrentTrackIndex() : 0;
               intent.putExtra( "andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", idx );
               intent.putExtra( "andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3 );
               startService( intent );
            }
         }
         else if ( id == R.id.pause )
         {
            if ( audioService != null )
            {
               startService( new Intent(audioService.getPauseAction(), null,
                  Radio30872.this, audioService.getClass()) );
            }
         }
         else if ( id == R.id.stop )
         {
            if ( audioService != null )
            {
               startService( new Intent(audioService.getStopAction(), null,
                  Radio30872.this, audioService.getClass()) );
            }
         }
         else if ( id == R.id.prev )
         {
            // While the service holds this playlist it moves the track itself. Otherwise only the
            // selection in the activity's playlist moves and the list is redrawn, with no playback
            // started.
            if ( isPlayingThisPlaylist() )
            {
               startService( new Intent(audioService.getPrevAction(), null,
                  Radio30872.this, audioService.getClass()) );
            }
            else if ( playlist != null )
            {
               playlist.movePrevious();

               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if ( adapter != null )
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
         }
         else if ( id == R.id.next )
         {
            if ( isPlayingThisPlaylist() )
            {
               startService( new Intent(audioService.getNextAction(), null,
                  Radio30872.this, audioService.getClass()) );
            }
            else if ( playlist != null )
            {
               playlist.moveNext( AdvanceMode.MANUAL );

               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if ( adapter != null )
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
         }
         else if ( id == R.id.indicator_shuffle_box )
         {
            // Reads through getPlaylistMode, so the saved preference decides the toggle. Any mode
            // other than SEQUENTIAL switches to SEQUENTIAL.
            if ( getPlaylistMode() == ShuffleMode.SEQUENTIAL )
            {
               setPlaylistMode( ShuffleMode.SHUFFLE, "Shuffle is on." );
            }
            else
            {
               setPlaylistMode( ShuffleMode.SEQUENTIAL, "Shuffle is off." );
            }
         }
         else if ( id == R.id.indicator_repeat_box )
         {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
            RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            switch (mode)
            {
               case ALL_TRACKS:
                  setRepeatMode( RepeatMode.OFF, getString(R.string.repeat_is_off) );
                  break;
               case OFF:
                  setRepeatMode( RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song) );
                  break;
               case ONE_TRACK:
                  setRepeatMode( RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs) );
                  break;
            }
         }
      }
   }

   /**
    * onCreateContextMenu stores the action in the group id and the list view position in the item
    * id. The playlist index is therefore listOffset plus the item id. An item id of -1, or an
    * unknown group, is passed to the superclass.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      boolean handled = true;
      int menuId = item.getItemId();
      if ( menuId != -1 )
      {
         int index = listOffset + menuId;
         switch (item.getGroupId())
         {
            case CTX_MENU_SET_AS_RINGTONE:
               // The switch is checked again here because an item could come from elsewhere than
               // the menu built in onCreateContextMenu.
               if ( ringtoneEnabled )
                  setAsRingtone( index, RingtoneManager.TYPE_RINGTONE );
               break;

            case CTX_MENU_SET_AS_NOTIFICATION_SOUND:
               if ( notificationSoundEnabled )
                  setAsRingtone( index, RingtoneManager.TYPE_NOTIFICATION );
               break;

            case CTX_MENU_SET_AS_ALARM_SOUND:
               if ( alarmSoundEnabled )
                  setAsRingtone( index, RingtoneManager.TYPE_ALARM );
               break;

            case CTX_MENU_SHARE:
               if ( shareEnabled )
               {
                  Intent intent = null;

                  if ( playlist != null )
                  {
                     AudioItem shareItem = playlist.getItem( index );
                     if ( shareItem != null )
                     {
                        String message = describeItem(shareItem);
                        // Falls back to the app title when the description is empty.
                        if ( message.length() == 0 )
                        {
                           message = getString( R.string.listening_to,
                              ActionBarHelper.getAppTitle(this, themeId) );
                        }

                        intent = new Intent( android.content.Intent.ACTION_SEND );
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                     }
                     else
                     {
                        Toast.makeText( this, R.string.error_could_not_get_selected_item,
                           Toast.LENGTH_LONG ).show();
                     }
                  }
                  else
                  {
                     Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                  }

                  if ( intent != null )
                     startActivity( intent );
               }
               break;

            // Only remembers the item and opens the progress dialog; onPrepareDialog for that
            // dialog starts the actual load.
            case CTX_MENU_TRACK_INFO:
               if ( playlist != null )
               {
                  AudioItem infoItem = playlist.getItem( index );
                  if ( infoItem != null )
                  {
                     PlayerMode meta = infoItem.getType();
                     meta.isLiveStream();
                     trackInfoItem = infoItem;
                     showDialog( DIALOG_GETTING_TRACK_INFO );
                  }
               }
               break;

            // Live streams and items that are not downloadable are skipped. Without a bound cache
            // service the download is sent as an intent with AUTOPLAY true.
            case CTX_MENU_DOWNLOAD_AND_PLAY:
               if ( playlist != null )
               {
                  AudioItem dlItem = playlist.getItem( index );
                  if ( dlItem != null && dlItem.isDownloadable() )
                  {
                     PlayerMode meta = dlItem.getType();
                     if ( !meta.isLiveStream() )
                     {
                        if ( audioCacheService != null )
                           audioCacheService.download( dlItem.getUri(), false, true );
                        else
                        {
                           Intent intent = new Intent(
                              "andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                              Radio30872.this, AudioCacheService.class );
                           intent.putExtra( "andromeda.galaxy.top.hindi.de.extra.FROM_URI", dlItem.getUri() );
                           intent.putExtra( "andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true );
                           startService( intent );
                        }
                     }
                  }
               }
               break;

            // Same as download and play, but with AUTOPLAY false.
            case CTX_MENU_DOWNLOAD:
               if ( playlist != null )
               {
                  AudioItem dlItem = playlist.getItem( index );
                  if ( dlItem != null && dlItem.isDownloadable() )
                  {
                     PlayerMode meta = dlItem.getType();
                     if ( !meta.isLiveStream() )
                     {
                        if ( audioCacheService != null )
                           audioCacheService.download( dlItem.getUri(), false, false );
                        else
                        {
                           Intent intent = new Intent(
                              "andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                              Radio30872.this, AudioCacheService.class );
                           intent.putExtra( "andromeda.galaxy.top.hindi.de.extra.FROM_URI", dlItem.getUri() );
                           intent.putExtra( "andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false );
                           startService( intent );
                        }
                     }
                  }
               }
               break;

            // Needs a bound cache service; there is no intent fallback for cancelling.
            case CTX_MENU_CANCEL_DOWNLOAD:
               if ( playlist != null )
               {
                  if ( audioCacheService != null )
                  {
                     AudioItem dlItem = playlist.getItem( index );
                     if ( dlItem != null )
                        audioCacheService.cancelDownload( dlItem.getUri() );
                  }
               }
               break;

            case CTX_MENU_PLAY:
               playTrack( index );
               break;

            // Handled exactly like Play.
            case CTX_MENU_PLAY_FROM_HERE:
               playTrack( index );
               break;

            // Acts only when the service holds this playlist and the chosen row is its current
            // track; otherwise nothing happens.
            case CTX_MENU_PAUSE:
               if ( audioService != null && playlist != null )
               {
                  if (playlist.isSameAs(audioService.getPlaylist())
                     && playlist.isCurrentTrack(index) )
                  {
                     audioService.updatePlaylist();
                     audioService.setAutoResume( false );
                     startService( new Intent(audioService.getPauseAction(), null,
                        Radio30872.this, audioService.getClass()) );
                  }
               }
               break;

            case CTX_MENU_STOP:
               if ( audioService != null && playlist != null )
               {
                  if (playlist.isSameAs(audioService.getPlaylist())
                     && playlist.isCurrentTrack(index) )
                  {
                     audioService.updatePlaylist();
                     audioService.setAutoResume( false );
                     startService( new Intent(audioService.getStopAction(), null,
                        Radio30872.this, audioService.getClass()) );
                  }
               }
               break;

            // For the current track of this playlist, the service's position is reset. In every
            // case with a cache service, 0 is stored under the item's key. Without a cache service
            // and for a track that is not current, nothing changes and the list is not redrawn.
            case CTX_MENU_RESET:
               if ( audioService != null && playlist != null )
               {
                  boolean invalidateList = false;
                  if (playlist.isSameAs(audioService.getPlaylist())
                     && playlist.isCurrentTrack(index) )
                  {
                     audioService.updatePlaylist();
                     audioService.setAutoResume( false );
                     audioService.resetPosition();
                     if ( audioCacheService != null )
                        audioCacheService.putInt( playlist.getItemKey(index), 0 );
                     invalidateList = true;
                  }
                  else if ( audioCacheService != null )
                  {
                     audioCacheService.putInt( playlist.getItemKey(index), 0 );
                     invalidateList = true;
                  }

                  if ( invalidateList )
                  {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if ( adapter != null )
                     {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;

            // Without a bound cache service the delete goes out as an intent to AudioCacheService.
            case CTX_MENU_DELETE_FROM_CACHE:
               if ( playlist != null )
               {
                  AudioItem dlItem = playlist.getItem( index );
                  if ( dlItem != null )
                  {
                     if ( audioCacheService != null )
                        audioCacheService.deleteItem( dlItem.getUri() );
                     else
                     {
                        Intent intent = new Intent(
                           "andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null,
                           Radio30872.this, AudioCacheService.class );
                        intent.putExtra( "andromeda.galaxy.top.hindi.de.extra.FROM_URI", dlItem.getUri() );
                        startService( intent );
                     }
                  }
               }
               break;

            default:
               handled = false;
         }
      }
      else
      {
         handled = false;
      }

      return handled || super.onContextItemSelected(item);
   }

   /**
    * Inflates the radio controls into their stub, wires the play, pause and stop buttons, and
    * styles the action bar. It restores the saved track info and title. It then either asks the
    * manager to load the stored playlist, builds it from resources, or, while a load is already
    * running, just reflects expansion progress.
    */
   @Override
   public void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );

      setContentView( R.layout.audio_list );

      ViewStub stub = (ViewStub) findViewById( R.id.music_controls );
      if ( stub != null )
      {
         stub.setLayoutResource( R.layout.radio_controls );
         // View.NO_ID lets the inflated layout keep its own view ids, which the findViewById calls
         // below depend on.
         stub.setInflatedId(-1);
         View mainView = stub.inflate();
         if ( mainView == null )
         {
            stub.setVisibility(View.GONE);
         }
      }

      if ( play == null )
         play = (ImageButton)findViewById( R.id.play );
      if ( play != null )
         play.setOnClickListener(this);

      if ( pause == null )
         pause = (ImageButton)findViewById( R.id.pause );
      if ( pause != null )
         pause.setOnClickListener(this);

      if ( stop == null )
         stop = (ImageButton)findViewById( R.id.stop );
      if ( stop != null )
         stop.setOnClickListener(this);

      if ( themeId == -1 )
         themeId = ActionBarHelper.getAccentColor( this );

      ActionBar actionBar = getSupportActionBar();
      if ( actionBar != null )
      {
         ActionBarHelper.setHomeEnabled( actionBar, false );
         ActionBarHelper.applyAccentColor( actionBar, themeId );
      }

      ListView lv = getListView();
      registerForContextMenu(lv);

      View frosting = findViewById( R.id.background_frosting );
      // ARGB color with alpha 0x7f, about half opaque.
      if ( frosting != null )
         frosting.setBackgroundColor( 0x7f333333 );

      // Whether track info was shown or being fetched when the state was saved:
      boolean showTrackInfo = false;
      if ( savedInstanceState != null )
      {
         showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
         trackInfoItem = (AudioItem)savedInstanceState.getParcelable( "GettingTrackInfo" );
         // True when the dialog was showing or info was still being fetched.
         showTrackInfo = ( trackInfoItem != null ) || showingTrackInfo;
         trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
         trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
         trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
         trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
         trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
         trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
         trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString( "StatusText" );
         if ( statusText != null )
            setTrackTitle(statusText);

         progressOnActionReady = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
         needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
         playlistIsExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
      }

      if ( !Radio30872_PlaylistManager.isLoading(this) )
      {
         playlistIsExpandable = Playlist.isExpandable( this,
            R.array.Radio30872_track_types, R.array.Radio30872_track_files );

         if ( playlistIsExpandable )
         {
            needRefreshAction = true;

            // 24 * 60 * 60 * 1000 = 86,400,000 ms; a stored copy older than this is refused by the
            // load request.
            long maxAgeMillisecs = 24 * 60 * 60 * 1000; // 1 day
            if ( showingTrackInfo || showTrackInfo )
            {
               // While restoring track info, the load is sent with a max age of 0 instead of one
               // day.
               maxAgeMillisecs = 0;
            }

            loadPlaylist( maxAgeMillisecs );
         }
         else
         {
            playlist = new PlaylistBuilder( Radio30872.this )
               .setPath( "Radio30872/radio_playlist_263172_271569_30872" )
               .setTracks( Radio30872.this,
                  R.array.Radio30872_track_files,
                  R.array.Radio30872_track_titles,
                  R.array.Radio30872_track_descriptions,
                  R.array.Radio30872_track_types )
               .setExpandMode( ExpandMode.AUTOMATIC ).setShuffleMode( getPlaylistMode() )
               .setRepeatMode( RepeatMode.OFF ).setOwnerClass( getClass().getName() )
               .build();

            populateList( lv );
         }
      }
      else
      {
         // A load is already running, so no new request is sent. A fresh start recomputes the
         // expandable flags, while a recreation keeps the restored ones; the running load's
         // broadcast fills the list.
         if ( savedInstanceState == null )
         {
            playlistIsExpandable = Playlist.isExpandable( this,
               R.array.Radio30872_track_types, R.array.Radio30872_track_files );
            needRefreshAction = playlistIsExpandable;
         }

         if ( Radio30872_PlaylistManager.isExpanding(this) )
            showRefreshProgress();
      }

      // Volume keys then adjust the music stream while this screen is shown.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityTracker.activityCreated( this );
      EulaChecker.checkEula( this );
   }

   /**
    * Item ids are visible list positions, and onContextItemSelected adds listOffset back. Nothing
    * is added for an index outside the playlist. The track info entry appears only when the item
    * exists.
    */
   @Override
   public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo )
   {
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int index = info.position + listOffset;
      if ( playlist != null && playlist.isValidIndex(index) )
      {
         AudioItem item = playlist.getItem(index);
         if ( item != null )
         {
            menu.setHeaderTitle(item.getTitle());

            menu.add( CTX_MENU_TRACK_INFO, info.position, 0,
               R.string.audio_context_menu_track_info );
         }
         else
         {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if ( ringtoneEnabled )
            menu.add( CTX_MENU_SET_AS_RINGTONE, info.position, 0,
               R.string.audio_context_menu_ringtone );

         if ( notificationSoundEnabled )
            menu.add( CTX_MENU_SET_AS_NOTIFICATION_SOUND, info.position, 0,
               R.string.audio_context_menu_notification_sound );

         if ( alarmSoundEnabled )
            menu.add( CTX_MENU_SET_AS_ALARM_SOUND, info.position, 0,
               R.string.audio_context_menu_alarm_sound );

         if ( shareEnabled )
            menu.add( CTX_MENU_SHARE, info.position, 0,
               R.string.audio_context_menu_share );
      }
   }

    /**
     * Each dialog is created once per id and then reused. Its contents are filled each time it is
     * shown by onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        final Dialog dialog;
        final ProgressDialog progressDialog;

        switch(id)
        {
            case DIALOG_ABOUT:
                dialog = AboutDialogBuilder.createAboutDialog(Radio30872.this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(Radio30872.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new Radio30872TrackInfoCancelListener(this))
                        .create();

                break;

            case DIALOG_GETTING_TRACK_INFO:
                dialog = progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

   /**
    * The share item either gets a share intent built at menu creation time or is removed. The
    * refresh item is kept only when needRefreshAction is set, and a deferred progress request is
    * applied once it exists.
    */
   @Override
   public boolean onCreateOptionsMenu( Menu menu )
   {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate( R.menu.radio_list_options_menu, menu );

      if ( shareActionEnabled )
      {
         MenuItem shareItem = menu.findItem(R.id.share);
         if ( shareItem != null )
         {
            ShareActionProvider provider =
               (ShareActionProvider)shareItem.getActionProvider();
            provider.setShareHistoryFileName( "share_history.xml" );
            provider.setShareIntent( createShareIntent() );
         }
      }
      else
      {
         menu.removeItem( R.id.share );
      }

      inflater.inflate( R.menu.default_options_menu, menu );

      if ( needRefreshAction )
      {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if ( progressOnActionReady )
         {
            showRefreshProgress();
         }
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels any running metadata load and drops the service, item and image references.
    */
   @Override
   protected void onDestroy()
   {
      ActivityTracker.activityDestroyed( this );

      super.onDestroy();

      if ( currentTask != null )
      {
         currentTask.cancel( true );
         currentTask = null;
      }

      trackInfoItem = null;
      audioService = null;
      controlsAnimator.stop();

      if ( artView != null )
      {
         artView.setImageDrawable( null );
         artView.setBackgroundDrawable( null );
         artView = null;
      }
   }

   /**
    * A negative index is not played; the superclass still gets the click.
    */
   @Override
   protected void onListItemClick( ListView l, View v, int position, long id )
   {
      // position is the visible position in the list view
      int index = listOffset + position;
      if ( index >= 0 )
      {
         playTrack( index );
      }

      super.onListItemClick(l, v, position, id);
   }

   /**
    * The shuffle items, and repeat items when there is no playlist, leave handled false. They are
    * therefore also passed on to ActionBarHelper and the superclass.
    */
   @Override
   public boolean onOptionsItemSelected( MenuItem item )
   {
      boolean handled = true;

      switch ( item.getItemId() )
      {
         case R.id.stop:
            if ( audioService != null )
            {
               Intent stopIntent = new Intent( audioService.getStopAction(), null,
                  this, audioService.getClass() );
               startService(stopIntent);
            }
            break;

         case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            break;

         case R.id.share:
            Intent sendIntent = createShareIntent();
            startActivity(sendIntent);
            break;

         case R.id.shuffle_mode_on:
            setPlaylistMode( ShuffleMode.SHUFFLE, null );
            handled = false;
            break;

         case R.id.shuffle_mode_off:
            setPlaylistMode( ShuffleMode.SEQUENTIAL, null );
            handled = false;
            break;

         case R.id.repeat_mode_off:
            if ( playlist != null )
            {
               setRepeatMode( RepeatMode.OFF, null );
            }
            else
            {
               handled = false;
            }
            break;

         case R.id.repeat_mode_single:
            if ( playlist != null )
            {
               setRepeatMode( RepeatMode.ONE_TRACK, null );
            }
            else
            {
               handled = false;
            }
            break;

         case R.id.repeat_mode_all:
            if ( playlist != null )
            {
               setRepeatMode( RepeatMode.ALL_TRACKS, null );
            }
            else
            {
               handled = false;
            }
            break;

         case R.id.goto_current_track:
            if ( playlist != null )
            {
               AudioService service = audioService;
               // Jumps only when the service holds a matching playlist with a track loaded. For
               // example, current index 7 with listOffset 0 selects row 7. In any other case a
               // toast appears.
               if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded())
               {
                  // Show the row of the track that the service plays.
                  getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                  return true;
               }
            }

            Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG )
               .show();
            break;

         default:
            handled = false;
            break;
      }

      return handled || ActionBarHelper.handleOptionsItem(this, item)
         || super.onOptionsItemSelected(item);
   }

   /**
    * The list position is saved on every pause so populateList can restore it.
    */
   @Override
   protected void onPause()
   {
      ActivityTracker.pauseSession();
      ActivityTracker.activityPaused( this );

      super.onPause();

      saveListPosition();

      configChanging = false;
   }

   /**
    * For track info, the title falls back to track_has_no_title. Each of artist, album, year,
    * shoutcast and description is shown, with its heading and divider, only when its text is
    * non-empty, and hidden otherwise. Nothing is filled unless showingTrackInfo is set and the
    * view exists.
    */
   @Override
   protected void onPrepareDialog( int id, Dialog dialog )
   {
      super.onPrepareDialog( id, dialog );

      if ( id == DIALOG_TRACK_INFO )
      {
         if ( showingTrackInfo && trackInfoView != null )
         {
            TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if ( titleView != null )
            {
               if ( trackInfoTitle != null && trackInfoTitle.length() > 0 )
                  titleView.setText(trackInfoTitle);
               else
                  titleView.setText(getString(R.string.track_has_no_title));
            }

            View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
            View artistLineView = trackInfoView.findViewById(R.id.artist_line);
            TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if ( trackInfoArtist != null && trackInfoArtist.length() > 0 )
            {
               if ( artistHeadingView != null )
                  artistHeadingView.setVisibility(View.VISIBLE);
               if ( artistLineView != null )
                  artistLineView.setVisibility(View.VISIBLE);
               if ( artistView != null )
               {
                  artistView.setText(trackInfoArtist);
                  artistView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if ( artistHeadingView != null )
                  artistHeadingView.setVisibility(View.GONE);
               if ( artistLineView != null )
                  artistLineView.setVisibility(View.GONE);
               if ( artistView != null )
                  artistView.setVisibility(View.GONE);
            }

            View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
            View albumLineView = trackInfoView.findViewById(R.id.album_line);
            TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
            if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 )
            {
               if ( albumHeadingView != null )
                  albumHeadingView.setVisibility(View.VISIBLE);
               if ( albumLineView != null )
                  albumLineView.setVisibility(View.VISIBLE);
               if ( albumView != null )
               {
                  albumView.setText(trackInfoAlbum);
                  albumView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if ( albumHeadingView != null )
                  albumHeadingView.setVisibility(View.GONE);
               if ( albumLineView != null )
                  albumLineView.setVisibility(View.GONE);
               if ( albumView != null )
                  albumView.setVisibility(View.GONE);
            }

            View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
            View yearLineView = trackInfoView.findViewById(R.id.year_line);
            TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
            if ( trackInfoYear != null && trackInfoYear.length() > 0 )
            {
               if ( yearHeadingView != null )
                  yearHeadingView.setVisibility(View.VISIBLE);
               if ( yearLineView != null )
                  yearLineView.setVisibility(View.VISIBLE);
               if ( yearView != null )
               {
                  yearView.setText(trackInfoYear);
                  yearView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if ( yearHeadingView != null )
                  yearHeadingView.setVisibility(View.GONE);
               if ( yearLineView != null )
                  yearLineView.setVisibility(View.GONE);
               if ( yearView != null )
                  yearView.setVisibility(View.GONE);
            }

            View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 )
            {
               if ( shoutcastHeadingView != null )
                  shoutcastHeadingView.setVisibility(View.VISIBLE);
               if ( shoutcastLineView != null )
                  shoutcastLineView.setVisibility(View.VISIBLE);
               if ( shoutcastView != null )
               {
                  shoutcastView.setText(trackInfoShoutcast);
                  shoutcastView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if ( shoutcastHeadingView != null )
                  shoutcastHeadingView.setVisibility(View.GONE);
               if ( shoutcastLineView != null )
                  shoutcastLineView.setVisibility(View.GONE);
               if ( shoutcastView != null )
                  shoutcastView.setVisibility(View.GONE);
            }

            View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
            if ( trackInfoDescription != null && trackInfoDescription.length() > 0 )
            {
               if ( descriptionHeadingView != null )
                  descriptionHeadingView.setVisibility(View.VISIBLE);
               if ( descriptionLineView != null )
                  descriptionLineView.setVisibility(View.VISIBLE);
               if ( descriptionView != null )
               {
                  descriptionView.setText(trackInfoDescription);
                  descriptionView.setVisibility(View.VISIBLE);

                  ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if ( scrollview != null )
                  {
                     // Posted so it runs after the dialog's layout pass.
                     scrollview.post(new Radio30872ScrollRunnable(this, scrollview));
                  }
               }
            }
            else
            {
               if ( descriptionHeadingView != null )
                  descriptionHeadingView.setVisibility(View.GONE);
               if ( descriptionLineView != null )
                  descriptionLineView.setVisibility(View.GONE);
               if ( descriptionView != null )
                  descriptionView.setVisibility(View.GONE);
            }
         }
      }
      else if ( id == DIALOG_GETTING_TRACK_INFO  )
      {
         // Starts the metadata load for trackInfoItem. Live streams go through a URL task, assets
         // through an asset file descriptor, and other items through a file task on the URI. The
         // task is kept in currentTask so onDestroy can cancel it.
         AudioItem item = trackInfoItem;
         if ( item != null )
         {
            PlayerMode meta = item.getType();
            if ( meta.isLiveStream() )
            {
               trackInfoItem = item;
               UrlLoadCallback loadCb = new UrlLoadCallback( this, item );
               UrlLoadTask urlLoadTask = new UrlLoadTask( loadCb );
               currentTask = urlLoadTask;
               urlLoadTask.execute( item.getUri() );
            }
            else
            {
               trackInfoItem = item;

               LoaderCallback loadCb = new LoaderCallback( this, item );
               if ( item.isAsset() )
               {
                  MetadataLoadTask loadTask = new MetadataLoadTask( loadCb );
                  currentTask = loadTask;
                  try
                  {
                     String filename = item.getUri();
                     // For example, folder "F" and URI "a.mp3" give "F/a.mp3". A null or empty
                     // folder leaves the URI unchanged.
                     String folder = playlist != null ? playlist.getFolder() : "Radio30872/radio_playlist_263172_271569_30872";
                     if ( folder != null && !"".equals(folder) )
                        filename = folder + "/" + filename;
                     loadTask.execute( getAssets().openFd(filename) );
                  }
                  catch ( IOException e )
                  {
                     // A missing asset clears the task and item, and the error is shown through
                     // the handler.
                     e.printStackTrace();
                     currentTask = null;
                     trackInfoItem = null;
                     if ( handler != null )
                     {
                        handler.post(new ItemErrorRunnable(this, item));
                     }
                  }
               }
               else
               {
                  FileLoadTask loadTask = new FileLoadTask( loadCb );
                  currentTask = loadTask;
                  loadTask.execute( item.getUri() );
               }
            }
         }
         else
         {
            if ( handler != null )
            {
               // The dialog was shown with no item, so an error is posted instead of a load.
               handler.post( new LoadErrorRunnable(this) );
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu( Menu menu )
   {
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Only for expandable playlists. After an expansion the playlist is expanded again; after a
    * save it is reloaded with a one-day age limit. Any other status leaves the playlist as is.
    */
   @Override
   protected void onRestart()
   {
     super.onRestart();

     if ( playlistIsExpandable )
     {
         ActivityTracker.restartSession();

        PlaylistStatus status = Radio30872_PlaylistManager.getStatus(this);
        if ( status == PlaylistStatus.EXPANDED )
        {
           expandPlaylist();
        }
        else if ( status == PlaylistStatus.SAVED )
        {
           long maxAgeMillisecs = 24 * 60 * 60 * 1000; // 1 day
           loadPlaylist( maxAgeMillisecs );
        }
     }
   }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied to the list in onResume, then cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

   @Override
   protected void onResume()
   {
      super.onResume();

      if ( listState != null )
      {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }

      ActivityTracker.activityResumed( this );
   }

   @Override
   public Object onRetainNonConfigurationInstance()
   {
      configChanging = true;
      return super.onRetainNonConfigurationInstance();
   }


   /**
    * Writes the keys onCreate reads back. The fetched item is written only when non-null, so its
    * absence reads back as null.
    */
   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      ListView lv = getListView();
      listState = lv.onSaveInstanceState();
      outState.putParcelable("listState", listState);
      if ( trackInfoItem != null )
         outState.putParcelable("GettingTrackInfo", trackInfoItem);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is read only while the dialog is shown; otherwise the last stored value
      // is written.
      if ( showingTrackInfo && trackInfoView != null )
      {
         View scrollview = trackInfoView.findViewById(R.id.scrollview);
         if ( scrollview != null )
         {
            trackInfoScrollY = scrollview.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", progressOnActionReady);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
      outState.putString("StatusText", statusText);
   }

   /**
    * Binds the audio service unless bound or already requested, and binds the cache service unless
    * connected. It registers the three receivers that onStop later removes, then refreshes the
    * time display.
    */
   @Override
   protected void onStart()
   {
      super.onStart();

      ActivityTracker.activityStarted(this);
      ActionBar actionBar = getSupportActionBar();
      ActionBarHelper.applyAccentColor( actionBar, themeId );

      // Load the most recent playback type:
      playbackMode = PodcastPreferences.getPlayerMode( Radio30872.this );

      if( !serviceBound && !bindRequested )
      {
         bindRequested = true;

         // Binds with a START action so the service can tell this start from a play request.
         Intent intent = new Intent( "andromeda.galaxy.top.hindi.de.audio.action.START", null,
            this, AudioService.class );
         intent.putExtra( "andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3 );
         bindService( intent, audioServiceConnection, Context.BIND_AUTO_CREATE );
      }
      if ( !cacheConnected )
      {
         // Bind the audio cache service; its connection sets cacheConnected
         bindService( new Intent( this, AudioCacheService.class ), cacheServiceConnection, BIND_AUTO_CREATE );
      }

      if ( audioServiceReceiver == null )
      {
         IntentFilter filter = new IntentFilter(
            "andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED" );
         filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
         filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
         filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Radio30872$AudioServiceReceiver(this);
         if ( audioServiceReceiver != null )
         {
            AppReceivers.register(this, audioServiceReceiver, filter );
         }
      }

      if ( setRingtoneReceiver == null )
      {
         IntentFilter filter = new IntentFilter(
            "andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET" );
         filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new Radio30872$SetRingtoneReceiver(this);
         if ( setRingtoneReceiver != null )
         {
            AppReceivers.register(this, setRingtoneReceiver, filter );
         }
      }

      if ( playlistManagerReceiver == null )
      {
         IntentFilter filter = new IntentFilter(
            "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.PLAYLIST_LOADED" );
         filter.addAction("andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Radio30872$PlaylistManagerReceiver(this);
         if ( playlistManagerReceiver != null )
         {
            AppReceivers.register(this, playlistManagerReceiver, filter );
         }
      }

      updateTimeDisplay();
   }

    /**
     * Saves an expandable playlist unless a save is already running. It cancels the pending task,
     * unbinds both services and unregisters the receivers. Cached view fields are cleared so they
     * are looked up again after the next start.
     */
    @Override
    protected void onStop() {
        super.onStop();

      if ( playlistIsExpandable && !Radio30872_PlaylistManager.isSaving(this) )
         savePlaylist();

        if ( pendingTask != null )
        {
           pendingTask.cancel(true);
           pendingTask = null;
        }

        if ( serviceBound )
        {
           unbindService(audioServiceConnection);
           serviceBound = false;
           // Reset so the next onStart binds again.
           bindRequested = false;
        }
        if ( cacheConnected )
        {
           unbindService(cacheServiceConnection);
           cacheConnected = false;
        }

        if ( audioServiceReceiver != null )
        {
           unregisterReceiver(audioServiceReceiver);
           audioServiceReceiver = null;
        }

        if ( setRingtoneReceiver != null )
        {
           unregisterReceiver(setRingtoneReceiver);
           setRingtoneReceiver = null;
        }

        if ( playlistManagerReceiver != null )
        {
           unregisterReceiver(playlistManagerReceiver);
           playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.stopSession();
    }

   @Override
   protected void onUserLeaveHint()
   {
   }

   /**
    * Null until the cache service connection has delivered the service.
    */
   public AudioCacheService getAudioCacheService() {
      return audioCacheService;
   }
}
