/*
 * Shows a date as five labels in one row (year, separator, month, separator, day) inside an
 * FSCalenderCombo, to which it casts its parent, and lets the user edit one field at a time. The
 * owner attaches the listeners returned by getFocusListener and getKeyListener. Clicks and arrow
 * or separator keys move m_current between fields 0, 2 and 4, and the focus listener paints only
 * that field as selected. Digit keys change only the label text. stopEditing parses the three
 * labels and commits a real date to the parent, or falls back to the date last passed to setDate.
 * Plus and minus keys commit first, then step the parent's date and hand it back.
 */
package jp.co.alrovex.fscomponent;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 日付を表すコンポーネント (FSCalenderCombo専用)
 */
class FSC_DateEditor extends JPanel {
	
	/**
	 * Indexes 0, 2 and 4 hold year, month and day; 1 and 3 stay as "/" separators.
	 */
	JLabel[] m_date = new JLabel[5]; //編集用ラベル
	/**
	 * Only 0, 2 or 4, so m_current / 2 is the year, month or day slot in the int arrays used
	 * below.
	 */
	int m_current = 4; //編集箇所インデックス
	
	/**
	 * Created by getFocusListener. The click, key and setCurrent code call it directly with null
	 * events, so it must exist before they run.
	 */
	FocusListener m_fl = null; //フォーカスリスナー
	private KeyListener m_kl = null; //キーリスナー
	/**
	 * Restored by stopEditing when the labels do not form a real date; isSelected also counts it.
	 */
	private Date m_lastEdit = null; //直前に設定された日付

	/** コンストラクタ */
	protected FSC_DateEditor() {
		super(new GridBagLayout());
		this.setBackground(FSCalenderCombo.COLORS[FSCalenderCombo.COLOR_TEXT_NORM_BACK]);
		
		//ラベルを作成
		for (int i = 0; i < this.m_date.length; i++) {
			this.m_date[i] = new JLabel("/"); // 初期値 : "/"
			this.m_date[i].setOpaque(false);//透明
			this.m_date[i].setFont(FSCalenderCombo.DEFAULT_FONT); // デフォルトのフォント
			this.m_date[i].setBackground(SystemColor.window);//背景
			// Each label takes column i of one row, with ipady -2 to keep the row tight.
			this.add(this.m_date[i], new GridBagConstraints(i, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					FSCalenderCombo.EMPTY_INSETS, 0, -2));
			//マウスクリックイベント(日付選択箇所)
			final int CURRENT_INDEX = i / 2 * 2; //選択箇所インデックス(固定)
			this.m_date[i].addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// The label's parent is this editor, and its parent is the combo that owns
					// keyboard focus.
					Container parent = e.getComponent().getParent().getParent(); //親コンポーネント
					// With focus already held, no focus event will arrive, so the old highlight is
					// cleared and the new one painted by hand. Otherwise setting m_current first
					// lets the coming focusGained paint the clicked field.
					if (parent.hasFocus()) {//既にフォーカスを持っている時
						m_fl.focusLost(null);
						m_current = CURRENT_INDEX;
						m_fl.focusGained(null);
					}else {
						m_current = CURRENT_INDEX;
						parent.requestFocusInWindow();
					}
				}
			});//addMouseListener
		}//for
		
		//マウスクリックイベント(全体)
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Container parent = e.getComponent().getParent(); //親コンポーネント
				if (!parent.hasFocus()) {//フォーカスを持っていない時
					// Clicks on the panel between labels pick the field by x position, using the
					// left edges of the month and day labels as boundaries.
					if (e.getPoint().x < m_date[2].getLocation().x) {//年をクリック
						m_current = 0;
					}else if (e.getPoint().x < m_date[4].getLocation().x) {//月をクリック
						m_current = 2;
					}else {//日をクリック
						m_current = 4;
					}
					parent.requestFocusInWindow();
				}
			}
		}); //addMouseListener
	}//FSC_DateEditor()

	/** 有効/無効を設定 */
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		for (int i = 0; i < this.m_date.length; i++) {
			this.m_date[i].setEnabled(value);
		}
	}//setEnabled(boolean)
	
	/** フォーカスリスナーを取得 */
	protected FocusListener getFocusListener() {
		if (this.m_fl == null) {
			//フォーカスイベント
			this.m_fl = new FocusListener() {
				public void focusGained(FocusEvent e) {
					// A disabled editor keeps the field unhighlighted even when the combo gains
					// focus.
					if (FSC_DateEditor.this.isEnabled()) {
						m_date[m_current].setOpaque(true);// 不透明にする
						m_date[m_current].setBackground(FSCalenderCombo.COLORS[FSCalenderCombo.COLOR_TEXT_SELE_BACK]);// 背景
						m_date[m_current].setForeground(FSCalenderCombo.COLORS[FSCalenderCombo.COLOR_TEXT_SELE_FORE]);// 色
					}
				}//focusGained(FocusEvent)

				public void focusLost(FocusEvent e) {
				    // Clears the highlight without checking isEnabled, so callers can always undo
				    // a highlight before changing m_current.
				    FSC_DateEditor.this.m_date[m_current].setOpaque(false);
				    FSC_DateEditor.this.m_date[m_current].setBackground(FSCalenderCombo.COLORS[FSCalenderCombo.COLOR_TEXT_NORM_BACK]);
				    FSC_DateEditor.this.m_date[m_current].setForeground(Color.black);
				}//focusLost(FocusEvent)
			};
		}
		return this.m_fl;
	}//getFocusListener()
	
	/** キーリスナーを取得 */
	protected KeyListener getKeyListener() {
		if (this.m_kl == null) {
			//キーイベント
			this.m_kl = new KeyAdapter() {
				//キー押下
				public void keyPressed(KeyEvent e) {
					// Any modifier such as Shift or Ctrl makes the key do nothing here.
					if (e.getModifiers() != 0) return;//修飾キー押下時は何もしない
					int key = e.getKeyCode();
					switch (key) {
						//[←]キー
						case KeyEvent.VK_LEFT:
							m_fl.focusLost(null);
							m_current -= 2;
							// Moving left from the year (0 - 2 = -2) wraps to the day.
							if (m_current < 0) m_current = 4;
							m_fl.focusGained(null);
							break;
						//[↑]キー
						case KeyEvent.VK_UP:
							// The event's key code is replaced before falling through to the plus
							// case, so any later reader of this event sees VK_UNDEFINED instead of
							// the arrow.
							e.setKeyCode(KeyEvent.VK_UNDEFINED); //キーコード修正
						//[+]キー
						case KeyEvent.VK_ADD:
							FSC_DateEditor.this.changeDateByCursorKey(+1);
							break;
						//[→]キー、区切り文字
						case KeyEvent.VK_RIGHT:
						case KeyEvent.VK_COMMA:
						case KeyEvent.VK_MINUS:
						case KeyEvent.VK_PERIOD:
						case KeyEvent.VK_SLASH:
						case KeyEvent.VK_DECIMAL:
						case KeyEvent.VK_DIVIDE:
						case KeyEvent.VK_COLON:
							m_fl.focusLost(null);
							m_current += 2;
							// Moving right from the day (4 + 2 = 6) wraps to the year.
							if (m_current > 4) m_current = 0;
							m_fl.focusGained(null);
							break;
						//[↓]キー
						case KeyEvent.VK_DOWN:
							e.setKeyCode(KeyEvent.VK_UNDEFINED); //キーコード修正
						//[-]キー(テンキー)
						case KeyEvent.VK_SUBTRACT:
							FSC_DateEditor.this.changeDateByCursorKey(-1);
							break;
						//F4キー
						case KeyEvent.VK_F4:
							((FSCalenderCombo) FSC_DateEditor.this.getParent()).showPopup();
							break;
						//Deleteキー
						case KeyEvent.VK_DELETE:
							// FSC_STYLE_DISABLE_DELETE, or a read-only combo, means Delete may not clear the date.
							if ((((FSCalenderCombo) FSC_DateEditor.this.getParent()).getStyle() & FSCalenderComboStyleConstants.FSC_STYLE_DISABLE_DELETE) == 0L && ((FSCalenderCombo) FSC_DateEditor.this.getParent()).isEditable()) {
								((FSCalenderCombo) FSC_DateEditor.this.getParent()).setDate((Date) null);
							}
							break;
						default:
							//数字キー
							if (KeyEvent.VK_0 <= key && key <= KeyEvent.VK_9) {
								// The digit value is the offset from VK_0, since VK_0 to VK_9 are
								// consecutive codes.
								FSC_DateEditor.this.changeDateByNumKey(key - KeyEvent.VK_0);
								break;
							}//数字キー
							//テンキー
							if (KeyEvent.VK_NUMPAD0 <= key && key <= KeyEvent.VK_NUMPAD9) {
								FSC_DateEditor.this.changeDateByNumKey(key - KeyEvent.VK_NUMPAD0);
								break;
							}
							break;//どのキーにも属さない時
					}//switch
				}//keyPressed(KeyEvent)
			};//KeyEvent Handler
		}
		return this.m_kl;
	}//getKeyListener()
	
	/** 日付選択編集を終了 */
	protected void stopEditing() {
		// Any blank field (setDate(null) fills them with spaces) clears both the remembered date
		// and the parent's date.
		if (m_date[0].getText().trim().length() == 0 || m_date[2].getText().trim().length() == 0 || m_date[4].getText().trim().length() == 0) {
			this.m_lastEdit = null;
			((FSCalenderCombo) this.getParent()).setDate(this.m_lastEdit);
			return;
		}
		int[] check = {
			Integer.parseInt(m_date[0].getText().trim()),
			Integer.parseInt(m_date[2].getText().trim()),
			Integer.parseInt(m_date[4].getText().trim())
		};
		// A label set that is not a real date, for example month 2 day 30, is dropped and the
		// parent gets m_lastEdit back.
		if (FSCalenderCombo.isExistDate(check[0], check[1], check[2])) {
			((FSCalenderCombo) this.getParent()).setDate(check);	
		}else {
			((FSCalenderCombo) this.getParent()).setDate(this.m_lastEdit);	
		}
	}//stopEditing()

	/** 入力されている日付の有無を取得 */
	protected boolean isSelected() {
		if (m_date[0].getText().trim().length() == 0 || m_date[2].getText().trim().length() == 0 || m_date[4].getText().trim().length() == 0) {
			return false;
		}
		int[] check = {
			Integer.parseInt(m_date[0].getText().trim()),
			Integer.parseInt(m_date[2].getText().trim()),
			Integer.parseInt(m_date[4].getText().trim())
		};
		if (FSCalenderCombo.isExistDate(check[0], check[1], check[2])) {
			return true;	
		}else if(this.m_lastEdit != null){
			return true;			
		}else {
			return false;
		}
	}//isSelected()

	/** 日付設定 */
	protected void setDate(Date value) {
		this.m_lastEdit = value;
		// Blank widths match the field sizes, and the blanks trim to empty, which the other
		// methods treat as no date.
		if (value == null) {
			m_date[0].setText("    ");
			m_date[2].setText("  ");
			m_date[4].setText("  ");
			return;
		}
		// Uses the default Calendar and time zone. For example, year 987 in month index 2 gives
		// "0987" and "03".
		Calendar gcal = Calendar.getInstance();
		gcal.setTime(value);
		DecimalFormat df = new DecimalFormat("0000");
		m_date[0].setText(df.format(gcal.get(Calendar.YEAR)));
		df.applyPattern("00");
		m_date[2].setText(df.format(gcal.get(Calendar.MONTH) + 1));
		m_date[4].setText(df.format(gcal.get(Calendar.DATE)));
	}//setDate(Date)

	/** 編集箇所を設定 */
	protected void setCurrent(int index) {
		// The highlight is moved only while the combo has focus; otherwise the next focusGained
		// paints the new field.
		if (this.getParent() != null && this.getParent().hasFocus()) {
			this.m_fl.focusLost(null);
		}
		this.m_current = index;
		if (this.getParent() != null && this.getParent().hasFocus()) {
			this.m_fl.focusGained(null);
		}
	}//setCurrent(int)
	
	/** 数値キーで日付変更 */	
	final void changeDateByNumKey(int num) {
		if (!((FSCalenderCombo) this.getParent()).isEditable()) return;
		// Appends the digit and keeps the rightmost field width. For example, month "1" plus 2
		// gives "    12" and then "12"; month "12" plus 3 gives "23".
		String set = "    " + m_date[m_current].getText().trim();
		set += num;
		int len = set.length();
		if (m_current == 0) {
			// A year already holding four digits starts over with the new digit instead of
			// shifting.
			if (m_date[m_current].getText().trim().length() == 4) {
				set = "   " + num;
			} else {
				set = set.substring(len - 4);
			}
		} else {
			set = set.substring(len - 2);
		}
		int[] check = null;
		if (m_date[0].getText().trim().length() == 0 || m_date[2].getText().trim().length() == 0 || m_date[4].getText().trim().length() == 0) {
			// With any field blank, the digit is checked against a base of 1930-01-01 so the check
			// has a full date.
			check = new int[] { 1930, 1, 1 };
		} else {
			check = new int[] {
					Integer.parseInt(m_date[0].getText().trim()),
					Integer.parseInt(m_date[2].getText().trim()),
					Integer.parseInt(m_date[4].getText().trim())};
		}
		check[m_current / 2] = Integer.parseInt(set.trim());
		
		// When the shifted value makes no real date, for example month "12" plus 3 giving 23, only
		// the digit is kept, here " 3".
		if (!FSCalenderCombo.isExistDate(check[0], check[1], check[2])) {
			//存在しない日付の時は入力した数字のみにする
			set = "    " + num;
			len = set.length();
			if (m_current == 0) {
				set = set.substring(len - 4);
			} else {
				set = set.substring(len - 2);
			}
		}
		this.m_date[this.m_current].setText(set);
	}//changeDateByNumKey

	/** カーソルキーで日付を増減 */	
	final void changeDateByCursorKey(int add) {
		if (!((FSCalenderCombo) this.getParent()).isEditable()) return;
		//一旦保存
		stopEditing();
		FSCalenderCombo parent = (FSCalenderCombo) this.getParent();
		int[] ymd = parent.getDate_IntArray();
		if (ymd == null) {
			// With no date to step from, the parent's reset date is shown instead.
			parent.setDate(parent.getResetDate());
			return;
		}
		
		ymd[m_current / 2] += add;
		// Each field wraps on its own without carrying: year within 1 to 9999, month within 1 to
		// 12, day within 1 to 31.
		if (ymd[0] < 1) ymd[0] = 9999;
		if (ymd[0] > 9999) ymd[0] = 1;
		if (ymd[1] > 12) ymd[1] = 1;
		if (ymd[1] < 1) ymd[1] = 12;
		if (ymd[2] > 31) ymd[2] = 1;
		if (ymd[2] < 1) ymd[2] = 31;
		// Stepping the day up moves forward past missing days. For example, day 30 of a 30-day
		// month plus one gives 31, then 32, which wraps to 1. Every other change moves the day
		// down until it exists, so month 2 with day 31 ends on its last day.
		while (!FSCalenderCombo.isExistDate(ymd[0], ymd[1], ymd[2])) {
			if ((add == 1) && (m_current == 4)) {
				ymd[2]++;
				if (ymd[2] > 31) ymd[2] = 1;
			} else {
				ymd[2]--;
			}
		}
		parent.setDate(ymd);
	}//changeDateByCursorKey
}
