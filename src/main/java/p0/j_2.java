package p0;

import com.google.zxing.ReaderException;

// Reader exception wrapper
public final class j_2 extends Exception {
    public j_2(ReaderException cause) {
        super(cause);
    }
}
