/*
 * Trims the image cache folder on external storage as soon as an instance is constructed. It adds
 * up the sizes of files whose names contain ".jpg". If they total more than 10 MB, or free space
 * is under 10 MB, it sorts the folder oldest-first and deletes JPG files among the oldest 40% plus
 * one. The cleanup reports whether more than 10 MB is free afterwards, but the constructor
 * discards that result.
 */
package net.teldemex.tg.common.util;

import android.os.Environment;
import android.os.StatFs;

import desire.Util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 缓存清理类 预计采用的原则是，不影响用户正常使用程序的情况下，清理一些打开次数较少的，未来打开概率较小的缓存。
 * 
 */
public class ImageCacheCleaner {

	public ImageCacheCleaner() {
		cleanDirectory(getImageCacheDir());
	}

	/**
	 * 清理某一指定文件夹内的文件 清理某一指定文件夹内的文件,具体做法是根据文件的最后修改日期，把其中比较老旧的删除掉
	 * 
	 * @param path
	 *            文件路径
	 * @return 是否成功，true表示成功。
	 */
	private boolean cleanDirectory(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		// listFiles gives null when the folder is missing or is not a directory; with nothing to
		// clean this counts as success.
		if (files == null) {
			return true;
		}
		// 如果没有SD卡，问题就较为麻烦，这里我们直接返回false。
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}

		// 如果缓存图片大小超过了10MB，或者剩余空间不到10MB，则 清理
		int pathSize = 0;
		// Only files whose names contain ".jpg" count toward the size, but every file counts
		// toward the delete quota.
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(".jpg")) {
				pathSize += files[i].length();
			}
		}
		int CACHE_MAX_SIZE = 10 * 1024 * 1024;// 目前预期最多容纳10MB的缓存
		int CACHE_MIN_FREE = 10;// 当SD卡剩余空间不到10MB时，就会执行清理操作

		if ((pathSize > CACHE_MAX_SIZE) || (CACHE_MIN_FREE > getFreeSpaceMb())) {
			// 这里我们用简单的最后修改时间作为清理的依据
			int deleteCount = (int) (0.4 * files.length + 1);
			// Ascending order puts the least recently modified files first.
			Arrays.sort(files, new ModifiedTimeComparator());
			for (int i = 0; i < deleteCount && i < files.length; i++) {
				if (files[i].getName().contains(".jpg"))
					files[i].delete();
			}
		}
		// 清理完之后再次判断是否足够用
		if (getFreeSpaceMb() > 10) {// 超过10MB的空闲空间才表示够用
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 清理过程中使用的比较器
	 * 
	 * 通过文件的最后修改时间作为比较的依据。第一个文件较晚修改时返回正数，较早修改时返回负数，修改时间相同的返回0
	 */
	private class ModifiedTimeComparator implements Comparator {
		@Override
		public int compare(Object first, Object second) {
			return compareByModified((File) first, (File) second);
		}

		public int compareByModified(File first, File second) {
			return first.lastModified() > second.lastModified() ? 1 : ((first
					.lastModified() == second.lastModified()) ? 0 : -1);
		}

	};

	/**
	 * 获取剩余空间
	 * 
	 * @return 剩余空间MB数
	 */
	private int getFreeSpaceMb() {
		Util.getInstance().hasSDCard();
		StatFs statFs = new StatFs(Environment
				.getExternalStorageDirectory().getPath());
		// Available blocks times block size gives bytes, and dividing by 1024*1024 gives MB.
		// Example: 5000 blocks of 4096 bytes is 20,480,000 bytes, about 19.5 MB, which truncates
		// to 19.
		double sdFreeMB = ((double) statFs.getAvailableBlocks() * (double) statFs
				.getBlockSize()) / (1024 * 1024);
		return (int) sdFreeMB;
	}

	public String getImageCacheDir() {
		return getExternalStorageRoot() + File.separator + "teldemex"
				+ File.separator + "ImgCach";
	}

	private String getExternalStorageRoot() {
		File sdDir = null;
		String sdcardState = Environment.getExternalStorageState();
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		// When storage is not mounted an empty string is returned, so the cache path starts
		// directly at the separator.
		return sdDir != null ? sdDir.toString() : "";
	}
}
