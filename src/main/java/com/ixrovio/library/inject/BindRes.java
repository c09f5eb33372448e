package com.ixrovio.library.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Puts a resource id into an int field. The resource name is the field name split at upper case
 * letters, e.g. itemRegion gives layout item_region.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindRes {
    String type() default "layout";
}
