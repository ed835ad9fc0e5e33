/*
 * Drives the notification-settings spinners: each apply*Mode method reloads the type, currency,
 * unit, value-format and direction spinners with the lists for one market mode. Spinners a mode
 * does not use are reset to position 0 with their listener detached. Preselected positions come
 * from the UpdateNotificationConfig singleton, which the controller also keeps. When
 * typeValChanged is true, the type spinner keeps its current items and selection, and only the
 * other spinners are reloaded.
 */
package com.seltania.android.free.activities.settings.spinner.utils;

import android.content.Context;
import android.view.View;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;
import com.seltania.android.free.activities.settings.NotificationSettingsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpinnerController {
	/**
	 * Called with the new position and the row view whenever a wrapped spinner's selection
	 * changes.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(int position, View view);
	}

	public TypeSpinner typeSpinner;
	public CurrencySpinner currencySpinner;
	public CategorySpinner categorySpinner;
	public ValueFormatSpinner valueFormatSpinner;
	private DirectionSpinner directionSpinner;
	private UOMSpinner uomSpinner;
	private Context context;
	private UpdateNotificationConfig notificationConfig;

	/**
	 * Only the category and refresh-rate spinners are filled here. The others stay empty until an
	 * apply*Mode method runs. refreshRateSpinner is not kept as a field.
	 */
	public SpinnerController(Context context, CategorySpinner categorySpinner, TypeSpinner typeSpinner, CurrencySpinner currencySpinner, UOMSpinner uomSpinner, ValueFormatSpinner valueFormatSpinner, DirectionSpinner directionSpinner, RefreshTimerSpinner refreshRateSpinner) {
		this.context = context;
		this.typeSpinner = typeSpinner;
		this.currencySpinner = currencySpinner;
		this.uomSpinner = uomSpinner;
		this.valueFormatSpinner = valueFormatSpinner;
		this.directionSpinner = directionSpinner;
		this.categorySpinner = categorySpinner;
		this.notificationConfig = UpdateNotificationConfig.getInstance();

		categorySpinner.loadCategories(R.array.category_list);
        refreshRateSpinner.setResourceItems(R.array.notification_refresh_rates, UpdateNotificationConfig.getInstance().getRefreshRate());
	}

    public void applyBaseMetalsMode(boolean typeValChanged) {
        if (!typeValChanged) {
           typeSpinner.loadTypes(R.array.type_for_price);
        }
        // Currency, units, value format and direction are reloaded even when typeValChanged skips
        // the type list.
        currencySpinner.setCurrency(R.array.currency_list, NotificationSettingsFragment.iconIds);
        uomSpinner.loadUnits(R.array.uom_list);
        valueFormatSpinner.loadValueFormats(R.array.value_format_for_price);
        // reset leaves directions at position 0 and stops forwarding their selections.
        directionSpinner.reset();
    }

    /**
     * Same sequence as the base-metals mode, but with the volume type list and volume units.
     */
    public void applyPreciousMetalsMode(boolean typeValChanged) {
        if (!typeValChanged) {
            typeSpinner.loadTypes(R.array.type_for_volume);
        }
        currencySpinner.setCurrency(R.array.currency_list, NotificationSettingsFragment.iconIds);
        uomSpinner.loadUnits(R.array.uom_list_volume);
        valueFormatSpinner.loadValueFormats(R.array.value_format_for_price);
        directionSpinner.reset();
    }

    public void applyCurrenciesMode(boolean typeValChanged) {
        if (!typeValChanged) {
            // Currencies mode drops the first icon, so icon index 0 pairs with the first currency
            // type. For example, icons {a,b,c} become {b,c}.
            typeSpinner.setType(R.array.type_for_percent, Arrays.copyOfRange(NotificationSettingsFragment.iconIds, 1, NotificationSettingsFragment.iconIds.length));
        }
        // Modes that reset the currency and unit spinners leave them at position 0 with no
        // listener.
        currencySpinner.reset();
        uomSpinner.reset();
        valueFormatSpinner.loadValueFormats(R.array.value_format_for_percents);
        directionSpinner.loadDirections(R.array.direction_list);
    }

    public void applyOilMode(boolean typeValChanged) {
        // The oil type list has a single entry, which comes from a string resource.
        List items = new ArrayList();
        items.add(context.getString(R.string.seltania_gold_report_list));
        if (!typeValChanged) {
            // Passing a custom layout id disables the type spinner, so this single entry cannot be
            // changed by the user.
            typeSpinner.setItemsWithLayout(items, null, R.layout.custom_spinner_row, UpdateNotificationConfig.getInstance().getType());
        }
        currencySpinner.setCurrency(R.array.currency_list, NotificationSettingsFragment.iconIds);
        uomSpinner.reset();
        valueFormatSpinner.loadValueFormats(R.array.value_format_for_date);
        directionSpinner.reset();
    }

    /**
     * Uses the change-type list, resets currency, units and direction, and shows date value
     * formats.
     */
    public void applyIndicesMode(boolean typeValChanged) {
        if (!typeValChanged) {
            typeSpinner.loadTypes(R.array.type_for_change);
        }
        currencySpinner.reset();
        uomSpinner.reset();
        valueFormatSpinner.loadValueFormats(R.array.value_format_for_date);
        directionSpinner.reset();
    }

    public void applyMiningStocksMode(boolean typeValChanged) {
        // Each stored entry is expected as "name, symbol". tokens[1] needs at least one comma in
        // every entry.
        List miningCompanies = Arrays.asList(notificationConfig.getMiningStocks());
        List stockOptions = new ArrayList();
        for (int i = 0; i < miningCompanies.size(); i++) {
            String token = (String) miningCompanies.get(i);
            String[] tokens = token.split(",");
            // Dots are removed first, so suffixes are normalised. For example, "North Ridge Corp,
            // NRC" gives "North Ridge Corp." and "Delta Co" gives "Delta Co. ", which the trim
            // below tidies.
            String companyName = tokens[0].trim().replace(".", "").replaceAll(" [Cc][Oo]$", " Co. ").replaceAll(" [Ii][Nn][Cc]$", " Inc.").replaceAll(" [Cc][Oo][Rr][Pp]$", " Corp.").replaceAll(" [Ll][Tt][Dd]$", " Ltd.");
            // Shown as symbol first, for example "NRC, North Ridge Corp.".
            stockOptions.add(tokens[1].trim() + ", " + companyName.trim());
        }

        if (!typeValChanged) {
            typeSpinner.setItems(stockOptions, UpdateNotificationConfig.getInstance().getType());
        }
        currencySpinner.reset();
        uomSpinner.reset();
        valueFormatSpinner.loadValueFormats(R.array.value_format_for_price);
        directionSpinner.reset();
    }
}
