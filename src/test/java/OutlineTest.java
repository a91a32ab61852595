/*
 * Tests an outline tree applet by running it inside a host built from dynamic proxies, painting it
 * into an offscreen image and sending mouse events at row positions. Each test gets a fresh applet
 * from setUp, loaded from the test page. The helpers map a row index to pixels using 16-pixel
 * rows, icons placed at 19 pixels per indent level, and captions from x 44. They then read colours
 * back to check what was drawn. Calls the applet makes to its context are recorded in order, so
 * link-following can be checked as one list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;

/**
 *  Runs the applet as its host does: a stub hands in the test page as the document base
 *  and a context that records what the applet asks of it.
 *  Rows of the page: 0 root, 1 Docs (folder), 2 Notes, 3 Page, 4 Web, 5 Mail, 6 Bad (with an
 *  empty sublist).
 */
public class OutlineTest
{ private static final int WHITE = Color.white.getRGB();
  /**
   * The stub hands this out as the document base, so relative links in the page resolve against
   * it.
   */
  private final URL page = getClass().getResource("/outline.html");
  /**
   * Each context call is recorded as the method name followed by its argument array; the proxy
   * returns null for every call.
   */
  private final List<String> calls = new ArrayList<String>();
  private Outline outline;

  /**
   * A new applet for each test keeps selection, expansion and the timing of earlier clicks from
   * leaking between tests.
   */
  @Before
  public void setUp()
  { AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AppletContext.class},
        (proxy, method, args) -> { calls.add(method.getName() + " " + Arrays.toString(args)); return null; });
    // Only getDocumentBase and getAppletContext are answered; every other stub method returns
    // null.
    AppletStub stub = (AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AppletStub.class},
        (proxy, method, args) -> method.getName().equals("getDocumentBase") ? page
                               : method.getName().equals("getAppletContext") ? context : null);
    outline = new Outline();
    outline.setStub(stub);
    // Matches the 300 by 300 image that paint draws into.
    outline.setSize(300, 300);
    outline.init();
  }

  /**
   * The white fill means untouched pixels stay white, which count relies on.
   */
  private BufferedImage paint()
  { BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 300, 300);
    outline.paint(g);
    return image;
  }

  /**
   * Aims at the middle of a 16-pixel row; for example, row 3 gives y 56.
   */
  private void click(int x, int row)
  { outline.mouseUp(null, x, row * 16 + 8);
  }

  /**
   *  Counts the pixels of a colour (of any other colour, for white) in a row's icons or
   *  captions, below its top line where the row above draws its underline.
   */
  private static int count(BufferedImage image, int row, int colour, boolean captions)
  { int n = 0;
    // Starts one pixel below the row's top, so row 6 covers y 97 to 111.
    for (int y = row * 16 + 1; y < row * 16 + 16; y++)
      for (int x = captions ? 44 : 0; x < (captions ? 300 : 44); x++)
        if ((image.getRGB(x, y) == colour) != (colour == WHITE)) n++;
    return n;
  }

  /**
   * Reads the 16 by 16 icon block at x indent*19+2; for example, indent 1 gives x 21.
   */
  private static int[] icon(BufferedImage image, int indent, int row)
  { return image.getRGB(indent * 19 + 2, row * 16, 16, 16, null, 0, 16);
  }

  @Test
  public void showsTheRootExpandedAndItsChildrenCollapsed()
  { BufferedImage image = paint();
    assertTrue(outline.isExpanded("/0"));
    assertTrue(outline.hasChildren("/0/0"));
    assertFalse(outline.isExpanded("/0/0"));
    // Bad's row is drawn, but nothing is drawn below it while Docs stays collapsed.
    assertTrue(count(image, 6, WHITE, false) > 0);
    assertEquals(0, count(image, 7, WHITE, false));
  }

  @Test
  public void stemOrFolderRowClickTogglesAndRowsBelowMove()
  { paint();
    click(5, 1);  // the stem of Docs
    assertTrue(outline.isExpanded("/0/0"));
    assertTrue(count(paint(), 7, WHITE, false) > 0);
    click(60, 2);  // another row first, as a second click on row 1 within a second is dropped
    click(60, 1);
    assertFalse(outline.isExpanded("/0/0"));
    assertEquals(0, count(paint(), 7, WHITE, false));
  }

  @Test
  public void rowClickSelectsAndFollowsItsLink() throws Exception
  { paint();
    click(60, 3);
    click(60, 3);  // dropped
    click(60, 4);
    click(60, 6);
    int navy = new Color(0, 0, 128).getRGB();
    BufferedImage image = paint();
    // Selection moves with each click, so row 3's caption loses its navy highlight and row 6's has
    // it.
    assertEquals(0, count(image, 3, navy, true));
    assertTrue(count(image, 6, navy, true) > 0);
    click(5, 1);  // a stem click follows no link
    // Row 3 resolves against the page with target main, and row 4 opens with _self. Row 6's
    // unusable URL becomes a status message. The dropped repeat and the stem click add nothing.
    assertEquals(Arrays.asList("showDocument [" + new URL(page, "page.html") + ", main]",
                               "showDocument [http://localhost/, _self]",
                               "showStatus [Bad URL: xyz://a]"), calls);
  }

  @Test
  public void handCursorOnlyOverLinkRows()
  { paint();
    outline.mouseMove(null, 60, 3 * 16 + 8);
    assertEquals(Cursor.HAND_CURSOR, outline.getCursor().getType());
    outline.mouseMove(null, 60, 2 * 16 + 8);
    assertEquals(Cursor.DEFAULT_CURSOR, outline.getCursor().getType());
  }

  @Test
  public void iconFollowsTheRowKindAndLinksAreBlueAndUnderlined()
  { BufferedImage closed = paint();
    click(5, 1);
    BufferedImage open = paint();
    Set<String> icons = new HashSet<String>();
    for (int[] icon : new int[][] {icon(closed, 0, 0), icon(closed, 1, 1), icon(open, 1, 1),
                                   icon(closed, 1, 2), icon(closed, 1, 4), icon(closed, 1, 5)})
      icons.add(Arrays.toString(icon));
    // Root, closed folder, open folder, plain leaf, http link and mailto link each get a different
    // icon.
    assertEquals(6, icons.size());
    assertArrayEquals(icon(closed, 1, 2), icon(closed, 1, 3));
    int blue = Color.blue.getRGB();
    // the globe of the http: icon is blue; the envelope of the mailto: icon has none
    assertTrue(Arrays.stream(icon(closed, 1, 4)).anyMatch(pixel -> pixel == blue));
    assertFalse(Arrays.stream(icon(closed, 1, 5)).anyMatch(pixel -> pixel == blue));
    // Notes has no link, so its caption has no blue.
    assertEquals(0, count(closed, 2, blue, true));
    boolean underlined = false;
    // Scans y 48 to 64 for a run of more than 15 blue pixels starting at x 44, which is the
    // underline under Page.
    for (int y = 3 * 16; y <= 4 * 16; y++)
     { int run = 0;
       while (closed.getRGB(44 + run, y) == blue) run++;
       underlined |= run > 15;
     }
    assertTrue(underlined);
  }

  @Test
  public void pageScriptCallsBuildAndSteerATree()
  { Outline tree = new Outline();
    // Each id is its parent's id, a slash and the child's index.
    assertEquals("/0", tree.addRootNode("Root"));
    assertEquals("/0/0", tree.addNode("/0", "Folder"));
    assertEquals("/0/0/0", tree.addNodeWithTag("/0/0", "Leaf", "tag"));
    assertEquals("/0/1", tree.addNodeWithLink("/0", "Link", "page.html", ""));
    assertTrue(tree.isExpanded("/0"));
    assertTrue(tree.hasChildren("/0/0"));
    assertFalse(tree.hasChildren("/0/1"));
    assertFalse(tree.isExpanded("/0/0"));
    tree.toggleExpanded("/0/0");
    assertTrue(tree.isExpanded("/0/0"));
    tree.toggleExpanded("/0/0");
    assertFalse(tree.isExpanded("/0/0"));
    tree.setExpanded("/0/1");
    assertTrue(tree.isExpanded("/0/1"));
    tree.setCollapsed("/0/1");
    assertFalse(tree.isExpanded("/0/1"));
    assertTrue(tree.getAppletInfo().startsWith("Name: Outline Tree Control"));
  }

  @Test
  public void captionWithoutTagsIsDrawnOnce()
  { BufferedImage image = paint();
    int right = 0;
    for (int y = 0; y < 16; y++)
      for (int x = 25; x < 300; x++)
        if (image.getRGB(x, y) != WHITE) right = Math.max(right, x);
    int width = outline.getFontMetrics(new Font("Helvetica", Font.PLAIN, 11)).stringWidth("Sample site");
    // A rightmost pixel beyond half the caption width but within one width of x 25 means the text
    // was drawn once.
    assertTrue(right > 25 + width / 2);
    assertTrue(right <= 25 + width);
  }
}
