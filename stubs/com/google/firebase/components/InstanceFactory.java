/* Stand-in for the push service's component factory of one ready value (not served by any registry). */
package com.google.firebase.components;

public class InstanceFactory {
    private final Object value;

    public InstanceFactory(Object value) {
        this.value = value;
    }

    public Object create() {
        return value;
    }
}
