// Small stand-in for an outside HTTP library (its response type) that no registry serves.
package com.b.a.c;

public class h<T> {
	public T a;

	public h(T a) {
		this.a = a;
	}
}
