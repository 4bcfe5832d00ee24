package com.sun.jna;

/**
 * Provide version information about the build.
 */
interface Version {
	/* X.Y.Z[-dev] */
	String VERSION_NATIVE="5." + "1." + "0";			// X+Y+Z
	/**
	 * Java-side version, kept separately from VERSION_NATIVE; the suffix marks a development
	 * build.
	 */
	String VERSION="4.5.0" +  "-SNAPSHOT";			// X+Y+Z[-dev]
}
