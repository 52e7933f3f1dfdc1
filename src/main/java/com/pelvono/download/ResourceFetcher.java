/*
 * Fetches a URL list once, then downloads or reads raw bytes and text lines for the loader.
 * loadUrlList fills the shared urlGroups table, and the getters search it, so they find nothing
 * until it has run successfully. downloadBytes feeds downloadLines, which tries a list of URLs in
 * order and returns the first readable body as lines. readFile and writeFile move whole byte
 * arrays to and from disk. Failures are printed and come back as null rather than as exceptions.
 */
package com.pelvono.download;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ResourceFetcher {

	/**
	 * Each row is one line of the URL list split on spaces; it starts empty so lookups made before
	 * loadUrlList match nothing.
	 */
	private static String[][] urlGroups = new String[0][];

	public static void loadUrlList() {
		// Comment lines starting with "//" are already dropped by downloadLines; on failure the
		// previous table is kept as it was.
		List lines = downloadLines(new String[] { "http://cs042.gameserver.example/clientfiles/urllist.dat" });
		if (lines != null) {
			// A line such as "a b" becomes the group {"a", "b"}; two spaces in a row yield an
			// empty entry between them.
			urlGroups = new String[lines.size()][];
			for (int i = 0; i < urlGroups.length; i++)
				urlGroups[i] = ((String) lines.get(i)).split(" ");
		} else {
			System.err.println("An error occurred while creating the URL list.");
		}
	}

	public static String[] getVersionUrls() {
		return findUrls("version");
	}

	public static String[] getSignatureUrls() {
		return findUrls("signature");
	}

	public static String getCodeJarUrl() {
		String[] urls = findUrls("code.jar");
		// Only the first URL of the matching group is returned, even when the keyword was found in
		// a later entry.
		return urls == null ? null : urls[0];
	}

	/**
	 * Returns the first URL group that has an entry containing the keyword.
	 */
	private static String[] findUrls(String keyword) {
		// Matching is a case-insensitive substring test, and groups are scanned in list order, so
		// the first group with any matching entry wins.
		for (String[] group : urlGroups) {
			for (String url : group) {
				if (url.toLowerCase().contains(keyword.toLowerCase()))
					return group;
			}
		}
		System.err.println("Failed to find the URL for: " + keyword);
		return null;
	}

	public static byte[] readFile(File f) {
		try {
			// The buffer is sized from the file length cast to int.
			byte[] source = new byte[(int) f.length()];
			FileInputStream fis = new FileInputStream(f);
			try {
				fis.read(source);
			} finally {
				fis.close();
			}
			return source;
		} catch (IOException e) {
			// Any IOException, including a missing file, is printed and turns into a null result.
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] downloadBytes(URL url) {
		try {
			int bytesRead;
			URLConnection connection = url.openConnection();
			int contentLength = connection.getContentLength();
			// Without a declared Content-Length the body can't be presized, so the method gives
			// null instead of reading an unknown length.
			if (contentLength < 0)
				return null;
			byte[] data = new byte[contentLength];
			InputStream in = connection.getInputStream();
			try {
				// Requests at most 1000 bytes per read and shrinks the last request to what
				// remains; offset advances by the count actually read, e.g. 2500 bytes need
				// requests of 1000, 1000, 500, or more if the stream returns less.
				for (int offset = 0; offset < contentLength; offset += bytesRead) {
					int chunkSize = 1000;
					if (contentLength - offset < chunkSize) {
						chunkSize = contentLength - offset;
					}
					// A stream that ends before contentLength bytes throws EOFException, caught
					// below, so a truncated download returns null rather than a partly filled
					// array.
					if ((bytesRead = in.read(data, offset, chunkSize)) < 0) {
						throw new EOFException();
					}
				}
			} finally {
				in.close();
			}
			return data;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writeFile(String path, byte[] b) {
		try {
			// A null array, as readFile or downloadBytes return on failure, leaves any existing
			// file untouched.
			if (b == null)
				return;
			// FileOutputStream truncates an existing file at this path before writing.
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(b);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries each URL in turn and returns the lines of the first one that
	 * could be read, skipping lines that start with "//".
	 */
	public static List downloadLines(String[] urls) {
		// The getters return null when no group matched, so this turns that case into a null
		// result.
		if (urls == null) {
			return null;
		}
		for (String url : urls) {
			try {
				byte[] data = downloadBytes(new URL(url));
				// Null data (no Content-Length or a read error) moves on to the next URL.
				if (data == null) {
					System.out.println("The data retrieved from the url was null.");
					continue;
				}
				// Bytes are decoded with the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
				List lines = new ArrayList();
				String inputLine;
				while ((inputLine = br.readLine()) != null) {
					if (!inputLine.startsWith("//"))
						lines.add(inputLine);
				}
				br.close();
				// Returns on the first URL that downloads, even if it produced no lines.
				return lines;
			} catch (MalformedURLException e) {
				System.out.println("The lines were requested from a Malformed URL.");
			} catch (IOException e) {
				System.out.println("The lines were requested and received incorrectly.");
			}
		}
		// Reached only when every URL failed or the array was empty.
		return null;
	}

}
