/*
 * Forwards each action event from a JmolView button to that view's buttonClicked, which identifies
 * the button by event source.
 */
package minonia.bioviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JmolViewButtonListener implements ActionListener {
    
    private final JmolView jmolView;
    
    JmolViewButtonListener(JmolView jmolView) {
        this.jmolView = jmolView;
    }
    
    public void actionPerformed(ActionEvent e) {
        jmolView.buttonClicked(e);
    }
}
