/*
 * Builds, on the event thread, a frame holding one combo set from an eight-digit date string, one
 * empty combo given the default-date area, and a label. Each combo's item listener rewrites the
 * label with that combo's date joined by slashes.
 */
import java.awt.FlowLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import jp.co.alrovex.fscomponent.FSCalenderCombo;
import jp.co.alrovex.fscomponent.FSCalenderComboStyleConstants;

/** Opens a window with two date combos; the label shows the date last picked. */
public class Example {
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			FSCalenderCombo dated = new FSCalenderCombo("20240305");
			FSCalenderCombo empty = new FSCalenderCombo();
			empty.setStyle(FSCalenderComboStyleConstants.FSC_STYLE_HAS_AREA_DEFAULT);
			// In the test suite, this date is the one that the default-date row in the popup
			// picks.
			empty.setDefaultDate("2000/01/01");
			JLabel label = new JLabel("picked: -");
			dated.addItemListener(e -> label.setText("picked: " + dated.getDateStr("/")));
			empty.addItemListener(e -> label.setText("picked: " + empty.getDateStr("/")));

			JFrame frame = new JFrame("FSCalenderCombo example");
			frame.setLayout(new FlowLayout());
			frame.add(dated);
			frame.add(empty);
			frame.add(label);
			frame.setSize(420, 300);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setVisible(true);
		});
	}
}
