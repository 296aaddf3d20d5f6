package unnamed;

/** Lookup tables for percent-encoding URIs. */
public final class UriEncoding {
  /**
   * Uppercase digits, so index 10 gives 'A'.
   */
  public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /** Characters that are left without percent-encoding. */
  public static final boolean[] UNRESERVED;

  static {
    final char[] unreservedChars =
        ("-._~" + // Unreserved characters
            "!$'()*" + // sub-delims: subset
            "&@:" +
            "abcdefghijklmnopqrstuvwxyz" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
            "0123456789") // Numbers
            .toCharArray();

    // The table is only as long as the highest listed character, 'z' (122), giving 123 entries.
    // Higher characters must be bounds-checked before lookup.
    int max = -1;
    for (char unreservedChar : unreservedChars) {
      max = Math.max(unreservedChar, max);
    }
    boolean[] unreserved = new boolean[max + 1];

    for (char ch : unreservedChars) {
      unreserved[ch] = true;
    }

    UNRESERVED = unreserved;
  }
}
