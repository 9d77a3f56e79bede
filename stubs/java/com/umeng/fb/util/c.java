// Stand-in for the outside library UMeng feedback: its file util (obfuscated name "c"); b() gives where a feedback image is kept.
package com.umeng.fb.util;

import android.content.Context;

import java.io.File;

public class c {
	public static String b(Context ctx, String fileName) {
		File dir = new File(ctx.getFilesDir(), "umeng_fb_image");
		dir.mkdirs();
		return new File(dir, fileName).getAbsolutePath();
	}
}
