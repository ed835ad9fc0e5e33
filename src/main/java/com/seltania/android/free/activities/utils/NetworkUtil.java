/*
 * Static helpers with no shared state beyond one dialog field and the Constants flags. They strip
 * a colour from a bitmap, build a readable device name, validate an email field, and query
 * connectivity through ConnectivityManager and the airplane-mode setting. The rest read the device
 * id, restart the app or jump to the home screen, and classify the screen size for layout choices.
 */
package com.seltania.android.free.activities.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.EditText;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.alerts.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtil {

  /**
   * Holds the dialog from the latest buildErrorDialog call; each call replaces the previous one.
   */
  private static AlertDialog alertDialog;
  /**
   * Result codes of getNetworkType; they are this class's own values, not ConnectivityManager type
   * constants.
   */
  public static int wifiNetworkType = 1;
  public static int mobileNetworkType = 2;
  public static int noNetworkType = 0;
  /**
   * Returns a mutable ARGB_8888 copy in which every pixel exactly equal to color becomes fully
   * transparent; the original bitmap is only read. The comparison includes alpha, so 0xFFFFFFFF
   * matches only opaque white.
   */
  public static Bitmap removeColor(Bitmap original, int color) {
      int width = original.getWidth();
      int height = original.getHeight();
      // setPixels needs a mutable bitmap, and alpha must be enabled for the transparent pixels to
      // show as transparent.
      Bitmap bi = original.copy(Bitmap.Config.ARGB_8888, true);
      bi.setHasAlpha(true);
      int[] pixels = new int[width * height];
      // Pixels are read row by row with stride width, so index i is y * width + x.
      original.getPixels(pixels, 0, width, 0, 0, width, height);
      for (int i = 0; i < width * height; i++) {
          if (pixels[i] == color) {
              pixels[i] = Color.TRANSPARENT;// Or something else, but remember to
                                            // setHasAlpha(true) in this case
          }
      }
      bi.setPixels(pixels, 0, width, 0, 0, width, height);
      return bi;
  }
  
  /**
   * The prefix test is case-sensitive: "Google" with "Pixel 3" gives "Google Pixel 3", while "LGE"
   * with "LGE Nexus" gives just "LGE Nexus" instead of repeating the maker.
   */
  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.startsWith(manufacturer)) {
      return capitalize(model);
    } else {
      return capitalize(manufacturer) + " " + model;
    }
  }


  /**
   * Null or empty input gives ""; otherwise only the first character is upper-cased and the rest
   * is kept, so "samsung" becomes "Samsung".
   */
  private static String capitalize(String s) {
    if (s == null || s.length() == 0) {
      return "";
    }
    char first = s.charAt(0);
    if (Character.isUpperCase(first)) {
      return s;
    } else {
      return Character.toUpperCase(first) + s.substring(1);
    }
  }

  /**
   * The dialog is built but not shown. Its OK button has no listener, so it only dismisses.
   */
  public static void buildErrorDialog(Context context) {
    alertDialog = new AlertDialog.Builder(context).
        setIcon(R.drawable.ic_dialog_alert).
        setTitle(R.string.downloading_dialog_title).
        setMessage(R.string.no_internet_connection_error).
        setCancelable(true).
        setNeutralButton(android.R.string.ok, null).
        create();
  }
  
  /**
   * Gives false only when either argument is null or reading the text throws; the message is never
   * shown here.
   */
  public static boolean isInputPresent(EditText input, String message) {
    boolean achievedResult = true;
    try {
      if (input == null || message == null) {
        achievedResult = false;
      } else {
        // the text is only read here; whether it is empty does not change the result
        TextUtils.isEmpty(input.getText().toString().trim());
      }
    } catch (Throwable t) {
      achievedResult = false;
      t.printStackTrace();
    }
    return achievedResult;
  }
  
  public static boolean validateEmailField(EditText input, String emptyFieldMessage, 
    String invalidFieldMessage) {
    boolean achievedResult = false;
    // The field is rewritten with its trimmed text before any check, so the user sees surrounding
    // spaces removed.
    input.setText(input.getText().toString().trim());
    if (input != null) {
      try {
        if (isInputPresent(input, emptyFieldMessage)) {
          boolean validEmail = true;
          // Requires a local part of word characters, '-' or '+' in dot-separated runs, then '@'
          // and one or more "label." parts ending in at least two ASCII letters. "user@host" fails
          // because it has no dot after '@'.
          Pattern pattern = Pattern.compile("([\\w\\-+]+(\\.[\\w\\-+]+)*@([\\w\\-]+\\.)+[A-Za-z]{2,})");
          Matcher matcher = pattern.matcher(input.getText().toString().trim());
          // Empty text skips the pattern, so an empty field returns true; only non-empty text that
          // does not match sets the error and returns false.
          if (input.getText().toString().trim().length() != 0 && !matcher.matches()) {
            input.setError(invalidFieldMessage);
            validEmail = false;
          }
          achievedResult = validEmail;
        }
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
    return achievedResult;
  }
  
  /**
   * No active network gives noNetworkType, and so does any active type other than Wi-Fi or mobile.
   */
  public static int getNetworkType(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) 
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo != null) {
      if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        return NetworkUtil.wifiNetworkType;
      } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        return NetworkUtil.mobileNetworkType;
      }
    }
    
    return NetworkUtil.noNetworkType;
  }
  
  /**
   * True when the active network, Wi-Fi, mobile or any other, is connected.
   */
  public static boolean isNetworkConnected(Context context) {
    boolean result = false;
    ConnectivityManager connectivityManager = (ConnectivityManager) 
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // A network that exists but is not yet connected also gives false.
    if (networkInfo != null) {
      result = networkInfo.isConnected();
    }
    return result;
  }
  
  /**
   * Data can't be used while airplane mode is on.
   */
  public static boolean isNetworkRestricted(Context context) {
    // A missing setting is read as 0 (off); any nonzero value counts as on.
    return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
  }

  public static String getAndroidId(Context context) {
    String id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
        Settings.Secure.ANDROID_ID);

    return id;
  }
  
  /**
   * Starts this app's own launch intent with CLEAR_TOP and CLEAR_TASK so the launcher activity
   * comes up on a cleared task.
   */
  public static void restartApp(Context context) {
    Intent intent = context.getApplicationContext().getPackageManager()
        .getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    context.getApplicationContext().startActivity(intent);
  }
  
  public static void goToHomeScreen(Context context) {
    // All three Constants flags are written before startActivity, so code reading them during the
    // switch sees the new values.
    Constants.intentDelivered = false;
    Constants.firstLaunch = true;
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    
    Constants.returningFromHome = true;
    context.startActivity(intent);
  }
  
  /**
   * The masked size is compared by value: large and xlarge give true; small, normal and undefined
   * (0) give false.
   */
  public static boolean isLargeScreen(Context context) {
    int screenSize = context.getResources().getConfiguration().screenLayout &
        Configuration.SCREENLAYOUT_SIZE_MASK;
    boolean isLargeScreen = false;
    if (screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE) {
      return isLargeScreen;
    } else {
      isLargeScreen = true;
      return isLargeScreen;
    }
  }
  
  public static boolean isTabletLayout(Context context) {
    boolean isTabletLayout = false;
    int orientation =  context.getResources().getConfiguration().orientation;
    boolean isPhone = (context.getResources().getConfiguration().screenLayout &
        Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;
    // A large screen counts as tablet layout when it is not in portrait, or on any orientation
    // below API 12. A large screen in portrait on API 12 or later gives false, and a normal-size
    // screen always gives false.
    if (orientation != Configuration.ORIENTATION_PORTRAIT || Build.VERSION.SDK_INT < 
        Build.VERSION_CODES.HONEYCOMB_MR1) {
      isTabletLayout = !isPhone;
    } else {
      isTabletLayout = false;
    }
    return isTabletLayout;
  }
}
