// Replacement for the ad framework's constants: the log tag of a class.
package org.trade.saturn.stark.core.base;

public class Const {
    public static String getTag(Class<?> clazz) {
        return "Stark_" + clazz.getSimpleName();
    }
}
