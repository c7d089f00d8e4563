/*
 * findLibrary turns a library name into a file in nativeLibraryPath first, and falls back to the
 * loader's own librarySearchPath only when that file does not exist.
 */
package com.mobvista.msdk.framework;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * A plugin's class loader that also finds the native libraries copied to nativeLibraryPath.
 */
public class DexClassLoaderWrapper extends DexClassLoader {

	private String nativeLibraryPath;

	public DexClassLoaderWrapper(String dexPath, String optimizedDirectory,
			String librarySearchPath, ClassLoader parent, String nativeLibraryPath) {
		super(dexPath, optimizedDirectory, librarySearchPath, parent);
		this.nativeLibraryPath = nativeLibraryPath;
	}

	@Override
	public String findLibrary(String name) {
		// System.mapLibraryName turns a bare name into the platform file name, e.g. "mvnative"
		// becomes "libmvnative.so" on Android, the file the init test expects under mobvistalibs.
		File lib = new File(nativeLibraryPath, System.mapLibraryName(name));
		if (lib.exists()) {
			return lib.getAbsolutePath();
		}
		return super.findLibrary(name);
	}

}
