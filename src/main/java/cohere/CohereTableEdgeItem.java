package cohere;

import java.awt.Shape;

import prefuse.visual.tuple.TableEdgeItem;

/**
 * A visual edge that keeps the shapes of the role dots that CohereLabelEdgeRenderer draws on it.
 */
public class CohereTableEdgeItem extends TableEdgeItem {

	Shape sourceRole = null;

	Shape targetRole = null;

	/**
	 * Keeps the shape of the dot drawn for the source role.
	 * 
	 * @param sourceRole
	 */
	public void setSourceRole(Shape sourceRole) {
		this.sourceRole = sourceRole;
	}

	/**
	 * Keeps the shape of the dot drawn for the target role.
	 * 
	 * @param targetRole
	 */
	public void setTargetRole(Shape targetRole) {
		this.targetRole = targetRole;
	}
}
