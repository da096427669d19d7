/*
 * File helpers. The instance method reads assets through the Resources given at construction; the
 * other methods read a Context's assets, read any stream to its end as UTF-8, test whether a file
 * exists and append to private files. readText takes any InputStream and is also used for network
 * answers.
 */
package com.ralratix.lib;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads asset files and appends to files in the app's internal storage.
 */
public class TextFile {
	private final Resources resources;

	public TextFile(Resources resources) {
		this.resources = resources;
	}

	public boolean assetExists(String path) {
		// Opening the asset tests whether it exists, and try-with-resources closes the stream at
		// once.
		try (InputStream in = resources.getAssets().open(path)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public String getAssetFileText(Context context, String path) throws IOException {
		// Reads through the given context's assets, not the stored Resources.
		try (InputStream in = context.getAssets().open(path)) {
			return readText(in);
		}
	}

	/** Reads the stream to its end as UTF-8 text. */
	public static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read gives -1 at the end of the stream, which ends the loop; decoding only once at the
		// end keeps whole any multibyte character split across two 4096-byte reads.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString(StandardCharsets.UTF_8.name());
	}

	public static boolean fileExists(File dir, String name) {
		return new File(dir, name).exists();
	}

	public static void appendInternalStorageFile(Context context, String name, String text) {
		// MODE_APPEND creates the file when it is missing and writes after its end; a failed write
		// is only printed, so callers never hear of it.
		try (FileOutputStream out = context.openFileOutput(name, Context.MODE_APPEND)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
