/*
 * When run, resets and then refreshes the holder's radio list, in that order.
 */
package andromeda.galaxy.top.hindi.radio;

final class ListRefreshTask implements Runnable {
    final RadioPlayerHolder owner;

    ListRefreshTask(RadioPlayerHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.radio.resetList();
        owner.radio.refreshList();
        return;
    }
}
