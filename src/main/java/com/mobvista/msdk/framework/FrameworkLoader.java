/*
 * Installs and loads bundled plugins. init copies plugin archives out of raw resources into a
 * private directory and extracts at most one native library per archive for the detected CPU. It
 * then builds a chain of dex class loaders, plus one AssetManager and Resources covering the app
 * APK and every loaded plugin file. The work runs once, guarded by inited; later init calls only
 * report the names already in pluginPool. The static fields that init fills are what the getters
 * and loadClass return, so they are null or empty until init has run. hasLessVersionPlugin decides
 * when a bundled copy replaces a local one, and getCpuArchitecture, findLibraryDirectory and
 * UnZipAndCopySo choose and copy the native library.
 */
package com.mobvista.msdk.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mobvista.msdk.config.system.Res;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class FrameworkLoader {

	public final static String PLUGIN_FRAMEWORK = "mvframeworkplugin";
	public final static String PLUGIN_COMMON = "mvcommonplugin";
	public final static String PLUGIN_NATIVE = "mvnativeplugin";
	public final static String PLUGIN_FACEBOOK = "mvfacebookplugin";
	public final static String PLUGIN_BANNER = "mvbannerplugin";
	public final static String PLUGIN_INTERSTITIAL = "mvinterstitialplugin";
	public final static String PLUGIN_WALL = "mvwallplugin";
	
	/**
	 * Short numeric codes used as keys in PLUGIN_VERSION_ENUM; getPluginNum and getPluginName
	 * translate between these and the PLUGIN_ names in both directions.
	 */
	public final static String NUM_PLUGIN_FRAMEWORK = "1";
	public final static String NUM_PLUGIN_COMMON = "2";
	public final static String NUM_PLUGIN_NATIVE = "3";
	public final static String NUM_PLUGIN_FACEBOOK = "4";
	public final static String NUM_PLUGIN_BANNER = "5";
	public final static String NUM_PLUGIN_INTERSTITIAL = "6";
	public final static String NUM_PLUGIN_WALL = "7";
	
	/**
	 * Flipped once by the first init call and never reset, even when init throws, so a failed init
	 * is not retried.
	 */
	private static AtomicBoolean inited = new AtomicBoolean(false);
	/**
	 * Keyed by the plugin name taken from element 0 of Utils.getPluginDesc on the file name; holds
	 * one PluginContext per loaded plugin file.
	 */
	private static Map<String, PluginContext> pluginPool = new HashMap<String, PluginContext>();
	/**
	 * Comma-terminated list of name:version pairs, for example
	 * "mvframeworkplugin:1.2,mvnativeplugin:3.0,"; it stays empty if init never runs.
	 */
	private static String PLUGIN_VERSION = "";
	//上报最新enum
	private static JSONObject PLUGIN_VERSION_ENUM;
	private static String FRAMEWORK_PLUGIN_PREFIX = PLUGIN_FRAMEWORK;
	private static String COMMON_PLUGIN_PREFIX = PLUGIN_COMMON;
	private static String FACEBOOK_PLUGIN_PREFIX = PLUGIN_FACEBOOK;
	/**
	 * Subdirectory of dataDir that receives extracted native libraries; loadAPK passes the same
	 * path to each plugin class loader as its native library path.
	 */
	private static String PLUGIN_SO_DIR = "mobvistalibs";

	/**
	 * Root of the private plugin storage; loadAPK also places its "opt" directory for optimized
	 * dex output here.
	 */
	private static File pluginRootDir = null;
	private static AssetManager pluginAssetManager = null;
	/**
	 * After init this is the loader of the last plugin in load order, whose parent chain leads
	 * back through the earlier plugins to the app loader.
	 */
	private static ClassLoader pluginClassLoader = null;
	private static Resources pluginResources = null;
	private static AtomicBoolean updated = new AtomicBoolean(false);

	/**
	 * 初始化插件：从raw释放插件文件及so，加载插件ClassLoader与Resources，
	 * 返回已加载插件名集合
	 */
	public static Set<String> init(Context mContext,ApplicationInfo ai, AssetManager appAssetManager,
			String dataDir, Resources appResources, String originDir,
			ClassLoader appClassLoader, List<String> assetsFiles)
			throws Exception {
		
		// Only the first caller does the work; any later call, whatever its arguments, just
		// returns the names already in pluginPool.
		if (!inited.compareAndSet(false, true)) {
			return buildLoadedPlugins();
		}

		// Layout is dataDir/mvplugins_raw/plugins for the archives; mkdir results are ignored, so
		// existing directories are reused.
		pluginRootDir = new File(dataDir, "mvplugins_raw");
		File pluginsDir = new File(pluginRootDir, "plugins");
		pluginRootDir.mkdir();
		pluginsDir.mkdir();

		// list() returns null when the directory cannot be read, which the null check below treats
		// as having no local plugins.
		String[] localFileList = pluginsDir.list();
		Set<String> localPluginNames = new HashSet<String>();
		
		if ( localFileList!=null ) {
			for (String localFile : localFileList) {
				// Only the name part before the first underscore is kept, so a local plugin counts
				// as present whatever its version.
				localPluginNames.add(localFile.substring(0, localFile.indexOf("_")));
			}
		}
		
		ArrayList<String> pluginAPKs = new ArrayList<String>();
		//解压plugin资源
		if (assetsFiles != null && assetsFiles.size() > 0) {
			// Each asset name is "name_version" with underscores for dots, for example
			// "mvnativeplugin_1_2_3.zip".
			for (String fileName : assetsFiles) {
				// For "mvnativeplugin_1_2_3.zip", k becomes "mvnativeplugin" and v becomes
				// "1.2.3.zip", and the check below trims v to "1.2.3".
				String k = fileName.substring(0, fileName.indexOf("_"));
				String v = fileName.substring(fileName.indexOf("_") + 1).replace("_", ".");
				if(v !=null && !"".equals(v) && v.contains(".zip")){
					v = v.substring(0, v.lastIndexOf("."));
				}
				// 本地没有该插件，或本地版本较低（已删除）时才释放
				if(!localPluginNames.contains(k) || hasLessVersionPlugin(v,k,pluginsDir.listFiles())){
					// The raw resource name is the file name without its extension, for example
					// "mvnativeplugin_1_2_3".
					String resName = fileName.substring(0, fileName.lastIndexOf(".")); // 去掉后缀
					int id = Res.getInstance(mContext).raw(resName);
					// A negative id means no raw resource by that name, and the asset is then
					// skipped without error.
					if (id >= 0) {
						InputStream ins = appResources.openRawResource(id);
						// The whole resource is read in one call, sized by available().
						byte[] bytes = new byte[ins.available()];
						ins.read(bytes);
						ins.close();
						// The archive keeps its asset file name, so the next init sees it under
						// the same name and version.
						File apkFile = new File(pluginsDir, fileName);
						FileOutputStream fos = new FileOutputStream(apkFile);
						fos.write(bytes);
						fos.close();
						// 将so拷贝进相应目录
						UnZipAndCopySo(apkFile.getAbsolutePath(), dataDir + "/"
								+ PLUGIN_SO_DIR);
					}
				}
			}
		}
		// Decides which files in the plugins directory get loaded; non-plugin files are always
		// rejected.
		File[] plugins = pluginsDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				// The FACEBOOK_PLUGIN_PREFIX plugin is left out when com.facebook.ads.Ad can
				// already be loaded, so that class is not supplied twice.
				if (checkFacebookAlreadyHave() && Utils.isPluginFile(filename) 
						&& (Utils.getPluginDesc(filename)[0].equals(FACEBOOK_PLUGIN_PREFIX))) {
					return false;
				} else if (Utils.isPluginFile(filename) && !(Utils.getPluginDesc(filename)[0].equals(FRAMEWORK_PLUGIN_PREFIX))) {
					return true;
				} else if (Utils.isPluginFile(filename) && (Utils.getPluginDesc(filename)[0].equals(FRAMEWORK_PLUGIN_PREFIX))) {
					// The framework plugin is never loaded here; only its version is recorded.
					String version = Utils.getPluginDesc(filename)[1];
					// This assigns rather than appends, so the framework entry starts
					// PLUGIN_VERSION, and with several framework files the last one visited wins.
					PLUGIN_VERSION = FRAMEWORK_PLUGIN_PREFIX + ":" + version + ",";
					try{
						if(PLUGIN_VERSION_ENUM == null){
							PLUGIN_VERSION_ENUM = new JSONObject();
						}
						PLUGIN_VERSION_ENUM.put(getPluginNum(FRAMEWORK_PLUGIN_PREFIX), version);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				return false;
			}
		});
		// listFiles returns null if the directory cannot be read, in which case this loop throws
		// out of init.
		for (File file : plugins) {
			pluginAPKs.add(file.getAbsolutePath());
		}
		if(pluginAPKs != null && pluginAPKs.size() > 0){
			// Paths containing the facebook prefix sort first, then those containing the common
			// prefix; all other pairs tie.
			Collections.sort(pluginAPKs,new  Comparator<String>() {
				
				@Override
				public int compare(String lhs, String rhs) {
					if(lhs.contains(FACEBOOK_PLUGIN_PREFIX) || rhs.contains(FACEBOOK_PLUGIN_PREFIX)){
						return (rhs.contains(FACEBOOK_PLUGIN_PREFIX) ? 1 : 0) - (lhs.contains(FACEBOOK_PLUGIN_PREFIX) ? 1 : 0);
					}else if(lhs.contains(COMMON_PLUGIN_PREFIX) || rhs.contains(COMMON_PLUGIN_PREFIX)){
						return (rhs.contains(COMMON_PLUGIN_PREFIX) ? 1 : 0) - (lhs.contains(COMMON_PLUGIN_PREFIX) ? 1 : 0);
					}
					return 0;
				}
			});
		}
		// The app class loader is the root of the chain that each plugin loader extends.
		pluginClassLoader = appClassLoader;
		// AssetManager is built and given paths through reflection on addAssetPath; the app's own
		// APK goes first so its resources stay reachable.
		pluginAssetManager = AssetManager.class.newInstance();
		pluginAssetManager.getClass()
				.getMethod("addAssetPath", String.class)
				.invoke(pluginAssetManager, ai.sourceDir);
		// On Lollipop and later, two system WebView APK paths are also added.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			pluginAssetManager.getClass().getMethod("addAssetPath", String.class).invoke(pluginAssetManager,"/system/app/WebViewGoogle/WebViewGoogle.apk");
			pluginAssetManager.getClass().getMethod("addAssetPath", String.class).invoke(pluginAssetManager,"/system/app/webview/webview.apk");
		}
		for (String filePath : pluginAPKs) {

			// Because the facebook and common plugins were sorted first, they end up as ancestors
			// in the loader chain that the later plugins are built on.
			PluginContext context = loadAPK(appAssetManager, filePath,
					pluginClassLoader, dataDir);
			// Each new loader becomes the parent for the next plugin, and the last one stays in
			// pluginClassLoader.
			pluginClassLoader = context.getClassLoader();
			// A second file with the same plugin name replaces the earlier entry in the pool.
			pluginPool.put(context.getName(), context);
			// Each plugin archive is also added as an asset path, so pluginResources can resolve
			// resources from every loaded plugin.
			pluginAssetManager.getClass()
					.getMethod("addAssetPath", String.class)
					.invoke(pluginAssetManager, filePath);
		}
		// Built only after all asset paths are added, using the app's display metrics and
		// configuration.
		pluginResources = new Resources(pluginAssetManager,
				appResources.getDisplayMetrics(), appResources.getConfiguration());

		// Appends each loaded plugin after the framework entry in HashMap iteration order, and
		// records its version under its numeric code, e.g. "3" for the native plugin.
		for (PluginContext pContext : pluginPool.values()) {
			PLUGIN_VERSION += pContext.getName() + ":" + pContext.getVersion()
					+ ",";
			if(PLUGIN_VERSION_ENUM == null){
				PLUGIN_VERSION_ENUM = new JSONObject();
			}
			PLUGIN_VERSION_ENUM.put(getPluginNum(pContext.getName()), pContext.getVersion());
		}
		
		Log.i("FrameworkPlugin", "pluginVersion = " + PLUGIN_VERSION);
		// Returns a fresh copy of the pool's names, so callers cannot change pluginPool through
		// it.
		return buildLoadedPlugins();
	}
	
	/**
	 * Deletes and reports true for the first local file of plugin k whose version is lower than v.
	 * Versions compare part by part between the dots, numerically where both parts are digits.
	 * Null or empty files, and any exception, give false.
	 */
	public static boolean hasLessVersionPlugin(String v ,String k,File[] files){
		
		// A file name without an underscore makes substring throw, and the catch below then turns
		// this into false.
		try {
			if(files == null || files.length <=0){
				return false;
			}
			for(File file : files){
				String fileName = file.getName();
	            String pluginName = fileName.substring(0,fileName.indexOf("_"));
	            String pluginVersion = fileName.substring(fileName.indexOf("_") + 1).replace("_", ".");
	            if(pluginVersion !=null && !"".equals(pluginVersion) && pluginVersion.contains(".zip")){
	            	pluginVersion = pluginVersion.substring(0, pluginVersion.lastIndexOf("."));
				}
				// Versions are compared only for files belonging to plugin k; files of other
				// plugins are passed over.
				if(k.equals(pluginName)){
					// Numeric parts compare as numbers, so 1.10 is newer than 1.9.
					String[] vParts = v.split("\\."), localParts = pluginVersion.split("\\.");
					int compare = 0;
					for (int i = 0; compare == 0 && i < vParts.length && i < localParts.length; i++) {
						compare = vParts[i].matches("\\d+") && localParts[i].matches("\\d+")
								? Long.compare(Long.parseLong(vParts[i]), Long.parseLong(localParts[i]))
								: vParts[i].compareTo(localParts[i]);
					}
					// When all shared parts are equal, the longer version is newer. For example, v
					// "1.2.1" against local "1.2" gives 3 - 2 = 1 > 0, so the local file is
					// deleted.
					if((compare == 0 ? vParts.length - localParts.length : compare) > 0 ){
						Log.i("munion","hasLessplugin k = "+k+ " v = "+pluginVersion);
						file.delete();
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns {type, version, feature}; any slot whose line is never found stays null, and a read
	 * or parse error leaves whatever was filled before it.
	 */
	public static Object[] getCpuArchitecture() {
		Object[] cpuArchitecture = new Object[3];
        try {
            // The array is filled by parsing /proc/cpuinfo as "key : value" lines; lines with no
            // colon, or more than one, are skipped.
            InputStream is = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            try {
                String nameProcessor = "Processor";
                String nameFeatures = "Features";
                String nameModel = "model name";
                String nameCpuFamily = "cpu family";

                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    String[] pair = line.split(":");
                    if (pair.length != 2)
                        continue;
                    String key = pair[0].trim();
                    String val = pair[1].trim();
                    // For a value such as "ARMv7 Processor rev 3 (v7l)", the digits right after
                    // "ARMv" are collected, giving "7" and slot 1 = 7.
                    if (key.compareTo(nameProcessor) == 0) {
                        String n = "";
                        for (int i = val.indexOf("ARMv") + 4; i < val.length(); i++) {
                            String temp = "" + val.charAt(i);
                            if (temp.matches("\\d")) {
                                n += temp;
                            } else
                                break;
                        }
                        cpuArchitecture[0] = "ARM";
                        cpuArchitecture[1] = Integer.parseInt(n);
                        continue;
                    }
                    if (key.compareToIgnoreCase(nameFeatures) == 0) {
                        if (val.contains("neon")) {
                            cpuArchitecture[2] = "neon";
                        }
                        continue;
                    }
                    // A model name containing "Intel" marks an x86 CPU, and slot 1 then comes from
                    // the "cpu family" line.
                    if (key.compareToIgnoreCase(nameModel) == 0) {
                        if (val.contains("Intel")) {
                            cpuArchitecture[0] = "INTEL";
                            cpuArchitecture[2] = "atom";
                        }
                        continue;
                    }
                    if (key.compareToIgnoreCase(nameCpuFamily) == 0) {
                        cpuArchitecture[1] = Integer.parseInt(val);
                    }
                }
            } finally {
                br.close();
                ir.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuArchitecture;
    }
	
	/**
     * 判断CPU架构，
     */
    public static String findLibraryDirectory(Object[] cpuInfo) {

        String cpuType,armType,cpuFeature;
        cpuType = "";
        armType = "";
        cpuFeature = "";
        String libraryDirectory = "";
        try {
            // An array shorter than three throws inside the try, and the empty string is returned.
            if(cpuInfo != null && cpuInfo.length > 0){
                if(cpuInfo[0] != null)
                    cpuType = cpuInfo[0].toString().toLowerCase();
                if(cpuInfo[1] != null)
                    armType = cpuInfo[1].toString().toLowerCase();
                if(cpuInfo[2] != null)
                    cpuFeature = cpuInfo[2].toString();
            }
            if (cpuType.contains("arm")) {
                // 是ARM架构
                if ("7".equals(armType)) {
                    libraryDirectory = "armeabi-v7a";
                }else{
                    // v5
                    libraryDirectory = "armeabi";
                }
            } else {
                if (cpuType.contains("intel")) {
                    // X86架构
                    libraryDirectory = "x86";
                } else {
                    // An unknown or missing CPU type falls back to "armeabi".
                    libraryDirectory = "armeabi";
                }
            }
        } catch (Exception e) {
        }
        return libraryDirectory;

    }
    
    /**
     * Reports whether com.facebook.ads.Ad resolves through Class.forName from this class's loader;
     * the init filter uses this.
     */
    private static boolean checkFacebookAlreadyHave(){
    	try{
    		Class.forName("com.facebook.ads.Ad");
    		return true;
    	}catch(Exception e){
    	}
    	return false;
    	
    }
    
    /**
     * Copies at most one native library from the archive into copyPath, picking the entry under
     * lib/<abi>/ for the detected CPU, or under lib/armeabi/ when none matches.
     */
    public static void UnZipAndCopySo ( String unzipfile ,String copyPath ) {
        try {
            File zipFile = new File(unzipfile);
            if (zipFile.exists()) {
                String libPrefix = "lib/";
                String match = null;
                Object[] cpuInfo = getCpuArchitecture();
                String directory = findLibraryDirectory(cpuInfo);
                
                int count;
                ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
                while (true) {
                    ZipEntry entry = zin.getNextEntry();
                    if (entry == null) {
                        break;
                    }
                    String filePath = entry.getName();
                    if (filePath.startsWith(libPrefix)) {
                        // For "lib/armeabi-v7a/libx.so" this yields "armeabi-v7a", the text
                        // between the first and last slash.
                        String fileLibDir = filePath.substring(filePath
                                .indexOf("/") + 1, filePath.lastIndexOf("/"));
                        if (directory.equals(fileLibDir)) {
                            match = filePath;
                            Log.i("munion","match" + match);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            // Reading from the ZipInputStream returns only the current entry's
                            // bytes, up to its end.
                            while ((count = zin.read(buffer)) != -1) {
                                baos.write(buffer, 0, count);
                            }
                            File libDir = new File(copyPath);
                            if (!libDir.exists()) {
                                libDir.mkdir();
                            }
                            // The substring keeps the leading slash, so the file lands directly in
                            // copyPath under the entry's file name.
                            File libFile = new File(copyPath, match.substring(match.lastIndexOf("/")));
                            if (libFile.exists()) {
                                libFile.delete();
                            }

                            FileOutputStream fos = new FileOutputStream(libFile.getAbsoluteFile());
                            fos.write(baos.toByteArray());
                            baos.close();
                            fos.close();
                            zin.closeEntry();
                            // Only the first matching entry is copied; other libraries in the same
                            // ABI folder are not extracted.
                            break;
                        }
                    }
                }
                
                if ( match==null ) {
                	// 没找到匹配，可能是CPU类型测试出错，选armv5架构
                	directory = "armeabi";
                    zin.closeEntry();
                    zin.close();
                    // The stream cannot be rewound, so the archive is reopened to scan it again
                    // for the armeabi fallback.
                    zin = new ZipInputStream(new FileInputStream(zipFile));
                    while (true) {
                        ZipEntry entry = zin.getNextEntry();
                        if (entry == null) {
                            break;
                        }
                        String filePath = entry.getName();
                        if (filePath.startsWith(libPrefix)) {
                            String fileLibDir = filePath.substring(filePath.indexOf("/") + 1, filePath.lastIndexOf("/"));
                            if (directory.equals(fileLibDir)) {
                                match = filePath;
                                Log.i("munion", "抄底 match =" + match);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] buffer = new byte[1024];
                                while ((count = zin.read(buffer)) != -1) {
                                    baos.write(buffer, 0, count);
                                }
                                File libDir = new File(copyPath);
                                if (!libDir.exists()) {
                                    libDir.mkdir();
                                }
                                File libFile = new File(copyPath, match.substring(match.lastIndexOf("/")));
                                if (libFile.exists()) {
                                    libFile.delete();
                                }

                                FileOutputStream fos = new FileOutputStream(libFile.getAbsoluteFile());
                                fos.write(baos.toByteArray());
                                baos.close();
                                fos.close();
                                zin.closeEntry();
                                break;
                            }
                        }
                    }
                }
                zin.close();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Copies the pool's key set so callers receive an independent set.
	 */
	private static Set<String> buildLoadedPlugins() {
		Set<String> loaded = new HashSet<String>();
		for (String str : pluginPool.keySet()) {
			loaded.add(str);
		}
		return loaded;
	}

	/**
	 * Builds the PluginContext for one plugin: name and version come from the file name, dex
	 * output goes to pluginRootDir/opt, and native code is looked up in libraryPath/PLUGIN_SO_DIR.
	 */
	private static PluginContext loadAPK(AssetManager appAssetManager,
			String pluginFile, ClassLoader parentClassLoader, String libraryPath) throws Exception {
		Log.i("wt","loadAPK:"+pluginFile);
		PluginContext context = new PluginContext();
		File apk = new File(pluginFile);
		String[] fileDesc = Utils.getPluginDesc(apk.getName());
		context.setName(fileDesc[0]);
		context.setVersion(fileDesc[1]);
		File fo = new File(pluginRootDir, "opt");
		fo.mkdir();
		
		String nativeLibraryPath = libraryPath + "/" + PLUGIN_SO_DIR;
		// 构建插件ClassLoader
		DexClassLoaderWrapper dcl = new DexClassLoaderWrapper(pluginFile,
				fo.getAbsolutePath(),
				null, parentClassLoader, nativeLibraryPath);
		context.setClassLoader(dcl);

		return context;
	}
	
	/**
	 * Same as the overload above but uses a plain DexClassLoader, which is given no native library
	 * path.
	 */
	private static PluginContext loadAPK(AssetManager appAssetManager, String pluginFile,
			ClassLoader parentClassLoader) throws Exception {
		
		Log.i("wt","loadAPK:"+pluginFile);
		PluginContext context = new PluginContext();
		File apk = new File(pluginFile);
		String[] fileDesc = Utils.getPluginDesc(apk.getName());
		context.setName(fileDesc[0]);
		context.setVersion(fileDesc[1]);
		File fo = new File(pluginRootDir, "opt");
		fo.mkdir();

		// 构建插件ClassLoader
		DexClassLoader dcl = new DexClassLoader(pluginFile,
				fo.getAbsolutePath(),
				null, parentClassLoader);
		context.setClassLoader(dcl);

		return context;
	}
	
	/**
	 * Unknown, null or empty names map to the empty string.
	 */
	public static String getPluginNum(String name){
		String num = "";
		if(!TextUtils.isEmpty(name)){
			if(PLUGIN_FRAMEWORK.equals(name)){
				num = NUM_PLUGIN_FRAMEWORK;
			}else if(PLUGIN_COMMON.equals(name)){
				num = NUM_PLUGIN_COMMON;
			}else if(PLUGIN_NATIVE.equals(name)){
				num = NUM_PLUGIN_NATIVE;
			}else if(PLUGIN_FACEBOOK.equals(name)){
				num = NUM_PLUGIN_FACEBOOK;
			}else if(PLUGIN_BANNER.equals(name)){
				num = NUM_PLUGIN_BANNER;
			}else if(PLUGIN_INTERSTITIAL.equals(name)){
				num = NUM_PLUGIN_INTERSTITIAL;
			}else if(PLUGIN_WALL.equals(name)){
				num = NUM_PLUGIN_WALL;
			}
		}
		return num;
	}
	
	/**
	 * Reverse of getPluginNum; an unknown, null or empty code gives the empty string.
	 */
	public static String getPluginName(String num){
		String name = "";
		if(!TextUtils.isEmpty(num)){
			if(NUM_PLUGIN_FRAMEWORK.equals(num)){
				name = PLUGIN_FRAMEWORK;
			}else if(NUM_PLUGIN_COMMON.equals(num)){
				name = PLUGIN_COMMON;
			}else if(NUM_PLUGIN_NATIVE.equals(num)){
				name = PLUGIN_NATIVE;
			}else if(NUM_PLUGIN_FACEBOOK.equals(num)){
				name = PLUGIN_FACEBOOK;
			}else if(NUM_PLUGIN_BANNER.equals(num)){
				name = PLUGIN_BANNER;
			}else if(NUM_PLUGIN_INTERSTITIAL.equals(num)){
				name = PLUGIN_INTERSTITIAL;
			}else if(NUM_PLUGIN_WALL.equals(num)){
				name = PLUGIN_WALL;
			}
		}
		return name;
	}

	public static PluginContext getPluginContext(String pluginName) {
		return pluginPool.get(pluginName);
	}

	/**
	 * Resolves through the last plugin loader in the chain; before init, pluginClassLoader is null
	 * and this throws a NullPointerException.
	 */
	public static Class<?> loadClass(String className)
			throws ClassNotFoundException {
		return pluginClassLoader.loadClass(className);
	}

	public static String getVersion() {
		return PLUGIN_VERSION;
	}
	
	/**
	 * Returns JSON keyed by numeric code, for example {"1":"1.2","3":"2.0"}, or null if init never
	 * recorded a version.
	 */
	public static String getVersionEnum(){
		if(PLUGIN_VERSION_ENUM != null){
			return PLUGIN_VERSION_ENUM.toString();
		}
		return null;
		
	}

	public static AssetManager getPluginAssetManager() {
		return pluginAssetManager;
	}

	public static ClassLoader getPluginClassLoader() {
		return pluginClassLoader;
	}

	public static Resources getPluginResources() {
		return pluginResources;
	}

}
