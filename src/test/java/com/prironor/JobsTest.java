/*
 * Drives each user-facing job end to end under Robolectric: the categories screen and its dialogs,
 * the document keypad, the document viewer, push messages, token refresh and ads. The static
 * helpers tap, long-press, swipe and type as a user would, then read results from the visible
 * views or query the SQLite tables. Global's static fields (Livello, Categoria, Sottocategoria)
 * hold the current level and folder, so tests that start transazione on its own set them before
 * building it. Most helpers idle the main looper first, because grid and list rows appear only
 * after posted layout work runs.
 */
package com.prironor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the app, each driven as its user or its host drives it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Runs the main-looper tasks due within the next 100 ms, so adapters and layouts posted by the
     * screens have run before anything is read.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Each call opens a fresh SQLiteWrapper on the singleton, and each row comes back as a map
     * from column name to value; values such as importo and id arrive as strings.
     */
    static List<HashMap<String, Object>> rows(String query) {
        return new SQLiteWrapper(Global.getSingleton()).getDataset(query);
    }

    /** The tables, as mainscreen creates them, for screens started without it. */
    static void init() {
        new SQLiteWrapper(Global.getSingleton()).Init();
    }

    static void sql(String query) {
        // Execute reports success as a boolean, so a statement that fails stops the test here
        // instead of passing silently.
        assertTrue(new SQLiteWrapper(Global.getSingleton()).Execute(query));
    }

    static GridView grid(Activity main) {
        // Idling first matters because getChildAt only sees cells the grid has already laid out.
        idle();
        return main.findViewById(R.id.simpleGridView);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static String title(Activity main) {
        // txt_testotitolo holds the name of the current level: the app name at level 1, otherwise
        // the folder that was opened.
        return text(main, R.id.txt_testotitolo);
    }

    /** Label and amount of each grid cell, as shown. */
    static List<String> cells(Activity main) {
        GridView grid = grid(main);
        List<String> cells = new ArrayList<>();
        // Only cells that are laid out are counted; each entry is the label, a space, then the
        // amount, e.g. "Casa 0,00 €" with a non-breaking space before the euro sign.
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(text(grid.getChildAt(i), R.id.txt_label) + " " + text(grid.getChildAt(i), R.id.txt_importo));
        }
        return cells;
    }

    static void tap(Activity main, int position) {
        GridView grid = grid(main);
        // The position doubles as the item id, which is how a grid tap is routed to its click
        // listener.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Presses the cell for longer than a long press, as a finger does. */
    static Dialog longPress(Activity main, int position) {
        // Holding for two seconds of looper time exceeds the long-press timeout, so the press
        // fires before the finger lifts.
        View cell = grid(main).getChildAt(position);
        touch(cell, MotionEvent.ACTION_DOWN, cell.getWidth() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(cell, MotionEvent.ACTION_UP, cell.getWidth() / 2f);
        // Returns the newest dialog, which may be an older one if the long press opened nothing.
        return ShadowDialog.getLatestDialog();
    }

    /** Sends a touch at x, halfway down the view, in its parent's coordinates. */
    static void touch(View view, int action, float x) {
        // The x and y are shifted by the view's left and top because the event is dispatched to
        // the parent, which hit-tests and routes it to the child as a real touch would.
        long now = SystemClock.uptimeMillis();
        ((View) view.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                view.getLeft() + x, view.getTop() + view.getHeight() / 2f, 0));
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** btn_folder, the name typed, then the given button of the folder dialog. */
    static void addFolder(Activity main, String name, int button) {
        main.findViewById(R.id.btn_folder).performClick();
        // The dialog opened by btn_folder is the latest one; the button chosen decides whether the
        // name is saved, as addCategory shows with dialogButton2.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_folder)).setText(name);
        click(dialog, button);
    }

    /** Clicks the buttons with these labels, in order. */
    static void press(Activity activity, String... labels) {
        // A label that matches no button makes button return null, and the click then throws,
        // failing the test.
        for (String label : labels) {
            button(activity.getWindow().getDecorView(), label).performClick();
        }
    }

    static View button(View view, String label) {
        // A depth-first search in child order: the first Button whose text equals the label wins,
        // so duplicate labels resolve to the earliest in the tree.
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An amount on the keypad, "next", the description, then Enter in txt_buffer. */
    static void addRow(Activity transazione, String description, String... amount) {
        // Each digit is a separate key press, so "1", "2" enters 12.
        press(transazione, amount);
        press(transazione, "next");
        describe(transazione, description);
    }

    /** The description typed in txt_buffer, then Enter. */
    static void describe(Activity transazione, String description) {
        TextView input = transazione.findViewById(R.id.txt_buffer);
        // Enter is sent as a down and an up event, matching how a hardware key reaches the field's
        // key listener.
        input.setText(description);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Swipes the row left, then taps the delete item that it shows. */
    static void swipeDelete(ListView list, int position) {
        // The drag goes from 10 px inside the right edge to the middle and lifts 10 px from the
        // left, a leftward swipe across most of the row.
        View row = list.getChildAt(position);
        touch(row, MotionEvent.ACTION_DOWN, row.getWidth() - 10);
        touch(row, MotionEvent.ACTION_MOVE, row.getWidth() / 2f);
        touch(row, MotionEvent.ACTION_UP, 10);
        idle();
        ViewGroup opened = (ViewGroup) list.getChildAt(position);
        // An opened row holds two children, the content and the delete item revealed by the swipe;
        // the second one is clicked.
        assertEquals(2, opened.getChildCount());
        opened.getChildAt(1).performClick();
        idle();
    }

    /** Button 2 of the operation dialog, the new name, then OK. */
    static void rename(Dialog operation, String name) {
        // dialogButton2 of the operation dialog opens a second dialog with edt_folder for the new
        // name, and its dialogButton1 confirms it.
        click(operation, R.id.dialogButton2);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.edt_folder)).setText(name);
        click(rename, R.id.dialogButton1);
    }

    /** transazione started on its own, for category 1 at level 2. */
    static transazione newDocumentInCategory1() {
        // mainscreen is never started here, so the tables must be created first, and the statics
        // must be set before buildActivity, because transazione reads them when it is created.
        init();
        Global.Livello = 2;
        Global.Categoria = 1;
        return Robolectric.buildActivity(transazione.class).setup().get();
    }

    /** A category "Casa" opened at level 2, with a document of 12 and 3. */
    static Activity categoryWithDocument() throws Exception {
        // Adding Casa gives category 1, and tapping it moves main to level 2 before the document
        // button is used.
        Activity main = Start.launch();
        addFolder(main, "Casa", R.id.dialogButton1);
        tap(main, 0);
        main.findViewById(R.id.btn_document).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 1000 is the request code main uses when it starts the document screen for a result.
        assertEquals(1000, started.requestCode);
        // The document screen is built from the very intent main sent, so it sees the same extras.
        transazione doc = Robolectric.buildActivity(transazione.class, started.intent).setup().get();
        addRow(doc, "Pane", "1", "2");
        addRow(doc, "Latte", "3");
        press(doc, "Registra");
        assertTrue(doc.isFinishing());
        // Returning the result to main makes it refresh its grid, which then shows the saved
        // document totalling 12 + 3 = 15.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        return main;
    }

    @Test
    public void startShowsMainscreenSplashAndCategories() throws Exception {
        Activity main = Start.launch();
        assertTrue(main instanceof mainscreen);
        // Launching sets the app name, puts main at level 1 and clears the splash flag.
        assertEquals("Quickbook", Global.NomeApp);
        assertEquals(1, Global.Livello);
        assertFalse(Global.Splash_Screen);
        // Both tables exist right after launch, and with no folders the grid is empty.
        assertEquals(2, rows("select name from sqlite_master where name in ('folder','transazioni')").size());
        assertEquals("Quickbook", title(main));
        assertEquals(0, grid(main).getCount());

        splash splash = Start.next(main, splash.class);
        // Starting the splash screen is the last start, with none queued after it.
        assertNull(shadowOf(main).getNextStartedActivity());
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable());
        // The splash is polled on wall-clock time for up to ten seconds rather than idled on the
        // looper.
        long end = System.currentTimeMillis() + 10000;
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(splash.isFinishing());
    }

    @Test
    public void addCategory() throws Exception {
        Activity main = Start.launch();
        addFolder(main, "Casa", R.id.dialogButton1);
        // dialogButton2 cancels, so Auto is never saved and Casa alone sits at category 1,
        // subcategory 0.
        addFolder(main, "Auto", R.id.dialogButton2);
        assertEquals("[{x=1 0 Casa}]", rows("select categoria||' '||sottocategoria||' '||descrizione as x from folder").toString());
        assertEquals(Collections.singletonList("Casa 0,00\u00a0€"), cells(main));
    }

    @Test
    public void openCategory() throws Exception {
        Activity main = categoryWithDocument();
        addFolder(main, "Luce", R.id.dialogButton1);
        assertEquals(2, Global.Livello);
        assertEquals("Casa", title(main));
        List<String> cells = cells(main);
        // At level 2 a subfolder cell comes before the document cell, whose label is its save time
        // and whose amount is 15.
        assertEquals("Luce 0,00\u00a0€", cells.get(0));
        assertTrue(cells.get(1).endsWith(" 15,00\u00a0€"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_document).getVisibility());
        // At level 2 all three buttons are visible: new document, new folder and back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_folder).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_back).getVisibility());
    }

    @Test
    public void addSubcategory() throws Exception {
        Activity main = Start.launch();
        addFolder(main, "Casa", R.id.dialogButton1);
        tap(main, 0);
        addFolder(main, "Luce", R.id.dialogButton1);
        // A folder added inside Casa keeps Casa's category 1 and gets subcategory 1.
        assertEquals(1, rows("select * from folder where categoria=1 and sottocategoria=1 and descrizione='Luce'").size());
        assertEquals(Collections.singletonList("Luce 0,00\u00a0€"), cells(main));
    }

    @Test
    public void openSubcategoryAndGoBack() throws Exception {
        Activity main = Start.launch();
        addFolder(main, "Casa", R.id.dialogButton1);
        tap(main, 0);
        addFolder(main, "Luce", R.id.dialogButton1);
        tap(main, 0);
        assertEquals(3, Global.Livello);
        assertEquals(1, Global.Sottocategoria);
        assertEquals("Luce", title(main));
        // At level 3 no deeper folder can be added, so btn_folder is hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_folder).getVisibility());

        // Each back press climbs one level and resets that level's number to 0: first
        // Sottocategoria, then Categoria, and at level 1 the back button is hidden.
        main.findViewById(R.id.btn_back).performClick();
        assertEquals(2, Global.Livello);
        assertEquals(0, Global.Sottocategoria);
        assertEquals("Casa", title(main));
        main.findViewById(R.id.btn_back).performClick();
        assertEquals(1, Global.Livello);
        assertEquals(0, Global.Categoria);
        assertEquals("Quickbook", title(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_back).getVisibility());
    }

    @Test
    public void newDocument() throws Exception {
        Activity main = categoryWithDocument();
        // Ordering by importo puts Latte (3) before Pane (12); both rows share the save time, id
        // 1, category 1 and subcategory 0.
        List<HashMap<String, Object>> saved = rows("select * from transazioni order by importo");
        assertEquals(2, saved.size());
        assertEquals("Latte", saved.get(0).get("descrizione"));
        assertEquals(3, Double.parseDouble((String) saved.get(0).get("importo")), 0);
        assertEquals(12, Double.parseDouble((String) saved.get(1).get("importo")), 0);
        assertEquals(saved.get(0).get("data"), saved.get(1).get("data"));
        assertEquals("1", saved.get(1).get("id"));
        assertEquals("1", saved.get(1).get("categoria"));
        assertEquals("0", saved.get(1).get("sottocategoria"));
        assertTrue(cells(main).get(0).endsWith(" 15,00\u00a0€"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void newDocumentRowsAndSwipeDelete() throws Exception {
        transazione doc = newDocumentInCategory1();
        addRow(doc, "Pane", "1", "2");
        addRow(doc, "Latte", "3");
        ListView list = doc.findViewById(R.id.listView);
        idle();
        assertEquals(2, list.getCount());
        assertEquals("Totale spesa: 15,00\u00a0€", text(doc, R.id.txt_rigatot));
        // Amounts are shown with two decimals and a comma, so 12 becomes "12,00 €".
        assertEquals("12,00\u00a0€", text(list.getChildAt(0), R.id.txt_importo));

        swipeDelete(list, 0);
        assertEquals(1, list.getCount());
        assertEquals("Totale spesa: 3,00\u00a0€", text(doc, R.id.txt_rigatot));
        // Deleting a row drops its amount from the total (15 becomes 3) and puts it back in the
        // keypad buffer as "12.00".
        assertEquals("12.00", text(doc, R.id.txt_buffer));

        // Indietro closes the screen without saving, so the table stays empty.
        press(doc, "Indietro");
        assertTrue(doc.isFinishing());
        assertEquals(0, rows("select * from transazioni").size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void newDocumentAfterFailedSaveAndWithPendingAmount() throws Exception {
        transazione doc = newDocumentInCategory1();
        // 1 / 0 gives Infinity, and Registra with that amount fails, so the screen stays open.
        addRow(doc, "Pane", "1", "/", "0", "=");
        press(doc, "Registra");
        assertFalse(doc.isFinishing());
        addRow(doc, "Gas", "5");
        ListView list = doc.findViewById(R.id.listView);
        idle();
        assertEquals("Pane", text(list.getChildAt(0), R.id.txt_descrizione));

        // The amount 3 is entered but still waiting for its description when Pane is swiped away.
        press(doc, "3", "next");
        swipeDelete(list, 0);
        describe(doc, "Latte");
        // 8 = Gas 5 + Latte 3, so the pending 3 survives the delete and becomes Latte's amount.
        assertEquals("Totale spesa: 8,00\u00a0€", text(doc, R.id.txt_rigatot));
        press(doc, "Registra");
        assertTrue(doc.isFinishing());
        // The stored sum of 8 shows that the failed save left no rows behind.
        assertEquals("[{s=8}]", rows("select sum(importo) as s from transazioni").toString());
    }

    @Test
    public void openDocument() throws Exception {
        Activity main = categoryWithDocument();
        // main is already inside Casa, so cell 0 is the saved document.
        tap(main, 0);
        view_document view = Start.next(main, view_document.class);
        String data = (String) rows("select data from transazioni").get(0).get("data");
        // The viewer's title is the document's save time, the same string stored in the data
        // column.
        assertEquals(data, text(view, R.id.txt_titolo));
        assertEquals(2, view.getListView().getCount());
        assertEquals("Totale spesa: 15,00\u00a0€", text(view, R.id.txt_rigatot));
        press(view, "Indietro");
        assertTrue(view.isFinishing());
    }

    @Test
    public void deleteAndRename() throws Exception {
        Activity main = Start.launch();
        addFolder(main, "Casa", R.id.dialogButton1);
        addFolder(main, "Auto", R.id.dialogButton1);

        // Cells are ordered by name, so Casa sits at position 1 after Auto.
        Dialog operation = longPress(main, 1);
        assertEquals("Casa", text(operation, R.id.text));
        rename(operation, "Casa mia");
        assertEquals("[Auto 0,00\u00a0€, Casa mia 0,00\u00a0€]", cells(main).toString());

        click(longPress(main, 0), R.id.dialogButton1);
        assertEquals("[Casa mia 0,00\u00a0€]", cells(main).toString());
        operation = longPress(main, 0);
        // dialogButton3 closes the operation dialog without changing anything.
        click(operation, R.id.dialogButton3);
        assertFalse(operation.isShowing());
        assertEquals(1, rows("select * from folder").size());

        // Two saves of the same minute make one document cell.
        sql("insert into transazioni (id,categoria,sottocategoria,descrizione,importo,data) values"
                + " (1,1,0,'Pane',12,'17/12/2026 10:00'), (2,1,0,'Gas',5,'17/12/2026 10:00')");
        tap(main, 0);
        assertEquals("[17/12/2026 10:00 17,00\u00a0€]", cells(main).toString());
        rename(longPress(main, 0), "Spesa");
        assertEquals("[Spesa 17,00\u00a0€]", cells(main).toString());
        // Deleting the document cell removes every row stored under it.
        click(longPress(main, 0), R.id.dialogButton1);
        assertEquals(0, rows("select * from transazioni").size());
    }

    @Test
    public void errorMessage() throws Exception {
        Activity main = Start.launch();
        // The trigger makes every insert into folder fail, so adding Casa shows the generic error
        // dialog instead.
        sql("create trigger no_folder before insert on folder begin select raise(abort, 'no'); end");
        addFolder(main, "Casa", R.id.dialogButton1);
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Si è verificato un errore", text(message, R.id.text));
        click(message, R.id.dialogButtonOK);
        assertFalse(message.isShowing());
    }

    @Test
    public void pushMessage() {
        // Two messages of type news arrive one after the other.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        HashMap<String, String> data = new HashMap<>();
        data.put("type", "news");
        service.onMessageReceived(new RemoteMessage("sender", "m1", "Ciao", data));
        service.onMessageReceived(new RemoteMessage("sender", "m2", "Salve", data));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are numbered 1 and 2 in arrival order, and tapping one opens mainscreen.
        Notification second = shadowOf(manager).getNotification(2);
        assertNotNull(shadowOf(manager).getNotification(1));
        assertEquals(mainscreen.class.getName(), shadowOf(second.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(2, Global.messageList.size());
        // Each message is also kept in Global.messageList, with its text, id, type and receive
        // time.
        HashMap<String, Object> record = Global.messageList.get(1);
        assertEquals("Salve", record.get("MESSAGGIO"));
        assertEquals("2", record.get("ID"));
        assertEquals("news", record.get("TYPE"));
        assertNotNull(record.get("DATA"));
        assertTrue(service.foregrounded());
    }

    @Test
    public void tokenRefresh() {
        FirebaseIDService service = Robolectric.buildService(FirebaseIDService.class).create().get();
        // AsyncTask work runs inline on the calling thread, so the token is sent before idle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service.onTokenRefresh();
        long start = System.nanoTime();
        idle();
        // Idling must finish within a second, so the refresh never blocks the main thread.
        assertTrue("the main thread is held", System.nanoTime() - start < 1_000_000_000L);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), service.Token);
        // The device name joins brand and model with a space; the version is the Android release
        // string.
        assertEquals(Build.BRAND + " " + Build.MODEL, service.devicename);
        assertEquals(Build.VERSION.RELEASE, service.deviceversion);
    }

    @Test
    public void adsAreRequestedAndNeverLoad() throws Exception {
        Activity main = Start.launch();
        // The rewarded ad fails to load as soon as main starts, but the failure of the other ad
        // request is logged only after a folder is added.
        assertTrue(logged("onRewardedVideoAdFailedToLoad"));
        assertFalse(logged("Code to be executed when an ad request fails."));
        addFolder(main, "Casa", R.id.dialogButton1);
        assertTrue(logged("Code to be executed when an ad request fails."));
        assertFalse(logged("onRewardedVideoAdLoaded"));
    }

    static boolean logged(String message) {
        // Messages are matched exactly against the app's log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Quickbook")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
