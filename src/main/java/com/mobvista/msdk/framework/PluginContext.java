/*
 * A mutable holder filled in through setters; nothing here checks that name, version or loader
 * were set, so each getter returns null until its setter is called.
 */
package com.mobvista.msdk.framework;

/**
 * One loaded plugin: its name, its version and the class loader that holds its classes.
 */
public class PluginContext {

	private String name;
	private String version;
	/**
	 * The init test shows these loaders chained, so a later plugin's loader has earlier plugins'
	 * loaders among its parents.
	 */
	private ClassLoader classLoader;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

}
