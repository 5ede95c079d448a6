/*
 * Marker annotation with no members, allowed on methods and local variables and retained at
 * runtime.
 */
package com.ft.lhb.app.common.mvp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.LOCAL_VARIABLE})
public @interface BindRequest {
}
