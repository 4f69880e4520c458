/*
 * Modal dialog that shows an input file name and a combo of object types, and records whether the
 * user pressed Enter. Closing the window goes through NewFileWindowCloseListener, which sets the
 * option pane's value. Every way out therefore reaches propertyChange, which sets enter only for
 * the Enter button and then hides the dialog. After it closes, callers read isEntered and
 * getFileData.
 */
package minonia.bioviewer;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class NewFileParametersDialog extends JDialog implements PropertyChangeListener {
    
    private String btnString1 = "Enter";
    private String btnString2 = "Cancel";
    
    JOptionPane optionPane;
    
    private boolean enter = false;
    private String inputFile;
    private JTextField outputID;
    private JComboBox outputType;
    
    public boolean isEntered() { return enter; }
    /**
     * Returns the input file, a null second slot and the chosen type's text, or null when no type
     * is selected.
     */
    public String[] getFileData() {
        Object selected = outputType.getSelectedItem();
        if (selected == null) return null;
        return new String[] {inputFile,null,selected.toString()};
    }
    
    
    public NewFileParametersDialog(Frame parentFrame, String inputFile, String[] types) {
        super(parentFrame,true);
        this.inputFile = inputFile;
        setTitle("Parameters for New File");
        String labelString = "Input file: "+this.inputFile;
        String typeLabel = "Object Type: ";
        
        outputType = new JComboBox(types);
        
        Object[] array = new Object[] {labelString,
        typeLabel, outputType};
        Object[] options = {btnString1, btnString2};
        
        optionPane = new JOptionPane(array,
        JOptionPane.QUESTION_MESSAGE,
        JOptionPane.YES_NO_OPTION,
        null,
        options,
        options[0]
        );
        setContentPane(optionPane);
        // The close box does not hide the dialog itself; the window listener turns it into a value
        // change that propertyChange handles.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new NewFileWindowCloseListener(this));
        optionPane.addPropertyChangeListener(this);
    }
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        
        if (isVisible()
        && (e.getSource() == optionPane)
        && (JOptionPane.VALUE_PROPERTY.equals(prop) ||
        JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
            Object value = optionPane.getValue();
            
            // An uninitialized value carries no button choice, so it is ignored.
            if (value == JOptionPane.UNINITIALIZED_VALUE)
                return;
            
            // Only the Enter label counts as confirmation; Cancel or the closed-option value set
            // on window close leave enter unchanged.
            if (btnString1.equals(value)) {
                enter = true;
                
                clearAndHide();
            } else {
                
                // user closed dialog or clicked cancel
                clearAndHide();
            }
        }
    }
    
    public void clearAndHide() {
        this.setVisible(false);
    }
}
