// Stand-in for ZBarScannerView (me.dm7.barcodescanner:zbar): the scanner view without a camera or decoder; it keeps its settings and never reads a code by itself.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private List<BarcodeFormat> formats = BarcodeFormat.ALL_FORMATS;
    private boolean cameraStarted;
    private boolean flash;
    private boolean autoFocus = true;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(0xff000000);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void startCamera() {
        startCamera(-1);
    }

    public void startCamera(int cameraId) {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    /** Lets the next read code go to this handler. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }
}
