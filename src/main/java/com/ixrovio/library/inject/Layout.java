package com.ixrovio.library.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the layout of a PluginManagerActivity or BaseFragment. XInject inflates it by name and
 * wraps it under the top bar unless hasToolBar is false.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    String layout();

    boolean hasToolBar() default true;
}
