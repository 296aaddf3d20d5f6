package unnamed;

/**
 * Callable member type that adds external, infix, inline and operator flags and redeclares
 * isSuspend.
 */
public interface FunctionDescriptor extends CallableMember, FunctionType {

    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
