// Stand-in for Google Play services' vision library, which needs Play services on a device:
// decodes the barcodes of a camera frame with ZXing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    /**
     * ZXing's formats in the order of Barcode's format bits, CODE_128 being bit 0.
     */
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> possible = new ArrayList<>();
        for (int i = 0; i < FORMATS.length; i++) {
            if ((formats & (1 << i)) != 0) {
                possible.add(FORMATS[i]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public static class Builder {
        private int formats = 0xFFFF;

        /**
         * The context is ignored and nothing is downloaded, so this detector never waits for a
         * decoder as the library's may.
         */
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }

    /**
     * At most one barcode a frame, keyed by its value so that it keeps its tracker.
     */
    @Override
    public synchronized SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        Frame.Metadata metadata = frame.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        byte[] luminance = upright(frame.getGrayscaleImageData(), width, height, metadata.getRotation());
        if (metadata.getRotation() % 2 == 1) {
            width = metadata.getHeight();
            height = metadata.getWidth();
        }
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false))));
            Barcode barcode = new Barcode();
            barcode.format = 1 << Arrays.asList(FORMATS).indexOf(result.getBarcodeFormat());
            barcode.rawValue = result.getText();
            barcode.displayValue = result.getText();
            // These are ZXing's result points, which for a one-dimensional code are the two ends
            // of the scanned row, not the four corners the library gives.
            ResultPoint[] points = result.getResultPoints();
            barcode.cornerPoints = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                barcode.cornerPoints[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            }
            found.put(barcode.rawValue.hashCode(), barcode);
        } catch (ReaderException e) {
            // No barcode in this frame.
        } finally {
            reader.reset();
        }
        return found;
    }

    /**
     * The luminance plane turned the way the frame's rotation says, so that it is upright.
     */
    private static byte[] upright(ByteBuffer buffer, int width, int height, int rotation) {
        byte[] plane = new byte[width * height];
        buffer.rewind();
        buffer.get(plane);
        if (rotation == Frame.ROTATION_0) {
            return plane;
        }
        byte[] turned = new byte[plane.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte value = plane[y * width + x];
                if (rotation == Frame.ROTATION_90) {
                    turned[x * height + (height - 1 - y)] = value;
                } else if (rotation == Frame.ROTATION_180) {
                    turned[(height - 1 - y) * width + (width - 1 - x)] = value;
                } else {
                    turned[(width - 1 - x) * height + y] = value;
                }
            }
        }
        return turned;
    }
}
