package com.rentara.ecgapplication.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

/**
 * The prompt queue: tasks run one after the other on the main thread, each holding the queue for
 * its time. clearAllTask drops the waiting ones; notifyTask ends the wait of the running one.
 */
public class TaskManager {
    private static volatile TaskManager instance;
    private final ArrayDeque<Task> tasks = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the first addTask until runNext finds the queue empty, including during each
     * task's wait. Guarded by this.
     */
    private boolean running;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            runNext();
        }
    };

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addTask(Task task) {
        tasks.add(task);
        if (!running) {
            running = true;
            // Posted rather than run, so actions always run on the main thread, even when addTask
            // comes from a worker.
            handler.post(next);
        }
    }

    private void runNext() {
        Task task;
        synchronized (this) {
            task = tasks.poll();
            if (task == null) {
                running = false;
                return;
            }
        }
        // Runs outside the lock, so addTask from other threads does not wait for the action.
        task.getAction().run();
        // The next runNext is posted even when the queue is now empty. That is where running goes
        // back to false.
        handler.postDelayed(next, task.getMillis());
    }

    public synchronized void clearAllTask() {
        // A task that is already waiting keeps its wait. After it, the empty queue ends the run.
        tasks.clear();
    }

    /**
     * The next task runs now instead of after the running one's time.
     */
    public synchronized void notifyTask() {
        if (running) {
            // The pending run is removed before posting, so the next task is not run twice.
            handler.removeCallbacks(next);
            handler.post(next);
        }
    }

    public synchronized void onDestroy() {
        tasks.clear();
        handler.removeCallbacks(next);
        // After this, the next addTask starts the queue again.
        running = false;
    }
}
