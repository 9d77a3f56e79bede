// Stand-in for the outside library org.cny.awf: one file part of a multipart upload.
package org.cny.awf.net.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PIS {
	public String name;
	public String filename;
	public String ct = "application/octet-stream";
	protected byte[] data;

	protected PIS(String name) {
		this.name = name;
	}

	public PIS(String name, String filename, String ct, byte[] data) {
		this(name);
		this.filename = filename;
		this.ct = ct;
		this.data = data;
	}

	public InputStream open() throws IOException {
		return new ByteArrayInputStream(data);
	}

	public long length() {
		return data.length;
	}
}
