package ca.cyrovio.bluejay.gui.util;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Runs doThings() on a worker thread, then finished() on the event
 * dispatch thread.
 */
public abstract class SwingWorkerVariant {

    private Thread thread;

    private Component aComponent;

    /**
     * The work done off the event dispatch thread.
     */
    public abstract void doThings();

    /**
     * Called on the event dispatch thread after doThings() returns.
     */
    public void finished() {
    }

    /**
     * The component to give the focus back to when the work is done, if any.
     */
    public Component getAComponent() {
        return aComponent;
    }

    public void setAComponent(Component c) {
        aComponent = c;
    }

    /**
     * Starts the worker thread.
     */
    public void start() {
        final Runnable doFinished = new Runnable() {
            public void run() {
                finished();
            }
        };
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    doThings();
                } finally {
                    SwingUtilities.invokeLater(doFinished);
                }
            }
        }) {
            /** Set by Stop; stays set where a library clears the interrupt status. */
            private boolean stopped;

            public void interrupt() {
                stopped = true;
                super.interrupt();
            }

            public boolean isInterrupted() {
                return stopped || super.isInterrupted();
            }
        };
        thread.start();
    }
}
