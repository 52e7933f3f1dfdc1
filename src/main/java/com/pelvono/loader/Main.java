/*
 * Keeps the cached client archive current and starts it. Order matters: the URL list must load
 * before the version check and the signature fetch, and the signature must load before any verify
 * call. A cached archive is reused only if its SHA digest matches; otherwise a new copy is
 * downloaded and checked, and only a matching archive is written back to the working directory and
 * launched.
 */
package com.pelvono.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JOptionPane;

public final class Main {
	/**
	 * Lower-cased file name of the running jar; the update button reads it to choose a download
	 * page.
	 */
	public static String jarName = "client.jar";

	private static Main instance;

	public static void main(String args[]) {
		try {
			String path = Main.class.getProtectionDomain().getCodeSource()
					.getLocation().toURI().getPath();
			// Keeps everything after the last '/', e.g. ".../Loader.JAR" becomes "loader.jar"; on
			// a URI error the default stays.
			jarName = path
					.substring(path.lastIndexOf("/") + 1, path.length())
					.toLowerCase();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		com.pelvono.download.ResourceFetcher.loadUrlList();
		if (!VersionChecker.isLoaderUpToDate()) {
			// An outdated loader opens the update window and skips launching.
			new UpdateDialog();
			return;
		}
		ShaVerifier.loadSignature();
		instance = new Main();
		byte[] archive = null;
		File file = new File(
				com.pelvono.path.PathManager.getWorkingDir()
						+ "code.dat");
		if (file.exists()) {
			archive = com.pelvono.download.ResourceFetcher
					.readFile(file);
		}
		// download a fresh archive when the cached one is missing or fails verification
		if (archive == null || !ShaVerifier.verify(archive)) {
			try {
				archive = com.pelvono.download.ResourceFetcher
						.downloadBytes(new URL(com.pelvono.download.ResourceFetcher
								.getCodeJarUrl()));
			} catch (MalformedURLException e) {
				com.pelvono.reporter.StageReporter
						.reportError(
								"loader_update_error",
								"Could not update archive: "
										+ com.pelvono.path.PathManager.getWorkingDir()
										+ "code.dat");
				e.printStackTrace();
				showError("An error occurred while updating the archive 'code.dat'.", 0);
				return;
			}
			// A download that failed or doesn't match the digest is dropped, leading to the error
			// branch below.
			if (!ShaVerifier.verify(archive)) {
				archive = null;
			}
		}
		if (archive != null) {
			// The file is rewritten even when it came from cache, since ClientLauncher loads
			// classes from disk.
			com.pelvono.download.ResourceFetcher.writeFile(
					com.pelvono.path.PathManager.getWorkingDir()
							+ "code.dat", archive);
			new ClientLauncher(archive);
		} else {
			com.pelvono.reporter.StageReporter.reportError("loader_data_error",
					"The data requested by the loader was null: "
							+ com.pelvono.path.PathManager.getWorkingDir()
							+ "code.dat");
			showError("The data requested by the loader was null.", 0);
		}
	}

	/**
	 * errorType is ignored; every message appears as an error dialog.
	 */
	public static void showError(String text, int errorType) {
		JOptionPane.showMessageDialog(null, text, "Loader", JOptionPane.ERROR_MESSAGE);
	}

}
