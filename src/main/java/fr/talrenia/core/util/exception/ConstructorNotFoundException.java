/*
 * Exception raised when reflective instantiation finds no no-argument constructor; its message
 * names the class it was given.
 */
package fr.talrenia.core.util.exception;

/**
 * Thrown when a class to be instantiated reflectively has no no-argument constructor.
 */
public class ConstructorNotFoundException extends Exception {

    /**
     * @param className the simple name of the class that has no no-argument constructor
     */
    public ConstructorNotFoundException(String className) {
        super("No no-argument constructor found for class " + className);
    }
}
