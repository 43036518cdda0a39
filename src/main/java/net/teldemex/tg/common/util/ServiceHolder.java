/*
 * Keeps a single Account in a static field shared across the process and loads it from
 * LocationManager on first request. setService replaces it, and clear empties it so that the next
 * getService loads it again.
 */
package net.teldemex.tg.common.util;

import android.content.Context;

import net.teldemex.tg.service.remote.LocationManager;
import net.teldemex.tg.service.model.Account;

/**
 * Provides a convenient way to store service globally without an Activity 
 * reference.
 */
public class ServiceHolder {
    
	private static Account service;
	
    /**
     * Gets the service, creating it on first use.
     * 
     * @return The service
     */
    public static Account getService(Context context) {
    	if (service == null) {
    		// If getAccount returns null the field stays null, and each later call tries to load
    		// it again.
    		service = new LocationManager(context).getAccount();
    	}
        return service;
    }
    
    /**
     * This may load the account as a side effect.
     */
    public static boolean hasService(Context context) {
    	return getService(context) != null;
    }

    /**
     * Sets the service.
     * 
     * @param service
     *            the service
     */
    public static void setService(Account service) {
        ServiceHolder.service = null;
        ServiceHolder.service = service;
    }
    
    public static void clear(){
    	service = null;
    }
}
