package com.obridex.object.httpObject;

/**
 * Reply of the register-*-vip endpoints. The app reads none of its content: a reply that parses
 * to an object counts as success.
 */
public class HttpRegisterVipCode {
}
