/*
 * Builds the drop-down calendar panel of an FSCalenderCombo. It has a header with month arrows and
 * year/month text, a row of weekday marks, a 6-by-7 grid of day labels, and optional base-date and
 * today rows chosen by style bits. Every move, whether from the header arrows or from a key, goes
 * through changeDate, which shifts m_date with a Calendar and calls setDate again. m_date holds
 * the highlighted date and m_oldDateYYYYMM the year-month the grid now shows, so a move inside
 * that month only swaps highlight colors. Enter or F4 writes m_date back to the combo and closes
 * the popup, while Escape closes it without writing.
 */
package jp.co.alrovex.fscomponent;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

class FSP_CalenderComponent
	extends JPanel
{
	/**
	 * Six rows of seven cells always hold a whole month, because the grid starts one to seven days
	 * before the 1st and 7 + 31 = 38 is at most 42.
	 */
	private static final int WEEKDAYS = 7;
	private static final int WEEKLINES = 6;
	/**
	 * Each character is one weekday mark, in order from Sunday, which matches the Sunday-first
	 * grid that setDate builds.
	 */
	private final static String WEEKMARKS = "日月火水木金土";

	private FSP_CalenderHeader	m_header  = null;
	private JLabel[]			m_youbibox= new JLabel[WEEKDAYS];
	private FSP_DateLabel[][]	m_daybox  = new FSP_DateLabel[WEEKLINES][WEEKDAYS];
	private long m_style;

	/**
	 * changeDate reads this selection, so setDate must run once before any arrow or key
	 * navigation.
	 */
	Date m_date = null;
	/**
	 * The placeholder is not a formatted date, so the first setDate call takes the full rebuild
	 * path.
	 */
	private String m_oldDateYYYYMM = "(null)";

	/**
	 * コンストラクタ
	 * @param style 表示スタイル
	 * @param parentCombo 親コンボ
	 */
	protected FSP_CalenderComponent(long style, FSCalenderCombo parentCombo)
	{
		super(new GridBagLayout());
		m_style = style;

		// コンポーネントへのフォーカスONを設定
		setFocusable(true);

		//----- パネル構築 -----
		// ヘッダーを設定
		m_header = new FSP_CalenderHeader(m_style);
		// The header spans all seven columns of row 0; the weekday marks use row 1 and the day
		// grid uses rows 2 to 7.
		add(
			m_header,
			new GridBagConstraints(0,0,WEEKDAYS,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,
								   FSCalenderCombo.EMPTY_INSETS,0,0));

		// 曜日ラベルを追加していく
		for (int x=0; x<WEEKDAYS; x++){
			m_youbibox[x] = new JLabel(WEEKMARKS.substring(x,x+1));
			m_youbibox[x].setOpaque(true);
			m_youbibox[x].setBackground(Color.lightGray);
			m_youbibox[x].setForeground(Color.BLUE);
			m_youbibox[x].setFont(FSCalenderCombo.DEFAULT_FONT);
			m_youbibox[x].setHorizontalAlignment(JLabel.CENTER);
			add( m_youbibox[x],
				new GridBagConstraints(x,1,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,
									   FSCalenderCombo.EMPTY_INSETS,8,-4));
		}

		// 各日付ラベルを追加していく
		for (int y=0; y<m_daybox.length; y++){
			for (int x=0; x<m_daybox[y].length; x++){
				m_daybox[y][x] = new FSP_DateLabel();
				add( m_daybox[y][x],
					new GridBagConstraints(x,y+2,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,
										   FSCalenderCombo.EMPTY_INSETS,8,-4));
			}
		}

		// 基準日オプション時は、基準日表示ラベルをつける
		if ((m_style&FSCalenderComboStyleConstants.FSC_STYLE_HAS_AREA_DEFAULT) != 0){
			// The base-date row sits under the grid at row 8, and as an FSP_DateLabel it selects
			// its date when clicked, just like a day cell.
			FSP_DateLabel defaultDate = new FSP_DateLabel();
			defaultDate.setBorder( BorderFactory.createRaisedBevelBorder() );

			// Passing false keeps setDate from writing the day number, so the text set on the next
			// line stays.
			defaultDate.setDate(
				parentCombo.getDefaultDate(true),
				false );
			defaultDate.setText( "基準日：" + FSCalenderCombo.formatDate(defaultDate.getDate(),"/") );
			defaultDate.setOpaque( false );
			defaultDate.setFont( FSCalenderCombo.DEFAULT_FONT );

			add( defaultDate,
				 new GridBagConstraints(0,WEEKLINES+2,WEEKDAYS,1,
										1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,
										FSCalenderCombo.EMPTY_INSETS,0,0));
		}


		// 本日表示オプション時は、本日表示ラベルをつける
		if ((m_style&FSCalenderComboStyleConstants.FSC_STYLE_HAS_AREA_TODAY) != 0){
			FSP_DateLabel today = new FSP_DateLabel();
			today.setBorder( BorderFactory.createRaisedBevelBorder() );

			// The current date is read once, when the panel is built.
			today.setDate( new Date(), false );
			today.setText( "　今日：" + FSCalenderCombo.formatDate(today.getDate(),"/") );
			today.setOpaque( false );
			today.setFont( FSCalenderCombo.DEFAULT_FONT );

			add( today,
				 new GridBagConstraints(0,WEEKLINES+3,WEEKDAYS,1,
										1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,
										FSCalenderCombo.EMPTY_INSETS,0,0));
		}

		// ヘッダーコンポーネントへのリスナ設定
		m_header.addListenerL(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					changeDate( Calendar.MONTH,-1 );
				}});
		m_header.addListenerR(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					changeDate( Calendar.MONTH,1 );
				}});

		addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				// Only presses with no modifiers, or with exactly Ctrl, are handled; every other
				// mix is ignored.
				if (e.getModifiers() == 0){
					switch (e.getKeyCode()){
					case KeyEvent.VK_ESCAPE:
					case KeyEvent.VK_F4:
					case KeyEvent.VK_ENTER:
						{
						// This requires the panel to be a direct child of a JPopupMenu whose
						// invoker is the FSCalenderCombo, otherwise the casts fail.
						JPopupMenu popup = (JPopupMenu)e.getComponent().getParent();
						FSCalenderCombo parent = (FSCalenderCombo)popup.getInvoker();
						if (e.getKeyCode() != KeyEvent.VK_ESCAPE){
							parent.setDate(m_date);
						}
						parent.hidePopup();
						}break;

					case KeyEvent.VK_UP:
						changeDate( Calendar.DATE, -7 );
						break;
					case KeyEvent.VK_DOWN:
						changeDate( Calendar.DATE, 7 );
						break;
					case KeyEvent.VK_LEFT:
						changeDate( Calendar.DATE, -1 );
						break;
					case KeyEvent.VK_RIGHT:
						changeDate( Calendar.DATE, +1 );
						break;
					case KeyEvent.VK_PAGE_DOWN:
						changeDate( Calendar.MONTH, +1 );
						break;
					case KeyEvent.VK_PAGE_UP:
						changeDate( Calendar.MONTH, -1 );
						break;
					// With add 0, changeDate reads pos 1 as the first day of the month, not as a
					// Calendar field.
					case KeyEvent.VK_HOME:
						// 月初日へ移動
						changeDate( 1, 0 );
						break;
					// Any pos other than 1 with add 0 means the last day, so 31 only acts as that
					// marker.
					case KeyEvent.VK_END:
						// 月末日へ移動
						changeDate( 31, 0 );
						break;
					}
				}else if (e.getModifiers() == KeyEvent.CTRL_MASK){
					// Ctrl with Page Down or Page Up steps a whole year.
					switch(e.getKeyCode()){
					case KeyEvent.VK_PAGE_DOWN:
						changeDate( Calendar.YEAR, +1 );
						break;
					case KeyEvent.VK_PAGE_UP:
						changeDate( Calendar.YEAR, -1 );
						break;
					}
				}
			}
		});
	}

	// 表示日付を設定し、カレンダー表示を更新する
	protected void setDate( Date date )
	{
		// The code below treats the first six characters of the formatted date as year and month,
		// and the first four as the year.
		String sYMD = FSCalenderCombo.formatDate( date );
		if (sYMD.startsWith(m_oldDateYYYYMM)){
			// YYYYMMが一緒 選択日の強調表示だけを入れ替える

			String sOldYMD = FSCalenderCombo.formatDate( m_date );

			// Within the same month each cell's formatted date is compared with the old and the
			// new selection, so only those cells are repainted; the new highlight is applied
			// second, so it wins when both match one cell.
			for (int y=0; y<m_daybox.length; y++){
				for (int x=0; x<m_daybox[y].length; x++){
					String sBoxYMD = FSCalenderCombo.formatDate( m_daybox[y][x].getDate() );

					if (sBoxYMD.equals(sOldYMD)){
						m_daybox[y][x].setForeground(Color.black);
						m_daybox[y][x].setBackground(Color.white);
					}

					if (sBoxYMD.equals(sYMD)){
						m_daybox[y][x].setForeground(Color.white);
						m_daybox[y][x].setBackground(Color.blue);
					}
				}
			}

			m_date = date;

		}else{
			// A different month stores the new prefix, updates the header text and refills all 42
			// cells.
			m_date = date;
			m_oldDateYYYYMM = sYMD.substring(0,6);

			// ----- Header年表記を変更 -----
			m_header.setYearText( sYMD.substring(0,4) );
			m_header.setMonthText( sYMD.substring(4,6) );

			// ----- 日付変更 -----
			int [] ymd = new int[3];
			Calendar dateMaker = Calendar.getInstance();
			dateMaker.setTime( m_date );
			ymd[0] = dateMaker.get( Calendar.YEAR );
			ymd[1] = dateMaker.get( Calendar.MONTH );
			ymd[2] = dateMaker.get( Calendar.DAY_OF_MONTH );

			// 日付1日をカレンダーにセットする
			dateMaker.set(ymd[0], ymd[1], 1);

			// その日の曜日を取得してから日付をさかのぼっていく
			switch (dateMaker.get(Calendar.DAY_OF_WEEK)){
			// Backs up from the 1st to the Sunday before it; when the 1st is already a Sunday a
			// full week is taken, so row 0 still starts in the prior month, and a 1st on a
			// Wednesday steps back 3 days.
			case Calendar.SUNDAY:
				dateMaker.add(Calendar.DATE,-7);
				break;
			case Calendar.MONDAY:
				dateMaker.add(Calendar.DATE,-1);
				break;
			case Calendar.TUESDAY:
				dateMaker.add(Calendar.DATE,-2);
				break;
			case Calendar.WEDNESDAY:
				dateMaker.add(Calendar.DATE,-3);
				break;
			case Calendar.THURSDAY:
				dateMaker.add(Calendar.DATE,-4);
				break;
			case Calendar.FRIDAY:
				dateMaker.add(Calendar.DATE,-5);
				break;
			case Calendar.SATURDAY:
				dateMaker.add(Calendar.DATE,-6);
				break;
			}
			// 日付ボックスのセットを行う
			for (int y=0; y<m_daybox.length; y++){
				for (int x=0; x<m_daybox[y].length; x++){
					// Passing true shows the day number, and each cell keeps its own Date for the
					// same-month highlight pass above.
					m_daybox[y][x].setDate( dateMaker.getTime(), true );

					// Days of the adjacent months are grayed, and only the cell whose month and
					// day match the selection is highlighted.
					if (dateMaker.get(Calendar.MONTH)!=ymd[1]){
						// 月が違う場合はグレーで表示する
						m_daybox[y][x].setForeground(Color.gray);
						m_daybox[y][x].setBackground(Color.white);
					}else if(dateMaker.get(Calendar.DATE)==ymd[2]){
						// 月が同じで日付があう場合はカレントデートと判断する
						m_daybox[y][x].setForeground(Color.white);
						m_daybox[y][x].setBackground(Color.blue);
					}else{
						m_daybox[y][x].setForeground(Color.black);
						m_daybox[y][x].setBackground(Color.white);
					}
					// Adding one day per cell lets Calendar carry across the ends of months and
					// years.
					dateMaker.add(Calendar.DATE,1);
				}
			}
		}
	}

	/**
	 * 表示日付を変更する
	 * @param pos 変更するCalendarフィールド（日, 月, 年の指定）
	 * @param add 変更量（add=0の場合は端点への移動で、pos=1なら月初日、それ以外なら月末日）
	 */
	final void changeDate( int pos, int add )
	{
		Calendar dateMaker = Calendar.getInstance();
		dateMaker.setTime( m_date );
		// With add 0 the date moves to an end of the month instead of shifting; for February of a
		// leap year getActualMaximum gives 29, so End lands on the 29th.
		if (add == 0){
			// 端点への移動になる
			if (pos == 1){
				// 月初日への移動
				dateMaker.set(Calendar.DAY_OF_MONTH,1);
			}else{
				// 月末日へ移動
				dateMaker.set(
					Calendar.DAY_OF_MONTH,
					dateMaker.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		}else{
			// Calendar.add carries any overflow into the next field and clamps the day, so January
			// 31 plus one month gives the last day of February.
			dateMaker.add( pos, add );
		}
		// Going through setDate lets it choose between a highlight swap and a full rebuild.
		setDate( dateMaker.getTime() );
	}


}
