package p0;

import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;

import java.util.Hashtable;

import z2.i_2;

// MultiFormatReader wrapper
public final class g_2 {
    public MultiFormatReader b;

    public void d(Hashtable hints) {
        if (b == null) {
            b = new MultiFormatReader();
        }
        b.setHints(hints);
    }

    public k_2 c(i_2 bitmap) throws j_2 {
        try {
            return new k_2(b.decodeWithState(bitmap.a));
        } catch (ReaderException e) {
            throw new j_2(e);
        }
    }

    public void b() {
        b.reset();
    }
}
