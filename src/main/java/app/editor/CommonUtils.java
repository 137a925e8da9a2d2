/*
 * Static helpers that turn a flat int array into points, render a drawable into a new bitmap,
 * serialise a DOM node tree back to an XML string and average a list of points. Each method stands
 * alone. escapeXml is called only from nodeToXml, for attribute values and for text written when
 * no child produced output.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommonUtils {

  public static ArrayList<Point> toPointList(int[] points) {

    if (points == null) return new ArrayList<>();
    // Values are read in x,y pairs, so an odd trailing value is dropped: {1,2,3,4,5} yields (1,2)
    // and (3,4).
    int length = points.length / 2;
    ArrayList<Point> pointArray = new ArrayList<>();
    for (int i = 0; i < length; i++) {
      pointArray.add(new Point(points[2 * i], points[2 * i + 1]));
    }
    return pointArray;
  }

  public static Bitmap drawableToBitmap(Drawable drawable) {

    // Opaque drawables get the 16-bit RGB_565 config and anything else gets ARGB_8888 to keep
    // alpha. createBitmap needs a positive intrinsic width and height to succeed.
    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
            : Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    // The bounds must match the bitmap so that draw fills it exactly.
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  public static String nodeToXml(Node node) {
    String nodeName = node.getNodeName();
    short type = node.getNodeType();
    if (Node.CDATA_SECTION_NODE == type) {
      return "<![CDATA[" + node.getNodeValue() + "]]>";
    }

    // Any other '#'-named node, such as a text, comment or document node, produces nothing here. A
    // text node's content reaches the output only through its parent's getTextContent.
    if (nodeName.startsWith("#")) {
      return "";
    }

    StringBuffer xml = new StringBuffer();
    xml.append('<').append(nodeName);
    NamedNodeMap attrs = node.getAttributes();
    if (attrs != null) {
      for (int i = 0; i < attrs.getLength(); i++) {
        Node attr = attrs.item(i);
        xml.append(' ')
            .append(attr.getNodeName())
            .append("=\"")
            .append(escapeXml(attr.getNodeValue()))
            .append("\"");
      }
    }

    NodeList nodes = node.getChildNodes();
    // A childless element writes its text content, if any, between an open and a close tag;
    // otherwise it writes a self-closing tag followed by a newline.
    if (nodes.getLength() == 0) {// 元素是自闭合的
      String content = node.getTextContent();
      if (content != null && !"".equals(content)) {
        xml.append('>').append(content).append("</").append(nodeName).append('>');
      } else {
        xml.append("/>").append('\n');
      }
      return xml.toString();
    } else {
      xml.append('>').append('\n');
    }

    boolean hasChild = false;
    for (int i = 0; i < nodes.getLength(); i++) {
      String nodeXml = nodeToXml(nodes.item(i));
      if (!"".equals(nodeXml)) {
        xml.append(nodeXml);
        hasChild = true;
      }
    }
    // This branch is reached when every child serialised to an empty string. For example, an
    // element a whose only child is a text node holding x&y yields <a>, a newline, x&amp;y and
    // </a>.
    if (!hasChild) {
      String content = node.getTextContent();
      if (content != null) {
        xml.append(escapeXml(content));
      }
    }
    xml.append("</").append(nodeName).append('>');

    return xml.toString();
  }

  /**
   * Escapes the ampersand, both angle brackets and the double quote. Apostrophes pass through
   * unchanged, and null becomes an empty string.
   */
  private static String escapeXml(String s) {
    if (s == null) return "";
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Integer mean of the coordinates, truncated by int division: (0,0), (1,1) and (2,3) give sums 3
   * and 4, so the centre is (1,1). A null or empty list gives (0,0).
   */
  public static Point centerOf(ArrayList<Point> points) {

    Point pCenter = new Point(0, 0);
    if (points == null || points.size() == 0) {
      return pCenter;
    }

    for (int i = 0; i < points.size(); i++) {
      pCenter.x += points.get(i).x;
      pCenter.y += points.get(i).y;
    }
    pCenter.x /= points.size();
    pCenter.y /= points.size();
    return pCenter;
  }
}
