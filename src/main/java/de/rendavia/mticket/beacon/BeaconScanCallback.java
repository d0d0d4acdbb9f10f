/*
 * Receives BLE scan callbacks for BeaconScanner and adds each single result that decodes as a
 * Beacon to the scanner's beaconSet.
 */
package de.rendavia.mticket.beacon;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import de.rendavia.mticket.common.LogCat;

import java.util.List;

class BeaconScanCallback extends ScanCallback {
    final BeaconScanner scanner;

    BeaconScanCallback(BeaconScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        LogCat.i("BeaconTicketInspection", "onBatchScanResults");

        // Batched results are only logged and are not added to the beacon set.
        for (ScanResult scanResult : results) {
            LogCat.v("BeaconTicketInspection", scanResult.toString());
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        LogCat.w("BeaconTicketInspection", "onScanFailed errorCode=" + errorCode);

    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (result != null) {
            // Beacon's constructor throws IllegalArgumentException for advertisements without a
            // matching iBeacon payload; these are logged and skipped, so one bad packet doesn't
            // end the callback.
            try {
                Beacon beacon = new Beacon(result);
                scanner.beaconSet.addBeacon(beacon);
            } catch (IllegalArgumentException e) {
                LogCat.w("BeaconTicketInspection", e.getClass().getSimpleName() + " in onScanResult() " + e.getMessage());
            }
        }
    }
}
