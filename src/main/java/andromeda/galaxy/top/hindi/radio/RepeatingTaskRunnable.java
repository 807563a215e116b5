/*
 * Runs the owner's task, then reposts itself after the owner's current delayMillis; a null task
 * ends the cycle.
 */
package andromeda.galaxy.top.hindi.radio;

final class RepeatingTaskRunnable implements Runnable {

	final RepeatingTask owner;
	
	RepeatingTaskRunnable(RepeatingTask owner){
		this.owner = owner;}
	
	@Override
	public final void run() {
		if(this.owner.task!=null){
			this.owner.task.run();
			this.owner.handler.postDelayed(this.owner.repeatRunnable, this.owner.delayMillis);
		}
	}
}
