package com.sydelix.lcm.common;

/***
 * Version: For detailed version info.
 * Description: This will only contain one public filed which is the version number.
 */
public class Version {
	/**
	 * The single SDK version label. Change only this constant when the version moves.
	 */
	public static final String SDK_VERSION = "RC9.5.0";
}
