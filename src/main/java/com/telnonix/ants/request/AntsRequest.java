/*
 * Holds one request's target action, parameters and method, and builds the final URL from them.
 * Only a Get request with parameters gets the parameter string appended. Each request also keeps
 * its own HTTP context and exposes the headers its parameters carry.
 */
package com.telnonix.ants.request;

import org.apache.http.Header;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.nutz.lang.Strings;

/**
 * Ants 数据请求信息
 */

public class AntsRequest {
    /**
     * Action URL
     */
    public String action;

    /**
     * 请求参数
     */
    public AntsParams params;

    /**
     * 请求方式
     */
    public RequestType type = RequestType.Get;

    /**
     * 获取Url参数拼接后的URL
     *
     * @return
     */
    public String getUrlString() {
        String url = null;
        if (!Strings.isBlank(action)) {
            url = action;
            if (null != params && type == RequestType.Get) {
                String paramStr = params.getParamString();
                if (url.contains("?")) {
                    url = url + "&" + paramStr;
                } else {
                    url = url + "?" + paramStr;
                }
            }
        }
        return url;
    }

    private HttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());

    public HttpContext getHttpContext() {
        return httpContext;
    }

    public Header[] getHeaders() {
        return null != params ? params.getHeaders() : null;
    }

    public interface Controller {
        void stop();
    }

    public enum RequestType {
        Get, Post;
    }

}
