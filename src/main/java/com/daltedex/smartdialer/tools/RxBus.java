/*
 * A process-wide event bus built on one RxJava subject: post pushes an event in, and toObservable
 * filters events out by type.
 */
package com.daltedex.smartdialer.tools;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus: an event posted from any thread reaches every subscriber of its type.
 */
public class RxBus {
    private static volatile RxBus sIns;
    /**
     * SerializedSubject serializes onNext calls made from several threads; PublishSubject gives
     * subscribers only the events posted after they subscribe.
     */
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getIns() {
        if (sIns == null) {
            synchronized (RxBus.class) {
                if (sIns == null) {
                    sIns = new RxBus();
                }
            }
        }
        return sIns;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    /**
     * The events of one type posted from now on.
     */
    public <T> Observable<T> toObservable(Class<T> type) {
        // ofType passes instances of the type and of its subclasses.
        return mBus.ofType(type);
    }
}
