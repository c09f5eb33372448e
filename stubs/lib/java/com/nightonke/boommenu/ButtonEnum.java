/*
 * Stand-in for the BoomMenu library (com.nightonke.boommenu), which no package registry serves
 * here. Written for this project from its callers: only what they use.
 */
package com.nightonke.boommenu;

/**
 * The kind of boom buttons. Ham: wide buttons with an image and a text.
 */
public enum ButtonEnum {
    Ham
}
