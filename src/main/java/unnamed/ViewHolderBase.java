/*
 * Abstract base whose only state is a mutable helper reference, null until assigned.
 */
package unnamed;

public abstract class ViewHolderBase {
    public MultiTypeHolder helper;
}
