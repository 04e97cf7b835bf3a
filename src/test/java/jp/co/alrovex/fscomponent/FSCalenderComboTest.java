/*
 * Checks FSCalenderCombo through its date API and through key and mouse events sent on the event
 * thread to the combo, its editor fields and its calendar popup's cells. Each UI test lays combos
 * out in a fresh JFrame with show, and closeFrame closes any open popup and disposes that frame.
 * calendar() finds the calendar through MenuSelectionManager's selected path, so it works only
 * while a popup is open. Sharing the package lets the tests read fields such as
 * m_editor.m_current, m_editor.m_date and the calendar's m_date.
 */
package jp.co.alrovex.fscomponent;

import static java.awt.event.KeyEvent.*;
import static jp.co.alrovex.fscomponent.FSCalenderComboStyleConstants.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the combo as the library joins it: key and mouse events dispatched to the combo, the
 * calendar panel and its cells, on combos shown in a JFrame. Needs a display (xvfb-run).
 */
public class FSCalenderComboTest {
	private JFrame m_frame;

	@After
	public void closeFrame() throws Exception {
		onEdt(() -> {
			// Clearing the selected path closes any popup left open, so the next test's calendar()
			// cannot pick up a stale one.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			if (m_frame != null) m_frame.dispose();
		});
	}

	//*---------------------------------------------------
	// one test a job
	//*---------------------------------------------------
	@Test
	public void startShowsTheDateOrEmptyFields() throws Exception {
		FSCalenderCombo dated = new FSCalenderCombo("20240305");
		FSCalenderCombo empty = new FSCalenderCombo();
		show(dated, empty);
		assertEquals("2024/03/05", shown(dated));
		// shown joins editor fields 0 to 4 (year, separator, month, separator, day), so an empty
		// combo reads as four blanks, a slash, two blanks, a slash and two blanks.
		assertEquals("    /  /  ", shown(empty));
		assertNull(empty.getDate());
	}

	@Test
	public void setAndReadTheDate() {
		FSCalenderCombo c = new FSCalenderCombo();
		c.setDate("20240305");
		assertEquals("20240305", c.getDateStr());
		c.setDate("2024/12/31");
		assertEquals("2024-12-31", c.getDateStr("-"));
		c.setDate(new int[] { 987, 3, 5 });
		// A three-digit year is padded to four digits, so 987 reads as 0987.
		assertEquals("0987/03/05", c.getDateStr("/"));
		c.setDate(2024, 2, 29);
		assertArrayEquals(new int[] { 2024, 2, 29 }, c.getDate_IntArray());
		// Months are 1-based: setDate(2024, 2, 29) is February 29, and getDate(Calendar.MONTH)
		// answers 2.
		assertEquals(2, c.getDate(Calendar.MONTH));
		Date d = FSCalenderCombo.toDate(2001, 1, 2);
		c.setDate(d);
		assertSame(d, c.getDate());
		c.setDate((Date) null);
		// With no date, the field getter answers -1 while the string and array getters answer
		// null.
		assertEquals(-1, c.getDate(Calendar.YEAR));
		assertNull(c.getDateStr());
		assertNull(c.getDate_IntArray());
		try {
			// 2023 is not a leap year, so February 29 is rejected rather than rolled over.
			c.setDate(2023, 2, 29);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void listenersHearSetDayChangeAndClear() throws Exception {
		FSCalenderCombo c = show(new FSCalenderCombo("20240305"));
		List<Integer> heard = new ArrayList<>();
		ItemListener l = e -> heard.add(e.getStateChange());
		c.addItemListener(l);
		c.setDate("2024/03/05");
		// The date comes back three ways: as a yyyymmdd string, as a Date and as a {year, month,
		// day} array. The array is null once the date is cleared.
		Object[] selected = c.getSelectedObjects();
		assertEquals("20240305", selected[0]);
		assertEquals("20240305", FSCalenderCombo.formatDate((Date) selected[1]));
		assertArrayEquals(new int[] { 2024, 3, 5 }, (int[]) selected[2]);
		key(c, VK_UP);
		c.setDate((Date) null);
		assertNull(c.getSelectedObjects());
		c.setDate("20240307");
		c.removeItemListener(l);
		c.setDate("20240308");
		assertEquals(Arrays.asList(ItemEvent.SELECTED, ItemEvent.DESELECTED, ItemEvent.SELECTED), heard);
	}

	@Test
	public void keyboardEditsTheField() throws Exception {
		FSCalenderCombo c = show(new FSCalenderCombo("20240305"));
		key(c, VK_LEFT);
		// Left moves from the day field (4) to the month field (2). Typing 1 and then keypad 2
		// makes the month 12, and the Ctrl-held 3 leaves it at 12.
		key(c, VK_1);
		key(c, VK_NUMPAD2);
		key(c, VK_3, InputEvent.CTRL_DOWN_MASK);
		assertEquals("2024/12/05", c.getDateStr("/"));
		// Slash moves on to the day field and Up steps the day from 5 to 6; after plus and minus
		// the day still reads 6.
		key(c, VK_SLASH);
		key(c, VK_UP);
		key(c, VK_ADD);
		key(c, VK_SUBTRACT);
		assertEquals("2024/12/06", c.getDateStr("/"));
		key(c, VK_RIGHT);
		// Right from the day field wraps to the year field, index 0.
		assertEquals(0, c.m_editor.m_current);
		c.addStyle(FSC_STYLE_DISABLE_DELETE);
		// While FSC_STYLE_DISABLE_DELETE is set, Delete is ignored; once it is removed, Delete
		// clears the whole date.
		key(c, VK_DELETE);
		assertEquals("2024/12/06", c.getDateStr("/"));
		c.removeStyle(FSC_STYLE_DISABLE_DELETE);
		key(c, VK_DELETE);
		assertNull(c.getDate());
		click(c.m_editor.m_date[2], MouseEvent.MOUSE_CLICKED);
		assertEquals(2, c.m_editor.m_current);
		key(c, VK_F4);
		assertTrue(c.isPopupVisible());
	}

	@Test
	public void calendarPopupMovesAndCommits() throws Exception {
		FSCalenderCombo c = show(new FSCalenderCombo("20240305"));
		click(c.getComponent(1), MouseEvent.MOUSE_PRESSED);
		assertTrue(c.isPopupVisible());
		FSP_CalenderComponent cal = calendar();
		// Starting from 20240305: Right adds a day, Down adds 7 and Up subtracts 7, Left subtracts
		// a day, PageDown and PageUp move a month while keeping day 5, and End and Home go to the
		// 31st and the 1st.
		int[] keys = { VK_RIGHT, VK_DOWN, VK_UP, VK_LEFT, VK_PAGE_DOWN, VK_PAGE_UP, VK_END, VK_HOME };
		String[] seen = { "20240306", "20240313", "20240306", "20240305", "20240405", "20240305", "20240331", "20240301" };
		for (int i = 0; i < keys.length; i++) {
			key(cal, keys[i]);
			assertEquals(seen[i], FSCalenderCombo.formatDate(cal.m_date));
		}
		// Ctrl+PageDown moves a whole year, from 20240301 to 20250301, and Ctrl+PageUp moves back.
		key(cal, VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK);
		assertEquals("20250301", FSCalenderCombo.formatDate(cal.m_date));
		key(cal, VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK);
		// The calendar's first child holds buttons; the fourth one moves the cursor from 20240301
		// to 20240401.
		onEdt(() -> ((AbstractButton) ((Container) cal.getComponent(0)).getComponent(3)).doClick());
		assertEquals("20240401", FSCalenderCombo.formatDate(cal.m_date));
		onEdt(() -> ((AbstractButton) ((Container) cal.getComponent(0)).getComponent(0)).doClick());
		// The buttons leave the combo untouched. Enter then commits the cursor date, 20240301, and
		// closes the popup.
		assertEquals("2024/03/05", shown(c));
		key(cal, VK_ENTER);
		assertFalse(c.isPopupVisible());
		assertEquals("20240301", c.getDateStr());

		onEdt(c::showPopup);
		key(calendar(), VK_RIGHT);
		// Escape closes the popup without committing the moved cursor, so the date stays 20240301.
		key(calendar(), VK_ESCAPE);
		assertFalse(c.isPopupVisible());
		assertEquals("20240301", c.getDateStr());
		key(c, VK_F4);
		key(calendar(), VK_RIGHT);
		// F4 pressed inside the calendar commits the cursor date, here 20240302.
		key(calendar(), VK_F4);
		assertEquals("20240302", c.getDateStr());
		onEdt(c::showPopup);
		click(cell(calendar(), "20240320"), MouseEvent.MOUSE_CLICKED);
		assertFalse(c.isPopupVisible());
		assertEquals("20240320", c.getDateStr());
		onEdt(c::showPopup);
		onEdt(c::hidePopup);
		assertFalse(c.isPopupVisible());
		assertEquals("20240320", c.getDateStr());
	}

	@Test
	public void todayAndDefaultRowsPickTheirDates() throws Exception {
		FSCalenderCombo c = show(new FSCalenderCombo());
		c.setStyle(FSC_STYLE_HAS_AREA_TODAY | FSC_STYLE_HAS_AREA_DEFAULT);
		c.setDefaultDate("2020/02/02");
		onEdt(c::showPopup);
		// Rows are found by their caption text: this row picks the default date 20200202, and the
		// other row picks today.
		click(row(calendar(), "基準日"), MouseEvent.MOUSE_CLICKED);
		assertFalse(c.isPopupVisible());
		assertEquals("20200202", c.getDateStr());
		onEdt(c::showPopup);
		click(row(calendar(), "今日"), MouseEvent.MOUSE_CLICKED);
		assertEquals(FSCalenderCombo.formatDate(new Date()), c.getDateStr());
	}

	@Test
	public void stylesTakeEffectOnTheNextPopupAndFocusGainCanPickTheYear() throws Exception {
		FSCalenderCombo c = new FSCalenderCombo("20240305");
		FSCalenderCombo other = new FSCalenderCombo();
		show(c, other);
		onEdt(c::showPopup);
		// A new combo's popup has the today row but no default-date row.
		assertNotNull(row(calendar(), "今日"));
		assertNull(row(calendar(), "基準日"));
		c.addStyle(FSC_STYLE_HAS_AREA_DEFAULT);
		// Adding a style while the popup is open does not rebuild the popup; the change shows at
		// the next showPopup.
		assertNull(row(calendar(), "基準日"));
		onEdt(c::hidePopup);
		c.removeStyle(FSC_STYLE_HAS_AREA_TODAY);
		// After DEFAULT is added and TODAY removed, only DEFAULT is left, so a new combo's style
		// held no bits other than these two.
		assertEquals(FSC_STYLE_HAS_AREA_DEFAULT, c.getStyle());
		onEdt(c::showPopup);
		assertNull(row(calendar(), "今日"));
		assertNotNull(row(calendar(), "基準日"));
		onEdt(c::hidePopup);

		focus(other);
		focus(c);
		// Regaining focus selects the day field (4) by default, and the year field (0) once
		// FSC_STYLE_FOCUS_GAIN_ALWAYS_YEAR is set.
		assertEquals(4, c.m_editor.m_current);
		c.addStyle(FSC_STYLE_FOCUS_GAIN_ALWAYS_YEAR);
		focus(other);
		focus(c);
		assertEquals(0, c.m_editor.m_current);
	}

	@Test
	public void readOnlyAndDisabledBlockPopupAndEdits() throws Exception {
		FSCalenderCombo c = show(new FSCalenderCombo("20240305"));
		for (int i = 0; i < 2; i++) {
			if (i == 0) {
				onEdt(() -> c.setEditable(false));
			} else {
				onEdt(() -> { c.setEditable(true); c.setEnabled(false); });
			}
			// Both read-only (pass 0) and disabled (pass 1) paint the read-only background. Both
			// also block the mouse press, showPopup, F4, Up, digits and Delete.
			assertEquals(FSCalenderCombo.COLORS[FSCalenderCombo.COLOR_TEXT_READ_BACK], c.m_editor.getBackground());
			click(c.getComponent(1), MouseEvent.MOUSE_PRESSED);
			onEdt(c::showPopup);
			for (int code : new int[] { VK_F4, VK_UP, VK_1, VK_DELETE }) {
				key(c, code);
			}
			assertFalse(c.isPopupVisible());
			assertEquals("20240305", c.getDateStr());
		}
		onEdt(() -> c.setEnabled(true));
		assertEquals(FSCalenderCombo.COLORS[FSCalenderCombo.COLOR_TEXT_NORM_BACK], c.m_editor.getBackground());
	}

	@Test
	public void dateHelpers() {
		assertTrue(FSCalenderCombo.isExistDate(2024, 2, 29));
		assertFalse(FSCalenderCombo.isExistDate(2023, 2, 29));
		assertFalse(FSCalenderCombo.isExistDate(2024, 13, 1));
		Date d = FSCalenderCombo.toDate(2024, 3, 5);
		assertEquals("20240305", FSCalenderCombo.formatDate(d));
		assertEquals("2024.03.05", FSCalenderCombo.formatDate(d, "."));
		// toDate rolls an out-of-range month over, so month 13 of 2024 becomes January 2025.
		assertEquals("20250105", FSCalenderCombo.formatDate(FSCalenderCombo.toDate(2024, 13, 5)));
		assertEquals("20240305", FSCalenderCombo.formatDate(FSCalenderCombo.toDate("20240305")));
		assertEquals("20240305", FSCalenderCombo.formatDate(FSCalenderCombo.toDate("2024-03-05")));
		try {
			FSCalenderCombo.toDate("2024035");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	//*---------------------------------------------------
	// rules the jobs rest on
	//*---------------------------------------------------
	@Test
	public void digitsShiftInAndAFullYearStartsOver() throws Exception {
		FSCalenderCombo c = show(new FSCalenderCombo("20240305"));
		// The first digit typed in a field replaces its value, so the day shows " 1"; the next
		// digit shifts in, making 12.
		key(c, VK_1);
		assertEquals(" 1", c.m_editor.m_date[4].getText());
		key(c, VK_2);
		key(c, VK_LEFT);
		key(c, VK_LEFT);
		// Two Lefts reach the year field (4, then 2, then 0), and four digits fill it with 1987.
		for (int code : new int[] { VK_1, VK_9, VK_8, VK_7 }) {
			key(c, code);
		}
		assertEquals("1987/03/12", c.getDateStr("/"));
		// A full year field starts over on a fifth digit rather than shifting.
		key(c, VK_5);
		assertEquals("   5", c.m_editor.m_date[0].getText());
	}

	@Test
	public void typedDateThatDoesNotExistKeepsTheDigitThenReverts() throws Exception {
		FSCalenderCombo c = show(new FSCalenderCombo("20240131"));
		key(c, VK_LEFT);
		// April 31 does not exist, so the month field shows 4 while the date stays at January 31.
		key(c, VK_4);
		assertEquals(" 4", c.m_editor.m_date[2].getText());
		assertEquals("2024/01/31", c.getDateStr("/"));
	}

	@Test
	public void steppingWrapsAndKeepsToTheMonthEnd() throws Exception {
		FSCalenderCombo c = show(new FSCalenderCombo("20240131"));
		// Starting from 20240131: day Up wraps 31 to 1 and day Down wraps back, while month Up
		// clamps day 31 to February's 29.
		assertEquals("20240101", step(c, 4, VK_UP));
		assertEquals("20240131", step(c, 4, VK_DOWN));
		assertEquals("20240229", step(c, 2, VK_UP));
		c.setDate("20231215");
		// Month Up from December wraps to January without carrying into the year.
		assertEquals("20230115", step(c, 2, VK_UP));
		c.setDate("20230228");
		assertEquals("20230201", step(c, 4, VK_UP));
		c.setDate((Date) null);
		// With no date, year Up brings back 20230201, the date held before clearing, rather than
		// stepping to 2024.
		assertEquals("20230201", step(c, 0, VK_UP));
		c.setDate("00010105");
		// Years wrap within 0001 to 9999 in both directions.
		assertEquals("99990105", step(c, 0, VK_DOWN));
		c.setDate("99991231");
		assertEquals("00011231", step(c, 0, VK_UP));
	}

	@Test
	public void gridStartsOnTheSundayBeforeTheFirst() throws Exception {
		FSCalenderCombo c = show(new FSCalenderCombo("20240301"));
		onEdt(c::showPopup);
		List<FSP_DateLabel> cells = cells(calendar());
		// Six weeks of seven days give 42 cells. March 1, 2024 falls on a Friday, so the grid
		// opens on Sunday 20240225.
		assertEquals(42, cells.size());
		assertEquals("20240225", FSCalenderCombo.formatDate(cells.get(0).getDate()));
		assertEquals(Color.blue, cell(calendar(), "20240301").getBackground());
		assertEquals(Color.gray, cells.get(0).getForeground());
		for (int i = 0; i < 6; i++) {
			key(calendar(), VK_PAGE_DOWN);
		}
		// Six PageDowns reach September 2024, whose 1st is a Sunday, yet the grid still starts a
		// week earlier on 20240825. The old list's labels show the new dates, so cells are reused.
		assertEquals("20240825", FSCalenderCombo.formatDate(cells.get(0).getDate()));
	}

	@Test
	public void emptyComboOpensOnLastDateThenDefaultThenSystemDefault() throws Exception {
		Date system = FSCalenderCombo.getSystemDefaultDate();
		try {
			FSCalenderCombo.setSystemDefaultDate("20100101");
			FSCalenderCombo c = show(new FSCalenderCombo());
			// The popup opens on the system default when the combo has nothing, then on its own
			// default date, then on the date it last held before clearing.
			String[] expected = { "20100101", "20200202", "20230303" };
			for (int i = 0; i < 3; i++) {
				if (i == 1) c.setDefaultDate("20200202");
				if (i == 2) { c.setDate("20230303"); c.setDate((Date) null); }
				onEdt(c::showPopup);
				assertEquals(expected[i], FSCalenderCombo.formatDate(calendar().m_date));
				onEdt(c::hidePopup);
			}
		} finally {
			FSCalenderCombo.setSystemDefaultDate(system);
		}
	}

	@Test
	public void hidePopupInsideATableHidesItDirectly() throws Exception {
		FSCalenderCombo c = new FSCalenderCombo("20240305");
		JTable table = new JTable(1, 1);
		onEdt(() -> {
			table.setDefaultEditor(Object.class, new DefaultCellEditor(new JTextField()) {
				public Component getTableCellEditorComponent(JTable t, Object v, boolean s, int r, int col) {
					return c;
				}
			});
			m_frame = new JFrame();
			m_frame.add(table);
			m_frame.setSize(300, 300);
			m_frame.setVisible(true);
			table.editCellAt(0, 0);
		});
		waitFor(c::isShowing);
		onEdt(c::showPopup);
		onEdt(c::hidePopup);
		assertFalse(c.isPopupVisible());
		assertTrue(table.isEditing());
	}

	//*---------------------------------------------------
	// helpers
	//*---------------------------------------------------
	private FSCalenderCombo show(FSCalenderCombo... combos) throws Exception {
		onEdt(() -> {
			m_frame = new JFrame();
			m_frame.setLayout(new FlowLayout());
			for (FSCalenderCombo c : combos) m_frame.add(c);
			m_frame.setSize(400, 300);
			m_frame.setVisible(true);
		});
		waitFor(combos[0]::isShowing);
		return combos[0];
	}

	private static String step(FSCalenderCombo c, int current, int code) throws Exception {
		// Makes field index current (0 year, 2 month, 4 day) the selected field, sends one key and
		// returns the date as yyyymmdd, or null when there is none.
		onEdt(() -> c.m_editor.setCurrent(current));
		key(c, code);
		return c.getDateStr();
	}

	private static String shown(FSCalenderCombo c) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5; i++) sb.append(c.m_editor.m_date[i].getText());
		return sb.toString();
	}

	private static FSP_CalenderComponent calendar() {
		// Element 0 of the selected path is the open popup, and its first child is the calendar.
		JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		return (FSP_CalenderComponent) popup.getComponent(0);
	}

	private static List<FSP_DateLabel> cells(FSP_CalenderComponent cal) {
		List<FSP_DateLabel> cells = new ArrayList<>();
		for (Component comp : cal.getComponents()) {
			// Day cells show at most two characters, which keeps caption rows out of the list.
			if (comp instanceof FSP_DateLabel && ((FSP_DateLabel) comp).getText().length() <= 2) cells.add((FSP_DateLabel) comp);
		}
		return cells;
	}

	private static FSP_DateLabel cell(FSP_CalenderComponent cal, String yyyymmdd) {
		for (FSP_DateLabel l : cells(cal)) {
			if (FSCalenderCombo.formatDate(l.getDate()).equals(yyyymmdd)) return l;
		}
		return null;
	}

	private static FSP_DateLabel row(FSP_CalenderComponent cal, String caption) {
		for (Component comp : cal.getComponents()) {
			if (comp instanceof FSP_DateLabel && ((FSP_DateLabel) comp).getText().contains(caption)) return (FSP_DateLabel) comp;
		}
		return null;
	}

	private static void focus(Component c) throws Exception {
		onEdt(c::requestFocusInWindow);
		waitFor(c::hasFocus);
	}

	private static void key(Component c, int code) throws Exception {
		key(c, code, 0);
	}

	private static void key(Component c, int code, int modifiers) throws Exception {
		// Sends only KEY_PRESSED with CHAR_UNDEFINED, so the combo reacts to key codes alone; no
		// typed or released events follow.
		onEdt(() -> c.dispatchEvent(new KeyEvent(c, KEY_PRESSED, System.currentTimeMillis(), modifiers, code, CHAR_UNDEFINED)));
	}

	private static void click(Component c, int id) throws Exception {
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
	}

	/** Runs on the event thread and fails, rather than hangs, when it does not return. */
	private static void onEdt(Runnable r) throws Exception {
		FutureTask<Void> task = new FutureTask<>(r, null);
		SwingUtilities.invokeLater(task);
		// get rethrows whatever the runnable threw, wrapped in ExecutionException, so an assertion
		// that fails on the event thread fails the test.
		task.get(10, TimeUnit.SECONDS);
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Polls every 20 ms for up to five seconds. Each pass runs an empty task on the event
			// thread so that queued events are handled first.
			onEdt(() -> {});
		}
		// The condition may turn true while the EDT is still dispatching the event behind it.
		onEdt(() -> {});
	}
}
