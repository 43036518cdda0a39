/*
 * Value holder for one share target in the invitation grid: its ShareSDK id, icon, display label
 * and SDK platform name, all set once in the constructor.
 */
package net.teldemex.tg.function.share;

import android.graphics.drawable.Drawable;

public class SharePlatform {

	public SharePlatform(int platformId, Drawable icon, String label, String platformName){
		this.platformId = platformId;
		this.icon = icon;
		this.label = label;
		this.platformName = platformName;
	}
	
	private int platformId;
	private transient Drawable icon;
	private String label;
	private String platformName;
	
	public Drawable getIcon() {
		return icon;
	}
	
	public String getLabel() {
		return label;
	}

	public String getPlatformName() {
		return platformName;
	}

}
