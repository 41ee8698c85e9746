package obnorix.Mail;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElIMAPClient extends TElCustomSimpleSSLClient {
    protected TSBIMAPState FState;
    protected TElIMAPMailBoxState FCommandBoxState;
    protected String FServerResponse;
    protected String FLastTag;
    protected TElStream FLiteralStream;
    protected TElIMAPParser FParser;

    protected final void processLiteral(TElIMAPLiteralContext context) {
        if (((SBDumper.Dumper) != null && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)) {
            if ((context == null)) {
                (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                        "Mail", "SBIMAPClient", "TElIMAPClient", "ProcessLiteral", "Literal: NULL");
            } else {
                (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                        "Mail", "SBIMAPClient", "TElIMAPClient", "ProcessLiteral",
                        "" + "" + "Literal Line: " + context.getLine());
                (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                        "Mail", "SBIMAPClient", "TElIMAPClient", "ProcessLiteral",
                        "" + "" + "Literal IsLiteral: " + SBUtils.sbBoolToStr(context.getIsLiteral()));
            }
        }
        String line = context.getLine();
        context.setIsLiteral(false);
        TElIMAPParser parser = new TElIMAPParser(line);
        try {
            String remainder = SBStrUtils.EmptyString;
            int pos = 1;
            // the literal marker, if any, is the last token of the line
            while (parser.hasMoreTokens()) {
                pos = parser.getCurrentPosition();
                remainder = parser.nextToken();
            }
            if (!SBStrUtils.stringIsEmpty(remainder)) {
                int lit = SBIMAPUtils.isLiteralToken(remainder);
                if ((lit > 0)) {
                    context.setIsLiteral(true);
                    boolean stream;
                    {
                        TElStream _obj = this.FLiteralStream;
                        stream = ((_obj == null) ? true : false);
                    }
                    if (!(stream)) {
                        this.receiveStream(this.FLiteralStream, lit);
                    } else {
                        String literal = this.receiveBuffer(lit);
                        String _tail = SBStrUtils.stringRemove(line, pos, remainder == null ? 0 : remainder.length());
                        line = "" + "" + _tail + SBIMAPUtils.quoteString(literal, '\"');
                    }
                }
            }
            context.setLine(line);
        } finally {
            Object[] os = {parser};
            SBUtils.freeAndNil(os);
        }
    }

    protected final TSBIMAPToken parseResponse() {
        TSBIMAPToken result = TSBIMAPToken.imapUnknownToken;
        if (((SBDumper.Dumper) != null && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)) {
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "ParseResponse",
                    "" + "" + "FParser Source: " + this.FParser.getSource());
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "ParseResponse",
                    "" + "" + "FParser CurrentPosition: "
                    + SBStrUtils.intToStr(this.FParser.getCurrentPosition()));
        }
        TSBIMAPToken command = TSBIMAPToken.imapUnknownToken;
        int i;
        String t = this.FParser.nextToken();
        i = SBStrUtils.strToIntDef(t, -1);
        boolean tagged = false;

        if (SBStrUtils.stringEquals(t, "*")) {
            i = SBStrUtils.strToIntDef(this.FParser.nextToken(), -1);
            if ((i == -1)) {
                command = this.parseSection(this.FParser);
                tagged = SBStrUtils.stringIsEmpty(this.FLastTag);
            } else {
                t = this.FParser.nextToken();

                if (SBStrUtils.stringEquals(t, "RECENT", true)) {
                    command = TSBIMAPToken.imapRecentToken;

                    // RECENT comes as <sequence> <name>
                    this.FCommandBoxState.setRecentMessages((int) i);
                } else if (SBStrUtils.stringEquals(t, "EXISTS", true)) {
                    command = TSBIMAPToken.imapExistsToken;

                    // EXISTS comes as <sequence> <name>
                    this.FCommandBoxState.setTotalMessages((int) i);
                } else if (SBStrUtils.stringEquals(t, "FETCH", true)) {
                    command = TSBIMAPToken.imapFetchToken;

                    // FETCH comes as <sequence> <name> <(data-items)>
                    this.parseFetch((int) i, this.FParser, command);
                } else if (SBStrUtils.stringEquals(t, "EXPUNGE", true)) {
                    command = TSBIMAPToken.imapExpungeToken;

                    // EXPUNGE comes as <sequence> <name>
                    this.parseFetch((int) i, this.FParser, command);
                } else {
                    command = TSBIMAPToken.imapUnknownToken;
                }
            }
        } else if (SBStrUtils.stringEquals(t, "+")) {
            command = TSBIMAPToken.imapContinueToken;
        } else {
            if ((i != -1)) {

                // t is the tag; the next token is the result code
                this.FParser.nextToken();
                command = this.parseSection(this.FParser);
                tagged = SBStrUtils.stringEquals(t, this.FLastTag);
            }
        }

        // if the response was tagged we should override its code to the final
        if ((tagged != false)) {
            switch (command.fpcOrdinal()) {
                case 1:
                    command = TSBIMAPToken.imapOkFinalToken;
                    break;
                case 5:
                    command = TSBIMAPToken.imapNoFinalToken;
                    break;
                case 3:
                    command = TSBIMAPToken.imapBadFinalToken;
                    break;
                default:
                    break;
            }
        }
        result = command;
        if (((SBDumper.Dumper) != null && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)) {
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "ParseResponse",
                    "" + "" + "Result: " + SBStrUtils.intToStr(command.fpcOrdinal()));
        }
        return result;
    }

    protected final TSBIMAPToken parseSection(TElIMAPParser parser) {
        TSBIMAPToken result = TSBIMAPToken.imapUnknownToken;
        if (((SBDumper.Dumper) != null && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)) {
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "ParseSection",
                    "" + "" + "Parser Source: " + parser.getSource());
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "ParseSection",
                    "" + "" + "Parser CurrentPosition: "
                    + SBStrUtils.intToStr(parser.getCurrentPosition()));
        }
        TSBIMAPToken command = TSBIMAPToken.imapUnknownToken;
        String t = parser.getCurrentToken();
        if (SBStrUtils.stringEquals(t, "OK", true)) {
            command = TSBIMAPToken.imapOkToken;
        } else if (SBStrUtils.stringEquals(t, "NO", true)) {
            command = TSBIMAPToken.imapNoToken;
        } else if (SBStrUtils.stringEquals(t, "BAD", true)) {
            command = TSBIMAPToken.imapBadToken;
        } else if (SBStrUtils.stringEquals(t, "BYE", true)) {
            command = TSBIMAPToken.imapByeToken;
        } else if (SBStrUtils.stringEquals(t, "PREAUTH", true)) {
            command = TSBIMAPToken.imapPreAuthToken;

            // this connection is already authenticated
            this.FState = TSBIMAPState.imapAuthenticated;
        } else if (SBStrUtils.stringEquals(t, "CAPABILITY", true)) {
            command = TSBIMAPToken.imapCapabilityToken;
            this.parseCapabilities(parser);
        } else if (SBStrUtils.stringEquals(t, "LIST", true)) {
            command = TSBIMAPToken.imapListToken;
            this.parseListItem(parser);
        } else if (SBStrUtils.stringEquals(t, "LSUB", true)) {
            command = TSBIMAPToken.imapLSubToken;
            this.parseListItem(parser);
        } else if (SBStrUtils.stringEquals(t, "FLAGS", true)) {
            command = TSBIMAPToken.imapFlagsToken;

            // state info, just store flags
            this.FCommandBoxState.setFlags(this.parseFlags(parser, true));
        } else if (SBStrUtils.stringEquals(t, "PERMANENTFLAGS", true)) {
            command = TSBIMAPToken.imapPermanentFlagsToken;

            // state info, just store
            this.FCommandBoxState.setPermanentFlags(this.parseFlags(parser, true));
        } else if (SBStrUtils.stringEquals(t, "UIDNEXT", true)) {
            command = TSBIMAPToken.imapUidNextToken;

            // state info, just store
            this.FCommandBoxState.setNextUID(this.parseNumber(parser, 0));
        } else if (SBStrUtils.stringEquals(t, "UIDNOTSTICKY", true)) {
            command = TSBIMAPToken.imapUidNotSticky;

            // state info, just store
            this.FCommandBoxState.setUIDNotSticky(true);
        } else if (SBStrUtils.stringEquals(t, "UIDVALIDITY", true)) {
            command = TSBIMAPToken.imapUidValidToken;

            // state info, just store
            this.FCommandBoxState.setUIDValidity(this.parseNumber(parser, 0));
        } else if (SBStrUtils.stringEquals(t, "UNSEEN", true)) {
            command = TSBIMAPToken.imapUnseenToken;

            // state info, just store
            this.FCommandBoxState.setUnseenMessages(this.parseNumber(parser, 0));
        } else if (SBStrUtils.stringEquals(t, "READ-WRITE", true)) {
            command = TSBIMAPToken.imapReadWriteToken;

            // response text code to SELECT command
            this.FCommandBoxState.setReadWrite(true);
        } else if (SBStrUtils.stringEquals(t, "READ-ONLY", true)) {
            command = TSBIMAPToken.imapReadOnlyToken;

            // response text code to SELECT command
            this.FCommandBoxState.setReadWrite(false);
        } else if (SBStrUtils.stringEquals(t, "STATUS", true)) {
            command = TSBIMAPToken.imapStatusToken;
            this.parseStatus(parser);
        } else if (SBStrUtils.stringEquals(t, "SEARCH", true)) {
            command = TSBIMAPToken.imapSearchToken;
            this.parseSearch(parser);
        } else if (SBStrUtils.stringEquals(t, "TRYCREATE", true)) {
            command = TSBIMAPToken.imapTrycreateToken;
        } else if (SBStrUtils.stringEquals(t, "APPENDUID", true)) {
            command = TSBIMAPToken.imapAppendUidToken;
            this.parseAppendUID(parser);
        } else if (SBStrUtils.stringEquals(t, "COPYUID", true)) {
            command = TSBIMAPToken.imapCopyUidToken;
            this.parseCopyUID(parser);
        } else if (SBStrUtils.stringEquals(t, "ALERT", true)) {
            command = TSBIMAPToken.imapAlertToken;
        } else {
            command = TSBIMAPToken.imapUnknownToken;
        }
        if ((command.fpcOrdinal() == 1 || command.fpcOrdinal() == 5
                || command.fpcOrdinal() == 3 || command.fpcOrdinal() == 8)) {

            // append accompanying information to the server response
            String s = parser.nextToken();
            if (parser.getIsSection()) {

                // if this is section then lets parse it and get the whole section and not only its start
                TElIMAPParser sparser = new TElIMAPParser(s);
                try {
                    sparser.nextToken();
                    if (this.parseSection(sparser).fpcOrdinal() == 30) {
                        s = parser.getRemainderString();
                    }
                } finally {
                    Object[] os = {sparser};
                    SBUtils.freeAndNil(os);
                    String[] released = {s};
                    SBUtils.releaseString(released);
                    s = released[0];
                }
            }
            String[] response = {this.FServerResponse};
            SBUtils.releaseString(response);
            this.FServerResponse = response[0];
            if (!SBStrUtils.stringIsEmpty(s)) {
                this.FServerResponse = s + " " + parser.getRemainderString();
            } else {
                this.FServerResponse = parser.getRemainderString();
            }
        }
        result = command;
        if (((SBDumper.Dumper) != null && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)) {
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "ParseSection",
                    "" + "" + "Result: " + SBStrUtils.intToStr(command.fpcOrdinal()));
        }
        return result;
    }

    protected final void checkState(TSBIMAPState requiredState) {
        if (((SBDumper.Dumper) != null && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)) {
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "CheckState",
                    "" + "" + "State: " + SBStrUtils.intToStr(requiredState.fpcOrdinal()));
        }
        if ((requiredState.fpcOrdinal() > this.FState.fpcOrdinal())) {
            SBIMAPClient.raiseInvalidStateError(this.FState);
        }
    }

    protected final void clearCapabilities() {
        this.FCapabilities.clear();
        this.FSASLMechanisms.clear();
    }

    public final void clearSASLMechanisms() {
        this.FSASLPriorities.clear();
    }

    protected TElStringList FSASLMechanisms;
    protected TElStringList FSASLPriorities;
    protected TElStringList FCapabilities;
}
