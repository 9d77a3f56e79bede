// Stand-in for the outside library org.cny.awf: the callbacks of an HTTP request.
package org.cny.awf.net.http;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T is the bean the body is read into: the type argument this callback's class gives (String = the
 * raw body), parsed with Gson. A reply with a non-zero envelope code still reaches onSuccess;
 * onError gets transport and parse failures, with the cached reply of the same request (or null).
 */
public abstract class HCallback<T> {
	private static final Logger L = LoggerFactory.getLogger(HCallback.class);
	protected static final Gson GSON = new Gson();

	public abstract void onSuccess(CBase c, HResp res, T data) throws Exception;

	public abstract void onError(CBase c, T cache, Throwable err) throws Exception;

	/** Upload progress, rate from 0 to 1. */
	public void onProcess(CBase c, PIS pis, float rate) {
	}

	/** Whatever onSuccess/onError throw ends here. */
	public void onExecErr(CBase c, Throwable e) {
		L.warn("callback error on {}", c, e);
	}

	protected Type type() {
		for (Class<?> k = getClass(); k != HCallback.class; k = k.getSuperclass()) {
			if (k.getGenericSuperclass() instanceof ParameterizedType) {
				return ((ParameterizedType) k.getGenericSuperclass()).getActualTypeArguments()[0];
			}
		}
		return String.class;
	}

	@SuppressWarnings("unchecked")
	protected T parse(String body) throws Exception {
		Type t = type();
		return t == String.class ? (T) body : (T) GSON.fromJson(body, t);
	}

	/** The key of the hooks that see every reply: args (callback, request, response, body). */
	public abstract static class HDataCallback<T> extends HCallback<T> {
	}

	/** data is the raw body (UTF-8 text). */
	public abstract static class HCacheCallback extends HDataCallback<String> {
	}
}
