/*
 * Gives subclasses a private log4j logger that is configured from a properties file and
 * reconfigured whenever that file changes. The constructor runs init, which builds the logger and
 * its hierarchy, loads and expands the file, applies it, and starts a watchdog thread on the same
 * path. The loaded properties are shared state: the watchdog replaces them after each successful
 * reload, and the setters edit them and rewrite the file, which the watchdog then reapplies on its
 * next poll.
 */
package com.cyrevel.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RootLogger;

public abstract class AbstractLogUtils {

	/**
	 * Always begins with "./", which locateConfigFile strips when a config directory is set; a new
	 * name affects only constructions and saves that happen after it is set.
	 */
	private static String	DEFAULT_LOG_CONFIG	= "./log.conf";

	Logger					logger				= null;

	/**
	 * Poll interval in milliseconds, read only when init starts the watchdog.
	 */
	long					watchDelay			= FileWatchdog.DEFAULT_DELAY;

	protected static void setLogConfigFileName(String configFileName) {
		DEFAULT_LOG_CONFIG = "./" + configFileName;
	}

	protected AbstractLogUtils() {
		init();
	}

	Properties			properties		= null;

	LoggerRepository	loggerRepository	= null;

	protected void init() {
		// A standalone RootLogger and Hierarchy keep this configuration apart from log4j's global
		// repository.
		logger = new RootLogger(Level.ALL);
		loggerRepository = new Hierarchy(logger);
		PropertyConfigurator configurator = new PropertyConfigurator();
		properties = new Properties();
		File configFile = locateConfigFile(DEFAULT_LOG_CONFIG);
		try (FileInputStream input = new FileInputStream(configFile)) {
			properties.load(input);
			// The expanded copy is what saveConfig later writes back.
			properties = StringPropertyReplacer.replacePropertyValues(properties);
			configurator.doConfigure(properties, loggerRepository);
		} catch (FileNotFoundException e) {
			// When the file is missing, properties stays empty but non-null, so getters return
			// empty strings and setters still save; output goes to a console appender instead.
			System.err.println("Cannot find log config file: " + configFile + ", " + e);

			// set config manually
			logger.addAppender(new ConsoleAppender(new SimpleLayout()));
		} catch (IOException e) {
			System.out.println("Cannot read log config file initially: " + configFile + ", " + e);

			// set config manually
			logger.addAppender(new ConsoleAppender(new SimpleLayout()));
		}

		// create a thread watch for file config changing
		ConfigWatchdog watchdog = new ConfigWatchdog(configFile.getAbsolutePath());
		watchdog.setDelay(watchDelay);
		// The watchdog is started even when the file was missing, so a file created later is still
		// applied.
		watchdog.start();
	}

	static File locateConfigFile(String configFilePath) {
		String confPath = System.getProperty("tori.conf.path");
		if (confPath != null && confPath.trim().length() > 0) {
			// The leading "./" is dropped, so "/etc/app" and "./log.conf" give
			// "/etc/app/log.conf".
			return new File(confPath + "/" + configFilePath.substring(2));
		} else {
			return new File(configFilePath);
		}
	}

	public void info(String message) {
		logger.info(message);
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void error(String message) {
		logger.error(message);
	}

	public void error(String message, Throwable t) {
		logger.error(message, t);
	}

	public void error(Throwable t) {
		logger.error(t.getMessage(), t);
	}

	/**
	 * log4j's daemon polling thread, which calls doOnChange when the watched file's modification
	 * time advances.
	 */
	class ConfigWatchdog extends FileWatchdog {

		ConfigWatchdog(String filename) {
			super(filename);
		}

		public void doOnChange() {
			Properties newProperties = new Properties();
			try (FileInputStream input = new FileInputStream(filename)) {
				newProperties.load(input);
				newProperties = StringPropertyReplacer.replacePropertyValues(newProperties);
				PropertyConfigurator configurator = new PropertyConfigurator();
				configurator.doConfigure(newProperties, loggerRepository);
				// The properties are replaced only after configuration succeeds; on any failure
				// the previous properties and logger setup stay in effect.
				properties = newProperties;
			} catch (Exception ex) {
				System.err.println("Cannot update log config file: " + filename + ", " + ex);
				ex.printStackTrace();
			}
		}
	}

	protected void saveConfig() {
		if (properties != null) {
			try (FileOutputStream output = new FileOutputStream(locateConfigFile(DEFAULT_LOG_CONFIG))) {
				properties.store(output, "Config saved at:" + new Date());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected String getRollingLogFileName() {
		if (properties != null)
			return properties.getProperty("log4j.appender.FILE.File", "");
		return "";
	}

	protected void setRollingLogFileName(String newLogFileName) {
		if (properties != null) {
			// Only the properties and the file change here; the running appender switches when the
			// watchdog reloads the saved file.
			properties.setProperty("log4j.appender.FILE.File", newLogFileName);
			saveConfig();
		}
	}

	protected String getConsoleLogThreshold() {
		if (properties != null)
			return properties.getProperty("log4j.appender.CONSOLE.Threshold", "");
		return "";
	}

	protected void setConsoleLogThreshold(String threshold) {
		if (properties != null) {
			properties.setProperty("log4j.appender.CONSOLE.Threshold", threshold);
			saveConfig();
		}
	}

	protected String getFileLogThreshold() {
		if (properties != null)
			return properties.getProperty("log4j.appender.FILE.Threshold", "");
		return "";
	}

	protected void setFileLogThreshold(String threshold) {
		if (properties != null) {
			properties.setProperty("log4j.appender.FILE.Threshold", threshold);
			saveConfig();
		}
	}

}
