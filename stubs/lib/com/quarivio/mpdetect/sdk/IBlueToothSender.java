/*
 * Stand-in for the cuff's protocol SDK (com.quarivio.mpdetect.sdk), which can't be had: the link the
 * SDK writes its command frames to. See HPProtocalManager for the wire format.
 */
package com.quarivio.mpdetect.sdk;

public interface IBlueToothSender {

	/** Sends one whole command frame over the link; 0 when it was handed over, -1 otherwise. */
	int sendHBData(byte[] data);
}
