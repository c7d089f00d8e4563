/*
 * Tests FrameworkLoader's static helpers without running init. It covers deleting an older archive
 * of the same plugin, the comparator init sorts with, choosing an ABI directory from CPU details,
 * extracting native libraries from an archive, and mapping plugin names to numbers both ways.
 * Files live in a TemporaryFolder, so each test starts from an empty directory.
 */
package com.mobvista.msdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void hasLessVersionPluginDeletesOnlyAnOlderArchiveOfThatPlugin() throws Exception {
		File older = tmp.newFile("mvnativeplugin_1_1_0.zip");
		File other = tmp.newFile("mvcommonplugin_1_0_0.zip");
		// 1.1.0 is older than the given 1.2.0, so the call returns true and deletes that file.
		// mvcommonplugin's archive stays, even though its version is lower, because it belongs to
		// another plugin.
		assertTrue(FrameworkLoader.hasLessVersionPlugin("1.2.0", "mvnativeplugin", tmp.getRoot().listFiles()));
		assertFalse(older.exists());
		assertTrue(other.exists());

		File same = tmp.newFile("mvnativeplugin_1_2_0.zip");
		// An archive with the same version, or a newer one than the version given, makes the call
		// return false and keeps the file.
		assertFalse(FrameworkLoader.hasLessVersionPlugin("1.2.0", "mvnativeplugin", tmp.getRoot().listFiles()));
		assertFalse(FrameworkLoader.hasLessVersionPlugin("1.1.0", "mvnativeplugin", tmp.getRoot().listFiles()));
		assertTrue(same.exists());
		// Versions compare part by part as numbers, so 1.10.0 counts as newer than 1.9.0 even
		// though it sorts lower as text.
		File tenth = tmp.newFile("mvwallplugin_1_10_0.zip");
		assertFalse(FrameworkLoader.hasLessVersionPlugin("1.9.0", "mvwallplugin", tmp.getRoot().listFiles()));
		assertTrue(tenth.exists());
		// A null listing and an empty listing both return false rather than throwing.
		assertFalse(FrameworkLoader.hasLessVersionPlugin("1.2.0", "mvnativeplugin", null));
		assertFalse(FrameworkLoader.hasLessVersionPlugin("1.2.0", "mvnativeplugin", new File[0]));
	}

	/** init sorts the plugin paths with its comparator, FrameworkLoader's second anonymous class. */
	@Test
	@SuppressWarnings("unchecked")
	public void pluginsSortFacebookFirstThenCommon() throws Exception {
		// "$2" reaches the comparator by its anonymous class name, so this test depends on the
		// order of anonymous classes in FrameworkLoader.
		Constructor<?> constructor = Class.forName(FrameworkLoader.class.getName() + "$2").getDeclaredConstructor();
		constructor.setAccessible(true);
		List<String> expected = Arrays.asList("/p/mvfacebookplugin_1_0_0.zip", "/p/mvcommonplugin_1_0_1.zip",
				"/p/mvnativeplugin_1_2_0.zip");
		List<String> paths = new ArrayList<String>(expected);
		// The input is already in the expected order, so the check is that the comparator keeps
		// facebook before common before native.
		Collections.sort(paths, (Comparator<String>) constructor.newInstance());
		assertEquals(expected, paths);
	}

	@Test
	public void findLibraryDirectoryPicksTheAbiOfTheCpu() {
		// ARM with 7 maps to armeabi-v7a, ARM with 5 to armeabi and INTEL to x86; an all-null
		// array falls back to armeabi.
		assertEquals("armeabi-v7a", FrameworkLoader.findLibraryDirectory(new Object[] { "ARM", 7, "neon" }));
		assertEquals("armeabi", FrameworkLoader.findLibraryDirectory(new Object[] { "ARM", 5, null }));
		assertEquals("x86", FrameworkLoader.findLibraryDirectory(new Object[] { "INTEL", 6, "atom" }));
		assertEquals("armeabi", FrameworkLoader.findLibraryDirectory(new Object[3]));
	}

	@Test
	public void unZipAndCopySoCopiesTheLibraryForThisCpuElseArmeabi() throws Exception {
		// The expected directory is computed for the CPU running the test, so the test holds on
		// any host.
		String abi = FrameworkLoader.findLibraryDirectory(FrameworkLoader.getCpuArchitecture());
		File libs = new File(tmp.getRoot(), "libs");
		// When every ABI is present, the copied libplugin.so is the one for this CPU, and its
		// content names that ABI.
		FrameworkLoader.UnZipAndCopySo(archive("all.zip", "armeabi", "armeabi-v7a", "x86"), libs.getPath());
		assertEquals(abi, read(new File(libs, "libplugin.so")));

		// When only armeabi is present, its copy overwrites the earlier file in the same target
		// directory.
		FrameworkLoader.UnZipAndCopySo(archive("arm.zip", "armeabi"), libs.getPath());
		assertEquals("armeabi", read(new File(libs, "libplugin.so")));
	}

	@Test
	public void pluginNumbersMapBothWays() {
		String[] names = { FrameworkLoader.PLUGIN_FRAMEWORK, FrameworkLoader.PLUGIN_COMMON,
				FrameworkLoader.PLUGIN_NATIVE, FrameworkLoader.PLUGIN_FACEBOOK, FrameworkLoader.PLUGIN_BANNER,
				FrameworkLoader.PLUGIN_INTERSTITIAL, FrameworkLoader.PLUGIN_WALL };
		for (int i = 0; i < names.length; i++) {
			// The numbers are 1-based positions in this order, so framework is 1 and wall is 7.
			assertEquals(String.valueOf(i + 1), FrameworkLoader.getPluginNum(names[i]));
			assertEquals(names[i], FrameworkLoader.getPluginName(String.valueOf(i + 1)));
		}
		// Empty or unknown input maps to an empty string, never null.
		assertEquals("", FrameworkLoader.getPluginNum(""));
		assertEquals("", FrameworkLoader.getPluginNum("mvotherplugin"));
		assertEquals("", FrameworkLoader.getPluginName(""));
		assertEquals("", FrameworkLoader.getPluginName("8"));
	}

	/** An archive with no directory entries, holding lib/<abi>/libplugin.so whose text is its abi. */
	private String archive(String name, String... abis) throws Exception {
		// Because the zip lists no directory entries, UnZipAndCopySo must handle files whose
		// parent folders are never listed.
		File zip = new File(tmp.getRoot(), name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String abi : abis) {
			out.putNextEntry(new ZipEntry("lib/" + abi + "/libplugin.so"));
			out.write(abi.getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return zip.getPath();
	}

	private static String read(File file) throws Exception {
		// Decodes the whole file as UTF-8, the same encoding archive used to write it.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

}
