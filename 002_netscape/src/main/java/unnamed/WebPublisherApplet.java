package unnamed;

import netscape.application.FoundationApplet;

/**
 * Has the ability to load classes with reflection
 */
public class WebPublisherApplet extends FoundationApplet {
    public WebPublisherApplet() {
    	super();
    }
    
    /**
     * Uses Class.forName, so an unknown name throws ClassNotFoundException.
     */
    public Class classForName(String name) throws ClassNotFoundException {
   		return Class.forName(name);
    }
}
