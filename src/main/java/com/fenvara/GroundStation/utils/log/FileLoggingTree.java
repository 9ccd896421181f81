/*
 * Timber tree that forwards log calls to an SLF4J logger as "tag: message", mapping debug, info,
 * warn and error to the matching SLF4J levels and dropping verbose ones.
 */
package com.fenvara.GroundStation.utils.log;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class FileLoggingTree extends Timber.DebugTree {
	static Logger mLogger = LoggerFactory.getLogger(FileLoggingTree.class);

	@Override
	protected void log(int priority, String tag, String message, Throwable t) {
		if(priority == Log.VERBOSE)
			return;
		message = tag + ": " + message;
		// Priorities outside these four, such as ASSERT, match no case and are not logged.
		switch (priority) {
			case Log.DEBUG:
				mLogger.debug(message);
				break;
			case Log.INFO:
				mLogger.info(message);
				break;
			case Log.WARN:
				mLogger.warn(message);
				break;
			case Log.ERROR:
				mLogger.error(message);
				break;
		}
	}
}
