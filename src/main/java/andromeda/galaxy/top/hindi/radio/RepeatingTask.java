/*
 * Runs a task repeatedly on a Handler every delayMillis, which defaults to 500 ms. start() posts
 * only once until stop() runs, and RepeatingTaskRunnable reposts itself after each run. The
 * Handler uses the constructing thread's Looper.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.Handler;

public final class RepeatingTask {
	
	Handler handler;
	Runnable task;
	Runnable repeatRunnable;

	int delayMillis = 500;

	private boolean scheduled;
	
	public RepeatingTask(Runnable task){
		if(task!=null){
			this.task = task;
			this.repeatRunnable = new RepeatingTaskRunnable(this);
		}
		this.handler = new Handler();
	}

	public final void start() {
		if(!this.scheduled) {
			this.handler.postDelayed(this.repeatRunnable, this.delayMillis);
			this.scheduled = true;
		}
	}

	public final void stop(){
		this.handler.removeCallbacks(this.repeatRunnable);
		this.scheduled = false;
	}
}
