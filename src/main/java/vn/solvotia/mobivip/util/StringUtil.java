package vn.solvotia.mobivip.util;

/** Text helpers. */
public class StringUtil {

	/** The digits of an amount grouped by thousands with ",": "1250000" gives "1,250,000". */
	public static String formatCurrency(CharSequence amount) {
		String digits = amount.toString().replaceAll("[^0-9]", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && (digits.length() - i) % 3 == 0)
				sb.append(',');
			sb.append(digits.charAt(i));
		}
		return sb.toString();
	}
}
