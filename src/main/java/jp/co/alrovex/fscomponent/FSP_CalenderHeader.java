/*
 * Draws the header strip of the calendar panel, where left and right arrow buttons flank a year
 * label and a month label. The owning panel fills the labels through setYearText and setMonthText
 * and hooks its own month-step actions onto the buttons through addListenerL and addListenerR. The
 * header holds no date of its own.
 */
package jp.co.alrovex.fscomponent;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicArrowButton;

class FSP_CalenderHeader
	extends JPanel
{
	private JButton		btnL;
	private JButton		btnR;
	private JLabel		year;
	private JLabel		month;

	/**
	 * コンストラクタ
	 * @param style 表示スタイル
	 */
	protected FSP_CalenderHeader( long style )
	{
		super(new GridBagLayout());

		btnL = new BasicArrowButton(BasicArrowButton.WEST);
		btnR = new BasicArrowButton(BasicArrowButton.EAST);
		year = new JLabel("    ");
		month= new JLabel("  ");

		// 年月の文字は白
		setBackground(new Color(0x80));
		year.setForeground(Color.white);
		month.setForeground(Color.white);

		add( btnL,
			 new GridBagConstraints(
				0,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,
				FSCalenderCombo.EMPTY_INSETS,0,0));
		// The year is anchored east and the month west in adjacent columns, so the two texts meet
		// in the middle between the arrows.
		add( year,
			 new GridBagConstraints(
				1,0,1,1,1.0,1.0,
				GridBagConstraints.EAST,GridBagConstraints.NONE,
				FSCalenderCombo.EMPTY_INSETS,0,0));
		add( month,
			 new GridBagConstraints(
				2,0,1,1,1.0,1.0,
				GridBagConstraints.WEST,GridBagConstraints.NONE,
				FSCalenderCombo.EMPTY_INSETS,0,0));
		add( btnR,
			 new GridBagConstraints(
				3,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,
				FSCalenderCombo.EMPTY_INSETS,0,0));
	}

	/**
	 * 年のテキストを設定する
	 * @param yyyy 4桁年の文字列
	 */
	protected void setYearText( String yyyy )
	{
		// Appends the year mark and a trailing space, which separates the year from the month
		// label beside it.
		year.setText( yyyy + "年 ");
	}
	/**
	 * 月のテキストを設定する
	 * @param mm 月の文字列
	 */
	protected void setMonthText( String mm )
	{
		month.setText( mm + "月");
	}

	/**
	 * 左ボタンのイベントリスナ設定ヘルパーメソッド
	 * @param action イベントリスナ
	 */
	protected void addListenerL( ActionListener action )
	{
		// Listeners accumulate, so a second call registers another action rather than replacing
		// the first.
		btnL.addActionListener( action );
	}
	/**
	 * 右ボタンのイベントリスナ設定ヘルパーメソッド
	 * @param action イベントリスナ
	 */
	protected void addListenerR( ActionListener action )
	{
		btnR.addActionListener( action );
	}
}
