/*
 * Callback interface with a single method, so an implementation receives both addresses in one
 * call.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Receives what a lookup of a stream found: the address its server serves, and the address to
 * fall back on; either may be null or empty when none was found.
 */
interface StreamUrlListener {
	void onMetadataResult(String primaryUrl, String fallbackUrl);
}
