/*
 * A process-wide bus held in one static instance: post pushes an event into a serialized publish
 * subject, and toObservable hands that subject out only as an Observable, so events enter through
 * post.
 */
package com.tds.common.reactor;

import com.tds.common.reactor.subjects.PublishSubject;
import com.tds.common.reactor.subjects.SerializedSubject;
import com.tds.common.reactor.subjects.Subject;

/**
 * An event bus: every posted object reaches all current subscribers, posts from any thread.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus.asObservable();
    }
}
