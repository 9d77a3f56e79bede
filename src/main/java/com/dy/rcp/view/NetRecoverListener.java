/*
 * A single callback that NetTools calls when the view it wired is clicked.
 */
package com.dy.rcp.view;

/**
 * 网络重连监听
 */
public interface NetRecoverListener {
	void onReload();
}
