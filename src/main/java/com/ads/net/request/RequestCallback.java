/*
 * Receives a Request's final Status together with that request and its caller Message.
 */
package com.ads.net.request;

import android.content.Context;
import android.os.Message;

/**
 * 类描述: 网络加载接口类
 *
 * 功能描述:接收网络数据接口类
 *
 */

public interface RequestCallback {

	public void onComplete(Context context, Request.Status status, Request request, Message message);

	public void cancel();
}
