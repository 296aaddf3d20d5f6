/*
 * Holds two shared SharingStrategy instances, built with the arguments 7 and 8.
 */
package unnamed;

public final class Presets {
    public static final SharingStrategy SMALL = new SharingStrategy(7);

    public static final SharingStrategy LARGE = new SharingStrategy(8);
}
