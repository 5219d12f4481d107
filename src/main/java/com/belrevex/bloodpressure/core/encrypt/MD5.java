/*
 * Hashes a string with MD5 by delegating to the SDK's SystemTools.
 */
package com.belrevex.bloodpressure.core.encrypt;

import com.quarivio.mpcare.common.util.SystemTools;

public class MD5 {

	/**
	 * @return 32位小写十六进制MD5
	 */
	public static String getMD5(String str) {
		return SystemTools.getMD5Str(str);
	}
}
