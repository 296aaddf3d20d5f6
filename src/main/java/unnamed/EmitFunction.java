/*
 * Single-method callback that takes a value and a Continuation and returns an object.
 */
package unnamed;

public interface EmitFunction {

    Object emit(Object res, Continuation cont);
}
