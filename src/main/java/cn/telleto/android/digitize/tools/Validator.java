/*
 * Input format checks; matches() must cover the whole string, and null input throws.
 */
package cn.telleto.android.digitize.tools;

public class Validator {

	public static boolean isValidPhone(String phone) {
		// Eleven digits starting with 1.
		return phone.matches("1\\d{10}");
	}

	public static boolean isValidCode(String code) {
		return code.matches("\\d{6}");
	}

	public static boolean isValidPassword(String password) {
		// 6 to 20 printable ASCII characters, excluding space.
		return password.matches("[\\x21-\\x7e]{6,20}");
	}

	public static boolean isEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
