/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenvavan.modulescan;

public class DataBindingTriggerClass {
}
