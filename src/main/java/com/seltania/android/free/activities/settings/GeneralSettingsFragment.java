/*
 * Settings screen for automatic updates, refresh rate, the daily performance period and color
 * scheme, kept in MySettingsPrefs. onCreateView binds the widgets and loads the stored values,
 * onResume pushes them into the widgets, and the listeners stage changes on one shared editor.
 * onPause stages the final widget state and commits, so nothing reaches the file until the
 * fragment pauses. The refresh rate is minRefreshRate plus the seek bar progress in seconds,
 * rounded down to a whole or half minute.
 */
package com.seltania.android.free.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.seltania.android.free.R;
import com.seltania.android.free.activities.HomeAct;
import com.seltania.android.free.activities.utils.ApplicationResources;
import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.CommonValues;

import java.util.Locale;

public class GeneralSettingsFragment extends Fragment implements
    View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

  private ToggleButton autoUpdateToggle;

  private SeekBar refreshRateSeekBar;

  private RadioGroup timeGroup;

  private RadioGroup colorSchemeGroup;

  private RadioButton timeOneButton;

  private RadioButton timeTwoButton;

  private RadioButton timeThreeButton;

  private RadioButton colorSchemeFirstButton;

  private RadioButton colorSchemeSecondButton;

  TextView refreshRateText;

  private SharedPreferences settingsPrefs;

  /**
   * Seconds. RefreshRateSeekBarListener also writes this field, hence package access.
   */
  float refreshRate;

  private boolean autoUpdate;

  /**
   * The rate as loaded; used once in onResume to place the seek bar.
   */
  private float savedRefreshRate;

  private int timePref;

  /**
   * 0 means no scheme was chosen yet, and onResume then picks one by language.
   */
  private int colorSchemeStyle;

  /**
   * Set by ColorSchemeCheckedListener; onPause reads the radio group only when this is true.
   */
  boolean colorSchemeChanged;

  /**
   * One editor for the fragment's lifetime; the listeners stage values here and onPause commits
   * them.
   */
  SharedPreferences.Editor prefsEditor;

  private final int timeValueOne = 1;

  private final int timeValueTwo = 2;

  private final int timeValueThree = 3;

  /**
   * Lower bound of the rate in seconds, and the default when none is stored.
   */
  private final float minRefreshRate = ApplicationResources
      .getLargeSize();

  private final float maxRefreshRate = 600;

  Typeface boldTypeface = null;

  Typeface regularTypeface = null;

  /**
   * The minimum plus the bar's progress. The bar's max is maxRefreshRate - minRefreshRate, so the
   * result lies between the two.
   */
  final int getRefreshSeconds() {
    return (int) (minRefreshRate + refreshRateSeekBar.getProgress());
  }

  /**
   * Defaults: auto update on, rate at minRefreshRate, timePref 1 and color scheme 0. The editor is
   * created here once.
   */
  private void loadPreferences() {
    settingsPrefs = getActivity().getSharedPreferences(
        "MySettingsPrefs", Context.MODE_PRIVATE);
    autoUpdate = settingsPrefs.getBoolean("autoUpdate", true);
    savedRefreshRate = settingsPrefs.getFloat("refreshRate",
        minRefreshRate);
    refreshRate = savedRefreshRate;
    timePref = settingsPrefs.getInt("timePref", timeValueOne);
    colorSchemeStyle = settingsPrefs.getInt("colorSchemeStyle", 0);
    prefsEditor = settingsPrefs.edit();

  }

  /**
   * Places the seek bar, then rounds down to a half minute: 150 shows 2 minutes 30 seconds and
   * sets 150, 170 also sets 150, and 130 sets 120. If the progress changes,
   * RefreshRateSeekBarListener fires and stages the rate.
   */
  private void updateRefreshRateLabel(int sliderValue) {
    refreshRateSeekBar.setProgress((int) (sliderValue - minRefreshRate));
    int minuteVal = sliderValue / 60;

    if ((sliderValue % 60) < 30) {
      refreshRate = minuteVal * 60;
      refreshRateText.setText(minuteVal + " " + getString(R.string.minutes)
          + " ");
    } else {
      refreshRate = minuteVal * 60 + 30;
      refreshRateText.setText(minuteVal + " " + getString(R.string.minutes)
          + " 30 " + getString(R.string.seconds));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    boldTypeface = Typeface.createFromAsset(getActivity().getAssets(),
        "fonts/DroidSans-Bold.ttf");
    regularTypeface = Typeface.createFromAsset(getActivity().getAssets(),
        "fonts/DroidSans.ttf");
    View view = inflater.inflate(R.layout.general_settings, container, false);
    ButterKnife.inject(this, view);


    Locale.setDefault(CommonValues.getLocale(getActivity()));

    applyTypeface(view, R.id.everySixHours, boldTypeface);
    applyTypeface(view, R.id.everyTwentyFourHours, boldTypeface);
    applyTypeface(view, R.id.perfHistory, boldTypeface);

    autoUpdateToggle = (ToggleButton) view.findViewById(R.id.togglebutton);
    refreshRateSeekBar = (SeekBar) view.findViewById(R.id.seekBar1);
    timeGroup = (RadioGroup) view.findViewById(R.id.dailyperformance);
    colorSchemeGroup = (RadioGroup) view.findViewById(R.id.colorScheme);

    timeOneButton = (RadioButton) view.findViewById(R.id.everySixHours);
    colorSchemeFirstButton = (RadioButton) view
        .findViewById(R.id.redGreenScheme);
    colorSchemeSecondButton = (RadioButton) view
        .findViewById(R.id.greenRedScheme);
    timeTwoButton = (RadioButton) view
        .findViewById(R.id.everyTwentyFourHours);
    timeThreeButton = (RadioButton) view
        .findViewById(R.id.perfHistory);
    refreshRateText = (TextView) view.findViewById(R.id.textView3);
    refreshRateSeekBar.setMax((int) (maxRefreshRate - minRefreshRate));
    refreshRateSeekBar.setEnabled(true);
    refreshRateSeekBar.setOnFocusChangeListener(this);
    // Registered before onResume, so the setChecked there triggers onCheckedChanged if it changes
    // the state.
    autoUpdateToggle.setOnCheckedChangeListener(this);

    // Preferences must load before onResume() reads them; the editor created here is committed only in
    // onPause().
    loadPreferences();

    refreshRateSeekBar
        .setOnSeekBarChangeListener(new RefreshRateSeekBarListener(this));

    return view;
  }

  /**
   * Finishing the activity pauses this fragment, so onPause commits the staged settings.
   */
  void returnToHome() {
    startActivity(new Intent(getActivity(), HomeAct.class));

    getActivity().finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EasyTracker.getTracker().trackPageView("general_settings");
  }

  /**
   * id must name a RadioButton inside view, or the cast fails.
   */
  void applyTypeface(View view, int id, Typeface type) {
    RadioButton button = (RadioButton) view.findViewById(id);
    button.setTypeface(type);
  }

  /**
   * Reacts only to the auto-update toggle. Turning it on re-enables the bar and relabels the
   * current rate with the same rounding as updateRefreshRateLabel; turning it off shows the manual
   * label. Only autoUpdate is staged here, not the rate.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView,
                               boolean isChecked) {
    if (buttonView.getId() == R.id.togglebutton) {
      if (isChecked) {
        refreshRateSeekBar.setEnabled(true);
        int time = (int) refreshRate;
        int minuteVal = time / 60;

        if ((time % 60) < 30) {
          refreshRate = minuteVal * 60;
          refreshRateText.setText(minuteVal + " " + getString(R.string.minutes)
              + " ");
        } else {
          refreshRate = minuteVal * 60 + 30;
          refreshRateText.setText(minuteVal + " " + getString(R.string.minutes)
              + " 30 " + getString(R.string.seconds));
        }
        prefsEditor.putBoolean("autoUpdate", true);
      } else {
        refreshRateText.setText(R.string.manual);
        refreshRateSeekBar.setEnabled(false);
        prefsEditor.putBoolean("autoUpdate", false);
      }
    }
  }

  public void onFocusChange(View view, boolean hasFocus) {
    // When the bar loses focus, it is relabelled and the rate staged, rounded the same way as in
    // RefreshRateSeekBarListener.
    if (view.getId() == R.id.seekBar1) {
      if (!hasFocus) {
        int minuteVal = getRefreshSeconds() / 60;
        if (getRefreshSeconds() % 60 < 30)
          refreshRateText.setText(minuteVal + " " + getString(R.string.minutes)
              + " ");
        else
          refreshRateText.setText(minuteVal + " " + getString(R.string.minutes)
              + " 30 " + getString(R.string.seconds));
        refreshRate = (minuteVal * 60)
            + (getRefreshSeconds() % 60 < 30 ? 0 : 30);
        // Only staged in the editor; nothing is written until commit in onPause().
        prefsEditor.putFloat("refreshRate", refreshRate);
      }
    }

  }

  @Override
  public void onResume() {
    Locale.setDefault(CommonValues.getLocale(getActivity()));

    autoUpdateToggle.setChecked(autoUpdate);
    refreshRateSeekBar.setEnabled(autoUpdate);
    updateRefreshRateLabel((int) savedRefreshRate);
    // Overrides the label that updateRefreshRateLabel just wrote.
    if (!autoUpdate) {
      refreshRateSeekBar.setEnabled(false);
      refreshRateText.setText(R.string.manual);
    }

    // A timePref outside 1 to 3 leaves every time button unchecked.
    switch (timePref) {
    case timeValueOne:
      timeOneButton.setChecked(true);
      break;
    case timeValueTwo:
      timeTwoButton.setChecked(true);
      break;
    case timeValueThree:
      timeThreeButton.setChecked(true);
      break;
    default:
      break;
    }

    switch (colorSchemeStyle) {
    case 1:
      colorSchemeFirstButton.setChecked(true);
      colorSchemeSecondButton.setChecked(false);
      break;
    case 2:
      colorSchemeFirstButton.setChecked(false);
      colorSchemeSecondButton.setChecked(true);
      break;
    case 0:
      // With no stored scheme, Simplified or Traditional Chinese gets the second button and every
      // other language the first.
      String language = getString(R.string.language);

      if (CommonData.langSimplifiedChinese.equals(language)
          || CommonData.langTraditionalChinese.equals(language)) {
        colorSchemeFirstButton.setChecked(false);
        colorSchemeSecondButton.setChecked(true);
      } else {
        colorSchemeFirstButton.setChecked(true);
        colorSchemeSecondButton.setChecked(false);
      }
      break;
    default:
      break;
    }

    // Attached only after the buttons have been set from preferences, so restoring the saved state
    // does not mark the scheme as changed.
    CompoundButton.OnCheckedChangeListener colorSchemeChangedListener = new ColorSchemeCheckedListener(this);
    colorSchemeFirstButton
        .setOnCheckedChangeListener(colorSchemeChangedListener);
    colorSchemeSecondButton
        .setOnCheckedChangeListener(colorSchemeChangedListener);

    super.onResume();
  }

  @Override
  public void onPause() {
    prefsEditor.putBoolean("autoUpdate", autoUpdateToggle.isChecked());
    int selectedId = timeGroup.getCheckedRadioButtonId();
    switch (selectedId) {
    case R.id.everySixHours:
      timePref = timeValueOne;
      break;
    case R.id.everyTwentyFourHours:
      timePref = timeValueTwo;
      break;
    case R.id.perfHistory:
      timePref = timeValueThree;
      break;
    // With no checked button, the loaded timePref is kept.
    default:
      break;
    }
    prefsEditor.putInt("timePref", timePref);

    // An unchanged scheme rewrites the loaded style, so 0 stays 0 and the language-based choice
    // still applies next time.
    if (colorSchemeChanged) {
      selectedId = colorSchemeGroup.getCheckedRadioButtonId();
      switch (selectedId) {
      case R.id.greenRedScheme:
        colorSchemeStyle = 2;
        break;
      case R.id.redGreenScheme:
        colorSchemeStyle = 1;
        break;
      default:
        break;
      }
    }

    prefsEditor.putInt("colorSchemeStyle", colorSchemeStyle);
    // commit writes synchronously, before the pause completes.
    prefsEditor.commit();
    super.onPause();
  }
}
