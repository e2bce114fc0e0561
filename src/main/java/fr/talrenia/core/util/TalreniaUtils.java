package fr.talrenia.core.util;

import fr.talrenia.core.util.exception.ConstructorNotFoundException;
import fr.talrenia.core.util.exception.ObjectCreationException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Is a class containing static utility  methods for internal use.
 */
@SuppressWarnings("unchecked")
public class TalreniaUtils {

    private static final Logger log = LoggerFactory.getLogger(TalreniaUtils.class);

    private static final String MD5_ALGORITHM ="MD5";
    private static MessageDigest md5hasher;

    /**
     * Returns a String for the given object in the format:
     * <p>
     * To String for class [packageName].[className]
     * field1Name => field1Value
     * field2Name => field2Value
     * ...
     *
     * @param obj Object from which fields and values will be returned as a String
     * @return A beautified String containing a list of all fields and certain private state belonging to the obj object
     */
    public static String toString(Object obj) {
        StringBuilder builder = new StringBuilder();
        builder.append("\nTo String for class ").append(obj.getClass().getName());
        Class clazz = obj.getClass();
        for (Field field : clazz.getDeclaredFields()) {
            if(Modifier.isStatic(field.getModifiers()))
                continue;
            try {
                boolean accessible = field.canAccess(obj);
                field.setAccessible(true);
                if (Collection.class.isAssignableFrom(field.getType())) {
                    Collection collection = (Collection) field.get(obj);
                    if(collection != null) {
                        for (Object o : collection)
                            builder.append(o);
                    }
                }
                else
                    builder.append("\n").append(field.getName()).append(" => ").append(field.get(obj));
                field.setAccessible(accessible);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /********************************************************
     *  Other PRE-IMPLEMENTED USEFUL METHODS
     ********************************************************/

    /**
     * A reflective instance constructor which will check for non arg constructor and invoke
     * into it if found.
     *
     * @param clazz the clazz to be instantiated by its non arg constructor
     * @param <T>   the type of the object returned from this instantiation
     * @return an instance of type T instantiate by a no arguments constructor
     * @throws ConstructorNotFoundException if no such non arg constructor exists for the given class
     * @throws ObjectCreationException      If creation have issues at runtime
     */
    public static <T> T createNewInstance(Class<T> clazz) throws ConstructorNotFoundException, ObjectCreationException {
        Constructor<T> constructor;
        try {
            constructor = clazz.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new ConstructorNotFoundException(clazz.getSimpleName());
        }
        // Instantiates using its non arg constructor
        constructor.setAccessible(true);
        T newInstance;
        try {
            newInstance = constructor.newInstance();
        } catch (Exception e) {
            throw new ObjectCreationException(clazz.getSimpleName());
        }
        return newInstance;
    }

    /**
     * A simple wrapper around {@link Field#get(Object)} method in order to avoid casting problems
     * during the developer process (return type will be inferred by itself).
     *
     * @param field     the field to be retrieved object from
     * @param parentObj the parent object from which field belongs to (null if field is static)
     * @param <T>       the return type of the object thanks to inference : the object retrieved from the field
     * @return the Object in the given field of the parent object
     * @throws IllegalAccessException if the underlying field is inaccessible;
     *                                if the field is not static and {@code parentObj}
     *                                is null; if we are attempting to access
     *                                a field, and the underlying field's
     *                                declaring class or one of its super classes
     *                                belongs to a module that does not export
     *                                the declaring class to the caller's module.
     */
    public static <T> T getObjectFromField(Field field, Object parentObj) throws IllegalAccessException {
        if (parentObj == null && !Modifier.isStatic(field.getModifiers()))
            throw new IllegalAccessException("Field is not static and parent Object is null. Thus, value cannot be accessed.");
        boolean accessible = field.canAccess(parentObj);
        if (!accessible)
            field.setAccessible(true);
        T newObj = (T) field.get(parentObj);
        if (!accessible)
            field.setAccessible(false);
        return newObj;
    }

    /**
     * A simple wrapper around {@link Field#set(Object, Object)} method in order to avoid casting problems
     * during the developer process (return type will be inferred by itself).
     *
     * @param field     the field to be retrieved object from
     * @param parentObj the parent object from which field belongs to (null if field is static)
     * @param <M>       the type of the parent object from which the field to set value is retrieved from
     * @param <U>       the type of the object to be put inside the given field of the parent object
     * @return the parent object in which the field has been set its new object within
     * @throws IllegalAccessException if the underlying field is inaccessible
     *                                or final; if we are attempting to access
     *                                a field, and the underlying field's
     *                                declaring class or one of its super classes
     *                                belongs to a module that does not export
     *                                the declaring class to the caller's module.
     */
    public static <M, U> M setObjectToField(Field field, M parentObj, U newObj) throws IllegalAccessException {
        boolean accessible = field.canAccess(parentObj);
        if (!accessible)
            field.setAccessible(true);
        field.set(parentObj, newObj);
        if (!accessible)
            field.setAccessible(false);
        return parentObj;
    }

    /**
     * Maps the entire list of an input type I into a list of expected return output
     * type O defined simply by the given mapper function.
     *
     * @param inputs the inputs of type I to be mapped into a list of Objects of type O instead
     * @param mapper the Java function defining how to map the inputs of type I into an object
     *               of type O.
     * @param <I>    the input type that will be mapped to another list of objects
     * @param <O>    the output type in which the inputs will be mapped into
     * @return a else same sized List of outputs typed of {@link O} generated by the following
     * mapper given as a lambda second parameter of this method
     */
    public static <I, O> List<O> map(List<I> inputs, Function<I, O> mapper) {
        if (inputs == null)
            return null;
        List<O> outputs = new ArrayList<>();
        for (I input : inputs)
            outputs.add(mapper.apply(input));

        return outputs;
    }

    public static String[] manualSplitter(String line, char c, int size) {

        int length = line.length();
        String[] splitted = new String[size];
        for (int i = 0, j = 0; i < size; i++) {

            splitted[i] = "";
            if (j < length) {
                do {
                    if (line.charAt(j) == c || j >= length)
                        break;
                    splitted[i] += line.charAt(j);
                } while (++j != length);
            } else {
                splitted[i] = "";
            }
            j++;
        }

        return splitted;
    }

    public static int generateRandomInt(int min, int max) {
        return (int) (Math.random() * (max - min + 1) + min);
    }

    public static String base64EncodeString(String unencodedString) {

        byte[] bytes = Base64.getEncoder().encode(unencodedString.getBytes(StandardCharsets.UTF_8));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String base64DecodeString(String encodedString) {

        byte[] bytes = Base64.getDecoder().decode(encodedString);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String intToBase64String(int i) {
        return base64EncodeString(String.valueOf(i));
    }

    public static String longToBase64String(Long i) {
        return base64EncodeString(String.valueOf(i));
    }

    public static int base64DecodeInt(String encodedString) {
        return Integer.parseInt(base64DecodeString(encodedString));
    }

    public static long base64DecodeLong(String encodedString) {
        return Long.parseLong(base64DecodeString(encodedString));
    }

    public static long longValueOfString(String str) {
        return bytesToLong(str.getBytes());
    }

    public static String stringValueOfLong(Long value) {
        return new String(longToBytes(value), StandardCharsets.US_ASCII).replaceAll("\\u0000", "");
    }

    public static byte[] longToBytes(long l) {
        byte[] result = new byte[8];
        for (int i = 7; i >= 0; i--) {
            result[i] = (byte) (l & 0xFF);
            l >>= 8;
        }
        return result;
    }

    public static long bytesToLong(byte[] b) {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            result <<= 8;
            result |= (b.length <= i ? 0 : b[i] & 0xFF);
        }
        return result;
    }

    /**
     * Returns whether the two given Hashmaps have the same values for the same keys.
     * Both of the Maps may be either null or non null, they are not interchangeable values.
     *
     * @param hashMap1 First Map
     * @param hashMap2 Second Map
     * @return Whether they pass the same data
     */
    public static boolean compareHashMaps(Map<?, ?> hashMap1, Map<?, ?> hashMap2) {
        if (hashMap1 == null && hashMap2 == null)
            return true;
        if (hashMap1 == null || hashMap2 == null || hashMap1.size() != hashMap2.size())
            return false;

        for (Map.Entry<?, ?> entry : hashMap1.entrySet()) {
            if (entry.getValue() == null) {
                if (hashMap2.get(entry.getKey()) != null || !hashMap2.containsKey(entry.getKey()))
                    return false;
                continue;
            }

            if (!entry.getValue().equals(hashMap2.get(entry.getKey())))
                return false;
        }
        return true;
    }

    public static <P> List<List<P>> generateEqualsSublists(List<P> list, Integer subListsSize) {
        int numberOfChunks = (list.size() + subListsSize - 1) / subListsSize;
        List<List<P>> pSublistList = new ArrayList<>();
        for (int i = 0; i < numberOfChunks; i++) {
            int endIndex = (i + 1) * subListsSize;
            if (endIndex > list.size())
                endIndex = list.size();
            pSublistList.add(list.subList(i * subListsSize, endIndex));
        }
        return pSublistList;
    }


    /**
     * Refactors a Map that comes most of the time from Database with params such as: org.identifier
     * or org_identifier so that it refactors the keys like orgIdentifier instead.
     *
     * @param map to refactor entries
     * @return A refactored Map with new names in their Entry's keys.
     */
    public static Map<String, Object> refactorMapEntriesForOutputToJson(Map<String, Object> map) {

        Map<String, Object> newMap = new HashMap<>();
        Pattern p = Pattern.compile("(\\.|_|\\._)([a-zA-Z])");
        for (Map.Entry<String, Object> entry : map.entrySet()) {

            Matcher m = p.matcher(entry.getKey());
            String newMapKey = replaceInRegex(m, matcher -> matcher.group(2).toUpperCase());
            newMap.put(newMapKey, entry.getValue());
        }

        return newMap;
    }

    /**
     * Being a function aimed at replacing matches from a given  string wrapped inside
     * a regex Matcher by a given String retriever a {@link RegexReplacer} callback.
     *
     * @param m        a regex Matcher of the String to be replaced
     * @param replacer a {@link RegexReplacer} that will provide the matcher back to compute
     *                 the replacement term
     * @return the string with replaced characters computed from the callback
     */
    public static String replaceInRegex(Matcher m, RegexReplacer replacer) {
        StringBuffer buf = new StringBuffer();
        while (m.find())
            m.appendReplacement(buf, replacer.replace(m));
        m.appendTail(buf);
        return buf.toString();
    }


    /**
     * Splits a mao in submaps following the given
     * submapSize param.
     * <ul>
     *     <li>The content of the given map won't change at any time</li>
     *     <li><b>map#size(%)submapSize</b> values will be in the last map of the returned list</li>
     * </ul>
     *
     * @param map            the map ti be split in submaps
     * @param submapSize     the exact size for each submap except maybe for the last one
     * @param acceptedOverload the overload accepted for the last map, in the case a small
     *                       number of entries maximum are left.
     * @param <K>            The key for each entry in the map
     * @param <V>            The value for each entry in that same map
     * @return the same data as contained by the given {@code map} but splitted in a list
     * of submaps where each map is of size {@code submapSize} except the last map
     * in the returned {@link List}.
     */
    public static <K, V> List<Map<K, V>> splitMapInSubmaps(Map<K, V> map, int submapSize, int acceptedOverload) {
        List<Map<K, V>> submaps = new ArrayList<>();
        int elementsCrossed = 0;
        int mapSize = map.size();
        Iterator<Map.Entry<K, V>> mapEntriesIterator = map.entrySet().iterator();
        while (mapEntriesIterator.hasNext()) {
            Map<K, V> submap = new HashMap<>();
            int i=0;
            while ((i < submapSize || (mapSize - elementsCrossed) <= acceptedOverload) && mapEntriesIterator.hasNext()) {
                Map.Entry<K, V> mapEntry = mapEntriesIterator.next();
                submap.put(mapEntry.getKey(), mapEntry.getValue());
                elementsCrossed++;
                i++;
            }
            submaps.add(submap);
        }
        return submaps;
    }

    public static String removeFirstCharIfPresent(String string, char charToRemove){

        if(string == null || string.length() == 0)
            return string;
        if(string.charAt(0) == charToRemove)
            return string.substring(1);
        return string;
    }

    public static void waitForWithOutputToConsole(Long delay, int numberOfConsoleLog) {
        log.info("Waiting for periodic delay " + delay + " ms");
        for(int i=1; i<=numberOfConsoleLog; i++){
            try {
                Thread.sleep((long) ((float) delay)/numberOfConsoleLog);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
            log.info("Periodic delay is at "+(100F/numberOfConsoleLog)*i +"% of "+delay+" ms. Only "+ (((float) delay)/(numberOfConsoleLog)*(numberOfConsoleLog - i)) + " ms left."  );
        }

    }

    public static int compareNumbers(Number n1, Number n2){
        BigDecimal b1 = toBigDecimal(n1);
        BigDecimal b2 = toBigDecimal(n2);
        return b1.compareTo(b2);
    }

    private static BigDecimal toBigDecimal(Number n) {
        return n instanceof Double || n instanceof Float ? new BigDecimal(n.doubleValue()) : new BigDecimal(n.toString());
    }

    public static Class getClassFromListField(Field field) {
        return (Class) (((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]);
    }

    public static boolean stringToBoolean(String value){
        return "1".equalsIgnoreCase(value) ||
                "yes".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value) ||
                "on".equalsIgnoreCase(value);
    }

    public static boolean intToBoolean(int value){
        return value == 1;
    }

    public static Method tryToFindGetterFromField(Field field){

     return   tryToFindGetterFromField(field, null);
    }


    public static Method tryToFindGetterFromField(Field field, Class<? extends Annotation> annotationClazz){

        String[] getterMethodIndicator = new String[]{
                "get",
                "has",
                "is"};

        String withFirstUpperCaseFieldName = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);

        Method foundMethod = null;
        for(int i=0; foundMethod == null && i<getterMethodIndicator.length; i++){
            try {
                foundMethod = field.getDeclaringClass().getDeclaredMethod(getterMethodIndicator[i]+withFirstUpperCaseFieldName);
                if((!field.getType().isAssignableFrom(foundMethod.getReturnType()) && foundMethod.getReturnType().isAssignableFrom(field.getType()))
                        || (annotationClazz != null && foundMethod.getAnnotation(annotationClazz) == null))
                    foundMethod = null;
            } catch (NoSuchMethodException ignored) {}
        }

        return foundMethod;
    }



    public static <T> T invokeMethodSafely(Method method, Object parentObj, Object ...args) throws IllegalAccessException, InvocationTargetException {
        if (parentObj == null && !Modifier.isStatic(method.getModifiers()))
            throw new IllegalAccessException("Method is not static and parent Object is null. Thus, value cannot be accessed.");
        boolean accessible = method.canAccess(parentObj);
        if (!accessible)
            method.setAccessible(true);
        T newObj = (T) method.invoke(parentObj, args);
        if (!accessible)
            method.setAccessible(false);
        return newObj;
    }

    public static boolean isValueNullOrEquivalent(Object sourceObject){
        return sourceObject == null || (sourceObject instanceof Number && (TalreniaUtils.compareNumbers(0,(Number) sourceObject) == 0) );
    }


    public static <T> T concatenate(T a, T b) {
        if (a.getClass().isArray() && b.getClass().isArray()){
            Class<?> aCompType = a.getClass().getComponentType();
            Class<?> bCompType = b.getClass().getComponentType();
            Class<?> resCompType;
            if(aCompType.isAssignableFrom(bCompType)){
                resCompType = aCompType;
            } else if (bCompType.isAssignableFrom(aCompType)){
                resCompType = bCompType;
            }else{
                throw new IllegalArgumentException();
            }
            int aLen = Array.getLength(a);
            int bLen = Array.getLength(b);

            @SuppressWarnings("unchecked")
            T result = (T) Array.newInstance(resCompType, aLen + bLen);
            System.arraycopy(a, 0, result, 0, aLen);
            System.arraycopy(b, 0, result, aLen, bLen);

            return result;
        }else{
            throw new IllegalArgumentException();
        }
    }

    /**
     * Split a string in its tokens given a split token
     * Consecutive split token characters are treated as
     * a single separator, so no empty values are returned
     * in the {@link List}
     *
     * @return the list of all the split values in the string
     */
    public static List<String> split(String someString, String splitToken) {

        StringTokenizer tokenizer = new StringTokenizer(someString, splitToken);
        List<String> splitted = new ArrayList<>();

        while (tokenizer.hasMoreTokens()) {
            splitted.add(tokenizer.nextToken());
        }
        return splitted;
    }

    public static String flattenToAscii(String string) {
        if (string == null)
            return null;
        char[] out = new char[string.length()];
        string = Normalizer.normalize(string, Normalizer.Form.NFD);
        int j = 0;
        int n = string.length();
        for (int i = 0; i < n; ++i) {
            char c = string.charAt(i);
            if (c <= '\u007F')
                out[j++] = c;
        }
        return new String(out, 0, j);
    }

    public static synchronized String md5HashString(String string){
        MessageDigest md = getMd5hasher();
        byte[] md5sum = md.digest(string.getBytes());
        return String.format("%032X", new BigInteger(1, md5sum));
    }

    private static MessageDigest getMd5hasher(){
        if(md5hasher == null){
            try {
                md5hasher = MessageDigest.getInstance(MD5_ALGORITHM);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return md5hasher;
    }

    public static boolean hasIntersection(Collection c1, Collection c2) {
        if (c1 == null || c2 == null)
            return false;
        for (Object ob1 : c1) {
            for (Object ob2 : c2) {
                if (ob1.equals(ob2))
                    return true;
            }
        }
        return false;
    }

    public interface RegexReplacer {
        String replace(Matcher m);
    }
}
