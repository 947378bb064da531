/*
 * Shows DialogList and DialogText through MainActivity's fragment manager and reads the dialogs
 * Robolectric records. It checks the notice list with its dates and opening one item's text. It
 * also checks that OK on that text brings the list back, while OK on a text shown by itself does
 * not. The last argument of setList selects the help style, which shows no dates.
 */
package baku.dialoginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.mbga.a12018975.Game;
import jp.mbga.a12018975.MainActivity;
import jp.mbga.a12018975.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		activity = Game.launch().get();
	}

	/**
	 * Reads the TextView with the given id in the list row at position.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void noticeListOpensItsTextAndOkOnTheTextReturnsToTheList() throws Exception {
		DialogList.setList(new String[] {"Maintenance", "New stage"}, new long[] {0L, 86400L},
				new String[] {"Servers stop.", "Stage 5 is open.\\nPlay now!"}, false);
		new DialogList().show(activity.getFragmentManager(), "dialog");
		AlertDialog list = Game.shownDialog();
		assertEquals("運営からのお知らせ", shadowOf(list).getTitle());
		assertEquals("New stage", row(list.getListView(), 1, R.id.text_name));
		// 86400 is in seconds and is shown as 86400000 ms in the default time zone; in UTC that
		// gives 1970/01/02 00:00:00.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(86400000L)),
				row(list.getListView(), 1, R.id.text_detail));

		// Clicking row 1 opens that item's title and text as a new dialog.
		list.getListView().performItemClick(list.getListView().getChildAt(1), 1, 1);
		AlertDialog text = Game.shownDialog();
		assertEquals("New stage", shadowOf(text).getTitle());
		assertEquals("Stage 5 is open.\nPlay now!", ((TextView) text.findViewById(R.id.message_text)).getText().toString());
		assertFalse(DialogText.isClosed());

		Game.ok(text);
		assertTrue(DialogText.isClosed());
		AlertDialog again = Game.shownDialog();
		// OK on the text builds a fresh list dialog instead of showing the old one again.
		assertNotSame(text, again);
		assertEquals("運営からのお知らせ", shadowOf(again).getTitle());
		assertFalse(DialogList.isClosed());
		Game.ok(again);
		assertTrue(DialogList.isClosed());
	}

	@Test
	public void helpListShowsNoDatesAndASingleTextShowsNoListOnOk() throws Exception {
		// An empty dates array together with the help flag gives the help title and blank detail
		// cells.
		DialogList.setList(new String[] {"How to play"}, new long[0], new String[] {"Tap to jump."}, true);
		new DialogList().show(activity.getFragmentManager(), "dialog");
		AlertDialog help = Game.shownDialog();
		assertEquals("ヘルプ", shadowOf(help).getTitle());
		assertEquals("How to play", row(help.getListView(), 0, R.id.text_name));
		assertEquals("", row(help.getListView(), 0, R.id.text_detail));
		Game.ok(help);

		DialogText.setText("Welcome", "Thanks for playing.", true);
		new DialogText().show(activity.getFragmentManager(), "message");
		AlertDialog text = Game.shownDialog();
		Game.ok(text);
		assertTrue(DialogText.isClosed());
		// With no list behind it, OK shows no new dialog, so the text is still the latest one.
		assertSame(text, Game.shownDialog());
	}
}
