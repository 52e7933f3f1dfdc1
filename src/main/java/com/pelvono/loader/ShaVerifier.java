/*
 * Holds the expected SHA digest of the client archive and checks archive bytes against it.
 * loadSignature may replace the built-in values with ones downloaded from the signature URLs;
 * verify then compares the first 20 bytes of the computed digest.
 */
package com.pelvono.loader;

import java.security.MessageDigest;
import java.util.List;

public final class ShaVerifier {

	/**
	 * Signed byte values, one per digest byte; each must lie in -128..127 to ever match.
	 */
	private static int[] expectedSignature = { -77, -38, -12, -87, -100, 69,
			-79, -22, 59, -69, -31, -83, 65, 113, -78, 47, -52, 79, 41, -24 };

	public static void loadSignature() {
		List lines = com.pelvono.download.ResourceFetcher
				.downloadLines(com.pelvono.download.ResourceFetcher.getSignatureUrls());
		if (lines != null) {
			// the second line holds the digest bytes separated by ':'
			String signature = (String) lines.get(1);
			String[] digestValues = signature.split(":");
			expectedSignature = new int[digestValues.length];
			for (int i = 0; i < digestValues.length; i++) {
				// Each token is parsed as a decimal int, e.g. "12:-5" gives {12, -5}.
				expectedSignature[i] = Integer.parseInt(digestValues[i]);
			}
		} else {
			System.err
					.println("An error occurred while building the SHA signature.");
		}
	}

	public static boolean verify(byte[] jarData) {
		if (jarData == null) {
			return false;
		}
		try {
			// The "SHA" algorithm is SHA-1, whose 20-byte digest matches the loop bound below.
			MessageDigest sha = MessageDigest.getInstance("SHA");
			sha.reset();
			sha.update(jarData);
			byte[] result = sha.digest();
			for (int i = 0; i < 20; i++) {
				// The byte is widened to int for the comparison, so signed values line up with the
				// table.
				if (result[i] != expectedSignature[i]) {
					System.err.println("The SHA signature was not verified.");
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			System.err.println("An error occurred while verifying the SHA signature.");
		}
		return false;
	}
}
