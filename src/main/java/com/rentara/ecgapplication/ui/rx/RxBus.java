/*
 * Keeps a list of PublishSubjects for each tag. register gives each caller a new subject and adds
 * it to the tag's list. post pushes the content into every subject under that tag, so observers
 * receive it on the posting thread. A post with no subject registered under its tag is dropped,
 * since PublishSubject keeps nothing for later subscribers.
 */
package com.rentara.ecgapplication.ui.rx;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * Process-wide event bus: events are posted by name and reach every observable registered under
 * that name.
 */
public class RxBus {
    private static volatile RxBus instance;
    private final Map<String, List<Subject<Object, Object>>> subjects = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: volatile makes the instance built inside the lock visible to threads
     * that skip the lock.
     */
    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized with unregister, so creating a tag's list and removing an emptied one cannot
     * interleave and leave a new subject in a list the map has dropped.
     */
    public synchronized Observable<Object> register(String tag) {
        List<Subject<Object, Object>> list = subjects.get(tag);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            subjects.put(tag, list);
        }
        Subject<Object, Object> subject = PublishSubject.create();
        list.add(subject);
        return subject;
    }

    public synchronized void unregister(String tag, Observable<?> observable) {
        List<Subject<Object, Object>> list = subjects.get(tag);
        if (list != null) {
            // Only the object that register returned removes an entry; any other observable leaves
            // the list as it is.
            list.remove(observable);
            if (list.isEmpty()) {
                subjects.remove(tag);
            }
        }
    }

    /**
     * Not synchronized: a CopyOnWriteArrayList iterates over a snapshot, so a register or
     * unregister during delivery does not throw, and it does not change the subjects this post
     * reaches.
     */
    public void post(String tag, Object content) {
        List<Subject<Object, Object>> list = subjects.get(tag);
        if (list != null) {
            for (Subject<Object, Object> subject : list) {
                subject.onNext(content);
            }
        }
    }
}
