/*
 * Queries the package manager for the activities that take an intent and ranks them with a usage
 * history. Every public getter first runs ensureConsistentState. It reloads activities after
 * setIntent and reads the history file once, then has sorter re-rank and observers notified.
 * chooseActivity and setDefaultActivity append an AppUsage, trim the history to 50, rewrite the
 * XML file and re-rank, so index 0 is the default. All of this runs on the calling thread, file
 * I/O included.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The activities that can take an intent, ranked by the choices kept in a history file of the
 * app's private files. Each choice is added to the history and the file is written again, so the
 * most chosen activity comes first, next time too. Observers hear of each change.
 */
public final class AppResolver extends DataSetObservable {

	private static final String TAG = "AppResolver";
	private static final String TAG_HISTORICAL_RECORDS = "historical-records";
	private static final String TAG_HISTORICAL_RECORD = "historical-record";
	private static final String ATTRIBUTE_ACTIVITY = "activity";
	private static final String ATTRIBUTE_TIME = "time";
	private static final String ATTRIBUTE_WEIGHT = "weight";
	private static final int HISTORY_MAX_SIZE = 50;
	private static final float DEFAULT_HISTORICAL_RECORD_WEIGHT = 1.0f;
	// a new default activity weighs this much more than the old one
	private static final float DEFAULT_ACTIVITY_INFLATION = 5.0f;

	private final Context context;
	private final String historyFileName;
	private final List<ScoredApp> activities = new ArrayList<ScoredApp>();
	private final List<AppUsage> history = new ArrayList<AppUsage>();
	/**
	 * Orders activities from history. It is run after each reload, first read or new record.
	 */
	private final PlaylistsCallback sorter = new AppRankingUpdater(this, (byte) 0);
	private Intent intent;
	/**
	 * Set by setIntent; the next ensureConsistentState re-queries the package manager.
	 */
	private boolean reloadActivities;
	/**
	 * Never reset, so the history file is read at most once per instance, on the first getter
	 * call.
	 */
	private boolean historyRead;

	public AppResolver(Context context, String historyFileName) {
		this.context = context;
		this.historyFileName = historyFileName;
	}

	public void setIntent(Intent intent) {
		// Compared by reference, so an equal but new Intent still triggers a reload.
		if (this.intent != intent) {
			this.intent = intent;
			this.reloadActivities = true;
			ensureConsistentState();
		}
	}

	public int getActivityCount() {
		ensureConsistentState();
		return activities.size();
	}

	public ResolveInfo getActivity(int index) {
		ensureConsistentState();
		return activities.get(index).resolveInfo;
	}

	public int getActivityIndex(ResolveInfo activity) {
		ensureConsistentState();
		for (int i = 0; i < activities.size(); i++) {
			// Matched by identity, so only a ResolveInfo taken from this resolver since its last
			// reload is found; anything else gives -1.
			if (activities.get(i).resolveInfo == activity) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The first activity, the one ranked highest, or null when none takes the intent.
	 */
	public ResolveInfo getDefaultActivity() {
		ensureConsistentState();
		return activities.isEmpty() ? null : activities.get(0).resolveInfo;
	}

	/**
	 * Keeps the choice in the history and returns the intent aimed at the chosen activity.
	 */
	public Intent chooseActivity(int index) {
		ensureConsistentState();
		// index must be within the activity count, or get throws. With no intent set the list is
		// empty.
		ComponentName chosen = componentOf(activities.get(index));
		// A copy of the set intent, extras included, aimed at the chosen component.
		Intent choice = new Intent(intent);
		choice.setComponent(chosen);
		addHistoricalRecord(new AppUsage(chosen, System.currentTimeMillis(),
				DEFAULT_HISTORICAL_RECORD_WEIGHT));
		return choice;
	}

	/**
	 * Gives the activity at index enough weight to rank above the current default one.
	 */
	public void setDefaultActivity(int index) {
		ensureConsistentState();
		ScoredApp newDefault = activities.get(index);
		ScoredApp oldDefault = activities.get(0);
		// Example: the old default weighs 12 and the new one 3. The record then weighs 12 - 3 + 5
		// = 14, and the new one's 3 plus 14 gives 17, which is 5 above the old 12. For index 0 the
		// record weighs 5.
		float weight = oldDefault.weight - newDefault.weight + DEFAULT_ACTIVITY_INFLATION;
		addHistoricalRecord(new AppUsage(componentOf(newDefault), System.currentTimeMillis(), weight));
	}

	private static ComponentName componentOf(ScoredApp app) {
		return new ComponentName(app.resolveInfo.activityInfo.packageName,
				app.resolveInfo.activityInfo.name);
	}

	private void ensureConsistentState() {
		boolean changed = false;
		// With no intent set, no query runs and activities stays empty.
		if (reloadActivities && intent != null) {
			reloadActivities = false;
			activities.clear();
			for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
				activities.add(new ScoredApp(info));
			}
			changed = true;
		}
		// The history is read on the first getter call, not in the constructor, so constructing
		// does no file I/O.
		if (!historyRead) {
			historyRead = true;
			readHistory();
			changed = true;
		}
		// Re-ranks and notifies only when something changed, so plain getter calls don't fire
		// observers.
		if (changed) {
			sorter.dispatch(activities, history);
			notifyChanged();
		}
	}

	private void addHistoricalRecord(AppUsage usage) {
		history.add(usage);
		// the oldest records go first
		while (history.size() > HISTORY_MAX_SIZE) {
			history.remove(0);
		}
		// The whole file is rewritten for every record, on the caller's thread.
		writeHistory();
		sorter.dispatch(activities, history);
		notifyChanged();
	}

	private void readHistory() {
		FileInputStream in;
		try {
			in = context.openFileInput(historyFileName);
		} catch (FileNotFoundException e) {
			// nothing chosen yet
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				// Only historical-record elements are read; the root and any other tags are passed
				// over.
				if (type == XmlPullParser.START_TAG && TAG_HISTORICAL_RECORD.equals(parser.getName())) {
					AppUsage usage = new AppUsage(XmlParserUtils.readAttribute(parser, ATTRIBUTE_ACTIVITY),
							Long.parseLong(XmlParserUtils.readAttribute(parser, ATTRIBUTE_TIME)),
							Float.parseFloat(XmlParserUtils.readAttribute(parser, ATTRIBUTE_WEIGHT)));
					// Records whose component comes out null are dropped.
					if (usage.component != null) {
						history.add(usage);
					}
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			// On a parse or read error, the records added before it stay in the history.
			Log.e(TAG, "Error reading history file " + historyFileName, e);
		} catch (IOException e) {
			Log.e(TAG, "Error reading history file " + historyFileName, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) { ; }
		}
	}

	private void writeHistory() {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces the file rather than appending, so the file holds exactly the
			// current history list.
			out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, TAG_HISTORICAL_RECORDS);
			for (AppUsage usage : history) {
				serializer.startTag(null, TAG_HISTORICAL_RECORD);
				// Stored as the flattened package/class form, which readHistory hands back to
				// AppUsage.
				serializer.attribute(null, ATTRIBUTE_ACTIVITY, usage.component.flattenToString());
				serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(usage.time));
				serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(usage.weight));
				serializer.endTag(null, TAG_HISTORICAL_RECORD);
			}
			serializer.endTag(null, TAG_HISTORICAL_RECORDS);
			serializer.endDocument();
		} catch (IOException e) {
			Log.e(TAG, "Error writing history file " + historyFileName, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) { ; }
			}
		}
	}
}
