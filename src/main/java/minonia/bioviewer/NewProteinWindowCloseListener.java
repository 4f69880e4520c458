package minonia.bioviewer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class NewProteinWindowCloseListener extends WindowAdapter {
    
    private final NewProteinParametersDialog dialog;
    
    NewProteinWindowCloseListener(NewProteinParametersDialog dialog) {
        this.dialog = dialog;
    }
    
    public void windowClosing(WindowEvent we) {
        //Instead of directly closing the window,
        //we're going to change the JOptionPane's
        //value property.
        
        dialog.optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
    }
}
