/*
 * Draws each link as a prefuse edge coloured by its link group, writes its label at the middle of
 * the line, and marks the source and target roles with small filled dots near the line's two ends.
 * render first sets the item's colours and lets the parent EdgeRenderer draw the line, then reads
 * the end points that drawing left in m_tmpPoints. It computes the label and dot positions from
 * those points and hands the dot shapes back to the edge item.
 */
package cohere;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import prefuse.render.EdgeRenderer;
import prefuse.util.ColorLib;
import prefuse.util.GraphicsLib;
import prefuse.visual.VisualItem;

public class CohereLabelEdgeRenderer extends EdgeRenderer {
	
	// colours
	private static Color NEGATIVE_COLOUR = new Color(193, 0, 49);
	private static Color POSITIVE_COLOUR = new Color(00, 189, 83);
	private static Color DEFAULT_COLOUR = ColorLib.getColor(ColorLib.gray(100));
	
	/**
	 * These are kept in fields between calls and are only overwritten when the item has a readable
	 * String column of that name.
	 */
	private String sourceRole = "";
	private String targetRole = "";

	Line2D.Double line;
	Point2D.Double[] vertices;

	public CohereLabelEdgeRenderer(int nEdgeType, int nArrowType) {
		super(nEdgeType, nArrowType);
	}

	/**
	 * Render the edges so we can display their labels. Also render annotations
	 * for source role and target role if they exist.
	 */
	@Override
	public void render(Graphics2D g, VisualItem item) {
		// The cast means this renderer only works on CohereTableEdgeItem instances, whose source
		// item bounds and role setters are used below.
		CohereTableEdgeItem edge = (CohereTableEdgeItem) item;
		VisualItem sourceItem = edge.getSourceItem(); // source item
		
		String label = "";
		String linkGroup = "";

		if (item.canGet("Link Label", String.class)) {
			label = (String) item.get("Link Label");

		}
		if (item.canGet("Target Role", String.class)) {
			targetRole = (String) item.get("Target Role");

		}
		if (item.canGet("Source Role", String.class)) {
			sourceRole = (String) item.get("Source Role");

		}
		if (item.canGet("Link Group", String.class)) {
			linkGroup = (String) item.get("Link Group");
		}

		// colorize edges
		if (linkGroup.equals("Positive")) {
			item.setFillColor(POSITIVE_COLOUR.getRGB());
			item.setStrokeColor(POSITIVE_COLOUR.getRGB());
		} else if (linkGroup.equals("Negative")) {
			item.setFillColor(NEGATIVE_COLOUR.getRGB());
			item.setStrokeColor(NEGATIVE_COLOUR.getRGB());
		} else {
			item.setFillColor(DEFAULT_COLOUR.getRGB());
			item.setStrokeColor(DEFAULT_COLOUR.getRGB());
		}

		// Draw the line
		super.render(g, item);

		// Get the new drawn line end points
		Point2D startNew = m_tmpPoints[1];
		Point2D endNew = m_tmpPoints[0];

		// Used to find intersection points
		int hits = GraphicsLib.intersectLineRectangle(startNew, endNew,
				sourceItem.getBounds(), m_isctPoints);
		if (hits > 0) {
			endNew = m_isctPoints[0];
		}

		// width and height are absolute distances between the ends, so the angle below always
		// falls between 0 and pi/2.
		double width = 0;
		if (endNew.getX() > startNew.getX()) {
			width = endNew.getX() - startNew.getX();
		} else {
			width = startNew.getX() - endNew.getX();
		}
		double height = 0;
		if (endNew.getY() > startNew.getY()) {
			height = endNew.getY() - startNew.getY();
		} else {
			height = startNew.getY() - endNew.getY();
		}

		// //////////////////////////
		// Draw the label of the edge
		if (label != null && !label.equals("")) {
			AffineTransform oldTransform = g.getTransform();

			double x_min = Math.min(startNew.getX(), endNew.getX());
			double y_min = Math.min(startNew.getY(), endNew.getY());

			g.setFont(new Font("Arial", Font.PLAIN, 12));
			FontMetrics fm = g.getFontMetrics();

			// Both branches give the midpoint of the line, and x is shifted left by half the text
			// width to centre it; for ends (0,0) and (100,40) with text 30 wide, the label starts
			// at (35,20).
			float label_y = 0;
			int textWidth = fm.stringWidth(label);
			if (startNew.getY() == y_min) {
				label_y = ((float) (startNew.getY() + (endNew.getY() - startNew.getY()) / 2));
			} else {
				label_y = ((float) (endNew.getY() + (startNew.getY() - endNew.getY()) / 2));
			}
			float label_x = 0;

			if (startNew.getX() == x_min) {
				label_x = ((float) (startNew.getX() + (endNew.getX() - startNew.getX()) / 2))
						- (textWidth / 2);
			} else {
				label_x = ((float) (endNew.getX() + (startNew.getX() - endNew
						.getX()) / 2))
						- (textWidth / 2);

			}
			
			g.setPaint(DEFAULT_COLOUR);
			g.drawString(label, label_x, label_y);
			g.setTransform(oldTransform);
		}
		// //////////////////////////////
		// Draw the source/target role for the edge if it exists.
		double bigHypot = Math.sqrt((width * width) + (height * height));
		// Dots sit 10 pixels along the line from each end, or 2 when the line is at most 20 long;
		// for width 30 and height 40 the length is 50, so the offset is 10.
		int positionAddition = 10;
		if (bigHypot <= 20) {
			positionAddition = 2;
		}

		// With width 30 and height 40, newHeight is 8 and newWidth is 6; a vertical line (width 0,
		// height above 0) gives pi/2, so the whole offset goes to newHeight.
		double angleRads = Math.atan(height / width);

		double newHeight = Math.sin(angleRads) * positionAddition;
		double newWidth = Math.cos(angleRads) * positionAddition;

		Shape ellipseTarget = null;
		Shape ellipseSource = null;

		////
		// Draw the source role
		if (!sourceRole.equals("")) {
			// if the target is left of the source
			if (startNew.getX() < endNew.getX()) {
				// If the source is above the target
				if (startNew.getY() > endNew.getY()) {
					ellipseSource = new Ellipse2D.Double(((endNew.getX())
							- newWidth) - 4, ((endNew.getY()) + newHeight) - 4,
							8, 8);

				} else {
					ellipseSource = new Ellipse2D.Double(((endNew.getX())
							- newWidth) - 4, (endNew.getY() - newHeight) - 4,
							8, 8);

				}
			} else {
				// if the source is above the target
				if (startNew.getY() > endNew.getY()) {
					ellipseSource = new Ellipse2D.Double((endNew.getX())
							+ newWidth - 4, (endNew.getY() + newHeight) - 4, 8,
							8);

				} else {
					ellipseSource = new Ellipse2D.Double((endNew.getX())
							+ newWidth - 4, (endNew.getY() - newHeight) - 4, 8,
							8);

				}

			}

			if (linkGroup.equals("Positive")) {
				g.setPaint(POSITIVE_COLOUR);
			} else if (linkGroup.equals("Negative")) {
				g.setPaint(NEGATIVE_COLOUR);
			} else {
				g.setPaint(DEFAULT_COLOUR);
			}
			
			g.fill(ellipseSource);

		}

		////
		// Draw the target role
		if (!targetRole.equals("")) {
			// if source is left of target
			if (startNew.getX() > endNew.getX()) {
				// If the target is above the source
				if (startNew.getY() < endNew.getY()) {
					ellipseTarget = new Ellipse2D.Double(((startNew.getX())
							- newWidth) - 4, ((startNew.getY()) + newHeight) - 4,
							8, 8);

				} else {
					ellipseTarget = new Ellipse2D.Double(((startNew.getX())
							- newWidth) - 4, (startNew.getY() - newHeight) - 4,
							8, 8);
				}
			} else {
				// if the target is above the source
				if (startNew.getY() < endNew.getY()) {
					ellipseTarget = new Ellipse2D.Double((startNew.getX())
							+ newWidth - 4, (startNew.getY() + newHeight) - 4,
							8, 8);
				} else {
					ellipseTarget = new Ellipse2D.Double((startNew.getX())
							+ newWidth - 4, (startNew.getY() - newHeight) - 4,
							8, 8);
				}
			}
			if (linkGroup.equals("Positive")) {
				g.setPaint(POSITIVE_COLOUR);
			} else if (linkGroup.equals("Negative")) {
				g.setPaint(NEGATIVE_COLOUR);
			} else {
				g.setPaint(DEFAULT_COLOUR);
			}
			
			g.fill(ellipseTarget);
		}
		
		// The dot shapes are only set on the edge when that role is non-empty.
		if (ellipseTarget != null) {
			edge.setTargetRole(ellipseTarget);
			
		}
		if (ellipseSource != null) {
			edge.setSourceRole(ellipseSource);
			
		}
		
	}

	/**
	 * Returns the two corners of the line's bounding rectangle that the line does not pass
	 * through.
	 */
	private Point2D.Double[] getVertices(Line2D.Double line) {
		Point2D.Double[] p = new Point2D.Double[2];

		Point2D p1 = line.getP1();
		Point2D p2 = line.getP2();

		p[0] = new Point2D.Double(p2.getX(), p1.getY());
		p[1] = new Point2D.Double(p1.getX(), p2.getY());

		return p;
	}
}
