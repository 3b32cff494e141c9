// Stand-in for Capacitor's Android runtime (not buildable here): names a plugin and its permissions.
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
    String name();

    Permission[] permissions() default {};
}
