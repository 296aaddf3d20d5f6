/*
 * Computes Java's % of two boxed numbers and returns the boxed result. remainder dispatches on the
 * dividend's type, reading Integer, Short and Byte as int, and each helper dispatches on the
 * divisor's type to pick int, long, float or double arithmetic. The result takes the sign of the
 * dividend, and its magnitude is smaller than the divisor's. Unsupported types are reported
 * through ErrorReporter and return null.
 */
package com.bytedance.adsdk.arithmetic;

import unnamed.BundleBuilder;
import unnamed.ErrorReporter;

/**
 * 取余计算
 */
public class Remainder {

    /**
     * Long.MIN_VALUE % -1 gives 0 without overflow; a zero integral divisor throws
     * ArithmeticException.
     */
    private static Object remainderLong(long j, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return j % number.intValue();
        }
        if (number instanceof Long) {
            return j % number.longValue();
        }
        if (number instanceof Float) {
            return j % ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return j % ((Double) number).doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * A Double divisor makes the result a Double; every other supported type gives a Float.
     */
    private static Object remainderFloat(float f, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return f % number.intValue();
        }
        if (number instanceof Long) {
            return f % number.longValue();
        }
        if (number instanceof Float) {
            return f % ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return f % ((Double) number).doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Always double, e.g. 5.5 % 2 gives 1.5 and -5.5 % 2 gives -1.5.
     */
    private static Object remainderDouble(double d, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return d % number.intValue();
        }
        if (number instanceof Long) {
            return d % number.longValue();
        }
        if (number instanceof Float) {
            return d % ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return d % ((Double) number).doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * The dividend's type alone picks the helper, so remainder(7, 2.5) and remainder(7.0, 2) both
     * use floating %.
     */
    public static Object remainder(Number number, Number number2) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return remainderInt(number.intValue(), number2);
        }
        if (number instanceof Long) {
            return remainderLong(number.longValue(), number2);
        }
        if (number instanceof Float) {
            return remainderFloat(number.floatValue(), number2);
        }
        if (number instanceof Double) {
            return remainderDouble(number.doubleValue(), number2);
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * -7 % 3 gives Integer -1 and 7 % -3 gives 1; a zero int or long divisor throws
     * ArithmeticException, which nothing here catches.
     */
    private static Object remainderInt(int i, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return i % number.intValue();
        }
        if (number instanceof Long) {
            return i % number.longValue();
        }
        // Floating remainder truncates the quotient, so 7 % 2.5f gives Float 2.0; a zero divisor
        // gives NaN rather than throwing.
        if (number instanceof Float) {
            return i % ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return i % ((Double) number).doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }
}
