/*
 * Multiplies two boxed numbers under Java's binary promotion and returns the boxed product.
 * multiply dispatches on the first operand's type, reading Integer, Short and Byte as int, and
 * each helper dispatches on the second operand's type. The order of operands inside each
 * expression changes neither the result type nor its value. Unsupported types are reported through
 * ErrorReporter and return null.
 */
package com.bytedance.adsdk.arithmetic;

import unnamed.BundleBuilder;
import unnamed.ErrorReporter;

/**
 * 乘法计算
 */
public class Multiplication {

    /**
     * A null result marks an unsupported type, so callers must check it before unboxing.
     */
    public static Object multiply(Number number, Number number2) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return multiplyInt(number.intValue(), number2);
        }
        if (number instanceof Long) {
            return multiplyLong(number.longValue(), number2);
        }
        if (number instanceof Float) {
            return multiplyFloat(number.floatValue(), number2);
        }
        if (number instanceof Double) {
            return multiplyDouble(number.doubleValue(), number2);
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Every branch multiplies in double, so the result is always a Double.
     */
    private static Object multiplyDouble(double d, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return d * number.intValue();
        }
        if (number instanceof Long) {
            return d * number.longValue();
        }
        if (number instanceof Float) {
            return d * ((Float) number).floatValue();
        }
        if (number instanceof Double) {
            return number.doubleValue() * d;
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Int times int stays int and wraps silently: 65536 * 65536 gives Integer 0, because 2^32
     * overflows 32 bits.
     */
    private static Object multiplyInt(int i, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return number.intValue() * i;
        }
        if (number instanceof Long) {
            // Multiplying by a Long widens to long, so 65536 * 65536L gives Long 4294967296.
            return number.longValue() * i;
        }
        if (number instanceof Float) {
            return ((Float) number).floatValue() * i;
        }
        if (number instanceof Double) {
            return ((Double) number).doubleValue() * i;
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Long times int or long stays long and can wrap on overflow; times a Float it is done in
     * float, so 3L * 0.5f gives Float 1.5.
     */
    private static Object multiplyLong(long j, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return j * number.intValue();
        }
        if (number instanceof Long) {
            return number.longValue() * j;
        }
        if (number instanceof Float) {
            return ((Float) number).floatValue() * j;
        }
        if (number instanceof Double) {
            return ((Double) number).doubleValue() * j;
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }

    /**
     * Float times Double gives Double; every other supported type gives Float, e.g. 1.5f * 2 is
     * Float 3.0.
     */
    private static Object multiplyFloat(float f, Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return f * number.intValue();
        }
        if (number instanceof Long) {
            return f * number.longValue();
        }
        if (number instanceof Float) {
            return number.floatValue() * f;
        }
        if (number instanceof Double) {
            return number.doubleValue() * f;
        }
        ErrorReporter.report(BundleBuilder.build("This type of addition operation is not supported", number));
        return null;
    }
}
