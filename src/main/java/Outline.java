import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *  This class creates a graphical browseable tree control. 
 */
public class Outline extends Applet
{
  private static final transient String appletInfoText = 
    "Name: Outline Tree Control\r\n" + 
    "Author: Alex Sample\r\n" + 
    "Available from: http://www.outline-tree.example/\r\n" + 
    "Created with Sun JDK 1.1";
    
  private static final transient Font labelFont = new Font ("Helvetica", Font.PLAIN, 11); 
  private transient Image unusedImage;
  private transient Image openFolderImage;
  private transient Image closedFolderImage;
  private transient Image leafImage;
  private transient Image closedStemImage;
  private transient Image openStemImage;
  private transient Image lineImage;
  private transient Image connectorImage;
  private transient Image rootImage;
  private transient Image mailImage;
  private transient Image webImage;
  /**
   * Keys are node ids such as "/0/2"; values are captions.
   */
  private transient Hashtable nodeLabels = new Hashtable();
  private transient Hashtable expandedStates = new Hashtable();
  /**
   * Maps a row number, as a decimal string, to the node id drawn there.
   */
  private transient Hashtable rowPaths = new Hashtable();
  private transient Hashtable nodeUrls = new Hashtable();
  private transient Hashtable nodeTargets = new Hashtable();
  private transient int rowCount;
  /**
   * -1 means no row is selected.
   */
  private transient int selectedRow =  -1;
  private transient String rootTitle = "";
  private transient String rootPath = "";
  private transient long lastClickTime;
  private transient int lastClickRow =  -1;
  private transient boolean noCursorSupport = true;
  private Color lineColor = Color.white;
  

	private static final transient int[] lineBits = new int[] 
	{ 0,268435456,0,0, 0,268435456,0,0, 0,268435456,0,0, 0,268435456,0,0, 0,268435456,0,0, 0,268435456,0,0, 0,268435456,0,0, 0,268435456,0,0, }; 

	private static final transient int[] openFolderBits = new int[] 
	{ 0,0,0,0, 0,0,69905,0, 1048576,268435456,16921138,17895696, 16982819,536870932,16921138,842150420, 286331153,286331668,268435456,82452, 270738211,589512980,16921138,842142740, 16982819,589505556,1061426,842150212, 1118481,286331204,279620,1145324612, }; 

	private static final transient int[] closedFolderBits = new int[] 
	{ 0,0,0,0, 0,0,1118480,0, 20066865,0,321069859,286331136, 268435456,320,271725106,842150208, 270738211,589504832,271725106,842150208, 270738211,589504832,271725106,842150208, 270738211,589504832,271725106,842150208, 286331153,286331200,71582788,1145324608, }; 

	private static final transient int[] openStemBits = new int[] 
	{ 0,268435456,0,0, 0,268435456,0,0, 0,268435456,0,0, 4369,286330880,4096,4096, 4096,4096,4096,4096, 4164,1145049104,4096,4096, 4096,4096,4096,4096, 4369,286330880,0,0, }; 

	private static final transient int[] connectorBits = new int[] 
	{ 256,0,0,0, 256,0,0,0, 256,0,0,0, 256,0,0,0, 256,0,0,0, 257,16843009,0,0, 256,0,0,0, 256,0,0,0, }; 

	private static final transient int[] closedStemBits = new int[] 
	{ 0,268435456,0,0, 0,268435456,0,0, 0,268435456,0,0, 4369,286330880,4096,4096, 4096,1073745920,4096,1073745920, 4164,1145049104,4096,1073745920, 4096,1073745920,4096,4096, 4369,286330880,0,0, }; 
	
  private static final transient int[] leafBits = new int[] 
	{ 0,0,0,0, 71582784,0,1145324612,1145323520, 1073741824,16384,1073759300,1140867072, 1074021717,1413760068,1074003968,4, 1074004036,1145307140,1074003968,4, 1074004036,1140850692,1145307136,4, 262212,1145044996,262144,4, 262212,278532,279552,1145046084, }; 
	
   private static final transient int[] rootBits = new int[] 
	{ 273,285212672,71264,2017722368, 1468167,-2004336640,23097464,-2004319232, 23463782,1718125568,375883905,286331152, 375949328,64,375949328,1145324096, 375818256,1231462976,375809552,1181131328, 23488016,1252696640,23488018,572662336, 4612420,1145324564,278784,20, 290,1896943892,68,1145324608, }; 
	
	 private static final transient int[] mailBits = new int[] 
	{ 0,0,0,0, 0,0,286331153,286331904, 268632067,214016,335545088,50598912, 306380803,4920320,321127168,78779392, 269172739,1260524544,330478660,-1296952320, 455224251,573248512,304226850,572658688, 286331153,286331904,340018244,1145324544, 0,0,0,0, }; 
	
	 private static final transient int[] webBits = new int[] 
	{ 273,285212672,69639,-2004353024, 1058696,-2004443136,25327633,286331904, 25658896,50340096,375948819,204816, 375809552,106972228,411854355,196644, -2144836080,1717986084,286331203,196644, 268435520,1717986084,268714051,196644, 272711744,1717986084,272629827,196644, 268435522,572662308,1145324612,1145324612, }; 
	


  /**
   *  Constructor for the Outline object
   */
  public Outline()
   { palette = new int[][] { {255, 255, 255}, { 132, 132, 132}, {198, 198, 198}, {255, 255, 0}, {0, 0, 0}, {255, 0, 0}, {0, 0, 255}, {0, 255, 0}, {0, 132, 0}, {0, 255, 255}, {0, 0, 132}, {132, 132, 0}, {0, 132, 132} };
    // buildIcon looks up each non-zero 4-bit pixel value in this table of RGB triples.
    
    
   
    //Check java release version for cursor support
    if (!System.getProperty("java.version").substring(0, 3).equals("1.0"))
     { try
        { setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          noCursorSupport = false;
        }
       catch (Exception e)
        { noCursorSupport = true;
        }
     }
    else
     { noCursorSupport = true;     
     }
    }

	
 

  /**
   *  Builds a 16x16 icon from packed 4-bit palette indices
   *  (eight pixels per int, index 0 is transparent)
   */
  private Image buildIcon(int[] dataArray)
  { int[] data = new int[256];
    MemoryImageSource imageSource;
    imageSource = new MemoryImageSource(16, 16, data, 0, 16);
  
    int index = 0;
    int thisValue = 0; 
    
    // The 32 ints hold eight 4-bit pixels each, filling the 256 pixels of a 16x16 icon row by row.
    // The first pixel is the high nibble of the first int.
    for (int i=0; i < 32; i++)
      { int x = dataArray[i];
          
 	    	for (int j=0; j < 8; j++)
              { if (x < 0)
				            { thisValue =  ((x & 0x70000000) >> 28) + 8;
				            }
				        else
					          { thisValue = ((x & 0xf0000000) >> 28);
				            }
				        // Pixel value 0 stays fully transparent. Any other value becomes an opaque
				        // ARGB colour from palette, e.g. value 6 gives 0xFF0000FF.
				        if (thisValue != 0)
    	              data[index] =  0xFF000000 + 
                             ((palette[thisValue][0]) << 16) + 
                             ((palette[thisValue][1]) << 8) + (palette[thisValue][2]);
	              else data[index] = 0x00000000;
              	// Moves the next nibble into the top four bits for the following pixel.
              	x = x << 4; 
                index++;
              }
       }
      return createImage(imageSource);
   }
  	
  

  /**
   *  Returns version and author information
   */
  public String getAppletInfo()
  { return appletInfoText;
   }


  /**
   *  Handles a click on a row: selects it, toggles its expansion
   *  or opens its link. A second click on the same row within a
   *  second is ignored.
   *
   *@param  evt          The mouse event
   *@param  x             The x coordinate
   *@param  y             The y coordinate
   *@return      true to show the mouse action was handled
   */
  public boolean mouseUp(Event evt, int x, int y)
  { int row = y / 16;
    // Rows are 16 px tall and indent columns 19 px wide, matching drawRow.
    int indent = x / 19;
    int previousRow = selectedRow;
    // A second click on the same row within 1000 ms is dropped. Resetting lastClickTime to 0 lets
    // a third click act again.
    if ((row == lastClickRow) && 
      (System.currentTimeMillis() - lastClickTime < 1000))
     { lastClickTime = 0;
       }
    else
     { lastClickTime = System.currentTimeMillis();
       lastClickRow = row;
        
       if (rowPaths.containsKey (String.valueOf(row)))
        {
	        String thisPath = rowPaths.get (String.valueOf(row)).toString();
	        
	        // True when the click lands in the stem column, one column left of the folder icon. A
	        // node whose id has d slash-separated parts is drawn at indent d - 1, with its stem in
	        // column d - 2. For example, "/0/1" has its stem within x 0 to 18.
	        boolean onStem = (indent == 
	                           (new StringTokenizer (thisPath, "/")).countTokens() - 2); 
	                           
          // A stem click toggles the node without changing the selection; a click elsewhere
          // selects the row.
          if (!onStem) selectedRow = row;
	        // Clears the highlight from the previously selected row.
	        repaintRow (previousRow);
	        
	        // A click on the stem or on the row of a node with children toggles it. Rows below
	        // move, so everything from this row down is repainted.
	        if ((onStem || selectedRow == row) && hasChildren (thisPath))
	         { toggleExpanded (thisPath);
	           repaint (0,row * 16 - 3,size().width,size().height);
	         }
	        else 
	         { repaintRow (selectedRow);
	         }
	        // rowPaths holds the ids from the last paint, so a click maps to what is on screen
	        // now.
	        String link = nodeUrls.get (rowPaths.get (String.valueOf(row))).toString();
  	      String target = nodeTargets.get (rowPaths.get (String.valueOf(row))).toString();
    	  	// Stem clicks never follow a link; nodes without a URL carry "".
    	  	if (link.length() != 0 && !onStem) openLink (link, target);
	     }
	   }
    return true;
    }


  /**
   *  Shows a hand cursor over rows that have a link
   *
   *@param  evt          The mouse event
   *@param  x             The x coordinate
   *@param  y             The y coordinate
   *@return      true to show the mouse action was handled
   */
  public boolean mouseMove(Event evt, int x, int y)
  { if (!noCursorSupport)
     { int row = y / 16;
       if (rowPaths.containsKey (String.valueOf(row)))
        { String link = nodeUrls.get 
                              (rowPaths.get (String.valueOf(row)).
                              toString()).toString();
          if (link.length() != 0)
       	     setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));       	   
          else setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }      	
    }
   return true;
   }


  /**
   *  Opens a page in the browser window
   *
   *@param  thisUrl      The URL
   *@param  thisTarget   The target frame
   */
  private void openLink(String thisUrl, String thisTarget)
  { try
     { getAppletContext().showDocument(new URL(getDocumentBase(), thisUrl), thisTarget);
       }
    catch (MalformedURLException e)
     { getAppletContext().showStatus("Bad URL: " + thisUrl);
       }
   } 



  /**
   *  Repaints a single row
   *
   *@param  row           The row to repaint
   */
  private void repaintRow(int row)
  { repaint (0,row * 16 - 3,size().width,22);
    }


  /**
   *  Builds the icons and loads the tree from the page
   */
  public void init()
  { lineImage = buildIcon(lineBits);
    openFolderImage = buildIcon(openFolderBits);
    closedFolderImage = buildIcon(closedFolderBits);
    openStemImage = buildIcon(openStemBits);
	  connectorImage = buildIcon(connectorBits); 	 
	  closedStemImage = buildIcon(closedStemBits);
	  leafImage = buildIcon(leafBits); 
	  rootImage = buildIcon(rootBits); 
	  mailImage = buildIcon(mailBits); 
	  webImage = buildIcon(webBits); 
	
    setBackground(Color.white);
    // The tree comes from the page's own HTML; the root is then expanded so its children show.
    loadTreeFromPage ("Outline");
    setExpanded (rootPath);
    
    System.out.println(appletInfoText);
    }


  /**
   *  Adds a root node to the tree
   *
   *@param  caption      The caption of the node
   *@return              The nodes's id
   */
  public String addRootNode(String caption)
  { String newNode = addNode("", caption);
    setExpanded (newNode);
    return newNode;
    }


  /**
   *  Adds a node to the tree
   *
   *@param  parentNode   The id of the parent node
   *@param  caption      The caption of the node
   *@return              The nodes's id
   */
  public String addNode(String parentNode, String caption)
  { return addNodeWithTag (parentNode, caption, "");
    }


  /**
   *  Adds a node to the tree
   *
   *@param  parentNode   The id of the parent node
   *@param  caption      The caption of the node
   *@param  tag          Not used
   *@return              The nodes's id
   */
  public String addNodeWithTag(String parentNode, String caption, String tag)
  { return addNodeWithLink (parentNode, caption, "", "");
    }


  /**
   *  Adds a node to the tree
   *
   *@param  parentNode   The id of the parent node
   *@param  caption      The caption of the node
   *@param  url          The URL of the node
   *@param  target       The target frame to open the URL
   *@return              The nodes's id
   */
  public String addNodeWithLink(String parentNode, String caption, String url, String target)
  { int i = 0; 
    while (nodeLabels.containsKey (parentNode + "/" + i)) i++;
    nodeLabels.put (parentNode + "/" + i, caption);
    // New nodes start collapsed.
    setCollapsed (parentNode + "/" + i);
    nodeUrls.put (parentNode + "/" + i , url);
    // An empty target opens the link in the applet's own frame.
    if (target.length() == 0) target = "_self";
    nodeTargets.put (parentNode + "/" + i , target);
    return parentNode + "/" + i;
    }


  /**
   *  Parent node's isExpanded state
   *
   *@param  node         The id of the parent node
   *@return              TRUE if expanded
   */
  public boolean isExpanded(String node)
  { return (expandedStates.get(node) == "TRUE");
    }


  /**
   *  Expands the parent node
   *
   *@param  node         The id of the parent node
   */
  public void setExpanded(String node)
  { expandedStates.put(node, "TRUE");
    }


  /**
   *  Collapses the parent node
   *
   *@param  node         The id of the parent node
   */
  public void setCollapsed(String node)
  { expandedStates.put(node, "FALSE");
    }


  /**
   *  Has a parent node got child nodes?
   *
   *@param  node         The id of the parent node
   *@return              TRUE if child nodes are present
   */
  public boolean hasChildren(String node)
  { return (nodeLabels.containsKey (node + "/0"));
    }


  /**
   *  Toggles the expanded state of the parent node
   *
   *@param  node         The id of the parent node
   */
  public void toggleExpanded(String node)
  { if (isExpanded(node)) 
    { setCollapsed(node);
      return;
      }
    else setExpanded(node); 
    }


  /**
   *  Main drawing routine
   *
   *@param  g            Graphics context
   */
  public void paint(Graphics g)
  { drawTree(g);
    }


  /**
   *  Draws the tree and stores parent node's positions
   *
   *@param  g            Graphics context
   */
  private void drawTree(Graphics g)
  { rowCount = 0;
    // Row numbers and rowPaths are rebuilt depth-first on every paint, so they follow expand and
    // collapse changes.
    rowPaths.clear();
   	drawChildren(g, "", 0); 
   	}
    
   
  /**
   *  Draws the child nodes, and then recurses back into 
   *  itself to draw grandchild nodes, and so on.
   *
   *@param  g            Graphics context
   *@param  path          Path of parent node
   *@param  indent        Indent level for this set of child nodes 
   */
  private void drawChildren (Graphics g, String path, int indent)
   { int i = 0;   
     String thisPath = path + "/" + i;
     //row of the last node drawn at this level
     int lastBranch = -1; 
     
     // Child indices are contiguous from 0, so this level ends at the first missing index.
     while (nodeLabels.containsKey (thisPath))
      { rowPaths.put (String.valueOf(rowCount), thisPath);
        if (nodeLabels.containsKey (thisPath + "/0"))
        { lastBranch = rowCount;
          boolean expanded = isExpanded (thisPath); 
          drawRow (g, indent, rowCount++, true, expanded, 
            (nodeLabels.get (thisPath)).toString());
          // Descendants of a collapsed node get no rows and no rowPaths entries.
          if (expanded) drawChildren (g, thisPath, indent + 1);
         }
        else
         { lastBranch = rowCount;
           drawLeaf (g, indent, rowCount++, (nodeLabels.get(thisPath)).toString());
         }  
        i++;
        thisPath = path + "/" + i;
      }      

      String lastPath = path + "/" + (i-1);
      g.setColor (Color.white);
      if (!hasChildren (lastPath))
       { g.drawLine (indent * 19 - 9 , (rowCount - 1) * 16 + 11,
                     indent * 19 - 9 , (rowCount - 1) * 16 + 15);
       }
      else if (lastBranch != rowCount)
       { g.drawLine (indent * 19 - 9 , (lastBranch + 1) * 16,
                     indent * 19 - 9 , rowCount * 16);
       }
    }
  
  
  /**
   *  Draws a leaf row
   *
   *@param  g             Graphics context   
   *@param  indent        Indent level
   *@param  row           Row index
   *@param  caption       Node caption
   */ 
   
  public void drawLeaf (Graphics g, int indent, int row, String caption)
   { drawRow (g, indent, row, false, false, caption); 
     }
   
   
  /**
   *  Draws a row of the tree - ie either a leaf or a parent node
   *
   *@param  g             Graphics context   
   *@param  indent        Indent level
   *@param  row           Row index
   *@param  expandable    Expandable icon should be drawn
   *@param  expanded      Expanded icon should be drawn
   *@param  caption       Node caption
   */ 
   
  public void drawRow (Graphics g, int indent, int row, boolean expandable, boolean expanded, String caption)
  { 
    g.setColor (Color.gray);
    // Columns are 19 px wide and rows 16 px tall. At indent 1 the guide is at x 2, the connector
    // at 5, the stem at 2, the folder or leaf icon at 21 and the caption at 44.
    for (int j=0; j < indent; j++) 
     { g.drawImage (lineImage, j * 19 + 2, row * 16 ,this);
      }
    if (indent > 0) g.drawImage (connectorImage, indent * 19 - 14, row * 16, this);
    g.setFont (labelFont);
    FontMetrics fontMetric = g.getFontMetrics();
    int fontHeight = fontMetric.getHeight();
    int labelWidth = fontMetric.stringWidth (caption);
    int descent = fontMetric.getDescent();
    
    String link = nodeUrls.get(rowPaths.get (String.valueOf(row))).toString();
    // Row 0 always gets the root icon, whatever its children or link.
    if (row == 0)
     { g.drawImage (rootImage, indent * 19 - 17 + 19, row * 16, this);
       }
    else if (expandable)
     { if (expanded) 
        {
	       g.drawImage (openStemImage, indent * 19 - 17, row * 16, this);
				 g.setColor (lineColor);
         g.drawLine (indent * 19 - 9 , row * 16 + 8,
                     indent * 19 - 7 , row * 16 + 8);
         g.drawLine (indent * 19 - 9 , row * 16 + 12,
                     indent * 19 - 7 , row * 16 + 12);
 	       g.drawImage (openFolderImage, indent * 19 - 17 + 19, row * 16, this);
	      }
       else
        { g.drawImage (closedStemImage, indent * 19 - 17, row * 16, this);
 	        g.drawImage (closedFolderImage, indent * 19 - 17 + 19, row * 16, this);
 	      }
       }
    else 
     { //choose the icon from the link's scheme
       Image thisImage;
       if (link.length() == 0) thisImage = leafImage;
       else if (link.toUpperCase().startsWith ("MAILTO:"))
        { thisImage = mailImage;
        }
       else if (link.toUpperCase().startsWith ("HTTP:"))
        { thisImage = webImage;
        }
       else thisImage = leafImage; 
       g.drawImage (thisImage, indent * 19 - 17 + 19, row * 16, this);
     }
    
    if (row == selectedRow)
     { g.setColor (new Color(0,0,128));
       // The highlight spans the caption plus one descent on each side.
       g.fillRect (indent * 19 + 19 + 6 - descent, row * 16 +fontMetric.getDescent(), 
                    labelWidth + 2 * descent, fontHeight);
       g.setColor (Color.white);
       }
    else 
      { g.setColor(Color.white);
        g.fillRect (indent * 19 + 19 + 6 - descent, row * 16 +fontMetric.getDescent(), 
                    labelWidth + 2 * descent, fontHeight);
        if (link.length() != 0) g.setColor (Color.blue);
        else g.setColor (Color.black);
       }          
    // The caption baseline sits one font height below the row top.
    g.drawString (caption, indent * 19 + 19 + 6, row * 16 + fontHeight);
    // Links are underlined 2 px below the baseline.
    if (link.length() != 0)
     {  g.drawLine (indent * 19 + 19 + 6, row * 16 + fontHeight + 2, 
                   indent * 19 + 19 + 6 + fontMetric.stringWidth(caption) ,
                   row * 16 + fontHeight + 2); 
      }

    }
  
  
  /**
   *  Reads any available tree definition from the document source
   *
   *@param  aRootName    Root name of the applet
   */
  private void loadTreeFromPage (String aRootName)
  { String label = "";
    String line;

    try (InputStream inputStream = getDocumentBase().openStream())
     { DataInputStream dataStream = 
                new DataInputStream(new BufferedInputStream(inputStream));
       boolean processing = false;
       line = dataStream.readLine();
       while ((line != null))
         { if (line.toUpperCase().indexOf ("<APPLET") != -1)
           { if (line.toUpperCase().indexOf("CODE=\"" + aRootName.toUpperCase() + "\"") != -1)
             { label = line.substring (line.toUpperCase().indexOf ("<APPLET"));
               processing = true;
              }
            }
           else if (processing) label = label + line;
           if (line.toUpperCase().indexOf ("</APPLET>") != -1) processing = false;     
           line = dataStream.readLine();
           }
        }
    catch (IOException e)
     { System.out.println("IO Error: " + e.getMessage());
       }
    if (label.toUpperCase().indexOf ("</APPLET>") != -1)
      { label = label.substring (0, label.toUpperCase().
                                  indexOf ("</APPLET>"));
        // Drops the APPLET opening tag, up to its first '>', leaving the list markup.
        label = label.substring (label.toUpperCase().indexOf (">") + 1);
        parseTree (label); 
        }
   }
      
 
  /**
   *  Parses an embedded tree structure
   *
   *@param  label        Tree definition
   */
  private void parseTree (String label)
  {     int listStart = label.toUpperCase().indexOf("<UL>");       
        if (listStart != -1)
         { rootTitle = stripTags (label.substring (0, listStart));
           rootPath = addNode("", rootTitle);
 
           label = label.substring (listStart);
           int listEnd = findClosingTag (label, "UL");
           String listTxt = label.substring (0, listEnd + 1);
           label = label.substring (listEnd + 1);
           // Each top-level <UL> block is parsed under the root node.
           do
             { parseItems (listTxt, rootPath);
               listStart = label.toUpperCase().indexOf("<UL>");
               if (listStart != -1)
                { label = label.substring (listStart);
                  listEnd = findClosingTag (label, "UL");
                  listTxt = label.substring (0, listEnd + 1);
                  label = label.substring (listEnd + 1);
                  }
               else listTxt = "";
              }
           while (listTxt.length() != 0);
         }
   } 
   
   
   /**
   *  Finds the closing tag in a tree definition
   *
   *@param  txt          Tree definition
   *@param  openTag      Open tag of required pair 
   */
  private int findClosingTag (String txt, String openTag)
  { int nestLevel = 1;
    openTag = openTag.toUpperCase() + ">";
    int endPos = txt.toUpperCase().indexOf (openTag); 
    do
     { endPos = txt.toUpperCase().indexOf (openTag, endPos + 1);           
       // With no later tag, the result becomes the last index of the text, so the whole rest is
       // taken.
       if (endPos == -1)
        { nestLevel = 0;
          if (openTag.equals ("LI>"))
           { endPos = txt.toUpperCase().indexOf ("UL>", endPos + 1);
             if (endPos == -1) endPos = txt.length() - openTag.length();
           }
          else
           { endPos = txt.length() - openTag.length();
            }  
         }
       else 
       {if (txt.substring (endPos - 1, endPos).equals ("/")) nestLevel--;
	        else
	       { if (openTag.equals ("LI>"))
	          { nestLevel--;
	            // Another <LI> ends the current item without a closing tag. Stepping back 4 makes
	            // the result the index just before that "<LI>", so the next item is left for the
	            // caller.
	            endPos = endPos - 4;
	           }
	       else nestLevel++;
	        }
       }
     } while (nestLevel > 0);  
   // endPos points at the tag name after "</" or "<", so endPos + 2 is the index of the closing
   // '>'. Callers take substring(0, result + 1) to include it. For example, "<UL><LI>a</UL>"
   // returns 13, its last index.
   return endPos+2;
   }
   
      
 
  /**
   *  Parses a list of items from the tree definition
   *
   *@param  html         Sub-tree
   *@param  parentPath   Path of parent node
   */
  private void parseItems (String html, String parentPath)
  { int nextLi,nextUl;
    String nextPath = "";
    // Starts at 1 so the list's own opening <UL> at index 0 is not found again.
    nextLi = html.toUpperCase().indexOf ("<LI>",1);
    nextUl = html.toUpperCase().indexOf ("<UL>",1);
    do
    {    if (nextLi != -1 && (nextLi < nextUl || nextUl == -1))
          {  html = html.substring (nextLi);
             nextLi = findClosingTag (html, "LI");
             nextPath = parseItem (html.substring (0,nextLi + 1), parentPath);
          }
        else if (nextUl != -1)
          {  html = html.substring (nextUl);
             nextLi = findClosingTag (html, "UL");
             // A sublist with no item before it gets an empty-caption node as its parent.
             if (nextPath.length() == 0) nextPath = addNode (parentPath, "");
             parseItems (html.substring (0,nextLi + 1), nextPath);
           }
        if (nextLi != -1)
          { html = html.substring (nextLi);
            // Searching from index 1 skips the character the cut starts on. After an item that is
            // the item's last character; after a sublist it is the '>' of its "</UL>". Either way
            // the next tag found lies beyond it.
            nextLi = html.toUpperCase().indexOf ("<LI>",1);
            nextUl = html.toUpperCase().indexOf ("<UL>",1);
           }
        else html = "";
    } while (html.length() != 0);
    }
  
  
 /**
   *  Adds a tree item node (ie either a parent node or a leaf)
   *
   *@param  html         HTML containing description of node
   *@param  parentPath   Path of parent node
   */
  private String parseItem (String html, String parentPath)
  { return addNodeWithLink (parentPath, stripTags (html), getAttribute (html,"href"),
                                  getAttribute (html,"target"));
    }
   
   
  /**
   *  Reads a quoted attribute value from an HTML fragment
   *
   *@param  txt          HTML segment
   *@param  attribute    Name of the attribute to retrieve
   *@return              The attribute's value
   */
  private String getAttribute (String txt, String attribute)
   { int start = txt.toUpperCase().indexOf 
                         (attribute.toUpperCase() + "=\"") 
                         + (attribute + "=\"").length();
     String result = "";
     // A missing attribute leaves start one below this bound (5 for "href"), giving "".
     if (start >= (attribute + "=\"").length()) 
      { result = txt.substring (start, txt.indexOf("\"", start));
       } 
     return result;
    }
  
  
  /**
   *  Strips the HTML tags from a node caption
   *
   *@param  txt          HTML Description of the node
   *@return              The node's caption
   */
  private String stripTags (String txt)
  { String caption = "";
    
    int index = txt.indexOf ("<");
    if (index != -1)
     { for (; index != -1; index = txt.indexOf ("<"))
        { caption = caption + txt.substring (0, index);
          //strip off initial tag  
          txt = txt.substring (index);
          index = txt.toUpperCase().indexOf (">");
          if (index >= 0) txt = txt.substring (index + 1);       
          else txt = "";
         }
      }
     else return txt;
    return caption + txt;
    }
 
 
  
  private transient int[][] palette;
  private transient int unusedTotal;
  private transient int unusedLimit;
}
