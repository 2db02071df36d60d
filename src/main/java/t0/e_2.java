package t0;

import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;

// HybridBinarizer wrapper
public final class e_2 {
    public final HybridBinarizer a;

    public e_2(LuminanceSource source) {
        a = new HybridBinarizer(source);
    }
}
