/*
 * Describes one HTTP call: a function name, its payload as a string and a flag for JSON payloads.
 */
package com.obridex.object.httpObject;

public class HttpData {
    public String functionName;
    public String data;
    public boolean isJson;
}
