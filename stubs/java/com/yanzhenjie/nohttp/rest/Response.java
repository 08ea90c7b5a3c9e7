// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): the outcome of a request, either the parsed
// answer or the exception that stopped it.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final T result;
    private final Exception exception;

    Response(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public boolean isSucceed() {
        return exception == null;
    }
}
