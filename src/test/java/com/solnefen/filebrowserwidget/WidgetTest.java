/*
 * Robolectric tests of the list and grid widgets, from their first listing through row taps, the
 * up and reload buttons and the colour and text-size settings. setUp points external storage at a
 * temporary folder with two files and two folders, one of which holds a file, and the expected
 * listing puts folders before files. Each test places a widget and reads it back through the
 * HomeScreen helpers, which give its row names, its rendered view and the text of its views. Rows
 * are checked by position, so any change to ordering shows up in several tests.
 */
package com.solnefen.filebrowserwidget;

import static com.solnefen.filebrowserwidget.HomeScreen.names;
import static com.solnefen.filebrowserwidget.HomeScreen.place;
import static com.solnefen.filebrowserwidget.HomeScreen.show;
import static com.solnefen.filebrowserwidget.HomeScreen.tap;
import static com.solnefen.filebrowserwidget.HomeScreen.tapRow;
import static com.solnefen.filebrowserwidget.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.Host.class)
public class WidgetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = folder.getRoot();
        // Set before anything is placed, since a new widget opens in external storage.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        new File(root, "b.txt").createNewFile();
        new File(root, "zeta").mkdir();
        new File(root, "Alpha").mkdir();
        new File(root, "a.TXT").createNewFile();
        new File(root, "zeta/inner.txt").createNewFile();
    }

    @Test
    public void listWidgetShowsTheFolderWithTheSettings() {
        // Written before place so that the first rendering uses them: green text, a blue
        // background and small, which textSizeSettingMapsToSp maps to 12 sp.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.key_text_color), Color.GREEN)
                .putInt(app.getString(R.string.key_background_color), Color.BLUE)
                .putString(app.getString(R.string.key_text_size), "small").commit();
        int id = place(FileBrowserListWidgetProvider.class, R.layout.widget_listview_layout);

        // Folders come first (Alpha, zeta), then files (a.TXT, b.txt).
        assertEquals("[Alpha, zeta, a.TXT, b.txt]", names(id).toString());
        View widget = show(id);
        assertEquals(root.getAbsolutePath(), text(widget, R.id.txt_title));
        // The empty view's text stays blank while the folder has rows.
        assertEquals("", text(widget, R.id.empty));
        AbsListView collection = widget.findViewById(R.id.remote_adapter_view);
        assertEquals(Color.BLUE, ((ColorDrawable) collection.getBackground()).getColor());
        TextView name = collection.getChildAt(0).findViewById(R.id.txt_name);
        assertEquals(Color.GREEN, name.getCurrentTextColor());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                app.getResources().getDisplayMetrics()), name.getTextSize(), 0.01);
    }

    @Test
    public void gridWidgetShowsTheFolderInAGrid() {
        int id = place(FileBrowserGridWidgetProvider.class, R.layout.widget_gridview_layout);

        View widget = show(id);
        assertTrue(widget.findViewById(R.id.remote_adapter_view) instanceof GridView);
        assertEquals("[Alpha, zeta, a.TXT, b.txt]", names(id).toString());
        assertEquals(root.getAbsolutePath(), text(widget, R.id.txt_title));
    }

    @Test
    public void rowsShowThumbnailsForImagesAndIconsForTheRest() throws Exception {
        // Registering png as an image type lets the widget treat pic.png as an image.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        FileOutputStream out = new FileOutputStream(new File(root, "pic.png"));
        // A real 16 by 16 PNG, so that the file can be decoded.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        int id = place(FileBrowserListWidgetProvider.class, R.layout.widget_listview_layout);

        AbsListView collection = show(id).findViewById(R.id.remote_adapter_view);
        // With pic.png added the rows are Alpha, zeta, a.TXT, b.txt, pic.png, so row 0 is a
        // folder, row 2 a file and row 4 the image.
        assertEquals(R.drawable.ic_folder, shadowOf(((ImageView) collection.getChildAt(0)
                .findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_file, shadowOf(((ImageView) collection.getChildAt(2)
                .findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("pic.png", text(collection.getChildAt(4), R.id.txt_name));
        ImageView thumbnail = collection.getChildAt(4).findViewById(R.id.img_icon);
        // -1 means the drawable was not made from a resource, so row 4 shows a thumbnail instead
        // of an icon.
        assertEquals(-1, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyFolderShowsTheEmptyText() {
        // Alpha has no entries, so the widget opens on an empty folder.
        ShadowEnvironment.setExternalStorageDirectory(new File(root, "Alpha").toPath());
        int id = place(FileBrowserListWidgetProvider.class, R.layout.widget_listview_layout);

        assertEquals("[]", names(id).toString());
        // The empty text appears only when the folder has no rows.
        assertEquals(app.getString(R.string.empty), text(show(id), R.id.empty));
    }

    @Test
    public void tappingAFolderOpensItAtTheTop() {
        int id = place(FileBrowserListWidgetProvider.class, R.layout.widget_listview_layout);

        tapRow(id, "zeta", R.id.root);

        // The opened folder lists only its own file, and the title follows it.
        assertEquals("[inner.txt]", names(id).toString());
        assertEquals(new File(root, "zeta").getAbsolutePath(), text(show(id), R.id.txt_title));
    }

    @Test
    public void aNewFolderReportsNoRowsOnceSoTheListStartsAtTheTop() {
        int id = place(FileBrowserListWidgetProvider.class, R.layout.widget_listview_layout);
        // The factory for this widget, taken from HomeScreen.sFactories so the test can drive it
        // directly.
        RemoteViewsFactory factory = HomeScreen.sFactories.get(id);
        // Changes the folder without a tap, so the next two refreshes are the first after the
        // change.
        FileBrowserWidgetService.setDirectory(id, new File(root, "zeta").getAbsolutePath(), app);

        // The first refresh after a folder change must report 0 rows while keeping the empty text
        // blank, and only the second may report zeta's one file; this is how the list starts again
        // at the top.
        factory.onDataSetChanged();
        assertEquals(0, factory.getCount());
        assertEquals("", text(show(id), R.id.empty));
        factory.onDataSetChanged();
        assertEquals(1, factory.getCount());
    }

    @Test
    public void tappingAFileOpensItInAViewer() {
        int id = place(FileBrowserListWidgetProvider.class, R.layout.widget_listview_layout);
        // Maps txt to text/plain so the viewer intent gets a type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");

        tapRow(id, "b.txt", R.id.root);

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data is a file Uri built from the absolute path.
        assertEquals(Uri.parse("file://" + new File(root, "b.txt").getAbsolutePath()), view.getData());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void tappingAFileWithNoViewerShowsAToast() {
        int id = place(FileBrowserListWidgetProvider.class, R.layout.widget_listview_layout);
        // checkActivities(true) makes startActivity throw when no activity can handle the intent,
        // so the widget has to report it with a toast.
        shadowOf(app).checkActivities(true);

        tapRow(id, "b.txt", R.id.root);

        assertEquals("No activity found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upOpensTheParentAndReloadReadsTheFolderAgain() throws Exception {
        int id = place(FileBrowserListWidgetProvider.class, R.layout.widget_listview_layout);
        tapRow(id, "zeta", R.id.root);

        // Added after zeta was listed; the reload must list it next to inner.txt.
        new File(root, "zeta/new.txt").createNewFile();
        tap(id, R.id.img_reload);
        assertEquals("[inner.txt, new.txt]", names(id).toString());

        // Up from zeta goes to its parent, the storage root, and lists it again in full.
        tap(id, R.id.img_up);
        assertEquals(root.getAbsolutePath(), text(show(id), R.id.txt_title));
        assertEquals("[Alpha, zeta, a.TXT, b.txt]", names(id).toString());
    }

    @Test
    public void upAtTheFilesystemRootGoesBackToExternalStorage() {
        int id = place(FileBrowserListWidgetProvider.class, R.layout.widget_listview_layout);
        // The filesystem root has no parent, so up must fall back to external storage.
        FileBrowserWidgetService.setDirectory(id, "/", app);

        tap(id, R.id.img_up);

        assertEquals(root.getAbsolutePath(), text(show(id), R.id.txt_title));
    }

    @Test
    public void textSizeSettingMapsToSp() {
        String key = app.getString(R.string.key_text_size);
        // With nothing stored the size is 16 sp; small gives 12 and large gives 20.
        assertEquals(16, FileBrowserWidgetViewsFactory.getTextSize(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, "small").commit();
        assertEquals(12, FileBrowserWidgetViewsFactory.getTextSize(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, "large").commit();
        assertEquals(20, FileBrowserWidgetViewsFactory.getTextSize(app));
    }
}
