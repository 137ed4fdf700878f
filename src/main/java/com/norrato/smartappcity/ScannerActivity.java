package com.norrato.smartappcity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norrato.smartappcity.pagos.fragments.BarcodeScannerFragment;

/**
 * Shows the barcode scanner for PaymentsFragment; the scanner fragment sets the result and
 * finishes this activity.
 */
public class ScannerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.scanner_container, new BarcodeScannerFragment())
                    .commit();
        }
    }
}
