/*
 * Tests how the graph display prints. Each test calls its Printable.print on a white image sized
 * like a letter page in points, with a default PageFormat. A page counts as printed when print
 * returns PAGE_EXISTS and some pixel is no longer white. The tests expect only page 0 to exist, an
 * empty graph to have no page, the output not to depend on the on-screen pan and zoom, and a graph
 * too large to give no page at all.
 */
package cohere;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.After;
import org.junit.Test;

import prefuse.visual.VisualItem;

public class CohereDisplayTest {

	private CohereApplet applet;

	private BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);

	@After
	public void close() {
		TestPage.close(applet);
	}

	/**
	 * Clears the image to white before each print, so one output can be compared with the next.
	 */
	private int print(int pageIndex) throws Exception {
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, page.getWidth(), page.getHeight());
		return TestPage.view(applet).display.print(g, new PageFormat(), pageIndex);
	}

	@Test
	public void aLaidOutGraphPrintsOnItsPagesOnly() throws Exception {
		applet = TestPage.open("url=examples/graph.xml");
		// Waits for the layout to give the nodes positions and bounds before printing.
		Thread.sleep(300);
		assertEquals(Printable.PAGE_EXISTS, print(0));
		boolean drawn = false;
		for (int x = 0; x < page.getWidth(); x++)
			for (int y = 0; y < page.getHeight(); y++)
				drawn |= page.getRGB(x, y) != Color.WHITE.getRGB();
		assertTrue(drawn);
		assertEquals(Printable.NO_SUCH_PAGE, print(1));
	}

	@Test
	public void aPannedAndZoomedDisplayPrintsTheSamePage() throws Exception {
		applet = TestPage.open();
		CohereGraphView view = TestPage.view(applet);
		applet.addNode("n1", "Near", "", "anna", 0, 0);
		Thread.sleep(300);
		// Cancelling the layout keeps the node at the position set below, so both prints see the
		// same graph.
		view.vis.cancel("layout");
		VisualItem item = view.vis.getVisualItem(CohereGraphView.GRAPH, view.graph.getNode(0));
		item.setX(100);
		item.setY(100);
		// Recomputes the item's bounds from the new x and y; the graph's bounds are taken from
		// these.
		item.validateBounds();
		print(0);
		int[] plain = page.getRGB(0, 0, page.getWidth(), page.getHeight(), null, 0, page.getWidth());
		// Panning and zooming change only the screen transform, which the test expects printing to
		// ignore.
		view.display.pan(10, 10);
		view.display.zoom(new Point2D.Double(0, 0), 0.5);
		print(0);
		assertArrayEquals(plain,
				page.getRGB(0, 0, page.getWidth(), page.getHeight(), null, 0, page.getWidth()));
	}

	@Test
	public void anEmptyGraphHasNoPage() throws Exception {
		applet = TestPage.open();
		assertEquals(Printable.NO_SUCH_PAGE, print(0));
	}

	@Test
	public void aGraphOfMoreThanTwentyPagesHasNone() throws Exception {
		applet = TestPage.open();
		// Hiding stops the layout, so the positions set by hand stay in place.
		applet.hideGraph();
		applet.addNode("n1", "Near", "", "anna", 0, 0);
		applet.addNode("n2", "Far", "", "anna", 0, 0);
		VisualItem far = TestPage.view(applet).vis.getVisualItem(CohereGraphView.GRAPH,
				TestPage.view(applet).graph.getNode(1));
		far.setX(300);
		far.setY(300);
		far.validateBounds();
		assertEquals(Printable.PAGE_EXISTS, print(0));
		// Moving the far node to 5000,5000 stretches the graph's bounds so far that print gives no
		// page.
		far.setX(5000);
		far.setY(5000);
		far.validateBounds();
		assertEquals(Printable.NO_SUCH_PAGE, print(0));
	}
}
