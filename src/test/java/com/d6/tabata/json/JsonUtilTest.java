/*
 * Checks JSON handling of Exercise in three ways: the generator's standard output is parsed back
 * line by line, an exercise is converted to JSON and back with equal toString output, and parsing
 * JSON that lacks a key gives null.
 */
package com.d6.tabata.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.d6.tabata.Exercise;
import com.d6.tabata.Exercise.BodyPart;
import com.d6.tabata.Exercise.Equipment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class JsonUtilTest {

    @Test
    public void generatorPrintsOneObjectPerExercise() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Standard output is captured in a buffer and restored in finally, so a failing generator
        // cannot leave later tests printing into it.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            JsonGenerator.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }

        String[] lines = out.toString("UTF-8").split("\n");
        // Expects seven lines, with the push-up object at index 1.
        assertEquals(7, lines.length);
        Exercise pushUp = JsonUtil.fromJson(lines[1]);
        assertEquals("Push up", pushUp.getName());
        assertEquals(BodyPart.CHEST, pushUp.getPrimary());
        assertEquals(Arrays.asList(BodyPart.ARMS, BodyPart.SHOULDERS), pushUp.getSecondary());
    }

    @Test
    public void exerciseRoundTripsThroughJson() {
        Exercise exercise = new Exercise("Row");
        exercise.setPrimary(BodyPart.BACK);
        exercise.addSecondary(BodyPart.ARMS);
        exercise.addSecondary(BodyPart.SHOULDERS);
        exercise.setBalanced(false);
        exercise.setEquipment(Equipment.BARBELL);

        Exercise back = JsonUtil.fromJson(JsonUtil.toJson(exercise));

        assertEquals(exercise.toString(), back.toString());
    }

    @Test
    public void fromJsonGivesNullWhenAKeyIsMissing() {
        // The text has name, primary, secondary and balanced but no equipment key, which must give
        // null rather than an exception.
        assertNull(JsonUtil.fromJson("{\"name\":\"Row\",\"primary\":\"BACK\",\"secondary\":[],\"balanced\":true}"));
    }
}
