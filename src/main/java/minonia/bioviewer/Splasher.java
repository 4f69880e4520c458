package minonia.bioviewer;

import java.net.URL;

/**
 * Splasher displays a splash window and then calls the main method of 
 * the Bioviewer demo class.
 *
 */
public class Splasher {
    
    public static void main (String[] args) {

        // Create a splash window
        URL url = Splasher.class.getResource("icons/GTSplash2.gif");
        SplashWindow.splash(url);

        // Invoke the main method of another class, passing it the
        // command line args
        SplashWindow.invokeMain("minonia.demos.BioviewerDemo", args);

        // Dispose of the splash window when finished
        SplashWindow.disposeSplash();
    }
}
