package com.jaldazo.smartpen.t_one_zero_one.bean;

import okhttp3.Headers;
import okhttp3.RequestBody;

/**
 * An upload request that failed with an IOException, kept so that it can be sent again.
 */
public class UpFailFileBean {
    /**
     * Headers and body are kept as built, so a retry sends the same request again.
     */
    private Headers headers;//请求头
    private RequestBody requestBody;//请求体

    public Headers getHeaders() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }
}
