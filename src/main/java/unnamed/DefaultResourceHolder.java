/*
 * A concrete ResourceHolder that declares no members of its own.
 */
package unnamed;

public final class DefaultResourceHolder extends ResourceHolder {}
