// Stand-in for the outside library org.cny.awf: an error with a server code.
package org.cny.awf.util;

public class CodeException extends Exception {
	private static final long serialVersionUID = 1L;
	public int code;

	public CodeException(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
