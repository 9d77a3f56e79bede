/*
 * Gson bean for one agent; the two token factories give CRes the full generic types it needs to
 * parse one agent or a list of agents.
 */
package com.dy.imsa.bean;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import org.cny.awf.net.http.cres.CRes;

/**
 * One customer-service agent of the "client-srv-list" response.
 */
public class Waiter extends CRes.BaseRes<Waiter> implements Serializable {

	private static final long serialVersionUID = 1L;

	public String uuid;
	public String alias;
	public String img;

	@Override
	public TypeToken<CRes<Waiter>> createToken() {
		return new TypeToken<CRes<Waiter>>() {
		};
	}

	@Override
	public TypeToken<CRes<List<Waiter>>> createTokenL() {
		return new TypeToken<CRes<List<Waiter>>>() {
		};
	}
}
