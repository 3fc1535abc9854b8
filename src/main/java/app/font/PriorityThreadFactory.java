/*
 * Makes threads that set their own Android process priority once they start. newThread wraps the
 * runnable in a PriorityThread, whose run applies the stored level before running the task, so the
 * priority affects the new thread rather than its creator.
 */
package app.font;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    public String namePrefix;
    public int priority;

    public PriorityThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Every thread gets the same name, the prefix exactly as given.
        return new PriorityThread(runnable, namePrefix, priority);
    }

    public static class PriorityThread extends Thread {
        public final int priority;

        public PriorityThread(Runnable runnable, String name, int priority) {
            super(runnable, name);
            this.priority = priority;
        }

        @Override
        public void run() {
            Process.setThreadPriority(priority);
            super.run();
        }
    }
}
