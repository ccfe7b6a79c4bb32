/*
 * Checks that ParameterFactory.intialize returns a non-null sample instance for each supported
 * parameter type, with primitive classes yielding their wrapper, e.g. int.class gives an Integer.
 */
package net.sf.alrevan.jpa;

import java.util.Date;

import org.fest.assertions.Assertions;
import org.junit.Test;

public class ParameterFactoryTest {

    /**
     * Test method for
     * {@link net.sf.alrevan.jpa.ParameterFactory#intialize(java.lang.Class)}.
     */
    @Test
    public void testIntialize() {
        t(Long.class);
        t(Integer.class);
        t(Short.class);
        t(String.class);
        t(Boolean.class);
        t(Date.class);
        t(long.class, Long.class);
        t(int.class, Integer.class);
        t(short.class, Short.class);
        t(boolean.class, Boolean.class);
    }

    private void t(Class<?> clazz) {
        t(clazz, clazz);
    }

    /**
     * Primitives need a separate expected wrapper class, because a primitive Class object such as
     * int.class matches no boxed value in isInstanceOf.
     */
    private void t(Class<?> wanted, Class<?> expected) {
        Object o = ParameterFactory.intialize(wanted);
        Assertions.assertThat(o).isNotNull().isInstanceOf(expected);
    }
}
