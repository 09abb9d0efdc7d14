/*
 * Connects one screen to RxBus. on registers a new subject for the event name, delivers its events
 * to the action on the main thread and prints any error. Each observable is remembered with its
 * name so that clear can unsubscribe them all and unregister them from RxBus. Until clear runs,
 * the subjects stay registered in RxBus.
 */
package com.rentara.ecgapplication.ui.rx;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The RxBus events of one screen: listeners run on the main thread and are dropped by clear().
 */
public class RxManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A scheduler whose tasks are posted to the main looper's Handler, so actions run on the main
     * thread whatever thread posted the event.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN.post(command);
        }
    });

    private final Map<Observable<?>, String> observables = new HashMap<>();
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @SuppressWarnings("unchecked")
    public <T> void on(String eventName, Action1<T> action) {
        Observable<Object> observable = RxBus.getInstance().register(eventName);
        observables.put(observable, eventName);
        // The cast is unchecked, so the content posted under eventName must really be of the type
        // T that the action expects.
        subscriptions.add(observable.observeOn(MAIN_THREAD).subscribe((Action1<Object>) action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }

    public void post(String tag, Object content) {
        RxBus.getInstance().post(tag, content);
    }

    public void clear() {
        // After unsubscribe, a CompositeSubscription unsubscribes anything added to it at once, so
        // on() called after clear delivers no events.
        subscriptions.unsubscribe();
        for (Map.Entry<Observable<?>, String> entry : observables.entrySet()) {
            RxBus.getInstance().unregister(entry.getValue(), entry.getKey());
        }
        observables.clear();
    }
}
