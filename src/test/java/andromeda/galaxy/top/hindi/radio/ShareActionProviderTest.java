/*
 * Exercises the station menu's share provider under Robolectric. Two fake apps are registered for
 * a plain-text send, the provider's chooser view is built the way a station builds it, and a pick
 * from the popup list must start that app with the original intent and extras. The pick is
 * recorded in the share history file, so a second chooser on a fresh activity puts the picked app
 * on its default button.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

    /**
     * Builds a fake resolve entry whose activity is the package name plus .Share, with application
     * info carrying the same package.
     */
    private static ResolveInfo app(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    /** The share item of the station menu, set up as a station's onCreateOptionsMenu does. */
    private static ActivityChooserView shareView(Activity activity, Intent share) {
        MenuBuilder menu = new MenuBuilder(activity);
        new MenuInflater(activity).inflate(R.menu.radio_list_options_menu, menu);
        ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        // Both choosers use the same history file name, which is what lets the second one see the
        // first one's choice.
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(share);
        // The action view is cast to ActivityChooserView so the test can reach its buttons and
        // popup.
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        activity.setContentView(view);
        // Idling lets work posted while the view is set up run before the test touches its
        // buttons.
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Test
    public void chosenActivityGetsTheShareIntentAndRanksFirstNextTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listening to X");
        // Mail is registered first and chat second, and that order decides which one takes the
        // default button at first.
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, app("com.example.mail"));
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, app("com.example.chat"));

        ActivityChooserView view = shareView(activity, share);
        // the default button holds the first app; the list holds the other one
        view.expandButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(view.isShowingPopup());
        ListView list = view.getPopup().getListView();
        // Position 0 of the popup list is chat, since mail already sits on the default button.
        list.performItemClick(null, 0, 0);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.Share"), started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("Listening to X", started.getStringExtra(Intent.EXTRA_TEXT));

        // next time, from the history file, the default button starts the chosen app
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // The second activity is fresh, so only the history file can explain chat moving onto the
        // default button.
        shareView(next, share).defaultButton.performClick();
        assertEquals("com.example.chat", Shadows.shadowOf(next).getNextStartedActivity().getComponent().getPackageName());
    }
}
