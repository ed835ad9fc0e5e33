/*
 * Keeps the banner table and a base URL, and persists both by Java serialization to a file named
 * bannersData in the app's private files directory. The config parser fills the table with keys of
 * the form location:language and calls save after each change. At startup, load copies the saved
 * copy's fields into this instance, and getBanner picks an entry for the device language.
 */
package com.seltania.android.free.activities.utils.config;

import android.content.Context;
import android.util.Log;

import com.seltania.android.free.activities.utils.CommonValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;

public class BannersData implements Serializable {

    /**
     * Raw table from key location:language to BannerItem; setItems replaces it, and getItems hands
     * out the live table so callers can add entries to it directly.
     */
    private Hashtable items;
    private String baseUrl;

    BannersData() {
        items = new Hashtable();
        baseUrl = "";
    }

    /**
     * Maps the current locale to one of four codes and looks up location:lang; for example,
     * location home under Locale.FRENCH gives key home:fr. Locale.equals also compares country, so
     * a locale such as fr_FR falls back to en. Returns null when no entry matches.
     */
    public BannerItem getBanner(Context context, String location) {
        BannerItem res = null;
        Locale activeLang = CommonValues.getLocale(context);
        String lang = "en";
        if (activeLang.equals(Locale.FRENCH)) {
            lang = "fr";
        } else if (activeLang.equals(Locale.SIMPLIFIED_CHINESE)) {
            lang = "zh-CN";
        } else if (activeLang.equals(Locale.TRADITIONAL_CHINESE)) {
            lang = "zh-TW";
        }
        Object obj = items.get(location + ":" + lang);
        if (obj != null) {
            res = (BannerItem) obj;
        }

        return res;
    }

    public Hashtable getItems() {
        return items;
    }

    void save(Context context) {
        ObjectOutputStream out = null;
        FileOutputStream output = null;
        Context con = context.getApplicationContext();

        try {
            Log.e("Banner Data", "Trying to save....into android File System");
            // Same path that load reads. The sync call forces the written bytes to storage before
            // the stream is closed. Any failure is only printed, so callers get no signal that the
            // save did not happen.
            String filename = con.getFilesDir().getAbsolutePath() + "/" + "bannersData";
            output = new FileOutputStream(filename);
            out = new ObjectOutputStream(output);
            out.writeObject(this);

            output.getFD().sync();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("Banner Data failed in ", "tried to saved");
                e.printStackTrace();
            }
        }
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setItems(Hashtable newItems) {
        this.items = newItems;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    synchronized void load(Context context) {
        ObjectInputStream input = null;
        FileInputStream inputStream = null;
        Context con = context.getApplicationContext();
        try {

            //Read from the file that has within the Android File System
            String filename = con.getFilesDir().getAbsolutePath() + "/" + "bannersData";
            Log.e("BannerData", "path is " + filename);
            File file = new File(filename);
            inputStream = new FileInputStream(file);
            if (file.exists()) {
                input = new ObjectInputStream(inputStream);
                // Fields are copied from the read object rather than replacing this instance,
                // because callers already hold this object. A missing or unreadable file ends in
                // the catch, leaving the fields as they were.
                BannersData tmp = (BannersData) input.readObject();
                if (tmp != null) {
                    items = tmp.items;
                    baseUrl = tmp.baseUrl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
