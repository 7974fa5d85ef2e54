/*
 * Declares one operation that maps a Class to a ClassBinding.
 */
package com.zalranix.gohelper;

/**
 * Classes resolver
 */
public interface ClassResolver {

    ClassBinding bind(Class<?> cls);
}
