/*
 * Token type that only classes in this package can instantiate, through the byte constructor.
 */
package andromeda.galaxy.top.hindi.radio;

public final class PrivateAccessTag
{
  private PrivateAccessTag() {}
  
  PrivateAccessTag(byte ignored)
  {
    this();
  }
}
