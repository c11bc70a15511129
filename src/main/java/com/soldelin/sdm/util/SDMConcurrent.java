package com.soldelin.sdm.util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A guard shared by many readers or held by one writer. beginRead/endRead bracket a section
 * that keeps writers out (reads), beginWrite/unlockAll a section that keeps everyone else out
 * (writes). Both are reentrant, and a thread may enter the exclusive section while it is the only
 * one in the shared one. unlockAll releases the exclusive section if this thread holds it.
 */
public class SDMConcurrent implements Serializable {
    private static final long serialVersionUID = 1L;
    private transient HashMap<Thread, Integer> sharers;
    private transient Thread owner;

    private HashMap<Thread, Integer> sharers() {
        if (sharers == null)
            sharers = new HashMap<Thread, Integer>();
        return sharers;
    }

    public synchronized void beginRead() {
        Thread current = Thread.currentThread();
        while (owner != null && owner != current)
            pause();
        Integer holds = sharers().get(current);
        sharers().put(current, holds == null ? 1 : holds + 1);
    }

    public synchronized void endRead() {
        Thread current = Thread.currentThread();
        Integer holds = sharers().get(current);
        if (holds != null) {
            if (holds > 1)
                sharers().put(current, holds - 1);
            else
                sharers().remove(current);
            notifyAll();
        }
    }

    public synchronized void beginWrite() {
        Thread current = Thread.currentThread();
        while (owner != null && owner != current
                || sharers().size() > (sharers().containsKey(current) ? 1 : 0))
            pause();
        owner = current;
    }

    public synchronized void unlockAll() {
        if (owner == Thread.currentThread()) {
            owner = null;
            notifyAll();
        }
    }

    private void pause() {
        try {
            wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
