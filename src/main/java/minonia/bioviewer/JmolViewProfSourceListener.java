/*
 * Switches a JmolView to the PROF secondary structure source and recolours it, printing any
 * failure instead of throwing it.
 */
package minonia.bioviewer;

import minonia.MinoniaException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JmolViewProfSourceListener implements ActionListener {
    
    private final JmolView jmolView;
    
    JmolViewProfSourceListener(JmolView jmolView) {
        this.jmolView = jmolView;
    }
    
    public void actionPerformed(ActionEvent e) {
        jmolView.source = "PROF";
        try {
            jmolView.highlightSecondaryStructure();
        }
        catch (MinoniaException w) {
            w.printStackTrace();
        }
    }
}
