package com.welsafen.bnsquickbuy.view;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanQrCodeActivity extends CommonActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    private String ticketId = "";
    private String cityId = "";


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle("Scan Qr Code");
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        printLogE("TAG", rawResult.getText()); // Prints scan results
        printLogE("TAG", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)

        mScannerView.stopCamera();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("scan_data", rawResult.getText());
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
