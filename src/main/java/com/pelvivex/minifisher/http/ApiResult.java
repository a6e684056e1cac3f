/*
 * A plain holder with getters and setters. getData returns Object, so each caller casts it to
 * whatever the parser produced, for example a JsonObject as in InformationActivity.
 */
package com.pelvivex.minifisher.http;

/**
 * 服务器返回的 {"Code","Message","Data"} 结构，由 ApiResultParser 填充。
 * Data 是原始 JsonElement，或按解析器给定的类/Type 转好的对象。
 */
public class ApiResult {
    private int code;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
