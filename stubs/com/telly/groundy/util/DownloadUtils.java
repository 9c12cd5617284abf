/*
 * Stand-in for Groundy's DownloadUtils (com.telly.groundy.util), which no registry serves: downloads
 * a URL to a file and reports its progress, 0 to 100, to a listener.
 */
package com.telly.groundy.util;

import android.content.Context;

import com.telly.groundy.GroundyTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {

	public interface DownloadProgressListener {
		void onProgress(String url, int progress);
	}

	public static void downloadFile(Context context, String url, File destination,
			DownloadProgressListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			long length = connection.getContentLength();
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int reported = -1;
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					int progress = length > 0 ? (int) (done * 100 / length) : 0;
					if (progress != reported) {
						listener.onProgress(url, progress);
						reported = progress;
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	public static DownloadProgressListener getDownloadListenerForTask(final GroundyTask task) {
		return new DownloadProgressListener() {
			@Override
			public void onProgress(String url, int progress) {
				task.updateProgress(progress);
			}
		};
	}
}
