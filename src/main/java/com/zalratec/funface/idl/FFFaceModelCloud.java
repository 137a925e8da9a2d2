/*
 * Holds a face model parsed from a JSON face-detection result, adding age, glasses, gender, race
 * and head angles to the base landmarks and score. fromJson72 and fromJson build instances from
 * JSON, fromModel re-wraps an existing model, and the overridden getters return these fields in
 * place of the base defaults. modelType records which landmark set was found ("i-cl-72" or
 * "i-cl-150") and stays "i-err" when none was; toJson and fromModel both check it.
 */
package com.zalratec.funface.idl;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Iterator;

import app.editor.FaceImageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FFFaceModelCloud extends FFFaceModelBase {

    // age, glasses, race and gender information
    public int age = 20;
    /**
     * glasses defaults to 0; gender and race stay null unless a factory sets them.
     */
    public int glasses;
    public String gender;
    public String race;
    /**
     * Stays null unless a factory fills it with yaw, pitch and roll, in that order.
     */
    public double angles[] = null;

    public FFFaceModelCloud() {

    }

    /**
     * Reads the top-level fields. A missing or unusable landmark72 array leaves an empty landmark
     * list and type "i-err", but angles is still set.
     */
    public static FFFaceModelCloud fromJson72(JSONObject jsonObject, int width, int height) {
        FFFaceModelCloud model = new FFFaceModelCloud();

        // parse age & gender & glasses & race
        model.age = jsonObject.optInt("age", 20);
        model.gender = jsonObject.optString("gender", FFFaceModelBase.defaultGender);
        model.glasses = jsonObject.optInt("glasses", 0);
        model.race = jsonObject.optString("race", FFFaceModelBase.defaultRace);

        // parse score
        model.score = jsonObject.optDouble("face_probability",1.0);
        model.imageSize = new FaceImageInfo(width, height);
        try {
            // try get landmark array
            JSONArray landmarksArray = jsonObject.optJSONArray("landmark72");
            model.landmarks = new ArrayList<FFPoint>();
            // isNull is true for an index past the end, so this check also requires at least 72
            // entries.
            if (landmarksArray != null && !landmarksArray.isNull(0) && !landmarksArray.isNull(71)) {
                for (int i = 0; i < 72; i++) {
                    JSONObject tmp = (JSONObject) landmarksArray.get(i);
                    // A missing x or y gives NaN, and Java casts NaN to 0; 12.7 truncates to 12.
                    model.landmarks.add(new FFPoint((int) tmp.optDouble("x"),
                            (int) tmp.optDouble("y")));
                }
                model.modelType = "i-cl-72";
            }

            // get yaw pitch roll
            model.angles = new double[]{
                    jsonObject.optDouble("yaw", 0.0),
                    jsonObject.optDouble("pitch", 0.0),
                    jsonObject.optDouble("roll", 0.0)
            };
        } catch (JSONException e) {
        }

        return model;
    }

    /**
     * Prefers landmark150 over landmark72 and reads the angles from a nested "angle" object
     * instead of the top level.
     */
    public static FFFaceModelCloud fromJson(JSONObject jsonObject, int width, int height) {
        FFFaceModelCloud model = new FFFaceModelCloud();

        // parse age & gender & glasses & race
        model.age = jsonObject.optInt("age", 20);
        model.gender = jsonObject.optString("gender", FFFaceModelBase.defaultGender);
        model.glasses = jsonObject.optInt("glasses", 0);
        model.race = jsonObject.optString("race", FFFaceModelBase.defaultRace);

        // parse score
        model.score = jsonObject.optDouble("face_probability",1.0);
        model.imageSize = new FaceImageInfo(width, height);
        try {
            // try get landmark array
            JSONObject landmarksObject = jsonObject.optJSONObject("landmark150");
            model.landmarks = new ArrayList<FFPoint>();
            if (landmarksObject != null) {
                // Points are appended in the order keys() yields, so what each index means follows
                // that order. Any number of keys is accepted.
                Iterator<String> iterator = landmarksObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject tmp = landmarksObject.optJSONObject(key);
                    model.landmarks.add(new FFPoint((int) tmp.optDouble("x"),
                            (int) tmp.optDouble("y")));
                }
                // The type is set whatever the key count, so getLandmarkCount reports the real
                // size.
                model.modelType = "i-cl-150";
            } else {
                // try get landmark array
                JSONArray landmarksArray = jsonObject.optJSONArray("landmark72");
                if (landmarksArray != null && !landmarksArray.isNull(0) && !landmarksArray.isNull(71)) {
                    for (int i = 0; i < 72; i++) {
                        JSONObject tmp = (JSONObject) landmarksArray.get(i);
                        model.landmarks.add(new FFPoint((int) tmp.optDouble("x"),
                                (int) tmp.optDouble("y")));
                    }
                    model.modelType = "i-cl-72";
                }
            }

            // get yaw pitch roll
            JSONObject anglerObject = jsonObject.optJSONObject("angle");
            // Without an "angle" object, angles stays null, unlike fromJson72, which always sets
            // it.
            if (anglerObject != null) {
                model.angles = new double[]{
                        anglerObject.optDouble("yaw", 0.0),
                        anglerObject.optDouble("pitch", 0.0),
                        anglerObject.optDouble("roll", 0.0)
                };
            }
        } catch (JSONException e) {
        }

        // If a JSONException is caught mid-loop, the partly filled list is kept and the type stays
        // "i-err".
        return model;
    }

    /**
     * Only the two cloud types are accepted; any other type gets a blank model back with type
     * "i-err" and null landmarks. The attributes come through the getters, so a plain base model
     * supplies the base defaults, such as age 20.
     */
    public static FFFaceModelCloud fromModel(FFFaceModelBase model) {
        FFFaceModelCloud model150 = new FFFaceModelCloud();
        if(!model.getModelType().equals("i-cl-150")
                && !model.getModelType().equals("i-cl-72")){
            return model150;
        }
        model150.race = model.getRace();
        model150.gender = model.getGender();
        model150.age = model.getAge();
        model150.glasses = model.getGlasses();
        model150.score = model.getScore();
        model150.modelType = model.getModelType();
        model150.imageSize = model.getImageSize().clone();
        // The landmark list is shared, not copied, so setLandmark on either model changes both.
        // Angles are not carried over.
        model150.landmarks = model.landmarks;
        return model150;
    }

    @Override
    public int getAge(){
        return age;
    }

    @Override
    public int getLandmarkCount() {
        // Returns the real list size, not the fixed 72 the base reports, so loops in the base
        // class cover all 150 points.
        return landmarks.size();
    }

    @Override
    public String getGender() {
        // Can be null, unlike the base getter, which falls back to defaultGender.
        return gender;
    }

    @Override
    public int getGlasses() {
        return glasses;
    }

    @Override
    public String getRace() {
        return race;
    }

    public double[] getAngles() {
        return angles;
    }

    public JSONObject toJson() {
        // Blank models give null instead of an empty object.
        if(modelType.equals("i-err")){
            return null;
        }
        JSONObject jsonObject = new JSONObject();

        // Each put has its own try so one failure cannot drop the others. A null race or gender
        // removes its key, and landmarks, score and angles are not written.
        try {
            jsonObject.put("glasses", this.glasses);

        } catch (JSONException e) {
        }
        try {
            jsonObject.put("age", this.age);

        } catch (JSONException e) {
        }
        try {
            jsonObject.put("race", this.race);

        } catch (JSONException e) {
        }
        try {
            jsonObject.put("gender", this.gender);

        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(super.toString());
        stringBuilder.append("glasses").append(": ").append(glasses).append(" ");
        stringBuilder.append("age").append(": ").append(age).append(" ");
        stringBuilder.append("race").append(": ").append(race).append(" ");
        stringBuilder.append("gender").append(": ").append(gender).append(" ");
        // Angles print comma-separated, or as null when never parsed.
        if (angles == null) {
            stringBuilder.append("angels: null").append(", ");
        } else {
            stringBuilder.append("angels: ");
            for (double angle : angles) {
                stringBuilder.append(angle).append(",");
            }
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The extra fields follow the base fields in this order, so any reader must read them in
        // the same order. Angles are not written.
        super.writeToParcel(dest, flags);
        dest.writeInt(age);
        dest.writeInt(glasses);
        dest.writeString(gender);
        dest.writeString(race);
    }
}
