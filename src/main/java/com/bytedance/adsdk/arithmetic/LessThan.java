/*
 * Mirrors the greater-than check with <. lessThan sends boxed Integer, Short and Byte to the int
 * helper, sends Long, Float and Double to their own helpers, and parses a String as a float. Each
 * helper compares under Java's promotion, chosen by the right operand's type, and autoboxes the
 * result; Boolean.valueOf turns that into the shared Boolean.TRUE or Boolean.FALSE. Unsupported or
 * unparsable inputs are reported through ErrorReporter and return null, which callers must keep
 * apart from false.
 */
package com.bytedance.adsdk.arithmetic;

import unnamed.BundleBuilder;
import unnamed.ErrorReporter;

/**
 * 判断是否小于
 */
public class LessThan {

    /**
     * A null object reaches object.getClass() in the final report and throws NullPointerException,
     * so callers must pass a non-null value.
     */
    public static Object lessThan(Object object, Number number) {
        if (object instanceof Integer || object instanceof Short || object instanceof Byte) {
            return lessThanInt(((Number) object).intValue(), number);
        }
        if (object instanceof Long) {
            return lessThanLong(((Long) object).longValue(), number);
        }
        if (object instanceof Float) {
            return lessThanFloat(((Float) object).floatValue(), number);
        }
        if (object instanceof Double) {
            return lessThanDouble(((Double) object).doubleValue(), number);
        }
        // lessThan("1.5", 2) parses to 1.5f, goes to lessThanFloat and compares 1.5f < 2.0f,
        // giving TRUE.
        if (object instanceof String) {
            try {
                return lessThanFloat(Float.parseFloat((String) object), number);
            } catch (NumberFormatException e) {
                ErrorReporter.report(object.getClass().getName() + "This type of addition operation is not supported");
                return null;
            }
        }
        ErrorReporter.report(object.getClass().getName() + "This type of addition operation is not supported");
        return null;
    }

    private static Object lessThanDouble(double d, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return (d < (double) number.intValue());
        }
        if (number instanceof Long) {
            return d < ((double) number.longValue());
        }
        // The Float widens exactly, so lessThan(0.1d, 0.1f) is TRUE, because 0.1f widens to about
        // 0.10000000149.
        if (number instanceof Float) {
            return d < ((double) ((Float) number).floatValue());
        }
        if (number instanceof Double) {
            return d < number.doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    private static Object lessThanLong(long j, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return (j < (long) number.intValue());
        }
        if (number instanceof Long) {
            return j < number.longValue();
        }
        // The long is converted to float here, so 16777219L < 16777220f is FALSE: the long rounds
        // up to 16777220f first.
        if (number instanceof Float) {
            return j < ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return ((double) j) < number.doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Comparisons involving NaN are false, so a NaN parsed from a string always gives FALSE.
     */
    private static Object lessThanFloat(float f, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return (f < (float) number.intValue());
        }
        if (number instanceof Long) {
            return f < number.longValue();
        }
        if (number instanceof Float) {
            return f < ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return ((double) f) < number.doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Each branch widens the int to the right operand's type before comparing; for a Float, ints
     * beyond 2^24 may round first.
     */
    private static Object lessThanInt(int i, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return (i < number.intValue());
        }
        if (number instanceof Long) {
            return ((long) i) < number.longValue();
        }
        if (number instanceof Float) {
            return ((float) i) < ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return ((double) i) < number.doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }
}
