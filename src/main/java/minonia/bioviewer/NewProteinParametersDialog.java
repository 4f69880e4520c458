/*
 * Modal dialog that asks for a new protein name in one text field, wrapped in a JOptionPane
 * offering Enter and Cancel buttons. The option pane reports button presses as property changes,
 * which this dialog handles by recording whether Enter was chosen and hiding itself. Callers show
 * the dialog, which blocks while modal, then read isEntered and getFileData.
 */
package minonia.bioviewer;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class NewProteinParametersDialog extends JDialog implements PropertyChangeListener {
    
    private String btnString1 = "Enter";
    private String btnString2 = "Cancel";
    
    JOptionPane optionPane;
    
    /**
     * Stays false unless the Enter button's string becomes the pane's value.
     */
    private boolean enter = false;
    private JTextField outputID;
    
    public boolean isEntered() { return enter; }
    public String getFileData() {
        return outputID.getText();
    }
    
    
    public NewProteinParametersDialog(Frame parentFrame) {
        super(parentFrame,true);
        setTitle("New Protein Name");
        
        outputID = new JTextField();

        
        Object[] array = new Object[] {outputID};
        Object[] options = {btnString1, btnString2};
        
        optionPane = new JOptionPane(array,
        JOptionPane.QUESTION_MESSAGE,
        JOptionPane.YES_NO_OPTION,
        null,
        options,
        options[0]
        );
        setContentPane(optionPane);
        // Closing the window is left to the added window listener instead of hiding directly.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new NewProteinWindowCloseListener(this));
        optionPane.addPropertyChangeListener(this);
    }
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        
        if (isVisible()
        && (e.getSource() == optionPane)
        && (JOptionPane.VALUE_PROPERTY.equals(prop) ||
        JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
            Object value = optionPane.getValue();
            
            // The pane's value stays UNINITIALIZED_VALUE until a button is pressed, so such events
            // carry no choice.
            if (value == JOptionPane.UNINITIALIZED_VALUE)
                return;
            
            // Any other value, such as Cancel or null, hides the dialog with enter left false.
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
