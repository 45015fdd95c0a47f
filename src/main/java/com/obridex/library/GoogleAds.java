/*
 * Declares a public class with an empty body and no members.
 */
package com.obridex.library;

public class GoogleAds {
}
