package com.rentara.ecgapplication.task;

/**
 * An action that holds the queue for millis after it runs, so that its prompt is seen and heard.
 */
public class Task {
    /**
     * This is the wait after the action, before the next task. A wait of 0 lets the next task run
     * on the next turn of the main thread.
     */
    private final long millis;
    private final Runnable action;

    public Task(long millis, Runnable action) {
        this.millis = millis;
        this.action = action;
    }

    public long getMillis() {
        return millis;
    }

    public Runnable getAction() {
        return action;
    }
}
