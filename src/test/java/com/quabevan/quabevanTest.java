/*
 * JUnit tests for quabevan: known HMAC vectors, hex encoding, the pairing of each generate call
 * with its verify call, rejection of wrong inputs, and that a check prints no code to standard
 * output.
 */
package com.quabevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class quabevanTest {

	// RFC 6238 SHA-512 seed: "1234567890" repeated to 64 bytes
	private static final String RFC_SEED = "3132333435363738393031323334353637383930"
			+ "3132333435363738393031323334353637383930" + "3132333435363738393031323334353637383930" + "31323334";

	@Test
	public void generateKEYGivesRfc6238Values() {
		assertEquals("90693936", quabevan.generateKEY(RFC_SEED, "1", "8", "HmacSHA512"));
		// At time 1111111109 with 30-second steps the counter is 37037036, passed as the hex
		// string "23523EC".
		assertEquals("25091201", quabevan.generateKEY(RFC_SEED, Long.toHexString(1111111109L / 30), "8", "HmacSHA512"));
	}

	@Test
	public void str2HexEncodesEachByte() {
		// 'A', 'b' and '1' are bytes 0x41, 0x62 and 0x31.
		assertEquals("416231", quabevan.str2Hex("Ab1"));
	}

	@Test
	public void secureKeyCodesPairWithTheirCheck() throws Exception {
		String code = quabevan.generateKEYP("user-secure-key", "30");
		assertEquals(6, code.length());
		assertTrue(quabevan.verifyKEYP("user-secure-key", "30", code));
		assertFalse(quabevan.verifyKEYP("other-secure-key", "30", code));

		String card = quabevan.generateKEYP("user-secure-key", "30", "5");
		assertTrue(quabevan.verifyKEYP("user-secure-key", "30", "5", "card", card));
		// A code that is not a number is rejected.
		assertFalse(quabevan.verifyKEYP("user-secure-key", "30", "abc"));
	}

	@Test
	public void checkWritesNoCodeToStandardOutput() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			String code = quabevan.generateKEYP("user-secure-key", "30");
			// card form shifted back by 9 hours and 8 steps: the app code 8 steps ahead
			String ahead = quabevan.generateKEYP("user-secure-key", "30", "-32640");
			assertTrue(quabevan.verifyKEYP("user-secure-key", "30", code));
			assertFalse(quabevan.verifyKEYP("user-secure-key", "30", "-1"));
			// Integer.parseInt drops leading zeros, so the search matches the code as it would be
			// printed as a number.
			assertFalse(out.toString().contains("," + Integer.parseInt(code)));
			assertFalse(out.toString().contains("," + Integer.parseInt(ahead)));
		} finally {
			System.setOut(stdout);
		}
	}

	@Test
	public void loginCodesCountOnlyThePhoneNumbersLastTenCharacters() {
		String code = quabevan.generateKEYL("alice", "+82-1012345678", "60");
		// Only the last ten characters of the phone number count, so both forms give "1012345678".
		assertTrue(quabevan.verifyKEYL("alice", "1012345678", "60", code));
		assertFalse(quabevan.verifyKEYL("alice", "1087654321", "60", code));

		String card = quabevan.generateKEYL("alice", "1012345678", "60", "7");
		// "001012345678" also ends in "1012345678".
		assertTrue(quabevan.verifyKEYL("alice", "001012345678", "60", "7", "card", card));
	}

	@Test
	public void checkAcceptsEightStepsEitherSideAndNoMore() {
		String card = quabevan.generateKEYL("bob", "1099998888", "30", "0");
		// With 30-second steps, 240 seconds is 8 steps and is still accepted, while 300 seconds is
		// 10 steps and is rejected.
		assertTrue(quabevan.verifyKEYL("bob", "1099998888", "30", "240", "card", card));
		assertFalse(quabevan.verifyKEYL("bob", "1099998888", "30", "300", "card", card));
	}

	@Test
	public void remainingTimeLiesWithinTheCycle() {
		long remain = quabevan.getRemainingTime("45");
		// The remaining time is never 0 and at most the whole cycle.
		assertTrue(remain >= 1 && remain <= 45);
	}

	@Test
	public void unparsableCycleTimeGivesAnEmptyCode() throws Exception {
		// A cycle time that cannot be parsed gives an empty code, not an exception.
		assertEquals("", quabevan.generateKEYP("user-secure-key", "thirty"));
		assertEquals("", quabevan.generateKEYL("alice", "1012345678", "thirty"));
	}
}
