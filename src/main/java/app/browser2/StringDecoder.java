/*
 * Both helpers return their input string unchanged, null included.
 */
package app.browser2;

public final class StringDecoder {

    public static String decode(String text) {
        return text;
    }

    public static String decodeUrlText(String text) {
        return text;
    }
}
