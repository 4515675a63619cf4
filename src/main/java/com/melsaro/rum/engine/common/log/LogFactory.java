/*
 * Hands out the log4j logger named after the given class, typed as its Category superclass.
 */
package com.melsaro.rum.engine.common.log;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class LogFactory {

	public static Category getEasyLog(Class clazz)	{
		return Logger.getLogger(clazz);
	}
}
