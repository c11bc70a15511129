/*
 * Checks EventBus delivery. register takes an object whose methods carry @SDMSubscribe with an
 * event type, and dispatch(event, type, flag) calls the matching methods. With the flag false only
 * an exact type match is called; with it true, a method marked with a supertype also receives the
 * event. Registering twice still delivers once, unmarked methods are never called, a handler may
 * unregister another subscriber, and after unregister nothing arrives.
 */
package com.soldelin.sdm.util;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.team.SDMTeam;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class EventBusTest extends AppTest {
    public static class Subscriber {
        /**
         * Records each delivery in order, so the assertions can compare whole sequences.
         */
        final List<String> got = new ArrayList<>();

        @SDMSubscribe(type = Response.class)
        public void onResponse(Response r) {
            got.add("response " + r.getCode());
        }

        @SDMSubscribe(type = SDMEntity.class)
        public void onEntity(SDMEntity e) {
            got.add("entity " + e.getId());
        }

        /**
         * Has no annotation, so "unmarked" must never appear in got.
         */
        public void notMarked(Object o) {
            got.add("unmarked");
        }
    }

    /** Unregisters the other subscriber when it gets a response. */
    public static class Unregistering extends Subscriber {
        EventBus bus;
        Subscriber other;

        @Override
        @SDMSubscribe(type = Response.class)
        public void onResponse(Response r) {
            super.onResponse(r);
            bus.unregister(other);
        }
    }

    /** A handler that unregisters another subscriber: that one gets nothing more, and the bus goes on working. */
    @Test
    public void handlerMayUnregisterAnotherSubscriber() {
        EventBus bus = new EventBus();
        Unregistering a = new Unregistering(), b = new Unregistering();
        a.bus = b.bus = bus;
        a.other = b;
        b.other = a;
        bus.register(a);
        bus.register(b);
        bus.dispatch(new Response(200), Response.class, false);
        // Whichever of a and b runs first unregisters the other, so the one response is delivered
        // exactly once in total.
        assertEquals(1, a.got.size() + b.got.size());
        Subscriber c = new Subscriber();
        bus.register(c);
        bus.dispatch(new SDMEntity(9), SDMEntity.class, false);
        // A subscriber registered after the removal still gets later events.
        assertEquals(Arrays.asList("entity 9"), c.got);
    }

    /** Events reach the methods marked with their exact type, or with a supertype when casts are checked, until unregister. */
    @Test
    public void deliversByAnnotatedType() {
        EventBus bus = new EventBus();
        Subscriber s = new Subscriber();
        bus.register(s);
        // The second register of the same object must not double the deliveries.
        bus.register(s);
        bus.dispatch(new Response(200), Response.class, false);
        // No method is marked with SDMTeam, so with the flag false this event reaches nothing.
        bus.dispatch(new SDMTeam(7), SDMTeam.class, false);
        // With the flag true, the SDMEntity method takes the SDMTeam event, which gives "entity
        // 8".
        bus.dispatch(new SDMTeam(8), SDMTeam.class, true);
        bus.dispatch(new SDMEntity(9), SDMEntity.class, false);
        assertEquals(Arrays.asList("response 200", "entity 8", "entity 9"), s.got);
        bus.unregister(s);
        bus.dispatch(new Response(200), Response.class, false);
        // After unregister the list stays at its 3 entries.
        assertEquals(3, s.got.size());
    }
}
