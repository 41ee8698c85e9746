package obnorix.Mail;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElIMAPClient extends TElCustomSimpleSSLClient  {
	
	protected TSBIMAPState FState;
	
	protected String FMailBox;
	
	protected TElIMAPFetchResponse FFetchResponse;

	/**
	 * The status item names are joined inside parentheses, e.g. "(MESSAGES UNSEEN)"; leading
	 * whitespace from the formatter is trimmed so none appears after "(".
	 */
	public final TElIMAPMailBoxState statusBox(String mailBox, short items) {
		TElIMAPMailBoxState result = null;
		String cItems = "";
		cItems += "(";
		cItems += SBStrUtils.stringTrimStart(SBIMAPClient.formatStatusItems(items));
		cItems += ")";
		result = internalBoxState("STATUS", false, mailBox, cItems);
		cItems = "";
		return result;
	}

	/**
	 * Only valid with a mailbox selected; on success the client drops back to the authenticated
	 * state with no current mailbox.
	 */
	public final void closeBox() {
		checkState(TSBIMAPState.imapSelected);
		executeQuery("CLOSE");
		// State is updated only after CLOSE returns, so if executeQuery throws, the mailbox and
		// state are left as they were.
		FMailBox = obnorix.Base.SBStrUtils.EmptyString;
		FState = TSBIMAPState.imapAuthenticated;
	}

	protected static String messagesToString(Class<? extends TElIMAPClient> aClass, String sequence, boolean isUID, String command, boolean appendSpace) {
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessagesToString", "Sequence: " + sequence);
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessagesToString", "UID: " + SBUtils.sbBoolToStr(isUID));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessagesToString", "Command: " + command);
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessagesToString", "AppendSpace: " + SBUtils.sbBoolToStr(appendSpace));
		}
		String cIsUID;
		if (! isUID)
			cIsUID = obnorix.Base.SBStrUtils.EmptyString;
		else
			cIsUID = "UID ";
		// The "UID " prefix switches the command to unique identifiers, e.g. "UID FETCH 1:5 ".
		String result = cIsUID + command;cIsUID = "";
		// An empty sequence adds nothing, so a SEARCH command carries no stray space before
		// appendSpace adds one.
		if (!SBStrUtils.stringIsEmpty(sequence))
			result += " " + sequence;
		if (appendSpace)
			result += " ";
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessagesToString", "Result: " + result);
		}
		return result;
	}

	protected static String rangeToString(Class<? extends TElIMAPClient> aClass, int first, int last) {
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "RangeToString", "First: " + obnorix.Base.SBStrUtils.intToStr(first));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "RangeToString", "Last: " + obnorix.Base.SBStrUtils.intToStr(last));
		}
		// Message number 0 is promoted to 1, so a range starting at 0 still yields a valid
		// sequence set.
		if (first == 0)
			first = 1;
		String result = obnorix.Base.SBStrUtils.intToStr(first);
		// Integer.MAX_VALUE stands for "through the last message" and becomes "*", so (1,
		// MAX_VALUE) gives "1:*"; equal bounds give a single number such as "7".
		if (last == Integer.MAX_VALUE)
			result += ":*";
		else if (last != first) {
			result += ":" + obnorix.Base.SBStrUtils.intToStr(last);
		}
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "RangeToString", "Result: " + result);
		}
		return result;
	}

	protected static String messageRangeToString(Class<? extends TElIMAPClient> aClass, int first, int last, boolean isUID, String command, boolean appendSpace) {
		String result = "";
		result = rangeToString(aClass,first,last);
		result = messagesToString(aClass,result,isUID,command,appendSpace);
		return result;
	}

	protected static String messageSetToString(Class<? extends TElIMAPClient> aClass, TElIMAPFetchResponse sequence, boolean isUID, String command, boolean appendSpace) {
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessageSetToString", "Sequence Count: " + obnorix.Base.SBStrUtils.intToStr(sequence.getCount()));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessageSetToString", "UID: " + SBUtils.sbBoolToStr(isUID));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessageSetToString", "Command: " + command);
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessageSetToString", "AppendSpace: " + SBUtils.sbBoolToStr(appendSpace));
		}
		String cSequence = obnorix.Base.SBStrUtils.EmptyString;
		String separator = obnorix.Base.SBStrUtils.EmptyString;
		// A null or empty set produces a command with no sequence at all.
		if (sequence != null && sequence.getCount() != 0) {
			int prev = sequence.get(0).getID();
			if (sequence.getCount() == 1)
				cSequence = obnorix.Base.SBStrUtils.intToStr(prev);
			else
			{
				int lastIndex = sequence.getCount() - 1;
				if (lastIndex >= 1) {
					// collapse consecutive IDs into "start:end" ranges joined by commas
					int next = prev;
					int i = 0;
					// The loop walks indices 1..lastIndex; next holds the start of the current run
					// and prev the last ID seen, so IDs 3,4,5,9 give "3:5,9".
					while (true) {
						i++;
						int id = sequence.get(i).getID();
						// A gap closes the run next..prev before starting a new one at id; the IDs
						// are assumed ascending, since a descending pair also counts as a gap.
						if (prev + 1 != id) {
							cSequence += separator + rangeToString(aClass,next,prev);
							// The separator stays empty until the first run is written, so the
							// list never starts with a comma.
							if (SBStrUtils.stringIsEmpty(separator))
								separator = ",";
							next = id;
						}
						// The final run is flushed here because no later gap will close it; when
						// the last ID itself broke the run, next equals id and rangeToString emits
						// it alone.
						if (i == sequence.getCount()-1)
							cSequence += separator + rangeToString(aClass,next,id);
						if (lastIndex <= i)
							break;
						prev = id;
					}
				}
			}
		}
		String result = messagesToString(aClass,cSequence,isUID,command,appendSpace);
		cSequence = "";
		separator = "";
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessageSetToString", "Result: " + result);
		}
		return result;
	}

	protected final TElIMAPFetchResponse internalFetch(String command, boolean isUID, String dataItemNames) {
		TElIMAPFetchResponse result;
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalFetch", "Command: " + command);
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalFetch", "UID: " + SBUtils.sbBoolToStr(isUID));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalFetch", "DataItemNames: " + dataItemNames);
		}
		checkState(TSBIMAPState.imapSelected);
		result = new TElIMAPFetchResponse(isUID);
		// Untagged responses are collected into FFetchResponse while the query runs; it is cleared
		// in finally so a failed query leaves no stale target for later responses.
		FFetchResponse = result;
		try {
			String query;
			// With no space in the item names (index below 1, including not found), they are sent
			// bare, as in "BODY[]"; several space-separated items are wrapped in parentheses, as
			// in "(FLAGS UID)".
			if (SBStrUtils.stringIndexOf(dataItemNames,((char)32)) < 1)
				query = command + dataItemNames;
			else
				query = command + "(" + dataItemNames + ")";
			executeQuery(query);
		}
		finally {
			FFetchResponse = null;
		}
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalFetch", "Result Count: " + obnorix.Base.SBStrUtils.intToStr(result.getCount()));
		}
		return result;
	}

	public final TElIMAPFetchResponse fetch(int first, int last, boolean isUID, String dataItems) {
		TElIMAPFetchResponse result;
		String command;
		command = messageRangeToString(this.getClass(),first,last,isUID,"FETCH",true);
		result = internalFetch(command,isUID,dataItems);
		command = "";
		return result;

	}

	public final TElIMAPFetchResponse fetch(TElIMAPFetchResponse sequence, String dataItems) {
		TElIMAPFetchResponse result;
		String cCommand;
		// The UID mode is taken from the given set, so IDs collected as UIDs are fetched again as
		// UIDs.
		cCommand = messageSetToString(this.getClass(),sequence,sequence.getUID(),"FETCH",true);
		result = internalFetch(cCommand,sequence.getUID(),dataItems);
		cCommand = "";
		return result;
	}

	public final TElIMAPFetchResponse search(boolean isUID, String searchCriteria) {
		TElIMAPFetchResponse result;
		TSBString cSearchCriteria;
		cSearchCriteria = new TSBString();
		TSBString assignValue = TSBString.assign(searchCriteria);
		assignValue.fpcDeepCopy(cSearchCriteria);
		// Non-ASCII criteria are sent as UTF-8 bytes with an explicit CHARSET; pure ASCII criteria
		// go out with no CHARSET clause.
		if (!SBIMAPClient.stringIsASCII(cSearchCriteria))
			result = search(isUID,SBUtils.stringOfBytes(SBStrUtils.strToUTF8(searchCriteria)),"utf-8");
		else
			result = search(isUID,searchCriteria,"");
		return result;
	}

	public final TElIMAPFetchResponse search(boolean isUID, String searchCriteria, String charset) {
		TElIMAPFetchResponse result;
		String query;
		String command;
		checkState(TSBIMAPState.imapSelected);
		result = new TElIMAPFetchResponse(isUID);
		// Same collection pattern as internalFetch: results land in this object only for the
		// duration of executeQuery.
		FFetchResponse = result;
		try {
			// appendSpace gives "SEARCH " or "UID SEARCH ", so the CHARSET clause or the criteria
			// can be appended directly.
			command = messagesToString(this.getClass(),"",isUID,("SEARCH"),true);
			if (!SBStrUtils.stringIsEmpty(charset))
				command += "CHARSET " + charset + " ";
			query = command + searchCriteria;
			executeQuery(query);
		}
		finally {
			FFetchResponse = null;
		}
		query = "";
		command = "";
		return result;
	}
}
