/*
 * SQLite storage built on ImDb that adds the _MS_G_ conversation table and joins it to the _IM_M_
 * message table. One instance per process is created from a SQL script resource through
 * double-checked locking. Query rows map into MsgG, which holds message fields from Msg plus the
 * _g conversation fields. find keeps lookups in a map that the update methods, clearMsgG and close
 * empty. Static helpers keep device and user tokens in SharedPreferences.
 */
package com.dy.imsa.srv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.im.ImDb;
import org.cny.awf.util.SQLite;
import org.cny.awf.util.Util;
import org.cny.jwf.im.Msg;

public class ImDbI extends ImDb
{
	/**
	 * File name of the database, and the class-path resource holding the script passed to
	 * SQLite.loadDb.
	 */
	public static final String DB_F_NAME      = "_iml_dy_.dbf";
	public static final String DB_SCRIPT_F    = "_iml_dy_.sql";

	public static final String IMS            = "ims";		
	public static final String DEV            = "dev";		
	public static final String TOKEN      = "token";

	public static final int MG_S_PENDING                = 1; // 未开始
	public static final int MG_S_ERR                = 2; // 错误
	/**
	 * listMsgG binds this value as "10" to leave such conversations out.
	 */
	public static final int MG_S_UV = 10; // 群聊标记为删除

	public static final int MT_FILE        = 3;  // 文件
	public static final int MT_IMG           = 2;  // 图片
	public static final int MT_TEXT            = 0;  // 文本

	/**
	 * MSG_T_N and MSG_T_MINE are the two sender types listMsgGs accepts, bound there as "1" and
	 * "-10".
	 */
	public static final int MG_S_N       = 0;  // 消息初始状态
	public static final int MSG_T_N       = 1;  // 普通消息
	public static final int MSG_T_MINE       = -10;  //自己发送的

	/**
	 * volatile so the unlocked first check in loadDb sees a fully built instance.
	 */
	protected static volatile ImDbI IDB_;

	/**
	 * find results keyed "F00-" + id_g + type_g; writes that change rows clear the whole map.
	 */
	protected Map<String, Object> cache = new HashMap<String, Object>();

	public ImDbI(Context ctx, String script_f) throws IOException {
		// The script is looked up relative to this class's package; a missing resource stops
		// construction with a RuntimeException.
		InputStream ic = ImDbI.class.getResourceAsStream(script_f);
		if (ic == null) {
			throw new RuntimeException(script_f + " not found");
		}
		final String script = Util.readAll(ic);

		this.ctx = ctx;
		this.db_ = SQLite.loadDb(this.ctx, DB_F_NAME, "_MS_G_", script);
	}


	public static ImDbI loadDb_(Context ctx) {
		return loadDb_(ctx, DB_SCRIPT_F);
	}

	/**
	 * Turns the checked IOException into an unchecked one, so callers such as activities need no
	 * try block.
	 */
	public static ImDbI loadDb_(Context ctx, String f) {
		try {
			return loadDb(ctx, f);
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only the first call's ctx and script are used; later calls return the existing instance
	 * whatever arguments they pass.
	 */
	public static ImDbI loadDb(Context ctx, String f) throws IOException {
		if(IDB_ == null) {
			synchronized(ImDbI.class) {
				if(IDB_ == null) {
					IDB_ = new ImDbI(ctx, f);
				}
			}
		}
		return IDB_;
	}

	/**
	 * Clearing IDB_ lets the next loadDb build a new instance.
	 */
	public static void free() {
		if(IDB_ != null) {
			IDB_.close();
			IDB_ = null;
		}
	}

	@Override
	public synchronized void close() {
		// The cache is cleared only when a database handle exists.
		if(this.db_ != null) {
			this.db_.close();
			this.cache.clear();
		}
	}

	/**
	 * Row type shared by most queries: columns from _MS_G_ fill the _g fields and the rest fill
	 * Msg. Instances pass between screens through getSerializableExtra.
	 */
	public static class MsgG extends Msg
	{
		private static final long serialVersionUID = -8081294725351677199L;

		public String sender_g;
		public String id_g;
		public String alias_g; // 别称
		public String mid_g;
		public String img_g; // 头像

		public int type_g;
		public long time_g;
		public int status_g;

		public MsgG() {
			super();
		}

		public MsgG(String id_g) {
			super();
			this.id_g = id_g;
		}

		public MsgG(String id_g, String alias_g, String mid_g, String img_g, int type_g, long time_g, int status_g){
			this.id_g = id_g;
			this.alias_g = alias_g;
			this.mid_g = mid_g;
			this.img_g = img_g;
			this.type_g = type_g;
			this.time_g = time_g;
			this.status_g = status_g;
		}
		/**
		 * Order matches the column list of the INSERT in addMsgG.
		 */
		public Object[] toObjects_g() {
			return new Object[] { this.id_g, this.alias_g, this.mid_g, this.img_g, this.type_g, this.time_g, this.status_g };
		}

		public void setId_g(String id) {
			this.id_g = id;
		}
		public void setAlias_g(String a) {
			this.alias_g = a;
		}
		public void setMid_g(String m) {
			this.mid_g = m;
		}
		public void setImg_g(String g) {
			this.img_g = g;
		}
		public void setType_g(int t) {
			this.type_g = t;
		}
		public void setTime_g(long t) {
			this.time_g = t;
		}
		public void setStatus_g(int g) {
			this.status_g = g;
		}

		public void setSender_g(String s) {
			this.sender_g = s;
		}


		/**
		 * Group ids start with "G-"; see isGrp.
		 */
		public boolean isGrp() {
			return ImDbI.isGrp(this.id_g);
		}

		@Override
		public String toString() {
			return "id:"+this.id_g+",alias:"+this.alias_g+",mid:"+this.mid_g+",sender:"+this.sender_g+",img:"+this.img_g+",type:"+this.type_g+",time-g:"+this.time_g+",status-g:"+this.status_g+","+super.toString();
		}
	}

	/**
	 * Lists conversations of type 1 whose status is not 10, newest first. A LEFT JOIN adds each
	 * one's last message (MID_G) and its sender's alias as SENDER_G, so conversations with no
	 * message still appear.
	 */
	public List<MsgG> listMsgG() {
		String sql = "";
		sql+= "SELECT G.*,GM.* FROM _MS_G_ G LEFT JOIN ";
		sql+= " (SELECT G.ALIAS_G AS SENDER_G, M.* FROM _IM_M_ M ";
		sql+= " JOIN _MS_G_ G ON M.S=G.ID_G) GM ";
		sql+= " ON G.MID_G=GM.I WHERE G.TYPE_G=? AND G.STATUS_G<>?"; 
		sql += " ORDER BY G.TIME_G DESC";	

		return this.db_.rawQuery(sql, new String[] { "1", "10" }, MsgG.class, true);

	}

	public List<MsgG> listMsgG_() {
		String sql = "";
		sql+= "SELECT G.* FROM _MS_G_ G ";
		sql += "ORDER BY G.TIME_G DESC";

		// Every conversation row, newest first, without message columns.
		return this.db_.rawQuery(sql, MsgG.class, true);
	}
	public List<MsgG> searchMsgGs(String accounts, String key) {
		// The 50 newest matches for key, in ascending order.
		return listMsgGs(accounts, key, true, 0,  50);
	}

	public List<MsgG> listMsgGs(String accounts) {
		return listMsgGs(accounts, null, true,  0,  50);
	}

	public List<MsgG> listMsgGs(String accounts, boolean less_idx, long idx, int limit) {
		return listMsgGs(accounts, null, less_idx, idx, limit);
	}

	public List<MsgG> listMsgGs(String accounts, String key, boolean less_idx, long idx, int limit) {
		// These overloads use incSelf false and last_msgs true, so a non-zero idx is an exclusive
		// bound and the newest rows within it are kept.
		return listMsgGs(accounts, key, false, less_idx, idx, limit, true);
	}

	/**
	 *  get Msgs and order asc
	 * @param incSelf
	 *            whether the message at idx itself is included
	 * @param less_idx
	 *            是否小于 idx
	 */
	public List<MsgG> listMsgGs(String accounts, String key, boolean incSelf, boolean less_idx, long idx, int limit, boolean last_msgs) {
		// A null or empty accounts returns null rather than an empty list.
		if (Util.isNullOrEmpty(accounts)) { return null; }

		List<String> args = new ArrayList<String>();

		String sql = "";

		sql += "SELECT XX.* FROM (";
		// The inner join with the type filter keeps only messages whose sender conversation has
		// type 1 or -10.
		sql += "SELECT G.*, M.* FROM _IM_M_ M JOIN _MS_G_ G ON M.S=G.ID_G ";
		sql += " AND (G.TYPE_G=? OR G.TYPE_G=?) WHERE M.A=? ";
		args.add("1");
		args.add("-10");
		args.add(accounts);
		// idx 0 or below adds no bound. Otherwise incSelf picks inclusive or exclusive, and
		// less_idx picks below or above: idx 40 with incSelf false and less_idx true gives
		// M.IDX<40.
		if (idx > 0) {
			if (incSelf) {
				if (less_idx) {
					sql += " AND M.IDX<=? ";
				} else {
					sql += " AND M.IDX>=? ";
				}
			} else {
				if (less_idx) {
					sql += " AND M.IDX<? ";
				} else {
					sql += " AND M.IDX>? ";
				}
			}

			args.add("" + idx);
		}

		if (Util.isNoEmpty(key)) {
			// The key is wrapped in % for a substring match, so % or _ typed by the user also act
			// as LIKE wildcards.
			sql += " AND M.C LIKE ? ";
			args.add("%" + key + "%");
		}

		// DESC with the limit keeps the newest rows and ASC keeps the oldest; the outer query
		// re-sorts ascending either way. With idx 1 to 100 and limit 15, true yields 86 to 100 and
		// false yields 1 to 15, both ascending.
		if (last_msgs) {
			sql += " ORDER BY M.IDX DESC ";
		} else {
			sql += " ORDER BY M.IDX ASC ";
		}
		sql += " LIMIT 0,?) XX ";
		sql += " ORDER BY XX.IDX ASC";
		args.add("" + limit);

		return this.db_.rawQuery(sql, args.toArray(new String[args.size()]), MsgG.class, true);
	}

	public List<MsgG> listMsgByType(String type) {
		// A null type returns null.
		if (type == null) { return null; }
		String sql = "SELECT * FROM _MS_G_ WHERE TYPE_G=? ";
		return this.db_.rawQuery(sql, new String[] { type }, MsgG.class, true);
	}

	/**
	 * Inserts only when find, which may answer from the cache, sees no row for this id and type;
	 * synchronized so two callers cannot both pass the check.
	 */
	public synchronized void addMsgG(MsgG msg_g) {
		if (find(msg_g.id_g, msg_g.type_g) == null) {
			this.db_.exec("INSERT INTO _MS_G_ (ID_G,ALIAS_G,MID_G,IMG_G,TYPE_G,TIME_G,STATUS_G) VALUES (?,?,?,?,?,?,?)", msg_g.toObjects_g());
		}
	}

	public void updateMsgG(String id_g, String mid_g, long time_g) {
		this.db_.exec("UPDATE _MS_G_ SET MID_G=?,TIME_G=? WHERE ID_G=?", new Object[] { mid_g, time_g, id_g });
		this.cache.clear();
	}

	public void updateMsgG(String id_g, int status_g) {
		this.db_.exec("UPDATE _MS_G_ SET STATUS_G=? WHERE ID_G=?", new Object[] { status_g, id_g });
		this.cache.clear();
	}

	public void updateMsgG(String id_g, String alias, String img_g) {
		this.db_.exec("UPDATE _MS_G_ SET ALIAS_G=?,IMG_G=? WHERE ID_G=?", new Object[] { alias, img_g, id_g });
		this.cache.clear();
	}

	public MsgG find(String id_g, int type_g) {
		String k = "F00-" + id_g + type_g;
		// Null results are never stored, so a missing row is queried again on every call.
		MsgG tar = (MsgG) this.cache.get(k);
		if (tar == null) {
			tar = find_(id_g, type_g);
		}
		if (tar != null) {
			this.cache.put(k, tar);
		}
		return tar;
	}

	public MsgG find_(String id_g, int type_g) {
		// A negative type, such as MSG_T_MINE, matches on id alone, whatever the stored type.
		if (type_g < 0) {
			return this.db_.rawQueryOne("SELECT * FROM _MS_G_ WHERE ID_G=?", new String[] { id_g }, MsgG.class, true);
		} else {
			return this.db_.rawQueryOne("SELECT * FROM _MS_G_ WHERE ID_G=? AND TYPE_G=?", new String[] { id_g, "" + type_g }, MsgG.class, true);
		}
	}

	public MsgG findByMid(String mid) {
		// Message with id mid, joined with the conversation of its sender M.S.
		String sql = "SELECT M.*,G.* FROM _MS_G_ G JOIN _IM_M_ M ON M.S=G.ID_G WHERE M.I=?";
		return this.db_.rawQueryOne(sql, new String[] { mid }, MsgG.class, true);
	}

	public MsgG findMine() {
		// The conversation row of type -10, which holds the user's own entry.
		return this.db_.rawQueryOne("SELECT * FROM _MS_G_ WHERE TYPE_G=?", new String[] { MSG_T_MINE + "" }, MsgG.class, true);
	}


	public void clearMsgG() {
		this.db_.exec("DELETE FROM _MS_G_");
		this.cache.clear();
	}

	public static boolean isGrp(String r) {
		// True only for ids starting with "G-"; null gives false.
		return (r != null && r.matches("^G\\-.*$"));
	}

	/**
	 * Device and user tokens sit in separate preference files, "dev" and "ims", under the same
	 * key; apply writes asynchronously.
	 */
	public static void storeDevToken_(Context ctx, String token) {
		SharedPreferences sp = ctx.getSharedPreferences(DEV, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(TOKEN, token);
		spe.apply();

	}

	public static String loadDevToken_(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(DEV, Context.MODE_PRIVATE);
		// Returns "" when no token has been stored.
		return sp.getString(TOKEN, "");
	}

	public static void storeUsrToken_(Context ctx, String token){
		SharedPreferences sp = ctx.getSharedPreferences(IMS, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(TOKEN, token);
		spe.apply();

	}
	public static String loadUsrToken_(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(IMS, Context.MODE_PRIVATE);
		return sp.getString(TOKEN, "");

	}

}
