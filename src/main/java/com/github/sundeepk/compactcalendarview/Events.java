/*
 * Pairs a time in milliseconds with a list of Event objects, both held in final fields. Equality
 * and hashing use both fields, so two instances match only when the times are equal and the lists
 * are equal.
 */
package com.github.sundeepk.compactcalendarview;

import com.github.sundeepk.compactcalendarview.domain.Event;

import java.util.List;

class Events {
    private final long timeInMillis;
    private final List<Event> events;

    Events(long timeInMillis, List<Event> events) {
        this.timeInMillis = timeInMillis;
        this.events = events;
    }

    long getTimeInMillis() {
        return timeInMillis;
    }

    List<Event> getEvents() {
        return events;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Events event = (Events) o;

        if (timeInMillis != event.timeInMillis) return false;
        // Compares the lists while allowing null: two null lists match, a null list never matches
        // a non-null one, and otherwise List.equals decides.
        return !(events != null ? !events.equals(event.events) : event.events != null);

    }

    @Override
    public int hashCode() {
        int result = events != null ? events.hashCode() : 0;
        // Folds the 64-bit time into an int by XOR of its high and low 32 bits, then mixes it with
        // the list hash using multiplier 31.
        result = 31 * result + (int) (timeInMillis ^ (timeInMillis >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Events{" +
                "events=" + events +
                ", timeInMillis=" + timeInMillis +
                '}';
    }
}
