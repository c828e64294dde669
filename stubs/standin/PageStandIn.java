/*
 * Stand-in for the browser page that hosts LogbookReaderApplet: no browser with the Java plug-in
 * exists here. It does the host's part and no more: creates the applet, gives it an AppletStub
 * whose getParameter answers the page's parameters, given as name=value arguments, calls init()
 * and start(), and shows it in a Frame. Run it with --limit-modules java.desktop so that
 * stubs/netscape/javascript/JSObject stands in for the page's JavaScript:
 *
 *   java --limit-modules java.desktop -cp "target/classes:target/lib/*" standin.PageStandIn useDummyLogger=true
 */
package standin;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Properties;

import uk.org.telleza.applet.LogbookReaderApplet;

public class PageStandIn implements AppletStub {
	private final Properties parameters = new Properties();

	PageStandIn(String[] args) {
		for (String arg : args) {
			parameters.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
	}

	public boolean isActive() {
		return true;
	}

	/** The page has no address here. */
	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		return null;
	}

	public String getParameter(String name) {
		return parameters.getProperty(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}

	/** Creates, starts and shows the applet; returns it with its Frame on screen. */
	public static LogbookReaderApplet show(String[] args) {
		LogbookReaderApplet applet = new LogbookReaderApplet();
		applet.setStub(new PageStandIn(args));
		applet.init();
		applet.start();
		Frame frame = new Frame("LogbookReaderApplet");
		applet.setPreferredSize(new Dimension(450, 450));
		frame.add(applet);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.setVisible(true);
		return applet;
	}

	public static void main(String[] args) {
		show(args);
	}
}
