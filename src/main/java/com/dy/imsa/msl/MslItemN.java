/*
 * Fills one conversation-list row from an ImDbI.MsgG. update looks up the avatar, title, text and
 * time views by id and writes the image URL, the alias, a one-line summary built by text, and the
 * time formatted by Utils.tmsg.
 */
package com.dy.imsa.msl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.Notify;
import com.dy.imsa.srv.ImDbI;

import org.cny.awf.util.Util;
import org.cny.awf.view.ImageView;
import org.cny.jwf.util.Utils;

/**
 * One row of the conversation list (layout msl_item_n): avatar, alias, last message and time.
 */
public class MslItemN extends RelativeLayout {

	protected MsL msl;

	public MslItemN(Context context) {
		super(context);
	}

	public MslItemN(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MslItemN(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMsl(MsL msl) {
		this.msl = msl;
	}

	public void update(ImDbI.MsgG mg) {
		ImageView avatar = (ImageView) findViewById(R.id.msl_item_n_avatar);
		// An empty or missing URL clears the avatar instead of leaving the picture it showed
		// before.
		if (Util.isNoEmpty(mg.img_g)) {
			avatar.setUrl(mg.img_g);
		} else {
			avatar.clear();
		}
		((TextView) findViewById(R.id.msl_item_n_title)).setText(mg.alias_g);
		((TextView) findViewById(R.id.msl_item_n_text)).setText(text(mg));
		((TextView) findViewById(R.id.msl_item_n_time)).setText(Utils.tmsg(mg.time_g, false));
	}

	/**
	 * The last message as one line; a conversation without messages shows nothing.
	 */
	protected static String text(ImDbI.MsgG mg) {
		if (mg.c == null) {
			return "";
		}
		// Types 2 and 3 show a fixed label instead of the raw content. For type 101 the content is
		// parsed as Notify JSON and its title is shown, and a failed parse gives an empty line.
		// Any other type shows the content as text.
		switch (mg.t) {
			case 2:
				return "图片";
			case 3:
				return "文件";
			case 101:
				try {
					return Notify.fromJson(new String(mg.c)).title;
				} catch (Exception e) {
					return "";
				}
			default:
				return new String(mg.c);
		}
	}
}
