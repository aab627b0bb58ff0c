package cohere;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Does the page's part for the tests: embeds CohereApplet in a frame with the parameters given as
 * name=value, and calls init() and start().
 */
class TestPage {

	static JFrame frame = null;

	static CohereApplet open(String... parameters) throws InterruptedException {
		final Map<String, String> values = new HashMap<String, String>();
		for (String parameter : parameters)
			values.put(parameter.substring(0, parameter.indexOf('=')),
					parameter.substring(parameter.indexOf('=') + 1));
		CohereApplet applet = new CohereApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return null;
			}

			public URL getCodeBase() {
				return null;
			}

			public String getParameter(String name) {
				return values.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			frame.getContentPane().setPreferredSize(new Dimension(width, height));
			frame.pack();
		}
		});
		frame = new JFrame();
		frame.add(applet);
		frame.setSize(400, 300);
		applet.init();
		frame.setVisible(true);
		applet.start();
		// Lets the window system finish showing the frame before the page's calls.
		Thread.sleep(300);
		return applet;
	}

	/**
	 * The view as the applet holds it.
	 */
	static CohereGraphView view(CohereApplet applet) {
		return (CohereGraphView) applet.getContentPane().getComponent(0);
	}

	/**
	 * Stops the view's layout and closes the frame.
	 */
	static void close(CohereApplet applet) {
		view(applet).vis.cancel("layout");
		frame.dispose();
	}
}
