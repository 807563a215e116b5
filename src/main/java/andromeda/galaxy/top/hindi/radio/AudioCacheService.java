/*
 * Android Service that holds the current audio CacheStore, hands it to bound clients through a
 * ServiceBinder, and drives three helper services: FileDownloader fetches files, AudioCacheSaver
 * writes the cache to a file and AudioCacheLoader reads one back. Requests arrive as direct calls
 * or as onStartCommand actions and go out as startService intents. Results return as broadcasts to
 * three registered receivers, which update the cache and the saving and loading fields and then
 * re-broadcast AudioCache events. Those fields, shared with the receivers, make a switch of cache
 * file save the current cache before the new one is loaded. The CacheStore methods other than
 * addListener delegate to cache and return a neutral value once onDestroy has set it to null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheStore itself, so callers can treat the service as a cache while the
 * AudioCacheMap behind it gets replaced by loads.
 */
public class AudioCacheService extends Service implements CacheStore {

    //region Fields.

    boolean saving;
    /**
     * True from loadCache until the loader receiver sees LOADED, CANCELLED or ERROR for
     * loadingFile. onCreate and onDestroy reset it.
     */
    boolean loading;

    /**
     * Name of the file with a save in progress, or "" when there is none. saveCache uses it to
     * skip a repeat save, and the saver receiver uses it to match replies.
     */
    String savingFile;
    /**
     * Name of the file with a load in progress, or "" when there is none. It plays the same role
     * for loads that savingFile plays for saves.
     */
    String loadingFile;

    CacheListener listener;

    /**
     * File the current cache was loaded from, set by the loader receiver on LOADED. setCacheFile
     * saves to it before switching to another file, and onDestroy saves to it. While it is empty,
     * setCacheFile loads directly.
     */
    String pendingSaveFile = "";
    /**
     * A load that waits until the running save reports back. The saver receiver starts it on any
     * outcome and then clears it.
     */
    String pendingLoadFile = "";


    /**
     * Replaced as a whole by the loader receiver with the map from the LOADED broadcast, and set
     * to null in onDestroy.
     */
    CacheStore cache = new AudioCacheMap();

    private final Handler handler = new Handler();

    /**
     * Each receiver field is non-null only while that receiver is registered: onCreate sets it and
     * onDestroy unregisters it and clears it.
     */
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;


    //endregion

    //region CacheStore implementation.

    @Override
    public final void putBoolean(String key, boolean value) {
        // Every delegating method checks for null because onDestroy sets cache to null. Writes are
        // then dropped, and reads return NONE, false, "" or CacheItem.empty().
        if (cache != null) cache.putBoolean(key, value);
    }

    @Override
    public final CacheState getEntry(String key) {
        return (cache != null ? cache.getEntry(key) : CacheState.NONE);
    }

    @Override
    public final void putEntry(String key, CacheState value) {
        if (cache != null) cache.putEntry(key, value);
    }

    @Override
    public final void putString(String key, String value) {
        if (cache != null) cache.putString(key, value);
    }

    @Override
    public final void putInt(String key, int value) {
        if (cache != null) cache.putInt(key, value);
    }

    @Override
    public final void putEntryWithFlag(String key, int position, CacheState value) {
        if (cache != null) cache.putEntryWithFlag(key, position, value);
    }

    @Override
    public final boolean isExpired(String key) {
        return (cache != null) && cache.isExpired(key);
    }

    @Override
    public final String getCacheName() {
        return (cache != null ? cache.getCacheName() : "");
    }

    @Override
    public final boolean containsKey(String key) {
        return (cache != null) && cache.containsKey(key);
    }

    @Override
    public final String getCachedString(String key) {
        return (cache != null ? cache.getCachedString(key) : "");
    }

    @Override
    public final String getCachedPath(String key) {
        return (cache != null ? cache.getCachedPath(key) : "");
    }

    @Override
    public final String getCachedUrl(String key) {
        return (cache != null ? cache.getCachedUrl(key) : "");
    }

    @Override
    public final CacheItem getCacheItem(String key) {
        return ((cache != null) ? cache.getCacheItem(key) : CacheItem.empty());
    }

    @Override
    public final void addListener(CacheListener listener) {
        // Only stored here, not passed on to cache. The wrapped cache's listener is the relay
        // attached in onCreate or by the loader receiver.
        this.listener = listener;
    }

    //endregion

    //region Public methods.

    public final void setCacheFile(String filename) {
        // A null or empty name is ignored. If no file is loaded yet, the new one is loaded at
        // once. If the name differs from the loaded file, the current cache is saved first and the
        // saver receiver loads the new one later. If it is the same file, nothing is reloaded and
        // any queued load is dropped. Example: with pendingSaveFile "a.dat", calling
        // setCacheFile("b.dat") saves a.dat, and b.dat is loaded when the SAVED reply for a.dat
        // arrives.
        if ((filename != null) && (filename.length() > 0)) {
            if ((this.pendingSaveFile == null) || (this.pendingSaveFile.length() == 0)) {
                this.loadCache(filename);
            } else if (!filename.equals(this.pendingSaveFile)) {
                // If the current cache hasn't been saved (i.e. pendingSaveFile is not empty),
                // then save the current cache before loading the new cache.
                // Wait until the save operation is complete before loading the new cache.

                this.pendingLoadFile = filename;
                this.saveCache(this.pendingSaveFile);
            } else {
                this.pendingLoadFile = "";
            }
        }
    }

    /**
     * Returns false for a null cache, an empty URI, or no network when no usable file exists.
     * Returns true once an existing file has been reported or a download has been started.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
        if ((cache == null) || (fromUri == null) || (fromUri.length() <= 0)) return false;

        // If the file is already cached and no overwrite was asked for, just report it as ready.
        if (!overwrite && cache.isExpired(fromUri)) {
            // The reuse path needs isExpired to return true for the key and the stored string to
            // name a file that exists. If that file is gone, it falls through to a fresh download.
            String cachedPath = cache.getCachedString(fromUri);
            if (new File(cachedPath).exists()) {
                cache.putEntry(fromUri, CacheState.READY);

                // ALREADY_IN_CACHE carries the same three extras, FROM_URI, TO_PATH and AUTOPLAY,
                // that broadcastDownloaded sends.
                Intent alreadyCachedIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.broadcast.ALREADY_IN_CACHE");
                alreadyCachedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                alreadyCachedIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", fromUri);
                alreadyCachedIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TO_PATH", cachedPath);
                alreadyCachedIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", autoplay);
                sendBroadcast(alreadyCachedIntent);
                return true;
            }
        }

        // The network check comes after the reuse path, so a file already on disk can still be
        // reported while offline.
        if (!NetworkUtils.isConnected()) return false;

        // QUEUED is written before the downloader starts. cancelDownload sends nothing while the
        // entry is in this state.
        cache.putEntry(fromUri, CacheState.QUEUED);
        // Creates the directory named by getCacheName so the target path has a parent. The return
        // value is ignored, so an existing directory is fine.
        new File(cache.getCacheName()).mkdirs();
        // The path from getCachedUrl is stored under the URI, and TO_PATH is then read back
        // through getCachedString, so the downloader receives whatever the cache holds after that
        // store.
        String targetPath = cache.getCachedUrl(fromUri);
        cache.putString(fromUri, targetPath);

        Intent downloadIntent = new Intent(this, FileDownloader.class);
        downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", fromUri);
        downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TO_PATH", this.getCachedString(fromUri));
        downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.ACCEPT_HEADER", "audio/*");
        downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", autoplay);
        // OVERWRITE is always sent as false. The overwrite argument only decides whether the reuse
        // check above runs.
        downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.OVERWRITE", false);

        ArrayList<String> invalidMimeTypes = new ArrayList<>();
        invalidMimeTypes.add("text/html");
        downloadIntent.putStringArrayListExtra("andromeda.galaxy.top.hindi.de.extra.UNACCEPTABLE_MIME_TYPES", invalidMimeTypes);

        startService(downloadIntent);
        return true;
    }

    public final void cancelDownload(String fromUri) {
        if ((cache == null) || (fromUri == null) || (fromUri.length() <= 0)) return;

        CacheState cacheState = this.cache.getEntry(fromUri);

        // A queued task hasn't started, so there is nothing to cancel yet.
        if (cacheState != CacheState.QUEUED && cacheState == CacheState.DOWNLOADING) {
            // A CANCEL action is sent only for an entry in the DOWNLOADING state. QUEUED and every
            // other state send nothing.
            Intent cancelIntent = new Intent("andromeda.galaxy.top.hindi.de.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
            cancelIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", fromUri);
            startService(cancelIntent);
        }
    }

    public final boolean deleteItem(String fromUri) {
        if ((cache == null) || (fromUri == null) || (fromUri.length() <= 0)) return false;

        // Without network, or when isExpired is false for the key, the method returns false and
        // changes nothing.
        boolean isConnected = NetworkUtils.isConnected();

        if (isConnected && this.cache.isExpired(fromUri)) {
            String filePath = this.getCachedString(fromUri);
            if ((filePath != null) && (filePath.length() > 0)) {
                File file = new File(filePath);
                // An existing file is deleted in a FileDeleteTask, whose FileDeleteCallback holds
                // the URI and path. A missing file has its entry reset right away to flag false
                // and READY. If the stored path is empty, nothing changes, yet the method still
                // returns true.
                if (file.exists())
                    new FileDeleteTask(new FileDeleteCallback(this, fromUri, filePath)).execute(filePath);
                else {
                    cache.putBoolean(fromUri, false);
                    cache.putEntry(fromUri, CacheState.READY);
                }
            }
        } else return false;

        return true;
    }

    //endregion

    //region Private methods.

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33 and later the receivers are registered with RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps are not delivered to them. Older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void saveCache(String file) {
        if ((file == null) || (file.length() <= 0) || (cache == null)) return;

        // Don't bother saving the cache if we are already saving the same file..
        if (file.equals(this.savingFile)) return;

        Intent saveIntent = new Intent(this, AudioCacheSaver.class);
        // The cache is cast to AudioCacheMap so it can travel as a parcelable extra, so cache must
        // hold that type when a save starts.
        saveIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        saveIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME", file);

        // saving and savingFile are set before the saver starts, so its reply can match savingFile
        // in the saver receiver.
        saving = true;
        this.savingFile = file;

        startService(saveIntent);
    }

    /**
     * Package-private so the saver receiver can start a deferred load. A repeat request for the
     * file already loading is skipped.
     */
    final void loadCache(String file) {
        if ((file == null) || (file.length() <= 0) || (cache == null)) return;

        // Don't bother loading the cache from disk if we are already loading the same file..
        if (file.equals(this.loadingFile)) return;

        // Only the file name is sent. The loaded map comes back under AUDIO_CACHE in the LOADED
        // broadcast, and the loader receiver installs it as cache.
        Intent loadIntent = new Intent(this, AudioCacheLoader.class);
        loadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME", file);

        loading = true;
        this.loadingFile = file;

        startService(loadIntent);

        // If pendingLoadFile is the same as the file we are loading, reset its value.
        if (file.equals(this.pendingLoadFile))
            this.pendingLoadFile = "";
    }

    // region Broadcast functions.

    final void broadcastSaved(String cacheFile) {
        // Every AudioCache broadcast adds CATEGORY_DEFAULT, so a receiver's filter must list that
        // category to match.
        Intent saved = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.broadcast.SAVED");
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME", cacheFile);
        sendBroadcast(saved);
    }

    final void broadcastLoaded(String cacheFile) {
        Intent loaded = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.broadcast.LOADED");
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME", cacheFile);
        sendBroadcast(loaded);
    }

    final void broadcastCancelled(String cacheFile) {
        Intent cancelled = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.broadcast.CANCELLED");
        cancelled.addCategory(Intent.CATEGORY_DEFAULT);
        cancelled.putExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME", cacheFile);
        sendBroadcast(cancelled);
    }

    final void broadcastError() {
        // broadcastError, broadcastFileError and broadcastErrorMessage all use the same ERROR
        // action and differ only in their extras.
        Intent error = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("andromeda.galaxy.top.hindi.de.extra.FILE", "");
        sendBroadcast(error);
    }

    final void broadcastFileError(String filePath) {
        // The argument goes under FILE. The downloader receiver passes its error message here.
        Intent error = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("andromeda.galaxy.top.hindi.de.extra.FILE", filePath);
        sendBroadcast(error);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent downloading = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.broadcast.DOWNLOADING");
        downloading.addCategory(Intent.CATEGORY_DEFAULT);
        downloading.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", fromUri);
        downloading.putExtra("andromeda.galaxy.top.hindi.de.extra.TO_PATH", toPath);
        sendBroadcast(downloading);
    }

    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent errorMessageIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.broadcast.ERROR");
        errorMessageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This is the only ERROR variant that carries ERROR_MESSAGE, with the URI under FILE.
        errorMessageIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE", errorMessage);
        errorMessageIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FILE", fromUri);
        sendBroadcast(errorMessageIntent);
    }

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent downloadedIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.broadcast.DOWNLOADED");
        downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadedIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", fromUri);
        downloadedIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TO_PATH", toPath);
        downloadedIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", autoplay);
        sendBroadcast(downloadedIntent);
    }
    final void broadcastDeleted(String fromUri, String toPath) {
        Intent deletedIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.broadcast.DELETED");
        deletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        deletedIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", fromUri);
        deletedIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TO_PATH", toPath);
        sendBroadcast(deletedIntent);
    }

    final void broadcastStatusChange(String fileName, CacheState cacheState) {
        Intent statusChange = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.broadcast.STATUS_CHANGE");
        statusChange.addCategory(Intent.CATEGORY_DEFAULT);
        // The state is sent as its enum constant name rather than as a serialized enum.
        statusChange.putExtra("andromeda.galaxy.top.hindi.de.extra.STATUS", cacheState.name());
        statusChange.putExtra("andromeda.galaxy.top.hindi.de.extra.FILE", fileName);
        sendBroadcast(statusChange);
    }

    // endregion

    //endregion

    //region Service overrides.

    @Override
    public IBinder onBind(Intent intent) {
        AudioCacheService self = this;
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(self);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // A null cache or the EMPTY_CACHE instance is replaced with a new map before the relay is
        // attached.
        if ((cache == null) || (cache == AudioCacheMap.EMPTY_CACHE)) cache = new AudioCacheMap();

        cache.addListener(new CacheEventRelay(this));
        // NetworkUtils is initialised here because download and deleteItem call
        // NetworkUtils.isConnected.
        NetworkUtils.init(this);

        // Listen for broadcasts from the FileDownloader.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.CANCELLED");
            filter.addAction("andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("andromeda.galaxy.top.hindi.de.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // A new registration resets the save state, so a stale savingFile cannot block
                // saves or match replies.
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("andromeda.galaxy.top.hindi.de.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                // A new registration resets the load state in the same way.
                loading = false;
                loadingFile = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered first, so no late broadcast reaches cache after it is set
        // to null below.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;

            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;

            loading = false;
            loadingFile = "";
        }

        // savingFile was cleared above, so saveCache's repeat check cannot skip this final save.
        // An empty pendingSaveFile makes the call do nothing. The cache is still non-null at this
        // point, so its contents go into the intent.
        saveCache(this.pendingSaveFile);

        // The listener is detached before the reference is dropped.
        if (cache != null) cache.addListener(null);

        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // START and SET_ITEM do no work of their own beyond starting the service.
        if (action.equals("andromeda.galaxy.top.hindi.de.AudioCache.action.START")) {
            // Nothing to do.
        } else if (action.equals("andromeda.galaxy.top.hindi.de.AudioCache.action.SAVE_CACHE")) {
            String saveFilename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME");
            // A missing or empty FILENAME falls back to the same fixed name used for LOAD_CACHE,
            // so unnamed save and load requests use the same file.
            if ((saveFilename == null) || (saveFilename.length() == 0))
                saveFilename = "andromeda.galaxy.top.hindi.de_cache.dat";

            this.saveCache(saveFilename);
        } else if (action.equals("andromeda.galaxy.top.hindi.de.AudioCache.action.LOAD_CACHE")) {
            String loadFilename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME");
            if ((loadFilename == null) || (loadFilename.length() == 0)) loadFilename = "andromeda.galaxy.top.hindi.de_cache.dat";

            this.loadCache(loadFilename);
        } else if (action.equals("andromeda.galaxy.top.hindi.de.AudioCache.action.SET_ITEM")) {
            // Nothing to do.
        } else if (action.equals("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD")) {
            String downloadUri = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
            // The result is discarded, so a false return, such as no network or an empty URI,
            // sends no broadcast.
            this.download(downloadUri, overwrite, autoplay);
        } else if (action.equals("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI");
            this.deleteItem(fromUri);
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    //endregion
}
