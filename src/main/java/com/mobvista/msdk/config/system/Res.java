/*
 * Resolves resource ids by name through a process-wide singleton that keeps the application
 * context, so lookups do not depend on the caller's context staying alive.
 */
package com.mobvista.msdk.config.system;

import android.content.Context;

/**
 * Looks up the app's own resources by name.
 */
public class Res {

	private static Res instance;
	private Context context;

	private Res(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * The first caller's context wins: once instance is set, any context passed later is ignored.
	 */
	public static synchronized Res getInstance(Context context) {
		if (instance == null) {
			instance = new Res(context);
		}
		return instance;
	}

	/**
	 * The id of the app's raw resource of that name, or -1 when there is none.
	 */
	public int raw(String name) {
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		return id == 0 ? -1 : id;
	}

}
