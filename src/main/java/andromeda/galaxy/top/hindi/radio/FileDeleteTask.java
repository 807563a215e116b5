package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask implements Cancelable {

	private DeleteResultCallback callback;
	
	public FileDeleteTask(DeleteResultCallback callback){
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Expects the file path as the first String argument.
		// Get file path from parameters
		File file = new File((String)params[0]);
		boolean result = false;
		// A task cancelled before it runs skips the deletion and yields false.
		if(!this.isCancelled())
			// Delete the file
			result = file.delete();
		// Return deletion operation result
		return new Boolean(result);
	}
	
	@Override
	protected final void onCancelled(){
		this.callback = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean deleteResult = (Boolean)result;
		// After cancellation the callback is dropped, so it is never called.
		if(!this.isCancelled() && this.callback!=null)
			this.callback.onResult(deleteResult);
	}
}
