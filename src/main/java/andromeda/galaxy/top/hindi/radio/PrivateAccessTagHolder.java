/*
 * Holds one shared PrivateAccessTag, created when this class first loads.
 */
package andromeda.galaxy.top.hindi.radio;

final class PrivateAccessTagHolder
{
  public static final PrivateAccessTag accessTag = new PrivateAccessTag((byte)0);
}
