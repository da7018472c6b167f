/*
 * The message is final, so an error cannot change once created.
 */
package unnamed;

/**
 * An error handed to an ErrorHandler, with a message saying what failed.
 */
public class BaseError {
    public final String message;

    public BaseError(String message) {
        this.message = message;
    }
}
