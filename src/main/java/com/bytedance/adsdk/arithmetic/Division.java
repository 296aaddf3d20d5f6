/*
 * Divides the first boxed number by the second under Java's promotion rules and returns the boxed
 * quotient. divide dispatches on the dividend's type to a helper, reading Integer, Short and Byte
 * as int, and that helper dispatches on the divisor's type. When both operands are integral, the
 * quotient truncates toward zero; otherwise it is floating point. Unsupported types are reported
 * through ErrorReporter and give null.
 */
package com.bytedance.adsdk.arithmetic;

import unnamed.BundleBuilder;
import unnamed.ErrorReporter;

/**
 * 除法计算
 */
public class Division {

    /**
     * Long with an int or long divisor stays long, and Long.MIN_VALUE / -1 wraps back to
     * Long.MIN_VALUE instead of throwing.
     */
    private static Object divideLong(long j, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return j / number.intValue();
        }
        if (number instanceof Long) {
            return j / number.longValue();
        }
        if (number instanceof Float) {
            return j / ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return j / ((Double) number).doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Float with any divisor except Double divides in float; a Double divisor makes the result a
     * Double.
     */
    private static Object divideFloat(float f, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return f / number.intValue();
        }
        if (number instanceof Long) {
            return f / number.longValue();
        }
        if (number instanceof Float) {
            return f / ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return f / ((Double) number).doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Every branch divides in double, so the result is always a Double.
     */
    private static Object divideDouble(double d, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return d / number.intValue();
        }
        if (number instanceof Long) {
            return d / number.longValue();
        }
        if (number instanceof Float) {
            return d / ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return d / ((Double) number).doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * The dividend's type alone picks the helper, so divide(7, 2.0) and divide(7.0, 2) both reach
     * floating division and give 3.5.
     */
    public static Object divide(Number number, Number number2) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return divideInt(number.intValue(), number2);
        }
        if (number instanceof Long) {
            return divideLong(number.longValue(), number2);
        }
        if (number instanceof Float) {
            return divideFloat(number.floatValue(), number2);
        }
        if (number instanceof Double) {
            return divideDouble(number.doubleValue(), number2);
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * 7 / 2 gives Integer 3 and -7 / 2 gives -3; a zero int or long divisor throws
     * ArithmeticException, which nothing here catches.
     */
    private static Object divideInt(int i, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return i / number.intValue();
        }
        if (number instanceof Long) {
            return i / number.longValue();
        }
        // With a Float divisor the int is promoted, so 7 / 2.0f gives Float 3.5; a zero floating
        // divisor gives Infinity or NaN instead of throwing.
        if (number instanceof Float) {
            return i / ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return i / ((Double) number).doubleValue();
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

}
