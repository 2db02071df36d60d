/*
 * Crops the luminance bytes of a camera frame for ZXing decoding, copying rows out of the
 * full-width frame buffer by offset arithmetic. The crop must lie inside the frame, or arraycopy
 * throws.
 */
package camera;

import com.google.zxing.LuminanceSource;

// Luminance (Y plane) of a YUV frame, cropped to a rectangle
public final class PlanarYuvSource extends LuminanceSource {
    public final byte[] data;
    public final int dataWidth;
    public final int dataHeight;
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public PlanarYuvSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // A row passed in is reused when it is long enough; otherwise a new one is allocated.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y of the crop starts at (y + top) * dataWidth + left; with dataWidth 640, top 10 and
        // left 20, row 0 starts at byte 6420.
        System.arraycopy(data, (y + top) * dataWidth + left, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        byte[] matrix = new byte[width * height];
        int offset = top * dataWidth + left;
        for (int y = 0; y < height; y++) {
            System.arraycopy(data, offset, matrix, y * width, width);
            // Adding dataWidth moves to the same column in the next frame row.
            offset += dataWidth;
        }
        return matrix;
    }
}
