/*
 * Derives six-digit time-based one-time codes from an HMAC-SHA512 of a hex-decoded seed and a
 * time-step counter, and checks submitted codes against them. Seeds come either from three values
 * run through barocrypt.baro_decrypts, or from a login id padded to 54 characters plus the last
 * ten characters of a phone number. The generators turn the current step into 16 hex digits and
 * pass it to generateKEY. The verifiers pass the seed to checkCode, which tries 17 neighbouring
 * steps through computeCode. Both paths encode the step as the same eight big-endian bytes, so for
 * a given seed and step they yield the same number.
 */
package com.quabevan;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class quabevan {

	/**
	 * Indexed by digit count, giving 10^n for n from 0 to 8; codeDigits outside that range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] DIGITS_POWER = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

	/**
	 * Checked crypto failures are rethrown unchecked as UndeclaredThrowableException; the public
	 * callers catch them and return an empty string.
	 */
	private static byte[] hmacSHA(String crypto, byte[] keyBytes, byte[] text) {
		try {
			SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
			Mac hmac = Mac.getInstance(crypto);
			hmac.init(macKey);
			return hmac.doFinal(text);
		} catch (GeneralSecurityException gse) {
			throw new UndeclaredThrowableException(gse);
		}
	}

	private static byte[] hexStr2Bytes(String hex) {
		// The "10" prefix keeps leading zero bytes and stops a sign byte from appearing; the
		// prefix byte is then dropped. For example, "0A" becomes 0x100A, giving bytes {0x10,
		// 0x0A}, and the method returns {0x0A}.
		byte[] bArray = new BigInteger("10" + hex, 16).toByteArray();
		byte[] ret = new byte[bArray.length - 1];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = bArray[i + 1];
		}
		return ret;
	}

	/**
	 * The result is the low codeDigits decimal digits of a 31-bit value cut from the HMAC,
	 * left-padded with zeros.
	 */
	public static String generateKEY(String key, String time, String returnDigits, String crypto) {

		int codeDigits = Integer.decode(returnDigits).intValue();
		String result = null;

		// Left-pads the step to 16 hex digits, so it decodes to exactly eight bytes.
		while (time.length() < 16)
			time = "0" + time;

		byte[] msg = hexStr2Bytes(time);
		byte[] k = hexStr2Bytes(key);
		byte[] hash = hmacSHA(crypto, k, msg);

		// dynamic truncation of the HMAC to a 31-bit value
		int offset = hash[hash.length - 1] & 0xf;
		// The last nibble picks an offset from 0 to 15, and four bytes from that offset form a
		// big-endian int. Masking the first byte with 0x7f keeps the int non-negative, so the
		// modulo below never returns a negative code.
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);

		// With codeDigits 6, a binary of 1234567890 gives 567890.
		int tkey = binary % DIGITS_POWER[codeDigits];

		result = Integer.toString(tkey);

		// Pads with zeros, so a value of 4321 becomes "004321" and the length stays fixed.
		while (result.length() < codeDigits) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * Any parse failure in corr_time, cycle_time or code propagates to the verify methods, which
	 * then return false.
	 */
	private static boolean checkCode(String secret, String code, String cycle_time, String corr_time, String key_method,
			String crypto) throws NoSuchAlgorithmException, InvalidKeyException {

		byte[] decodedKey = hexStr2Bytes(secret);

		// corr_time is in seconds and cycle_time is in seconds; both are scaled to milliseconds
		// before use.
		long times = new Date().getTime() - Long.parseLong(corr_time) * 1000;
		// card tokens run 9 hours behind
		if ("card".equals(key_method)) {
			times = times - (9 * 60 * 60 * 1000);
		}
		// Integer division floors the shifted milliseconds to a step index. For example, 95000 ms
		// with a 30-second cycle gives step 3.
		times = times / (Long.parseLong(cycle_time) * 1000);

		// accept codes from 8 steps before up to 8 steps after the current one
		int window = 17;
		// (17-1)/2 and 17/2 are both 8, so i runs from -8 to 8; with a 30-second cycle that spans
		// 240 seconds on each side.
		for (int i = -((window - 1) / 2); i <= (window / 2); ++i) {
			// The comparison is numeric, so a submitted "012345" matches a computed 12345.
			if (computeCode(decodedKey, times + i, crypto) == Integer.parseInt(code)) {
				System.out.println("BaroOTP = [" + times + "," + true + "]");
				return true;
			}
		}
		System.out.println("BaroOTP = [" + times + "," + false + "]");
		return false;
	}

	/**
	 * Produces the same number as generateKEY with six digits when given the same hex-decoded key
	 * and step.
	 */
	private static int computeCode(byte[] key, long times, String crypto)
			throws NoSuchAlgorithmException, InvalidKeyException {
		byte[] data = new byte[8];
		long value = times;
		// Writes the counter big-endian: the lowest byte lands in data[7] and the highest in
		// data[0].
		for (int i = 8; i-- > 0; value >>>= 8) {
			data[i] = (byte) value;
		}
		SecretKeySpec signKey = new SecretKeySpec(key, "RAW");
		Mac mac = Mac.getInstance(crypto);
		mac.init(signKey);
		byte[] hash = mac.doFinal(data);

		// Index 63 is the last byte of a 64-byte HMAC-SHA512 output, so crypto must yield at least
		// 64 bytes.
		int offset = hash[63] & 0xF;
		long truncatedHash = 0;
		for (int i = 0; i < 4; ++i) {
			truncatedHash <<= 8;
			truncatedHash |= (hash[offset + i] & 0xFF);
		}
		truncatedHash &= 0x7FFFFFFF;
		truncatedHash %= 1000000;
		return (int) truncatedHash;
	}

	/**
	 * Uses the platform default charset and emits lowercase hex; hexStr2Bytes accepts either case.
	 */
	public static String str2Hex(String input) {
		final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

		byte[] buf = input.getBytes();
		char[] chars = new char[2 * buf.length];
		for (int i = 0; i < buf.length; ++i) {
			chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
			chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
		}
		return new String(chars);
	}

	public static String generateKEYP(String secure_key, String cycle_time) throws UnsupportedEncodingException {
		String tkey = "";
		try {
			String seed = str2Hex(barocrypt.baro_decrypts("GQl/CP5nEOAXTeiR2WULlaEOCk3RHV8o9R+pzA==")) + str2Hex(barocrypt.baro_decrypts(secure_key))
					+ str2Hex(barocrypt.baro_decrypts("BFWHDutgLcm5FG6rUFcVsEZQc64uA2UHh7TVCw==")); 
			// Counts whole cycles since the epoch, with no correction or shift, for comparison
			// with the three-argument verifyKEYP.
			long time = new Date().getTime() / (Long.parseLong(cycle_time) * 1000);
			String steps = Long.toHexString(time).toUpperCase();
			while (steps.length() < 16) {
				steps = "0" + steps;
			}
			tkey = quabevan.generateKEY(seed, steps, "6", "HmacSHA512");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tkey;
	}

	public static String generateKEYP(String secure_key, String cycle_time, String corr_time)
			throws UnsupportedEncodingException {
		String tkey = "";
		long LONG_9HOUR = 9 * 60 * 60 * 1000;
		try {
			String seed = str2Hex(barocrypt.baro_decrypts("GQl/CP5nEOAXTeiR2WULlaEOCk3RHV8o9R+pzA==")) + str2Hex(barocrypt.baro_decrypts(secure_key))
					+ str2Hex(barocrypt.baro_decrypts("BFWHDutgLcm5FG6rUFcVsEZQc64uA2UHh7TVCw==")); 
			// Always subtracts nine hours and the correction here, whereas checkCode subtracts the
			// nine hours only when key_method is "card".
			long time = (new Date().getTime() - LONG_9HOUR - Long.parseLong(corr_time) * 1000)
					/ (Long.parseLong(cycle_time) * 1000);
			String steps = Long.toHexString(time).toUpperCase();
			while (steps.length() < 16) {
				steps = "0" + steps;
			}
			tkey = quabevan.generateKEY(seed, steps, "6", "HmacSHA512");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tkey;
	}

	public static String generateKEYL(String login_id, String phone_no, String cycle_time) {
		char key[] = "r9B4N7c2o0P2t5ABEFGHJaicdrokmc1234567890wxyzopqrKLMNSTUV()*!_+|>".toCharArray();
		// Outside the try block, a phone number shorter than ten characters throws
		// StringIndexOutOfBoundsException to the caller instead of returning an empty string.
		String smart_no = phone_no.substring(phone_no.length() - 10, phone_no.length());
		String temp = "";
		String tkey = "";
		try {
			// pad the login id to 54 characters
			for (int i = 0; i < 54 - login_id.length(); i++) {
				temp += key[i];
			}
			// Login ids of 54 characters or more get no padding. For example, a 50-character id
			// gets the table's first four characters.
			String seed = str2Hex(login_id + temp + smart_no); 
			long time = new Date().getTime() / (Long.parseLong(cycle_time) * 1000);
			String steps = Long.toHexString(time).toUpperCase();
			while (steps.length() < 16) {
				steps = "0" + steps;
			}
			tkey = quabevan.generateKEY(seed, steps, "6", "HmacSHA512");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tkey;
	}

	public static String generateKEYL(String login_id, String phone_no, String cycle_time, String corr_time) {
		char key[] = "r9B4N7c2o0P2t5ABEFGHJaicdrokmc1234567890wxyzopqrKLMNSTUV()*!_+|>".toCharArray();
		String smart_no = phone_no.substring(phone_no.length() - 10, phone_no.length());
		String temp = "";
		String tkey = "";
		long LONG_9HOUR = 9 * 60 * 60 * 1000;
		try {
			for (int i = 0; i < 54 - login_id.length(); i++) {
				temp += key[i];
			}
			String seed = str2Hex(login_id + temp + smart_no); 
			long time = (new Date().getTime() - LONG_9HOUR - Long.parseLong(corr_time) * 1000)
					/ (Long.parseLong(cycle_time) * 1000);
			String steps = Long.toHexString(time).toUpperCase();
			while (steps.length() < 16) {
				steps = "0" + steps;
			}
			tkey = quabevan.generateKEY(seed, steps, "6", "HmacSHA512");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tkey;
	}

	public static boolean verifyKEYP(String secure_key, String cycle_time, String tkey)
			throws UnsupportedEncodingException { 
		boolean bkey = false;
		try {
			String seed = str2Hex(barocrypt.baro_decrypts("GQl/CP5nEOAXTeiR2WULlaEOCk3RHV8o9R+pzA==")) + str2Hex(barocrypt.baro_decrypts(secure_key))
					+ str2Hex(barocrypt.baro_decrypts("BFWHDutgLcm5FG6rUFcVsEZQc64uA2UHh7TVCw=="));

			// Passing "0" and "app" means no correction and no nine-hour shift, matching the
			// two-argument generateKEYP.
			bkey = quabevan.checkCode(seed, tkey, cycle_time, "0", "app", "HmacSHA512");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bkey;
	}

	public static boolean verifyKEYP(String secure_key, String cycle_time, String corr_time, String key_method, String tkey)
			throws UnsupportedEncodingException { 
		boolean bkey = false;
		try {
			String seed = str2Hex(barocrypt.baro_decrypts("GQl/CP5nEOAXTeiR2WULlaEOCk3RHV8o9R+pzA==")) + str2Hex(barocrypt.baro_decrypts(secure_key))
					+ str2Hex(barocrypt.baro_decrypts("BFWHDutgLcm5FG6rUFcVsEZQc64uA2UHh7TVCw==")); 

			bkey = quabevan.checkCode(seed, tkey, cycle_time, corr_time, key_method, "HmacSHA512");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bkey;
	}

	public static boolean verifyKEYL(String login_id, String phone_no, String cycle_time, String tkey) {
		char key[] = "r9B4N7c2o0P2t5ABEFGHJaicdrokmc1234567890wxyzopqrKLMNSTUV()*!_+|>".toCharArray();
		String smart_no = phone_no.substring(phone_no.length() - 10, phone_no.length());
		String temp = "";
		boolean bkey = false;
		try {
			for (int i = 0; i < 54 - login_id.length(); i++) {
				temp += key[i];
			}
			String seed = str2Hex(login_id + temp + smart_no); 
			bkey = quabevan.checkCode(seed, tkey, cycle_time, "0", "app", "HmacSHA512");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bkey;
	}

	public static boolean verifyKEYL(String login_id, String phone_no, String cycle_time,
			String corr_time, String key_method, String tkey) {
		char key[] = "r9B4N7c2o0P2t5ABEFGHJaicdrokmc1234567890wxyzopqrKLMNSTUV()*!_+|>".toCharArray();
		String smart_no = phone_no.substring(phone_no.length() - 10, phone_no.length());
		String temp = "";
		boolean bkey = false;
		try {
			for (int i = 0; i < 54 - login_id.length(); i++) {
				temp += key[i];
			}
			String seed = str2Hex(login_id + temp + smart_no);

			bkey = quabevan.checkCode(seed, tkey, cycle_time, corr_time, key_method, "HmacSHA512");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bkey;
	}

	public static long getRemainingTime(String cycle_time) {
		long remain_time = 0;
		long current_time = new Date().getTime();
		long key_time = 0;

		try {
			key_time = current_time / (Long.parseLong(cycle_time) * 1000);
			// The result is seconds left in the current cycle. For example, at 95000 ms with a
			// 30-second cycle, the step starts at 90000 ms, so it returns 30 - 5 = 25.
			remain_time = Long.parseLong(cycle_time)
					- (current_time - key_time * Long.parseLong(cycle_time) * 1000) / 1000;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return remain_time;
	}
}
