/*
 * Runnable demo that prints the results of several TalreniaUtils helpers: a reflective field dump,
 * key renaming, fixed-slot splitting, a Base64 round trip and an MD5 digest, then a timed wait.
 */
package fr.talrenia.core.util;

import java.util.Arrays;
import java.util.Map;

/**
 * Shows a caller how to use a handful of the {@link TalreniaUtils} helpers.
 */
public class TalreniaUtilsExample {

    /**
     * Fixed field values make the reflective dump print the same text on every run.
     */
    static class Person {
        private final String name = "Ann";
        private final int age = 42;
    }

    public static void main(String[] args) {
        System.out.println(TalreniaUtils.toString(new Person()));
        System.out.println(TalreniaUtils.refactorMapEntriesForOutputToJson(Map.of("org.identifier", 7, "org_name", "Acme")));
        System.out.println(Arrays.toString(TalreniaUtils.manualSplitter("a,,c", ',', 4)));
        String encoded = TalreniaUtils.base64EncodeString("hello");
        System.out.println(encoded + " -> " + TalreniaUtils.base64DecodeString(encoded));
        System.out.println(TalreniaUtils.md5HashString("hello"));
        // Blocks for at least 200 ms before the program ends.
        TalreniaUtils.waitForWithOutputToConsole(200L, 2);
    }
}
