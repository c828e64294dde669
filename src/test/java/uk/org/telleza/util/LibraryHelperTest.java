/*
 * Checks that LibraryHelper writes a classpath resource into a folder under a new file name, byte
 * for byte, and that saveLibrary reports false for the DLL name with a null file name.
 */
package uk.org.telleza.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibraryHelperTest {
	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void copiesAClasspathResourceIntoAFolder() throws Exception {
		String resource = "uk/co/cyderix/sensors/sensors.res";
		assertTrue(new LibraryHelper(folder.getRoot().getPath(), resource).saveLibrary("copy.res"));
		InputStream original = getClass().getResourceAsStream("/" + resource);
		byte[] expected = new byte[20000];
		// The buffer is cut to the byte count that one read returned.
		expected = java.util.Arrays.copyOf(expected, original.read(expected));
		assertArrayEquals(expected, Files.readAllBytes(new File(folder.getRoot(), "copy.res").toPath()));
		assertFalse(new LibraryHelper(folder.getRoot().getPath(), "win32com.dll").saveLibrary(null));
	}
}
