// Stand-in for the outside library org.cny.awf: the {code,msg,dmsg,data} reply envelope and its callbacks.
package org.cny.awf.net.http.cres;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.HCallback;

public class CRes<T> {
	public int code;
	public String msg;
	public String dmsg;
	public T data;

	/** A bean that names the exact reply types holding it, for Gson. */
	public abstract static class BaseRes<T> {
		public abstract TypeToken<CRes<T>> createToken();

		public abstract TypeToken<CRes<List<T>>> createTokenL();
	}

	public abstract static class HResMapCallback extends HCallback.HDataCallback<CRes<Map<String, Object>>> {
	}

	public abstract static class HResStrCallback extends HCallback.HDataCallback<CRes<String>> {
	}

	public abstract static class HResCallbackL<T> extends HCallback.HDataCallback<CRes<List<T>>> {
		protected final Class<T> cls;

		public HResCallbackL(Class<T> cls) {
			this.cls = cls;
		}

		@Override
		protected Type type() {
			return listOf(cls);
		}
	}

	static Type listOf(Class<?> cls) {
		return TypeToken.getParameterized(CRes.class, TypeToken.getParameterized(List.class, cls).getType()).getType();
	}
}
