/*
 * Turns one BLE scan result into an iBeacon record. The constructor checks that the Apple (0x4C)
 * manufacturer data has the iBeacon type and length bytes. It then copies out the UUID, major,
 * minor and calibrated power, and estimates a distance once from the scan RSSI. Identity for
 * equals and hashCode is the device address plus major, minor and UUID, so two sightings of the
 * same beacon compare equal even when their distance or timestamp differ. BeaconSet relies on this
 * to decide whether the closest beacon has changed.
 */
package de.rendavia.mticket.beacon;

import android.bluetooth.le.ScanResult;

import de.rendavia.mticket.common.HexEncoder;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * iBeacon advertisement decoded from the Apple manufacturer data of a BLE scan result.
 */
public class Beacon implements Cloneable {
    private final byte major[];
    private final byte minor[];
    private final byte txPower;
    private final byte[] uuid;
    /**
     * Mac Address of the beacon
     */
    private final String address;
    /**
     * Wall-clock time of construction; BeaconSet's cleaner compares it with the current time to
     * drop beacons not seen recently.
     */
    private final long timestamp;
    private ScanResult scanResult;
    private double distance = -1.0;

    public Beacon(final ScanResult scanResult) {
        this.scanResult = scanResult;
        timestamp = System.currentTimeMillis();
        address = scanResult.getDevice().getAddress();
        byte[] manufactData = scanResult.getScanRecord().getManufacturerSpecificData(0x4C);

        if (manufactData == null) {
            throw new IllegalArgumentException("manufactData is null");
        }
        // The 23 bytes are type (1), length (1), UUID (16), major (2), minor (2) and calibrated
        // power (1); any other layout throws, and BeaconScanCallback then logs and drops the
        // result.
        if (manufactData.length != 23) {
            throw new IllegalArgumentException("manufactData doesn't match Apples length");
        }
        if (manufactData[0] != 0x02) {
            throw new IllegalArgumentException("data type of manufactData is wrong, not a beacon");
        }
        if (manufactData[1] != 0x15) {
            throw new IllegalArgumentException("data length is manufactData wrong, not a beacon");
        }
        uuid = new byte[16];
        System.arraycopy(manufactData, 2, uuid, 0, uuid.length);

        major = new byte[2];
        System.arraycopy(manufactData, 18, major, 0, major.length);

        minor = new byte[2];
        System.arraycopy(manufactData, 20, minor, 0, minor.length);
        // Byte 22 is the signed calibrated power at one metre, the reference that updateDistance
        // compares the RSSI against.
        txPower = (byte) manufactData[manufactData.length - 1];
        updateDistance();
    }

    /**
     * Called only from the constructor, so distance reflects the RSSI of the scan result this
     * object was built from. Example: txPower -59 and rssi -79 give 20 / 10 = 2, then 10^2 = 100
     * and sqrt = 10 m. A difference of 25 also gives 2, and so also 10 m.
     */
    private void updateDistance() {
        int rssi = scanResult.getRssi();
        // integer division of the power difference
        double pow = Math.pow(
                10d,
                (txPower - rssi) / 10);
        distance = Math.sqrt(pow);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAddress() {
        return address;
    }

    /**
     * ByteBuffer reads big-endian by default, so bytes 0x01 0x02 give 258, and values above 0x7FFF
     * come back negative as a short.
     */
    public short getMajor() {
        final ByteBuffer wrapped = ByteBuffer.wrap(major);
        return wrapped.getShort();
    }

    public short getMinor() {
        final ByteBuffer wrapped = ByteBuffer.wrap(minor);
        return wrapped.getShort();
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the byte arrays and the scan result
     * with this object; none of them is reassigned after construction.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Timestamp, txPower and distance are left out, matching hashCode, so a newer sighting of the
     * same beacon equals the older one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (Beacon.class != o.getClass()) {
            return false;
        }

        Beacon other = (Beacon) o;
        if (address == null) {
            if (other.address != null) {
                return false;
            }
        } else if (!address.equals(other.address)) {
            return false;
        }
        if (!Arrays.equals(major, other.major)) {
            return false;
        }
        if (!Arrays.equals(minor, other.minor)) {
            return false;
        }
        if (!Arrays.equals(uuid, other.uuid)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + (address == null ? 0 : address.hashCode());
        result = prime * result + Arrays.hashCode(major);
        result = prime * result + Arrays.hashCode(minor);
        result = prime * result + Arrays.hashCode(uuid);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("device=").append(address);
        builder.append(" uuid=").append(HexEncoder.toHex(this.uuid));
        builder.append(" major=").append(getMajor());
        builder.append(" minor=").append(ByteBuffer.wrap(minor).getShort());
        builder.append(" txCalibratedPower=").append(txPower);
        builder.append(" distance= ").append(distance).append("m");

        return builder.toString();
    }

}
