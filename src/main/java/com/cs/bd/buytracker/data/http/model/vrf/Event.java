/*
 * Immutable record of one tracked event, built through Builder, which stamps the time and turns
 * empty attributes into null.
 */
package com.cs.bd.buytracker.data.http.model.vrf;

/** One tracked event: its type, when it happened and optional attributes. */
public class Event {
    private final String type;
    private final long eventTime;
    /**
     * The caller's array itself, not a copy, so any changes made to it after building show through
     * getAttributes.
     */
    private final String[] attributes;

    private Event(Builder builder) {
        type = builder.type;
        eventTime = builder.eventTime;
        attributes = builder.attributes;
    }

    public String getType() {
        return type;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String[] getAttributes() {
        return attributes;
    }

    public static class Builder {
        private final String type;
        private final String[] attributes;
        /**
         * Taken when the Builder is created, not when build() is called, unless setEventTime
         * overrides it.
         */
        private long eventTime = System.currentTimeMillis();

        public Builder(String type, String... attributes) {
            this.type = type;
            // When there are no attributes, null is stored, so getAttributes returns null rather
            // than an empty array.
            this.attributes = attributes.length == 0 ? null : attributes;
        }

        public Builder setEventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public Event build() {
            return new Event(this);
        }
    }
}
