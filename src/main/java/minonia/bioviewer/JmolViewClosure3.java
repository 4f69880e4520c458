package minonia.bioviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JmolViewClosure3 implements ActionListener {
    
    private final JmolView jmolView;
    
    JmolViewClosure3(JmolView jmolView) {
        this.jmolView = jmolView;
    }
    
    public void actionPerformed(ActionEvent e) {
        JmolView.access$200(jmolView, e);
    }
}
