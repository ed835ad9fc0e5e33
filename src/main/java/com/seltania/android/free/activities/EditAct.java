package com.seltania.android.free.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

/**
 * Editor for the home screen selections: a mining stocks tab and an indices tab, with an add
 * button that only the mining stocks tab uses and a done button that closes the editor.
 */
public class EditAct extends TabActivity {

	/**
	 * Set when opened from the first-run configuration, which has already finished; done then
	 * starts the home screen instead of leaving the app.
	 */
	boolean returnToHome = false;
	View addButton;
	private View doneButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_act);

		// Read once at creation; later intents do not change it.
		returnToHome = getIntent().getBooleanExtra("isFromConfigHome", false);

		addButton = findViewById(R.id.edit_add_button);
		doneButton = findViewById(R.id.edit_done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// When the flag is set, the home screen is started before this screen finishes, so the
				// user lands there instead of the previous screen.
				if (returnToHome) {
					startActivity(new Intent(EditAct.this, HomeAct.class));
				}
				finish();
			}
		});

		TabHost tabHost = getTabHost();

		// The mining tab is embedded, so "fromMarket" stays unset and it hides its own add button
		// and ad.
		Intent miningIntent = new Intent(this, EditMiningTabAct.class);
		tabHost.addTab(tabHost.newTabSpec("mining_stocks")
				.setIndicator(getString(R.string.edit_tab_mining_stocks))
				.setContent(miningIntent));

		// The indices tab reads "isFromConfigHome" from its own intent, so the flag is passed on.
		Intent indicesIntent = new Intent(this, EditIndicesTabAct.class);
		// Defaults to false, like returnToHome, when the extra is absent.
		indicesIntent.putExtra("isFromConfigHome", getIntent().getBooleanExtra("isFromConfigHome", false));
		tabHost.addTab(tabHost.newTabSpec("indices")
				.setIndicator(getString(R.string.edit_tab_indices))
				.setContent(indicesIntent));

		TabHost.OnTabChangeListener tabListener = new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabString) {
				// Only the mining stocks tab shows the add button; it opens the add screen with request
				// code 786.
				if (tabString.equals("mining_stocks")) {
					addButton.setVisibility(View.VISIBLE);
					addButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							startActivityForResult(new Intent(EditAct.this, AddMiningStocksAct.class), 786);
						}
					});
				} else {
					// INVISIBLE keeps the button's layout space on the other tabs.
					addButton.setVisibility(View.INVISIBLE);
				}
			}
		};
		tabHost.setOnTabChangedListener(tabListener);
		// onTabChanged is not called for the first tab, so the add button is set up here once.
		tabListener.onTabChanged(tabHost.getCurrentTabTag());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1122 from the add screen means a stock was saved; the mining tab reloads it
		// from the preferences when it resumes, so only the list is redrawn here.
		if (requestCode == 786 && resultCode == 1122) {
			// The adapter is a static field of the mining tab and is null until that tab has built
			// its list.
			if (EditMiningTabAct.adapter != null)
				EditMiningTabAct.adapter.notifyDataSetChanged();
		}
		// super is called for every request and result code, not only for the add screen.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
