/*
 * Downloads one URL to a file through Ion, keeps the latest downloaded fraction for polling and
 * reports the outcome to a single listener. The service calls setListener, then download, and
 * reads getProgress from its timer; cancel aborts the current request.
 */
package com.dallaria.smokecenter.net;

import android.content.Context;

import com.dallaria.smokecenter.R;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;

import java.io.File;

public class MapDownloader {
	/**
	 * Callers compare getProgress with this value; otherwise progress holds the downloaded
	 * fraction, normally between 0 and 1.
	 */
	public static final int NO_PROGRESS = -1;
	Context context;
	/**
	 * Written by Ion's progress callback and read through getProgress.
	 */
	private float progress = 0;
	private DownloadListener listener;
	private Future<File> downloadTask;

	public MapDownloader(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the last path segment up to its first dot, e.g. ".../clip.webm" gives
	 * "clip-mobile.mp4" on the host that R.string.mobile_movies_url names. Null gives "".
	 */
	public static String toMobileUrl(Context context, String url) {
		String mobileUrl = "";

		if (url != null) {
			String[] parts = url.split("/");
			// split drops trailing empty strings, so for a URL ending in a slash the segment
			// before the slash is used.
			String filename = parts[parts.length - 1];
			String[] fileParts = filename.split("\\.");
			String mobileFilename = fileParts[0] + "-mobile.mp4";
			mobileUrl = context.getString(R.string.mobile_movies_url) + mobileFilename;
		}

		return mobileUrl;
	}

	/**
	 * The listener is notified before the future is cancelled, so a listener that detaches itself
	 * in onCancelled gets no onFailed from the cancelled request.
	 */
	public void cancel() {
		if (listener != null)
			listener.onCancelled();

		if (downloadTask != null) {
			downloadTask.cancel();
			downloadTask = null;
		}

		progress = 0;
	}

	/**
	 * downloadTask keeps only the latest future, so calling download again without cancel replaces
	 * the reference.
	 */
	public void download(String url, String dir, String fileName) {
		LoadBuilder<Builders.Any.B> builder = Ion.with(context);
		builder.load(url);
		(downloadTask = ((Builders.Any.B) builder)
				.progress(new ProgressCallback() {
					@Override
					public void onProgress(long downloaded, long total) {
						// progress is downloaded / total as a float; a zero total gives NaN or Infinity.
						progress = (float) downloaded / total;
					}
				})
				.noCache()
				.write(new File(dir, fileName)))
				.setCallback((e, file) -> {
					if (e != null) {
						//failed
						if (listener != null)
							listener.onFailed(e);
					} else {
						//downloaded
						if (listener != null)
							listener.onFileDownloaded(file);
						// Reset after the listener returns; by then the listener may already have
						// started the next download.
						progress = 0;
					}
				});
	}

	public float getProgress() {
		return progress;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public interface DownloadListener {
		void onFileDownloaded(File file);

		void onFailed(Exception e);

		void onCancelled();
	}
}
