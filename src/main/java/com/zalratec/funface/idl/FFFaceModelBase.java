package com.zalratec.funface.idl;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.editor.FaceImageInfo;
import app.editor.PointUtils;

/**
 * The base class for face models, see {@link FFFaceModel72} and {@link FFFaceModelCloud}.
 */
public class FFFaceModelBase implements Parcelable {
    public List<FFPoint> landmarks;
    public FaceImageInfo imageSize;
    public double score;
    /**
     * i-err marks a model without parsed landmarks. convertTo72, fromModel and toJson check this
     * value and return an empty model or null.
     */
    public String modelType = "i-err";

    /**
     * Shared mutable statics: changing them alters getGender and getRace of every base model, and
     * the JSON defaults in FFFaceModelCloud.
     */
    public static String defaultGender = "female";
    public static String defaultRace = "yellow";

    public static final Creator<FFFaceModelBase> CREATOR = new Creator<FFFaceModelBase>() {
        @Override
        public FFFaceModelBase createFromParcel(Parcel source) {
            // Always builds a base model, so the age, glasses, gender and race that
            // FFFaceModelCloud appends are not read back.
            return new FFFaceModelBase(source);
        }

        @Override
        public FFFaceModelBase[] newArray(int size) {
            return new FFFaceModelBase[size];
        }
    };

    public FFFaceModelBase() {
    }

    /**
     * Constructor of face model.
     *
     * @param landmarks landmark of face in this image, should be 72*2 in size
     * @param scorePerLabel score for this image, the first value is used
     * @param basicInfo size information of the image
     * @param modelType type of the face model
     */
    public FFFaceModelBase(int[] landmarks, float[] scorePerLabel, FaceImageInfo basicInfo, String modelType) {
        // scorePerLabel must be non-empty. basicInfo is stored by reference, not cloned.
        this.score = scorePerLabel[0];
        this.imageSize = basicInfo;

        this.landmarks = new ArrayList<FFPoint>();
        for (int i = 0; i < 72; i++) {
            // Interleaved x,y pairs, so landmarks needs at least 144 entries. Point 3 comes from
            // indices 6 and 7.
            this.landmarks.add(new FFPoint(landmarks[2 * i], landmarks[2 * i + 1]));
        }
        this.modelType = modelType;
    }

    /**
     * Constructor of face model.
     *
     * @param parcel parcel of face model, data will be set to the model
     */
    public FFFaceModelBase(Parcel parcel) {
        // Read order must match writeToParcel: width, height, score, type, length, points. Java
        // evaluates arguments left to right, so width is read first.
        this.imageSize = new FaceImageInfo(parcel.readInt(), parcel.readInt());
        this.score = parcel.readDouble();
        this.modelType = parcel.readString();
        int[] landmarkData = new int[parcel.readInt()];
        parcel.readIntArray(landmarkData);
        this.landmarks = PointUtils.toPointList(landmarkData);
    }

    /**
     * clone the model
     * @return clone of this model
     */
    @Override
    public FFFaceModelBase clone() {
        FFFaceModelBase model = new FFFaceModelBase();

        model.modelType = this.getModelType();
        model.score = this.getScore();
        model.imageSize = this.getImageSize().clone();

        model.landmarks = new ArrayList<FFPoint>();
        // getLandmarkCount is overridable. Here it is 72, so at least 72 points are required, and
        // the copy is always a base model.
        for (int i = 0; i < this.getLandmarkCount(); i++) {
            model.landmarks.add(this.getLandmark(i).clone());
        }

        return model;
    }

    /**
     * Get the age of this face model, if there's age on this model
     *
     * @return age of the face
     */
    public int getAge() {
        return 20;
    }

    /**
     * Get landmark count of this face model. For {@link FFFaceModel72} it is 72.
     *
     * @return landmark count of this model
     */
    public int getLandmarkCount() {
        return 72;
    }

    /**
     * Get gender of this face image. If there's no gender information on this model, will return default {@code defaultGender}
     *
     * @return gender of face image
     */
    public String getGender() {
        return this.defaultGender;
    }

    /**
     * Get glasses type of this face image. If there's no glasses information on this model, will return default {@code 0}
     *
     * @return glasses of this face image
     */
    public int getGlasses() {
        return 0;
    }

    /**
     * Get image size of this model
     */
    public FaceImageInfo getImageSize() {
        return imageSize;
    }

    /**
     * Get the landmark with index i. Really bare code, no check performed
     *
     * @param i index of landmark
     * @return the landmark with index i
     */
    public FFPoint getLandmark(int i) {
        return this.landmarks.get(i);
    }

    /**
     * Get landmarks of this model
     * @return landmarks of this model
     */
    public List<FFPoint> getLandmarks() {
        return this.landmarks;
    }

    /**
     * Get race of face image. If there's no race information on this model, will return default {@code defaultRace}
     *
     * @return race of face image
     */
    public String getRace() {
        return this.defaultRace;
    }

    /**
     * Get relative yaw value of this image
     *
     * @return relative yaw value, or -1 if there are fewer than 72 landmarks
     */
    public float getRelativeYaw() {
        // Ratio of Manhattan distances, landmark 13 to 57 over 34 to 57. Distances 30 and 60 give
        // 0.5. The division is in float, so a zero denominator gives Infinity or NaN instead of
        // throwing.
        if(this.landmarks == null || this.landmarks.size() < 72)
            return -1;
        Point p1 = this.landmarks.get(13);
        Point p2 = this.landmarks.get(34);
        Point p3 = this.landmarks.get(57);
        return (1.0f * (Math.abs(p1.x - p3.x) + Math.abs(p1.y - p3.y))
                / (Math.abs(p2.x - p3.x) + Math.abs(p2.y - p3.y)));
    }

    /**
     * Get score of this image
     *
     * @return score of this image
     */
    public double getScore() {
        return this.score;
    }

    /**
     * Get face model type
     *
     * @return face model type
     */
    public String getModelType() {
        return this.modelType;
    }

    public void setLandmark(int i, int x, int y) {
        // Changes the stored point in place. A model sharing this list, such as one built by
        // FFFaceModelCloud.fromModel, sees the change.
        FFPoint point = landmarks.get(i);
        point.x = x;
        point.y = y;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("FFModel-").append(modelType);
        stringBuilder.append(": ");
        stringBuilder.append("score=");
        stringBuilder.append(this.getScore());
        stringBuilder.append(", ");
        stringBuilder.append("relative yaw=");
        stringBuilder.append(this.getRelativeYaw());
        stringBuilder.append(", ");
        stringBuilder.append("lm:");
        stringBuilder.append(landmarks);
        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // imageSize must be non-null. The length prefix lets the reader size its array before
        // readIntArray.
        dest.writeInt(this.imageSize.getWidth());
        dest.writeInt(this.imageSize.getHeight());
        dest.writeDouble(this.score);
        dest.writeString(modelType);

        int[] landmarkData = PointUtils.toIntArray(this.landmarks);
        dest.writeInt(landmarkData.length);
        dest.writeIntArray(landmarkData);
    }
}
