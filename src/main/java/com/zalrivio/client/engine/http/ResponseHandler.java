package com.zalrivio.client.engine.http;

/**
 * 服务器链接接口。
 */
public interface ResponseHandler<T> {

    /**
     * 请求开始的回调。这个会在 {@link AbstractJsonHandler#onStart()}
     * start 时进行回调，这样进行接口模式隔离。
     */
    void onRequestStart();

    /**
     * 服务器 URL 异常回调。(如401, 404, 500等，具体状态码在下面的打印中查看，可以自己再筛选或是后台判断)
     * 这个会在 {@link AbstractJsonHandler#onFailure(int, org.apache.http.Header[], String, Throwable)}
     * 时进行回调，JSON 转换失败时也会回调，这样进行接口模式隔离。
     */
    void onRequestException(String errorInfo, Throwable throwable);

    /**
     * 服务器请求成功。这个是 1001 的成功回调。
     *
     * @param result 返回参数
     */
    void onRequestSuccess(T result);

    /**
     * 服务器请求异常,但后台返回的非 500等错误，这里的异常是指 JSON 的异常，其中后台会把错误信息封装在JSON中，
     * 把返回“错误信息”作为参数回调出去
     *
     * @param errorInfo 错误信息，为后台JSON请求异常时传递出来
     */
    void onRequestFailure(String errorInfo);

}
