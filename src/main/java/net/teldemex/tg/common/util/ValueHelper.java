/*
 * Converts loosely typed values to String, Integer, Float, Double, Long or Boolean, returning the
 * caller's default on null input or a parse failure. Each converter returns the object as is when
 * it already has the target type; otherwise it parses its String.valueOf text and swallows any
 * exception. It also gets the TeldeMexApplication from an Activity, Service or Application
 * context.
 */
package net.teldemex.tg.common.util;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;

import net.teldemex.tg.TeldeMexApplication;

public class ValueHelper {
	
	
	/**
	 * 将对象安全的转化为String类型
	 * 
	 * @param obj
	 *            要转换的对象
	 * @param defaultVal
	 *            转换失败后的默认值
	 * @return <li>obj转成成功，返回转成的值</li> <li>转成失败或者出现异常，返回默认值</li>
	 */
	public static String asString(Object obj, String defaultVal){
		String result = defaultVal;
		try {
			if (obj != null){
				result = String.valueOf(obj);
			}
		}catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 将对象安全的转化为Integer类型
	 * 
	 * @param obj
	 *            要转换的对象
	 * @param defaultVal
	 *            转换失败后的默认值
	 * @return <li>obj转成成功，返回转成的值</li> <li>转成失败或者出现异常，返回默认值</li>
	 */
	public static Integer asInteger(Object obj, Integer defaultVal) {
		Integer result = defaultVal;
		try {
			if (obj != null) {
				if (obj instanceof Integer) {
					result = (Integer) obj;
				} else {
					// Example: a Long 5 becomes "5" and parses to 5, but a Double 5.0 becomes
					// "5.0", which parseInt rejects, so the default is returned.
					result = Integer.parseInt(String.valueOf(obj));
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 将对象安全的转化为Float类型
	 * @param obj
	 * @param defaultVal
	 * @return
	 */
	public static Float asFloat(Object obj, Float defaultVal){
		Float result = defaultVal;
		try {
			if (obj != null){
				if (obj instanceof Float){
					result = (Float) obj;
				}else {
					// Any numeric text works, so an Integer 3 gives "3" and then 3.0f.
					result = Float.parseFloat(String.valueOf(obj));
				}
			}
		}catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 将对象安全的转化为Double类型
	 * @param obj
	 * @param defaultVal
	 * @return
	 */
	public static Double asDouble(Object obj,Double defaultVal){
		Double result = defaultVal;
		try {
			if (obj != null){
				if (obj instanceof Double){
					result = (Double)obj;
				}else {
					result = Double.parseDouble(String.valueOf(obj));
				}
			}
		}catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 将对象安全的转化为Long类型
	 * @param obj
	 * @param defaultVal
	 * @return
	 */
	public static Long asLong(Object obj,Long defaultVal){
		Long result = defaultVal;
		try {
			if (obj != null) {
				if (obj instanceof Long){
					result = (Long) obj;
				}else {
					// Text with a decimal point, such as "7.0", fails here and yields the default.
					result = Long.parseLong(String.valueOf(obj));
				}
			}
		}catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 将对象安全的转化为Boolean类型
	 * @param obj
	 * @param defaultVal
	 * @return
	 */
	public static Boolean asBoolean(Object obj,Boolean defaultVal){
		Boolean result = defaultVal;
		try {
			if (obj != null){
				if (obj instanceof Boolean){
					result = (Boolean) obj;
				}else {
					// parseBoolean never throws and gives false for any text other than "true"
					// ignoring case, so "yes" becomes false; the default is used only when obj is
					// null.
					result = Boolean.parseBoolean(String.valueOf(obj));
				}
			}
		}catch (Exception e) {
		}
		return result;
	}
	
	public static TeldeMexApplication getApplication(Context context)
	  {
	    if (context == null)
	      return null;
	    try
	    {
	      // The cast throws ClassCastException if the Application is of another class, and the
	      // catch turns that into null.
	      if ((context instanceof Activity))
	        return (TeldeMexApplication)((Activity)context).getApplication();
	      if ((context instanceof Service))
	        return (TeldeMexApplication)((Service)context).getApplication();
	      if ((context instanceof Application))
	      {
	        return (TeldeMexApplication)context;
	      }
	    }
	    catch (Exception e)
	    {
	    }
	    // Any other Context type, such as a plain ContextWrapper, also yields null.
	    return null;
	  }
}
