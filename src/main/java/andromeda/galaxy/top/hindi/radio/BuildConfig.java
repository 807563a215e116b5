package andromeda.galaxy.top.hindi.radio;

/** Build-time settings. DEBUG turns on the extra logging of a debug build; this is a release build. */
public final class BuildConfig
{
	public static final boolean DEBUG = false;
}
