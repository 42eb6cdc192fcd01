/*
 * Reads the R.txt that aapt wrote under target/android/r. For each int line except styleable ones,
 * it finds the same type and name among the nested classes of the committed R. It then requires
 * that value, formatted as 0x plus eight lowercase hex digits, to equal aapt's text.
 */
package com.talroren.clsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** Every resource that aapt builds from src/main/res keeps the number the committed R gives it. */
public class RIdsMatchAaptTest {

    @Test
    public void builtResourcesKeepTheCommittedNumbers() throws Exception {
        Path rtxt = Paths.get(System.getProperty("basedir", "."), "target/android/r/R.txt");
        int checked = 0;
        for (String line : Files.readAllLines(rtxt)) {
            // A line reads "int type name value"; the limit of 4 keeps the value in the last
            // column, and int[] lines fail the first check.
            String[] columns = line.split(" ", 4);
            if (!columns[0].equals("int") || columns[1].equals("styleable")) continue;
            Field field = committedField(columns[1], columns[2]);
            if (field == null) continue; // e.g. the label views of a layout, which no code names
            assertEquals(columns[1] + "/" + columns[2], String.format("0x%08x", field.getInt(null)), columns[3]);
            checked++;
        }
        // Fails when no line was compared, for instance if every resource in R.txt were skipped.
        assertTrue(checked > 0);
    }

    /**
     * Returns null when R has no nested class of that type, or that class lacks the field.
     */
    private static Field committedField(String type, String name) {
        for (Class<?> c : R.class.getDeclaredClasses()) {
            if (!c.getSimpleName().equals(type)) continue;
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                return null;
            }
        }
        return null;
    }
}
