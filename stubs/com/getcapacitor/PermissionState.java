// Stand-in for Capacitor's Android runtime (not buildable here): the state of a permission alias.
package com.getcapacitor;

public enum PermissionState {
    GRANTED, DENIED;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
