/*
 * Binds the views of NotificationSettingsFragment's layout to its fields and routes their clicks
 * to its handler methods, through ButterKnife's Injector interface. ButterKnife.inject(this,
 * rootView) in the fragment's onCreateView reaches inject. For each binding, inject finds a view
 * by numeric id under source and casts it into a field. For handler views it also sets a listener
 * that forwards the click. reset sets every bound field back to null. Because the fragment's
 * methods read these fields, inject has to run right after inflation, before anything else touches
 * them.
 */
package com.seltania.android.free.activities.settings;

import butterknife.ButterKnife;

/**
 * The type parameter ties this injector to NotificationSettingsFragment. Because both classes
 * share a package, target gives direct access to the fragment's package-private view fields and
 * handler methods. If any of those fields or handlers became private, this class would no longer
 * compile.
 */
public class NotificationSettingsFragment$$ViewInjector implements ButterKnife.Injector<NotificationSettingsFragment>
{
    @Override
    public void inject(final ButterKnife.Finder finder, final NotificationSettingsFragment target, Object source)
    {
        // Plain bindings take no listener, so the view is found and cast in a single expression.
        target.spinnerCategory = finder.castView(finder.findRequiredView(source, 2131624444, "field 'spinnerCategory'"), 2131624444, "field 'spinnerCategory'");
        target.spinnerType = finder.castView(finder.findRequiredView(source, 2131624446, "field 'spinnerType'"), 2131624446, "field 'spinnerType'");
        target.spinnerCurrency = finder.castView(finder.findRequiredView(source, 2131624458, "field 'spinnerCurrency'"), 2131624458, "field 'spinnerCurrency'");
        target.spinnerUOM = finder.castView(finder.findRequiredView(source, 2131624462, "field 'spinnerUOM'"), 2131624462, "field 'spinnerUOM'");
        target.spinnerRefreshRate = finder.castView(finder.findRequiredView(source, 2131624464, "field 'spinnerRefreshRate'"), 2131624464, "field 'spinnerRefreshRate'");
        target.spinnerValueFormatIcon = finder.castView(finder.findRequiredView(source, 2131624454, "field 'spinnerValueFormatIcon'"), 2131624454, "field 'spinnerValueFormatIcon'");
        target.spinnerDirection = finder.castView(finder.findRequiredView(source, 2131624450, "field 'spinnerDirection'"), 2131624450, "field 'spinnerDirection'");
        target.mLast2DecimalLabel = finder.castView(finder.findRequiredView(source, 2131624437, "field 'mLast2DecimalLabel'"), 2131624437, "field 'mLast2DecimalLabel'");
        target.mLast2IntLabel = finder.castView(finder.findRequiredView(source, 2131624434, "field 'mLast2IntLabel'"), 2131624434, "field 'mLast2IntLabel'");
        // A view that is both a field and a click target is looked up once into view, so the field
        // and the listener hold the same object. onRadioChanged depends on this, because it
        // compares the clicked view with radioLast2int by identity.
        android.view.View view = finder.findRequiredView(source, 2131624432, "field 'radioLast2int' and method 'onRadioChanged'");
        target.radioLast2int = finder.castView(view, 2131624432, "field 'radioLast2int'");
        // DebouncingOnClickListener passes on the first click and ignores further clicks that
        // arrive in the same main-thread cycle. A fast double tap therefore reaches onRadioChanged
        // only once and opens at most one dialog.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                // onRadioChanged receives the plain View and compares it against the three radio
                // fields to learn which one was tapped.
                target.onRadioChanged(clicked);
            }
        });
        // The other two icon choices follow the same pattern, so all three radio buttons share
        // onRadioChanged.
        view = finder.findRequiredView(source, 2131624435, "field 'radioLast2decimal' and method 'onRadioChanged'");
        target.radioLast2decimal = finder.castView(view, 2131624435, "field 'radioLast2decimal'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                target.onRadioChanged(clicked);
            }
        });
        view = finder.findRequiredView(source, 2131624438, "field 'radioNoIcon' and method 'onRadioChanged'");
        target.radioNoIcon = finder.castView(view, 2131624438, "field 'radioNoIcon'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                target.onRadioChanged(clicked);
            }
        });
        // The sticker and boot checkboxes pass their click to handlers whose parameter is typed
        // CheckBox.
        view = finder.findRequiredView(source, 2131624440, "field 'stickerCheckbox' and method 'onStickerCheckbox'");
        target.stickerCheckbox = finder.castView(view, 2131624440, "field 'stickerCheckbox'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                // castParam casts the clicked View to the handler's first parameter type. Its
                // arguments name the listener method, the handler and the parameter positions, so
                // a wrong view type reports exactly where the cast failed.
                target.onStickerCheckbox((android.widget.CheckBox) finder.castParam(clicked, "doClick", 0, "onStickerCheckbox", 0));
            }
        });
        // These chart views are bound but never clicked. The fragment hands chartProgressBar,
        // chartImage and noConnectionError to ImageDownloadTask.
        target.chartContainer = finder.castView(finder.findRequiredView(source, 2131624465, "field 'chartContainer'"), 2131624465, "field 'chartContainer'");
        target.chartImage = finder.castView(finder.findRequiredView(source, 2131624107, "field 'chartImage'"), 2131624107, "field 'chartImage'");
        target.chartProgressBar = finder.castView(finder.findRequiredView(source, 2131624109, "field 'chartProgressBar'"), 2131624109, "field 'chartProgressBar'");
        target.noConnectionError = finder.castView(finder.findRequiredView(source, 2131624108, "field 'noConnectionError'"), 2131624108, "field 'noConnectionError'");
        target.chartHeader = finder.castView(finder.findRequiredView(source, 2131624094, "field 'chartHeader'"), 2131624094, "field 'chartHeader'");
        target.durationRadioGroup = finder.castView(finder.findRequiredView(source, 2131624096, "field 'durationRadioGroup'"), 2131624096, "field 'durationRadioGroup'");
        // bootCompleteCheckbox is bound and wired here even though onCreateView hides it.
        // onBootCheckboxChanged writes its checked state to prefs.
        view = finder.findRequiredView(source, 2131624441, "field 'bootCompleteCheckbox' and method 'onBootCheckboxChanged'");
        target.bootCompleteCheckbox = finder.castView(view, 2131624441, "field 'bootCompleteCheckbox'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                target.onBootCheckboxChanged((android.widget.CheckBox) finder.castParam(clicked, "doClick", 0, "onBootCheckboxChanged", 0));
            }
        });
        target.mProgressLayout = finder.castView(finder.findRequiredView(source, 2131624467, "field 'mProgressLayout'"), 2131624467, "field 'mProgressLayout'");
        // For this view only a click binding is made and no field is set.
        view = finder.findRequiredView(source, 2131624466, "method 'onDoneButton'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                target.onDoneButton(clicked);
            }
        });
        // Each of the eight duration radio buttons forwards to onDurationChanged, which reads the
        // duration string from the button's tag.
        view = finder.findRequiredView(source, 2131624097, "method 'onDurationChanged'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                target.onDurationChanged((android.widget.RadioButton) finder.castParam(clicked, "doClick", 0, "onDurationChanged", 0));
            }
        });
        view = finder.findRequiredView(source, 2131624098, "method 'onDurationChanged'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                target.onDurationChanged((android.widget.RadioButton) finder.castParam(clicked, "doClick", 0, "onDurationChanged", 0));
            }
        });
        view = finder.findRequiredView(source, 2131624099, "method 'onDurationChanged'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                target.onDurationChanged((android.widget.RadioButton) finder.castParam(clicked, "doClick", 0, "onDurationChanged", 0));
            }
        });
        view = finder.findRequiredView(source, 2131624100, "method 'onDurationChanged'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                target.onDurationChanged((android.widget.RadioButton) finder.castParam(clicked, "doClick", 0, "onDurationChanged", 0));
            }
        });
        view = finder.findRequiredView(source, 2131624101, "method 'onDurationChanged'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                target.onDurationChanged((android.widget.RadioButton) finder.castParam(clicked, "doClick", 0, "onDurationChanged", 0));
            }
        });
        view = finder.findRequiredView(source, 2131624103, "method 'onDurationChanged'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                target.onDurationChanged((android.widget.RadioButton) finder.castParam(clicked, "doClick", 0, "onDurationChanged", 0));
            }
        });
        view = finder.findRequiredView(source, 2131624104, "method 'onDurationChanged'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                target.onDurationChanged((android.widget.RadioButton) finder.castParam(clicked, "doClick", 0, "onDurationChanged", 0));
            }
        });
        view = finder.findRequiredView(source, 2131624105, "method 'onDurationChanged'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clicked)
            {
                target.onDurationChanged((android.widget.RadioButton) finder.castParam(clicked, "doClick", 0, "onDurationChanged", 0));
            }
        });
        // periodButtons lists the same eight ids in the same order as the listeners above.
        // refreshChart hides entries by index, so [0], [1] and [7] mean the first, second and last
        // of these. Reordering this list changes which buttons refreshChart hides.
        target.periodButtons = ButterKnife.Finder.arrayOf(
            (android.widget.RadioButton) finder.findRequiredView(source, 2131624097, "field 'periodButtons'"),
            (android.widget.RadioButton) finder.findRequiredView(source, 2131624098, "field 'periodButtons'"),
            (android.widget.RadioButton) finder.findRequiredView(source, 2131624099, "field 'periodButtons'"),
            (android.widget.RadioButton) finder.findRequiredView(source, 2131624100, "field 'periodButtons'"),
            (android.widget.RadioButton) finder.findRequiredView(source, 2131624101, "field 'periodButtons'"),
            (android.widget.RadioButton) finder.findRequiredView(source, 2131624103, "field 'periodButtons'"),
            (android.widget.RadioButton) finder.findRequiredView(source, 2131624104, "field 'periodButtons'"),
            (android.widget.RadioButton) finder.findRequiredView(source, 2131624105, "field 'periodButtons'")
        );
    }

    /**
     * reset sets each field that inject filled back to null, but leaves the click listeners on the
     * views themselves. After reset, any fragment method that reads these fields finds null.
     */
    @Override
    public void reset(NotificationSettingsFragment target)
    {
        target.spinnerCategory = null;
        target.spinnerType = null;
        target.spinnerCurrency = null;
        target.spinnerUOM = null;
        target.spinnerRefreshRate = null;
        target.spinnerValueFormatIcon = null;
        target.spinnerDirection = null;
        target.mLast2DecimalLabel = null;
        target.mLast2IntLabel = null;
        target.radioLast2int = null;
        target.radioLast2decimal = null;
        target.radioNoIcon = null;
        target.stickerCheckbox = null;
        target.chartContainer = null;
        target.chartImage = null;
        target.chartProgressBar = null;
        target.noConnectionError = null;
        target.chartHeader = null;
        target.durationRadioGroup = null;
        target.bootCompleteCheckbox = null;
        target.mProgressLayout = null;
        // The periodButtons array reference is cleared as a whole; the buttons it held are not
        // touched.
        target.periodButtons = null;
    }
}
