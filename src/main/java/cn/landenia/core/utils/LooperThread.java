/*
 * Runs a thread that prepares an Android Looper, publishes it, applies its priority, calls two
 * hooks on the new thread and then loops until the Looper quits. createNamedHandler builds on this
 * to return a Handler bound to a fresh looping thread. The caller blocks on a shared one-slot
 * array until the new thread has either created the Handler in onLooperPrepared or failed in its
 * optional task.
 */
package cn.landenia.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import cn.landenia.core.OdinLog;

public class LooperThread extends Thread {
    private int priority = 0;
    private Looper looper;

    protected void onLooperPrepared(Looper looper) {
    }

    protected void onStarted() {
    }

    public static Handler createHandler(Handler.Callback callback) {
        return createNamedHandler(null, null, callback);
    }

    /**
     * task runs on the new thread before its Looper is prepared. Returns null if the task throws,
     * which is logged and ends the thread, or if the wait is interrupted.
     */
    public static Handler createNamedHandler(String name, Runnable task, Handler.Callback callback) {

        // One-slot array that doubles as the lock. The caller holds it from start() until wait()
        // releases it, so the new thread cannot notify before the caller is waiting.
        final Handler[] handlers = new Handler[1];
        Thread createHandlerThread = new LooperThread() {
            @Override
            protected void onLooperPrepared(Looper looper) {
                synchronized (handlers) {
                    handlers[0] = new Handler(looper, callback);
                    handlers.notifyAll();
                }
            }

            @Override
            public void run() {
                try {
                    if (task != null) {
                        task.run();
                    }
                } catch (Throwable throwable) {
                    OdinLog.getInstance().d(throwable);
                    synchronized (handlers) {
                        handlers.notifyAll();
                    }
                    return;
                }
                // Prepares the looper, which calls the onLooperPrepared override above and fills
                // the slot.
                super.run();
            }
        };
        if (name != null) {
            createHandlerThread.setName(name);
        }
        // block until the new thread has created its handler
        synchronized (handlers) {
            try {
                createHandlerThread.start();
                handlers.wait();
            } catch (Throwable throwable) {
                OdinLog.getInstance().w(throwable);
            }
        }
        return handlers[0];
    }

    @Deprecated
    public void onBeforeLoop() {
    }

    @Override
    public void run() {
        try {
            onBeforeLoop();
            Looper.prepare();
            // The looper is stored under this thread's own monitor, and notifyAll wakes any thread
            // waiting on it.
            synchronized (this) {
                looper = Looper.myLooper();
                notifyAll();
            }
            // priority is private and stays 0, the default Android thread priority.
            Process.setThreadPriority(priority);
            onLooperPrepared(looper);
            onStarted();
            // Blocks for the thread's lifetime. A Throwable from the hooks or the loop is logged
            // and ends the thread.
            Looper.loop();
        } catch (Throwable throwable) {
            OdinLog.getInstance().d(throwable);
        }
    }
}
