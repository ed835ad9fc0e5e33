/*
 * Holds a refresh interval, a base URL, a kcast URL, a timeout and two timestamps, and keeps them
 * in a fixed file named miscConfigData in the app's files directory using Java serialization. A
 * caller creates an instance, which starts with built-in defaults, and may call loadFromFile to
 * overwrite every field with the saved copy. It then changes values through the setters and calls
 * saveToFile to write the whole object back. Both file methods print exceptions instead of
 * throwing them.
 */
package com.seltania.android.free.activities.utils.config;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MiscConfigData implements Serializable {
	private int refreshInterval;
	private String baseUrl;
	private String kcastUrl;
	private long lastFetch;
	private long lastUpdate;
	private int timeout;

	/**
	 * These defaults last only until loadFromFile finds a saved file, because a successful load
	 * replaces all six fields. lastFetch and lastUpdate start at 0.
	 */
	public MiscConfigData() {
		refreshInterval = 43200;
		timeout = 60;
		baseUrl = "https://config.example/";
		kcastUrl = "http://config.example/cast/";
	}
	public int getRefreshInterval() {
		return refreshInterval;
	}
	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
	
	public void setLastFetch(long lastFetch) {
		this.lastFetch = lastFetch;
	}
	
	/**
	 * Writes this whole object and replaces any earlier content, since FileOutputStream is opened
	 * without append. Going through the application context resolves the app's own files directory
	 * whichever Context is passed.
	 */
	void saveToFile(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			String FILE_NAME = "miscConfigData";
			String path = appCtx.getFilesDir().getAbsolutePath() + "/" + FILE_NAME;
			File f = new File(path);
			fos = new FileOutputStream(f);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			// Asks the OS to push the file's written bytes to storage before the streams are
			// closed.
			fos.getFD().sync();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	public String getBaseUrl() {
		return baseUrl;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Copies each field from the deserialized copy into this instance instead of returning a new
	 * object, so existing references to this object see the loaded values.
	 */
	synchronized void loadFromFile(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			String FILE_NAME = "miscConfigData";
			String path = appCtx.getFilesDir().getAbsolutePath() + "/" + FILE_NAME;
			File f = new File(path);
			// A missing file is not an error: the method returns with the current values, such as
			// the constructor defaults, unchanged.
			if (f.exists()) {
				fis = new FileInputStream(f);
				ois = new ObjectInputStream(fis);
				// If the file holds another class, the cast throws ClassCastException, which is
				// printed before any field is assigned.
				MiscConfigData data = (MiscConfigData)ois.readObject();
				if (data != null) {
					refreshInterval = data.refreshInterval;
					baseUrl = data.baseUrl;
					kcastUrl = data.kcastUrl;
					lastFetch = data.lastFetch;
					lastUpdate = data.lastUpdate;
					timeout = data.timeout;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		} 
	}
	public void setKcastUrl(String kcastUrl) {
		this.kcastUrl = kcastUrl;
	}
	public String getKcastUrl() {
		return kcastUrl;
	}
	public long getLastFetch() {
		return lastFetch;
	}
	
	
}
