/*
 * Downloads a chart image off the main thread with AsyncTask and shows it, keeping a copy in the
 * app cache directory. onPreExecute shows the progress bar and sets isDownloading, doInBackground
 * fetches and decodes the first URL, and onImageLoaded then runs on the main thread. It stores the
 * result in CommonData.chartBitmap and writes it to cache as PNG, or on failure shows the cached
 * file for the same URL. Finally it hides the progress bar and clears isDownloading.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloadTask extends AsyncTask {

	private ProgressBar progressBar;
	private ImageView imageView;
	private TextView statusView;
	private String imageUrl;
	/**
	 * Static, so one flag covers all tasks of this class.
	 */
	public static boolean isDownloading = false;
	Activity act = null;

	public ImageDownloadTask(Activity activity, ProgressBar progressBar, ImageView imageView) {

		this.act = activity;
		this.progressBar = progressBar;
		this.imageView = imageView;
	}

	/**
	 * The other constructor leaves statusView null; each use checks it.
	 */
	public ImageDownloadTask(Activity activity, ProgressBar progressBar, ImageView imageView, TextView statusView) {

		this.act = activity;
		this.progressBar = progressBar;
		this.imageView = imageView;
		this.statusView = statusView;
	}

	/**
	 * Downloads and returns bitmap image from the specified URL.
	 * 
	 * @param imageUrl
	 *            - path
	 * @return - image
	 */
	static Bitmap downloadBitmap(String imageUrl) {
		// Returns null without any request for a null URL, and null for a non-200 status, a
		// response without an entity, or any exception.
		if (imageUrl == null) {
			return null;
		}
		DefaultHttpClient httpClient = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(imageUrl);

		try {
			HttpResponse response = httpClient.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					// Only on API 19 exactly is the decoded bitmap passed through
					// NetworkUtil.removeColor with Color.WHITE.
					if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
						bitmap = NetworkUtil.removeColor(bitmap, Color.WHITE);
					}
					return bitmap;
				} finally {
					// Runs even if decoding throws, closing the stream and consuming the entity;
					// an exception here is caught below.
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {

			// Aborts the request, then falls through to return null.
			getRequest.abort();
		}

		return null;
	}

	protected Bitmap fetchImage(String... urls) {
		// Kept so onImageLoaded can derive the cache file name; only the first URL is used.
		imageUrl = urls[0];

		return downloadBitmap(urls[0]);
	}

	protected void onImageLoaded(Bitmap image) {
		Bitmap oldBitmap = CommonData.chartBitmap;
		// Replaced even when the download returned null.
		CommonData.chartBitmap = image;

		if (imageUrl != null) {
			if (image == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				File cacheDir = act.getCacheDir();
				// The cache file name is the URL with the prefix and every slash removed; the
				// write path below must match it.
				File i = new File(cacheDir, imageUrl.replace("http://charts.example/live/", "").replace("/", ""));
				// decodeFile returns null when no cached file exists, which leads to the status
				// text branch.
				Bitmap bitmap = BitmapFactory.decodeFile(i.getAbsolutePath(), options);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
					if (statusView != null) {
						statusView.setVisibility(View.GONE);
					}
				} else {
					imageView.setVisibility(View.INVISIBLE);
					if (statusView != null) {
						statusView.setVisibility(View.VISIBLE);
					}
				}

			} else {
				// A URL made of the prefix plus gold/day.png yields goldday.png, the same name the
				// cache lookup above reads.
				String fileName = imageUrl.replace("http://charts.example/live/", "").replace("/", "");
				if (fileName != null) {
					File i = new File(act.getCacheDir(), fileName);
					try {
						FileOutputStream out = new FileOutputStream(i);
						// A failed write is only logged; the fresh image is still shown.
						image.compress(Bitmap.CompressFormat.PNG, 85, out);
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					imageView.setImageBitmap(image);
					imageView.setVisibility(View.VISIBLE);
					if (statusView != null) {
						statusView.setVisibility(View.GONE);
					}
				}
			}
		}
		progressBar.setVisibility(View.GONE);
		// The previous bitmap is recycled only on API 10 and only when one existed.
		if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.GINGERBREAD_MR1 && oldBitmap != null) {
			try {
				oldBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
		isDownloading = false;
		super.onPostExecute(image);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Copies the untyped params into a String[]; a non-String argument throws
		// ArrayStoreException.
		return fetchImage(Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {

		onImageLoaded((Bitmap) result);
	}

	@Override
	protected void onPreExecute() {

		progressBar.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.INVISIBLE);
		if (statusView != null) {
			statusView.setVisibility(View.GONE);
		}
		isDownloading = true;
		super.onPreExecute();
	}

}
