/*
 * Looks up places over HTTP. Each public method passes a question name and a query key to ask,
 * which builds the URL, fetches the body on a new thread and waits for it. Answers come back
 * trimmed; orNull maps a missing or blank answer to null, and getPlaces splits its answer into
 * lines.
 */
package com.ralratix.weather.service;

import android.content.Context;
import android.net.Uri;

import com.ralratix.lib.TextFile;
import com.ralratix.weather.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Place look-ups through the HTTP location service whose base URL is the location_service
 * string. Each answer is plain text, one line an entry.
 */
public class YahooLocationService {
	private final String baseUrl;

	public YahooLocationService(Context context) {
		baseUrl = context.getString(R.string.location_service);
	}

	/** The places whose names match, each as "name (WOEID)"; null when the service can't be reached. */
	public String[] getPlaces(String text) {
		String answer = ask("places", "q", text);
		// null when there is no answer, an empty array for a blank one, and one entry per line
		// otherwise.
		return answer == null ? null : answer.isEmpty() ? new String[0] : answer.split("\n");
	}

	/** The WOEID of a place name or of an entry that getPlaces gave, or null. */
	public String getWOEIDByLocation(String location) {
		return orNull(ask("woeid", "q", location));
	}

	/** The place name of a WOEID, or null. */
	public String getLocationByWOEID(String WOEID) {
		return orNull(ask("location", "w", WOEID));
	}

	private static String orNull(String answer) {
		return answer == null || answer.isEmpty() ? null : answer;
	}

	/**
	 * Asks the service on a worker thread, as Android allows no network on the UI thread, and
	 * waits for the answer. Returns null when the service can't be reached.
	 */
	private String ask(String question, String key, String value) {
		// value is trimmed and percent-encoded, so question "places", key "q" and " New York "
		// give baseUrl + "places?q=New%20York"; baseUrl must end where the question name can
		// follow.
		final String url = baseUrl + question + "?" + key + "=" + Uri.encode(value.trim());
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// Each timeout is 5 seconds, so an unreachable service takes about 5 seconds to
				// fail its connect, and every stalled read can wait up to 5 more.
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				try (InputStream in = connection.getInputStream()) {
					// getInputStream throws for an error status of 400 or above, so a failed
					// request also ends in null.
					return TextFile.readText(in).trim();
				} finally {
					connection.disconnect();
				}
			}
		});
		new Thread(task).start();
		try {
			// The calling thread blocks here until the worker finishes, and any exception, from
			// the request or from the wait, gives null.
			return task.get();
		} catch (Exception e) {
			return null;
		}
	}
}
