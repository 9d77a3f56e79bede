// Stand-in for the outside library org.cny.awf: a mutable holder for results of synchronous calls.
package org.cny.awf.net.http;

public class Obj<T> {
	public T val;
}
