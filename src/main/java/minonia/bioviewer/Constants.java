package minonia.bioviewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * The colours and font that the workspace and the viewers draw with, and
 * the helpers that build their controls.
 */
public interface Constants {
	Color TEXT_COLOR = Color.black;
	Color CONNECTION_COLOR = Color.darkGray;
	Color DATA_COLOR = new Color(153, 204, 255);
	Color VIEWER_COLOR = new Color(255, 204, 102);
	Color TOOL_COLOR_CREATED = new Color(204, 255, 153);
	Color TOOL_COLOR_DONE = new Color(102, 204, 102);
	Color TOOL_COLOR_DEAD = new Color(255, 102, 102);
	Color SELECTION_COLOR = new Color(255, 255, 153);
	Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 12);

	class Methods {
		/** Loads the icon icons/name.gif beside this class. */
		static ImageIcon getIcon(String name) {
			return new ImageIcon(Constants.class.getResource("icons/" + name + ".gif"));
		}

		public static Image getAppIcon(String name) {
			return getIcon(name).getImage();
		}

		public static JButton createButton(String toolTip, String iconName, String text) {
			return createButton(toolTip, iconName, text, true);
		}

		/** A button showing the icon, and its text where showText is true; the text is its action command. */
		public static JButton createButton(String toolTip, String iconName, String text, boolean showText) {
			JButton button = new JButton(showText ? text : null, getIcon(iconName));
			button.setActionCommand(text);
			button.setToolTipText(toolTip);
			return button;
		}

		public static JComboBox createComboBox(Object[] items, String toolTip) {
			return createComboBox(items, toolTip, true);
		}

		/** A combo box of the items; lightWeightPopup keeps its list inside the window. */
		public static JComboBox createComboBox(Object[] items, String toolTip, boolean lightWeightPopup) {
			JComboBox combo = new JComboBox(items);
			combo.setToolTipText(toolTip);
			combo.setLightWeightPopupEnabled(lightWeightPopup);
			return combo;
		}

		public static JTextField createTextField(String toolTip) {
			JTextField field = new JTextField(8);
			field.setToolTipText(toolTip);
			return field;
		}
	}
}
