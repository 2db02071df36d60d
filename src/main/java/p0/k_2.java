package p0;

import com.google.zxing.Result;

// Result wrapper
public final class k_2 {
    public final String a;

    public k_2(Result result) {
        a = result.getText();
    }
}
