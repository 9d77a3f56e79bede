// Stand-in for the outside library org.cny.awf: the local path and uploaded URL of a file, kept as JSON.
package org.cny.awf.net.http.f;

import com.google.gson.Gson;

public class FInfo {
	private static final Gson GSON = new Gson();
	public String path;
	public String url;
	public String name;
	public String ct;
	public long size;

	/** null when json is no FInfo. */
	public static FInfo fromJson(String json) {
		try {
			return GSON.fromJson(json, FInfo.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String toJson() {
		return GSON.toJson(this);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}
}
