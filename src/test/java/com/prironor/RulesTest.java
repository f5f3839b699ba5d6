/*
 * Checks the rules behind the jobs: how totals are summed and shown at each level, how new folders
 * and documents are numbered, what deleting and renaming change in the tables, how the keypad
 * computes, and what a save does on success and failure. Most tests seed the tables with SQL first
 * and then drive the screens through JobsTest's helpers, reading results back from the grid cells,
 * the views and the tables.
 */
package com.prironor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static com.prironor.JobsTest.addFolder;
import static com.prironor.JobsTest.addRow;
import static com.prironor.JobsTest.cells;
import static com.prironor.JobsTest.click;
import static com.prironor.JobsTest.init;
import static com.prironor.JobsTest.longPress;
import static com.prironor.JobsTest.press;
import static com.prironor.JobsTest.rows;
import static com.prironor.JobsTest.sql;
import static com.prironor.JobsTest.tap;
import static com.prironor.JobsTest.text;
import static com.prironor.JobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on: the levels, numbering, deleting, the keypad and saving. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Formatted amounts put a non-breaking space before the euro sign, so plain spaces would not
     * match.
     */
    private static final String EURO = "\u00a0€";

    /**
     * Casa (1) with Luce (1) and a document of its own, Auto (2), and Moto (3) with Casco (1),
     * whose total overflows.
     */
    private Activity tree() throws Exception {
        // Moto's two rows of 1e308 add up past the double range to Infinity, so its total is shown
        // as "----".
        init();
        sql("insert into folder values (1,0,'Casa'),(1,1,'Luce'),(2,0,'Auto'),(3,0,'Moto'),(3,1,'Casco')");
        sql("insert into transazioni values (1,1,1,'bolletta',10,'d1'),(5,1,1,'acqua',3,'d5'),(2,1,0,'pane',5,'d2'),"
                + "(2,1,0,'latte',2,'d2'),(3,3,0,'a',1e308,'d3'),(3,3,0,'b',1e308,'d3'),(4,3,1,'c',1,'d4')");
        return Start.launch();
    }

    @Test
    public void loadShowsEachLevelWithTotals() throws Exception {
        Activity main = tree();
        assertEquals(main.getString(R.string.app_name), title(main));
        // Casa's 20 is Luce's 10 + 3 plus its own document's 5 + 2; Auto has no rows and shows 0,
        // and cells are ordered by name.
        assertEquals("[Auto 0,00" + EURO + ", Casa 20,00" + EURO + ", Moto ----]", cells(main).toString());
        tap(main, 1);
        assertEquals("Casa", title(main));
        assertEquals("[Luce 13,00" + EURO + ", d2 7,00" + EURO + "]", cells(main).toString());
        tap(main, 0);
        assertEquals("Luce", title(main));
        // Inside Luce the document with id 5 comes before the one with id 1.
        assertEquals("[d5 3,00" + EURO + ", d1 10,00" + EURO + "]", cells(main).toString());
    }

    @Test
    public void newFoldersAreNumberedPastTheHighest() throws Exception {
        Activity main = Start.launch();
        // Category 5 has subcategories 1 and 3, and 5 is the highest category.
        sql("insert into folder values (1,0,'A'),(2,0,'B'),(5,0,'C'),(5,1,'C1'),(5,3,'C3')");
        addFolder(main, "L'auto", R.id.dialogButton1);
        // A new category takes the highest number plus one, 6, and the apostrophe in L'auto is
        // stored as typed.
        assertEquals(1, rows("select * from folder where categoria=6 and sottocategoria=0 and descrizione='L''auto'").size());
        Global.Livello = 2;
        Global.Categoria = 5;
        addFolder(main, "C4", R.id.dialogButton1);
        // A new subcategory also takes the highest plus one, 4, so the gap at 2 is not filled.
        assertEquals(1, rows("select * from folder where categoria=5 and sottocategoria=4 and descrizione='C4'").size());
    }

    @Test
    public void deleteAtEachLevel() throws Exception {
        Activity main = tree();
        // Deleting Moto (position 2) removes its folders and the documents of both its levels, ids
        // 3 and 4.
        click(longPress(main, 2), R.id.dialogButton1);
        assertEquals("[1, 2, 5]", ids());
        assertEquals(Collections.emptyList(), rows("select * from folder where categoria=3"));
        tap(main, 1);
        tap(main, 0);
        // Inside Luce, position 0 is the document with id 5.
        click(longPress(main, 0), R.id.dialogButton1);
        assertEquals("[1, 2]", ids());
        main.findViewById(R.id.btn_back).performClick();
        // Back at Casa, position 1 is its own document, id 2.
        click(longPress(main, 1), R.id.dialogButton1);
        assertEquals("[1]", ids());
        // Deleting the Luce folder also removes its last document, id 1, and the folder row
        // itself.
        click(longPress(main, 0), R.id.dialogButton1);
        assertEquals("[]", ids());
        assertEquals(Collections.emptyList(), rows("select * from folder where sottocategoria=1"));
        assertEquals(Collections.emptyList(), cells(main));
    }

    private String ids() {
        List<Object> ids = new ArrayList<>();
        for (HashMap<String, Object> row : rows("select distinct id from transazioni order by id")) {
            ids.add(row.get("id"));
        }
        return ids.toString();
    }

    @Test
    public void renameFolderAndDocument() throws Exception {
        Activity main = tree();
        tap(main, 1);
        rename(main, 0, "Gas");
        rename(main, 1, "Spesa");
        assertEquals("[Gas 13,00" + EURO + ", Spesa 7,00" + EURO + "]", cells(main).toString());
        // Renaming a document rewrites the data column of each of its rows, here both of id 2.
        assertEquals(2, rows("select * from transazioni where data='Spesa'").size());
    }

    private void rename(Activity main, int position, String name) {
        click(longPress(main, position), R.id.dialogButton2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_folder)).setText(name);
        click(dialog, R.id.dialogButton1);
    }

    @Test
    public void keypadArithmetic() {
        transazione doc = Robolectric.buildActivity(transazione.class).setup().get();
        press(doc, "3", "X", "4");
        // While an operation is pending, the first operand and the operator are shown on two
        // separate lines.
        assertEquals("3", text(doc, R.id.txt_riga1));
        assertEquals("X", text(doc, R.id.txt_riga2));
        press(doc, "=");
        // Results are shown with two decimals and a point: 3 × 4 gives "12.00".
        assertEquals("12.00", text(doc, R.id.txt_buffer));
        press(doc, "+", "1", "=");
        assertEquals("13.00", text(doc, R.id.txt_buffer));
        press(doc, "+-");
        assertEquals("-13.00", text(doc, R.id.txt_buffer));
        // Two backspaces drop the decimals, and a comma that would add a second decimal point is
        // ignored, so the buffer ends at -13.55.
        press(doc, "<", "<", ",", "5", ",", "5");
        assertEquals("-13.55", text(doc, R.id.txt_buffer));
        press(doc, "C", "8", "/", "=");
        // With no second operand, 8 / = shows Infinity.
        assertEquals("Infinity", text(doc, R.id.txt_buffer));
        press(doc, "C", "next");
        // next on a cleared amount leaves txt_buffer disabled, so no description can be typed.
        assertFalse(doc.findViewById(R.id.txt_buffer).isEnabled());
    }

    @Test
    public void registraSavesUnderOneNewId() {
        init();
        // The highest existing id is 7, so the saved document must take 8.
        sql("insert into transazioni (id) values (7)");
        Global.Categoria = 2;
        Global.Sottocategoria = 3;
        transazione doc = Robolectric.buildActivity(transazione.class).setup().get();
        addRow(doc, "a", "1");
        addRow(doc, "b", "2");
        press(doc, "Registra");
        assertTrue(doc.isFinishing());
        assertEquals(2, rows("select * from transazioni where id=8 and categoria=2 and sottocategoria=3").size());
        // All rows of one save share a single data value.
        assertEquals(1, rows("select distinct data from transazioni where id=8").size());
    }

    @Test
    public void registraFailureDeletesTheRowsAndStays() {
        init();
        transazione doc = Robolectric.buildActivity(transazione.class).setup().get();
        // The trigger rejects only the row described as b, after the row for a has been inserted.
        sql("create trigger no_b before insert on transazioni when new.descrizione='b' begin select raise(abort, 'no'); end");
        addRow(doc, "a", "1");
        addRow(doc, "b", "2");
        press(doc, "Registra");
        assertFalse(doc.isFinishing());
        // A failed save also deletes the rows already written, so nothing is kept, and the screen
        // stays open with an error dialog.
        assertEquals(0, rows("select * from transazioni").size());
        assertEquals("Errore durante salvataggio", text(ShadowDialog.getLatestDialog(), R.id.text));
    }

    @Test
    public void viewDocumentWithoutExtraShowsNothing() {
        init();
        sql("insert into transazioni values (1,1,0,'pane',5,'d2')");
        // With no extra naming a document, the list is empty and the total is 0.
        view_document view = Robolectric.buildActivity(view_document.class, new Intent()).setup().get();
        assertEquals(0, view.getListView().getCount());
        assertEquals("Totale spesa: 0,00" + EURO, text(view, R.id.txt_rigatot));
    }

    @Test
    public void pushWithoutTypeKeepsAnEmptyType() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", "m1", "Ciao", new HashMap<String, String>()));
        // A message without a type is stored with an empty TYPE rather than null.
        assertEquals("", Global.messageList.get(0).get("TYPE"));
    }
}
