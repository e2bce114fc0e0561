/*
 * JUnit 5 tests pin down the TalreniaUtils helpers by calling them on small fixtures and asserting
 * exact results. The nested classes are reflection targets: Bean supplies fields, getters, an
 * annotated boolean getter and a private method, while the two constructor classes each trigger
 * one creation failure. Every test builds its own inputs, so the tests share no state and can run
 * in any order. Only the MD5 test uses threads, and only the wait test measures time.
 */
package fr.talrenia.core.util;

import fr.talrenia.core.util.exception.ConstructorNotFoundException;
import fr.talrenia.core.util.exception.ObjectCreationException;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

class TalreniaUtilsTest {

    static class Bean {
        private String name = "Ann";
        /**
         * Declared as List<Integer> so the element type can be read from the field's generic type
         * even though the list is empty.
         */
        private List<Integer> scores = new ArrayList<>();
        private boolean active = true;

        public String getName() {
            return name;
        }

        /**
         * Only isActive carries this annotation, so getter lookup can be tested with an annotation
         * filter.
         */
        @Deprecated
        public boolean isActive() {
            return active;
        }

        /**
         * Private, so invoking it shows the helper can call inaccessible methods.
         */
        private String greet(String who) {
            return "hi " + who;
        }
    }

    /**
     * Its only constructor takes an argument, so creation must fail with
     * ConstructorNotFoundException.
     */
    static class NoDefaultConstructor {
        NoDefaultConstructor(int ignored) {
        }
    }

    /**
     * Has a no-argument constructor that always throws, so creation must fail with
     * ObjectCreationException instead.
     */
    static class FailingConstructor {
        FailingConstructor() {
            throw new IllegalStateException("boom");
        }
    }

    @Test
    void toStringListsFieldsAndValues() {
        String text = TalreniaUtils.toString(new Bean());
        assertTrue(text.contains("\nname => Ann"), text);
        assertTrue(text.contains("\nactive => true"), text);
        // The output starts with a newline and a header holding the binary class name with its $
        // separator, then one "field => value" line per field.
        assertTrue(text.startsWith("\nTo String for class fr.talrenia.core.util.TalreniaUtilsTest$Bean\n"), text);
    }

    @Test
    void createNewInstanceUsesNoArgumentConstructor() throws Exception {
        // Getting "Ann" shows the no-argument constructor ran, field initializers included.
        assertEquals("Ann", TalreniaUtils.createNewInstance(Bean.class).getName());
    }

    @Test
    void createNewInstanceFailures() {
        assertThrows(ConstructorNotFoundException.class, () -> TalreniaUtils.createNewInstance(NoDefaultConstructor.class));
        assertThrows(ObjectCreationException.class, () -> TalreniaUtils.createNewInstance(FailingConstructor.class));
    }

    @Test
    void readsAndWritesFieldsReflectively() throws Exception {
        Bean bean = new Bean();
        Field name = Bean.class.getDeclaredField("name");
        // The setter hands back the same parent object it wrote into.
        assertSame(bean, TalreniaUtils.setObjectToField(name, bean, "Bob"));
        assertEquals("Bob", TalreniaUtils.<String>getObjectFromField(name, bean));
        assertEquals(Integer.class, TalreniaUtils.getClassFromListField(Bean.class.getDeclaredField("scores")));
    }

    @Test
    void nullParentForInstanceMemberIsRefused() {
        // A null parent for an instance member must raise IllegalAccessException, not a
        // NullPointerException.
        assertThrows(IllegalAccessException.class,
                () -> TalreniaUtils.getObjectFromField(Bean.class.getDeclaredField("name"), null));
        assertThrows(IllegalAccessException.class,
                () -> TalreniaUtils.invokeMethodSafely(Bean.class.getDeclaredMethod("getName"), null));
    }

    @Test
    void findsGettersAndInvokesMethods() throws Exception {
        Field name = Bean.class.getDeclaredField("name");
        Field active = Bean.class.getDeclaredField("active");
        assertEquals("getName", TalreniaUtils.tryToFindGetterFromField(name).getName());
        assertEquals("isActive", TalreniaUtils.tryToFindGetterFromField(active, Deprecated.class).getName());
        // getName lacks the required annotation, so the filtered lookup for name finds nothing and
        // returns null.
        assertNull(TalreniaUtils.tryToFindGetterFromField(name, Deprecated.class));
        assertEquals("hi Bob", TalreniaUtils.invokeMethodSafely(Bean.class.getDeclaredMethod("greet", String.class), new Bean(), "Bob"));
    }

    @Test
    void mapsChunksIntersectsAndConcatenates() {
        assertEquals(List.of("1", "2"), TalreniaUtils.map(List.of(1, 2), String::valueOf));
        // 7 elements in chunks of 3 give sizes 3, 3, 1; 6 elements give exactly two full chunks
        // and no trailing empty list.
        assertEquals(List.of(List.of(1, 2, 3), List.of(4, 5, 6), List.of(7)),
                TalreniaUtils.generateEqualsSublists(List.of(1, 2, 3, 4, 5, 6, 7), 3));
        assertEquals(List.of(List.of(1, 2, 3), List.of(4, 5, 6)),
                TalreniaUtils.generateEqualsSublists(List.of(1, 2, 3, 4, 5, 6), 3));
        assertTrue(TalreniaUtils.hasIntersection(List.of(1, 2), Set.of(2, 3)));
        assertFalse(TalreniaUtils.hasIntersection(List.of(1), Set.of(2)));
        Number[] joined = TalreniaUtils.concatenate(new Number[]{1}, new Integer[]{2, 3});
        assertArrayEquals(new Number[]{1, 2, 3}, joined);
        // Integer values cannot be stored in a String array, so this mix is refused.
        assertThrows(IllegalArgumentException.class, () -> TalreniaUtils.concatenate(new String[]{"a"}, new Integer[]{1}));
    }

    @Test
    void comparesAndSplitsMaps() {
        Map<String, Integer> map = new LinkedHashMap<>();
        for (int i = 1; i <= 5; i++)
            map.put("k" + i, i);
        assertTrue(TalreniaUtils.compareHashMaps(map, new LinkedHashMap<>(map)));
        // Checked in both directions, so a map holding only some of the other's entries never
        // compares equal.
        assertFalse(TalreniaUtils.compareHashMaps(map, Map.of("k1", 1)));
        assertFalse(TalreniaUtils.compareHashMaps(Map.of("k1", 1), map));
        // Both keys map to null, so looking up the missing key, which also yields null, must not
        // count as a match.
        assertFalse(TalreniaUtils.compareHashMaps(Collections.singletonMap("a", null), Collections.singletonMap("b", null)));

        // one entry left over: within the overload of 1 it joins the last submap, over an overload of 0 it starts a new one
        List<Map<String, Integer>> folded = TalreniaUtils.splitMapInSubmaps(map, 2, 1);
        assertEquals(List.of(2, 3), sizes(folded));
        assertEquals(List.of(2, 2, 1), sizes(TalreniaUtils.splitMapInSubmaps(map, 2, 0)));
        // Merging the submaps back must rebuild the original map, showing the split loses or
        // repeats no entry.
        Map<String, Integer> merged = new LinkedHashMap<>();
        folded.forEach(merged::putAll);
        assertEquals(map, merged);
    }

    private static List<Integer> sizes(List<? extends Map<?, ?>> maps) {
        return TalreniaUtils.map(maps, Map::size);
    }

    @Test
    void renamesMapKeysToCamelCase() {
        // Dots and underscores are dropped and the next letter is upper-cased; in "org._code" two
        // separators in a row still give a single capital, "orgCode".
        Map<String, Object> renamed = TalreniaUtils.refactorMapEntriesForOutputToJson(
                Map.of("org.identifier", 1, "org_name", "Acme", "org._code", "X"));
        assertEquals(Map.of("orgIdentifier", 1, "orgName", "Acme", "orgCode", "X"), renamed);
        // Each match is replaced by the function's result: "a_b_c" has the matches "_b" and "_c",
        // giving "a-B-C".
        assertEquals("a-B-C", TalreniaUtils.replaceInRegex(Pattern.compile("_([a-z])").matcher("a_b_c"),
                m -> "-" + m.group(1).toUpperCase()));
    }

    @Test
    void splitsAndCleansStrings() {
        // Exactly 4 slots come back: the empty field between the commas is kept, and the fourth
        // slot, with no field left, holds an empty string.
        assertArrayEquals(new String[]{"a", "", "c", ""}, TalreniaUtils.manualSplitter("a,,c", ',', 4));
        // Unlike manualSplitter, the empty piece between the two commas is dropped.
        assertEquals(List.of("a", "b"), TalreniaUtils.split("a,,b", ","));
        assertEquals("x", TalreniaUtils.removeFirstCharIfPresent("/x", '/'));
        assertEquals("x", TalreniaUtils.removeFirstCharIfPresent("x", '/'));
        assertEquals("Eleve a Noel", TalreniaUtils.flattenToAscii("Élève à Noël"));
    }

    @Test
    void base64RoundTrips() {
        assertEquals("aGVsbG8=", TalreniaUtils.base64EncodeString("hello"));
        assertEquals("hello", TalreniaUtils.base64DecodeString("aGVsbG8="));
        // A negative int and a long beyond the int range both survive the round trip, covering
        // sign and full width.
        assertEquals(-42, TalreniaUtils.base64DecodeInt(TalreniaUtils.intToBase64String(-42)));
        assertEquals(1234567890123L, TalreniaUtils.base64DecodeLong(TalreniaUtils.longToBase64String(1234567890123L)));
    }

    @Test
    void packsStringsAndLongs() {
        assertEquals("abc", TalreniaUtils.stringValueOfLong(TalreniaUtils.longValueOfString("abc")));
        // 258 is 0x0102 and the bytes come out most significant first, so the array ends in 1, 2.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 1, 2}, TalreniaUtils.longToBytes(258L));
        assertEquals(-5L, TalreniaUtils.bytesToLong(TalreniaUtils.longToBytes(-5L)));
    }

    @Test
    void md5HashesStrings() throws Exception {
        // Expects the 16-byte digest as 32 uppercase hexadecimal characters.
        assertEquals("5D41402ABC4B2A76B9719D911017C592", TalreniaUtils.md5HashString("hello"));
        // several threads hashing at once must each get the right digest
        Callable<Boolean> hashMany = () -> IntStream.range(0, 5000)
                .allMatch(i -> "5D41402ABC4B2A76B9719D911017C592".equals(TalreniaUtils.md5HashString("hello")));
        // Four threads for four tasks, so all of them hash at the same time.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            // get() rethrows a task's exception wrapped in ExecutionException, so an error inside
            // hashing also fails the test.
            for (Future<Boolean> result : pool.invokeAll(Collections.nCopies(4, hashMany)))
                assertTrue(result.get());
        } finally {
            // In finally so the pool threads are released even when an assertion fails.
            pool.shutdown();
        }
    }

    @Test
    void convertsAndComparesValues() {
        assertTrue(TalreniaUtils.stringToBoolean("Yes"));
        assertFalse(TalreniaUtils.stringToBoolean("no"));
        assertTrue(TalreniaUtils.intToBoolean(1));
        // 2 gives false, so not every nonzero value counts as true.
        assertFalse(TalreniaUtils.intToBoolean(2));
        assertTrue(TalreniaUtils.compareNumbers(1, 2.5) < 0);
        // Values compare numerically across types, so 3L and 3.0f are equal.
        assertEquals(0, TalreniaUtils.compareNumbers(3L, 3.0f));
        assertTrue(TalreniaUtils.isValueNullOrEquivalent(null));
        assertTrue(TalreniaUtils.isValueNullOrEquivalent(0.0));
        assertFalse(TalreniaUtils.isValueNullOrEquivalent(1));
    }

    @Test
    void randomIntStaysWithinInclusiveBounds() {
        Set<Integer> seen = new HashSet<>();
        // The chance that 300 draws miss one of three values is at most 3·(2/3)^300, so seeing
        // exactly {3, 4, 5} shows both bounds are inclusive and nothing outside them appears.
        for (int i = 0; i < 300; i++)
            seen.add(TalreniaUtils.generateRandomInt(3, 5));
        assertEquals(Set.of(3, 4, 5), seen);
    }

    @Test
    void waitsAtLeastTheDelay() {
        long start = System.nanoTime();
        TalreniaUtils.waitForWithOutputToConsole(200L, 4);
        // 200 ms is 200_000_000 ns; only a lower bound is checked, since the wait may overrun.
        assertTrue(System.nanoTime() - start >= 200_000_000L);
    }
}
