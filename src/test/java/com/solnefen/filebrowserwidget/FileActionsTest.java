/*
 * Robolectric tests that use the file actions as a user of the list widget would. A test taps a
 * row's more part to open the quick-action popup, presses one of its buttons, then works the
 * dialog of the activity that it starts. Each test runs against a temporary folder that is set as
 * external storage and filled in setUp, with a list widget placed through HomeScreen. Its Host
 * shadow reloads the widget's rows when the app reports a data change. Background results are
 * awaited by idling the main looper, and the copy service is run by calling its onHandleIntent
 * directly.
 */
package com.solnefen.filebrowserwidget;

import static com.solnefen.filebrowserwidget.HomeScreen.names;
import static com.solnefen.filebrowserwidget.HomeScreen.place;
import static com.solnefen.filebrowserwidget.HomeScreen.tapRow;
import static com.solnefen.filebrowserwidget.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;

import com.solnefen.filebrowserwidget.activity.ActionBarActivity;
import com.solnefen.filebrowserwidget.activity.CopyFileActivity;
import com.solnefen.filebrowserwidget.activity.DeleteFileActivity;
import com.solnefen.filebrowserwidget.activity.MoveFileActivity;
import com.solnefen.filebrowserwidget.activity.RenameFileActivity;
import com.solnefen.filebrowserwidget.service.CopyFileIntentService;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.Host.class)
public class FileActionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File root;
    /**
     * Widget id from place, used by every row tap and name check.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = folder.getRoot();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Tree: notes.txt of 1536 bytes; photos with a.jpg (1000) and 2024 holding b.jpg (24) and
        // an empty c.jpg; an empty target. photos thus holds three files in all.
        write(new File(root, "notes.txt"), 1536);
        new File(root, "photos/2024").mkdirs();
        write(new File(root, "photos/a.jpg"), 1000);
        write(new File(root, "photos/2024/b.jpg"), 24);
        write(new File(root, "photos/2024/c.jpg"), 0);
        new File(root, "target").mkdir();
        // The widget is placed after storage and files are set, so its first load lists them.
        id = place(FileBrowserListWidgetProvider.class, R.layout.widget_listview_layout);
    }

    static void write(File file, int size) throws IOException {
        // Writes size copies of 'x', so the file is size bytes long in UTF-8 or any other
        // ASCII-compatible charset.
        FileWriter writer = new FileWriter(file);
        for (int i = 0; i < size; i++) {
            writer.write('x');
        }
        writer.close();
    }

    /**
     * Runs the tasks posted to the main looper, including the reload that Host posts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds, for work that runs in the background. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling each round so
        // results posted back to the main thread arrive; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    /** The quick-action popup for a row, opened by its "more" part. */
    private ActivityController<ActionBarActivity> popup(String name) {
        tapRow(id, name, R.id.more_container);
        // The widget tap starts the popup with source bounds; the test builds the activity from
        // that same intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActionBarActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getSourceBounds());
        return Robolectric.buildActivity(ActionBarActivity.class, intent).setup();
    }

    /** Presses a popup button and starts the activity that it starts; the popup finishes. */
    private <T extends Activity> T action(String name, int button, Class<T> activity) {
        ActivityController<ActionBarActivity> popup = popup(name);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
        // Choosing an action must finish the popup.
        assertTrue(popup.get().isFinishing());
        Intent intent = shadowOf(popup.get()).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void popupShowsTheNameAndCountsTheFolderInTheBackground() throws Exception {
        popup("photos");
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("photos", text(dialog.findViewById(android.R.id.content), R.id.txt_title));

        // The size line is filled in the background, so the test waits for the "files" ending;
        // a.jpg, b.jpg and c.jpg make 3.
        await(() -> text(dialog.findViewById(android.R.id.content), R.id.txt_file_size).endsWith("files"));
        String size = text(dialog.findViewById(android.R.id.content), R.id.txt_file_size);
        assertTrue(size, size.endsWith(", 3 files"));
    }

    @Test
    public void popupShowsWhenTheHostGivesNoBounds() {
        tapRow(id, "notes.txt", R.id.more_container);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Bounds are removed to check that the popup still shows without them.
        intent.setSourceBounds(null);
        Robolectric.buildActivity(ActionBarActivity.class, intent).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void popupCountsAgainFromZeroWhenItComesBack() throws Exception {
        ActivityController<ActionBarActivity> popup = popup("photos");
        final View content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        await(() -> text(content, R.id.txt_file_size).endsWith("files"));
        ((android.widget.TextView) content.findViewById(R.id.txt_file_size)).setText("");

        // After the text is cleared, a stop and restart must count the tree again and show 3, not
        // a total added to the earlier one.
        popup.pause().stop().restart().start().resume();

        await(() -> text(content, R.id.txt_file_size).endsWith("files"));
        assertTrue(text(content, R.id.txt_file_size).endsWith(", 3 files"));
    }

    @Test
    public void popupSizeTextUsesBytesUpToOneKiloByte() throws Exception {
        popup("notes.txt");
        final View content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        await(() -> text(content, R.id.txt_file_size).endsWith("file"));
        // 1536 bytes is 1.5 KB; String.format builds the text the same way, so the decimal
        // separator follows the default locale.
        assertEquals(String.format("%.2f KB", 1.5f) + ", 1 file", text(content, R.id.txt_file_size));

        // At exactly 1024 bytes the size is still given in bytes.
        write(new File(root, "notes.txt"), 1024);
        popup("notes.txt");
        final View second = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        await(() -> text(second, R.id.txt_file_size).endsWith("file"));
        assertEquals("1024 bytes, 1 file", text(second, R.id.txt_file_size));
    }

    @Test
    public void shareOffersTheFileToOtherApps() {
        // Registers the txt type so the share intent can carry text/plain.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        ActivityController<ActionBarActivity> popup = popup("notes.txt");

        ShadowDialog.getLatestDialog().findViewById(R.id.img_share).performClick();
        idle();

        Intent chooser = shadowOf(popup.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The file is shared as a file URI built from its absolute path.
        assertEquals(Uri.parse("file://" + new File(root, "notes.txt").getAbsolutePath()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/plain", send.getType());
        assertTrue(popup.get().isFinishing());
    }

    @Test
    public void aFolderWithoutAnExtensionHasTheFolderType() {
        assertEquals("vnd.android.cursor.dir/*", Util.getDataType(new File(root, "photos").getPath()));
    }

    @Test
    public void renameGivesTheFileItsNewNameAndReloadsTheWidget() {
        Activity rename = action("notes.txt", R.id.img_rename, RenameFileActivity.class);
        // The name field starts filled with the current name.
        EditText name = dialog().findViewById(R.id.edit_filename);
        assertEquals("notes.txt", name.getText().toString());

        name.setText("todo.txt");
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(new File(root, "todo.txt").isFile());
        assertFalse(new File(root, "notes.txt").exists());
        assertTrue(names(id).contains("todo.txt"));
        assertTrue(rename.isFinishing());
    }

    @Test
    public void renameRefusesBlankNamesAndReservedCharacters() {
        Activity rename = action("notes.txt", R.id.img_rename, RenameFileActivity.class);
        EditText name = dialog().findViewById(R.id.edit_filename);

        name.setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        // Each refused name shows a toast and leaves the dialog up and the file in place.
        assertEquals("File name cannot be blank", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());

        name.setText("a?b.txt");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("File name cannot contain : / % \\ * < > ? \" |", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertTrue(new File(root, "notes.txt").isFile());
        assertFalse(rename.isFinishing());
    }

    @Test
    public void moveBrowsesFromExternalStorageAndMovesTheFileThere() {
        Activity move = action("notes.txt", R.id.img_move, MoveFileActivity.class);
        ListView picker = dialog().findViewById(R.id.list_view);
        // The picker opens at the external storage root.
        assertEquals(root.getAbsolutePath(), text(dialog().findViewById(android.R.id.content), R.id.txt_path));

        // Root rows list folders first: photos at 0, target at 1, notes.txt at 2. Tapping photos
        // opens it, so row 0 becomes 2024; Up goes back to the root, and tapping target opens it.
        shadowOf(picker).performItemClick(0);
        assertEquals("2024", ((File) picker.getItemAtPosition(0)).getName());
        dialog().findViewById(R.id.img_up).performClick();
        shadowOf(picker).performItemClick(2); // notes.txt, a plain file: the picker stays
        shadowOf(picker).performItemClick(1);
        assertEquals(new File(root, "target").getAbsolutePath(),
                text(dialog().findViewById(android.R.id.content), R.id.txt_path));
        // OK moves the file into the shown folder; the widget then reloads and no longer lists it.
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(new File(root, "target/notes.txt").isFile());
        assertEquals("Move succeeeded", ShadowToast.getTextOfLatestToast());
        assertFalse(names(id).contains("notes.txt"));
        assertTrue(move.isFinishing());
    }

    @Test
    public void aFailedMoveKeepsTheDialogOpen() {
        Activity move = action("notes.txt", R.id.img_move, MoveFileActivity.class);
        // Deleting the source while the dialog is open makes the move fail.
        new File(root, "notes.txt").delete();

        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Move failed", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertFalse(move.isFinishing());
    }

    @Test
    public void deleteRemovesAFolderWithEverythingInIt() {
        action("photos", R.id.img_delete, DeleteFileActivity.class);
        // A folder gets the folder form of the question, with its name filled in.
        assertEquals(app.getString(R.string.delete_folder_msg, "photos"),
                shadowOf(dialog()).getMessage().toString());

        press(DialogInterface.BUTTON_POSITIVE);

        // The whole tree goes, including the non-empty photos/2024.
        assertFalse(new File(root, "photos").exists());
        assertEquals(app.getString(R.string.delete_success_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(names(id).contains("photos"));
    }

    @Test
    public void aFailedDeleteSaysSo() {
        action("notes.txt", R.id.img_delete, DeleteFileActivity.class);
        assertEquals(app.getString(R.string.delete_file_msg, "notes.txt"),
                shadowOf(dialog()).getMessage().toString());
        // Removing the file first makes the delete fail.
        new File(root, "notes.txt").delete();

        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(app.getString(R.string.delete_failed_toast), ShadowToast.getTextOfLatestToast());
    }

    /** The copy popup, its picker opened at the folder with the given path below external storage. */
    private Activity copyInto(String name, String... path) {
        Activity copy = action(name, R.id.img_copy, CopyFileActivity.class);
        ListView picker = dialog().findViewById(R.id.list_view);
        // Each step taps the row of that name in the current folder; a missing name, or a plain
        // file, leaves the picker where it is, so with no steps it stays at the root.
        for (String step : path) {
            for (int i = 0; i < picker.getCount(); i++) {
                if (((File) picker.getItemAtPosition(i)).getName().equals(step)) {
                    shadowOf(picker).performItemClick(i);
                    break;
                }
            }
        }
        return copy;
    }

    /** Runs the copy that the dialog started, as the system runs the service, until it ends. */
    private CopyFileIntentService runCopy() throws Exception {
        // Robolectric only records the started service, so the test builds it and calls its
        // protected onHandleIntent by reflection on the test thread, then idles so the posted
        // results arrive.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CopyFileIntentService.class.getName(), intent.getComponent().getClassName());
        CopyFileIntentService service = Robolectric.buildService(CopyFileIntentService.class, intent)
                .create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        idle();
        return service;
    }

    @Test
    public void copyCopiesTheTreeInTheServiceWithProgress() throws Exception {
        // Tapping the plain file notes.txt on the way leaves the picker where it is.
        Activity copy = copyInto("photos", "notes.txt", "target");
        View content = dialog().findViewById(android.R.id.content);

        press(DialogInterface.BUTTON_POSITIVE);
        // Once the copy starts, the dialog shows progress in place of the list, and its positive
        // button reads Hide.
        assertEquals(View.VISIBLE, content.findViewById(R.id.progress_container).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.select_file_list_view).getVisibility());
        assertEquals("Hide", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        runCopy();

        // Copied sizes match the sources, and the empty c.jpg must exist too.
        assertEquals(1000, new File(root, "target/photos/a.jpg").length());
        assertEquals(24, new File(root, "target/photos/2024/b.jpg").length());
        assertTrue(new File(root, "target/photos/2024/c.jpg").isFile());
        assertTrue(text(content, R.id.txt_file_name).startsWith(new File(root, "target/photos").getPath()));
        assertEquals("0 KB / 0 KB", text(content, R.id.txt_progress));
        Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The progress notification uses the custom copy_notification layout.
        assertEquals(R.layout.copy_notification, progress.contentView.getLayoutId());
        assertEquals(app.getString(R.string.copy_finished), ShadowToast.getTextOfLatestToast());
        assertTrue(copy.isFinishing());
    }

    @Test
    public void copyIntoTheFoldersOwnSubfolderCopiesItOnce() throws Exception {
        // The target is a folder named photos inside photos itself; the copy must not descend into
        // the photos/photos it creates, so the copy appears only once.
        copyInto("photos", "photos");
        press(DialogInterface.BUTTON_POSITIVE);
        runCopy();

        assertTrue(new File(root, "photos/photos/2024/b.jpg").isFile());
        assertFalse(new File(root, "photos/photos/photos").exists());
    }

    @Test
    public void copyRefusesTheFilesOwnFolder() {
        // With no steps the picker stays at the root, which already holds notes.txt, so the target
        // is the file's own folder.
        Activity copy = copyInto("notes.txt");

        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(app.getString(R.string.cannot_copy_to_same_folder), ShadowToast.getTextOfLatestToast());
        // No service was started for the refused copy.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(dialog().isShowing());
        assertFalse(copy.isFinishing());
    }

    @Test
    public void aSourceThatCannotBeReadEndsTheCopyWithAnError() throws Exception {
        // The source is deleted after the dialog is set, so the service fails to read it and
        // reports this with a toast and a "Copy aborted" notification.
        copyInto("notes.txt", "target");
        new File(root, "notes.txt").delete();
        press(DialogInterface.BUTTON_POSITIVE);

        CopyFileIntentService service = runCopy();

        assertEquals(app.getString(R.string.copy_failed_on_) + "notes.txt", ShadowToast.getTextOfLatestToast());
        Notification error = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Copy aborted", shadowOf(error).getContentTitle().toString());

        // The next request that the same service handles is copied.
        write(new File(root, "notes.txt"), 10);
        // The same service instance takes a new request, and the earlier failure must not stop
        // this copy.
        copyInto("notes.txt", "target");
        press(DialogInterface.BUTTON_POSITIVE);
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(app).getNextStartedService()));
        idle();
        assertEquals(10, new File(root, "target/notes.txt").length());
        assertEquals(app.getString(R.string.copy_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCopyKeepsItsProgressViewWhenTheScreenTurns() {
        Activity copy = copyInto("notes.txt", "target");
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(shadowOf(app).getNextStartedService());

        // Recreating the activity, as a screen turn does, must bring back the dialog still showing
        // progress.
        copy.recreate();
        idle();

        assertEquals(View.VISIBLE, dialog().findViewById(R.id.progress_container).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);
        // Pressing Hide on the rebuilt dialog starts no new service and finishes the activity.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(dialog().getOwnerActivity().isFinishing());
    }

    @Test
    public void cancelAndDismissingTheNotificationStopTheCopy() throws Exception {
        copyInto("notes.txt", "target");
        press(DialogInterface.BUTTON_POSITIVE);
        runCopy();
        Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // Sending the notification's delete intent, as dismissing it does, must stop the service.
        progress.deleteIntent.send();
        idle();
        assertEquals(CopyFileIntentService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        copyInto("notes.txt", "target");
        press(DialogInterface.BUTTON_POSITIVE);
        // The negative button, pressed while the copy runs, must stop the service as well.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(CopyFileIntentService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pickerRowsShowFoldersFilesThumbnailsAndTheMovedFileDimmed() throws Exception {
        // A real 16 by 16 PNG, with png mapped to image/png, makes the adapter take its thumbnail
        // branch.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        FileOutputStream out = new FileOutputStream(new File(root, "pic.png"));
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        action("notes.txt", R.id.img_move, MoveFileActivity.class);
        ListView picker = dialog().findViewById(R.id.list_view);

        // Root rows are now photos, target, notes.txt and pic.png, so 2 is the plain file and 3 is
        // the image.
        View folderRow = picker.getAdapter().getView(0, null, picker);
        View fileRow = picker.getAdapter().getView(2, null, picker);
        final ImageView thumbnail = picker.getAdapter().getView(3, null, picker).findViewById(R.id.img_icon);
        assertEquals("photos", text(folderRow, R.id.txt_name));
        assertEquals(R.drawable.ic_folder, shadowOf(((ImageView) folderRow.findViewById(R.id.img_icon))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_file, shadowOf(((ImageView) fileRow.findViewById(R.id.img_icon))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, fileRow.findViewById(R.id.more_container).getVisibility());
        // notes.txt is the file being moved, so its row is dimmed.
        assertEquals(0.5f, fileRow.getAlpha(), 0);
        assertEquals(1f, folderRow.getAlpha(), 0);
        // The thumbnail is loaded in the background, so the test waits for its bitmap.
        await(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null);
        assertEquals(16, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void imageCacheKeepsAResponseAndServesItBack() throws Exception {
        ImageResponseCache cache = new ImageResponseCache(app);
        // A file URL connection supplies the header fields that put stores, with no network
        // involved.
        java.net.URLConnection connection = new File(root, "notes.txt").toURI().toURL().openConnection();
        java.net.URI uri = java.net.URI.create("http://example.invalid/a.png");
        java.io.OutputStream body = cache.put(uri, connection).getBody();
        body.write("image".getBytes());
        body.close();

        java.net.CacheResponse response = cache.get(uri, "GET", null);
        // The stored content-length is the file's 1536 bytes, read back along with the body
        // written after the headers.
        assertEquals("1536", response.getHeaders().get("content-length").get(0));
        assertEquals("image", new java.util.Scanner(response.getBody()).next());
        // Requests other than GET are never served from the cache.
        assertNull(cache.get(uri, "POST", null));
    }
}
