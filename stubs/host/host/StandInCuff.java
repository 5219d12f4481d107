/*
 * Stand-in for the Bluetooth blood-pressure cuff, which can't be had here. It lives on Robolectric's
 * Bluetooth shadows: the app finds it by scan under its name (LE scan callbacks, and ACTION_FOUND
 * while a classic discovery runs), connects to it over GATT (the transparent-UART service whose RX
 * characteristic notifies in 20-byte pieces) or over RFCOMM (SPP; an unpaired phone is asked for the
 * cuff's PIN first), and it answers the mpdetect SDK stand-in's commands in that stand-in's wire
 * format (see HPProtocalManager): every command is acknowledged (event 0); the blood-pressure phase
 * inflates, then streams wave packets (event 2) while it deflates and ends with the result (event 1)
 * made from its settings, or with its error (event 9); the pulse-wave phase streams wave packets at
 * the pressure it was asked to hold until it is stopped; it tells its version (event 6) and its wave
 * baseline (event 28) when asked. Its wave is a pulse at its rate riding on its baseline, with an
 * amplitude that follows the oscillometric envelope of its systolic and diastolic pressures. It runs
 * on the main looper's clock at 512 samples a second.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quarivio.bluetooth.BluetoothState;
import com.quarivio.mpdetect.sdk.HPProtocalManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

public class StandInCuff {

	public static final UUID SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
	public static final UUID TX = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
	public static final UUID RX = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

	private static final int RATE = 512;
	private static final int NOTIFICATION = 20;
	/** Highest pulse amplitude (wave units), at the mean arterial pressure. */
	private static final double AMPLITUDE = 500;
	/** The pulse-wave phase ends by itself after this many packets (a minute). */
	private static final int PULSE_PACKETS = 6000;

	public final String name;
	public final String address;
	public int systolic = 120;
	public int diastolic = 80;
	public int pulse = 72;
	/** 0x0201; 0x0301 (769) makes the phone calculate the pressures itself on the classic link. */
	public int version = 513;
	public int baseline = 1800;
	public String pin = "0000";
	/** A device error (event 9) to end the blood-pressure phase with, e.g. 2 body movement; 0 none. */
	public int error;
	/**
	 * Whether GATT writes are prepared writes, as they are once the phone has begun a reliable write:
	 * the cuff takes the written commands only when the phone executes that write.
	 */
	public boolean preparedWrites;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothDevice device;
	private final Random random = new Random(7);
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream prepared = new ByteArrayOutputStream();
	private byte[] commands = new byte[0];
	/** Whether the running discovery has been told of the cuff (once per discovery). */
	private boolean found;
	/** Sends bytes to the phone over the current link; null while none is open. */
	private Link link;

	private int phase; // 0 idle, 1 blood pressure, 2 pulse wave
	private boolean inflating;
	private double pressure;
	private double target;
	private int packets;
	private long sample;
	private double beatStart;
	private double beatLength = RATE;

	private interface Link {
		void send(byte[] bytes) throws IOException;
	}

	public StandInCuff(String name, String address) {
		this.name = name;
		this.address = address;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}

	/** Puts the cuff in range: it advertises, accepts GATT connections and serves its SPP socket. */
	public StandInCuff switchOn() {
		shadowOf(device).setName(name);
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
		shadowOf(device).setGattConnectionInterceptor(this::acceptGatt);
		try {
			serveRfcomm(device.createRfcommSocketToServiceRecord(BluetoothState.COMM_UUID));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		advertise.run();
		return this;
	}

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
				callback.onLeScan(device, -60, new byte[0]);
			}
			if (adapter.isDiscovering() && !found) {
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
						.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, name));
			}
			found = adapter.isDiscovering();
			handler.postDelayed(this, 500);
		}
	};

	private void acceptGatt(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		rx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(tx);
		service.addCharacteristic(rx);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(rx);
		BluetoothGattCallback app = shadow.getGattCallback();
		boolean[] notifying = new boolean[1];
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
				if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					endLink();
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				notifying[0] = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				app.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				byte[] command = c.getValue().clone();
				if (preparedWrites) {
					prepared.write(command, 0, command.length);
				} else {
					handler.post(() -> receive(command));
				}
				app.onCharacteristicWrite(g, c, status);
			}

			@Override
			public void onReliableWriteCompleted(BluetoothGatt g, int status) {
				byte[] commands = prepared.toByteArray();
				prepared.reset();
				if (commands.length > 0) {
					handler.post(() -> receive(commands));
				}
				app.onReliableWriteCompleted(g, status);
			}
		});
		link = bytes -> {
			if (notifying[0]) {
				rx.setValue(bytes);
				app.onCharacteristicChanged(gatt, rx, bytes);
			}
		};
		handler.postDelayed(() -> shadow.notifyConnection(address), 300);
	}

	/** The phone's end of RFCOMM is Robolectric's one shared socket; the cuff serves the other end. */
	private void serveRfcomm(BluetoothSocket socket) {
		ShadowBluetoothSocket shadow = shadowOf(socket);
		Thread server = new Thread(() -> {
			try {
				for (int i = 0; !socket.isConnected(); i++) {
					if (i == 6000) {
						return; // nobody connected within two minutes
					}
					Thread.sleep(20);
				}
				if (device.getBondState() != BluetoothDevice.BOND_BONDED && !pair()) {
					shadow.getInputStreamFeeder().close();
					return;
				}
				OutputStream toPhone = shadow.getInputStreamFeeder();
				handler.post(() -> link = toPhone::write);
				InputStream fromPhone = shadow.getOutputStreamSink();
				byte[] buffer = new byte[256];
				int n;
				while ((n = fromPhone.read(buffer)) > 0) {
					byte[] command = Arrays.copyOf(buffer, n);
					handler.post(() -> receive(command));
				}
			} catch (IOException | InterruptedException e) {
				handler.post(this::endLink);
			}
		}, "StandInCuff-rfcomm");
		server.setDaemon(true);
		server.start();
	}

	/** Asks the phone for the PIN as the platform would, and bonds if it gives the cuff's. */
	private boolean pair() throws InterruptedException {
		handler.post(() -> RuntimeEnvironment.getApplication().sendOrderedBroadcast(
				new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
						.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN), null));
		for (int i = 0; i < 1000 && shadowOf(device).getPin() == null; i++) {
			Thread.sleep(10);
		}
		if (!Arrays.equals(shadowOf(device).getPin(), pin.getBytes())) {
			return false;
		}
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		return true;
	}

	private void endLink() {
		link = null;
		phase = 0;
		handler.removeCallbacks(tick);
	}

	/** Command bytes from the phone; each whole frame is carried out. */
	private void receive(byte[] bytes) {
		byte[] buf = Arrays.copyOf(commands, commands.length + bytes.length);
		System.arraycopy(bytes, 0, buf, commands.length, bytes.length);
		int pos = 0;
		while (buf.length - pos >= 4) {
			int end = pos + 4 + (buf[pos + 2] & 0xFF);
			if ((buf[pos] & 0xFF) != HPProtocalManager.COMMAND_HEAD
					|| end <= buf.length && HPProtocalManager.checksum(buf, pos, end - 1) != buf[end - 1]) {
				pos++;
				continue;
			}
			if (end > buf.length) {
				break;
			}
			command(buf[pos + 1] & 0xFF, Arrays.copyOfRange(buf, pos + 3, end - 1));
			pos = end;
		}
		commands = Arrays.copyOfRange(buf, pos, buf.length);
		flush(true);
	}

	private void command(int code, byte[] payload) {
		event(0, code);
		switch (code) {
		case HPProtocalManager.CMD_START:
			phase = payload[0] == 0 ? 1 : 2;
			target = phase == 1 ? systolic + 35 : (payload[1] & 0xFF) | (payload[2] & 0xFF) << 8;
			inflating = true;
			packets = 0;
			handler.removeCallbacks(tick);
			handler.postDelayed(tick, 10);
			break;
		case HPProtocalManager.CMD_STOP:
			phase = 0;
			pressure = 0;
			handler.removeCallbacks(tick);
			break;
		case HPProtocalManager.CMD_PULSE_PRELUM:
			if (phase == 2) {
				pressure = target;
			}
			break;
		case HPProtocalManager.CMD_VERSION:
			event(6, version);
			break;
		case HPProtocalManager.CMD_BASELINE:
			event(28, baseline);
			break;
		default:
			break;
		}
	}

	/** One wave packet every 10 ms: five samples and the cuff pressure. */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			byte[] packet = new byte[12];
			for (int i = 0; i < 5; i++) {
				int value = nextSample();
				packet[2 * i] = (byte) value;
				packet[2 * i + 1] = (byte) (value >> 8);
			}
			packet[10] = (byte) Math.round(pressure);
			event(2, 0, packet);
			packets++;
			if (phase == 1 && error != 0 && packets == 300) {
				event(9, error);
				phase = 0;
			} else if (phase == 1 && !inflating && pressure <= diastolic - 15) {
				// a version-3 cuff leaves the pressures to the phone (its SDK's calBP) and reports 0
				int sp = version == 769 ? 0 : systolic;
				int dp = version == 769 ? 0 : diastolic;
				int mean = Math.round(dp + (sp - dp) / 3f);
				event(1, 0, (byte) sp, (byte) (sp >> 8), (byte) dp, (byte) (dp >> 8), (byte) mean, (byte) (mean >> 8),
						(byte) pulse);
				phase = 0;
			} else if (phase == 2 && packets == PULSE_PACKETS) {
				phase = 0;
			}
			if (phase == 0) {
				pressure = 0;
			}
			flush(phase == 0);
			if (phase != 0) {
				handler.postDelayed(this, 10);
			}
		}
	};

	private int nextSample() {
		if (sample >= beatStart + beatLength) {
			beatStart += beatLength;
			beatLength = RATE * 60.0 / pulse * (1 + 0.08 * (2 * random.nextDouble() - 1));
		}
		double phi = (sample++ - beatStart) / beatLength;
		double shape = Math.exp(-Math.pow((phi - 0.15) / 0.06, 2)) + 0.35 * Math.exp(-Math.pow((phi - 0.45) / 0.08, 2));
		int value = (int) Math.round(baseline + amplitude(pressure) * shape);
		if (inflating) {
			pressure += 40.0 / RATE;
			inflating = pressure < target;
		} else {
			pressure -= (phase == 1 ? 3.0 : 0.2) / RATE;
		}
		return value;
	}

	/** Oscillometric envelope: highest at the mean pressure, 0.55 of it at systolic, 0.75 at diastolic. */
	private double amplitude(double p) {
		double mean = diastolic + (systolic - diastolic) / 3.0;
		double share = p >= mean ? 1 - 0.45 * (p - mean) / (systolic - mean) : 1 - 0.25 * (mean - p) / (mean - diastolic);
		return AMPLITUDE * Math.max(share, 0.05);
	}

	private void event(int event, int retVal, byte... payload) {
		byte[] frame = new byte[payload.length + 6];
		frame[0] = (byte) HPProtocalManager.EVENT_HEAD;
		frame[1] = (byte) event;
		frame[2] = (byte) retVal;
		frame[3] = (byte) (retVal >> 8);
		frame[4] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 5, payload.length);
		frame[frame.length - 1] = HPProtocalManager.checksum(frame, 0, frame.length - 1);
		out.write(frame, 0, frame.length);
	}

	/** Sends what is pending: over GATT in 20-byte notifications, holding back a last short piece unless all. */
	private void flush(boolean all) {
		byte[] pending = out.toByteArray();
		int length = all ? pending.length : pending.length / NOTIFICATION * NOTIFICATION;
		out.reset();
		out.write(pending, length, pending.length - length);
		try {
			for (int i = 0; link != null && i < length; i += NOTIFICATION) {
				link.send(Arrays.copyOfRange(pending, i, Math.min(length, i + NOTIFICATION)));
			}
		} catch (IOException e) {
			endLink();
		}
	}
}
