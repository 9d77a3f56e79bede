/*
 * List adapter over the conversation's rows, in display order. Rows enter through put (replace by
 * i, else append): addFoot adds batches of newer rows, add adds one live row filtered to this
 * conversation, and addHead prepends older rows without that check. getItemViewType picks notify,
 * own or other from t and from the sender compared with mine, and getView inflates per type,
 * caches lookups in a Holder and dispatches to the bind methods. The unread counter grows when
 * rows arrive while the list is scrolled away from the end. It clears when toBottom runs or when
 * onScroll sees the last row. File and image rows resolve local copies through localPath and hand
 * downloads to the IMDownloadManager; failed own rows resend through ImSrv.doReSms.
 */
package com.dy.imsa.msl;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.Notify;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.util.IMDownloadManager;
import com.dy.imsa.util.IMFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.util.Util;
import org.cny.awf.view.ImageView;
import org.cny.jwf.util.Utils;

/**
 * Rows of one conversation: text (t 0), image (2), file (3) from the user or the peers, and system
 * notifications (101). Sending rows (status 8) show progress, failed ones (32) resend on a tap.
 * Rows are kept unique by message id.
 */
public class MslChatAdapter2 extends BaseAdapter implements AbsListView.OnScrollListener {

	/**
	 * These are the view type codes. They must stay within 0 to getViewTypeCount()-1, here 0..2,
	 * or ListView recycling breaks.
	 */
	protected static final int T_MY = 0, T_OTHER = 1, T_NOTIFY = 2;
	/**
	 * Five minutes in milliseconds. A row shows its time header only when it is more than this
	 * after the previous row.
	 */
	protected static final long TIME_GAP = 5 * 60 * 1000;

	protected Context ctx;
	protected ListView lv;
	protected List<ImDbI.MsgG> msgs;
	/**
	 * conv.id_g filters which rows add() accepts; mine.id_g decides which rows use the own layout.
	 */
	protected ImDbI.MsgG conv;
	protected ImDbI.MsgG mine;
	protected IMDownloadManager dm;
	protected MslChatView.MslChatAdapterCallBack cb;
	protected ImSrv ims;
	protected boolean msgRecord;
	/**
	 * Count of rows added while the user was away from the end, shown in the tip view.
	 */
	protected int unread;
	/**
	 * Decode bounds for images. Example: a 1080x1920 screen gives 540x640.
	 */
	protected int maxW, maxH;

	public MslChatAdapter2(Context ctx, ListView lv, List<ImDbI.MsgG> msgs, ImDbI.MsgG conv, ImDbI.MsgG mine,
			IMDownloadManager dm, MslChatView.MslChatAdapterCallBack cb) {
		this.ctx = ctx;
		this.lv = lv;
		// A null list becomes an empty one, so every later method can index msgs.
		this.msgs = msgs == null ? new ArrayList<ImDbI.MsgG>() : msgs;
		this.conv = conv;
		this.mine = mine;
		this.dm = dm;
		this.cb = cb;
		DisplayMetrics d = ctx.getResources().getDisplayMetrics();
		maxW = d.widthPixels / 2;
		maxH = d.heightPixels / 3;
	}

	public void setImSrv(ImSrv ims) {
		this.ims = ims;
	}

	public void setIsMsgRecord(boolean msgRecord) {
		this.msgRecord = msgRecord;
	}

	public int getMaxWidth() {
		return maxW;
	}

	public int getMaxHeight() {
		return maxH;
	}

	/** idx of the last row, 0 when empty. */
	public long getLastMsgId() {
		return msgs.isEmpty() ? 0 : msgs.get(msgs.size() - 1).idx;
	}

	/** idx of the first row, 0 when empty. */
	public long getFirstMsgId() {
		return msgs.isEmpty() ? 0 : msgs.get(0).idx;
	}

	/**
	 * Replaces the row with the same id, else appends; false when it replaced one.
	 */
	protected boolean put(ImDbI.MsgG m) {
		for (int i = 0; i < msgs.size(); i++) {
			// Linear scan, so n rows added to m existing rows cost about n*m comparisons. equals
			// is called on the stored row's i, so stored rows need a non-null i.
			if (msgs.get(i).i.equals(m.i)) {
				msgs.set(i, m);
				return false;
			}
		}
		msgs.add(m);
		return true;
	}

	protected boolean atBottom() {
		return lv.getLastVisiblePosition() >= getCount() - 1;
	}

	public void addFoot(List<ImDbI.MsgG> ms) {
		addFoot(ms, true, true);
	}

	/**
	 * Appends ms. A list showing its last row follows to the bottom when scroll is set; otherwise
	 * new rows are counted in the unread tip when tip is set.
	 */
	public void addFoot(List<ImDbI.MsgG> ms, boolean scroll, boolean tip) {
		// Read before rows are added, so it tells whether the user was at the end before the list
		// grew.
		boolean bottom = atBottom();
		int added = 0;
		for (ImDbI.MsgG m : ms) {
			if (put(m)) {
				added++;
			}
		}
		notifyDataSetChanged();
		if (bottom && scroll) {
			toBottom();
		} else if (tip && !msgRecord && added > 0) {
			unread += added;
			TextView tv = cb.getUnReadMsgCountView();
			tv.setText(unread + "条新消息");
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Prepends older rows, keeping the rows shown before in place.
	 */
	public void addHead(List<ImDbI.MsgG> ms) {
		// No duplicate check here, unlike put; callers are expected to pass only rows older than
		// the first.
		msgs.addAll(0, ms);
		notifyDataSetChanged();
		// Selecting index ms.size() keeps the previously first row at the top. Example: after 20
		// older rows, the old row 0 is at position 20.
		lv.setSelection(ms.size());
	}

	/**
	 * Upserts one message of this conversation (others are ignored) and shows the end of the list.
	 */
	public void add(ImDbI.MsgG m) {
		// Rows whose a differs from the conversation's id_g, and null rows, are dropped silently.
		if (m == null || !conv.id_g.equals(m.a)) {
			return;
		}
		boolean added = put(m);
		notifyDataSetChanged();
		// Replacements, such as the progress updates below, refresh in place without jumping to
		// the bottom.
		if (added) {
			toBottom();
		}
	}

	public void updateImageUploadRate(ImDbI.MsgG m) {
		add(m);
	}

	public void updateFileUploadRate(ImDbI.MsgG m) {
		add(m);
	}

	public void toBottom() {
		// Also clears the unread tip, because the user now sees the newest row.
		lv.setSelection(getCount() - 1);
		unread = 0;
		cb.getUnReadMsgCountView().setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// first + visible >= total means the last row is on screen.
		if (unread > 0 && first + visible >= total) {
			unread = 0;
			cb.getUnReadMsgCountView().setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		ImDbI.MsgG m = msgs.get(position);
		if (m.t == 101) {
			return T_NOTIFY;
		}
		// With a null mine, every non-notify row uses the other-side layout.
		return mine != null && mine.id_g.equals(m.s) ? T_MY : T_OTHER;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ImDbI.MsgG m = msgs.get(position);
		int type = getItemViewType(position);
		Holder h;
		if (v == null) {
			// ListView only hands back a recycled view of the same type, so the Holder cast below
			// matches the type.
			int layout = type == T_NOTIFY ? R.layout.msl_chat_item_notify
					: type == T_MY ? R.layout.msl_chat_item_msg_my : R.layout.msl_chat_item_msg_other;
			v = LayoutInflater.from(ctx).inflate(layout, parent, false);
			h = new Holder(v, type);
			v.setTag(h);
		} else {
			h = (Holder) v.getTag();
		}
		// The first row compares with 0, so its time header always shows.
		long prev = position > 0 ? msgs.get(position - 1).time : 0;
		if (type == T_NOTIFY) {
			bindNotify(h, m);
		} else {
			// Example: a previous row at 10:00:00 and this one at 10:04:59 hide the header, while
			// 10:05:01 shows it.
			h.time.setVisibility(m.time - prev > TIME_GAP ? View.VISIBLE : View.GONE);
			h.time.setText(Utils.tmsg(m.time, false));
			bindMsg(h, m, type == T_MY);
		}
		return v;
	}

	protected void bindNotify(Holder h, ImDbI.MsgG m) {
		h.sender.setText(m.alias_g);
		h.time.setText(Utils.tmsg(m.time, false));
		try {
			// Any exception, from Gson or from Html on a null field, falls back to the raw content
			// with an empty title.
			Notify n = Notify.fromJson(new String(m.c));
			h.title.setText(Html.fromHtml(n.title));
			h.content.setText(Html.fromHtml(n.content));
		} catch (Exception e) {
			h.title.setText("");
			h.content.setText(new String(m.c));
		}
	}

	protected void bindMsg(Holder h, final ImDbI.MsgG m, boolean my) {
		// Avatar, visibility and listeners are reset on every bind, because recycled views carry
		// the previous row's state.
		if (Util.isNoEmpty(m.img_g)) {
			h.avatar.setUrl(m.img_g);
		} else {
			h.avatar.clear();
			h.avatar.setImageResource(R.drawable.ic_default_portrait);
		}
		h.name.setText(m.alias_g);
		// Sender names show only for others' rows in a group conversation.
		h.name.setVisibility(!my && conv.isGrp() ? View.VISIBLE : View.GONE);
		// The spinner covers own rows with t 0; images and files show their own progress instead.
		h.sending.setVisibility(my && m.status == 8 && m.t == 0 ? View.VISIBLE : View.GONE);
		h.failed.setVisibility(my && m.status == 32 ? View.VISIBLE : View.GONE);
		h.failed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resend(m);
			}
		});
		h.content.setVisibility(m.t == 2 || m.t == 3 ? View.GONE : View.VISIBLE);
		h.img.setVisibility(m.t == 2 ? View.VISIBLE : View.GONE);
		h.file.setVisibility(m.t == 3 ? View.VISIBLE : View.GONE);
		if (m.t == 2) {
			bindImg(h, m, my);
		} else if (m.t == 3) {
			bindFile(h, m, my);
		} else {
			h.content.setText(new String(m.c));
		}
	}

	protected void bindImg(Holder h, final ImDbI.MsgG m, boolean my) {
		// A content that does not parse leaves info null, so the row falls through to the failure
		// drawable.
		FInfo info = FInfo.fromJson(new String(m.c));
		String path = info == null ? null : info.getPath();
		ImageLoader.BitmapData bd = null;
		// Decoded only when the file exists on the device; the cache is keyed by that path.
		if (path != null && new File(path).exists()) {
			bd = ImageLoader.getInstance().getBitmapFromMemoryCache(path);
			if (bd == null && (bd = ImageLoader.decodeSampledBitmapFromPath(path, maxW, maxH)) != null) {
				ImageLoader.getInstance().addBitmapToMemoryCache(path, bd);
			}
		}
		h.imgIv.clear();
		// Order of choice: the local bitmap, then the thumbnail URL, then the failure drawable.
		if (bd != null) {
			h.imgIv.setImageBitmap(bd.getBitmap());
		} else if (info != null && Util.isNoEmpty(info.getUrl())) {
			h.imgIv.setUrl(IMFileUtils.getThumbailImgUrl(info.getUrl()));
		} else {
			h.imgIv.setImageResource(R.drawable.msl_chat_image_fail);
		}
		boolean up = my && m.status == 8;
		h.imgRate.setVisibility(up ? View.VISIBLE : View.GONE);
		// Example: a rate of 0.456 shows "45%"; the cast truncates.
		h.imgRate.setText((int) (m.rate * 100) + "%");
		h.imgIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGallery(m);
			}
		});
	}

	protected void bindFile(Holder h, final ImDbI.MsgG m, boolean my) {
		final FInfo info = FInfo.fromJson(new String(m.c));
		final String path = localPath(info);
		String ref = info == null ? "" : Util.isNoEmpty(info.name) ? info.name
				: new File(info.getPath() != null ? info.getPath() : String.valueOf(info.getUrl())).getName();
		h.fileName.setText(ref);
		h.fileIcon.setImageDrawable(IMFileUtils.getFileDrawable(ctx.getResources(), IMFileUtils.getMimeType(ref)));
		// Size comes from the local file's length when there is one, else from info.size, else 0;
		// 0 leaves the label empty.
		long size = path != null ? new File(path).length() : info == null ? 0 : info.size;
		h.fileSize.setText(size > 0 ? android.text.format.Formatter.formatFileSize(ctx, size) : "");
		boolean busy;
		// Status is checked in order: own upload in progress, own failure, local copy present,
		// then download state.
		if (my && m.status == 8) {
			busy = true;
			h.fileStatus.setText("上传中 " + (int) (m.rate * 100) + "%");
		} else if (my && m.status == 32) {
			busy = false;
			h.fileStatus.setText("发送失败");
		} else if (path != null) {
			busy = false;
			h.fileStatus.setText(my ? "已发送" : "已下载");
		} else {
			// Without a download manager, a missing file always reads as not downloaded.
			busy = dm != null && dm.isDownloading(m.i);
			h.fileStatus.setText(busy ? "下载中..." : "未下载");
		}
		h.fileBar.setVisibility(busy ? View.VISIBLE : View.GONE);
		h.fileBar.setProgress((int) (m.rate * 100));
		h.file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// path is captured at bind time. A tap opens it with a viewer app, or asks the
				// manager to download when there is no local copy.
				if (path != null) {
					try {
						IMFileUtils.openFile(ctx, Uri.fromFile(new File(path)), IMFileUtils.getMimeType(path));
					} catch (Exception e) {
						Toast.makeText(ctx, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
					}
				} else if (dm != null) {
					dm.download(m);
				}
			}
		});
	}

	/**
	 * The file's local copy: the sent file itself, else the downloaded one, else null.
	 */
	protected static String localPath(FInfo info) {
		if (info == null) {
			return null;
		}
		// The sender's original file wins when it still exists; otherwise the cache path derived
		// from the URL is returned.
		if (info.getPath() != null && new File(info.getPath()).exists()) {
			return info.getPath();
		}
		return IMFileUtils.getFileCachePath(info.getUrl());
	}

	/**
	 * Opens every image of the list that is on this device, at the tapped one.
	 */
	protected void openGallery(ImDbI.MsgG tapped) {
		ArrayList<String> paths = new ArrayList<String>();
		int at = 0;
		for (ImDbI.MsgG m : msgs) {
			if (m.t != 2) {
				continue;
			}
			FInfo info = FInfo.fromJson(new String(m.c));
			String p = localPath(info);
			if (p == null && info != null) {
				// Images without a full local copy fall back to the cached thumbnail path.
				p = IMFileUtils.getThumbailImgCachePath(info.getUrl());
			}
			if (p != null) {
				// Identity match on the row object the listener captured. at is an index into
				// paths: for [text, image A, tapped image B], paths is [A, B] and at is 1.
				if (m == tapped) {
					at = paths.size();
				}
				paths.add(p);
			}
		}
		IMFileUtils.openPhotoGallery(ctx, paths, at);
	}

	protected void resend(ImDbI.MsgG m) {
		// ims stays null until setImSrv is called.
		if (ims == null) {
			Toast.makeText(ctx, "正在连接服务器...", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			ims.doReSms(m.i);
			// Marked as sending only after doReSms returns; if it throws, the status stays failed.
			m.status = 8;
			notifyDataSetChanged();
		} catch (Exception e) {
			Toast.makeText(ctx, "重发失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Notify holders fill only title, content, time and sender and leave the rest null, so each
	 * bind method must match its row type.
	 */
	static class Holder {
		TextView time, name, content, title, sender, imgRate, fileName, fileSize, fileStatus;
		ImageView avatar, imgIv;
		android.widget.ImageView failed, fileIcon;
		View img, file;
		ProgressBar sending, fileBar;

		Holder(View v, int type) {
			if (type == T_NOTIFY) {
				title = (TextView) v.findViewById(R.id.msl_chat_item_notify_title);
				content = (TextView) v.findViewById(R.id.msl_chat_item_notify_content);
				time = (TextView) v.findViewById(R.id.msl_chat_item_notify_timestamp);
				sender = (TextView) v.findViewById(R.id.msl_chat_item_notify_send_person);
				return;
			}
			time = (TextView) v.findViewById(R.id.msl_chat_item_time);
			avatar = (ImageView) v.findViewById(R.id.msl_chat_item_msg_portrait_iv);
			name = (TextView) v.findViewById(R.id.msl_chat_item_msg_name);
			content = (TextView) v.findViewById(R.id.msl_chat_item_msg_content);
			sending = (ProgressBar) v.findViewById(R.id.msl_chat_item_msg_progressbar);
			failed = (android.widget.ImageView) v.findViewById(R.id.msl_chat_item_msg_status);
			img = v.findViewById(R.id.msl_chat_item_msg_img_layout);
			imgIv = (ImageView) v.findViewById(R.id.msl_chat_item_msg_img_iv);
			imgRate = (TextView) v.findViewById(R.id.msl_chat_item_msg_img_rate);
			file = v.findViewById(R.id.msl_chat_item_msg_file_layout);
			fileIcon = (android.widget.ImageView) v.findViewById(R.id.msl_chat_item_msg_file_icon);
			fileName = (TextView) v.findViewById(R.id.msl_chat_item_msg_file_name);
			fileSize = (TextView) v.findViewById(R.id.msl_chat_item_msg_file_size);
			fileStatus = (TextView) v.findViewById(R.id.msl_chat_item_msg_file_status);
			fileBar = (ProgressBar) v.findViewById(R.id.msl_chat_item_msg_file_progressbar);
		}
	}
}
