/*
 * Declares an empty class with no fields or methods.
 */
package com.obridex.library;

public class MyTapJoy {
}
