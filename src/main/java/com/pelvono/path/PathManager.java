/*
 * Resolves the cache root once at class load and derives the working and data directories from it.
 * A folder in the home directory is preferred, with a local cache folder as fallback, and the
 * static block creates the working folder. Every path ends with the platform separator, so callers
 * append file names directly.
 */
package com.pelvono.path;

import java.io.File;

public final class PathManager {
	/**
	 * Declared before cacheRoot, so it is already set when resolveCacheRoot runs during static
	 * initialization.
	 */
	private static String separator = System.getProperty("file.separator");
	private static final String cacheRoot = resolveCacheRoot();

	private static final String workingDir;
	private static final String dataDir;

	public static final String getDataDir() {
		return dataDir;
	}

	public static final String getCacheRoot() {
		return cacheRoot;
	}

	/**
	 * Uses a folder in the user's home directory, falling back to a local
	 * cache folder when that cannot be created.
	 */
	private static final String resolveCacheRoot() {
		String root = ".ss2";
		try {
			String userRoot = System.getProperty("user.home")
					+ separator;
			File f = new File(userRoot + root);
			if (!f.exists()) {
				if (f.mkdirs())
					System.out
							.println("[PathManager] The cache directory was created successfully: "
									+ f.getAbsolutePath());
				else {
					System.out
							.println("[PathManager] An error occurred while creating the cache directory: "
									+ f.getAbsolutePath());
				}
			}
			// The home path is returned only if the folder exists, whether it was there before or
			// was just made.
			if (f.exists())
				return userRoot + root
						+ separator;
		} catch (Exception e) {
		}
		// The fallback is relative to the process's current directory and is returned even if
		// mkdirs fails.
		String filepath = "." + separator + "cache" + separator;
		File f = new File(filepath);
		if (!f.exists()) {
			if (f.mkdirs())
				System.out
						.println("[PathManager] The cache directory was created successfully: "
								+ f.getAbsolutePath());
			else {
				System.out
						.println("[PathManager] An error occurred while creating the cache directory: "
								+ f.getAbsolutePath());
			}
		}
		return filepath;
	}

	public static final String getWorkingDir() {
		return workingDir;
	}

	static {
		// Only the working folder is created here; dataDir is computed but not created.
		File f = new File(cacheRoot + "working" + separator);
		if (!f.exists()) {
			if (f.mkdirs()) {
				System.out
						.println("[PathManager] The working directory was created successfully: "
								+ f.getAbsolutePath());
			} else
				System.out
						.println("[PathManager] An error occurred while creating working cache directory: "
								+ f.getAbsolutePath());
		}
		workingDir = cacheRoot + "working" + separator;
		dataDir = cacheRoot + "data"
				+ separator;
	}
}
