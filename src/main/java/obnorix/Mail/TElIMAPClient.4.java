package obnorix.Mail;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

// Parsing of IMAP server responses: capabilities, numbers, list items, flags and status lines.
public class TElIMAPClient extends TElCustomSimpleSSLClient {

    protected TSBIMAPState FState;
    protected TSBIMAPTextLineEvent FOnCapability = new TSBIMAPTextLineEvent();
    protected TElStringList FSASLMechanisms;
    protected boolean FSASLSupported;
    protected boolean FSASL_IR;
    protected boolean FLoginDisabled;
    protected TElStringList FCapabilities;
    protected TPlConverter FFromUTF7;
    protected TElIMAPMailBoxesList FMailBoxesList;
    protected TElIMAPMailBoxesList FCurrBoxesList;
    protected TElIMAPMailBoxState FCommandBoxState;
    protected boolean FIdleSupported;

    protected final void doCapability(String message) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "DoCapability", "Info: " + message);
        }
        TSBIMAPTextLineEvent tmpOnCapability;
        tmpOnCapability = FOnCapability;
        // The handler is invoked only when one is assigned. Capabilities are still recorded either
        // way.
        if (tmpOnCapability.method.code != null) {
            tmpOnCapability = FOnCapability;
            tmpOnCapability.invoke(this, message);
        }
        FCapabilities.add(message);
        if (SBStrUtils.stringStartsWith(message, "AUTH=", true)) {
            // Skips the first six characters, so an entry like "AUTH=PLAIN" adds "PLAIN" to the
            // SASL mechanism list; the index appears to be 1-based, as "AUTH=" is five characters
            // long. The prefix test ignores case, so "auth=plain" is also recognised.
            FSASLMechanisms.add(SBStrUtils.stringSubstring(message, 6));
            FSASLSupported = true;
        }
    }

    protected final int parseNumber(TElIMAPParser parser, int defValue) {
        int result;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseNumber", "Parser Source: " + parser.getSource());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseNumber", "Parser CurrentPosition: " + SBStrUtils.intToStr(parser.getCurrentPosition()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseNumber", "DefValue: " + SBStrUtils.intToStr(defValue));
        }
        // A token that is not an integer, or a missing token, gives defValue instead of raising an
        // error.
        result = SBStrUtils.strToIntDef(parser.nextToken(), defValue);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseNumber", "Result: " + SBStrUtils.intToStr(result));
        }
        return result;
    }

    protected final void parseCapabilities(TElIMAPParser parser) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseCapabilities", "Parser Source: " + parser.getSource());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseCapabilities", "Parser CurrentPosition: " + SBStrUtils.intToStr(parser.getCurrentPosition()));
        }
        // The old capability set is cleared first, so each CAPABILITY response replaces the
        // previous one instead of adding to it. The IDLE, LOGINDISABLED and SASL-IR flags below
        // are then recomputed from this new list alone.
        clearCapabilities();
        while (parser.hasMoreTokens())
            doCapability(parser.nextToken());
        // The lookups use indexOf with exact strings, so whether "idle" in lower case matches
        // depends on how the string list compares entries, unlike the case-insensitive AUTH= test.
        if (FCapabilities.indexOf("IDLE") < 0)
            FIdleSupported = false;
        else
            FIdleSupported = true;
        if (FCapabilities.indexOf("LOGINDISABLED") < 0)
            FLoginDisabled = false;
        else
            FLoginDisabled = true;
        if (FCapabilities.indexOf("SASL-IR") < 0)
            FSASL_IR = false;
        else
            FSASL_IR = true;
        // When the server reports LOGINDISABLED while the state is still at its first ordinal, the
        // state moves straight to imapAuthenticated. This runs only after every capability token
        // has been consumed.
        if (FLoginDisabled && (FState.fpcOrdinal() == 0)) {
            FState = TSBIMAPState.imapAuthenticated;
        }
    }

    protected final void parseListItem(TElIMAPParser parser) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseListItem", "Parser Source: " + parser.getSource());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseListItem", "Parser CurrentPosition: " + SBStrUtils.intToStr(parser.getCurrentPosition()));
        }
        String buf;
        short flags;
        String delim;
        String name;
        {
            TElIMAPParser sub_parser;
            short tmp_result;
            buf = parser.nextToken();
            // The attribute list is decoded only when the token is non-empty and the parser
            // reports it was parenthesized. Anything else leaves the flags at 0, so a server that
            // omits the list yields a mailbox with no attributes.
            if (!SBStrUtils.stringIsEmpty(buf) && parser.getIsParenthesized()) {
                sub_parser = new TElIMAPParser(buf);
                tmp_result = 0;
                try {
                    while (sub_parser.hasMoreTokens()) {
                        buf = sub_parser.nextToken();
                        // Each known attribute sets its own bit, compared without regard to case:
                        // NoSelect=1, NoInferiors=2, Marked=4, UnMarked=8, HasChildren=16,
                        // HasNoChildren=32. For example, "(\HasNoChildren \Marked)" gives 36.
                        // Attributes that are not in this list are ignored.
                        if (SBStrUtils.stringEquals(buf, "\\NoSelect", true))
                            tmp_result = (short) (tmp_result | 1);
                        else
                            if (SBStrUtils.stringEquals(buf, "\\NoInferiors", true))
                                tmp_result = (short) (tmp_result | 2);
                            else
                                if (SBStrUtils.stringEquals(buf, "\\Marked", true))
                                    tmp_result = (short) (tmp_result | 4);
                                else
                                    if (SBStrUtils.stringEquals(buf, "\\UnMarked", true))
                                        tmp_result = (short) (tmp_result | 8);
                                    else
                                        if (SBStrUtils.stringEquals(buf, "\\HasChildren", true))
                                            tmp_result = (short) (tmp_result | 16);
                                        else
                                            if (SBStrUtils.stringEquals(buf, "\\HasNoChildren", true))
                                                tmp_result = (short) (tmp_result | 32);
                    }
                } finally {
                    // The sub-parser is released in finally, so it is freed even when flag
                    // matching throws.
                    Object[] ref = {sub_parser};
                    SBUtils.freeAndNil(ref);
                }
                flags = tmp_result;
            } else
                flags = 0;
        }
        // The delimiter and the name are the next two tokens in order and both pass through the
        // modified-UTF-7 converter, so reordering these calls would swap the two fields.
        buf = parser.nextToken();
        String[] converted = new String[1];
        system.fpc_initialize_array_unicodestring(converted, 0);
        FFromUTF7.convertToUnicode(SBUtils.ansiStringOfString(buf), converted, (short) 0);
        delim = converted[0];
        buf = parser.nextToken();
        String[] converted1 = new String[1];
        system.fpc_initialize_array_unicodestring(converted1, 0);
        FFromUTF7.convertToUnicode(SBUtils.ansiStringOfString(buf), converted1, (short) 0);
        name = converted1[0];
        // The same entry is added to the current list when it exists, and to the main list when
        // that is a different object. When the two lists are the same object, the entry is added
        // only once.
        if (FCurrBoxesList != null)
            FCurrBoxesList.add(new TElIMAPMailBoxInfo(flags, delim, name));
        if (FMailBoxesList != FCurrBoxesList)
            FMailBoxesList.add(new TElIMAPMailBoxInfo(flags, delim, name));
    }

    /**
     * Turns a space-separated flag list into a bit set: Answered=1, Flagged=2, Deleted=4, Seen=8,
     * Draft=16, "\*"=32, Recent=64. For example, "\Seen \Deleted" gives 12. Unknown and keyword
     * flags add nothing, and an empty string gives 0.
     */
    protected static short stringToMessageFlags(Class<? extends TElIMAPClient> cls, String buf) {
        short result;
        TElIMAPParser parser;
        result = 0;
        parser = new TElIMAPParser(buf);
        try {
            while (parser.hasMoreTokens()) {
                String s = parser.nextToken();
                if (SBStrUtils.stringEquals(s, "\\Deleted", true))
                    result |= 4;
                else
                    if (SBStrUtils.stringEquals(s, "\\Flagged", true))
                        result |= 2;
                    else
                        if (SBStrUtils.stringEquals(s, "\\Answered", true))
                            result |= 1;
                        else
                            if (SBStrUtils.stringEquals(s, "\\Seen", true))
                                result |= 8;
                            else
                                if (SBStrUtils.stringEquals(s, "\\Draft", true))
                                    result |= 16;
                                else
                                    if (SBStrUtils.stringEquals(s, "\\*", true))
                                        result |= 32;
                                    else
                                        if (SBStrUtils.stringEquals(s, "\\Recent", true))
                                            result |= 64;
            }
        } finally {
            Object[] ref = {parser};
            SBUtils.freeAndNil(ref);
        }
        return result;
    }

    protected final short parseFlags(TElIMAPParser parser, boolean parenthesized) {
        short result;
        String s;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFlags", "Parser Source: " + parser.getSource());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFlags", "Parser CurrentPosition: " + SBStrUtils.intToStr(parser.getCurrentPosition()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFlags", "Parser IsParenthesized: " + SBUtils.sbBoolToStr(parser.getIsParenthesized()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFlags", "Parenthesized: " + SBUtils.sbBoolToStr(parenthesized));
        }
        s = parser.nextToken();
        // The caller may force the token to be treated as a flag list through the parenthesized
        // argument, even when the parser did not see parentheses. Otherwise a bare or empty token
        // yields 0.
        if (!SBStrUtils.stringIsEmpty(s) && (parenthesized || parser.getIsParenthesized())) {
            result = stringToMessageFlags(getClass(), s);
        } else
            result = 0;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFlags", "Result: " + messageFlagsToString(getClass(), result));
        }
        return result;
    }

    protected final void parseStatus(TElIMAPParser parser) {
        TElIMAPParser sub_parser;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseStatus", "Parser Source: " + parser.getSource());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseStatus", "Parser CurrentPosition: " + SBStrUtils.intToStr(parser.getCurrentPosition()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseStatus", "Parser IsParenthesized: " + SBUtils.sbBoolToStr(parser.getIsParenthesized()));
        }
        // the first token is the mailbox name, the second the parenthesized item list
        if (!SBStrUtils.stringIsEmpty(parser.nextToken())) {
            // The item list is read only when a non-empty mailbox name came first. The name itself
            // is discarded, so the values always go into FCommandBoxState, whichever mailbox the
            // response names.
            String buf = parser.nextToken();
            if (!SBStrUtils.stringIsEmpty(buf) && parser.getIsParenthesized()) {
                sub_parser = new TElIMAPParser(buf);
                try {
                    while (sub_parser.hasMoreTokens()) {
                        buf = sub_parser.nextToken();
                        // Each keyword consumes the following token as its number, and a malformed
                        // value becomes 0. An unknown keyword is skipped on its own, so its value
                        // token is then read as the next keyword; that does no harm unless the
                        // value text happens to equal one of these keywords.
                        if (SBStrUtils.stringEquals(buf, "MESSAGES", true))
                            FCommandBoxState.setTotalMessages(parseNumber(sub_parser, 0));
                        else
                            if (SBStrUtils.stringEquals(buf, "UNSEEN", true))
                                FCommandBoxState.setUnseenMessages(parseNumber(sub_parser, 0));
                            else
                                if (SBStrUtils.stringEquals(buf, "RECENT", true))
                                    FCommandBoxState.setRecentMessages(parseNumber(sub_parser, 0));
                                else
                                    if (SBStrUtils.stringEquals(buf, "UIDNEXT", true))
                                        FCommandBoxState.setNextUID(parseNumber(sub_parser, 0));
                                    else
                                        if (SBStrUtils.stringEquals(buf, "UIDVALIDITY", true))
                                            FCommandBoxState.setUIDValidity(parseNumber(sub_parser, 0));
                    }
                } finally {
                    Object[] ref = {sub_parser};
                    SBUtils.freeAndNil(ref);
                }
            }
        }
    }
}
