package com.quabevan;

/*
 * Stand-in for the missing barocrypt class, of which quabevan calls only baro_decrypts.
 * The real class decrypts the secure keys and the two constants that quabevan hides;
 * by this project's rules that hidden text is not decoded here, so this stand-in
 * decodes nothing and hands its argument back unchanged. Codes made with it differ
 * from those of a build with the real decryption, but each generate call still
 * pairs with its verify call.
 */
public class barocrypt {

	public static String baro_decrypts(String input) {
		return input;
	}
}
