/*
 * Stand-in for the browser's JavaScript bridge (the Java plug-in's netscape.javascript.JSObject),
 * which no package registry serves and no browser here offers. It stands for the page's window:
 * eval prints the script it is asked to run, as the page would receive it, and answers as a page
 * function that returned a value. The JDK's jdk.jsobject module holds a class of the same name, so
 * the JVM runs with --limit-modules java.desktop for this one to be loaded.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object eval(String script) {
		System.out.println(script);
		return "";
	}
}
