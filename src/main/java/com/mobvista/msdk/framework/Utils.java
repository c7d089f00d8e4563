/*
 * Parses plugin archive names of the form name_version.zip into the plugin name and a dotted
 * version string.
 */
package com.mobvista.msdk.framework;

public class Utils {

	/**
	 * True for a plugin archive's name as init writes it, "<plugin>_<version parts>.zip".
	 */
	public static boolean isPluginFile(String fileName) {
		// Requiring the underscore past index 0 rejects names that start with one, which would
		// give an empty plugin name.
		return fileName != null && fileName.indexOf("_") > 0 && fileName.endsWith(".zip");
	}

	/**
	 * Returns {name, version}, parsed as init parses the bundled names: e.g.
	 * "mvnativeplugin_1_2_0.zip" gives {"mvnativeplugin", "1.2.0"}.
	 */
	public static String[] getPluginDesc(String fileName) {
		// Callers check isPluginFile first: with no underscore indexOf gives -1 and substring
		// throws.
		String name = fileName.substring(0, fileName.indexOf("_"));
		String version = fileName.substring(fileName.indexOf("_") + 1).replace("_", ".");
		if (version.contains(".zip")) {
			// Cuts only at the last dot, so "1.2.0.zip" becomes "1.2.0" and the inner dots stay.
			version = version.substring(0, version.lastIndexOf("."));
		}
		return new String[] { name, version };
	}

}
