/*
 * Declares an empty class with no members or behaviour.
 */
package welvevio.SuiShouJie.utils;

public class JSONToolUtils {
}
