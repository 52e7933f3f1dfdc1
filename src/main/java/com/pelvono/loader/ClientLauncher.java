/*
 * Starts the downloaded client by loading a class from the cached archive file and calling its
 * main method reflectively, all inside the constructor. Each reflection failure is turned into a
 * diagnostic text by buildErrorReport, kept in lastError, sent to the error reporter, shown in a
 * dialog, and then the JVM exits. The archive bytes passed in only decide whether the report says
 * the data is valid; classes are read from the file on disk, so the caller must write that file
 * first.
 */
package com.pelvono.loader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public final class ClientLauncher {
	/**
	 * Holds the latest error report text; stays empty until a failure.
	 */
	private static String lastError = "";

	public ClientLauncher(byte[] archiveData) {
		// The stage is reported before any file access, so it is sent even when loading fails.
		com.pelvono.reporter.StageReporter.reportStage("loader_creating_reflection");
		File archive = null;
		try {
			archive = new File(
					com.pelvono.path.PathManager.getWorkingDir()
							+ "code.dat");
			// A missing file is reported, shown and ends the process without any attempt to load
			// classes.
			if (!archive.exists()) {
				lastError = buildErrorReport("The archive FILE does not exist: "
						+ archive.getAbsolutePath(), archive, archiveData);
				com.pelvono.reporter.StageReporter.reportError(
						"loader_reflection_error", lastError);
				Main.showError(lastError, 0);
				System.exit(0);
				return;
			}
			// load the client from the archive and invoke its main method
			ClassLoader loader = URLClassLoader
					.newInstance(new URL[] { archive.toURI().toURL() });
			Class<?> c = loader.loadClass("com.soulsplit.swing.GUI");
			// main must be declared on the class itself, because getDeclaredMethod does not search
			// superclasses.
			Method m = c.getDeclaredMethod("main", String[].class);
			// For a static method the receiver is ignored; wrapping in Object[] passes the
			// String[] as a single argument, so the client gets one empty-string argument.
			m.invoke(c, new Object[] { new String[] { "" } });
			// Success returns here; only the catch blocks fall through to the error handling
			// below.
			return;
		} catch (ClassNotFoundException e) {
			lastError = buildErrorReport(
					"ClassNotFoundException: " + e, archive,
					archiveData);
		} catch (MalformedURLException e) {
			lastError = buildErrorReport(
					"MalformedURLException: " + e, archive,
					archiveData);
		} catch (SecurityException e) {
			lastError = buildErrorReport(
					"SecurityException: " + e, archive,
					archiveData);
		} catch (NoSuchMethodException e) {
			lastError = buildErrorReport(
					"NoSuchMethodException: " + e, archive,
					archiveData);
		} catch (IllegalArgumentException e) {
			lastError = buildErrorReport(
					"IllegalArgumentException: " + e, archive,
					archiveData);
		} catch (IllegalAccessException e) {
			lastError = buildErrorReport(
					"IllegalAccessException: " + e, archive,
					archiveData);
		} catch (InvocationTargetException e) {
			// Anything thrown by the client's main arrives wrapped here, so this also covers
			// failures during client startup.
			lastError = buildErrorReport(
					"InvocationTargetException: " + e, archive,
					archiveData);
		}
		// Every caught failure ends here: report, dialog, then exit with status 0.
		com.pelvono.reporter.StageReporter.reportError("loader_reflection_error",
				lastError);
		Main.showError(lastError, 0);
		System.exit(0);
	}

	/**
	 * Builds a multi-line report of the error, whether the data was non-null, the archive file
	 * state, and each PathManager directory with a fresh existence check on disk.
	 */
	private static String buildErrorReport(String error, File f, byte[] data) {
		StringBuilder sb = new StringBuilder();
		sb.append("An error occurred while loading reflection!");
		sb.append("\n\n");
		sb.append(error);
		sb.append("\n\n");
		sb.append("Archive DATA is "
				+ (data != null ? "VALID" : "INVALID"));
		sb.append("\n");
		sb.append("Archive FILE is "
				+ (f != null ? f.exists() ? "EXISTENT" : "NON-EXISTENT" : "NULL"));
		sb.append("\n");
		sb.append("Archive PATH: " + f.getAbsolutePath());
		sb.append("\n");
		sb.append("Working PATH: "
				+ com.pelvono.path.PathManager.getWorkingDir()
				+ " - "
				+ (new File(com.pelvono.path.PathManager.getWorkingDir()).exists() ? "EXISTS"
						: "NON-EXISTENT"));
		sb.append("\n");
		sb.append("Application PATH: "
				+ com.pelvono.path.PathManager.getCacheRoot()
				+ " - "
				+ (new File(com.pelvono.path.PathManager.getCacheRoot()).exists() ? "EXISTS"
						: "NON-EXISTENT"));
		sb.append("\n");
		sb.append("Data PATH: " + com.pelvono.path.PathManager.getDataDir()
				+ " - "
				+ (new File(com.pelvono.path.PathManager.getDataDir()).exists() ? "EXISTS"
						: "NON-EXISTENT"));
		return sb.toString();
	}
}
