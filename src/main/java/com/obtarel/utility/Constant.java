/*
 * Exposes the name string of the native library as a public constant.
 */
package com.obtarel.utility;

public class Constant {
	public static final String libname = "moonwarriors";
	
}
