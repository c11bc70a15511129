/*
 * Delivers events to registered objects by reflection. register scans a subscriber's public
 * methods for the SDMSubscribe annotation and stores them per subscriber, dispatch walks that map
 * and invokes every stored method whose annotated type matches, and unregister drops the entry.
 * Every public method is synchronized on the bus, and map access is also bracketed by
 * SDMConcurrent calls: beginRead/endRead around reads and beginWrite/unlockAll around writes.
 * Handlers run on the dispatching thread while the bus monitor is held.
 */
package com.soldelin.sdm.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class EventBus {
    /**
     * Keyed by the subscriber's equals/hashCode, and the value is the annotated methods found when
     * the subscriber first registered.
     */
    private HashMap<Object, List<Method>> subscribers;
    private SDMConcurrent concurrent;

    public EventBus() {
        subscribers = new HashMap<Object, List<Method>>();
        concurrent = new SDMConcurrent();
    }

    /**
     * The event type is passed separately, so a null event can still be dispatched, with the log
     * skipped and null handed to the handlers. With checkCasts false the annotated type must equal
     * eventClassType. With checkCasts true it may be that type or any supertype, so a handler
     * annotated with Object.class then receives every event.
     */
    public synchronized void dispatch(Object event, Class<?> eventClassType, boolean checkCasts) {
        if (event != null) {
            String tag = getClass().getSimpleName();
            Log.d(tag, "dispatch: " + eventClassType.getSimpleName() + ", " + event.hashCode());
        }
        concurrent.beginRead();
        // Iterates a copy of the keys so that handlers can register or unregister during delivery
        // without a ConcurrentModificationException. The order in which subscribers are reached is
        // not defined.
        for (Object subscriber : new HashSet<>(subscribers.keySet())) {
            // A subscriber that an earlier handler unsubscribed gets nothing more.
            if (!subscribers.containsKey(subscriber))
                continue;
            for (Method method : subscribers.get(subscriber)) {
                // The annotation is never null here, because register stores only annotated
                // methods.
                Class<?> annotationEventType = method.getAnnotation(SDMSubscribe.class).type();
                boolean passedNoCast = !checkCasts
                        && annotationEventType.equals(eventClassType);
                boolean passedCast = checkCasts && annotationEventType.isAssignableFrom(eventClassType);
                if (passedNoCast || passedCast) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        concurrent.endRead();
    }

    /**
     * Only public methods, including inherited ones, are scanned. A repeat registration of the
     * same subscriber is ignored, and a subscriber with no annotated methods is still stored with
     * an empty list.
     */
    public synchronized void register(Object subscriber) {
        if (subscriber != null && !isSubscribed(subscriber)) {
            List<Method> subscriberMethods = new ArrayList<>();
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.getAnnotation(SDMSubscribe.class) != null) {
                    subscriberMethods.add(method);
                }
            }
            concurrent.beginWrite();
            subscribers.put(subscriber, subscriberMethods);
            concurrent.unlockAll();
            String name = subscriber.getClass().getSimpleName();
            String tag = getClass().getSimpleName();
            Log.d(tag, name + " subscribed, subscribers: " + subscribers.size());
        }
    }

    /**
     * Null or unknown subscribers fail the isSubscribed check, so nothing happens for them.
     */
    public synchronized void unregister(Object subscriber) {
        if (isSubscribed(subscriber)) {
            concurrent.beginWrite();
            subscribers.remove(subscriber);
            concurrent.unlockAll();
            String name = subscriber.getClass().getSimpleName();
            String tag = getClass().getSimpleName();
            Log.d(tag, name + " unSubscribed, subscribers: " + subscribers.size());
        }
    }

    public synchronized boolean isSubscribed(Object subscriber) {
        concurrent.beginRead();
        boolean result = subscribers.containsKey(subscriber);
        concurrent.endRead();
        return result;
    }
}
