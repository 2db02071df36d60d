/*
 * Guesses a file extension from the first four bytes of a file. It turns the bytes into uppercase
 * hex and matches the start against a fixed signature table, with bin as the fallback for no match
 * or an unreadable file.
 */
package app.files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileTypeDetector {
    public static final String[][] SIGNATURES = {
            {"89504E47", "png"}, {"FFD8FF", "jpg"}, {"47494638", "gif"}, {"25504446", "pdf"}, {"504B0304", "zip"}
    };

    public final Context context;

    public FileTypeDetector(Context context) {
        this.context = context;
    }

    public static String detectExtension(File file) {
        StringBuilder header = new StringBuilder();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[4];
            // read may return fewer than four bytes, or -1 for an empty file. Only the bytes
            // actually read are formatted, so an empty file gives an empty header and ends at bin.
            int count = in.read(bytes);
            for (int i = 0; i < count; i++) {
                header.append(String.format("%02X", bytes[i]));
            }
        } catch (IOException e) {
            return "bin";
        }
        for (String[] signature : SIGNATURES) {
            // A header shorter than a signature cannot match it. For example, a two-byte file
            // yields four hex characters and fails every entry, since each is at least six long.
            if (header.toString().startsWith(signature[0])) {
                return signature[1];
            }
        }
        return "bin";
    }
}
