/*
 * Stand-in for the cuff's protocol SDK (com.quarivio.mpdetect.sdk), which can't be had. It frames the
 * app's commands for the IBlueToothSender, takes the bytes the link receives (receiveHBData),
 * reassembles the event frames that arrive split across notifications and reports each one to the
 * IHPProtocalListener on the main thread. It also holds the phone-side blood-pressure calculation
 * that the classic link uses with version-3 cuffs (setBPBaseline, resetBPCalculate, pushBPData, calBP).
 *
 * The wire format is this project's own (the maker's can't be known); the stand-in cuff in
 * stubs/host speaks it:
 *   command, phone to cuff: 0x5A, code, length, payload..., checksum
 *   event, cuff to phone:   0xA5, event, retVal low, retVal high, length, payload..., checksum
 * The checksum is the low byte of the sum of all bytes before it. The cuff answers every command
 * with event 0 carrying the command's code.
 */
package com.quarivio.mpdetect.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class HPProtocalManager {

	public static final int COMMAND_HEAD = 0x5A;
	public static final int EVENT_HEAD = 0xA5;

	/** Payload: the measurement (0 blood pressure, 1 pulse wave), the pressure to hold (mmHg, LE). */
	public static final int CMD_START = 0;
	/** Payload: the stop code. */
	public static final int CMD_STOP = 1;
	/** Tops the held pressure up again during the pulse wave. */
	public static final int CMD_PULSE_PRELUM = 2;
	/** Answered by event 6. */
	public static final int CMD_VERSION = 3;
	/** Answered by event 28. */
	public static final int CMD_BASELINE = 4;
	public static final int CMD_STATUS = 5;
	public static final int CMD_POWER_VOLTAGE = 6;
	public static final int CMD_TEST_DEVICE = 7;
	public static final int CMD_TEST_BOS = 8;
	public static final int CMD_STATIC_PRESSURE = 9;
	public static final int CMD_RESET_JUDGE_WAVE = 10;

	/** Shares of the highest pulse amplitude at which the systolic and the diastolic pressure lie. */
	private static final double SYSTOLIC_RATIO = 0.55;
	private static final double DIASTOLIC_RATIO = 0.75;
	/** A beat's peak is the highest sample this many samples (512 Hz) before and after it. */
	private static final int BEAT_HALF_WINDOW = 200;

	private static HPProtocalManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile IBlueToothSender sender;
	private volatile IHPProtocalListener listener;
	private byte[] received = new byte[0];

	private int baseline;
	private short[] samples = new short[0];
	private int[] pressures = new int[0];
	private int count;
	private int lastPressure;

	private HPProtocalManager() {
	}

	public static synchronized HPProtocalManager getInstance() {
		if (instance == null) {
			instance = new HPProtocalManager();
		}
		return instance;
	}

	/** The link for the commands; a new link starts with no bytes pending. */
	public synchronized void setBluetoothSender(IBlueToothSender sender) {
		this.sender = sender;
		received = new byte[0];
	}

	/** The one listener the events go to; it replaces the earlier one. */
	public void registerListener(IHPProtocalListener listener) {
		this.listener = listener;
	}

	public void startMeasure(int cmd, int param) {
		send(CMD_START, cmd, param, param >> 8);
	}

	public void stopMeasure(int cmd) {
		send(CMD_STOP, cmd);
	}

	public void pulsePrelum() {
		send(CMD_PULSE_PRELUM);
	}

	public void retrieveDeviceVersion() {
		send(CMD_VERSION);
	}

	public void retrieveBPBaseline() {
		send(CMD_BASELINE);
	}

	public void retrieveStatus(int cmd) {
		send(CMD_STATUS, cmd);
	}

	public void retrievePowerVoltage() {
		send(CMD_POWER_VOLTAGE);
	}

	public void testConnectingDevice() {
		send(CMD_TEST_DEVICE);
	}

	public void testConnectingBOS() {
		send(CMD_TEST_BOS);
	}

	public void testStaticPressure() {
		send(CMD_STATIC_PRESSURE);
	}

	public void resetJudgeWave(int time) {
		send(CMD_RESET_JUDGE_WAVE, time, time >> 8);
	}

	private int send(int code, int... payload) {
		byte[] frame = new byte[payload.length + 4];
		frame[0] = (byte) COMMAND_HEAD;
		frame[1] = (byte) code;
		frame[2] = (byte) payload.length;
		for (int i = 0; i < payload.length; i++) {
			frame[3 + i] = (byte) payload[i];
		}
		frame[frame.length - 1] = checksum(frame, 0, frame.length - 1);
		IBlueToothSender s = sender;
		return s == null ? -1 : s.sendHBData(frame);
	}

	/** The low byte of the sum of b[from..to). */
	public static byte checksum(byte[] b, int from, int to) {
		int sum = 0;
		for (int i = from; i < to; i++) {
			sum += b[i] & 0xFF;
		}
		return (byte) sum;
	}

	/**
	 * Takes the bytes the link received, from any thread. Each whole event frame goes to the listener
	 * on the main thread, in order; an incomplete one waits for the next bytes, and bytes that start
	 * no valid frame are dropped.
	 */
	public synchronized void receiveHBData(byte[] data) {
		byte[] buf = Arrays.copyOf(received, received.length + data.length);
		System.arraycopy(data, 0, buf, received.length, data.length);
		int pos = 0;
		while (buf.length - pos >= 6) {
			int end = pos + 6 + (buf[pos + 4] & 0xFF);
			if ((buf[pos] & 0xFF) != EVENT_HEAD || end <= buf.length && checksum(buf, pos, end - 1) != buf[end - 1]) {
				pos++;
				continue;
			}
			if (end > buf.length) {
				break;
			}
			final int event = buf[pos + 1] & 0xFF;
			final int retVal = (buf[pos + 2] & 0xFF) | (buf[pos + 3] & 0xFF) << 8;
			final byte[] payload = Arrays.copyOfRange(buf, pos + 5, end - 1);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					IHPProtocalListener l = listener;
					if (l != null) {
						l.onHBNotify(event, retVal, payload);
					}
				}
			});
			pos = end;
		}
		received = Arrays.copyOfRange(buf, pos, buf.length);
	}

	/** The wave level that means no pulse; beats are measured from it. */
	public void setBPBaseline(int baseline) {
		this.baseline = baseline;
	}

	public synchronized void resetBPCalculate() {
		count = 0;
	}

	/** One wave packet: five samples (int16 LE) and the cuff pressure (mmHg) in byte 10. */
	public void pushBPData(byte[] packet) {
		lastPressure = packet[10] & 0xFF;
		for (int i = 0; i < 5; i++) {
			addSample((short) ((packet[2 * i] & 0xFF) | packet[2 * i + 1] << 8), lastPressure);
		}
	}

	/** Raw samples taken at the last pushed cuff pressure. */
	public void realLoadingRawData(short[] buf, int length) {
		for (int i = 0; i < length; i++) {
			addSample(buf[i], lastPressure);
		}
	}

	private synchronized void addSample(short sample, int pressure) {
		if (count == samples.length) {
			samples = Arrays.copyOf(samples, count * 2 + 1024);
			pressures = Arrays.copyOf(pressures, samples.length);
		}
		samples[count] = sample;
		pressures[count++] = pressure;
	}

	/**
	 * Oscillometric estimate from the samples pushed since the reset: the beats of the deflation
	 * (after the highest cuff pressure) give the pulse amplitude against the pressure; the systolic
	 * pressure lies above the highest amplitude where the amplitude falls to SYSTOLIC_RATIO of it, the
	 * diastolic below it where it falls to DIASTOLIC_RATIO. out[0] systolic, out[1] diastolic (mmHg),
	 * 0 where the deflation doesn't reach that point.
	 */
	public synchronized void calBP(int[] out) {
		out[0] = 0;
		out[1] = 0;
		int top = 0;
		for (int i = 1; i < count; i++) {
			if (pressures[i] > pressures[top]) {
				top = i;
			}
		}
		int[] beatPressure = new int[count];
		double[] beatAmplitude = new double[count];
		int beats = 0;
		for (int i = top; i < count; i++) {
			boolean peak = samples[i] > baseline;
			for (int j = Math.max(top, i - BEAT_HALF_WINDOW); peak && j <= Math.min(count - 1, i + BEAT_HALF_WINDOW); j++) {
				peak = j == i || samples[j] < samples[i] || samples[j] == samples[i] && j > i;
			}
			if (peak) {
				beatPressure[beats] = pressures[i];
				beatAmplitude[beats++] = samples[i] - baseline;
			}
		}
		if (beats == 0) {
			return;
		}
		int max = 0;
		for (int k = 1; k < beats; k++) {
			if (beatAmplitude[k] > beatAmplitude[max]) {
				max = k;
			}
		}
		double systolic = SYSTOLIC_RATIO * beatAmplitude[max];
		double diastolic = DIASTOLIC_RATIO * beatAmplitude[max];
		for (int k = max; k > 0; k--) {
			if (beatAmplitude[k - 1] < systolic) {
				out[0] = crossing(beatPressure, beatAmplitude, k - 1, k, systolic);
				break;
			}
		}
		for (int k = max; k < beats - 1; k++) {
			if (beatAmplitude[k + 1] < diastolic) {
				out[1] = crossing(beatPressure, beatAmplitude, k, k + 1, diastolic);
				break;
			}
		}
	}

	/** The pressure between beats i and j at which the amplitude passes level. */
	private static int crossing(int[] pressure, double[] amplitude, int i, int j, double level) {
		return (int) Math.round(pressure[i] + (level - amplitude[i]) * (pressure[j] - pressure[i]) / (amplitude[j] - amplitude[i]));
	}
}
