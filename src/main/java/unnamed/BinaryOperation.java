/*
 * Function of two arbitrary objects that returns one object as its result.
 */
package unnamed;

public interface BinaryOperation {

    public Object apply(Object a, Object b);

}
