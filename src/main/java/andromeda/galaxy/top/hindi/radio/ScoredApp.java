/*
 * Pairs a ResolveInfo with a mutable weight so that lists of them can be sorted, for example with
 * Collections.sort.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.pm.ResolveInfo;

/**
 * An activity that can take the chooser's intent, with the weight that AppRankingUpdater gives it
 * from the choice history. The heavier one sorts first.
 */
public final class ScoredApp implements Comparable<ScoredApp> {

	public final ResolveInfo resolveInfo;
	public float weight;

	public ScoredApp(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}

	@Override
	public int compareTo(ScoredApp another) {
		// The arguments are swapped, so weights 2.0 and 1.0 sort as 2.0 first, and equal weights
		// compare as 0.
		return Float.compare(another.weight, this.weight);
	}
}
