/*
 * Exception raised when a no-argument constructor exists but fails to produce the object; its
 * message names the class.
 */
package fr.talrenia.core.util.exception;

/**
 * Thrown when the no-argument constructor of a class could not create the object.
 */
public class ObjectCreationException extends Exception {

    /**
     * @param className the simple name of the class whose object could not be created
     */
    public ObjectCreationException(String className) {
        super("The no-argument constructor of class " + className + " could not create the object");
    }
}
