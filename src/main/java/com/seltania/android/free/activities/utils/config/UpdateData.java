/*
 * Tracks an available update's status code, URL, version string and last check time, and keeps
 * them on disk per installed app version. setStatus and setVersion reset lastChecked to 0 in some
 * cases, which makes isCheckExpired return true. The save file name includes the installed
 * versionName, so after the versionName changes, loadFromFile looks for a different file and keeps
 * the current values.
 */
package com.seltania.android.free.activities.utils.config;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UpdateData implements Serializable {
	private int status;
	private String updateUrl;
	private String version;
	private long lastChecked;
	public UpdateData() {
	}
	public int getStatus() {
		return status;
	}
	/**
	 * Any status other than 1 clears lastChecked, so setStatus(0) makes the next isCheckExpired
	 * call return true. Status 1 keeps the stored time.
	 */
	public void setStatus(int status) {
		if (status != 1) {
			lastChecked = 0;
		}
		this.status = status;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
	/**
	 * A first call while version is still null always resets, and passing null after a non-null
	 * version also resets.
	 */
	public void setVersion(String version) {
		// a different version resets the last check time
		if (this.version == null || !this.version.equals(version)) {
			lastChecked = 0;
		}
		this.version = version;
	}
	public String getVersion() {
		return version;
	}
	public void setLastChecked(long lastChecked) {
		this.lastChecked = lastChecked;
	}
	
	// expired when the clock went backwards or more than 30 days have passed
	public boolean isCheckExpired() {
		// With lastChecked at 0, the difference equals the current epoch milliseconds, which is
		// far above 2592000000, so a cleared time counts as expired. A lastChecked ahead of the
		// clock gives a negative difference and is also expired.
		return System.currentTimeMillis() - lastChecked < 0 || System.currentTimeMillis() - lastChecked > 2592000000L;
	}
	
	/**
	 * The file's name is "updateData" followed by the installed versionName, for example
	 * "updateData2.1".
	 */
	void saveToFile(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			Log.e("UpdateData Save", "saving to os");
			// If the package cannot be found, getPackageInfo throws NameNotFoundException, which
			// is printed and skips the save.
			String ver = appCtx.getPackageManager().getPackageInfo(appCtx.getPackageName(), 0).versionName;
			String FILE_NAME = "updateData";
			// A null versionName skips the save.
			if (ver == null) {
				return;
			}
			FILE_NAME += ver;
			String path = appCtx.getFilesDir().getAbsolutePath() + "/" + FILE_NAME;
			File f = new File(path);
			// Overwrites any earlier save for the same versionName, because the stream is opened
			// without append.
			fos = new FileOutputStream(f);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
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
	synchronized void loadFromFile(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			// This reads the file saveToFile writes. It returns with no change when versionName is
			// null or the file is missing.
			String ver = appCtx.getPackageManager().getPackageInfo(appCtx.getPackageName(), 0).versionName;
			String FILE_NAME = "updateData";
			Log.e("UpdateData load", "FILE_NAME=" + FILE_NAME + ", VER IS=" + ver);
			if (ver == null) {
				return;
			}
			FILE_NAME += ver;
			String path = appCtx.getFilesDir().getAbsolutePath() + "/" + FILE_NAME;
			File f = new File(path);
			// Files saved under other versionNames are never read here, because the name is built
			// from the current versionName.
			if (!f.exists()) {
				return;
			}
			fis = new FileInputStream(f);
			ois = new ObjectInputStream(fis);
			UpdateData data = (UpdateData)ois.readObject();
			// Copies every field from the saved copy into this instance, including lastChecked, so
			// the restored time decides isCheckExpired.
			if (data != null) {
				status = data.status;
				updateUrl = data.updateUrl;
				version = data.version;
				lastChecked = data.lastChecked;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
