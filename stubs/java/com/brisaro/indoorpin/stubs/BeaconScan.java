package com.brisaro.indoorpin.stubs;

import android.content.Context;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth radio's scan cycle, a device that isn't rebuilt here. It turns the
 * iBeacon advertisements that it hears into beacons with the parsers that the app's BeaconManager
 * holds, and at the end of the cycle hands each region that the manager ranges the beacons inside
 * it, through the manager's ranging notifiers, as a scan cycle would. Distances come from the
 * library's own model-specific distance calculation.
 */
public final class BeaconScan {

    private final BeaconManager beaconManager;
    private final List<Beacon> heard = new ArrayList<Beacon>();

    public BeaconScan(Context context) {
        beaconManager = BeaconManager.getInstanceForApplication(context);
        if (Beacon.getDistanceCalculator() == null)
            Beacon.setDistanceCalculator(new ModelSpecificDistanceCalculator(context,
                    BeaconManager.getDistanceModelUpdateUrl()));
    }

    /** An iBeacon advertisement, heard at rssi dBm; txPower is its calibrated power at 1 m. */
    public BeaconScan hear(String uuid, int major, int minor, int txPower, int rssi) {
        UUID id = UUID.fromString(uuid);
        ByteBuffer scanRecord = ByteBuffer.allocate(30)
                .put(new byte[] { 0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15 })
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) txPower);
        for (BeaconParser parser : beaconManager.getBeaconParsers()) {
            Beacon beacon = parser.fromScanData(scanRecord.array(), rssi, null);
            if (beacon != null) {
                // Each hearing is kept, so a beacon heard twice in one cycle reaches the notifiers
                // twice with its raw rssi; the library's ranging merges repeats of a beacon into
                // one entry with an averaged rssi.
                heard.add(beacon);
                break;
            }
        }
        return this;
    }

    /** Ends the cycle: every ranged region gets the beacons inside it, and the next cycle starts empty. */
    public void end() {
        for (Region region : beaconManager.getRangedRegions()) {
            List<Beacon> inside = new ArrayList<Beacon>();
            for (Beacon beacon : heard)
                if (region.matchesBeacon(beacon))
                    inside.add(beacon);
            for (RangeNotifier notifier : beaconManager.getRangingNotifiers())
                notifier.didRangeBeaconsInRegion(inside, region);
        }
        heard.clear();
    }
}
