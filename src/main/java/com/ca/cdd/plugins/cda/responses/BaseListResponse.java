package com.ca.cdd.plugins.cda.responses;

/**
 * A list answer of the server, whose JSON holds the entries under "data".
 */
public class BaseListResponse<T> extends BaseResponse {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
