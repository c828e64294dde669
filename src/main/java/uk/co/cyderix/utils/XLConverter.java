/*
 * Defines a class with a no-argument constructor and a `main` method, both of which do nothing.
 */
package uk.co.cyderix.utils;

public class XLConverter {

	public XLConverter() {
	}

	public static void main(String[] args) {
		
	}

}
