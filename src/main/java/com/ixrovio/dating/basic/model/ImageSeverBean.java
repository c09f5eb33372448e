package com.ixrovio.dating.basic.model;

/**
 * The same photo storage settings as the library's bean, under the name this module imports.
 */
public class ImageSeverBean extends com.ixrovio.library.model.ImageSeverBean {
}
