/*
 * Base activity that adds a three-item options menu (feedback, settings, about) and keeps a
 * selection counter stored as a float under "totalSelectedCounter" in "MySettingsPrefs". The
 * counter is static and starts at -5; any negative value means it is not loaded, so
 * toggleSelection loads it from preferences on first use and saveCounter never writes a negative
 * value. Before the menu is built, reflection sets ViewConfiguration's sHasPermanentMenuKey to
 * false, and any failure there is ignored.
 */
package com.seltania.android.free.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.seltania.android.free.activities.settings.SettingsActivity;
import com.seltania.android.free.activities.utils.ApplicationResources;

import java.lang.reflect.Field;

public class MenuActivity extends TrackedActivity
{
  /**
   * Static, so every instance of this class and its subclasses shares one value.
   */
  private static float selectedCounter = -5.0F;

  protected synchronized void loadCounter()
  {
    // Falls back to 9 when nothing is stored yet.
    selectedCounter = getSharedPreferences("MySettingsPrefs", Context.MODE_PRIVATE).getFloat("totalSelectedCounter", 9.0F);
  }

  public synchronized void saveCounter()
  {
    if (selectedCounter < 0.0F)
      return;
    SharedPreferences.Editor editor = getSharedPreferences("MySettingsPrefs", Context.MODE_PRIVATE).edit();
    editor.putFloat("totalSelectedCounter", selectedCounter);
    editor.commit();
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    try
    {
      ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if (menuKeyField != null)
      {
        menuKeyField.setAccessible(true);
        menuKeyField.setBoolean(viewConfiguration, false);
      }
    }
    catch (Exception e)
    {
    }
    menu.add(0, 2, 0, R.string.feedback_label).setIcon(android.R.drawable.ic_menu_send);
    menu.add(0, 3, 0, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
    menu.add(0, 4, 0, R.string.about_seltania_label).setIcon(android.R.drawable.ic_menu_info_details);
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    // Unknown ids return false so default handling continues; case 4 leaves the switch and reaches
    // the About screen below.
    default:
      return false;
    case 2:
      startActivity(new Intent(this, FeedbackTabAct.class));
      return true;
    case 3:
      startActivity(new Intent(this, SettingsActivity.class));
      return true;
    case 4:
    }
    startActivity(new Intent(this, AboutSeltaniaAct.class));
    return true;
  }

  /**
   * Returns true only when an increment succeeds. With a limit of 10 and a counter of 9, an
   * increment gives 10, saves it and returns true; the next increment shows the alert, keeps 10
   * and returns false. A decrement has no lower bound and returns false; from 0 it gives -1, which
   * is not saved, so the next call reloads the stored value.
   */
  public synchronized boolean toggleSelection(boolean increment) 
	{
		boolean checked = false;
		if(selectedCounter < 0 )
			loadCounter();
		if(increment){
			if(selectedCounter < ApplicationResources.getSmallSize()){
				selectedCounter += 1;			
				saveCounter();
				checked = true;
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alert.setMessage(getString(R.string.alert));
				alert.create().show();
			}
		} else {
			selectedCounter -= 1;
			saveCounter();
		}
		return checked;
	}
}
