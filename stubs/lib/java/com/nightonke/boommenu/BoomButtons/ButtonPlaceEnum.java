/*
 * Stand-in for the BoomMenu library (com.nightonke.boommenu), which no package registry serves
 * here. Written for this project from its callers: only what they use.
 */
package com.nightonke.boommenu.BoomButtons;

/**
 * Where the boom buttons land when the menu opens: HAM_n stacks n wide buttons in one column.
 */
public enum ButtonPlaceEnum {
    HAM_3, HAM_4
}
