package cohere;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Timer;

import prefuse.Constants;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.layout.RandomLayout;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.activity.Activity;
import prefuse.controls.DragControl;
import prefuse.controls.PanControl;
import prefuse.controls.ToolTipControl;
import prefuse.controls.ZoomControl;
import prefuse.data.Edge;
import prefuse.data.Graph;
import prefuse.data.Node;
import prefuse.data.Table;
import prefuse.data.Tuple;
import prefuse.data.io.GraphMLReader;
import prefuse.data.tuple.TupleManager;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.util.display.DisplayLib;
import prefuse.visual.EdgeItem;
import prefuse.visual.VisualGraph;
import prefuse.visual.VisualItem;
import prefuse.visual.expression.InGroupPredicate;
import prefuse.visual.tuple.TableNodeItem;

/**
 * The panel that the applet shows: a prefuse visualization of the graph of nodes and edges, laid
 * out by a running force directed layout, with the methods the page calls through the applet.
 */
public class CohereGraphView extends JPanel {

	private static final long serialVersionUID = 1L;

	static final String GRAPH = "graph";

	static final String NODES = "graph.nodes";

	static final int NODE_COLOUR = ColorLib.rgb(200, 220, 255);

	static final int FOCUS_COLOUR = ColorLib.rgb(255, 200, 120);

	Visualization vis = new Visualization();

	CohereDisplay display = new CohereDisplay(vis);

	Graph graph = null;

	String user = null;

	/**
	 * Builds the view with an empty graph: renderers, colours, the running layout, the controls
	 * and the Print button.
	 */
	public CohereGraphView() {
		super(new BorderLayout());

		DefaultRendererFactory renderers = new DefaultRendererFactory(new LabelRenderer("Label"),
				new CohereLabelEdgeRenderer(Constants.EDGE_TYPE_LINE, Constants.EDGE_ARROW_FORWARD));
		vis.setRendererFactory(renderers);

		ColorAction fill = new ColorAction(NODES, VisualItem.FILLCOLOR, NODE_COLOUR);
		fill.add(new InGroupPredicate(Visualization.FOCUS_ITEMS), FOCUS_COLOUR);

		ActionList layout = new ActionList(Activity.INFINITY);
		layout.add(fill);
		layout.add(new ColorAction(NODES, VisualItem.TEXTCOLOR, ColorLib.gray(0)));
		// Enforced bounds keep the nodes inside the display, so their coordinates stay positive.
		layout.add(new ForceDirectedLayout(GRAPH, true) {
			// Springs longer than prefuse's default keep the wide labels apart.
			protected float getSpringLength(EdgeItem edge) {
				return 150;
			}
		});
		layout.add(new RepaintAction());
		vis.putAction("layout", layout);
		// Spreads a new graph's nodes over the display before the forces settle them.
		vis.putAction("spread", new RandomLayout(NODES));

		display.addControlListener(new DragControl());
		display.addControlListener(new PanControl());
		display.addControlListener(new ZoomControl());
		display.addControlListener(new ToolTipControl("Description"));
		add(display, BorderLayout.CENTER);

		JButton print = new JButton("Print");
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPrintable(display);
				if (job.printDialog()) {
					try {
						job.print();
					} catch (PrinterException ex) {
						System.err.println("Could not print the graph: " + ex);
					}
				}
			}
		});
		add(print, BorderLayout.NORTH);

		setGraph(emptyGraph());
		vis.run("layout");
	}

	/**
	 * Reads the GraphML data file at url (an http or file URL, or a file path) and shows its
	 * graph. The session, when given, is sent as the request's Cookie header. A null url gives an
	 * empty graph, as does a url that cannot be read.
	 * 
	 * @param url
	 * @param session
	 * @param user
	 */
	public void prepareGraph(String url, String session, String user) {
		this.user = user;
		Graph graph = emptyGraph();
		if (url != null) {
			try {
				URL source;
				try {
					source = new URL(url);
				} catch (MalformedURLException e) {
					source = new File(url).toURI().toURL();
				}
				URLConnection connection = source.openConnection();
				if (session != null)
					connection.setRequestProperty("Cookie", session);
				graph = new GraphMLReader().readGraph(connection.getInputStream());
			} catch (Exception e) {
				System.err.println("Could not read the graph at " + url + ": " + e);
			}
		}
		setGraph(graph);
	}

	/**
	 * Replaces the graph with an empty one for the given user.
	 * 
	 * @param user
	 */
	public void prepareGraph(String user) {
		prepareGraph(null, null, user);
	}

	/**
	 * Adds a node with the given values.
	 */
	public void addNode(String id, String label, String desc, String user,
			double creationDate, int otherconns) {
		synchronized (vis) {
			Node node = graph.addNode();
			node.setString("Node ID", id);
			node.setString("Label", label);
			node.setString("Description", desc);
			node.setString("User", user);
			node.setDouble("Creation Date", creationDate);
			node.setInt("Other Connections", otherconns);
		}
	}

	/**
	 * Adds an edge between the nodes with the two node ids. Nothing is added when either node is
	 * unknown.
	 */
	public void addEdge(String tripleID, String nodeSourceID,
			String nodeTargetID, String linkGroup, String linkLabel,
			double creationDate, String user, String sourceRole,
			String targetRole) {
		synchronized (vis) {
			Node source = (Node) find(graph.nodes(), "Node ID", nodeSourceID);
			Node target = (Node) find(graph.nodes(), "Node ID", nodeTargetID);
			if (source == null || target == null)
				return;
			Edge edge = graph.addEdge(source, target);
			edge.setString("Triple ID", tripleID);
			edge.setDouble("Creation Date", creationDate);
			edge.setString("User", user);
			setEdgeValues(edge, linkGroup, linkLabel, sourceRole, targetRole);
		}
	}

	/**
	 * Removes the node with that id, and its edges.
	 * 
	 * @param nodeID
	 */
	public void removeNode(String nodeID) {
		synchronized (vis) {
			Node node = (Node) find(graph.nodes(), "Node ID", nodeID);
			if (node != null)
				graph.removeNode(node);
		}
	}

	/**
	 * Removes the edge with that triple id.
	 * 
	 * @param tripleID
	 */
	public void removeEdge(String tripleID) {
		synchronized (vis) {
			Edge edge = (Edge) find(graph.edges(), "Triple ID", tripleID);
			if (edge != null)
				graph.removeEdge(edge);
		}
	}

	/**
	 * Sets the label, description and other connections of the node with that id.
	 */
	public void updateNode(String id, String label, String desc, int otherconns) {
		synchronized (vis) {
			Tuple node = find(graph.nodes(), "Node ID", id);
			if (node == null)
				return;
			node.setString("Label", label);
			node.setString("Description", desc);
			node.setInt("Other Connections", otherconns);
		}
	}

	/**
	 * Sets the link group, link label, source role and target role of the edge with that triple
	 * id.
	 */
	public void updateEdge(String tripleID, String nodeSourceID,
			String nodeTargetID, String linkGroup, String linkLabel,
			String sourceRole, String targetRole) {
		synchronized (vis) {
			Tuple edge = find(graph.edges(), "Triple ID", tripleID);
			if (edge != null)
				setEdgeValues(edge, linkGroup, linkLabel, sourceRole, targetRole);
		}
	}

	/**
	 * Hides the graph and stops its layout.
	 */
	public void hideGraph() {
		display.setVisible(false);
		vis.cancel("layout");
	}

	/**
	 * Shows the graph and runs its layout. A non-null id makes that node the focal node.
	 * 
	 * @param selectNodeId
	 */
	public void displayGraph(String selectNodeId) {
		display.setVisible(true);
		vis.run("layout");
		if (selectNodeId != null)
			setFocalNode(selectNodeId);
	}

	/**
	 * Pans and zooms so the whole graph fits the display, at once or after a short timer that
	 * lets the layout spread the nodes first.
	 * 
	 * @param timerRequired
	 */
	public void fitToPage(boolean timerRequired) {
		if (!timerRequired) {
			DisplayLib.fitViewToBounds(display, vis.getBounds(GRAPH), 0);
			return;
		}
		Timer timer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fitToPage(false);
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Makes the node with that id the one focal node, drawn in its own colour, and centres it.
	 * 
	 * @param nodeid
	 */
	public void setFocalNode(String nodeid) {
		synchronized (vis) {
			Tuple node = find(graph.nodes(), "Node ID", nodeid);
			if (node == null)
				return;
			VisualItem item = vis.getVisualItem(GRAPH, node);
			vis.getFocusGroup(Visualization.FOCUS_ITEMS).setTuple(item);
			display.panToAbs(new Point2D.Double(item.getX(), item.getY()));
		}
	}

	/**
	 * Shows the given graph, its edges drawn as CohereTableEdgeItem.
	 */
	private void setGraph(Graph graph) {
		synchronized (vis) {
			vis.getFocusGroup(Visualization.FOCUS_ITEMS).clear();
			vis.removeGroup(GRAPH);
			this.graph = graph;
			VisualGraph visualGraph = vis.addGraph(GRAPH, graph);
			TupleManager nodes = new TupleManager(visualGraph.getNodeTable(), visualGraph,
					TableNodeItem.class);
			TupleManager edges = new TupleManager(visualGraph.getEdgeTable(), visualGraph,
					CohereTableEdgeItem.class);
			visualGraph.getNodeTable().setTupleManager(nodes);
			visualGraph.getEdgeTable().setTupleManager(edges);
			visualGraph.setTupleManagers(nodes, edges);
		}
		vis.run("spread");
	}

	private static void setEdgeValues(Tuple edge, String linkGroup, String linkLabel,
			String sourceRole, String targetRole) {
		edge.setString("Link Group", linkGroup);
		edge.setString("Link Label", linkLabel);
		edge.setString("Source Role", sourceRole);
		edge.setString("Target Role", targetRole);
	}

	/**
	 * Returns the first tuple whose field holds the value, or null.
	 */
	static Tuple find(Iterator it, String field, String value) {
		while (it.hasNext()) {
			Tuple tuple = (Tuple) it.next();
			if (value != null && value.equals(tuple.getString(field)))
				return tuple;
		}
		return null;
	}

	/**
	 * Returns a graph with no rows and the columns of the data file.
	 */
	private static Graph emptyGraph() {
		Graph graph = new Graph(true);
		Table nodes = graph.getNodeTable();
		nodes.addColumn("Node ID", String.class);
		nodes.addColumn("Label", String.class);
		nodes.addColumn("Description", String.class);
		nodes.addColumn("User", String.class);
		nodes.addColumn("Creation Date", double.class);
		nodes.addColumn("Other Connections", int.class);
		Table edges = graph.getEdgeTable();
		edges.addColumn("Triple ID", String.class);
		edges.addColumn("Link Group", String.class);
		edges.addColumn("Link Label", String.class);
		edges.addColumn("User", String.class);
		edges.addColumn("Source Role", String.class);
		edges.addColumn("Target Role", String.class);
		edges.addColumn("Creation Date", double.class);
		return graph;
	}
}
