/*
 * Unchecked exception raised when a requested resource cannot be located.
 */
package se.bralavel.util.io;

public class UnknownResourceException extends RuntimeException {

public UnknownResourceException() {
}

public UnknownResourceException(String message) {
    super(message);
}



}
