/*
 * Stands in for the browser: a frame that holds CohereApplet, an AppletStub that answers the
 * parameters given as name=value arguments, init() and start(), and stop() and destroy() when the
 * window closes.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import cohere.CohereApplet;

public class AppletHost {

	public static void main(String[] args) {
		final Map<String, String> parameters = new HashMap<String, String>();
		for (String arg : args)
			parameters.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));

		final JFrame frame = new JFrame("Cohere");
		final CohereApplet applet = new CohereApplet();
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
				return parameters.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
				frame.getContentPane().setPreferredSize(new Dimension(width, height));
				frame.pack();
			}
		});
		frame.add(applet);
		frame.setSize(900, 650);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
			}
		});
		applet.init();
		frame.setVisible(true);
		applet.start();
	}
}
