/*
 * A modal dialog that collects a tool's run parameters: it shows the input file, proposes an
 * output file name derived from it, and lets the user edit the output ID and type. Because the
 * dialog is modal, showing it blocks the caller until Enter, Cancel or closing the window hides
 * it. Afterwards isEntered tells whether Enter was pressed, and getParameters returns four
 * name/value pairs read from the fields.
 */
package minonia.bioviewer;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ToolParametersDialog extends JDialog implements PropertyChangeListener {
	private String btnString1 = "Enter";
	private String btnString2 = "Cancel";
	private boolean enter = false;
	private String inputFile;
	private JTextField outputFile, outputID, outputType;
	JOptionPane optionPane;
	
	public boolean isEntered () {
		return enter;
	}
	
	public String[][] getParameters () {
		// The text fields are read at call time, so the pairs carry the user's edits; an untouched
		// ID comes back as an empty string.
		return new String[][] {{"INPUT", inputFile}, {"OUTPUT", outputFile.getText()}, {"ID", outputID.getText()}, {"TYPE", outputType.getText()}};
	}
	
	public ToolParametersDialog (Frame parent, String inputFile, String toolName) {
		super (parent, true);
		init (parent, inputFile, toolName, null);
	}
	
	// The outputDir parameter may be absolute
	public ToolParametersDialog (Frame parent, String inputFile, String toolName, String outputDir) {
		super (parent, true);
		init (parent, inputFile, toolName, outputDir);
	}
	
	private void init (Frame parent, String inputFile, String toolName, String outputDir) {
		String label1, label2, label3, label4;
		
		this.inputFile = inputFile;
		
		setTitle ("Parameters for "+toolName);
		
		label1 = "Input file: "+this.inputFile;
		label2 = "Output file: ";
		// The default keeps the input's path and base name and swaps the extension for the tool
		// name, e.g. "/d/x.fasta" with tool "blast" gives "/d/x.blast"; with no dot at all the
		// prefix is empty and the default is just the tool name.
		String temp = inputFile.substring(0,inputFile.lastIndexOf(".")+1)+toolName;
		if (outputDir != null) {
			int slash = inputFile.lastIndexOf(File.separator);
			int dot = inputFile.lastIndexOf(".");
			// The dot > slash test ignores a dot that sits only in a directory name, e.g. input
			// "/d.1/x" keeps "x" as the base name; with dir "out" and tool "blast" the result is
			// "out" + separator + "x.blast".
			String name = inputFile.substring(slash + 1, dot > slash ? dot : inputFile.length());  // without path or extension
			temp = outputDir+File.separator+name+"."+toolName;
		}
		outputFile = new JTextField(temp);
		
		label3 = "Output ID: ";
		outputID = new JTextField();
		
		label4 = "Output Type: ";
		outputType = new JTextField(toolName);
		
		Object[] array = {label1, label2, outputFile, label3, outputID, label4, outputType};
		Object[] options = {btnString1, btnString2};
		
		optionPane = new JOptionPane (array, JOptionPane.QUESTION_MESSAGE,
			JOptionPane.YES_NO_OPTION, null, options, options[0]);
		setContentPane (optionPane);
		
		setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE);
		
		addWindowListener (new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				// Default closing is disabled, so closing the window is turned into CLOSED_OPTION,
				// which propertyChange handles like Cancel and leaves enter false.
				optionPane.setValue (new Integer(JOptionPane.CLOSED_OPTION));
			}
		});
	
		optionPane.addPropertyChangeListener (this);
	}

	public void propertyChange (PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		if (isVisible() && (e.getSource() == optionPane) && (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
			Object value = optionPane.getValue();

			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				return;
			}

			if (btnString1.equals (value)) {
				enter = true;
				clearAndHide();
			} else {
				clearAndHide();
			}
		}
	}

	public void clearAndHide() {
		setVisible (false);
	}
 }
