/*
 * Stand-in for the ADF framework's HttpRequest, which is not served: the app only names it as a log source.
 */
package com.jalvirex.adf.invocation.http;

public class HttpRequest
{
}
