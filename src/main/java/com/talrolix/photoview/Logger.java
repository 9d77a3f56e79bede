package com.talrolix.photoview;

public interface Logger {
	 /**
     * 日志-调试
     * @param tag 标签
     * @param msg 内容
     * @return int类型
     */
    int d(String tag, String msg);

    /**
     * 日志-调试
     * @param tag 标签
     * @param msg 内容
     * @param thr throwable对象
     * @return int类型
     */
    int d(String tag, String msg, Throwable thr);

    /**
     * 日志-描述
     * @param tag 标签
     * @param msg 内容
     * @return int类型
     */
    int v(String tag, String msg);

    /**
     * 日志-描述
     * @param tag 标签
     * @param msg 内容
     * @param thr throwable对象
     * @return int类型
     */
    int v(String tag, String msg, Throwable thr);

    /**
     * 日志-信息
     * @param tag 标签
     * @param msg 内容
     * @return int类型
     */
    int i(String tag, String msg);

    /**
     * 日志-信息
     * @param tag 标签
     * @param msg 内容
     * @param thr throwable对象
     * @return int类型
     */
    int i(String tag, String msg, Throwable thr);
    /**
     * 日志-警告
     * @param tag 标签
     * @param msg 内容
     * @return int类型
     */
    int w(String tag, String msg);

    /**
     * 日志-警告
     * @param tag 标签
     * @param msg 内容
     * @param thr throwable对象
     * @return int类型
     */
    int w(String tag, String msg, Throwable thr);

    /**
     * 日志-错误
     * @param tag 标签
     * @param msg 内容
     * @return int类型
     */
    int e(String tag, String msg);

    /**
     * 日志-错误
     * @param tag 标签
     * @param msg 内容
     * @param thr throwable对象
     * @return int类型
     */
    int e(String tag, String msg, Throwable thr);
}
