/*
 * A date-entry component that pairs an editor with an arrow button opening a popup calendar, keeps
 * the chosen date and tells item listeners when it changes. The first construction fills the
 * shared sample widgets and colours. initComponent then lays out the parts, wires the focus, key,
 * enabled and button listeners, and pushes the initial date through setDate. setDate compares
 * dates at day precision and fires an ItemEvent only on a real change. The calendar inside the
 * popup is reused until setStyle drops it, while the popup itself is rebuilt on every open. Static
 * helpers convert between Date, year/month/day ints and 8- or 10-character strings.
 */
package jp.co.alrovex.fscomponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicArrowButton;

public class FSCalenderCombo extends JComponent implements ItemSelectable {
	// for Initializing Cashed Property.
	// (For performance - default property of JComboBox is cashing this class.)
	//*---------------------------------------------------
	// FIELDS
	//*---------------------------------------------------
	// initializing static members.
	protected static JComboBox SAMPLE_COMBO=null;
	protected static JTextField SAMPLE_TEXT=null;

	/**
	 * Last fallback in getResetDate and getDefaultDate(true). It starts as the moment the class
	 * was loaded.
	 */
	protected static Date s_systemDefaultDate=new Date();
	/**
	 * Rejecting null keeps every fallback chain ending in a non-null date.
	 */
	public static void setSystemDefaultDate(Date value){
		if(value==null){
			throw new NullPointerException();
		}
		s_systemDefaultDate=value;
	}
	/**
	 * toDate(null) returns null, so a null string ends in the NullPointerException above. A string
	 * of the wrong length throws IllegalArgumentException instead.
	 */
	public static void setSystemDefaultDate(String value){
		setSystemDefaultDate(toDate(value));
	}
	public static Date getSystemDefaultDate(){
		return s_systemDefaultDate;
	}

	protected static final Font DEFAULT_FONT = new Font("Monospaced", Font.PLAIN, 12); //$NON-NLS-1$
	protected static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);
	/**
	 * Filled by initCashedProperty at indices 0 to 3; slot 4 stays null.
	 */
	protected static Color[] COLORS = new Color[5];
	protected static final int COLOR_TEXT_NORM_BACK = 0;
	protected static final int COLOR_TEXT_READ_BACK = 1;
	protected static final int COLOR_TEXT_SELE_BACK = 2;
	protected static final int COLOR_TEXT_SELE_FORE = 3;

	FSC_DateEditor m_editor = null;
	private JButton m_btn = new BasicArrowButton(BasicArrowButton.SOUTH);
	/**
	 * Built lazily by createPopup and set back to null by setStyle, so the next popup is built
	 * with the current style.
	 */
	private FSP_CalenderComponent m_calender = null;
	/**
	 * Changed only by the PopupMenuListener added in createPopup. showPopup and hidePopup read it
	 * but never write it.
	 */
	private boolean m_isPopupVisible = false;
	private JPopupMenu m_popup = null;
	/**
	 * A bit set of FSCalenderComboStyleConstants flags, combined with | and masked with &.
	 */
	long m_style = FSCalenderComboStyleConstants.FSC_STYLE_DEFAULT;
	private boolean m_isEditable = true;

	private Date m_selected = null;
	private Date m_defaultDate = null;
	/**
	 * Holds the last non-null date given to setDate and is never cleared. It is the first choice
	 * in getResetDate.
	 */
	private Date m_resetDate = null;
	// add itemlistener
	private List m_ItemListeners = new ArrayList();


	public FSCalenderCombo(){
		this((Date)null);
	}
	public FSCalenderCombo(String yyyymmdd) {
		this(toDate(yyyymmdd));
	}
	/**
	 * The null check runs initCashedProperty before initComponent reads SAMPLE_TEXT and
	 * SAMPLE_COMBO. Because m_selected is assigned first, the setDate(m_selected) call in
	 * initComponent matches it and returns without firing an event, but it still loads the editor
	 * and m_resetDate.
	 */
	public FSCalenderCombo(Date initialDate) {
		if(SAMPLE_COMBO==null){
			initCashedProperty();
		}
		m_selected = initialDate;
		initComponent();
	}
	//*---------------------------------------------------
	// ItemListener methods
	//*---------------------------------------------------
	public Object[] getSelectedObjects(){
		// Returns null when the editor reports no selection. Otherwise it returns three views of
		// one date: the yyyymmdd string, the Date and the int array.
		Object[] ret = null;
		// get Selected objects
		if(this.isSelected()){
			ret = new Object[3];
			ret[0] = getDateStr();
			ret[1] = getDate();
			ret[2] = getDate_IntArray();
		}
		return ret;
	}

	/**
	 * A null listener is ignored. Duplicates are kept, so a listener added twice is called twice,
	 * and each remove takes out one occurrence.
	 */
	public void addItemListener(ItemListener l){
		if(l==null){
			return ;
		}
		m_ItemListeners.add(l);
	}
	public void removeItemListener(ItemListener l){
		if(l==null){
			return ;
		}
		m_ItemListeners.remove(l);
	}
	protected void fireItemStateChanged(boolean isSelected){
		// The item is null, so a listener learns only SELECTED or DESELECTED and must call getDate
		// to read the value.
		ItemEvent ev = new ItemEvent(
				this,
				ItemEvent.ITEM_STATE_CHANGED,
				null,
				isSelected?ItemEvent.SELECTED:ItemEvent.DESELECTED
				);
		// ArrayList iterators are fail-fast, so adding or removing a listener from inside
		// itemStateChanged throws ConcurrentModificationException.
		for (Iterator iterator = m_ItemListeners.iterator(); iterator.hasNext();) {
			ItemListener listener = (ItemListener) iterator.next();
			listener.itemStateChanged(ev);
		}
	}
	//*---------------------------------------------------
	// COMBO methods
	//*---------------------------------------------------
	public boolean isEditable(){
		return m_isEditable;
	}
	/**
	 * The button is enabled only when the combo is both editable and enabled. The enabled listener
	 * in initComponent applies the same rule.
	 */
	public void setEditable(boolean value){
		// Editable property for editor.
		m_isEditable=value;
		hidePopup();
		m_editor.stopEditing();
		m_btn.setEnabled(m_isEditable && this.isEnabled());
		if(value){
			m_editor.setBackground(COLORS[COLOR_TEXT_NORM_BACK]);
		}else{
			m_editor.setBackground(COLORS[COLOR_TEXT_READ_BACK]);
		}
	}
	public boolean isPopupVisible(){
		return m_isPopupVisible;
	}
	/**
	 * Does nothing while the combo is disabled, read-only or already open. Each call builds a new
	 * popup and shows it just below the button's parent, the combo itself, at its left edge.
	 */
	public void showPopup(){
		if(!this.isEnabled() || !m_isEditable){
			return ;
		}
		if(m_isPopupVisible){
			return ;
		}
		this.requestFocusInWindow();

		Container parent = m_btn.getParent();
		JPopupMenu popup = createPopup(getDate());
		popup.show(parent,0,parent.getSize().height);
		m_calender.requestFocus();
	}
	public void hidePopup(){
		if(!m_isPopupVisible){
			return;
		}
		// Inside a JTable the popup is hidden directly and focus is taken back. Elsewhere a
		// synthetic Escape press is sent through the key bindings instead of hiding the popup
		// directly.
		if(this.getParent() instanceof JTable){
			m_popup.setVisible(false);
			this.requestFocusInWindow();
		}else{
			// invoke escape key action.
			KeyEvent keyevt = new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, '\u001b');
			SwingUtilities.processKeyBindings(keyevt);
		}
	}
	/**
	 * Only the next popup picks up the new style; a popup that is already open keeps its old
	 * calendar.
	 */
	public void setStyle(long style){
		// キャッシュしてあるカレンダーを、生成しなおし
		m_style=style;
		m_calender=null;
	}
	public long getStyle(){
		return m_style;
	}
	/**
	 * For example, style 0x0006 with removeStyle(0x0002) leaves 0x0004.
	 */
	public void removeStyle(long style){
		this.setStyle(this.getStyle() & (~style));
	}
	public void addStyle(long style){
		this.setStyle(this.getStyle() | style);
	}

	/**
	 * A non-null value is also kept as the popup's starting date. Clearing moves the editor to
	 * position 0 first. Dates are compared as yyyymmdd strings, so two values on the same day with
	 * different times neither replace m_selected nor fire an event.
	 */
	public void setDate(Date value){
		// ready to reset action
		if(value!=null){
			m_resetDate = value;
		}else{
			m_editor.setCurrent(0);
		}
		m_editor.setDate(value);
		// check equal
		if(m_selected==null && value==null){
			return ;
		}
		if(m_selected!=null && value!=null){
			// String format
			if(FSCalenderCombo.formatDate(value).equals(FSCalenderCombo.formatDate(m_selected))){
				return ;
			}
		}
		// selected  ->  unSelected or   selected -> selected
		// set m_selected
		m_selected  = value;
		// fire event
		this.fireItemStateChanged(m_selected!=null);

	}
	public void setDate(String value) {
		this.setDate(FSCalenderCombo.toDate(value));
	}
	/**
	 * ymd needs at least three elements: year, 1-based month and day.
	 */
	public void setDate(int[] ymd){
		this.setDate(ymd[0], ymd[1], ymd[2]);
	}
	/**
	 * Validation comes first because the lenient Calendar would otherwise roll month 13 into the
	 * next year. Only year, month and day are set, so the time fields keep the current time of
	 * day.
	 */
	public void setDate(int yyyy, int mm, int dd){
		if(!isExistDate(yyyy, mm, dd)){
			throw new IllegalArgumentException(
				"Param int yyyy(" + yyyy + "), int mm(" + mm + "), int dd(" + dd + ")) recepted Bad date!");
		}
		Calendar dateMaker = Calendar.getInstance();
		dateMaker.set(yyyy, mm -1 ,dd);	// because calendar is month start from 0.;
		this.setDate(dateMaker.getTime());
	}

	public boolean isSelected(){
		return m_editor.isSelected();
	}
	/**
	 * Every accessor below goes through this method, so each read also ends any editing in the
	 * editor.
	 */
	public Date getDate() {
		m_editor.stopEditing();
		return m_selected;
	}
	/**
	 * calenderPos is a Calendar field constant, and MONTH is shifted to 1-based. Returns -1 when
	 * no date is selected.
	 */
	public int getDate(int calenderPos){
		Date date = this.getDate();
		if(date==null){
			return -1;
		}
		Calendar dateMaker = Calendar.getInstance();
		dateMaker.setTime(this.getDate());
		int ret = dateMaker.get(calenderPos);
		if(calenderPos==Calendar.MONTH){
			ret++;
		}
		return ret;
	}
	public int[] getDate_IntArray(){
		Date date = this.getDate();
		if(date==null){
			return null;
		}
		int[] ret = new int[3];
		// add element
		Calendar dateMaker = Calendar.getInstance();
		dateMaker.setTime(date);
		ret[0] = dateMaker.get(Calendar.YEAR);
		ret[1] = dateMaker.get(Calendar.MONTH);
		ret[1]++;	// because calendar is month start from 0.
		ret[2] = dateMaker.get(Calendar.DATE);
		return ret;
	}
	public String getDateStr(){
		return this.getDateStr("");
	}
	/**
	 * Year 987, month 3, day 7 with "-" gives "0987-03-07". Returns null when nothing is selected.
	 */
	public String getDateStr(String delimiter){
		int[] ymd = this.getDate_IntArray();
		if(ymd == null){return null;}
		String ret = "";
		// yyyy
		DecimalFormat df = new DecimalFormat("0000");
		ret += df.format(ymd[0]);
		ret += delimiter;
		// mm
		df.applyPattern("00");
		ret += df.format(ymd[1]);
		ret += delimiter;
		// dd
		ret += df.format(ymd[2]);

		return ret;
	}

	public void setDefaultDate(Date value){
		if(value==null){
			throw new NullPointerException();
		}
		m_defaultDate=value;
	}
	public void setDefaultDate(String value){
		setDefaultDate(toDate(value));
	}
	/**
	 * With false this may return null; with true it falls back to the static system default.
	 */
	public Date getDefaultDate(boolean returnSystemDefaultDateWhenNull){
		if(!returnSystemDefaultDateWhenNull){
			return m_defaultDate;
		}
		if(m_defaultDate!=null){
			return m_defaultDate;
		}
		return getSystemDefaultDate();
	}

	//*---------------------------------------------------
	// PRIVATE methods
	//*---------------------------------------------------
	protected void initComponent(){
		// set basic property
		m_editor = new FSC_DateEditor();
		// The border comes from a plain text field. The size comes from a monospaced JComboBox
		// holding "0000/00/00", so the combo fits a full delimited date at combo height.
		this.setBorder(SAMPLE_TEXT.getBorder());
		// set Size, preferred
		this.setSize(SAMPLE_COMBO.getPreferredSize());
		this.setPreferredSize(this.getSize());
		this.setFocusable(true);
		this.setLayout(new BorderLayout());
		// The editor's focus and key listeners are attached to the combo, so keyboard input that
		// reaches the combo is handled by the editor.
		this.addFocusListener(m_editor.getFocusListener());
		this.addKeyListener(m_editor.getKeyListener());
		// m_editor must exist before this call, because setDate writes to it.
		this.setDate(m_selected);
		// set Components
		this.add(m_editor, BorderLayout.CENTER);
		this.add(m_btn, BorderLayout.EAST);
		// add listener for jbutton
		m_btn.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				showPopup();
			}
		});
		// add listener for enable property
		this.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent arg0) {
				// check property value name
				if(arg0.getPropertyName().equals("enabled")){
					boolean value = ((Boolean)arg0.getNewValue()).booleanValue();
					hidePopup();
					// stop editing.
					m_editor.stopEditing();
					// set button is able
					m_btn.setEnabled(value && m_isEditable);
					// set FSC_DateEditor is able
					m_editor.setEnabled(value);
					// set focusable
					FSCalenderCombo.this.setFocusable(value);

					if(value && isEditable()){
						m_editor.setBackground(COLORS[COLOR_TEXT_NORM_BACK]);
					}else{
						m_editor.setBackground(COLORS[COLOR_TEXT_READ_BACK]);
					}
				}
			}
		});
		this.addFocusListener(new FocusAdapter(){
			// force year position when focus gain
			public void focusGained(FocusEvent e){
				m_editor.stopEditing();
				// The editor moves to position 0 only when the FOCUS_GAIN_ALWAYS_YEAR style bit is
				// set.
				if(( (m_style & FSCalenderComboStyleConstants.FSC_STYLE_FOCUS_GAIN_ALWAYS_YEAR) != 0)){
					m_editor.setCurrent(0);
				}
			}
			 public void focusLost(FocusEvent e){
				 m_editor.stopEditing();
			 }
		});
	}
	/**
	 * The calendar is reused and only its date is refreshed; a null date opens at getResetDate.
	 * Each call replaces m_popup, so hidePopup always acts on the newest popup.
	 */
	protected JPopupMenu createPopup(Date date){
		if(m_calender==null){
			m_calender = new FSP_CalenderComponent(m_style, this);
		}
		m_calender.setDate(date!=null?date:this.getResetDate());
		// create and return
		m_popup = new JPopupMenu();
		m_popup.setBorder(BorderFactory.createLineBorder(Color.black));
		m_popup.add(m_calender);
		m_popup.addPopupMenuListener(new PopupMenuListener(){
			public void popupMenuWillBecomeVisible(PopupMenuEvent e){
				m_isPopupVisible = true;
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e){
				m_isPopupVisible = false;
			}
			public void popupMenuCanceled(PopupMenuEvent e){}
		});
		return m_popup;
	}
	/**
	 * Priority is the last non-null date set, then the instance default, then the static default.
	 * Each of these is kept non-null, so the result is never null.
	 */
	protected Date getResetDate(){
		if(m_resetDate != null){
			return m_resetDate;
		}
		if(m_defaultDate != null){
			return m_defaultDate;
		}
		return getSystemDefaultDate();
	}
	//--------------------------------------------------------
	// static methods
	//--------------------------------------------------------
	public static boolean isExistDate(int yyyy, int mm, int dd){
		// valid yyyy, mm and dd
		Calendar cal = Calendar.getInstance();
		// The month is 1-based here. Month 2, day 30 normalizes to a March day, so the month check
		// fails. Month 0 rolls to December of the year before.
		cal.set(yyyy, mm - 1, dd);
		// a lenient calendar rolls over invalid dates, so compare back
		if ( cal.get( Calendar.DATE) != dd ||
				cal.get(Calendar.MONTH)+1 != mm ||
				cal.get(Calendar.YEAR) != yyyy){
			return false;
		}
		return true;
	}

	// yyyymmdd pattern
	public static String formatDate(Date value){
		return formatDate(value, "");
	}
	/**
	 * Returns null for null input. With "" the result is always 8 characters for years 0 to 9999.
	 */
	public static String formatDate(Date value, String delimiter){
		if(value==null){
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(value);

		String ret = "";

		DecimalFormat df = new DecimalFormat("0000");
		// year
		ret += df.format(cal.get(Calendar.YEAR));
		// delimiter
		ret += delimiter;
		// month start from 0.  so, must plus 1.
		df.applyPattern("00");
		ret += df.format(cal.get(Calendar.MONTH)+1);
		// delimiter
		ret += delimiter;
		// day
		ret += df.format(cal.get(Calendar.DATE));

		return ret;
	}
	/**
	 * No validation is done, so bad values roll over leniently, and the time fields keep the
	 * current time of day.
	 */
	public static Date toDate(int yyyy, int mm, int dd){
		Calendar cal = Calendar.getInstance();
		cal.set(yyyy, mm - 1, dd);
		return cal.getTime();
	}
	/**
	 * With length 8 the digits are consecutive. With length 10, the characters at positions 4 and
	 * 7 are skipped whatever they are. Non-digits throw NumberFormatException, and month 13 rolls
	 * into the next year.
	 */
	public static Date toDate(String value) {
		if(value==null){
			return null;
		}
		String yyyy = null, mm = null, dd = null;
		if(value.length() == 8){
			yyyy = value.substring(0,4);
			mm = value.substring(4,6);
			dd = value.substring(6,8);
		}else if(value.length()==10){
			yyyy = value.substring(0,4);
			mm = value.substring(5,7);
			dd = value.substring(8,10);
		}else{
			throw new IllegalArgumentException("toDate param need 'YYYYMMDD' or 'YYYY?MM?DD'");
		}
		return toDate(Integer.parseInt(yyyy),Integer.parseInt(mm), Integer.parseInt(dd));
	}
	//*---------------------------------------------------
	// cached property initialization
	//*---------------------------------------------------
	public static void initCashedProperty(){
		SAMPLE_COMBO = new JComboBox();
		SAMPLE_TEXT = new JTextField();

		SAMPLE_COMBO.setFont(DEFAULT_FONT);
		SAMPLE_COMBO.addItem("0000/00/00");

		// init colors
		COLORS[COLOR_TEXT_NORM_BACK] = SAMPLE_TEXT.getBackground();
		// The text field's background is read once while editable and once while read-only, to
		// capture the look-and-feel's read-only colour. Editable is then restored.
		SAMPLE_TEXT.setEditable(false);
		COLORS[COLOR_TEXT_READ_BACK] = SAMPLE_TEXT.getBackground();
		SAMPLE_TEXT.setEditable(true);

		COLORS[COLOR_TEXT_SELE_BACK] = SAMPLE_TEXT.getSelectionColor();
		COLORS[COLOR_TEXT_SELE_FORE] = SAMPLE_TEXT.getSelectedTextColor();
	}
}
