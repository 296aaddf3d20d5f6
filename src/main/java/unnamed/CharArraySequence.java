/*
 * A CharSequence over a char array. Its logical length starts as the array length but is held in a
 * mutable field. Strings are built from the array up to that length.
 */
package unnamed;

public final class CharArraySequence implements CharSequence {
	public final char[] chars;
	public int length;

	public CharArraySequence(char[] chars) {
		this.chars = chars;
		this.length = chars.length;
	}

	@Override
	public final char charAt(int index) {
		return this.chars[index];
	}

	@Override
	public final int length() {
		return this.length;
	}

	@Override
	public final CharSequence subSequence(int start, int end) {
		char[] source = this.chars;
		// end is capped at length, so subSequence(2, 99) on a 5-char sequence yields chars 2 to 4.
		// start is passed on as it is.
		int limit = Math.min(end, this.length);
		return CharArrays.newString(source, start, limit);
	}

	@Override
	public final String toString() {
		int count = this.length;
		char[] source = this.chars;
		int limit = Math.min(count, count);
		return CharArrays.newString(source, 0, limit);
	}
}
