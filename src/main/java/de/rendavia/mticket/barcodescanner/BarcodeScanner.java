package de.rendavia.mticket.barcodescanner;

import de.rendavia.mticket.BaseFragment;

/**
 * Class for barcodes scanning.
 */
public class BarcodeScanner extends BaseFragment {

    /**
     * Simple class name, used as the log tag.
     */
    public final static String TAG = BarcodeScanner.class.getSimpleName();

    /** Intent action name, used for broadcasting of scanned tickets. */
    public final static String SCAN_RESULT_ACTION = BarcodeScanner.class.getName() + ".SCAN_RESULT";

    /**
     * Overrides the base default, so this fragment requires no authentication.
     */
    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }
}
