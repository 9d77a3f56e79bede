/*
 * Lets a list view be asked to refresh when its data is stale.
 */
package com.dy.pull2refresh.view;

public interface ICheckIsNeededRefresh {
	/**
	 * 判断ListView中的数据是否过期，则调用刷新
	 */
	public void checkRefresh();
}
