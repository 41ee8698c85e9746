package obnorix.Mail;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public 	class TElIMAPClient extends TElCustomSimpleSSLClient {

	protected String FLastTag;
	protected TSBIMAPState FState;
	protected int FTagCounter;
	protected TSBIMAPAutoCAPAMode FAutoCAPA;
	protected TElIMAPFetchResponse FFetchResponse;
	protected TElIMAPAppendResult FAppendResult;
	protected TElIMAPCopyResult FCopyResult;
	protected TElIMAPIdleUpdate FIdleUpdate;
	
	protected final void parseFetch(int itemNumber, TElIMAPParser parser, TSBIMAPToken token) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFetch", "Number: "+SBStrUtils.intToStr(itemNumber));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFetch", "Parser Source: "+parser.getSource());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFetch", "Parser CurrentPosition: "+SBStrUtils.intToStr(parser.getCurrentPosition()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFetch", "Parser IsParenthesized: "+SBUtils.sbBoolToStr(parser.getIsParenthesized()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFetch", "Token: "+SBStrUtils.intToStr(token.fpcOrdinal()));
		}
	
		TElIMAPFetchResponse currentFetchResponse;
		currentFetchResponse = FFetchResponse;
		if (currentFetchResponse == null && FIdleUpdate != null)
		{
			// without a pending FETCH, untagged updates go to the idle update lists
			switch (token.fpcOrdinal()) 
			{
				case 19:
					currentFetchResponse = FIdleUpdate.getChangedMessages();
					break;
				case 18:
					currentFetchResponse = FIdleUpdate.getExpungedMessages();
					break;
			}
		}
	
		if (currentFetchResponse != null)
		{
			TElIMAPFetchResponseLine fetchLine;
			TElIMAPParser fetchParser;
			fetchLine = new TElIMAPFetchResponseLine(itemNumber);
			String space = parser.nextToken();
			if (!SBStrUtils.stringIsEmpty(space) && parser.getIsParenthesized())
			{
				fetchParser = new TElIMAPParser(space);
				try
				{
					while (fetchParser.hasMoreTokens())
					{
						String itemName;
						String itemValue;
						itemName = fetchParser.nextToken();
						if (!SBStrUtils.stringEquals(itemName, "FLAGS", true))
						{
							itemValue = SBIMAPUtils.unQuoteString(fetchParser.nextToken(), true);
						}
						else
						{
							itemValue = fetchParser.nextToken();
						}
						if (fetchLine.getByName(itemName) == null)
						{
							fetchLine.add(new TElIMAPFetchResponseItem(itemName, itemValue));
						}
					}
				}
				finally
				{
					Object[] parserRef = {fetchParser};
					SBUtils.freeAndNil(parserRef);
					fetchParser = (TElIMAPParser) parserRef[0];
				}
			}
			currentFetchResponse.add(fetchLine);
		}
	}
	
	protected final void parseSearch(TElIMAPParser parser) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseSearch", "Parser Source: "+parser.getSource());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseSearch", "Parser CurrentPosition: "+SBStrUtils.intToStr(parser.getCurrentPosition()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseSearch", "Parser IsParenthesized: "+SBUtils.sbBoolToStr(parser.getIsParenthesized()));
		}
	
		while (parser.hasMoreTokens())
		{
			String currentToken;
			int itemNumber;
			currentToken = parser.nextToken();
			itemNumber = SBStrUtils.strToIntDef(currentToken, -1);
			if (itemNumber == -1)
			{
				continue;
			}
			if (FFetchResponse == null)
			{
				continue;
			}
			FFetchResponse.add(new TElIMAPFetchResponseLine(itemNumber));
		}
	}
	
	protected final void parseMessageSet(String value, TElIMAPFetchResponse fetchResponse) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseMessageSet", "Value: "+value);
		}
	
		int pos;
		int startPos;
		int uid;
		int prevUID;
		int state;
	  //states:
	  //0-inside a number
	  //1-comma, number finished
	  //2-colon, range start finished
	  //3-space or end of value
	
		fetchResponse.clear();
		fetchResponse.FUID = true;
		pos = 1;
		startPos = 1;
		prevUID = 0;
	
		state = 1;
	
		do
		{
			if ((value == null ? 0 : value.length()) + 1 <= pos)
			{
				state = 3;
			}
			else
			{
				switch (value.charAt((pos - 1))) 
				{
				  case ',':
					state = 1;
					break;
				  case ':':
					state = 2;
					break;
				  case ' ':
					state = 3;
					break;
				  default:
					state = 0;
					break;
				}
			}
	
			if (state != 0)
			{
				uid = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(value, startPos, pos - startPos), -1);
				if (uid > 0)
				{
					if (state != 2)
					{
						if (prevUID > 0)
						{
							while (uid >= prevUID)
							{
								fetchResponse.addID(prevUID);
								if (prevUID == uid)
								{
									break;
								}
								prevUID++;
							}
							prevUID = 0;
						}
						else
						{
							fetchResponse.addID(uid);
						}
					}
					else
					{
						prevUID = uid;
					}
				}
				startPos = pos + 1;
			}
	
			pos++;
		}
		while (!(state == 3));
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseMessageSet", "FetchResponse Count: "+SBStrUtils.intToStr(fetchResponse.getCount()));
		}
	}
	
	protected final void parseAppendUID(TElIMAPParser parser) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseAppendUID", "Parser Source: "+parser.getSource());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseAppendUID", "Parser CurrentPosition: "+SBStrUtils.intToStr(parser.getCurrentPosition()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseAppendUID", "Parser IsParenthesized: "+SBUtils.sbBoolToStr(parser.getIsParenthesized()));
		}
	
		int uidValidity;
	
		FAppendResult.clear();
	
		uidValidity = SBStrUtils.strToIntDef(parser.nextToken(), -1);
		if (uidValidity > 0)
		{
			FAppendResult.setUIDValidity(uidValidity);
		}
		parseMessageSet(parser.nextToken(), FAppendResult.getUIDs());
	}
	
	protected final void parseCopyUID(TElIMAPParser parser) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseCopyUID", "Parser Source: "+parser.getSource());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseCopyUID", "Parser CurrentPosition: "+SBStrUtils.intToStr(parser.getCurrentPosition()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseCopyUID", "Parser IsParenthesized: "+SBUtils.sbBoolToStr(parser.getIsParenthesized()));
		}
	
		int uidValidity;
	
		FCopyResult.clear();
		uidValidity = SBStrUtils.strToIntDef(parser.nextToken(), -1);
		if (uidValidity > 0)
		{
			FCopyResult.setUIDValidity(uidValidity);
		}
	
		parseMessageSet(parser.nextToken(), FCopyResult.getSourceUIDs());
		parseMessageSet(parser.nextToken(), FCopyResult.getDestinationUIDs());
	}
	
	protected final TSBIMAPToken executeQueryLog(String command, String logCommand) {
		TSBIMAPToken result;
	
		result = TSBIMAPToken.imapUnknownToken;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ExecuteQueryLog", "Command: "+command);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ExecuteQueryLog", "LogCommand: "+logCommand);
		}
		
		tryIdle(false,true,true);
		sendCommand(command, logCommand, true);
  	result = receiveResponse();
		
		tryIdle(true,true,true);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ExecuteQueryLog", "Result: "+SBStrUtils.intToStr(result.fpcOrdinal()));
		}
		return result;
	}
	
	protected final TSBIMAPToken executeQuery(String command) {
		TSBIMAPToken result;
		result = TSBIMAPToken.imapUnknownToken;
	
		result = executeQueryLog(command, command);
	
		return result;
	}
	
	protected final TSBIMAPToken executeQueryUntagged(String command) {
		TSBIMAPToken result;
	
		result = TSBIMAPToken.imapUnknownToken;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ExecuteQueryUntagged", "Command: "+command);
		}
		sendCommand(command, command, false);
		result = receiveResponse();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ExecuteQueryUntagged", "Result: "+SBStrUtils.intToStr(result.fpcOrdinal()));
		}
		return result;
	}
	
	protected final void internalGetCapabilities() {
		executeQuery("CAPABILITY");
	}
	
	@Override
	public void open() {
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet()&& !SBUtils.swSPackageIncluded(19))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (1L - ((long)SBUtils.getTimeLen() & 0xffffffffL)!= 0L)
		{
			SBIMAPClient.tickCounter();
		}
		if (SBStrUtils.stringIsEmpty(getAddress()))
		{
			throw new EElIMAPError(92163, "No IMAP server address specified");
		}
	
		super.open();
		FState = TSBIMAPState.imapNotAuthenticated;
	
		String hello;
  	
		// the server greeting is read and discarded
		hello = receiveLine();
		hello = null;
	
		FTagCounter = 1;
		FLastTag = SBStrUtils.EmptyString;
	
		clearCapabilities();
	
		if (FAutoCAPA.fpcOrdinal() == 1 || FAutoCAPA.fpcOrdinal() == 3)
		{
			internalGetCapabilities();
		}
	}
	
	public final void obtainCapabilities() {
		internalGetCapabilities();
	}
}
