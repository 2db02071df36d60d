/*
 * Process-wide string-to-string table held in one static, synchronized Hashtable.
 */
package app.webmenu;

import java.util.Hashtable;

public final class BookmarkStore {
    public static final Hashtable<String, String> entries = new Hashtable<>();
}
