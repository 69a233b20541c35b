// Small stand-in for an outside HTTP library (its failure type) that no registry serves.
package com.b.a.b;

public class b extends Exception {
	public b(String message) {
		super(message);
	}
}
