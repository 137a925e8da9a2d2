/*
 * Face model with exactly 72 landmarks, tagged "i-lc-72". convertTo72 makes an independent copy
 * from another model, and clone deep-copies one of these. Both read landmark indices 0 to 71, so
 * the source must hold at least 72 points.
 */
package com.zalratec.funface.idl;

import java.util.ArrayList;

import app.editor.FaceImageInfo;

public class FFFaceModel72 extends FFFaceModelBase {

    public FFFaceModel72() {
        super();
    }

    /**
     * landmarks is read as interleaved x,y pairs, so it needs at least 144 ints; only
     * scorePerLabel[0] is kept.
     */
    public FFFaceModel72(int[] landmarks, float[] scorePerLabel, FaceImageInfo info) {
        super(landmarks, scorePerLabel, info, "i-lc-72");
    }

    public static FFFaceModel72 convertTo72(FFFaceModelBase model) {
        FFFaceModel72 m72;
        // Points are cloned one by one so the copy and the source can be edited separately.
        if(model.getModelType().equals("i-lc-72")){
            // already i-lc-72
            m72 = new FFFaceModel72();
            m72.score = model.score;
            m72.imageSize = model.imageSize.clone();
            m72.modelType = model.modelType;
            m72.landmarks = new ArrayList<FFPoint>();
            for(int i = 0; i < 72; i++) {
                FFPoint pt = model.landmarks.get(i);
                m72.landmarks.add(pt.clone());
            }
            return m72;
        }

        m72 = new FFFaceModel72();
        // An "i-err" source gives back a blank model: its type stays "i-err" and its landmarks and
        // imageSize stay null.
        if(model.getModelType().equals("i-err")) {
            return m72;
        }

        // other model types: copy the first 72 landmarks as they are
        m72.modelType = "i-lc-72";
        m72.landmarks = new ArrayList<FFPoint>();
        // Only indices 0 to 71 are copied, so a 150-point source loses every point after index 71.
        for(int i = 0; i < 72; i++) {
            m72.landmarks.add(model.getLandmark(i).clone());
        }
        m72.score = model.getScore();
        m72.imageSize = model.imageSize.clone();
        return m72;
    }

    @Override
    public FFFaceModel72 clone() {
        FFFaceModel72 cloned = new FFFaceModel72();
        cloned.score = score;
        cloned.imageSize = imageSize.clone();
        cloned.modelType = modelType;
        cloned.landmarks = new ArrayList<FFPoint>();
        // Needs landmarks and imageSize set; a model built with the no-argument constructor has
        // neither.
        for(int i = 0; i < 72; i++) {
            cloned.landmarks.add(landmarks.get(i).clone());
        }
        return cloned;
    }
}
