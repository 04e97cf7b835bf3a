/*
 * Provides a day cell that keeps a Date apart from its text. A click writes that date into the
 * owning FSCalenderCombo and closes its popup, and setDate either shows the day of month or leaves
 * the text to the caller.
 */
package jp.co.alrovex.fscomponent;

import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;

class FSP_DateLabel extends JLabel
{
	private Date m_date = null;

	protected FSP_DateLabel()
	{
		setFont(FSCalenderCombo.DEFAULT_FONT);
		setOpaque(true);
		setBackground(SystemColor.window);
		setHorizontalAlignment(JLabel.CENTER);
		addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// Going two levels up requires the label to sit in the calendar panel, which in
				// turn sits directly in the popup whose invoker is the combo.
				JPopupMenu popup = (JPopupMenu)e.getComponent().getParent().getParent();
				FSCalenderCombo parent = (FSCalenderCombo)popup.getInvoker();

				parent.setDate( getDate() );
				parent.hidePopup();
			}
		});
	}

	/**
	 * 日付データを設定する
	 * @param value 日付
	 * @param isShow trueの場合は日をラベルに表示する
	 */
	protected void setDate( Date value, boolean isShow )
	{
		m_date = value;
		if (isShow){
			Calendar cal = Calendar.getInstance();
			cal.setTime( getDate() );
			// Only the day of month is shown, so the 9th of any month shows as "9".
			setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		}
	}

	/**
	 * 日付データを取得する
	 * @return 現在の日付データ
	 */
	protected Date getDate()
	{
		return m_date;
	}

}
