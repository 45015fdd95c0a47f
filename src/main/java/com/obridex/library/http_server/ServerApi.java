/*
 * Empty public class with no fields or methods.
 */
package com.obridex.library.http_server;

public class ServerApi {

}
