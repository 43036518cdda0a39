/*
 * Works out where the app keeps files on disk: a root folder on the SD card when one is available,
 * otherwise the parent of the app's cache directory. Named subfolders under that root are created
 * whenever they are asked for. Cache file paths are built by hashing a URL into a file name. One
 * shared instance keeps the first Context it was given.
 */
package net.teldemex.tg.common.util;

import android.content.Context;

import desire.FileUtil;
import desire.MD5Util;

import java.io.File;

public class CacheStorage {

	private static CacheStorage instance;
	public Context context;

	private CacheStorage(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is stored; later calls return the same instance and ignore
	 * their argument.
	 */
	public static CacheStorage getInstance(Context context) {
		if (instance == null) {
			instance = new CacheStorage(context);
		}
		return instance;
	}

	public File getRootDir() {
		String path = "";
		//是否有SD卡
		boolean hasSDCard = CommonUtils.isSdCardAvailable();
		if (hasSDCard) {
			//有SD卡取根目录下的tttuangou，例如/mnt/sdcard/teldemex
			path = CommonUtils.getSdCardPath() + File.separator + "teldemex";
		} else {
			//没有SD卡，则取程序的数据目录
			path = context.getCacheDir().getParent();
		}
		return new File(path);
	}

	public File getSubDir(String subPath) {
		File rootDir = getRootDir();
		File subDir = null;
		if (rootDir != null) {
			subDir = new File(rootDir.getAbsoluteFile() + File.separator + subPath);
		}
		// mkdirs runs on every lookup, so a deleted subfolder is recreated the next time it is
		// requested.
		FileUtil.mkdirs(subDir);
		return subDir;
	}

	private File getCityDataDir() {
		return getSubDir("citydata");
	}

	/**
	 * 获取缓存目录
	 */
	public File getCacheDir() {
		return getSubDir("cache");
	}

	public String getCacheFilePath(String urlText) {
		String cacheDir = "";
		if (getCacheDir() != null) {
			cacheDir = getCacheDir().getAbsolutePath();
		}
		// Hashing the URL means the same URL always maps to the same cache file name.
		String hashed = MD5Util.md5(urlText);
		return cacheDir + File.separator + hashed;
	}

	public String getCityDataFilePath(String fileName) {
		return getCityDataDir().getAbsolutePath() + File.separator + fileName;
	}

}
