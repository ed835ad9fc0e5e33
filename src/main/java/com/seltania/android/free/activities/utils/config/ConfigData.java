/*
 * Single shared holder of the app's remote configuration. On first use it loads banner,
 * miscellaneous, notification and update settings from their files and creates the fetcher that
 * refreshes them. The fetcher's parsers push new values in through the apply and getter methods,
 * which write each part back to storage at once. checkPopups and checkMandatoryUpdate then read
 * the update status and notification state and start at most one full-screen activity per call.
 * They use popupShown so that a notification popup is not shown again until setPopupShown(false)
 * clears the flag.
 */
package com.seltania.android.free.activities.utils.config;

import android.content.Context;
import android.content.Intent;

import com.seltania.android.free.activities.MandatoryUpdateActivity;
import com.seltania.android.free.activities.NotificationActivity;
import com.seltania.android.free.activities.OptionalUpdateActivity;

public class ConfigData {

    /**
     * Created lazily by getInstance and never reassigned afterwards, so every caller works on the
     * same loaded data.
     */
    private static ConfigData instance = null;

    private MiscConfigData miscData;

    private BannersData bannersData;

    private UpdateData updateData;

    private NotificationData notificationData;

    private ConfigFetcher fetcher;

    /**
     * Set whenever a popup is started. Notification popups are suppressed while it is true; the
     * mandatory and optional update popups ignore it.
     */
    private boolean popupShown = false;

    private ConfigData(Context context) {
        // Only the application context is used and passed on, so an Activity passed in is not held
        // by this long-lived singleton.
        Context con = context.getApplicationContext();

        fetcher = new ConfigFetcher();
        initBanners(con);
        initMisc(con);

        initNotification(con);
        initUpdate(con);
    }

    /**
     * Synchronized, so two threads calling first at once share one instance and none is lost.
     */
    public static synchronized ConfigData getInstance(Context context) {

        if (instance == null) {
            instance = new ConfigData(context);
        }

        return instance;
    }

    private void initBanners(Context context) {

        Context con = context.getApplicationContext();
        bannersData = new BannersData();
        bannersData.load(con);
    }

    private void initMisc(Context context) {

        Context con = context.getApplicationContext();
        miscData = new MiscConfigData();
        miscData.loadFromFile(con);
    }

    private void initUpdate(Context context) {

        Context con = context.getApplicationContext();
        updateData = new UpdateData();
        updateData.loadFromFile(con);
    }

    private void initNotification(Context context) {

        Context con = context.getApplicationContext();
        notificationData = new NotificationData();
        notificationData.loadFromFile(con);
    }

    private void startMandatoryUpdate(Context context) {

        Context con = context.getApplicationContext();
        Intent i = new Intent(con, MandatoryUpdateActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        con.startActivity(i);
    }

    private void startNotification(Context context) {

        Context con = context.getApplicationContext();
        Intent i = new Intent(con, NotificationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        con.startActivity(i);
    }

    private void startOptionalUpdate(Context context) {

        Context con = context.getApplicationContext();
        Intent i = new Intent(con, OptionalUpdateActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        con.startActivity(i);
    }

    public ConfigFetcher getFetcher() {
        return fetcher;
    }

    /**
     * Copies field by field into the existing object instead of swapping it, so references already
     * returned by getNotificationData see the new values. The limit is not copied and keeps its
     * stored value.
     */
    public void applyNotificationData(Context context, NotificationData newData) {

        Context con = context.getApplicationContext();
        notificationData.setNotifType(newData.getNotifType());
        notificationData.setCount(newData.getCount());
        notificationData.setKind(newData.getKind());
        notificationData.setMessage(newData.getMessage());

        saveNotificationData(con);
    }

    /**
     * Same in-place copy for status, URL and version, followed by an immediate save.
     */
    public void applyUpdateData(Context context, UpdateData newData) {

        Context con = context.getApplicationContext();
        updateData.setStatus(newData.getStatus());
        updateData.setUpdateUrl(newData.getUpdateUrl());
        updateData.setVersion(newData.getVersion());

        saveUpdateData(con);
    }


    public void setPopupShown(boolean val) {
        popupShown = val;
    }

    public UpdateData getUpdateData() {
        return updateData;
    }

    public void saveMisc(Context context) {

        Context con = context.getApplicationContext();
        if (miscData != null) {
            miscData.saveToFile(con);
        }
    }

    public NotificationData getNotificationData() {
        return notificationData;
    }

    public void saveUpdateData(Context context) {

        Context con = context.getApplicationContext();
        if (updateData != null) {
            updateData.saveToFile(con);
        }
    }

    public void saveNotificationData(Context context) {

        Context con = context.getApplicationContext();
        if (notificationData != null) {
            notificationData.saveToFile(con);
        }
    }

    /**
     * Returns true if the config should be fetched again: either the refresh
     * interval has expired since the last fetch, or the last fetch time lies
     * in the future.
     *
     * @return true if the config should be fetched again
     */
    public boolean isRefreshDue() {

        // The interval is multiplied by 1000, so it is held in seconds while timestamps are in
        // milliseconds. Example: an interval of 3600 and a last fetch 4000 s ago give 4,000,000 >
        // 3,600,000, so a refresh is due. A negative difference, as when the clock moves back,
        // also forces one.
        boolean res = false;
        if ((System.currentTimeMillis() - miscData.getLastFetch() < 0)
                || System.currentTimeMillis() - miscData.getLastFetch() > miscData.getRefreshInterval() * 1000) {
            res = true;
        }

        return res;
    }

    /**
     * The context parameter is not used; the data loaded at construction is returned.
     */
    public MiscConfigData getMiscData(Context context) {

        return miscData;
    }

    public BannersData getBannersData(Context context) {

        return bannersData;
    }

    public synchronized boolean checkMandatoryUpdate(Context context) {

        boolean res = false;
        Context con = context.getApplicationContext();
        // getInstance returns this same object here, so update is this object's updateData. Status
        // 2 starts the mandatory update screen regardless of popupShown.
        UpdateData update = getInstance(con).getUpdateData();
        if (update.getStatus() == 2) {
            res = true;
            this.popupShown = true;
            startMandatoryUpdate(con);
        }
        return res;
    }

    /**
     * Status 2 always starts the mandatory screen. Status 1 starts the optional screen when its
     * check has expired and otherwise falls to the notification check, as does any other status.
     */
    public synchronized void checkPopups(Context context) {

        Context con = context.getApplicationContext();
        UpdateData update = getInstance(con).getUpdateData();
        if (update.getStatus() == 2) {
            this.popupShown = true;
            startMandatoryUpdate(con);
        } else if (update.getStatus() == 1) {
            if (update.isCheckExpired()) {
                this.popupShown = true;
                startOptionalUpdate(con);
            } else {
                NotificationData notif = getInstance(con).getNotificationData();
                if (notif.shouldNotify() && !this.popupShown) {
                    this.popupShown = true;
                    // The notification count is copied into the limit and saved before the
                    // activity starts, so the stored state already reflects this showing when the
                    // screen opens.
                    notif.setLimit(notif.getCount());
                    getInstance(con).saveNotificationData(con);
                    startNotification(con);
                }
            }
        } else {
            NotificationData notif = getInstance(con).getNotificationData();
            if (notif.shouldNotify() && !this.popupShown) {
                this.popupShown = true;
                notif.setLimit(notif.getCount());
                getInstance(con).saveNotificationData(con);
                startNotification(con);
            }
        }
    }
}
