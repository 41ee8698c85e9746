package app.signing;

import obnorix.MIME.TElMailAddress;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessageHeaderField;

/**
 * Text forms of parsed header parts for MessageInfo's header map.
 */
public final class MailUtils {

	private MailUtils() {
	}

	/**
	 * Every address of the list, group members included, as "alias <address>" (or the address
	 * alone when it has no alias), joined with ", ".
	 */
	public static String formatAddresses(TElMailAddressList addresses) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= addresses.getTotalCount() - 1; i++) {
			TElMailAddress address = addresses.getAddressFromAll(i);
			// A null entry adds nothing, not even a separator.
			if (address == null) continue;
			// The separator goes only before later written addresses, e.g. "Ann <a@x>, b@y".
			if (sb.length() != 0) sb.append(", ");
			if (!CoreUtils.isNullOrEmpty(address.getAlias()))
				sb.append(address.getAlias()).append(" <").append(address.getAddress()).append('>');
			else
				sb.append(address.getAddress());
		}
		return sb.toString();
	}

	/**
	 * The field value followed by its parameters as "; name=value" (the value in quotes when the
	 * field quotes its parameters).
	 */
	public static String formatField(TElMessageHeaderField field) {
		// A null value becomes "", so a field with only parameters starts with "; ".
		StringBuilder sb = new StringBuilder(field.getValue() == null ? "" : field.getValue());
		for (int i = 0; i <= field.getParamsCount() - 1; i++) {
			sb.append("; ").append(field.getParamName(i)).append('=');
			// One flag quotes all parameters or none, e.g. text/plain; charset="utf-8".
			if (field.getQuotedParams())
				sb.append('"').append(field.getParamValue(i)).append('"');
			else
				sb.append(field.getParamValue(i));
		}
		return sb.toString();
	}
}
