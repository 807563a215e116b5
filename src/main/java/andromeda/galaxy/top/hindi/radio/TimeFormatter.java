package andromeda.galaxy.top.hindi.radio;

import java.util.Locale;

/** Formats a playing time given in milliseconds as m:ss, or h:mm:ss from one hour on. */
final class TimeFormatter
{
	private TimeFormatter()
	{
	}

	static String format(long millisecs)
	{
		final long seconds = Math.max(0, millisecs) / 1000;
		final long hours = seconds / 3600;
		final long minutes = (seconds / 60) % 60;
		if(hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}

	static String formatTime(long millisecs) { return format(millisecs); }
	static String a(long millisecs) { return format(millisecs); }
}
