/*
 * Adds two boxed numbers under Java's binary numeric promotion and returns the boxed sum as an
 * Object. The public add chooses a helper by the first operand's type, reading Integer, Short and
 * Byte alike as int, then Long, Float and Double. That helper chooses the arithmetic by the second
 * operand's type, so the result has the wider of the two types, with float winning over long. Any
 * other operand type, such as BigDecimal or AtomicInteger, or a null second operand, is reported
 * through ErrorReporter and yields null.
 */
package com.bytedance.adsdk.arithmetic;

import unnamed.BundleBuilder;
import unnamed.ErrorReporter;

/**
 * 加法计算
 */
public class Addition {

    /**
     * Long plus an int-sized value stays long; plus a Float it is done in float, e.g. 3L + 0.5f
     * gives Float 3.5, and large longs lose precision in that conversion.
     */
    private static Object addLong(long j, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return j + number.intValue();
        }
        if (number instanceof Long) {
            return j + number.longValue();
        }
        if (number instanceof Float) {
            return ((Float) number).floatValue() + j;
        }
        if (number instanceof Double) {
            return ((Double) number).doubleValue() + j;
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Float plus Double gives Double; every other supported second operand is promoted to float,
     * so the result is a Float.
     */
    private static Object addFloat(float f, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return f + number.intValue();
        }
        if (number instanceof Long) {
            return f + number.longValue();
        }
        if (number instanceof Float) {
            return ((Float) number).floatValue() + f;
        }
        if (number instanceof Double) {
            return number.doubleValue() + f;
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Every branch adds in double, so the result is always a Double.
     */
    private static Object addDouble(double d, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return number.intValue() + d;
        }
        if (number instanceof Long) {
            return d + number.longValue();
        }
        if (number instanceof Float) {
            return number.floatValue() + d;
        }
        if (number instanceof Double) {
            return ((Double) number).doubleValue() + d;
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * A null result means an unsupported operand type was reported, so callers must check for null
     * before using the sum.
     */
    public static Object add(Number number, Number number2) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return addInt(number.intValue(), number2);
        }
        if (number instanceof Long) {
            return addLong(number.longValue(), number2);
        }
        if (number instanceof Float) {
            return addFloat(number.floatValue(), number2);
        }
        if (number instanceof Double) {
            return addDouble(number.doubleValue(), number2);
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Int plus int is done in int and wraps on overflow: Integer.MAX_VALUE + 1 gives
     * Integer.MIN_VALUE. Short and Byte arrive through intValue, so add((short) 1, (byte) 2)
     * returns Integer 3, not Short.
     */
    private static Object addInt(int i, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return number.intValue() + i;
        }
        if (number instanceof Long) {
            // Adding a Long widens the int, so add(1, 2L) returns Long 3.
            return number.longValue() + i;
        }
        if (number instanceof Float) {
            return ((Float) number).floatValue() + i;
        }
        if (number instanceof Double) {
            return ((Double) number).doubleValue() + i;
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }
}
