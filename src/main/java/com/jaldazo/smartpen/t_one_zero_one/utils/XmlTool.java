/*
 * Declares an empty utility class with no fields or methods.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

public class XmlTool {

}
