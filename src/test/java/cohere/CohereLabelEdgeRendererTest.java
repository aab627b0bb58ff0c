/*
 * Renders each edge of the example graph onto its own image and checks the colour the renderer
 * sets from the edge's link group. Positive and Negative each get a fixed colour, and any other
 * group gets a gray. A role with text must get a dot shape kept on the CohereTableEdgeItem, drawn
 * in that colour at its centre; an empty role must get none.
 */
package cohere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import org.junit.Test;

import prefuse.util.ColorLib;

public class CohereLabelEdgeRendererTest {

	/**
	 * Checks the colour set on the edge and the colour of its role dots' centres, or that a role
	 * without a value has no dot.
	 */
	private void assertDrawn(Color colour, CohereTableEdgeItem edge, BufferedImage image) {
		assertEquals(colour.getRGB(), edge.getStrokeColor());
		assertEquals(colour.getRGB(), edge.getFillColor());
		Shape[] roles = { edge.sourceRole, edge.targetRole };
		String[] values = { edge.getString("Source Role"), edge.getString("Target Role") };
		for (int i = 0; i < roles.length; i++) {
			// An empty string, not null, marks a role without a value.
			if (values[i].equals("")) {
				assertNull(roles[i]);
			} else {
				assertNotNull(roles[i]);
				// The pixel at the dot's centre must carry the edge colour, which shows the dot is
				// filled rather than only outlined.
				assertEquals(colour.getRGB(), image.getRGB((int) roles[i].getBounds2D().getCenterX(),
						(int) roles[i].getBounds2D().getCenterY()));
			}
		}
	}

	@Test
	public void edgesAreColouredByLinkGroupWithADotForEachRole() throws Exception {
		CohereApplet applet = TestPage.open("url=examples/graph.xml");
		CohereGraphView view = TestPage.view(applet);
		// Waits for the layout to place the nodes, then hides the graph to stop the layout, so
		// positions hold while each edge is rendered.
		Thread.sleep(300);
		applet.hideGraph();
		Iterator edges = view.vis.items("graph.edges");
		while (edges.hasNext()) {
			// The cast holds because setGraph installs a TupleManager that makes every edge item a
			// CohereTableEdgeItem.
			CohereTableEdgeItem edge = (CohereTableEdgeItem) edges.next();
			BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			// render draws through the edge's renderer, which the test expects to set the colours
			// and role shapes checked below.
			edge.render(g);
			String group = edge.getString("Link Group");
			if (group.equals("Positive"))
				assertDrawn(new Color(0, 189, 83), edge, image);
			else if (group.equals("Negative"))
				assertDrawn(new Color(193, 0, 49), edge, image);
			else
				assertDrawn(ColorLib.getColor(ColorLib.gray(100)), edge, image);
		}
		TestPage.close(applet);
	}
}
