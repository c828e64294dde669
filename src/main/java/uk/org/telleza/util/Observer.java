/*
 * Receives each reading as a five-slot array, then one finished() when a run ends.
 */
package uk.org.telleza.util;

public interface Observer {
	public void update(String[] data);
	public void finished();
}
