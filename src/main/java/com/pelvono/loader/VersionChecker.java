package com.pelvono.loader;

import java.util.Iterator;
import java.util.List;

public final class VersionChecker {
	public static double loaderVersion = 1.4D;

	/**
	 * Returns false as soon as a "loader" line names a version other than
	 * this loader's, or cannot be parsed.
	 */
	public static boolean isLoaderUpToDate() {
		List lines = com.pelvono.download.ResourceFetcher
				.downloadLines(com.pelvono.download.ResourceFetcher.getVersionUrls());
		if (lines == null) {
			// An unreachable version list counts as up to date, so the loader still runs offline.
			return true;
		}
		for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
			String line = (String) iterator.next();
			if (line.contains("loader")) {
				try {
					double fetchedLoaderVersion = Double.parseDouble(line
							.substring(line.indexOf(":") + 1));
					if (1.4D == fetchedLoaderVersion) {
						continue;
					}
					// Stored for display in the UpdateDialog title.
					loaderVersion = fetchedLoaderVersion;
					return false;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}
		return true;
	}
}
