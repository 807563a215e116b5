/*
 * Shows a radio playlist in a list and drives a bound AudioService by sending it intents built
 * from the service's own action strings. onCreate either builds the playlist from resource arrays
 * or asks the playlist manager service to load or expand it. onStart binds the audio and cache
 * services and registers three receivers that call back into the package-private fields and static
 * helpers below; onStop undoes all of this. Shuffle and repeat choices persist in a shared
 * preferences file and the list scroll position in the activity's own preferences. Dialog 3 loads
 * track metadata in a background task; dialog 2 renders the trackInfo fields.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

public class Radio30884 extends SherlockListActivity implements OnClickListener, CacheOwner
{
	/**
	 * -1 means the accent color hasn't been read yet; onCreate fills it in once.
	 */
	int themeStyle = -1;

	private PlayerMode playerMode = PlayerMode.STREAM;

	/**
	 * The activity's playlist. It is shared with the receivers and replaced whenever a
	 * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast arrives.
	 */
	Playlist playlist = null;
	/**
	 * True when the track resource arrays need expanding by the playlist manager. It picks the
	 * load path in onCreate, gates work in onRestart and onStop, and survives recreation through
	 * the saved state.
	 */
	private boolean playlistExpandable;

	private Radio30884$PlaylistManagerReceiver playlistManagerReceiver = null;

	/**
	 * Keeps the refresh item in the options menu; onCreateOptionsMenu removes the item when this
	 * is false.
	 */
	private boolean needRefreshAction = false;

	private MenuItem refreshMenuItem = null;
	/**
	 * Records a request to show refresh progress made before the menu item existed, so
	 * onCreateOptionsMenu can apply it later.
	 */
	private boolean refreshPending = false;

	AudioCacheService audioCacheService = null;

	/**
	 * Whichever metadata task onPrepareDialog started for dialog 3, kept so onDestroy can cancel
	 * it.
	 */
	Cancelable resolveTask = null;
	
	boolean showingTrackInfo = false;
	int trackInfoScrollY = 0;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. A non-null value in saved state tells onCreate that a
	 * media view was open.
	 */
	AudioItem trackInfoItem = null;
	private View trackInfoView = null;

	AudioService audioService = null;
	private Radio30884$AudioServiceReceiver audioServiceReceiver = null;
	CacheStore audioCacheData = null;
	boolean audioCacheBound = false;
	private boolean configChanging = false;

	private Radio30884$SetRingtoneReceiver ringtoneReceiver = null;

	/**
	 * These view references are looked up lazily. trackTitleView is set to null in playItem and
	 * onStop so the next setTrackTitle finds the view again, and updateNowPlaying uses that null
	 * as its cue to refresh the title.
	 */
	private TextView trackTitleView = null;
	private ImageView albumArtView = null;
	SeekBar seekBar = null;
	TextView currentTimeView = null;

	private ImageButton playButton = null;
	private ImageButton pauseButton = null;
	private ImageButton stopButton = null;

	/**
	 * Last text passed to setTrackTitle, set even when no view was found. The receivers compare it
	 * with the no-track string, and it survives recreation.
	 */
	String statusText = null;
	private Toast statusToast = null;

	private Cancelable backgroundTask = null;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where the list view
	 * exists to take it.
	 */
	private Parcelable listState = null;

	private ServiceConnection audioConnection = new RadioPlaybackServiceConnection(this);
	private ServiceConnection audioCacheConnection = new RadioCacheServiceConnection2(this);
	/**
	 * onStart binds only when neither serviceBound nor serviceBinding is set; onStop clears both
	 * after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	boolean timeHidden = false;

	private boolean shareProviderEnabled = false;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	private final Handler uiHandler = new Handler();

	/**
	 * Added to adapter positions to get playlist indexes and subtracted to go back. It stays 0 in
	 * this class, so list positions equal playlist indexes.
	 */
	private int listOffset = 0;

	/**
	 * Started by startBlinking while paused. stopBlinking stops it and shows the time view again.
	 */
	RepeatingTask progressTimer = new RepeatingTask(new VisibilityBlinkRunnable2(this));
	/**
	 * updateNowPlaying posts this to the time view one second later while the service is playing.
	 */
	Runnable timeUpdater = new ProgressUpdateRunnable7(this);

	// Static helpers used by the receiver and callback classes.

	static String formatTime(int position)
	{
		return TimeFormatter.format(position);
	}

	static void refreshListAdapter(Radio30884 radio, ListView listView)
	{
		radio.updateListAdapter(listView);
	}

	static boolean isSeekEnabled()
	{
		return false;
	}

	public AudioCacheService getAudioCacheService()
	{
		return audioCacheService;
	}

	/**
	 * True only when the cache service is bound, the location is non-empty, and the cache's path
	 * for it exists on disk.
	 */
	static boolean isCached(Radio30884 radio, String location)
	{
		return radio.audioCacheService != null && location != null && location.length() > 0
				&& new File(radio.audioCacheService.getCachedPath(location)).exists();
	}

	// Hands the given playlist to the audio service, keeping the service's current track selected.
	static void syncServicePlaylist(Radio30884 radio, Playlist playlist)
	{
		if (radio.audioService != null && playlist != null)
		{
			Playlist currentPlaylist = radio.audioService.getPlaylist();
			
			// A service that has no playlist yet simply receives the new one below, with no index
			// or state carried over.
			if (currentPlaylist != null)
			{
				Playlist.prepareCompare();
				// When the contents already match the activity's playlist, the index mapping is
				// skipped and only the player state is copied.
				if (!currentPlaylist.contentEquals((Object)radio.playlist))
				{
					// A playlist with a different identity means the service is busy with
					// something else, so nothing is handed over.
					if (!currentPlaylist.isSamePlaylist(playlist))
						return;

					int currentIndex = currentPlaylist.getCurrentIndex();
					// The service's playlist index is trusted only while it still points at the
					// item the service is playing. Otherwise the playing item is looked up in the
					// new playlist, first by equality and then by location. For example, if the
					// service plays item X at index 3 and X sits at index 5 in the new list, index
					// 5 is selected.
					if (currentIndex == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(currentIndex), radio.audioService.getCurrentItem()))
					{
						AudioItem currentTrack = radio.audioService.getCurrentItem();
						if (currentTrack != null)
						{
							currentIndex = playlist.indexOf(currentTrack);
							if (currentIndex == -1)
								currentIndex = playlist.indexOfLocation(currentTrack.getLocation());
						}
						else
							currentIndex = -1;
					}

					// A failed lookup (-1) is rejected by isValidIndex, so the new playlist keeps
					// its own current index.
					if (playlist.isValidIndex(currentIndex))
					{
						playlist.setCurrentIndex(currentIndex);
					}
				}
				
				playlist.setPlayerState(radio.audioService.getState());
			}
			
			// This runs whenever the service is bound, including the content-equal case, so the
			// service always ends up holding this playlist object.
			radio.audioService.setPlaylist(playlist);
			radio.audioService.syncState();
		}
	}

	/**
	 * Also requires isPlaylistActive, so "playing" only shows the pause button when the service
	 * holds this playlist.
	 */
	static void showPlayState(Radio30884 radio, boolean playing)
	{
		radio.updatePlayButtons(playing);
	}

	static boolean isTimeDisplayEnabled()
	{
		return true;
	}

	static boolean isNowPlayingEnabled()
	{
		return true;
	}

	static AudioItem clearTrackInfoItem(Radio30884 radio)
	{
		radio.trackInfoItem = null;
		return null;
	}

	static boolean isCacheEnabled()
	{
		return false;
	}

	static int resetTrackInfoScroll(Radio30884 radio)
	{
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode defaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	static Cancelable clearResolveTask(Radio30884 radio)
	{
		radio.resolveTask = null;
		return null;
	}

	static void showTrackTitle(Radio30884 radio, String title)
	{
		radio.setTrackTitle(title);
	}

	static void showTimeText(Radio30884 radio, String text)
	{
		radio.setTimeText(text);
	}

	/**
	 * Both the timer and the time view must exist. The view is made visible so it stays shown
	 * whatever state the timer left it in.
	 */
	static void stopBlinking(Radio30884 radio)
	{
		if (radio.progressTimer != null && radio.currentTimeView != null)
		{
			radio.progressTimer.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike the receivers' Preparing path, this looks the seek bar up again when the cached
	 * reference was dropped.
	 */
	static void resetProgress(Radio30884 radio)
	{
		if (radio.seekBar == null)
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		if (radio.seekBar != null)
			radio.seekBar.setProgress(0);
		radio.setTimeText("0:00");
	}

	// Starts the timer used while playback is paused.
	static void startBlinking(Radio30884 radio)
	{
		if (radio.progressTimer != null)
			radio.progressTimer.start();
	}

	static CacheStore clearAudioCacheData(Radio30884 radio)
	{
		radio.audioCacheData = null;
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		ActivityTracker.backPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	 public void onClick(View v)
	 {
		if (v != null)
		{
			switch (v.getId())
			{
			// The playlist is handed to the service first so TRACK_INDEX refers to this playlist;
			// with no playlist it falls back to index 0. PLAYER_TYPE 3 matches the value onStart
			// binds with.
			case R.id.play:
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.syncState();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					
					startService(intent);
				}
				break;
				
			case R.id.pause:
				if (audioService != null)
				{
			    	Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
				
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.prev:
				// isPlaylistActive implies audioService is non-null. When the service holds this
				// playlist it moves the track; otherwise only the local cursor moves and the list
				// is redrawn.
				if (isPlaylistActive())
				{
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				break;
				
			case R.id.next:
				if (isPlaylistActive())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceMode.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				break;
				
			case R.id.indicator_shuffle_box:
	        	// This toggles between the two shuffle modes, reading the current one from
	        	// preferences first as getPlaylistMode does.
	        	if (getPlaylistMode() == ShuffleMode.SEQUENTIAL)
	        	{
	        		setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
	        	}
	        	else
	        	{
	        		setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
	        	}
				break;

			case R.id.indicator_repeat_box:
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. With no
				// playlist the mode counts as OFF, so the first tap selects ONE_TRACK.
				RepeatMode playerRepeat = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (playerRepeat)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				 break;
			}
		} 			
	 }

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// onCreateContextMenu uses the adapter position as the item id and the action as the group
		// id.
		int itemId = item.getItemId();
		if (itemId == -1)
			return super.onContextItemSelected(item);

		// Converts the adapter position into a playlist index.
		int position = listOffset + itemId;
		switch (item.getGroupId())
		{
		case 1:
			if (ringtoneEnabled)
				setRingtone(position, RingtoneManager.TYPE_RINGTONE);
			break;
			
		case 2:
			if (notificationEnabled)
				setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			break;
			
		case 3:
			if (alarmEnabled)
				setRingtone(position, RingtoneManager.TYPE_ALARM);
			break;
			
		// Shares a text description of the chosen item. If the description comes back empty, a
		// "listening to" line with the app title is shared instead.
		case 4:
			if (shareEnabled)
			{
				Intent intent = null;
				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null)
					{
						String text = describeItem(selectedItem);
						if (text.length() == 0)
							text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
						
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, text);
					}
					else
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				
				if (intent != null)
					startActivity(intent);
			}
			break;
			
		// trackInfoItem must be set before showDialog(3), because onPrepareDialog reads it to
		// choose and start the metadata task.
		case 6:
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.getItem(position);
				if (selectedItem != null)
				{
					selectedItem.getTrackType().isLiveStream();
					trackInfoItem = selectedItem;
					showDialog(3);
				}
			}
			break;
			
		case 11:
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.getItem(position);
				// Caching is offered only for cacheable, non-live items. A bound cache service is
				// called directly; otherwise a DOWNLOAD intent starts the service. The last
				// argument and AUTOPLAY are true here and false in group 12.
				if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
				{
					if (audioCacheService != null)
					{
						audioCacheService.download(selectedItem.getLocation(), false, true);
					}
					else
					{
						Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
						intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedItem.getLocation());
						intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
			}
			break;
			
		case 12:
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.getItem(position);
				if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
				{
					if (audioCacheService != null)
					{
						audioCacheService.download(selectedItem.getLocation(), false, false);
					}
					else
					{
						Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
						intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedItem.getLocation());
						intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
			break;
			
		case 13:
			// Cancelling needs a bound cache service; without one nothing happens.
			if (playlist != null && audioCacheService != null)
			{
				AudioItem selectedItem = playlist.getItem(position);
				if (selectedItem != null)
					audioCacheService.cancelDownload(selectedItem.getLocation());
			}
			break;
			
		case 14:
			playItem(position);
			break;
			
		case 15:
			playItem(position);
			break;
			
		case 16:
			// Acts only when this row is the service's current track in this same playlist.
			// Auto-resume is turned off before the pause is sent.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
			{
				audioService.syncState();
				audioService.setAutoResume(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
			
		case 17:
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
			{
				audioService.syncState();
				audioService.setAutoResume(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
			
		case 18:
			if (audioService != null && playlist != null)
			{
				boolean cacheChanged;
				// For the playing row, the player is released before the cached value is reset.
				// For any other row only the value under that position's cache key is set to 0,
				// and only when the cache service is bound. The list is redrawn only if something
				// changed.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.syncState();
					audioService.setAutoResume(false);
					audioService.releasePlayer();
					if (audioCacheService != null)
						audioCacheService.putInt(playlist.getCacheKey(position), 0);
					cacheChanged = true;
				}
				else if (audioCacheService != null)
				{
					audioCacheService.putInt(playlist.getCacheKey(position), 0);
					cacheChanged = true;
				}
				else
					cacheChanged = false;
				
				if (cacheChanged)
				{
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;
			
		case 19:
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.getItem(position);
				if (selectedItem != null)
				{
					// Deletion goes to the bound cache service directly, or else to a DELETE
					// intent that starts it.
					if (audioCacheService != null)
					{
						audioCacheService.deleteItem(selectedItem.getLocation());
					}
					else
					{
						Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
						intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedItem.getLocation());
						startService(intent);
					}
				}
			}
			break;
			
		default:
			return super.onContextItemSelected(item);
		}
		
		// Every handled group reports the event as consumed, even when its guard did nothing.
		return true;
	}

	/**
	 * Builds "title (album, artist, year)" with empty parts left out, optionally followed by the
	 * location, then wraps it in the listening_to string. For example, title "Song", album "A", no
	 * artist and year "1999" give "Song (A, 1999)". Without a title only the location is used and
	 * shareWithLocation is not consulted. A null item formats an empty string.
	 */
	private String describeItem(AudioItem item)
	{
		String describe = "";
		if (item != null)
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				describe = title;
								
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				if (hasAlbum || hasArtist || hasYear)
				{
					describe += " (";
					if (hasAlbum)
					{
						describe += album;
						if (hasArtist)
						{
							describe += ", " + artist;
							if (hasYear)
								describe += ", " + year;
						}
						else if (hasYear)
							describe += ", " + year;
					}
					else if (hasArtist)
					{
						describe += artist;
						if (hasYear)
							describe += ", " + year;
					}
					else if (hasYear)
					{
						describe += year;
					}
					describe += ")";
				}

				if (item.shareWithLocation())
				{
					if (describe.length() > 0)
						describe += " ";
					describe += item.getLocation();
				}
			}
			else
			{
				String filename = item.getLocation();
				if (filename != null && filename.length() > 0)
					describe = item.getLocation();
			}
		}
		
		describe = getString(R.string.listening_to, describe);
		
		return describe;
	}

	/**
	 * Requires mounted external storage, a valid index and a non-live item. The request goes to
	 * SetRingtoneService with the item, the playlist folder and the type; any reply arrives as a
	 * broadcast to SetRingtoneReceiver.
	 */
	private void setRingtone(int position, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			AudioItem item = null;
			if (playlist != null)
			{
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						TelephonyManager telManager;
						
						telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// Only a device whose phone type is NONE is refused, and only for
						// TYPE_RINGTONE; a null TelephonyManager counts as able. Notification and
						// alarm sounds are always allowed.
						boolean canUseRingtone = !(telManager != null && telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
						if (!canUseRingtone && ringtoneType == RingtoneManager.TYPE_RINGTONE)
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
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} 
		else 
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The playlist manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate and
	 * onRestart pass 24 hours (86,400,000 ms), or 0 when restoring track info.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent;
		
		intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.action.LOAD", null, this, Radio30884_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30884_playlist.json");
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * The adapter is created once; later calls swap in the current playlist. The scroll position
	 * saved by saveListPosition under listIndex and listTop is then restored.
	 */
	private void updateListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30884));
			}
			else
			{
				PlaylistAdapter adapter;
				adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			
			SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
			if (settings != null)
			{
				int listIndex = settings.getInt("listIndex", 0);
				int offset = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, offset);
			}
		}
	}
	
	/**
	 * Updates both the activity's and the service's playlist, then stores the mode's name under
	 * PLAYLIST_MODE in the file getPlaylistMode reads. commit writes synchronously.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage)
	{
		if (playlist != null)
			playlist.setShuffleMode(shuffleMode);
		
		Playlist audioPlaylist = null;
		if (audioService != null)
			audioPlaylist = audioService.getPlaylist();
		if (audioPlaylist != null)
		{
			audioPlaylist.setShuffleMode(shuffleMode);
		}
		
		SharedPreferences settings = null;
		settings = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Activity.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				String modeName = shuffleMode.name();
				editor.putString("PLAYLIST_MODE", modeName);
				editor.commit();
			}
		}
	
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}
	
	/**
	 * Loaded or expanded playlists are given RepeatMode.OFF by the receiver, whatever value is
	 * stored here.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		
		SharedPreferences settings = null;
		settings = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Activity.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}
	
	/**
	 * One Toast is reused, so repeated taps update its text instead of creating another toast each
	 * time.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null)
			{
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	private void updatePlayButtons(boolean playState)
	{
		// The play button hides and the pause button shows only when playing and the service holds
		// this playlist.
		boolean isPlaying = playState && isPlaylistActive();
		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The current index is set before anything is checked, so it stays moved even if the adapter
	 * has no item there. The item is read through the list adapter, which must already be set.
	 */
	private void playItem(final int trackIndex)
	{
		
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}
		
		boolean errorFound = false;

		
		AudioItem selectedItem = null;
		if (!errorFound)
		{
			selectedItem = (AudioItem)getListAdapter().getItem(trackIndex);
			if (selectedItem == null)
			{
        		errorFound = true;
			}
		}
		
		if (!errorFound && audioService != null)
		{
			
			audioService.setPlaylist(playlist);
			audioService.syncState();

			// Auto-resume is disabled, the play intent carries the chosen index, and
			// trackTitleView is cleared so that updateNowPlaying refreshes the title.
			audioService.setAutoResume(false); 

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackIndex);
			
			
			startService(intent);
			
			trackTitleView = null;
			
			// If not yet bound, the same play intent is used to bind, and the connection object
			// takes over; otherwise the display is refreshed immediately.
			if (!serviceBound)
			{
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}

		}
	}

	void setTimeText(String text)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}
	
	private String getRingtoneTypeName(int ringtoneType)
	{
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
			
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
			
		default:
			// Callers pass only the three RingtoneManager types used by setRingtone; any other
			// value throws.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * statusText is updated even when the title view can't be found yet.
	 */
	private void setTrackTitle(String title)
	{
		this.statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	/**
	 * Asks the playlist manager to fill a playlist descriptor from the track resource arrays and
	 * save it afterwards, and shows the refresh spinner until PLAYLIST_EXPANDED or ERROR arrives.
	 * The local playlist shadows the field, which the receiver replaces only when expansion
	 * finishes. A failed build leaves the current playlist and just redraws the list.
	 */
	final void expandPlaylist()
	{
		Intent intent;
		
		intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.action.EXPAND", null, this, Radio30884_PlaylistManager.class);
	
		
		PlaylistBuilder builder = new PlaylistBuilder(this).setId("Radio30884/radio_playlist_263172_271569_30884");
		
		Playlist playlist = builder
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setShuffleMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
		if (playlist != null)
		{
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30884_track_files);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30884_track_titles);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30884_track_descriptions);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30884_track_types);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30884_playlist.json");
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(Radio30884.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * The stored PLAYLIST_MODE takes precedence, then the playlist's mode, then the service's,
	 * then SEQUENTIAL. The stored text must be a constant name; setShuffleMode writes name(), so
	 * its values round-trip.
	 */
	final ShuffleMode getPlaylistMode()
	{
		String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Activity.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		ShuffleMode playlistMode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
		if (playlistMode == null)
		{
			if (playlist != null)
				playlistMode = playlist.getShuffleMode();
			else if (audioService != null)
				playlistMode = audioService.getShuffleMode();
			else
				playlistMode = ShuffleMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	/**
	 * Saves the first visible row and its pixel offset from the top (0 when the list has no
	 * children) for updateListAdapter to restore, along with the player state and current track.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int offset = (v == null) ? 0 : v.getTop();  

		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);
				
				if (playlist != null)
				{
					PlaybackState playerState = playlist.getPlayerState();
					editor.putString("playerState", playerState.name());
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * The check that gates nearly all UI updates: the service is bound, a playlist exists, and
	 * both refer to the same playlist.
	 */
	final boolean isPlaylistActive()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Prefers the service's now-playing text, ignoring the no-track placeholder, and appends the
	 * location when the item allows it. Otherwise it describes the playlist's current item. An
	 * empty result falls back to the app title.
	 */
	private Intent buildShareIntent()
	{
		String text = "";
		
		if (audioService != null && audioService.hasTrack())
		{
			String track = audioService.getNowPlayingText();
			if (track == null || track.length() == 0 || track.equals(getString(R.string.no_track)))
				text = "";
			else
				text = getString(R.string.listening_to, track);
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (item.shareWithLocation())
				{
					if (text.length() > 0)
						text += " ";
					text += item.getLocation();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			text = describeItem(playlist.getCurrentItem());
		}
		
		if (text.length() == 0)
			text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
			
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}
	
	/**
	 * Before the menu exists, the request is kept in refreshPending and applied by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else
		{
			refreshPending = true;
		}
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}
	
	final void updateNowPlaying()
	{
		// Nothing changes unless the service holds this playlist. The title is set only when
		// trackTitleView is null; a position of -1 means none and shows 0:00.
		if (audioService != null && isPlaylistActive())
		{
			if (audioService.hasTrack())
			{
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				
				int position = audioService.getPosition();
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00");
				}
				
				if (audioService.isPlaying() && currentTimeView != null)
				{
					// While playing, timeUpdater is scheduled one second out to keep the time
					// moving.
					currentTimeView.postDelayed(timeUpdater, 1000);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			
			updatePlayButtons(audioService.isPlaying());
			
		}
	}
	
	/**
	 * Sends the current playlist to the manager to write to the same JSON file that loadPlaylist
	 * reads.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.action.SAVE", null, this, Radio30884_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30884_playlist.json");
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.audio_list);
		
		ViewStub causeView = (ViewStub) findViewById(R.id.music_controls);
		if (causeView != null)
		{
			causeView.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated controls keep the id from their own layout.
			causeView.setInflatedId(-1);
			View view = causeView.inflate();

			if (view == null)
			{
				causeView.setVisibility(View.GONE);
			}
		}	

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		if (themeStyle == -1)
			themeStyle = ActionBarHelper.getAccentColor(this);
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			ActionBarHelper.setHomeEnabled(actionbar, false);

			ActionBarHelper.applyAccentColor(actionbar, themeStyle);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);
		
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			frostingView.setBackgroundColor(0x7F333333);
		}
		
		boolean restoredMediaView = false;
		
		if (savedInstanceState != null)
		{
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A media view counts as restored if an info request was in flight or the info dialog
			// was showing.
			restoredMediaView = this.trackInfoItem != null ? true : this.showingTrackInfo;
			
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
				setTrackTitle(this.statusText);

			this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// If the manager is already loading, for example after recreation, the activity waits for
		// its broadcast. Otherwise an expandable playlist is loaded from the saved file and a
		// fixed one is built straight from the resource arrays.
		if (!Radio30884_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio30884_track_types, R.array.Radio30884_track_files);
			
			if (playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist((!showingTrackInfo && !restoredMediaView ? 24 * 60 * 60 * 1000L : 0L));
			}
			else
			{
				playlist = new PlaylistBuilder(this).setId("Radio30884/radio_playlist_263172_271569_30884")
						.setTracks(this, R.array.Radio30884_track_files, R.array.Radio30884_track_titles,
								R.array.Radio30884_track_descriptions, R.array.Radio30884_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setShuffleMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				updateListAdapter(lv);
			}
		}
		else
		{
			// Only a fresh start recomputes expandability; after recreation the saved state
			// already restored it.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio30884_track_types, R.array.Radio30884_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			
			if (Radio30884_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.activityCreated(this);
		
		EulaChecker.checkEula(this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

		// menuInfo must be an AdapterContextMenuInfo from the list registered in onCreate.
		int position = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// Every entry uses the adapter position as its id, which onContextItemSelected
				// turns back into a playlist index.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
					
			if (ringtoneEnabled)
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogId)
	{

	  Dialog d = null;
	  switch (dialogId)
	  {
	  case 0:
		  d = AboutDialogBuilder.createAboutDialog(this);
		  break;
			  
	    
	  case 2:
		  LayoutInflater inflater = LayoutInflater.from(this);
		  // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
		  // fields and scroll view.
		  trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

		  d = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
				.setOnCancelListener(new DialogCancelListener4(this)).create();
		  break;
		  
		// An indeterminate progress dialog shown while onPrepareDialog's metadata task runs.
		case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				d = progressDialog;
				
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskDialogListener2(this));
			break;
		
	  default:
		  d = super.onCreateDialog(dialogId);
	  	  break;
	  }
	  
	  return d;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The share action item is removed unless shareProviderEnabled is set; when it is, the
		// provider gets a share intent built at menu creation.
		if (shareProviderEnabled)
		{		
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
			
				Intent intent = buildShareIntent();
				shareProvider.setShareIntent(intent);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is true, and any spinner requested
		// earlier is shown now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
		
			if (refreshPending)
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
	
	@Override
	protected void onDestroy()
	{
		ActivityTracker.activityDestroyed(this);

		super.onDestroy();
		
		// A pending metadata task is cancelled so its callback doesn't act on this finished
		// activity.
		if (resolveTask != null)
		{
			resolveTask.cancel(true);
			resolveTask = null;
		}
		this.trackInfoItem = null;
        
		audioService = null;
		progressTimer.stop();
		
		// Album art drawables are released along with the view reference.
		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
    protected void onListItemClick(ListView listView, View clickedView, int position, long id)
    {
		int trackIndex = listOffset + position;
		// Negative indexes are skipped, which can only happen with a negative listOffset.
		if (trackIndex >= 0)
		{
			playItem(trackIndex);
		}
		super.onListItemClick(listView, clickedView, position, id);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch (item.getItemId())
    	{
    		case R.id.stop:
    			if (audioService != null)
    			{
    				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    				startService(intent);
    			}
    			return true;
    		
    		case R.id.refresh:
    			// The list position is saved first so updateListAdapter can restore it once the
    			// expanded playlist arrives.
    			saveListPosition();
    			expandPlaylist();
    			return true;
    			
    		case R.id.share:
    			Intent intent = buildShareIntent();
    			startActivity(intent);
    			return true;
    			
    		// The shuffle cases don't return; they fall through to
    		// ActionBarHelper.handleOptionsItem and then to the superclass.
    		case R.id.shuffle_mode_on:
    			setShuffleMode(ShuffleMode.SHUFFLE, null);
	    		break;

    		case R.id.shuffle_mode_off:
    			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
	    		break;
    		
    		case R.id.repeat_mode_off:	    		
	    		// Repeat changes need a playlist; without one the event falls through to the
	    		// shared handlers.
	    		if (playlist != null)
	    		{
	    			setRepeatMode(RepeatMode.OFF, null);
	    			return true;
	    		}
	    		break;

    		case R.id.repeat_mode_single:
	    		if (playlist != null)
	    		{
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
	    			return true;
	    		}
	    		break;

    		case R.id.repeat_mode_all:
	    		if (playlist != null)
	    		{
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			return true;
	    		}
	    		break;
	    		
    		case R.id.goto_current_track:
    			if ((playlist != null) && (audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
    			    // Show the row of the track that the service plays.
    			    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
    			    return true;
    			}
    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    			return true;
    	}
    	
    	if (ActionBarHelper.handleOptionsItem(this, item))
    		return true;
    	
    	return super.onOptionsItemSelected(item);
    }
	
	@Override
    protected void onPause()
    {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		
		super.onPause();

		// The scroll position is saved on every pause, not just before a refresh.
		saveListPosition();

		configChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		super.onPrepareDialog(dialogId, dialog);
		
		if (dialogId == 2)
		{
			// Each field shows its heading, line and text when non-empty and hides all three
			// otherwise; a missing title shows the "no title" string instead.
			if (showingTrackInfo && trackInfoView != null)
			{
				View view = trackInfoView.findViewById(R.id.title_text);
				if (view != null)
				{
					TextView textView = (TextView)view;
					if (textView != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							textView.setText(trackInfoTitle);
						}
						else
						{
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);
					if (artistTextView != null)
					{
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.VISIBLE);
					if (albumTextView != null)
					{
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.GONE);
					if (albumTextView != null)
						albumTextView.setVisibility(View.GONE);
				}
				
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.VISIBLE);
					if (yearTextView != null)
					{
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.GONE);
					if (yearTextView != null)
						yearTextView.setVisibility(View.GONE);
				}
				
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.GONE);
					if (shoutcastTextView != null)
						shoutcastTextView.setVisibility(View.GONE);
				}
				
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.VISIBLE);
					if (descriptionTextView != null)
					{
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
		
						final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
				        if (scroller != null)
				        {
				            // The scroll restore is posted so it runs on a later turn of the UI
				            // thread, after the new description text is set.
				            scroller.post(new ScrollToRunnable4(this, scroller));
				        }
				    }
				}
				else
				{
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.GONE);
					if (descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				}
			}
		}
		else if (dialogId == 3)
		{
			AudioItem item = trackInfoItem;
			if (item != null)
			{
				// Live streams get their metadata from a URL load task; other items come from an
				// asset or a file. Whichever task starts is stored in resolveTask so onDestroy can
				// cancel it.
				if (item.getTrackType().isLiveStream())
				{
					trackInfoItem = item;

					RadioMetadataCallback2 callback = new RadioMetadataCallback2(this, item);

					UrlLoadTask urlLoadTask = new UrlLoadTask(callback);
					resolveTask = urlLoadTask;
					urlLoadTask.execute(item.getLocation());
				}
				else
				{
					trackInfoItem = item;
					
					TrackInfoLoadedCallback2 callback = new TrackInfoLoadedCallback2(this, item);
					if (item.isAsset())
					{
						MetadataLoadTask metadataTask;
						metadataTask = new MetadataLoadTask(callback);
						resolveTask = metadataTask;

						AssetFileDescriptor afd;
						try 
						{
							String assetFile = item.getLocation();
							// Assets sit under the playlist folder when one is set; for example
							// folder "audio" and location "a.mp3" open "audio/a.mp3".
							String audioDirectory = (playlist != null) ? playlist.getFolder() : null;
							if (audioDirectory != null && !"".equals(audioDirectory))
								assetFile = audioDirectory + "/" + assetFile;
							
							afd = getAssets().openFd(assetFile);
						
							metadataTask.execute(afd);
						} 
						catch (IOException e)
						{
							e.printStackTrace();
							
							// If the asset can't be opened, the task and item are cleared and a
							// runnable is posted to the UI thread with the item.
							resolveTask = null;
							trackInfoItem = null;
							if (uiHandler != null)
								uiHandler.post(new TrackInfoUpdateRunnable(this, item));
						}
					}
					else
					{
						FileLoadTask fileTask;
						fileTask = new FileLoadTask(callback);
						resolveTask = fileTask;

						fileTask.execute(item.getLocation());
					}
				}
			}
			else
			{
				// With no item, an error runnable is posted instead of starting any task.
				if (uiHandler != null)
					uiHandler.post(new ShowInfoErrorRunnable(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		
		// Only expandable playlists are refreshed on restart: a finished expansion is redone, and
		// a saved playlist is reloaded if no older than 24 hours.
		if (playlistExpandable)
		{
			ActivityTracker.restartSession();

			PlaylistStatus playlistStatus = Radio30884_PlaylistManager.getStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
				
			else if (playlistStatus == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		
		this.listState = bundle.getParcelable("listState");

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.activityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
	    
		// The keys written here are read back in onCreate. The dialog's scroll offset is captured
		// only while it is showing.
		if (trackInfoItem != null)
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null)
		{
			View view;
			ScrollView scroller;
			
			view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				scroller = (ScrollView)view;
				if (scroller != null)
				{
					trackInfoScrollY = scroller.getScrollY();
					bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		
		bundle.putBoolean("StartProgressWhenActionReady", refreshPending);
		
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		ActivityTracker.activityStarted(this);
		
		ActionBarHelper.applyAccentColor(getSupportActionBar(), themeStyle);
		
		playerMode = PodcastPreferences.getPlayerMode(this);

        // The audio service is bound at most once, with the START action and PLAYER_TYPE 3. onStop
        // unbinds it and clears both flags.
        if (!serviceBound && !serviceBinding)
        {
    		serviceBinding = true;

    		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
    		if (intent != null)
    		{
    			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);

   				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    		}
        }
		if (!audioCacheBound)
		{
			// Bind the audio cache service; its connection sets audioCacheBound
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null. onStop unregisters it and sets
		// the field back to null so the next onStart registers it again.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio30884$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				AppReceivers.register(this, audioServiceReceiver, filter);
		}
		
		if (ringtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio30884$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				AppReceivers.register(this, ringtoneReceiver, ringtoneFilter);
		}
		
		if (playlistManagerReceiver == null)
		{
			IntentFilter playlistManagerFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio30884$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				AppReceivers.register(this, playlistManagerReceiver, playlistManagerFilter);
		}
	
		// Brings the screen up to date in case the service is already bound.
		updateNowPlaying();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();

		// The playlist is saved only when expandable and the manager isn't already saving.
		if (playlistExpandable && !Radio30884_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}
		

		if (backgroundTask != null)
		{
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		if (serviceBound)
		{
			unbindService(audioConnection);

			serviceBound = false;
			serviceBinding = false;
		}
		if (audioCacheBound)
		{
			unbindService(audioCacheConnection);
			audioCacheBound = false;
		}
		
        if (audioServiceReceiver != null)
        {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        
        if (ringtoneReceiver != null)
        {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null)
        {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
        
        // Cached views are dropped so the next updates look them up again.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();

        ActivityTracker.stopSession();
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}
	
}
