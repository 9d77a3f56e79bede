/*
 * Keeps one lazily created shared instance and wires a view's click to a reload callback.
 */
package com.dy.rcp.util;

import android.view.View;

import com.dy.rcp.view.NetRecoverListener;

public class NetTools {
	private static NetTools netTools = null;
	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public synchronized static  NetTools createInstance(){
		if(netTools == null){
			netTools = new NetTools();
		}
		return netTools;
	}
	
	public void onReload(final NetRecoverListener netRecoverListener,View v){
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the click does nothing.
				if(netRecoverListener!=null){
					netRecoverListener.onReload();
				}
			}
		});
	}

}
