/*
 * Carries a chat peer's id, alias, image and type, parsed through the CRes JSON wrapper, and
 * converts to and from ImDbI.MsgG rows. toMsg maps r, alias and img into a new message of the
 * given type, while byMsg reads them back from a message's _g fields.
 */
package com.dy.imsa.bean;

import com.dy.imsa.srv.ImDbI;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class Rinfo extends CRes.BaseRes<Rinfo> implements Serializable {

	private static final long serialVersionUID = -958306237449694982L;
	
	public String r;
	public String alias;
	public String img;
	public int type;
	
	@Override
	public TypeToken<CRes<Rinfo>> createToken() {
		return new TypeToken<CRes<Rinfo>>() {
		};
	}

	@Override
	public TypeToken<CRes<List<Rinfo>>> createTokenL() {
		return new TypeToken<CRes<List<Rinfo>>>() {
		};
	}
	
	public ImDbI.MsgG toMsg(int type){
		// Stamps the message with the current time in milliseconds since the epoch.
		return toMsg(type, new Date().getTime());
	}
	
	public ImDbI.MsgG toMsg(int type, long time){
		// Uses the type argument, not the type field, and passes null and 0 for the other two
		// values.
		return new ImDbI.MsgG(r, alias, null , img, type, time, 0);
	}
	
	static public Rinfo byMsg(ImDbI.MsgG mg){
		Rinfo ri = new Rinfo();
		ri.r = mg.id_g;
		ri.alias = mg.alias_g;
		ri.img = mg.img_g;
		ri.type = mg.type_g;
		return ri;
	}

}
