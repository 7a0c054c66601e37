/* Stand-in for the analytics library's logger, which no registry serves: it logs nothing. */
package com.google.android.gms.analytics;

public interface Logger {

	void setLogLevel(int level);

	/**
	 * Holds only VERBOSE of the library's levels.
	 */
	interface LogLevel {
		int VERBOSE = 0;
	}
}
