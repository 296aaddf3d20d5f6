/*
 * Subtracts the second boxed number from the first under Java's binary promotion and returns the
 * boxed difference. subtract dispatches on the minuend's type, reading Integer, Short and Byte as
 * int, and each helper dispatches on the subtrahend's type. Integral results wrap on overflow, and
 * mixing in a Float or Double gives a floating result. Unsupported types are reported through
 * ErrorReporter and return null.
 */
package com.bytedance.adsdk.arithmetic;

import unnamed.BundleBuilder;
import unnamed.ErrorReporter;

/**
 * 减法计算
 */
public class Subtraction {

    /**
     * Long minus int or long stays long; minus a Float it is done in float, so large longs lose
     * precision.
     */
    private static Object subtractLong(long j, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return j - number.intValue();
        }
        if (number instanceof Long) {
            return j - number.longValue();
        }
        if (number instanceof Float) {
            return j - ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return j - ((Double) number).doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Tests the non-int types first and handles the int case last; the outcome matches the other
     * helpers, e.g. 2.5f - 1 gives Float 1.5.
     */
    private static Object subtractFloat(float f, Number number) {
        if (!(number instanceof Integer) && !(number instanceof Short) && !(number instanceof Byte)) {
            if (number instanceof Long) {
                // The explicit float cast matches what promotion would do, so longs beyond 2^24
                // lose precision.
                return f - ((float) number.longValue());
            }
            if (number instanceof Float) {
                return f - number.floatValue();
            }
            if (number instanceof Double) {
                // Widening f exactly before subtracting in double means 0.1f - 0.1 gives about
                // 1.49e-9, not 0.
                return f - number.doubleValue();
            }
            ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
            return null;
        }
        return f - number.intValue();
    }

    private static Object subtractDouble(double d, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return d - number.intValue();
        }
        if (number instanceof Long) {
            return d - number.longValue();
        }
        if (number instanceof Float) {
            return d - ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return d - ((Double) number).doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * A null result marks an unsupported type, so callers must check it before using the
     * difference.
     */
    public static Object subtract(Number number, Number number2) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return subtractInt(number.intValue(), number2);
        }
        if (number instanceof Long) {
            return subtractLong(number.longValue(), number2);
        }
        if (number instanceof Float) {
            return subtractFloat(number.floatValue(), number2);
        }
        if (number instanceof Double) {
            return subtractDouble(number.doubleValue(), number2);
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Integer.MIN_VALUE - 1 wraps to Integer.MAX_VALUE, while subtract(5, 7L) widens and gives
     * Long -2.
     */
    private static Object subtractInt(int i, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return i - number.intValue();
        }
        if (number instanceof Long) {
            return ((long) i) - number.longValue();
        }
        if (number instanceof Float) {
            return i - ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return ((double) i) - ((Double) number).doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

}
