/*
 * Declares a generic callback that receives a single error of some BaseError subtype.
 */
package unnamed;

public interface ErrorHandler<T extends BaseError> {
    void handleError(T error);
}
