/*
 * Shows the track info dialog for an item using only its title and description. It first removes
 * dialog 3, clears the pending task and item, and blanks the artist, album, year and stream
 * fields.
 */
package andromeda.galaxy.top.hindi.radio;

final class ShowDialogRunnable implements Runnable {

        ShowDialogRunnable(Radio30922 owner, AudioItem item) {
            radio = owner;
            this.item = item;
        }

        @Override
        public final void run() {
            radio.removeDialog(3);
            radio.setTask = null;
            radio.trackInfoItem = null;
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = item.getDescription();
            // The offset is reset to 0 so the new text opens at its top when ScrollRunnable
            // restores it.
            radio.trackInfoScrollY = 0;
            radio.showingTrackInfo = true;
            radio.showDialog(2);
        }

        final Radio30922 radio;
        final AudioItem item;
    }
