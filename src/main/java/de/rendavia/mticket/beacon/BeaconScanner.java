/*
 * Shared singleton that runs one low-power BLE scan for iBeacons with a fixed UUID while listeners
 * are registered. Adding the first listener starts the scan through BeaconScanCallback, which
 * fills beaconSet. beaconSet reports back through onClosestBeaconChanged and onBeaconListEmpty,
 * and both are forwarded to every listener. Removing the last listener stops the scan and detaches
 * this object from beaconSet. Scanning needs API level 21 or higher, the BLUETOOTH and
 * BLUETOOTH_ADMIN permissions, and an enabled adapter; without them, listeners are still recorded
 * but nothing is scanned.
 */
package de.rendavia.mticket.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import de.rendavia.mticket.common.LogCat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class BeaconScanner implements BeaconSet.BeaconSetListener {
    /**
     * Parsed once from the 32-character hex string, two digits per byte with the high nibble
     * first; for example "1F" becomes (1 << 4) + 15 = 0x1F.
     */
    private static final byte[] BEACON_UUID;
    static {
        final String beacon_id = "A77A1B6849A74DBF914C760D07FBB87B";
        BEACON_UUID = new byte[16];
        for (int i = 0; i < BEACON_UUID.length * 2; i += 2) {
            BEACON_UUID[i / 2] = (byte) ((Character.digit(beacon_id.charAt(i), 16) << 4)
                    + Character.digit(beacon_id.charAt(i+1), 16));
        }
    }

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;

    private ScanCallback scanCallback = new BeaconScanCallback(this);
    /**
     * Package-private so BeaconScanCallback can add decoded beacons to it directly.
     */
    final BeaconSet beaconSet = new BeaconSet();

    private static BeaconScanner instance = null;
    private final CopyOnWriteArraySet<BeaconInspectionListener> listeners =
            new CopyOnWriteArraySet<BeaconInspectionListener>();

    /**
     * Set only after startScan has been called, and checked before stopScan so that a scan that
     * never started is not stopped.
     */
    private boolean scanning = false;

    /**
     * Singleton, use {@link #getInstance()}.
     */
    private BeaconScanner() {
    }

    /**
     * Returns whether the listener was present. The scan stops only when the set is empty
     * afterwards, the API level and both permissions are as in addListener, and the adapter is
     * still enabled.
     */
    public boolean removeListener(Context context, BeaconInspectionListener listener) {
        boolean b = listeners.remove(listener);

        if (listeners.size() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (context.getPackageManager().checkPermission(
                        android.Manifest.permission.BLUETOOTH, context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                        && context.getPackageManager().checkPermission(
                        android.Manifest.permission.BLUETOOTH_ADMIN, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    if (scanning && bluetoothAdapter.isEnabled()) {
                        scanning = false;
                        leScanner.stopScan(scanCallback);
                        beaconSet.setListener(null);
                    }
                }
            }
        }

        return (b);
    }

    /**
     * Created on first call; every caller then shares the same scanner, listener set and beacon
     * set.
     */
    public static BeaconScanner getInstance() {
        if (instance == null) {
            instance = new BeaconScanner();
        }
        return instance;
    }

    public boolean addListener(Context context, BeaconInspectionListener listener) {
        if ( listener == null ) {
            return false;
        }
        boolean added = listeners.add(listener);

        // The size is read after the add, so this branch runs whenever the set now holds exactly
        // one listener.
        if (listeners.size() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (context.getPackageManager().checkPermission(
                        android.Manifest.permission.BLUETOOTH, context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                        && context.getPackageManager().checkPermission(
                        android.Manifest.permission.BLUETOOTH_ADMIN, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {

                    if (bluetoothAdapter != null) {

                        if (bluetoothAdapter.isEnabled()) {
                            leScanner = bluetoothAdapter.getBluetoothLeScanner();
                            // Registered before startScan so that the first decoded beacon already
                            // reaches onClosestBeaconChanged.
                            beaconSet.setListener(this);

                            BluetoothLeScanner scanner = leScanner;

                            ScanCallback scanCallback = this.scanCallback;

                            ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();

                            ScanFilter.Builder builder = new ScanFilter.Builder();

                            // iBeacon prefix (type 0x02, length 0x15) followed by the UUID
                            final ByteBuffer header = ByteBuffer.allocate(BEACON_UUID.length + 2);
                            // The filter holds 18 bytes and no mask, so only Apple manufacturer
                            // data beginning with exactly these bytes is reported; major, minor
                            // and power are not filtered.
                            int o = 0;
                            header.put(o++, (byte)0x02);
                            header.put(o++, (byte)0x15);
                            for (int i=0; i<BEACON_UUID.length; ++i) {
                                header.put(o++, BEACON_UUID[i]);
                            }
                            builder.setManufacturerData(0x4C, header.array());
                            filters.add(builder.build());

                            ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
                            // Low-power mode trades detection latency for battery use.
                            settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);

                            scanner.startScan(filters, settingsBuilder.build(), scanCallback);

                            scanning = true;
                        }
                    }
                }
            }
        } else {
            // A listener joining a running scan gets the current closest beacon at once, instead
            // of waiting for it to change.
            if (added) {
                if (beaconSet.getClosestBeacon() != null) {
                    listener.onTicketInspectionInProgress(beaconSet.getClosestBeacon());
                }
            }
        }

        return added;
    }

    /**
     * Called by beaconSet.addBeacon. CopyOnWriteArraySet iterates over a snapshot, so listeners
     * may add or remove themselves during the call.
     */
    public void onClosestBeaconChanged(Beacon beacon) {
        LogCat.d("BeaconTicketInspection", "onClosestBeaconChanged " + beacon);

        for (BeaconInspectionListener beaconInspectionListener : listeners) {
            beaconInspectionListener.onTicketInspectionInProgress(beacon);
        }
    }

    /**
     * Called from the cleaner's Timer thread once every beacon has timed out, so listeners run on
     * that background thread here.
     */
    public void onBeaconListEmpty() {
        LogCat.d("BeaconTicketInspection", "onBeaconListEmpty()");

        for (BeaconInspectionListener beaconInspectionListener : listeners) {
            beaconInspectionListener.onTicketInspectionFinished();
        }
    }



}
