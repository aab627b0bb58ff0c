package cohere;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Iterator;

import javax.swing.RepaintManager;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.visual.VisualItem;

/**
 * Displays the visual items in the display.
 * 
 *
 */

public class CohereDisplay extends Display implements Printable{
	
	public CohereDisplay(Visualization visualization) {
		super(visualization);
	}
	
	

	
	/**
	 * Tiles the bounds of all items across pages, row by row. Bounds of 1000 by 700 on a 468 by
	 * 648 imageable area give 3 columns and 2 rows, so 6 pages.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		System.out.println("display size="+this.getSize());
		Graphics2D g2d=(Graphics2D) g;//g2d is the graphics obj to be printed
		int columnNum = 0; //number of columns per row
		int rowNum = 0; //number of rows per column
		int totalPageNum = 0; //Total number of pages
		double paperWidth = 0; //Actual printable width for the paper
		double paperHeight = 0; //Actual printable height for the paper
		//Size of view pane
		Rectangle2D viewPaneSize = calculateSize();
		System.out.println("size="+viewPaneSize);
		// The display is resized to the item bounds and moved to the origin, then put back where
		// it was on screen.
		Rectangle screen = this.getBounds();
		this.setSize((int) viewPaneSize.getWidth(), (int) viewPaneSize.getHeight());
		this.setLocation(0,0);
		System.out.println("display sizeb="+this.getSize());
		this.setBounds(screen);
		//Paper size
		paperWidth = pageFormat.getImageableWidth();
		paperHeight = pageFormat.getImageableHeight(); 
		//How many rows and columns will it take to print the whole page?
		columnNum = (int) Math.ceil(viewPaneSize.getWidth()/paperWidth);
		rowNum = (int) Math.ceil(viewPaneSize.getHeight()/paperHeight);
		//Total number of pages
		totalPageNum = columnNum * rowNum;
		//Page limit is 20
		if (totalPageNum>20){
		  // Past 20 pages every index is refused, so such a graph prints nothing.
		  return NO_SUCH_PAGE;  
		}
		//Nothing to print, or the page index is past the last page
		if (columnNum==0 || rowNum==0 || pageIndex >= totalPageNum) { 
	      // Empty bounds give ceil(0) = 0 columns or rows, so no page exists.
	      return NO_SUCH_PAGE; 
	    } else {
	    	//turn off double buffering so I can produce multiple pages
	    	RepaintManager currentManager = RepaintManager.currentManager(this);
	    	currentManager.setDoubleBufferingEnabled(false);
	    	//move to the page
	    	preparePage(g2d,pageFormat,pageIndex,columnNum);
            // Every item is rendered once, without the display's pan and zoom. printDisplay
            // ignores its Dimension argument.
            printDisplay(g2d,new Dimension(3000,3000));
	    	currentManager.setDoubleBufferingEnabled(true);
	    	return Printable.PAGE_EXISTS;
	    }  
	}
		
	/**
	 * Print the display to a Graphics2D.
	 * @param g2D
	 * @param d
	 */
	public void printDisplay(Graphics2D g2D, Dimension d) {
    	// Items are drawn in the graphics' current coordinates, without the display's pan and zoom
    	// transform.
    	m_queue.clear();
        Iterator items = m_vis.items(m_predicate);
        m_visibleCount = 0;
        while ( items.hasNext() ) {
            VisualItem item = (VisualItem)items.next();
            m_queue.addToRenderQueue(item);
            ++m_visibleCount;
        }
        
        m_queue.sortRenderQueue();
        for ( int i=0; i<m_queue.rsize; i++ )
            m_queue.ritems[i].render(g2D);
	}
	
	/**
	 * Prepare the current page to be printed
	 * @param g2d Graphics2D object
	 * @param pageFormat Page Format
	 * @param pageIndex Page index
	 * @param columnNum Column number
	 */
	private Graphics2D preparePage(Graphics2D g2d,PageFormat pageFormat,int pageIndex,int columnNum){
		int X = (int) pageFormat.getImageableX(); //get the X position of the paper
	    int Y = (int) pageFormat.getImageableY(); //get the Y position of the paper
	    int paperWidth = (int) pageFormat.getImageableWidth();
	    int paperHeight = (int) pageFormat.getImageableHeight();
	    //move to the imageable origin
	    g2d.translate(X,Y);
	    if (columnNum==1){
	      g2d.translate(0,-(pageIndex*paperHeight));
	    }else{
	      // With 3 columns, pageIndex 4 gives row 1 and column 1, which shifts by one paper width
	      // and one paper height.
	      int currentRow = pageIndex/columnNum;
	      int currentColumn = pageIndex-(currentRow*columnNum);
	      g2d.translate(-(currentColumn*paperWidth),-(currentRow*paperHeight));
	    }
	    return g2d;
	}
	
	
	/*
	 * Calculates and returns the bounds of the entire visualization
	 */
	private Rectangle2D calculateSize(){
		// Starts as an empty rectangle at (0,0), so the union always includes the origin. It
		// covers every item, visible or not.
		Rectangle2D.Double m_bounds = new Rectangle2D.Double();
		Iterator items = m_vis.items();
		while (items.hasNext()) {
			VisualItem item = (VisualItem) items.next();
			Rectangle2D bounds = item.getBounds();
			m_bounds.add(bounds);
		}
		
		return m_bounds;
	}
	
}
