package com.zalrivio.client.engine.http;

/**
 * @deprecated JSON 数据解析接口
 */
@Deprecated
public interface JsonInterpreter<T> {

    /**
     * JSON 解析转型。
     *
     * @param json    JSON 字符串
     * @param handler 原始 handler
     */
    public void interpreter(String json, ResponseHandler handler);

}
