/*
 * Builds three lookup arrays, indexed by enum ordinal, that turn PlaylistStatus, PlaybackState and
 * RepeatMode constants into case numbers starting at 1 for switch statements. Each array is sized
 * to its enum's value count, so unlisted constants keep 0. Every store catches NoSuchFieldError,
 * so a listed constant missing from the enum at run time leaves its slot at 0 instead of failing
 * class initialization.
 */
package andromeda.galaxy.top.hindi.radio;

// Ordinal lookup tables for switches over enum values
final class EnumSwitchMaps4
{
   static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
   static final int[] playbackStateMap;
   static final int[] repeatModeMap;

   static
   {
      try
      {
         playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      }
      catch (NoSuchFieldError e) { }
      try
      {
         playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      }
      catch (NoSuchFieldError e) { }
      try
      {
         playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      }
      catch (NoSuchFieldError e) { }
      // Example: PlaybackState.Playing maps to 3 and Paused to 4, while any other state reads 0.
      playbackStateMap = new int[PlaybackState.values().length];
      try
      {
         playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
      }
      catch (NoSuchFieldError e) { }
      try
      {
         playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
      }
      catch (NoSuchFieldError e) { }
      try
      {
         playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
      }
      catch (NoSuchFieldError e) { }
      try
      {
         playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
      }
      catch (NoSuchFieldError e) { }
      repeatModeMap = new int[RepeatMode.values().length];
      try
      {
         repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
      }
      catch (NoSuchFieldError e) { }
      try
      {
         repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
      }
      catch (NoSuchFieldError e) { }
      try
      {
         repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      }
      catch (NoSuchFieldError e) { }
   }
}
