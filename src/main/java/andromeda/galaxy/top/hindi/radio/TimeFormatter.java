/*
 * Builds the clock strings shown for playing positions and lengths.
 */
package andromeda.galaxy.top.hindi.radio;

import java.util.Date;

/** Formats a playing time given in milliseconds as m:ss, or h:mm:ss from one hour on. */
final class TimeFormatter
{
	private TimeFormatter()
	{
	}

	/**
	 * Negative input clamps to zero. 65,000 ms gives hours 0 and the pattern m:ss, so "1:05".
	 * 3,725,000 ms gives hours 1, then "02:05" from mm:ss, so "1:02:05".
	 */
	static String format(long millisecs)
	{
		final long ms = Math.max(0, millisecs);
		final long hours = ms / 3600000;
		// DateFormatCache's formats use UTC, so minutes and seconds of a time are those of the length.
		final String minutesSeconds = DateFormatCache.getFormat((hours > 0) ? "mm:ss" : "m:ss", false).format(new Date(ms));
		return (hours > 0) ? hours + ":" + minutesSeconds : minutesSeconds;
	}

	static String formatTime(long millisecs) { return format(millisecs); }
}
