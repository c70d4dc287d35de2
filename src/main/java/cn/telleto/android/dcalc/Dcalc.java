/*
 * Exposes routines from the native dcalc library, which is loaded when the class is first
 * initialised. The Java overloads of dcalc1 and dcalc2 forward to the native versions, passing 0
 * as the final length argument.
 */
package cn.telleto.android.dcalc;

import android.util.Log;

public class Dcalc {

	private static final String TAG = "DCALC";
        
	static {
		try {
			System.loadLibrary("dcalc");
		} catch (Error e) {
			Log.e(TAG,e.toString());
		}
	}

	public static byte[] dcalc1(byte[] body, int key1, String key2, int tmode,
			int flag, int fg, int pl) {

		byte[] result;
		result = dcalc1(body, key1, key2, tmode, flag, fg, pl, 0);
		return result;
	}

	public static byte[] dcalc2(byte[] body, int key1, String key2, int[] tmode) {

		byte[] result;
		result = dcalc2(body, key1, key2, tmode, 0);
		return result;
	}

	public static native String dcalc3(String model1, String model_no,
			String klient_id, String repair_cnt, String tel_no);

	public static native byte[] dcalc1(byte[] body, int key1, String key2,
			int tmode, int flag, int fg, int pl, int len);

	public static native byte[] dcalc2(byte[] body, int key1, String key2,
			int[] tmode, int len);

}
