/*
 * Holds a request's URL, optional body, parser and caller Message, and turns a fetched response
 * into a single Status for the listener. handleResponse parses on the calling thread and stores
 * the parser's result in the public result field. It then posts the listener call to the given
 * Handler, so the call runs on that handler's thread. Subclass constructors fill the
 * package-private context, message and loader fields, and the caller sets listener.
 */
package com.ads.net.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ads.net.parser.BaseParser;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @ClassName: Request
 * @Description: 网络
 *
 */
public class Request {
	Context context;
	Message message;
	BaseParser loader;
	public String url;
	public String body;
	public Object result;
	public RequestCallback listener;

	public enum Status {

		NETWORK_SUCCESS,

		NETWORK_FAIL,

		SERVER_FAIL,

		NETWORK_DATA_NULL,

		CODE_ERROR,

		TIMEOUT
	}

	/**
	 * Prints the stack trace and returns null when url is not a valid URL, so toString then shows
	 * "url: null".
	 */
	public final URL getUrl() {
		try {
			return new URL(this.url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		// The timeout of 3000 and the method GET are fixed text here, not read from any field.
		str.append("Request : [").append("url: " + getUrl() + "\n")
				.append("Method: GET\n")
				.append(new StringBuilder("TimeOut: ").append(3000).append('\n').toString())
				.append(new StringBuilder("Body: ").append(this.body).append("]\n").toString());
		return str.toString();
	}

	/*
	 * Posts a failure status to the listener on the handler's thread
	 */
	private void dispatchStatus(Handler handler, final boolean buffer, final String status) {
		// Any status string other than NETWORK_FAIL or TIMEOUT becomes SERVER_FAIL. This path
		// passes the context field, not a caller's argument.
		handler.post(new Runnable() {
			public final void run() {
				if (Request.this.listener != null) {
					if ("NETWORK_FAIL".equals(status)) {
						Request.this.listener.onComplete(Request.this.context, Status.NETWORK_FAIL,
								Request.this, Request.this.message);
					} else if ("TIMEOUT".equals(status)) {
						Request.this.listener.onComplete(Request.this.context, Status.TIMEOUT,
								Request.this, Request.this.message);
					} else {
						Request.this.listener.onComplete(Request.this.context, Status.SERVER_FAIL,
								Request.this, Request.this.message);
					}
				}
			}
		});
	}

	/**
	 * Yields one outcome. A success status with a stream and a parser gives NETWORK_SUCCESS or
	 * NETWORK_DATA_NULL, depending on what parse returns. With no parser it gives CODE_ERROR. A
	 * parse exception gives NETWORK_FAIL, TIMEOUT passes through, and a null stream or any other
	 * status gives SERVER_FAIL.
	 */
	public final void handleResponse(final Context context, InputStream is, Handler handler,boolean buffer, Status status) {
        // 判断stauts的类型
        if (status == Status.NETWORK_SUCCESS) {
            // 判断数据是否为null
            if (is != null) {
                try {
                    // 判断数据解析器
                    if (this.loader != null) {
                        // pares数据成功
                        final boolean success = this.loader.parse(is);
                        // Set before the post and even when parse returns false, so the listener
                        // can read it through the Request argument.
                        this.result = this.loader.getResult();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (Request.this.listener != null) {
                                    if (success) {
                                        Request.this.listener.onComplete(context,Status.NETWORK_SUCCESS, Request.this,Request.this.message);
                                    } else {
                                        Request.this.listener.onComplete(context,Status.NETWORK_DATA_NULL, Request.this,Request.this.message);
                                    }
                                }
                            }
                        });
                    } else {
                        // 返回码错误
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Request.this.listener.onComplete(context, Status.CODE_ERROR, Request.this, Request.this.message);
                            }
                        });
                    }
                    // 捕获异常
                } catch (Exception e) {
                    dispatchStatus(handler, buffer, "NETWORK_FAIL");
                    e.printStackTrace();
                }
            } else {
                dispatchStatus(handler, buffer, "SERVER_FAIL");
            }
        } else if (status == Status.TIMEOUT) {
            dispatchStatus(handler, buffer, "TIMEOUT");
        } else {
            dispatchStatus(handler, buffer, "SERVER_FAIL");
        }
    }
}
