package uk.org.telleza.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.net.URL;

public class LibraryHelper {
	private String _libraryPath;
	private String _libraryName;

	public LibraryHelper (String path, String libName){
		_libraryPath = path;
		_libraryName = libName;
	}

	/**
	 * Copies the classpath resource named _libraryName to _libraryPath under dllName, or under
	 * _libraryName when dllName is null. Returns true only if the whole copy completes. Any
	 * exception, including a missing resource, is printed and gives false.
	 */
	public boolean saveLibrary(String dllName){
	  byte[] buffer = new byte[1024];
		int cnt;

		boolean saved = false;

    if (dllName == null){
      dllName = _libraryName;
		}

		try{
						// read from within jar
						URL url = getClass().getResource("/"+_libraryName);

			// write to local, under the path LoggerUtil.isDllInFolder checks ("/" serves Windows too);
			// both streams are closed, also when the copy fails
			try (DataInputStream is = new DataInputStream(url.openStream());
					FileOutputStream outStream = new FileOutputStream(_libraryPath+"/"+dllName);
					DataOutputStream os = new DataOutputStream(outStream)) {
				// copy
				while ((cnt = is.read(buffer)) != -1)
					os.write(buffer, 0, cnt);
			}

			saved =  true;
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return saved;
	}
}
