/*
 * Sends stage and error events to reporting endpoints as query-string parameters. The public
 * report methods build key/value pairs and pass them to sendAsync, which runs sendRequest on a new
 * thread so the caller doesn't wait, and calls it directly if the thread can't start. Failures are
 * only printed.
 */
package com.pelvono.reporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class StageReporter {
	private static String stageReporterUrl = "http://reporter.gameserver.example:8080/stagereporter";
	private static String errorReporterUrl = "http://reporter.gameserver.example:8080/errors";

	public static void reportError(String errorType, String detail) {
		// The error type is sent under the "stage" key, alongside the detail text.
		sendAsync(errorReporterUrl, new String[][] { { "stage", errorType }, { "error", detail } });
	}

	public static void reportStage(String stage) {
		sendAsync(stageReporterUrl, new String[][] { { "stage", stage } });
	}

	private static void sendAsync(String url, String[]... params) {
		try {
			new Thread(new ReportTask(url, params)).start();
		} catch (Exception e) {
			sendRequest(url, params);
		}
	}

	public static void sendRequest(String urlCall, String[]... params) {
		try {
			Map paramMap = new LinkedHashMap();
			for (String[] param : params) {
				// LinkedHashMap keeps pairs in insertion order; a repeated key keeps its first
				// position but takes the last value.
				paramMap.put(param[0], param[1]);
			}
			StringBuilder p = new StringBuilder();
			for (Map.Entry item : (Set<Map.Entry>) paramMap.entrySet()) {
				// The first pair gets '?' and later ones '&', e.g. {stage,a},{error,b c} gives
				// "?stage=a&error=b+c".
				if (p.length() != 0)
					p.append('&');
				else
					p.append('?');
				p.append(URLEncoder.encode((String) item.getKey(), "UTF-8") + '=');
				p.append(URLEncoder.encode(String.valueOf(item.getValue()), "UTF-8"));
			}

			URL url = new URL(urlCall + p.toString());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Content-Type", "text/html");
			connection.setDoOutput(true);
			// Requesting the input stream is what sends the request and waits for the response.
			Reader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				// drain the response so the request completes
				while (reader.read() >= 0)
					;
			} finally {
				reader.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
