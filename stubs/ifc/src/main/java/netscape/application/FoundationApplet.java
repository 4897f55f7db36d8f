// Stand-in for Netscape IFC (Internet Foundation Classes) FoundationApplet: the
// java.applet.Applet that hosts an IFC Application. init() starts the thread
// "Main Application Thread", which makes the Application named by the applet
// parameter ApplicationClass, waits for start() and runs it; the applet shows the
// application's main RootView.
package netscape.application;

public class FoundationApplet extends java.applet.Applet implements Runnable {
    private RootView rootView;
    private Application application;
    private Thread thread;
    private boolean started;

    public FoundationApplet() {
        super();
    }

    public void init() {
        setLayout(null);
        AWTCompatibility.setApplet(this);
        rootView = new RootView(this, null);
        thread = new Thread(this, "Main Application Thread");
        thread.start();
    }

    public synchronized void start() {
        started = true;
        notifyAll();
    }

    public void destroy() {
        if (application != null)
            application.stopRunning();
    }

    public void run() {
        String name = getParameter("ApplicationClass");
        try {
            if (name == null)
                throw new ClassNotFoundException("no ApplicationClass parameter");
            application = (Application)classForName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            System.err.println("FoundationApplet: cannot create the application " + name + ": " + e);
            showStatus("Cannot start " + name + ": " + e);
            return;
        }
        synchronized (this) {
            while (!started)
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
        }
        if (getWidth() > 0 && getHeight() > 0)
            rootView.sizeTo(getWidth(), getHeight());
        application.run();
    }

    /** Finds the class of the application; applets override this to use their own loader. */
    public Class classForName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    public RootView rootView() {
        return rootView;
    }

    public void paint(java.awt.Graphics g) {
        if (rootView != null)
            rootView.paintHost(g);
    }

    public void update(java.awt.Graphics g) {
        paint(g);
    }
}
