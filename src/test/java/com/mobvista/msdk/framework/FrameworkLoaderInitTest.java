/*
 * Runs one full init and checks all of its results in a single test. It checks the loaded names,
 * the installed archives, the extracted library, the version string and its numbered JSON form,
 * the chain of plugin loaders, plugin assets and library lookup. It ends by checking that a second
 * start reports the same set.
 */
package com.mobvista.msdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mobvista.msdk.example.FrameworkLoaderExample;

import dalvik.system.BaseDexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FrameworkLoader's state is static and init works once a JVM, so this one test calls it. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkLoaderInitTest {

	@Test
	public void initInstallsAndLoadsTheBundledPlugins() throws Exception {
		Set<String> loaded = FrameworkLoaderExample.start();
		// mvframeworkplugin is installed but not returned here, and mvwallplugin is neither
		// installed nor returned.
		assertEquals(new HashSet<String>(Arrays.asList("mvcommonplugin", "mvfacebookplugin", "mvnativeplugin")), loaded);

		String dataDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
		// mvwallplugin's archive is absent here and is checked again after the second start.
		assertEquals(new HashSet<String>(Arrays.asList("mvframeworkplugin_2_0_0.zip", "mvcommonplugin_1_0_1.zip",
				"mvfacebookplugin_1_0_0.zip", "mvnativeplugin_1_2_0.zip")),
				new HashSet<String>(Arrays.asList(new File(dataDir, "mvplugins_raw/plugins").list())));
		File lib = new File(dataDir, "mobvistalibs/libmvnative.so");
		assertTrue(lib.exists());

		String version = FrameworkLoader.getVersion();
		// getVersion lists name:version pairs, each followed by a comma, with the framework plugin
		// first; the order of the others is not asserted.
		assertTrue(version.startsWith("mvframeworkplugin:2.0.0,"));
		assertTrue(version.contains("mvcommonplugin:1.0.1,") && version.contains("mvfacebookplugin:1.0.0,")
				&& version.contains("mvnativeplugin:1.2.0,"));
		JSONObject versionEnum = new JSONObject(FrameworkLoader.getVersionEnum());
		// getVersionEnum keys each version by its plugin number, as getPluginNum gives it: 1 is
		// framework, 2 common, 3 native, 4 facebook.
		assertEquals("2.0.0", versionEnum.get("1"));
		assertEquals("1.0.1", versionEnum.get("2"));
		assertEquals("1.2.0", versionEnum.get("3"));
		assertEquals("1.0.0", versionEnum.get("4"));
		assertEquals("1.2.0", FrameworkLoader.getPluginContext("mvnativeplugin").getVersion());

		// native comes last, its loader chained over the facebook and common ones down to the app's
		ClassLoader chain = FrameworkLoader.getPluginClassLoader();
		// The loader returned as the head of the chain is the one belonging to native, the last
		// plugin loaded.
		assertEquals(FrameworkLoader.getPluginContext("mvnativeplugin").getClassLoader(), chain);
		Set<ClassLoader> parents = new HashSet<ClassLoader>();
		// Walks up every parent until the bootstrap end, where getParent returns null.
		for (ClassLoader parent = chain.getParent(); parent != null; parent = parent.getParent()) {
			parents.add(parent);
		}
		assertTrue(parents.contains(FrameworkLoader.getPluginContext("mvfacebookplugin").getClassLoader()));
		assertTrue(parents.contains(FrameworkLoader.getPluginContext("mvcommonplugin").getClassLoader()));
		// This test class is defined by the app's loader, so finding it through the chain proves
		// that delegation reaches the app's loader.
		assertEquals(getClass(), FrameworkLoader.loadClass(getClass().getName()));

		BufferedReader asset = new BufferedReader(new InputStreamReader(
				FrameworkLoader.getPluginResources().getAssets().open("mvnativeplugin.txt")));
		assertEquals("native plugin 1.2.0", asset.readLine());
		asset.close();
		// common's asset is reachable through the same plugin asset manager as native's.
		assertNotNull(FrameworkLoader.getPluginAssetManager().open("mvcommonplugin.txt"));
		// The lookup through the chain head resolves to the file extracted under mobvistalibs.
		assertEquals(lib.getAbsolutePath(), ((BaseDexClassLoader) chain).findLibrary("mvnative"));

		// A second start must report the same plugins and must still leave mvwallplugin
		// uninstalled.
		assertEquals(loaded, FrameworkLoaderExample.start());
		assertFalse(new File(dataDir, "mvplugins_raw/plugins/mvwallplugin_1_0_0.zip").exists());
	}

}
