/*
 * A point treated as a vector, with PointUtils.length giving its length.
 */
package com.zalratec.funface.idl;

import app.editor.PointUtils;

public class FFVector extends FFPoint {

    public FFVector(int x, int y) {
        super(x, y);
    }

    public double getLength() {
        return PointUtils.length(this);
    }
}
