// Stand-in for Capacitor's Android runtime (not buildable here): an alias for Android permissions.
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Permission {
    String alias();

    String[] strings();
}
