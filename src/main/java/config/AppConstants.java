package config;

/**
 * The app's log level; nothing changes it.
 */
public class AppConstants {

	/**
	 * A compile-time constant: classes reading it get the value inlined.
	 */
	public static final int logLevel = 0;
}
