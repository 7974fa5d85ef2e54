/*
 * Declares a public class with no members or behaviour.
 */
package com.zalranix.gohelper

class EmptyHelper
