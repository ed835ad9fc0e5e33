/*
 * Holds one notification rule (a type, a kind string, a message, a count and a limit) and keeps it
 * by Java serialization in a file named notifData in the app's files directory. shouldNotify
 * decides from those fields whether a notification is due. saveToFile and loadFromFile write and
 * restore the whole object, printing any error instead of throwing it.
 */
package com.seltania.android.free.activities.utils.config;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class NotificationData implements Serializable {
	private int notifType;
	private String kind;
	private String message;
	private int count;
	private int limit;
	/**
	 * A fresh instance has notifType 0, so shouldNotify returns false without reading the
	 * still-null kind until fields are set or loaded.
	 */
	public NotificationData() {
	}
	public int getNotifType() {
		return notifType;
	}
	public void setNotifType(int type) {
		this.notifType = type;
	}
	public String getKind() {
		return kind;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * Returns true only when notifType is 1, kind equals "text" and count is strictly greater than
	 * limit. For example, count 5 with limit 5 gives false and count 6 gives true. If notifType is
	 * 1 and kind is null, equals on kind throws NullPointerException.
	 */
	public boolean shouldNotify() {
		if (notifType == 1 && kind.equals("text")) {
			if (count > limit)
				return true;
		}
		return false;
	}
	
	/**
	 * Builds the path under getFilesDir with the same name that loadFromFile passes to
	 * openFileInput, so both methods use one file, which this call overwrites.
	 */
	void saveToFile(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			String FILE_NAME = "notifData";
			String path = appCtx.getFilesDir().getAbsolutePath() + "/" + FILE_NAME;
			fos = new FileOutputStream(path);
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
			String FILE_NAME = "notifData";
			// openFileInput resolves the name inside the files directory and rejects path separators
			fis = appCtx.openFileInput(FILE_NAME);
			ois = new ObjectInputStream(fis);
			NotificationData data = (NotificationData)ois.readObject();
			// Copies all five fields into this instance, so callers keep their reference and see
			// the restored rule.
			if (data != null) {
				notifType = data.notifType;
				count = data.count;
				kind = data.kind;
				message = data.message;
				limit = data.limit;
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
