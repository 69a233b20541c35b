/*
 * AsyncDrawable passes it each non-null loaded drawable before notifying its other listeners.
 */
package com.melririo.common.listener;

// 每个加载完成的结果都交给它保存
public interface ResultRecycleListener<T> {
	void onRecycle(T result);
}
