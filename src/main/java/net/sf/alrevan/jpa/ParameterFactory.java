/*
 * Supplies a placeholder value of a given type for binding a query parameter.
 */
package net.sf.alrevan.jpa;

import java.math.BigInteger;
import java.util.Date;

class ParameterFactory {
    
    /**
     * Object gets an empty string. A class with an accessible no-argument constructor gets a new
     * instance, and an exception thrown by that constructor propagates. Other classes drop to the
     * fixed values below. An interface such as List matches none of them and gets "".
     */
    static Object intialize(Class<?> clazz){
        if (clazz.equals(Object.class)){
            return "";
        }
        try {
            return clazz.newInstance();
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }
        // Wrapper and primitive types have no no-argument constructor, so they reach these fixed
        // values of 1.
        if (clazz.equals(Long.class) || clazz.equals(long.class)){
            return 1L;
        }
        if (clazz.equals(Integer.class) || clazz.equals(int.class)){
            return 1;
        }
        if (clazz.equals(Short.class) || clazz.equals(short.class)){
            return Short.valueOf("1");
        }
        if (clazz.equals(BigInteger.class)){
            return BigInteger.ONE;
        }
        if (clazz.equals(String.class)){
            return "1";
        }
        if (clazz.equals(Date.class)){
            return new Date();
        }
        if (clazz.equals(Boolean.class) || clazz.equals(boolean.class)){
            return true;
        }
        // Fall back to an empty string for unknown types
        System.out.println("Unknown parameter type, I'll try a string");
        return "";
    }

}
