package com.zalratec.funface.idl;

import android.graphics.Point;

/**
 * One face landmark in image pixels.
 */
public class FFPoint extends Point {

    public FFPoint(int x, int y) {
        super(x, y);
    }

    @Override
    public FFPoint clone() {
        return new FFPoint(x, y);
    }
}
