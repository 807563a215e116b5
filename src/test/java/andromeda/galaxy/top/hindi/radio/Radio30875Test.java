package andromeda.galaxy.top.hindi.radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30875Test {

	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30873Test.startShowRowsAndPlay("Radio30875", Radio30875_PlaylistManager.class);
	}

	@Test
	public void repeatAndShuffleBoxesFollowTheCurrentModes() throws Exception {
		Radio30873Test.cyclesRepeatAndShuffle("Radio30875", Radio30875_PlaylistManager.class);
	}
}
