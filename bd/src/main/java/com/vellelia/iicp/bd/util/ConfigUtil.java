/*
 * Declares an empty utility class with no fields or methods.
 */
package com.vellelia.iicp.bd.util;

public class ConfigUtil {

}
