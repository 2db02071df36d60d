package z2;

import com.google.zxing.BinaryBitmap;

import t0.e_2;

// BinaryBitmap wrapper
public final class i_2 {
    public final BinaryBitmap a;

    public i_2(e_2 binarizer) {
        a = new BinaryBitmap(binarizer.a);
    }
}
