/*
 * Runs each quabevan code from the command line: builds a secure-key code and a login code for the
 * current cycle, checks each against its matching verify call, then prints the seconds left in the
 * cycle.
 */
import com.quabevan.quabevan;

// Usage: java -cp target/classes example/Example.java SECURE_KEY LOGIN_ID PHONE_NO CYCLE_SECONDS
public class Example {

	public static void main(String[] args) throws Exception {
		// All four arguments are required, and a missing one throws
		// ArrayIndexOutOfBoundsException; the cycle length stays a string because quabevan parses
		// it.
		String secure_key = args[0], login_id = args[1], phone_no = args[2], cycle_time = args[3];

		String pkey = quabevan.generateKEYP(secure_key, cycle_time);
		System.out.println("secure-key code: " + pkey + " accepted: " + quabevan.verifyKEYP(secure_key, cycle_time, pkey));

		String lkey = quabevan.generateKEYL(login_id, phone_no, cycle_time);
		System.out.println("login code: " + lkey + " accepted: " + quabevan.verifyKEYL(login_id, phone_no, cycle_time, lkey));

		System.out.println("seconds left: " + quabevan.getRemainingTime(cycle_time));
	}
}
