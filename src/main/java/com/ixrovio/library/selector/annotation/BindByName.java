package com.ixrovio.library.selector.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the asset file a selector reads its entries from.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindByName {
    /**
     * Asset file name, e.g. "gender.mustache".
     */
    String dataPath();

    /**
     * When true, each value is taken from the string resource "m_<file name>_<key>" if it exists,
     * e.g. m_education_4, so it follows the app's language.
     */
    boolean isMultiLanguage() default false;
}
