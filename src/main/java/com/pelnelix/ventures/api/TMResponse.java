/*
 * Holds the common server reply (code, message and data) as filled in by Gson from JSON.
 */
package com.pelnelix.ventures.api;

/**
 * 服务端统一返回结构 {"code":..,"msg":..,"data":..}
 */
public class TMResponse {

    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
