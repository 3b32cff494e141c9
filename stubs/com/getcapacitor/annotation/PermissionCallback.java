// Stand-in for Capacitor's Android runtime (not buildable here): marks a method run after a permission answer.
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionCallback {
}
