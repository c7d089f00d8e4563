/*
 * Drives FrameworkLoader.init from a Robolectric application. It passes init the app's assets,
 * data directory, resources, APK path and class loader, along with the names of the bundled
 * archives, and then prints each thing the loader can report afterwards. FrameworkLoaderInitTest
 * calls start as well, so both work from the same inputs.
 */
package com.mobvista.msdk.example;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.mobvista.msdk.framework.FrameworkLoader;

import dalvik.system.BaseDexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app's start-up does: installs and loads the plugin archives that it bundles under
 * example/res/raw, then prints what the library loaded. Run it with
 * mvn -q test -Dtest=FrameworkLoaderExample
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkLoaderExample {

	/**
	 * The names follow the name_version.zip form that Utils parses. The init test shows that
	 * mvwallplugin is neither installed nor loaded, and that mvframeworkplugin is installed but
	 * not in the returned set.
	 */
	public static final String[] BUNDLED = { "mvframeworkplugin_2_0_0.zip", "mvcommonplugin_1_0_1.zip",
			"mvfacebookplugin_1_0_0.zip", "mvnativeplugin_1_2_0.zip", "mvwallplugin_1_0_0.zip" };

	public static Set<String> start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ApplicationInfo ai = app.getApplicationInfo();
		// The returned set holds the names of the plugins that init loaded.
		return FrameworkLoader.init(app, ai, app.getAssets(), ai.dataDir, app.getResources(),
				ai.sourceDir, app.getClassLoader(), Arrays.asList(BUNDLED));
	}

	@Test
	public void run() throws Exception {
		Set<String> loaded = start();
		System.out.println("loaded: " + loaded);
		System.out.println("getVersion: " + FrameworkLoader.getVersion());
		System.out.println("getVersionEnum: " + FrameworkLoader.getVersionEnum());
		for (String name : loaded) {
			System.out.println(name + " version: " + FrameworkLoader.getPluginContext(name).getVersion());
		}
		// This class belongs to the app's loader, so it can only be found if plugin loader lookups
		// fall through to the app's loader.
		System.out.println("loadClass: " + FrameworkLoader.loadClass(getClass().getName()));
		BufferedReader asset = new BufferedReader(new InputStreamReader(
				FrameworkLoader.getPluginResources().getAssets().open("mvnativeplugin.txt")));
		System.out.println("asset mvnativeplugin.txt: " + asset.readLine());
		asset.close();
		System.out.println("findLibrary(mvnative): "
				+ ((BaseDexClassLoader) FrameworkLoader.getPluginClassLoader()).findLibrary("mvnative"));
		String dataDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
		// Lists the archives that init installed from the raw resources.
		System.out.println("mvplugins_raw/plugins: "
				+ Arrays.toString(new File(dataDir, "mvplugins_raw/plugins").list()));
		// Lists the native libraries that init extracted from the archives.
		System.out.println("mobvistalibs: " + Arrays.toString(new File(dataDir, "mobvistalibs").list()));
	}

}
