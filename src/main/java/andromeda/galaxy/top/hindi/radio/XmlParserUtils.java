/*
 * Helpers for XmlPullParser: reading an element's text and finding an attribute value by
 * case-insensitive name.
 */
package andromeda.galaxy.top.hindi.radio;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils
{
  public static String readText(XmlPullParser parser)
    throws IOException, XmlPullParserException
  {
    // nextText expects the parser on a START_TAG and returns the text up to its END_TAG.
    String text = parser.nextText();
    // END_TAG is where nextText normally stops; otherwise the parser steps on to the next tag.
    if (parser.getEventType() != XmlPullParser.END_TAG) {
      parser.nextTag();
    }
    return text;
  }
  
  public static String readAttribute(XmlPullParser parser, String name)
  {
    String result = "";
    // A null or empty name, or no matching attribute, yields the empty string; with duplicate
    // names, the first match wins.
    if ((name != null) && (!"".equals(name)))
    {
      int count = parser.getAttributeCount();
      for (int i = 0; i < count; i++) {
        if (name.equalsIgnoreCase(parser.getAttributeName(i))) {
          return parser.getAttributeValue(i);
        }
      }
      return result;
    }
    return result;
  }
}
