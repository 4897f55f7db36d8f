// Stand-in for Netscape IFC (Internet Foundation Classes) TextFilter: sees each
// key event a TextField gets before the field does; may change event.key or refuse it.
package netscape.application;

import netscape.util.Vector;

public interface TextFilter {
    /** textObject is the TextField, events the key events still pending for it. */
    boolean acceptsEvent(Object textObject, KeyEvent event, Vector events);
}
