package me.dm7.barcodescanner.zbar;

public final class R {
    public static final class attr {
        public static final int borderAlpha = 0x7f040041;
        public static final int borderColor = 0x7f040042;
        public static final int borderLength = 0x7f040043;
        public static final int borderWidth = 0x7f040044;
        public static final int cornerRadius = 0x7f04009c;
        public static final int finderOffset = 0x7f0400cb;
        public static final int laserColor = 0x7f040102;
        public static final int laserEnabled = 0x7f040103;
        public static final int maskColor = 0x7f040127;
        public static final int roundedCorner = 0x7f040184;
        public static final int shouldScaleToFill = 0x7f040199;
        public static final int squaredFinder = 0x7f0401a5;
    }

    public static final class color {
        public static final int viewfinder_border = 0x7f0600e9;
        public static final int viewfinder_laser = 0x7f0600ea;
        public static final int viewfinder_mask = 0x7f0600eb;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 0x7f0a0012;
        public static final int viewfinder_border_width = 0x7f0a0013;
    }

    public static final class styleable {
        public static final int[] BarcodeScannerView = {0x7f040041, 0x7f040042, 0x7f040043, 0x7f040044, 0x7f04009c, 0x7f0400cb, 0x7f040102, 0x7f040103, 0x7f040127, 0x7f040184, 0x7f040199, 0x7f0401a5};
        public static final int BarcodeScannerView_borderAlpha = 0x00000000;
        public static final int BarcodeScannerView_borderColor = 0x00000001;
        public static final int BarcodeScannerView_borderLength = 0x00000002;
        public static final int BarcodeScannerView_borderWidth = 0x00000003;
        public static final int BarcodeScannerView_cornerRadius = 0x00000004;
        public static final int BarcodeScannerView_finderOffset = 0x00000005;
        public static final int BarcodeScannerView_laserColor = 0x00000006;
        public static final int BarcodeScannerView_laserEnabled = 0x00000007;
        public static final int BarcodeScannerView_maskColor = 0x00000008;
        public static final int BarcodeScannerView_roundedCorner = 0x00000009;
        public static final int BarcodeScannerView_shouldScaleToFill = 0x0000000a;
        public static final int BarcodeScannerView_squaredFinder = 0x0000000b;
    }
}
