package com.selterex.logger;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 日志工具类
 */
public class LogUtils {
	/**
	 * 使用默认配置初始化日志
	 */
	public static void initConfigDefault() {
		Log4jConfigurator.configDefault();
	}
	
	/**
	 * 配置日志输出方式以及级别
	 * @param level		日志打印级别
	 * @param logFile	日志输出文件
	 */
	public static void initConfig(Level level, String logFile) {
		Log4jConfigurator.config(level, logFile);
	}
	
	/**
	 * 获取日志记录器对象
	 * @param loggerClass	日志所在类对象
	 * @return	日志打印对象 
	 */
	public static Logger getLogger(Class<?> loggerClass) {
		return Logger.getLogger(loggerClass);
	}
}
