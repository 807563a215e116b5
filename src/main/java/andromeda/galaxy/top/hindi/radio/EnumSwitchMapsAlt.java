/*
 * Lookup tables that turn PlaylistStatus, PlaybackState and RepeatMode ordinals into case numbers
 * starting at 1 for switch statements. Each array has one slot per enum constant, and slots not
 * assigned stay 0, which is the default case.
 */
package andromeda.galaxy.top.hindi.radio;

final class EnumSwitchMapsAlt
{
   static final int[] playlistResultMap = new int[PlaylistStatus.values().length];
   static final int[] playerStateMap;
   static final int[] repeatModeMap;

   static {
      // A NoSuchFieldError is swallowed per constant, so one absent constant does not stop the
      // remaining tables from being filled.
      try {
         playlistResultMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playlistResultMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playlistResultMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      // This array is created only after the playlist table is done, because the final field is
      // assigned inside the static block.
      playerStateMap = new int[PlaybackState.values().length];

      try {
         playerStateMap[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playerStateMap[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playerStateMap[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playerStateMap[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

      // For example, if ONE_TRACK had ordinal 1, repeatModeMap[1] would become 2.
      repeatModeMap = new int[RepeatMode.values().length];

      try {
         repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }
   }

   EnumSwitchMapsAlt() {
   }
}
