/*
 * Checks that the options-menu handler shows the about dialog for the about item and ignores other
 * items, on a bare activity under Robolectric.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

	/** Builds its dialog 0 as the stations' onCreateDialog does. */
	public static class Station extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.audio_list);
		}

		@Override
		protected Dialog onCreateDialog(int id) {
			// Only id 0 has a dialog; null for any other id means the activity builds none.
			return id == 0 ? AboutDialogBuilder.createAboutDialog(this) : null;
		}
	}

	/**
	 * A dynamic proxy serves as the menu item: getItemId returns the given id and every other
	 * method returns null.
	 */
	static MenuItem item(final int id) {
		return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? id : null);
	}

	@Test
	public void aboutMenuItemShowsTheAboutDialog() {
		Activity station = Robolectric.buildActivity(Station.class).setup().get();

		// An unhandled item returns false and must leave no dialog behind.
		assertFalse(ActionBarHelper.handleOptionsItem(station, item(R.id.refresh)));
		assertNull(ShadowDialog.getLatestDialog());

		assertTrue(ActionBarHelper.handleOptionsItem(station, item(R.id.about)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About Top Hindi Radio", Shadows.shadowOf((android.app.AlertDialog) dialog).getTitle().toString());
		TextView copyright = (TextView) dialog.findViewById(R.id.copyright);
		assertEquals("Copyright 2014", copyright.getText().toString());
	}
}
