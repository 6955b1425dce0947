/*
 * Stand-in for the push service's component description (not served by any registry): the type it
 * provides, its kind (0 a single value, 1 one value of a set) and its factory.
 */
package com.google.firebase.components;

public class Component<T> {
    public final Class<T> type;
    public final int kind;
    public final InstanceFactory factory;

    private Component(Class<T> type, int kind, InstanceFactory factory) {
        this.type = type;
        this.kind = kind;
        this.factory = factory;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    public static class Builder<T> {
        private final Class<T> type;
        public int kind;
        private InstanceFactory factory;

        Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> factory(InstanceFactory factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(type, kind, factory);
        }
    }
}
