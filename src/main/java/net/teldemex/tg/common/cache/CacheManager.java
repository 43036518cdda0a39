/*
 * Stores objects in per-key cache files and treats each file as valid only within its key's
 * lifetime, so readCache returns null for a missing or expired entry. One shared instance keeps
 * the first Context passed to getInstance.
 */
package net.teldemex.tg.common.cache;

import android.content.Context;

import desire.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.teldemex.tg.common.util.CacheStorage;

/***
 * 缓存管理
 * 
 * 
 */
public class CacheManager {

	private static CacheManager instance;

	private Context context;

	/**
	 * Lifetimes in seconds for each key; keys not listed fall back to the one-hour default in
	 * isCacheValid.
	 */
	private Map<String, Integer> expireTimes;

	private CacheManager(Context context) {
		super();
		this.context = context;
		expireTimes = new HashMap<String, Integer>();
		// 1 day
		expireTimes.put("DataCache.deal_detail", 60 * 60 * 24);
		expireTimes.put("DataCache.deals", 60 * 60 * 24 * 2); // 2 day
		expireTimes.put("DataCache.hotrecommend", 60 * 60 * 24 * 2); // 2 day
		expireTimes.put("DataCache.advert",60 * 60 * 24 * 2);//2 day
		expireTimes.put("DataCache.hot.category",60 * 60 * 24 * 2);
		expireTimes.put("DataCache.first.special",60*60*24*2);
	}

	public static CacheManager getInstance(Context context) {
		if (instance == null)
			instance = new CacheManager(context);
		return instance;
	}

	public boolean isCacheValid(String key) {
		// One hour by default; for example, DataCache.collection is not listed, so its cache
		// lapses after 3600 seconds.
		long expireTime = 60 * 60L;
		if (expireTimes.containsKey(key)) {
			expireTime = expireTimes.get(key);
		}
		String cacheFile = CacheStorage.getInstance(context).getCacheFilePath(key);
		return CacheUtils.isValid(cacheFile, expireTime);
	}

	/*
	 * 读取缓存 @param key
	 * 
	 * @return 如果数据有效，返回数据对象；如果数据无效，返回NULL
	 */
	public Object readCache(String key) {
		String cacheFile = CacheStorage.getInstance(context).getCacheFilePath(key);

		Object result = null;

		if (isCacheValid(key)) {
			result = CacheUtils.readObject(cacheFile);
		}

		return result;
	}

	/*
	 * 写缓存 @param key
	 * 
	 * @param obj @param force 设置是否强制写缓存（不检查缓存是否有效）
	 */
	public void writeCache(String key, Object obj, boolean force) {
		String cacheFile = CacheStorage.getInstance(context).getCacheFilePath(key);

		// Without force, a still-valid file is left in place, so a fresh entry is not overwritten
		// until it expires.
		if (force)
			CacheUtils.writeObject(obj, cacheFile);
		else if (!isCacheValid(key)) {
			CacheUtils.writeObject(obj, cacheFile);
		}
	}

	/*
	 * 清除缓存 @param key
	 */
	public void clearCache(String key) {
		String cacheFile = CacheStorage.getInstance(context).getCacheFilePath(key);
		// Deletes the file whether or not it is still valid.
		FileUtil.deleteFile(new File(cacheFile));
	}

}
