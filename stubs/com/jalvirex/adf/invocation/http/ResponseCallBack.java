/*
 * Stand-in for the ADF framework's ResponseCallBack, which is not served.
 */
package com.jalvirex.adf.invocation.http;

public interface ResponseCallBack
{
    void handler(byte[] body);

    void exception(int code, byte[] body);
}
