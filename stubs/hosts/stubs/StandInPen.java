package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.jaldazo.smartpen.t_one_zero_one.service.BluetoothLEService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Bluetooth LE smart pen, which these machines lack. It is a BLE peer driven
 * through Robolectric's Bluetooth shadows and speaks the protocol BluetoothLEService expects:
 * <ul>
 * <li>Advertising: while it has no link it hands every LeScanCallback registered on the adapter
 * (BluetoothAdapter.startLeScan) its device and a scan record whose third AD structure is
 * manufacturer data starting 31 32 33 34 (RegisterActivity.isToneSmartPen), every 200 ms of
 * main-looper time.</li>
 * <li>GATT: connectGatt to its address links to it (posted, as on a device); it offers the
 * service's RX service (TX notify + RX write), COMMAND service (write + notify) and OFFLINE
 * service (notify + write), each notify characteristic with the standard CCCD (0x2902).
 * It notifies only on characteristics whose CCCD the app has enabled.</li>
 * <li>Commands on COMMAND_WRITE, as {@code <opcode> <len> <data>}: each is answered on
 * COMMAND_NOTIFY the way BluetoothLEService.penNotifyCommand parses it: name A1, battery A9,
 * MAC A5, firmware A7, time AB, ..., offline list C1 (LE int32 = 17 x the dots it holds),
 * offline upload C2 01 01 -> C3 01 00, then each stored 17-byte dot on OFFLINE_NOTIFY, then
 * C5 01 00; delete C8 -> C9 01 00 (the stored dots are gone); writes answer status 0.</li>
 * <li>Dots: 17 bytes (counter, book, page, x, x/128, y, y/128, force LE16, seconds LE32,
 * ms LE16, angle LE16) as PenCommAgent reads them; each stroke is a sacrificial first packet,
 * the points (force 500, angle 0, interpolated in steps of at most 0.5 unit) and a force-0
 * packet. Positions are in pen units; the stand-in adds the tip offset the app subtracts at
 * angle 0 (x +2.74, y -0.83), so the app sees the points as given.</li>
 * </ul>
 * Replies and notifications are posted to the main looper, so tests idle it
 * (shadowOf(getMainLooper()).idleFor(...)) to let the exchange run.
 * <pre>
 *   StandInPen pen = StandInPen.install(context);           // advertises as "T-PEN"
 *   pen.storeOffline(0, 3, new float[][]{{20, 20}, {30, 20}}); // handwriting kept in the pen
 *   pen.writeStroke(0, 3, new float[][]{{20, 30}, {30, 30}});  // live if linked, else stored
 *   pen.stored(); pen.isLinked();
 * </pre>
 */
public final class StandInPen {

    public static final String MAC = "C0:FF:EE:12:34:56";
    public static final String NAME = "T-PEN";

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService rxService = service(BluetoothLEService.RX_SERVICE_UUID);
    private final BluetoothGattService commandService = service(BluetoothLEService.COMMAND_SERVICE_UUID);
    private final BluetoothGattService offlineService = service(BluetoothLEService.OFFLINE_SERVICE_UUID);
    private final BluetoothGattCharacteristic tx = notifying(rxService, BluetoothLEService.TX_CHAR_UUID);
    private final BluetoothGattCharacteristic commandWrite = writable(commandService, BluetoothLEService.COMMAND_WRITE_CHAR_UUID);
    private final BluetoothGattCharacteristic commandNotify = notifying(commandService, BluetoothLEService.COMMAND_NOTIFY_CHAR_UUID);
    private final BluetoothGattCharacteristic offlineNotify = notifying(offlineService, BluetoothLEService.OFFLINE_NOTIFY_CHAR_UUID);

    private final List<byte[]> stored = new ArrayList<byte[]>();
    private final Set<UUID> enabled = new HashSet<UUID>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private String name = NAME;
    private int battery = 80;
    private int counter;
    private long millis = 1000000;

    private StandInPen(Context context) {
        writable(rxService, BluetoothLEService.RX_CHAR_UUID);
        // the phone the pen meets has Bluetooth LE (the app checks this feature before scanning)
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        writable(offlineService, BluetoothLEService.OFFLINE_WRITE_CHAR_UUID);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::link);
        advertise(adapter);
    }

    /** Switches the pen on next to the app's Bluetooth adapter: it advertises until linked. */
    public static StandInPen install(Context context) {
        return new StandInPen(context);
    }

    /** Writes a stroke on that book and page: live dots while linked, otherwise kept offline. */
    public void writeStroke(int book, int page, float[][] points) {
        List<byte[]> packets = stroke(book, page, points);
        if (gatt == null) {
            stored.addAll(packets);
            return;
        }
        handler.post(() -> {
            for (byte[] packet : packets) {
                notifyApp(tx, packet);
            }
        });
    }

    /** Keeps a stroke in the pen's memory, as written while no phone was linked. */
    public void storeOffline(int book, int page, float[][] points) {
        stored.addAll(stroke(book, page, points));
    }

    /** The 17-byte dots the pen holds offline. */
    public List<byte[]> stored() {
        return stored;
    }

    public boolean isLinked() {
        return gatt != null;
    }

    /** Drops the link from the pen's side (switched off, out of range): it then advertises again. */
    public void disconnect() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(MAC);
        }
    }

    private void advertise(BluetoothAdapter adapter) {
        byte[] record = {2, 0x01, 0x06, 6, 0x09, 'T', '-', 'P', 'E', 'N',
                0x11, (byte) 0xFF, 0x31, 0x32, 0x33, 0x34, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt == null) {
                    for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                        callback.onLeScan(device, -50, record);
                    }
                }
                handler.postDelayed(this, 200);
            }
        }, 200);
    }

    private void link(BluetoothGatt newGatt) {
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Link(newGatt));
        for (BluetoothGattService s : Arrays.asList(rxService, commandService, offlineService)) {
            shadowOf(newGatt).addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                shadowOf(newGatt).allowCharacteristicNotification(c);
            }
        }
        handler.post(() -> shadowOf(newGatt).notifyConnection(MAC));
    }

    /** Sits between the shadow GATT and the app's callback: sees writes, posts state changes. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt link;

        Link(BluetoothGatt link) {
            this.link = link;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = link;
            } else if (gatt == link) {
                gatt = null;
                enabled.clear();
            }
            handler.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                enabled.add(descriptor.getCharacteristic().getUuid());
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (c == commandWrite && c.getValue() != null) {
                byte[] command = c.getValue().clone();
                handler.post(() -> answer(command));
            }
        }
    }

    private void answer(byte[] command) {
        if (command.length < 2) {
            return;
        }
        int opcode = command[0] & 0xFF;
        switch (opcode) {
            case 0xA0:
                reply(0xA1, name.getBytes());
                break;
            case 0xA2:
                name = new String(command, 2, command[1]);
                reply(0xA3, 0);
                break;
            case 0xA4:
                reply(0xA5, 0xC0, 0xFF, 0xEE, 0x12, 0x34, 0x56);
                break;
            case 0xA6:
                reply(0xA7, "1.0.0".getBytes());
                break;
            case 0xA8:
                reply(0xA9, battery, 0);
                break;
            case 0xAA:
                reply(0xAB, le((int) (millis / 1000), 4));
                break;
            case 0xB0:
                reply(0xB1, 20, 0);
                break;
            case 0xB6:
                reply(0xB7, stored.size() * 17 / 1024);
                break;
            case 0xB8:
            case 0xBC:
                reply(opcode + 1, 1);
                break;
            case 0xC0:
                reply(0xC1, le(stored.size() * 17, 4));
                break;
            case 0xC2:
                if (command.length > 2 && command[2] == 1) {
                    reply(0xC3, 0);
                    handler.post(() -> {
                        for (byte[] packet : new ArrayList<>(stored)) {
                            notifyApp(offlineNotify, packet);
                        }
                        reply(0xC5, 0);
                    });
                }
                break;
            case 0xC8:
                stored.clear();
                reply(0xC9, 0);
                break;
            case 0xD0:
            case 0xD4:
                reply(opcode + 1, 1);
                break;
            default:
                // the writes (AC, B2, B4, BA, BE, C6, D2, D6) answer their status code: success
                reply(opcode + 1, 0);
                break;
        }
    }

    private void reply(int type, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        reply(type, bytes);
    }

    private void reply(int type, byte[] data) {
        byte[] packet = new byte[2 + data.length];
        packet[0] = (byte) type;
        packet[1] = (byte) data.length;
        System.arraycopy(data, 0, packet, 2, data.length);
        notifyApp(commandNotify, packet);
    }

    private void notifyApp(BluetoothGattCharacteristic c, byte[] value) {
        if (gatt != null && enabled.contains(c.getUuid())) {
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        }
    }

    private List<byte[]> stroke(int book, int page, float[][] points) {
        List<float[]> path = new ArrayList<float[]>();
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                path.add(points[0]);
                continue;
            }
            float dx = points[i][0] - points[i - 1][0];
            float dy = points[i][1] - points[i - 1][1];
            int steps = Math.max(1, (int) Math.ceil(Math.hypot(dx, dy) / 0.5));
            for (int s = 1; s <= steps; s++) {
                path.add(new float[]{points[i - 1][0] + dx * s / steps, points[i - 1][1] + dy * s / steps});
            }
        }
        List<byte[]> packets = new ArrayList<byte[]>();
        packets.add(dot(book, page, path.get(0), 500));
        for (float[] p : path) {
            packets.add(dot(book, page, p, 500));
        }
        packets.add(dot(book, page, path.get(path.size() - 1), 0));
        return packets;
    }

    private byte[] dot(int book, int page, float[] point, int force) {
        int x = Math.round(point[0] * 100) + 274;
        int y = Math.round(point[1] * 100) - 83;
        millis += 8;
        byte[] d = new byte[17];
        d[0] = (byte) counter++;
        d[1] = (byte) book;
        d[2] = (byte) page;
        d[3] = (byte) (x / 100);
        d[4] = (byte) ((x % 100 * 128 + 99) / 100);
        d[5] = (byte) (y / 100);
        d[6] = (byte) ((y % 100 * 128 + 99) / 100);
        System.arraycopy(le(force, 2), 0, d, 7, 2);
        System.arraycopy(le((int) (millis / 1000), 4), 0, d, 9, 4);
        System.arraycopy(le((int) (millis % 1000), 2), 0, d, 13, 2);
        return d;
    }

    private static byte[] le(int value, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    private static BluetoothGattService service(UUID uuid) {
        return new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static BluetoothGattCharacteristic notifying(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(BluetoothLEService.CCCD,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    private static BluetoothGattCharacteristic writable(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(c);
        return c;
    }
}
