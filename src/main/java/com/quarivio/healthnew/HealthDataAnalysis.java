/*
 * Thin Java front end to a native analysis library. Each public HDA_ method passes its arguments
 * to a matching private native method and returns that result, adding only small checks or
 * formatting. The library loads once when the class initializes, so every instance shares it.
 */
package com.quarivio.healthnew;

public class HealthDataAnalysis {

	static {
		// If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
		// fails to initialize.
		System.loadLibrary("apwcjni");
	}

	public int HDA_Open() {
		return nPwc_Open();
	}

	public byte[] HDA_MakeRawDatapacket(short[] pulseData, byte[] bloodpress,
			int bloodpress_len, byte[] userID, byte[] name, int height,
			int weight, int age, int sex, int SP, int DP, int PR,
			int sampleRate, int sample, byte[] vpg_R, int PTVal_R) {
		return nPwc_MakeRawDatapacket(pulseData, bloodpress, bloodpress_len,
				userID, name, height, weight, age, sex, SP, DP, PR,
				sampleRate, sample, vpg_R, PTVal_R);
	}

	public int HDA_CalBestBloodPress(short[] pulseData, byte[] touchdata,
			int sampleRate, int sex, int SP, int DP, int PR) {
		return nPwc_CalBestBloodPress(pulseData, touchdata, sampleRate, sex, SP,
				DP, PR);
	}

	public int HDA_Write(byte[] byData, int len) {
		return nPwc_Write(byData, len);
	}

	public int HDA_ReadZ(double[] Zi) {
		// Only a 24-element array is accepted; any other length returns -1 without calling native
		// code, and otherwise the result is 0 regardless of what the native call did.
		if (Zi.length != 24)
			return -1;
		nPwc_ReadZ(Zi);
		return 0;
	}
	public byte[] HDA_ReadJSON(){
		return nPwc_ReadJSON();
	}

	public void HDA_Close() {
		this.nPwc_Close();
	}

	public String HDA_ReadX() {
		String str = "";
		double[] Xj = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0 };
		this.nPWC_ReadX(Xj);
		// The 20 filled values are joined with 19 "|" separators, and doubles print through
		// Double.toString, so all zeros give "0.0|0.0|...|0.0".
		for (int i = 0; i < 19; i++) {
			str += Xj[i] + "|";
		}
		str += Xj[19];
		return str;
	}

	private native int nPwc_Open();

	private native byte[] nPwc_MakeRawDatapacket(short[] pulseData,
			byte[] bloodpress, int bloodpress_len, byte[] userID, byte[] name,
			int height, int weight, int age, int sex, int SP,
			int DP, int PR, int sampleRate, int sample, byte[] vpg_R,
			int PTVal_R);
	
	private native int nPwc_CalBestBloodPress(short[] pulseData,
			byte[] touchdata, int sampleRate, int sex, int SP,
			int DP, int PR);

	private native int nPwc_Write(byte[] byData, int len);

	private native byte[] nPwc_ReadJSON();

	private native void nPwc_ReadZ(double[] Zi);

	private native void nPwc_Close();

	private native void nPWC_ReadX(double[] Xj);

}
