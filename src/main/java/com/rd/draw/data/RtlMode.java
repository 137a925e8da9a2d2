package com.rd.draw.data;

/**
 * Right-to-left handling of the page indicator; Off keeps the dots in left-to-right order.
 */
public enum RtlMode {
    Off
}
