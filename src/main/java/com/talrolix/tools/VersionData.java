/*
 * Carries one version-check answer from the server, plus where its download is to be saved, and
 * passes between screens as a Parcelable. The four server fields come in through the constructor.
 * savePath and saveFileName stay null until their setters run.
 */
package com.talrolix.tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 版本检查结果：code为"007"时有新版本，even_odds为"1"时可以不更新
 */
public class VersionData implements Parcelable {
	private String code;
	private String contents;
	private String even_odds;
	private String url;
	private String savePath;
	private String saveFileName;

	public VersionData(String code, String contents, String even_odds, String url) {
		this.code = code;
		this.contents = contents;
		this.even_odds = even_odds;
		this.url = url;
	}

	public String getCode() {
		return code;
	}

	public String getContents() {
		return contents;
	}

	public String getEven_odds() {
		return even_odds;
	}

	public String getUrl() {
		return url;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order written here is code, contents, even_odds, url, savePath, saveFileName, and
		// createFromParcel reads the values back in that same order. A new field has to go at the
		// same position in both places.
		dest.writeString(code);
		dest.writeString(contents);
		dest.writeString(even_odds);
		dest.writeString(url);
		dest.writeString(savePath);
		dest.writeString(saveFileName);
	}

	public static final Parcelable.Creator<VersionData> CREATOR = new Creator<VersionData>() {
		@Override
		public VersionData createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the four readString calls return code,
			// contents, even_odds and url in the order they were written.
			VersionData data = new VersionData(source.readString(), source.readString(),
					source.readString(), source.readString());
			data.savePath = source.readString();
			data.saveFileName = source.readString();
			return data;
		}

		@Override
		public VersionData[] newArray(int size) {
			return new VersionData[size];
		}
	};
}
