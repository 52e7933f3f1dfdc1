/*
 * Runs Main.main end to end against a GameServer that the loader reaches as its HTTP proxy, so the
 * fixed game URLs are answered by whatever the test serves. Each test gets a fresh server with a
 * URL list and a version.dat naming loader 1.4, and starts with no code.dat. Tests then change the
 * served files and check request counts, the bytes in code.dat, the client.runs property set by
 * the archived GUI, and the reports sent to /stagereporter or /errors. A dialog shows up as a
 * HeadlessException, which the tests catch to prove that the dialog was reached.
 */
package com.pelvono.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoaderJobsTest {
	/**
	 * Local copy of the archive; the tests compare it byte for byte with the archive that was
	 * served.
	 */
	private final File codeDat = new File(com.pelvono.path.PathManager.getWorkingDir() + "code.dat");
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
		server.serve("/clientfiles/urllist.dat", "// URL list\n"
				+ "http://cs042.gameserver.example/clientfiles/version.dat\n"
				+ "http://cs042.gameserver.example/clientfiles/signature.dat\n"
				+ "http://cs042.gameserver.example/clientfiles/code.jar\n");
		server.serve("/clientfiles/version.dat", "client:317\nloader:1.4\n");
		// Without a cached archive, the first run of each test has to download code.jar.
		codeDat.delete();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void startDownloadsThenReusesThenReplacesTheArchive() throws Exception {
		byte[] client = GameServer.archive(true);
		server.serveArchive(client);
		// The archived GUI adds one to client.runs, starting from 0, so a value left by an earlier
		// test would shift the expected 1, 2, 3.
		System.clearProperty("client.runs");

		Main.main(new String[0]);
		// One request means the archive was downloaded once and saved to code.dat.
		assertEquals(1, server.hits("/clientfiles/code.jar"));
		assertArrayEquals(client, com.pelvono.download.ResourceFetcher.readFile(codeDat));
		assertEquals("1", System.getProperty("client.runs"));
		server.awaitReport("/stagereporter?stage=loader_creating_reflection");

		Main.main(new String[0]);
		// Still one request: a code.dat that matches the signature is run without downloading
		// again.
		assertEquals(1, server.hits("/clientfiles/code.jar"));
		assertEquals("2", System.getProperty("client.runs"));

		// Bytes that fail the signature make the third run download again, which raises the count
		// to 2.
		com.pelvono.download.ResourceFetcher.writeFile(codeDat.getPath(), "stale".getBytes());
		Main.main(new String[0]);
		assertEquals(2, server.hits("/clientfiles/code.jar"));
		assertArrayEquals(client, com.pelvono.download.ResourceFetcher.readFile(codeDat));
		assertEquals("3", System.getProperty("client.runs"));
	}

	@Test
	public void outdatedLoaderOpensTheUpdateDialogInsteadOfTheClient() throws Exception {
		server.serve("/clientfiles/version.dat", "loader:1.5\n");
		server.serveArchive(GameServer.archive(true));
		try {
			Main.main(new String[0]);
			fail("the update dialog should have been opened");
		} catch (HeadlessException dialog) {
		}
		// The loader version comes from version.dat even when the client line is absent; code.jar
		// is never requested.
		assertEquals(1.5D, VersionChecker.loaderVersion, 0D);
		assertEquals(0, server.hits("/clientfiles/code.jar"));
	}

	@Test
	public void versionThatDoesNotParseMeansOutdated() {
		// "1.4.1" is not read as a single number, so the check treats the loader as outdated.
		server.serve("/clientfiles/version.dat", "loader:1.4.1\n");
		com.pelvono.download.ResourceFetcher.loadUrlList();
		assertFalse(VersionChecker.isLoaderUpToDate());
	}

	@Test
	public void noArchiveToBeHadIsReportedBeforeTheErrorDialog() throws Exception {
		try {
			Main.main(new String[0]);
			fail("the error dialog should have been shown");
		} catch (HeadlessException dialog) {
		}
		// Neither code.jar nor signature.dat is served, so the report names the missing data with
		// the code.dat path.
		server.awaitReport("/errors?stage=loader_data_error&error=The data requested by the loader was null: "
				+ codeDat.getPath());
	}

	@Test
	public void archiveThatFailsTheSignatureIsNeitherKeptNorRun() throws Exception {
		server.serveArchive(GameServer.archive(true));
		// The signature keeps the digest of the real archive, so the altered body fails the check.
		server.serve("/clientfiles/code.jar", "altered");
		try {
			Main.main(new String[0]);
			fail("the error dialog should have been shown");
		} catch (HeadlessException dialog) {
		}
		assertFalse(codeDat.exists());
		server.awaitReport("/errors?stage=loader_data_error");
	}

	@Test
	public void urlListWithoutVersionAndArchiveGroupsIsReportedBeforeTheErrorDialog() throws Exception {
		// A list with only the signature line gives the update error, not the data error.
		server.serve("/clientfiles/urllist.dat", "http://cs042.gameserver.example/clientfiles/signature.dat\n");
		try {
			Main.main(new String[0]);
			fail("the error dialog should have been shown");
		} catch (HeadlessException dialog) {
		}
		server.awaitReport("/errors?stage=loader_update_error&error=Could not update archive: " + codeDat.getPath());
	}

	@Test
	public void archiveWithoutTheClientIsReportedBeforeTheErrorDialog() throws Exception {
		server.serveArchive(GameServer.archive(false));
		try {
			Main.main(new String[0]);
			fail("the error dialog should have been shown");
		} catch (HeadlessException dialog) {
		}
		// The archive holds no GUI class, and the class is not on the test class path, so loading
		// fails.
		server.awaitReport("/errors?stage=loader_reflection_error&error=An error occurred while loading reflection!\n\n"
				+ "ClassNotFoundException: java.lang.ClassNotFoundException: com.soulsplit.swing.GUI");
	}

	@Test
	public void linesComeFromTheFirstMirrorThatAnswersWithoutComments() {
		// GameServer matches on path only, so the first mirror gets a 404; the loader falls back
		// to the second and drops the comment line.
		server.serve("/second/list.dat", "// comment\nfirst\nsecond\n");
		assertEquals(Arrays.asList(new String[] { "first", "second" }),
				com.pelvono.download.ResourceFetcher.downloadLines(new String[] {
						"http://cs041.gameserver.example/first/list.dat",
						"http://cs042.gameserver.example/second/list.dat" }));
	}
}
