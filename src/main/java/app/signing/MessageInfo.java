/*
 * Describes one mail message as read from an IMAP fetch response: flags, dates, size, UID,
 * sequence number, sender, recipients, subject, priority and extra headers. parseFetchLineHeaders
 * walks the fetch items; for header items it parses the raw header text and fills the fixed
 * members. Other headers are stored in extraHeaders only when requested, under a name with hyphens
 * removed and letters upper-cased. isRequestedHeader consults hasExtraHeader so each such name is
 * stored once, and reset returns every member to its default.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.Mail.TElIMAPFetchResponseItem;
import obnorix.Mail.TElIMAPFetchResponseLine;

public class MessageInfo extends Item {

	protected Date sentDate;
	protected int flags;
	protected String from;
	protected Date internalDate;
	protected long sequenceNumber;
	protected int priority;
	protected String to;
	protected long size;
	protected String subject;
	protected int uid;
	protected HostEntryList extraHeaders = null;

	public MessageInfo() {
		super();
		reset();
	}

	protected void reset() {
		sentDate = CoreUtils.defaultDate();
		flags = 0;
		from = CoreUtils.emptyString();
		internalDate = CoreUtils.defaultDate();
		sequenceNumber = 0L;
		// 2 is what setPriority keeps for a missing or unknown X-Priority, the middle of its 0 to
		// 4 range.
		priority = 2;
		to = CoreUtils.emptyString();
		size = 0L;
		subject = CoreUtils.emptyString();
		uid = 0;
		CoreUtils.ignore(extraHeaders);
		extraHeaders = null;
	}

	public void setFlags(int value) {
		flags = value;
	}

	/**
	 * Lowers the number by one only when it is above both zero and baseline: 7 with baseline 5
	 * becomes 6, while 5 or 3 with baseline 5 stay, and 0 always stays.
	 */
	public void decrementSequence(long baseline) {
		long oldSequence = this.sequenceNumber;
		if (oldSequence > 0) {
			if (oldSequence > baseline) {
				this.sequenceNumber = oldSequence - 1L;
			}
		}
	}

	@Override
	public void copyFrom(Item source) {
		// A null source resets this object instead of being rejected.
		if (source == null) {
			reset();
			return;
		}

		boolean sameType = source instanceof MessageInfo;
		if (!sameType) {
			CoreUtils.throwInvalidObjectType();
		}

		super.copyFrom(source);
		sentDate = SBDateUtils.dateTimeClone(((!sameType) ? null : (MessageInfo) source).sentDate);
		flags = ((!sameType) ? null : (MessageInfo) source).flags;
		from = ((!sameType) ? null : (MessageInfo) source).from;
		internalDate = SBDateUtils.dateTimeClone(((!sameType) ? null : (MessageInfo) source).internalDate);
		sequenceNumber = ((!sameType) ? null : (MessageInfo) source).sequenceNumber;
		priority = ((!sameType) ? null : (MessageInfo) source).priority;
		to = ((!sameType) ? null : (MessageInfo) source).to;
		size = ((!sameType) ? null : (MessageInfo) source).size;
		subject = ((!sameType) ? null : (MessageInfo) source).subject;
		uid = ((!sameType) ? null : (MessageInfo) source).uid;
		// Four cases: if neither side has extra headers nothing changes; a missing local list is
		// created and filled from the source; a source without a list drops the local one;
		// otherwise the source list is copied into the existing one.
		if (extraHeaders == null) {
			if (((!sameType) ? null : (MessageInfo) source).extraHeaders == null) {
				return;
			}
			extraHeaders = new HostEntryList();
			extraHeaders.copyFrom(((!sameType) ? null : (MessageInfo) source).extraHeaders);
		} else {
			if (((!sameType) ? null : (MessageInfo) source).extraHeaders == null) {
				CoreUtils.ignore(extraHeaders);
				extraHeaders = null;
				return;
			}
			extraHeaders.copyFrom(((!sameType) ? null : (MessageInfo) source).extraHeaders);
		}
	}

	protected void putHeader(String headerName, String headerValue) {
		if (extraHeaders == null) {
			extraHeaders = new HostEntryList();
		}
		// Strips hyphens and upper-cases the name, so "X-Mailer" is stored as "XMAILER";
		// hasExtraHeader compares against names in this form.
		String signature = SBStrUtils.stringToUpper(SBStrUtils.stringReplace(headerName, "-", ""));
		extraHeaders.addEntry(signature, headerValue);
	}

	protected void parseFetchLine(TElIMAPFetchResponseLine fetchResponse) {
		// Passes no requested headers, so only the fixed members are filled and nothing goes into
		// extraHeaders.
		parseFetchLineHeaders(fetchResponse, new String[0]);
	}

	protected void parseFetchLineHeaders(TElIMAPFetchResponseLine fetchResponse, String[] headers) {
		if (fetchResponse == null) {
			reset();
			return;
		}

		// The fetch ID is taken only while no sequence number is set, so a number already held is
		// kept.
		if (sequenceNumber == 0L) {
			sequenceNumber = fetchResponse.getID();
		}

		int cnt = fetchResponse.getCount();
		for (int i = 0; i <= cnt - 1; i++) {
			TElIMAPFetchResponseItem item = fetchResponse.get(i);
			String itemName = item.getName();
			if (SBStrUtils.stringEqualsIgnoreCase(itemName, "FLAGS")) {
				flags = AttributeCodec.fromImapFlags(item.getFlags());
			} else if (SBStrUtils.stringEqualsIgnoreCase(itemName, "INTERNALDATE")) {
				internalDate = item.getDateTime();
			} else if (SBStrUtils.stringEqualsIgnoreCase(itemName, "RFC822.SIZE")) {
				size = item.getNumber();
			} else if (SBStrUtils.stringEqualsIgnoreCase(itemName, "UID")) {
				// The UID is read as a long and narrowed to int.
				uid = (int) item.getNumber();
			} else if (SBStrUtils.stringStartsWith(itemName, "BODY[HEADER]", true) || SBStrUtils.stringStartsWith(itemName,
					"BODY[HEADER.FIELDS", true)) {
				TElMessageHeader header = new TElMessageHeader();
				try {
					String[] encodings = CoreUtils.singletonStringArray("utf-8");
					header.parse(SBUtils.ansiStringOfString(item.getRawValue()), encodings, false);

					// Address lists are read before plain fields; From and To always fill their
					// members, while other address headers are stored only when requested.
					int headerCnt = header.getMailAddressListCount();
					for (int i2 = 0; i2 <= headerCnt - 1; i2++) {
						TElMailAddressList addresses = header.getMailAddressList(i2);

						String name = addresses.getFieldName();
						if (SBStrUtils.stringEqualsIgnoreCase(name, "From")) {
							from = MailUtils.formatAddresses(addresses);
						} else if (SBStrUtils.stringEqualsIgnoreCase(name, "To")) {
							to = MailUtils.formatAddresses(addresses);
						} else if (isRequestedHeader(name, headers)) {
							putHeader(name, MailUtils.formatAddresses(addresses));
						}
					}

					// Date, Subject and X-Priority always fill their members; any other field is
					// stored, formatted by MailUtils.formatField, only when requested and not yet
					// stored.
					int fieldCount = header.getFieldsCount();
					for (int i2 = 0; i2 <= fieldCount - 1; i2++) {
						TElMessageHeaderField field = header.getField(i2);

						String name = field.getName();
						if (SBStrUtils.stringEqualsIgnoreCase(name, "Date")) {
							setDateHeader(field.getValue());
						} else if (SBStrUtils.stringEqualsIgnoreCase(name, "Subject")) {
							subject = field.getValue();
						} else if (SBStrUtils.stringEqualsIgnoreCase(name, "X-Priority")) {
							setPriority(field.getValue());
						} else if (isRequestedHeader(name, headers)) {
							putHeader(name, MailUtils.formatField(field));
						}
					}
				} finally {
					// The header is handed to CoreUtils.ignore even when parsing throws.
					CoreUtils.ignore(header);
				}
			}
		}
	}

	/**
	 * Compares case-insensitively against stored names, which are already normalised, so
	 * isRequestedHeader passes the normalised form.
	 */
	protected boolean hasExtraHeader(String name) {
		if (extraHeaders == null) {
			return false;
		}

		int cnt = extraHeaders.count();
		for (int i = 0; i <= cnt - 1; i++) {
			String headerName = extraHeaders.getEntry(i).getKey();
			if (SBStrUtils.stringEqualsIgnoreCase(name, headerName)) {
				return true;
			}
		}

		return false;
	}

	protected boolean isRequestedHeader(String headerName, String[] lookups) {
		int requestedCnt = 0;
		if (lookups != null) {
			requestedCnt = lookups.length;
		}

		// A null or empty request list asks for nothing.
		if (requestedCnt == 0) {
			return false;
		}

		String newName = SBStrUtils.stringToUpper(SBStrUtils.stringReplace(headerName, "-", ""));
		// a single "*" requests every header that is not stored yet
		if (requestedCnt == 1) {
			String requested = lookups[0];
			if (requested != null && requested.equals(Character.toString('*'))) {
				// Even with "*", a header already stored is refused, so of repeated headers such
				// as Received only the first is kept.
				return !hasExtraHeader(newName);
			}
		}

		int headerCnt = 0;
		if (lookups != null) {
			headerCnt = lookups.length;
		}

		for (int i = 0; i <= headerCnt - 1; i++) {
			String requested = lookups[i];
			// Only hyphens are removed from the requested name before it is compared with the
			// upper-cased header name, so a request for "X-MAILER" matches an X-Mailer header.
			if (SBStrUtils.stringEquals(SBStrUtils.stringReplace(requested, "-", ""), newName)) {
				return !hasExtraHeader(newName);
			}
		}

		return false;
	}

	@Override
	public Item newInstance() {
		return new MessageInfo();
	}

	public String getHeader(String name) {
		// Priority is answered from the numeric member as text, for example "4"; other names are
		// looked up in the extra headers, and with none stored the result is
		// CoreUtils.emptyString().
		if (SBStrUtils.stringEqualsIgnoreCase(name, "Priority")) {
			return SBStrUtils.intToStr(priority);
		} else if (extraHeaders == null) {
			return CoreUtils.emptyString();
		} else {
			return extraHeaders.findValue(name);
		}
	}

	public String getDateString() {
		return CoreUtils.dateToString(sentDate);
	}

	public void setDateHeader(String rawValue) {
		// The one-element array starts with CoreUtils.defaultDate(), which is what sentDate
		// receives if the parser writes no date into it.
		Date[] tempList = CoreUtils.singletonDateArray(CoreUtils.defaultDate());
		SBDateUtils.parseRFC822TimeString(rawValue, tempList);
		sentDate = CoreUtils.unpackDate(tempList);
	}

	public int getFlags() {
		return flags;
	}

	public void setPriority(String headerValue) {
		// X-Priority 1, 2, 4, 5 map to 4, 3, 1, 0; anything else stays 2
		priority = 2;
		if (CoreUtils.isNullOrEmpty(headerValue)) {
			return;
		}

		String[] elements = SBStrUtils.stringSplit(headerValue, ' ', true);
		int parsedCnt = 0;
		if (elements != null) {
			parsedCnt = elements.length;
		}
		if (parsedCnt == 0) {
			return;
		}

		// Only the first space-separated token counts, so "1 (Highest)" gives 4 and "3 (Normal)"
		// keeps 2.
		String str = elements[0];
		if (str != null && str.equals(Character.toString('5'))) {
			priority = 0;
		} else if (str != null && str.equals(Character.toString('4'))) {
			priority = 1;
		} else if (str != null && str.equals(Character.toString('2'))) {
			priority = 3;
		} else if (str != null && str.equals(Character.toString('1'))) {
			priority = 4;
		}
	}

	public String getFrom() {
		return from;
	}

	public String getInternalDateString() {
		return CoreUtils.dateToString(internalDate);
	}

	public int getPriority() {
		return priority;
	}

	public String getTo() {
		return to;
	}

	public long getSize() {
		return size;
	}

	public String getSubject() {
		return subject;
	}

	public int getUid() {
		return uid;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

}
