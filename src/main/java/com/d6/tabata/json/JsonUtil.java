/*
 * Converts an Exercise to and from a JSON object with the keys name, primary, secondary, balanced
 * and equipment. toJson writes the secondary body parts as an array of constant names, and
 * fromJson reads every enum field back by passing its string to valueOf.
 */
package com.d6.tabata.json;

import com.d6.tabata.Exercise;
import com.d6.tabata.Exercise.BodyPart;
import com.d6.tabata.Exercise.Equipment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String toJson(Exercise exercise) {
        JSONObject obj = new JSONObject();

        // A null exercise yields the empty object string {}.
        if (exercise != null) {
            try {
                obj.put("name", exercise.getName());
                obj.put("primary", exercise.getPrimary());
                JSONArray secondaries = new JSONArray();
                for (BodyPart s : exercise.getSecondary()) {
                    secondaries.put(s.name());
                }
                obj.put("secondary", secondaries);
                obj.put("balanced", exercise.isBalanced());
                obj.put("equipment", exercise.getEquipment());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return obj.toString();
    }

    public static Exercise fromJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            Exercise exercise = new Exercise(jo.getString("name"));
            exercise.setPrimary(BodyPart.valueOf(jo.getString("primary")));
            exercise.setBalanced(jo.getBoolean("balanced"));
            exercise.setEquipment(Equipment.valueOf(jo.getString("equipment")));

            JSONArray ja = jo.getJSONArray("secondary");
            for (int i = 0; i < ja.length(); i++) {
                Object bp = ja.get(i);
                BodyPart bodyPart = BodyPart.valueOf(bp.toString());
                exercise.addSecondary(bodyPart);
            }

            return exercise;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
