package app.nfc;

/**
 * Runs a TagTask on its executor; a failure nobody expected ends the tap with the generic error.
 */
public class TagRunnable implements Runnable {
    public final TagTask task;

    public TagRunnable(TagTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Code 10 is the generic error. report posts to the main thread, so calling it from
            // the executor thread is fine.
            task.report(10, null);
        }
    }
}
