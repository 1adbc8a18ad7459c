/*
 * Robolectric tests of the widget's options popup and settings screens, run against a list widget
 * whose external storage is a temporary folder holding sub/file.txt. Tapping the widget icon must
 * start OptionsActivity, whose dialog offers home and settings, and either choice must finish the
 * popup. The theme test walks MainPreferenceActivity's headers to the theme page, picks a colour
 * and a text size through the preference dialogs, then reloads the widget and reads the first
 * row's styling. Many steps idle the main looper so that work posted by a click has run before
 * anything is asserted.
 */
package com.solnefen.filebrowserwidget;

import static com.solnefen.filebrowserwidget.HomeScreen.place;
import static com.solnefen.filebrowserwidget.HomeScreen.show;
import static com.solnefen.filebrowserwidget.HomeScreen.tap;
import static com.solnefen.filebrowserwidget.HomeScreen.tapRow;
import static com.solnefen.filebrowserwidget.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnefen.filebrowserwidget.activity.ConfigurationActivity;
import com.solnefen.filebrowserwidget.activity.MainPreferenceActivity;
import com.solnefen.filebrowserwidget.activity.OptionsActivity;
import com.solnefen.filebrowserwidget.fragment.pref.ThemePreferenceFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.Host.class)
public class SettingsTest {

    /**
     * A fresh folder for each test, so every test starts from the same small tree.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * Widget id returned by place in setUp; every HomeScreen helper addresses the widget by it.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This must come before place at the end of setUp, because the widget's first listing and
        // title are taken from external storage.
        ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
        // sub holds one file so that tapping it moves the widget away from the root before the
        // home button is tried.
        folder.newFolder("sub");
        folder.newFile("sub/file.txt");
        id = place(FileBrowserListWidgetProvider.class, R.layout.widget_listview_layout);
    }

    /** Taps the widget icon and shows the options popup that it opens. */
    private ActivityController<OptionsActivity> openOptions() {
        tap(id, R.id.img_icon);
        // Pops the intent that the icon tap started, so the popup is built from the widget's own
        // intent rather than a hand-made one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, after which the popup dialog is showing and callers
        // can reach it through ShadowDialog.getLatestDialog.
        return Robolectric.buildActivity(OptionsActivity.class, intent).setup();
    }

    @Test
    public void homeTakesTheWidgetBackToExternalStorage() {
        // Entering sub first makes the return to the root visible in the title.
        tapRow(id, "sub", R.id.root);
        ActivityController<OptionsActivity> options = openOptions();

        ShadowDialog.getLatestDialog().findViewById(R.id.txt_home).performClick();
        // Idling lets any work the click posted finish before the title is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Home must lead back to the folder set as external storage in setUp.
        assertEquals(folder.getRoot().getAbsolutePath(), text(show(id), R.id.txt_title));
        assertTrue(options.get().isFinishing());
    }

    @Test
    public void optionsShowWhenTheHostGivesNoBounds() {
        tap(id, R.id.img_icon);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Clearing the source bounds checks that the dialog still shows when the launching intent
        // carries none.
        intent.setSourceBounds(null);
        Robolectric.buildActivity(OptionsActivity.class, intent).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsOpensTheSettingsScreen() {
        ActivityController<OptionsActivity> options = openOptions();

        ShadowDialog.getLatestDialog().findViewById(R.id.txt_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The settings screen is read from the options activity's own started intents, not the
        // application's.
        assertEquals(MainPreferenceActivity.class.getName(),
                shadowOf(options.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(options.get().isFinishing());
    }

    @Test
    public void themeChosenInTheSettingsIsWhatTheRowsUse() {
        Activity settings = Robolectric.setupActivity(MainPreferenceActivity.class);
        ListView headers = ((PreferenceActivity) settings).getListView();
        // Exactly three headers, in this order; index 1 is the theme page opened below.
        assertEquals(3, headers.getCount());
        String[] titles = {"General", "Theme", "Advanced"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((PreferenceActivity.Header) headers.getItemAtPosition(i))
                    .getTitle(app.getResources()));
        }
        ((PreferenceActivity) settings).onHeaderClick((PreferenceActivity.Header) headers.getItemAtPosition(1), 1);
        // Idling lets the fragment transaction from the header click commit, so the page is
        // attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Only one fragment is expected, so index 0 is the page the header opened.
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        assertTrue(page instanceof ThemePreferenceFragment);

        // Green and Large are labels in the preferences' dialogs; once both are stored, the reload
        // rebuilds the rows with them.
        choose(page, R.string.key_text_color, "Green");
        choose(page, R.string.key_text_size, "Large");
        tap(id, R.id.img_reload);

        AbsListView collection = show(id).findViewById(R.id.remote_adapter_view);
        TextView name = collection.getChildAt(0).findViewById(R.id.txt_name);
        assertEquals(Color.GREEN, name.getCurrentTextColor());
        // Large must come out as 20 sp, converted to pixels with the device's display metrics
        // before comparing.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                app.getResources().getDisplayMetrics()), name.getTextSize(), 0.01);
    }

    /** Taps the preference with the given key and picks the item shown as label in its dialog. */
    private void choose(PreferenceFragment page, int key, String label) {
        // PreferenceFragment lays its preferences out in android.R.id.list; each item is a
        // Preference whose key is matched against the resource string.
        ListView list = page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // When no key matches nothing is clicked, and getLatestAlertDialog below then returns
            // whatever alert dialog was shown last, if any.
            if (((android.preference.Preference) list.getItemAtPosition(i)).getKey().equals(app.getString(key))) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Runs the click's posted work so that the preference's dialog is showing before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = dialog.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(label)) {
                // A label that matches no item leaves the setting unchanged.
                dialog.clickOnItem(i);
            }
        }
        // Runs what the item click posted before the caller goes on to reload the widget.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configurationScreenReadsTheWidgetId() {
        Intent intent = new Intent(app, ConfigurationActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42);
        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class, intent)
                .setup().get();

        // The id passed as EXTRA_APPWIDGET_ID must be stored in the activity's mAppWidgetId field,
        // read here by reflection.
        assertEquals(42, (int) org.robolectric.util.ReflectionHelpers.getField(configuration, "mAppWidgetId"));
        // One child under the content frame shows that the activity set a content view.
        assertEquals(1, ((android.view.ViewGroup) configuration.findViewById(android.R.id.content)).getChildCount());
    }
}
