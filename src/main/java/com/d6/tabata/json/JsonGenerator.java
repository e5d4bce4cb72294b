/*
 * Command-line tool that reads the workout.txt resource from the classpath, turns each line into
 * an Exercise and prints each one as JSON through JsonUtil.toJson. A line has the form
 * name-part,part,...: the text before the first dash is the name, the first comma-separated part
 * is the primary body part, and any later parts are secondary.
 */
package com.d6.tabata.json;

import com.d6.tabata.Exercise;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsonGenerator {

    public static void main(String[] args) throws Exception {
        JsonGenerator generator = new JsonGenerator();

        List<Exercise> exercises = generator.readExercises();

        for (Exercise exercise : exercises) {
            String json = JsonUtil.toJson(exercise);
            System.out.println(json);
        }
    }

    private List<Exercise> readExercises() throws IOException {
        List<String> exercises = readExerciseFile();
        List<Exercise> dataObjects = new ArrayList<>();
        for (String e : exercises) {
            // Only split[0] and split[1] are read, so text after a second dash is dropped, and a
            // line with no dash throws ArrayIndexOutOfBoundsException.
            String[] split = e.split("-");
            String exerciseName = split[0];
            String[] bodyParts = split[1].split(",");
            List<String> bodyPartLst = Arrays.asList(bodyParts);
            Exercise exercise = new Exercise(exerciseName.trim());

            String primaryBodyPart = bodyPartLst.get(0);
            // Parts are upper-cased and trimmed to match BodyPart constant names, so " legs" would
            // look up LEGS; a name with no matching constant throws IllegalArgumentException.
            exercise.setPrimary(Exercise.BodyPart.valueOf(primaryBodyPart.toUpperCase().trim()));

            if (bodyPartLst.size() > 1) {
                for (int i = 1; i < bodyPartLst.size(); i++) {
                    String bodyPart = bodyPartLst.get(i);
                    exercise.addSecondary(Exercise.BodyPart.valueOf(bodyPart.toUpperCase().trim()));
                }
            }

            dataObjects.add(exercise);
        }

        return dataObjects;
    }

    private List<String> readExerciseFile() throws IOException {
        List<String> lines = new ArrayList<>();

        // Returns null if the resource is missing, and the InputStreamReader constructor then
        // throws NullPointerException.
        InputStream inputStream = JsonGenerator.class.getResourceAsStream("/workout.txt");
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

        String line;
        while ((line = br.readLine()) != null) {
            lines.add(line);
        }
        br.close();

        return lines;
    }
}
