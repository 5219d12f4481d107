/*
 * Stand-in for the cuff's protocol SDK (com.quarivio.mpdetect.sdk), which can't be had: the listener
 * the SDK reports the cuff's events to, on the main thread. See HPProtocalManager.
 */
package com.quarivio.mpdetect.sdk;

public interface IHPProtocalListener {

	/**
	 * @param event  0 command acknowledged, 1 blood-pressure result, 2 wave packet, 6 device version,
	 *               9 device error, 28 blood-pressure baseline
	 * @param retVal the event's value (the acknowledged command, the version, the error, the baseline)
	 * @param obj    the event's payload (7 bytes for event 1, 12 bytes for event 2), else empty
	 */
	void onHBNotify(int event, int retVal, byte[] obj);
}
