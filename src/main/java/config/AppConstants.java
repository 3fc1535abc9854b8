package config;

/**
 * The log level that the callbacks read into a local; nothing changes it.
 */
public class AppConstants {

	public static final int logLevel = 0;
}
