package com.rd.draw.data;

/**
 * Axis along which the page indicator lays out its dots.
 */
public enum Orientation {
    HORIZONTAL, VERTICAL
}
