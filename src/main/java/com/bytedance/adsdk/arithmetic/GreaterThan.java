/*
 * Tests whether a value is greater than a number and returns Boolean.TRUE or Boolean.FALSE as an
 * Object. greaterThan takes an Object on the left. Boxed numbers go to the helper for their
 * widened primitive type, and a String is parsed with Float.parseFloat and compared as a float.
 * Each helper then compares under Java's binary promotion, chosen by the right operand's type.
 * Unparsable strings, other left types and unsupported right types are reported through
 * ErrorReporter and give null, so callers must treat null as distinct from false.
 */
package com.bytedance.adsdk.arithmetic;

import unnamed.BundleBuilder;
import unnamed.ErrorReporter;

/**
 * 判断是否大于
 */
public class GreaterThan {

    /**
     * A long compared with a Float is first converted to float, so 16777217L > 16777216f is FALSE,
     * because the long rounds to 16777216f.
     */
    private static Object greaterThanLong(long j, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return j > number.intValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (number instanceof Long) {
            return j > number.longValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (number instanceof Float) {
            return j > ((Float) number).floatValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (number instanceof Double) {
            return j > ((Double) number).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    private static Object greaterThanFloat(float f, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return f > number.intValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (number instanceof Long) {
            return f > number.longValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (number instanceof Float) {
            return f > ((Float) number).floatValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (number instanceof Double) {
            return f > ((Double) number).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Any comparison with NaN is false, so a NaN on either side yields FALSE.
     */
    private static Object greaterThanDouble(double d, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return (d > ((double) number.intValue())) ? Boolean.TRUE : Boolean.FALSE;
        }
        if (number instanceof Long) {
            return d > ((double) number.longValue()) ? Boolean.TRUE : Boolean.FALSE;
        }
        if (number instanceof Float) {
            // Written as a negated test but equivalent to d > value. The Float widens exactly, so
            // greaterThan(0.1d, 0.1f) is FALSE, because 0.1f widens to about 0.10000000149.
            return (!(d > ((double) ((Float) number).floatValue()))) ? Boolean.FALSE : Boolean.TRUE;
        }
        if (number instanceof Double) {
            return d > ((Double) number).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * An int compared with a Float becomes a float, so ints beyond 2^24 in magnitude may round
     * before the comparison.
     */
    private static Object greaterThanInt(int i, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return i > number.intValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (number instanceof Long) {
            return i > ((Long) number).longValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (number instanceof Float) {
            return i > ((Float) number).floatValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (number instanceof Double) {
            return i > ((Double) number).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * object must not be null: the final report calls object.getClass() and would throw
     * NullPointerException.
     */
    public static Object greaterThan(Object object, Number number) {
        if (object instanceof Integer || object instanceof Short || object instanceof Byte) {
            return greaterThanInt(((Number) object).intValue(), number);
        }
        if (object instanceof Long) {
            return greaterThanLong(((Long) object).longValue(), number);
        }
        if (object instanceof Float) {
            return greaterThanFloat(((Float) object).floatValue(), number);
        }
        if (object instanceof Double) {
            return greaterThanDouble(((Double) object).doubleValue(), number);
        }
        // A string such as "3.5" or " 2 " parses (Float.parseFloat trims whitespace) and takes the
        // float path, so its precision is float even when the right side is a Double; "NaN" parses
        // and always compares as FALSE.
        if (object instanceof String) {
            try {
                return greaterThanFloat(Float.parseFloat((String) object), number);
            } catch (NumberFormatException e) {
                ErrorReporter.report(object.getClass().getName() + "This type of addition operation is not supported");
                return null;
            }
        }
        ErrorReporter.report(object.getClass().getName() + "This type of addition operation is not supported");
        return null;
    }
}
