/*
 * Tests the calls a page makes on CohereApplet. Each test opens the applet in a frame through
 * TestPage with name=value parameters, then reads results back from the CohereGraphView that
 * TestPage.view takes from the applet's content pane. The helpers look nodes and edges up by their
 * id columns through CohereGraphView.find, so an unknown id gives null. The tests expect
 * examples/graph.xml to hold five nodes and four edges, among them t1 and t4. close runs after
 * every test; it cancels the infinite layout activity and disposes the frame, so the layout does
 * not keep working into the next test.
 */
package cohere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import prefuse.Visualization;
import prefuse.data.Graph;
import prefuse.data.Tuple;
import prefuse.data.tuple.TupleSet;
import prefuse.visual.VisualItem;

public class CohereAppletTest {

	/**
	 * Set by each test and read by close, so a test that opens a second applet must store it here.
	 */
	private CohereApplet applet;

	@After
	public void close() {
		TestPage.close(applet);
	}

	/**
	 * Reads the view's graph field on every call, because prepareGraph replaces the graph object
	 * and a kept reference would point at the old one.
	 */
	private Graph graph() {
		return TestPage.view(applet).graph;
	}

	private Tuple node(String id) {
		return CohereGraphView.find(graph().nodes(), "Node ID", id);
	}

	/**
	 * Maps a data node to its visual item in the graph group; positions and colours live on the
	 * visual item, not on the data tuple.
	 */
	private VisualItem item(String id) {
		return TestPage.view(applet).vis.getVisualItem(CohereGraphView.GRAPH, node(id));
	}

	private Tuple edge(String tripleID) {
		return CohereGraphView.find(graph().edges(), "Triple ID", tripleID);
	}

	@Test
	public void startLoadsTheDataFileAndLaysItOut() throws Exception {
		applet = TestPage.open("url=examples/graph.xml", "user=anna");
		assertEquals("anna", TestPage.view(applet).user);
		assertEquals(5, graph().getNodeCount());
		assertEquals(4, graph().getEdgeCount());
		assertEquals("Evidence", edge("t1").getString("Source Role"));
		assertTrue(TestPage.view(applet).vis.getAction("layout").isRunning());
		// Different x positions show the spread and layout actions have placed the nodes apart.
		assertTrue(item("n1").getX() != item("n2").getX());
	}

	@Test
	public void startSendsTheSessionAsCookieWithTheRequest() throws Exception {
		// A one-slot array lets the handler, which runs on the server's thread, hand back the
		// header it saw.
		final String[] cookie = new String[1];
		// Port 0 lets the system pick a free port, which getAddress reads back for the url.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/graph", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				cookie[0] = exchange.getRequestHeaders().getFirst("Cookie");
				byte[] body = Files.readAllBytes(Paths.get("examples/graph.xml"));
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		applet = TestPage.open("url=http://localhost:" + server.getAddress().getPort() + "/graph",
				"session=PHPSESSID=abc");
		server.stop(0);
		// The value keeps its own '=' because TestPage splits each parameter at the first '='
		// only: "session=PHPSESSID=abc" gives name "session" and value "PHPSESSID=abc".
		assertEquals("PHPSESSID=abc", cookie[0]);
		assertEquals(5, graph().getNodeCount());
	}

	@Test
	public void startWithoutAReadableUrlGivesAnEmptyGraph() throws Exception {
		// Captures System.err so the test can check that the failed read is reported together with
		// its url.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		applet = TestPage.open("url=examples/missing.xml");
		System.setErr(err);
		assertTrue(printed.toString().contains("examples/missing.xml"));
		assertEquals(0, graph().getNodeCount());
		// Closes the first applet by hand, because the next open replaces the field that close
		// uses at the end.
		TestPage.close(applet);
		// With no url parameter at all, the view also starts empty.
		applet = TestPage.open();
		assertEquals(0, graph().getNodeCount());
	}

	@Test
	public void prepareGraphReplacesTheGraphWithAnEmptyOneForTheUser() throws Exception {
		applet = TestPage.open("url=examples/graph.xml", "user=anna");
		applet.prepareGraph("ben");
		assertEquals("ben", TestPage.view(applet).user);
		assertEquals(0, graph().getNodeCount());
		assertEquals(0, graph().getEdgeCount());
	}

	@Test
	public void addEdgeJoinsOnlyKnownNodes() throws Exception {
		applet = TestPage.open();
		// Other Connections is stored as given, not counted from edges, so n1 still holds 4 after
		// an edge is added.
		applet.addNode("n1", "Idea", "Said today", "ben", 1200000000, 4);
		applet.addNode("n2", "Reply", "", "ben", 0, 0);
		applet.addEdge("t1", "n1", "n2", "Positive", "agrees with", 1, "ben", "Fact", "");
		// n9 was never added, so addEdge returns without an edge and only t1 counts.
		applet.addEdge("t2", "n1", "n9", "Positive", "agrees with", 1, "ben", "", "");
		assertEquals(4, node("n1").getInt("Other Connections"));
		assertEquals(1, graph().getEdgeCount());
		// getEdge with the tuple's row gives an Edge whose target node can be compared, which
		// shows the source and target order is kept.
		assertEquals(node("n2"), graph().getTargetNode(graph().getEdge(edge("t1").getRow())));
		assertEquals("Fact", edge("t1").getString("Source Role"));
	}

	@Test
	public void removeTakesANodeWithItsEdgesAndIgnoresUnknownIds() throws Exception {
		applet = TestPage.open("url=examples/graph.xml");
		applet.removeNode("n99");
		applet.removeEdge("t99");
		applet.removeEdge("t1");
		assertEquals(3, graph().getEdgeCount());
		// The test expects n5 to be an end of t4, so removing n5 drops t4 too: the four edges,
		// less t1, less t4, leave 2.
		applet.removeNode("n5");
		assertEquals(4, graph().getNodeCount());
		assertNull(edge("t4"));
		assertEquals(2, graph().getEdgeCount());
	}

	@Test
	public void updateSetsTheListedValuesOfKnownIds() throws Exception {
		applet = TestPage.open("url=examples/graph.xml");
		applet.updateNode("n2", "Shade helps", "New text", 7);
		// updateEdge does not use the node ids it is given; only the group, label and roles
		// change.
		applet.updateEdge("t2", "n3", "n1", "Positive", "agrees", "Fact", "Claim");
		applet.updateNode("n99", "Nothing", "", 0);
		applet.updateEdge("t99", "n3", "n1", "Negative", "", "", "");
		assertEquals("New text", node("n2").getString("Description"));
		assertEquals(7, node("n2").getInt("Other Connections"));
		assertEquals("Positive", edge("t2").getString("Link Group"));
		assertEquals("Claim", edge("t2").getString("Target Role"));
	}

	@Test
	public void hideGraphStopsTheLayoutAndDisplayGraphRunsItWithAFocus() throws Exception {
		applet = TestPage.open("url=examples/graph.xml");
		CohereGraphView view = TestPage.view(applet);
		applet.hideGraph();
		assertFalse(view.display.isVisible());
		// isScheduled tells whether the infinite layout activity is queued: hideGraph cancels it
		// and displayGraph runs it again.
		assertFalse(view.vis.getAction("layout").isScheduled());
		applet.displayGraph("n4");
		assertTrue(view.display.isVisible());
		assertTrue(view.vis.getAction("layout").isScheduled());
		assertTrue(view.vis.getFocusGroup(Visualization.FOCUS_ITEMS).containsTuple(item("n4")));
	}

	@Test
	public void focalNodeIsTheOnlyFocusDrawnInItsColourAndCentred() throws Exception {
		applet = TestPage.open("url=examples/graph.xml");
		CohereGraphView view = TestPage.view(applet);
		// Hiding stops the layout, so the node centred by setFocalNode keeps its position while it
		// is checked.
		applet.hideGraph();
		applet.setFocalNode("n3");
		applet.setFocalNode("n2");
		// An unknown id returns early and leaves the focus on n2.
		applet.setFocalNode("n99");
		TupleSet focus = view.vis.getFocusGroup(Visualization.FOCUS_ITEMS);
		// setTuple replaces the whole focus set, so only the last known node remains in it.
		assertEquals(1, focus.getTupleCount());
		assertTrue(focus.containsTuple(item("n2")));
		// Maps n2's layout position through the display transform to screen coordinates; centring
		// puts it at half the width and half the height, within one pixel.
		Point2D centre = view.display.getTransform().transform(
				new Point2D.Double(item("n2").getX(), item("n2").getY()), null);
		assertEquals(view.display.getWidth() / 2.0, centre.getX(), 1);
		assertEquals(view.display.getHeight() / 2.0, centre.getY(), 1);
		// Running the layout again lets the fill ColorAction in its action list recolour the items
		// by focus.
		applet.displayGraph();
		Thread.sleep(300);
		assertEquals(CohereGraphView.FOCUS_COLOUR, item("n2").getFillColor());
		assertEquals(CohereGraphView.NODE_COLOUR, item("n3").getFillColor());
	}

	/**
	 * Whether the graph lies inside the display and fills its width or its height.
	 */
	private boolean fits(CohereGraphView view) {
		// Transforms the graph's layout bounds into screen space; the one-pixel slack on each side
		// absorbs rounding.
		Rectangle2D bounds = view.display.getTransform()
				.createTransformedShape(view.vis.getBounds(CohereGraphView.GRAPH)).getBounds2D();
		return bounds.getMinX() > -1 && bounds.getMinY() > -1
				&& bounds.getMaxX() < view.display.getWidth() + 1
				&& bounds.getMaxY() < view.display.getHeight() + 1
				&& (bounds.getWidth() > view.display.getWidth() - 1
						|| bounds.getHeight() > view.display.getHeight() - 1);
	}

	@Test
	public void fitToPageFitsTheGraphAtOnceOrAfterTheTimer() throws Exception {
		applet = TestPage.open("url=examples/graph.xml");
		CohereGraphView view = TestPage.view(applet);
		applet.hideGraph();
		assertFalse(fits(view));
		applet.fitToPage(false);
		assertTrue(fits(view));
		// Zooming out by half around the origin breaks the fit again.
		view.display.zoomAbs(new Point2D.Double(0, 0), 0.5);
		applet.fitToPage(true);
		// The timed version returns at once and fits only after its 500 ms delay, so the check
		// right after it fails and the check after a second passes.
		assertFalse(fits(view));
		Thread.sleep(1000);
		assertTrue(fits(view));
	}

	@Test
	public void resizeSetsTheViewAndAppletSize() throws Exception {
		applet = TestPage.open();
		// The test expects setViewSize to size both the applet and the view, and each
		// single-dimension setter to change its side of the view.
		applet.setViewSize(300, 200);
		assertEquals(300, applet.getWidth());
		assertEquals(200, TestPage.view(applet).getHeight());
		applet.setViewWidth(250);
		applet.setViewHeight(150);
		assertEquals(250, TestPage.view(applet).getWidth());
		assertEquals(150, TestPage.view(applet).getHeight());
	}

	@Test
	public void setIsIESetsTheFlagOnlyForTrue() throws Exception {
		applet = TestPage.open();
		// isIE is static, so its value is shared by every applet in the test run.
		applet.setIsIE("false");
		assertFalse(CohereApplet.isIE);
		applet.setIsIE("true");
		assertTrue(CohereApplet.isIE);
	}

	@Test
	public void stopDropsTheView() throws Exception {
		// Captures System.out to check, in order, the messages printed by start, stop and destroy.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		applet = TestPage.open("url=examples/graph.xml");
		applet.stop();
		applet.destroy();
		System.setOut(out);
		// Line separators are normalised so the expected text matches on any platform.
		assertEquals("Applet starting.\nApplet stopping.\nDestroy method called.\n",
				printed.toString().replace(System.lineSeparator(), "\n"));
		// The test expects the page's calls not to reach the view after stop and destroy, so n1
		// stays and the count remains five.
		applet.removeNode("n1");
		assertEquals(5, graph().getNodeCount());
	}

	@Test
	public void prepareGraphAfterStopShowsTheNewView() throws Exception {
		applet = TestPage.open("url=examples/graph.xml");
		applet.stop();
		applet.prepareGraph("bob");
		applet.addNode("a", "Alpha", "", "bob", 0, 0);
		applet.displayGraph();
		// The content pane must hold exactly one component, the view that TestPage.view reads, and
		// that view must be on screen.
		assertEquals(1, applet.getContentPane().getComponentCount());
		assertEquals("bob", TestPage.view(applet).user);
		assertEquals(1, graph().getNodeCount());
		assertTrue(TestPage.view(applet).display.isShowing());
	}
}
