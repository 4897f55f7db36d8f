// Stand-in for Netscape IFC (Internet Foundation Classes) Application: the program
// a FoundationApplet starts. run() calls init() and then runs the event loop on the
// "Main Application Thread": java.awt events are queued by the hosts and handled
// here one by one, after each the dirty parts of every RootView are drawn.
// showModally() runs a nested loop until its window is hidden.
package netscape.application;

import netscape.util.Vector;

public class Application implements Target {
    private static Application application;
    private static Vector modalWindows = new Vector();

    private java.util.LinkedList queue = new java.util.LinkedList();
    private Thread eventThread;
    private boolean running;

    public Application() {
        application = this;
    }

    public static Application application() {
        return application;
    }

    /** Called by run() before events are handled; subclasses build their views here. */
    public void init() {
        if (mainRootView() != null)
            mainRootView().addDirtyRect(null);
    }

    /** Runs init() and then the event loop until stopRunning(). */
    public void run() {
        eventThread = Thread.currentThread();
        running = true;
        try {
            init();
        } catch (RuntimeException e) {
            System.err.println("Application.init() failed:");
            e.printStackTrace();
        }
        flushDrawing();
        runLoop(null);
        cleanUp();
    }

    /** Called when the event loop has ended. */
    public void cleanUp() {
        synchronized (queue) {
            queue.clear();
        }
    }

    public void stopRunning() {
        synchronized (queue) {
            running = false;
            queue.notifyAll();
        }
    }

    public RootView mainRootView() {
        FoundationApplet applet = AWTCompatibility.foundationApplet();
        return applet == null ? null : applet.rootView();
    }

    /** The applet parameter of that name, or null. */
    public String parameterNamed(String name) {
        java.applet.Applet applet = AWTCompatibility.awtApplet();
        return applet == null ? null : applet.getParameter(name);
    }

    /** Sends the command to the focused view of the main root, or its first
      * superview, that is an ExtendedTarget able to perform it. */
    public void performCommand(String command, Object data) {
        RootView root = mainRootView();
        for (View v = root == null ? null : root.focusedView(); v != null; v = v.superview)
            if (v instanceof ExtendedTarget && ((ExtendedTarget)v).canPerformCommand(command)) {
                ((Target)v).performCommand(command, data);
                return;
            }
    }

    // ---------------------------------------------------------------- event loop

    void postEvent(Object target, Object event) {
        synchronized (queue) {
            queue.addLast(new Object[] {target, event});
            queue.notifyAll();
        }
    }

    void wakeUp() {
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    boolean isEventThread() {
        return Thread.currentThread() == eventThread;
    }

    static Window modalWindow() {
        synchronized (modalWindows) {
            return (Window)modalWindows.lastElement();
        }
    }

    /** Blocks until window is hidden; on the event thread, handling events meanwhile. */
    void runModal(Window window) {
        synchronized (modalWindows) {
            modalWindows.addElement(window);
        }
        try {
            if (isEventThread()) {
                runLoop(window);
            } else {
                synchronized (queue) {
                    while (window.isVisible() && running)
                        try {
                            queue.wait(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                }
            }
        } finally {
            synchronized (modalWindows) {
                modalWindows.removeElement(window);
            }
        }
    }

    private void runLoop(Window modal) {
        while (true) {
            Object next[];
            flushDrawing();
            synchronized (queue) {
                while (running && queue.isEmpty() && (modal == null || modal.isVisible()))
                    try {
                        queue.wait(500);
                    } catch (InterruptedException e) {
                        running = false;
                    }
                if (!running || (modal != null && !modal.isVisible()))
                    return;
                next = (Object[])queue.removeFirst();
            }
            try {
                dispatch(next[0], next[1]);
            } catch (RuntimeException e) {
                System.err.println("Exception while handling " + next[1] + ":");
                e.printStackTrace();
            }
        }
    }

    private void dispatch(Object target, Object event) {
        if (target instanceof RootView)
            ((RootView)target).processAWTEvent((java.awt.AWTEvent)event);
        else if (target instanceof MenuItem && modalWindow() != null)
            java.awt.Toolkit.getDefaultToolkit().beep();
        else if (target instanceof MenuItem)
            ((MenuItem)target).sendCommand();
        else if (target instanceof ExternalWindow)
            ((ExternalWindow)target).processWindowEvent((java.awt.event.WindowEvent)event);
    }

    void flushDrawing() {
        Object roots[];
        synchronized (RootView.allRoots) {
            roots = new Object[RootView.allRoots.count()];
            RootView.allRoots.copyInto(roots);
        }
        for (int i = 0; i < roots.length; i++)
            ((RootView)roots[i]).flush();
    }
}
