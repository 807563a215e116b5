/*
 * Applies a file delete result to AudioCacheService. On success it marks the path as not cached,
 * resets its entry to READY and broadcasts the deletion. On failure it broadcasts an error message
 * that names the file, keyed by path.
 */
package andromeda.galaxy.top.hindi.radio;

final class FileDeleteCallback implements DeleteResultCallback {

	final AudioCacheService service;
	final String path;
	final String fileName;
	
	FileDeleteCallback(AudioCacheService service, String path, String fileName){
		this.service = service; this.path = path; this.fileName = fileName;}
	
	@Override public final void onResult(boolean success) {
		if(success){
			this.service.cache.putBoolean(this.path, false);
			this.service.cache.putEntry(this.path, CacheState.READY);
			// Send deleted broadcast
			this.service.broadcastDeleted(this.path, this.fileName);
		}else{
			// Send error message broadcast
			final String errMsg =
				this.service.getString(R.string.unable_to_delete_file, this.fileName);
			this.service.broadcastErrorMessage(this.path, errMsg);
		}
	}
}
