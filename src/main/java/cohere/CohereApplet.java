package cohere;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import prefuse.util.ui.UILib;

public class CohereApplet extends JApplet {

	private static final long serialVersionUID = 1L;

	public static String platform = System.getProperty("os.name");

	public static boolean isMac = false;

	public static boolean isWindows = false;

	public static boolean isLinux = false;

	public static boolean isIE = false;

	public static JApplet ME = null;

	/**
	 * Static, so every instance of this class loaded by the same class loader shares one view.
	 */
	private static CohereGraphView view = null;

	/**
	 * The init is called when the webpage containing the applet is first loaded.
	 */
	@Override
	public void init() {
		ME = this;

		try {
			// Runs initApplet on the event dispatch thread and blocks init until it returns.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					initApplet();
				}
			});
		} catch (Exception e) {
			// Any exception from initApplet arrives here wrapped by invokeAndWait and is only
			// logged. The view may then stay null, which is why the methods below check it.
			System.err.println("createGUI didn't successfully complete");
		}
	}

	/**
	 * From the applet tag url parameter, retrieve the cohere data. Assemble the
	 * model of the graph
	 */
	private void initApplet() {
		// Determine the platform that is being used
		String os = platform.toLowerCase();
		// The first match wins. An unrecognised name leaves all three flags false.
		if (os.indexOf("windows") != -1) {
			isWindows = true;
		} else if (os.indexOf("mac") != -1) {
			isMac = true;
		} else if (os.indexOf("linux") != -1) {
			isLinux = true;
		}

		view = new CohereGraphView();

		add(view); // add view here.

		UILib.setPlatformLookAndFeel();

		// look for the url parameter that points at the cohere graph data file
		// to be loaded for this session.
		String url = this.getParameter("url");
		// A missing applet parameter comes back as null and is passed on unchanged.
		String session = this.getParameter("session");
		String user = this.getParameter("user");

		view.prepareGraph(url, session, user);
	}

	/**
	 * Only "true" sets the flag, and nothing clears it. A null argument throws
	 * NullPointerException.
	 */
	public void setIsIE(String ie) {

		if (ie.equals("true")) {
			isIE = true;
		}
	}

	/**
	 * Start is called when the applet is started.
	 * 
	 */
	@Override
	public void start() {
		System.out.println("Applet starting.");
		super.start();
	}

	/**
	 * Stop is called when the applet is stopped due to the user navigating to a
	 * different page
	 */
	@Override
	public void stop() {
		System.out.println("Applet stopping.");
		// Only the static reference is dropped. Later page calls skip the view until prepareGraph,
		// addNode or addEdge create a new one.
		view = null;
		super.stop();
	}

	/**
	 * Called when the applet is destroyed.
	 */
	@Override
	public void destroy() {
		System.out.println("Destroy method called.");
		super.destroy();
	}

	// /////////////////////////////////////////
	// Resizing methods

	/**
	 * Set the visible height of the applet to the parameter's height
	 * 
	 * @param h
	 */
	public void setViewHeight(int h) {
		if (view != null)
			view.setSize(view.getSize().width, h);
	}

	/**
	 * Set the visible width of the applet to the parameter's width
	 * 
	 * @param w
	 */
	public void setViewWidth(int w) {
		if (view != null)
			view.setSize(w, view.getSize().height);
	}

	/**
	 * Set the height and width of the applet
	 * 
	 * @param w
	 * @param h
	 */
	public void setViewSize(int w, int h) {
		this.setSize(w, h);
		if (view != null)
			view.setSize(w, h);
	}

	// //////// Communication with the page
	// ///////////////////////////////////////

	/**
	 * The system has logged in using the name provided. Set up a new graph for
	 * that user so we can add nodes and edges
	 * 
	 * @param user
	 */
	public void prepareGraph(String user) {
		if (view == null) {
			view = new CohereGraphView();
			getContentPane().removeAll();
			add(view);
		}
		view.prepareGraph(user);

	}

	public void removeNode(String nodeID) {
		if (view != null)
			view.removeNode(nodeID);
	}

	public void removeEdge(String tripleID) {
		if (view != null)
			view.removeEdge(tripleID);
	}

	public void addNode(String id, String label, String desc, String user,
			double creationDate, int otherconns) {
		if (view == null) {
			// Creates a view with no user when none exists, so adding a node or edge never meets a
			// null view.
			prepareGraph(null);
		}
		view.addNode(id, label, desc, user, creationDate, otherconns);
	}

	public void addEdge(String tripleID, String nodeSourceID,
			String nodeTargetID, String linkGroup, String linkLabel,
			double creationDate, String user, String sourceRole,
			String targetRole) {
		if (view == null) {
			prepareGraph(null);
		}
		view.addEdge(tripleID, nodeSourceID, nodeTargetID, linkGroup,
				linkLabel, creationDate, user, sourceRole, targetRole);
	}

	/**
	 * Hides the graph
	 */
	public void hideGraph() {
		if (view != null)
			view.hideGraph();
		// Layout and repaint run even when there is no view.
		this.validate();
		this.repaint();
	}

	/**
	 * Makes the graph visible. Call this method after the nodes and edges have
	 * been added to the graph.
	 */
	public void displayGraph() {
		// A null id selects no node.
		displayGraph(null);
	}

	public void displayGraph(String selectNodeId) {
		if (view != null)
			view.displayGraph(selectNodeId);
		this.validate();
		this.repaint();
	}

	/**
	 * Zooms to fit the complete graph in view.
	 * 
	 * @param timerRequired
	 */
	public void fitToPage(boolean timerRequired) {
		if (view != null)
			view.fitToPage(timerRequired);
	}

	/**
	 * Make the node identified by nodeid the focal node in the graph.
	 * 
	 * @param nodeid
	 */
	public void setFocalNode(String nodeid) {
		if (view != null)
			view.setFocalNode(nodeid);
	}

	/**
	 * Update the node information to reflect new values. This includes label,
	 * description, and any other connections (sources newly connected).
	 * 
	 * @param id
	 * @param label
	 * @param desc
	 * @param otherconns
	 */
	public void updateNode(String id, String label, String desc, int otherconns) {
		if (view != null)
			view.updateNode(id, label, desc, otherconns);

	}

	/**
	 * Update the edge information to reflect new values. This includes link
	 * label, link group, source role and target role.
	 * 
	 * @param tripleID
	 * @param nodeSourceID
	 * @param nodeTargetID
	 * @param linkGroup
	 * @param linkLabel
	 * @param sourceRole
	 * @param targetRole
	 */
	public void updateEdge(String tripleID, String nodeSourceID,
			String nodeTargetID, String linkGroup, String linkLabel,
			String sourceRole, String targetRole) {
		if (view != null) {
			view.updateEdge(tripleID, nodeSourceID, nodeTargetID, linkGroup,
					linkLabel, sourceRole, targetRole);
		}
	}

}
