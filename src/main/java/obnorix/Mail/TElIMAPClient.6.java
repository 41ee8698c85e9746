package obnorix.Mail;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBSASL;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSASLClient;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLCommon.TSBSSLMode;

// IMAP client class.
public class TElIMAPClient extends TElCustomSimpleSSLClient
{
    protected TElIMAPParser FParser;
    protected int FTagCounter;
    protected String FLastTag;
    protected boolean FUseSSL;
    protected TSBSSLMode FSSLMode;

    protected TElStringList FSASLMechanisms;
    protected boolean FSASLSupported;
    protected boolean FSASL_IR;

    // True while the client is in the middle of authentication.
    protected boolean FAuthInProgress;

    protected int FPlainLogin;
    protected int FSASLLogin;

    protected String FPassword = SBStrUtils.EmptyString;
    protected String FUsername = SBStrUtils.EmptyString;

    protected TElIMAPMailBoxesList FCurrBoxesList;
    protected TSBIMAPState FState;
    protected TElIMAPMailBoxState FMailBoxState;
    protected TElIMAPMailBoxState FCommandBoxState;

    protected TSBIMAPAutoCAPAMode FAutoCAPA;

    protected byte[] FBuffer;
    protected int FBufferFirst;
    protected int FBufferLast;

    protected String FServerResponse;

    public final void establishSSLSession()
    {
        if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "EstablishSSLSession", "Establishing SSL Session");
        }

        // Only valid before authentication; STARTTLS is sent as a plain command, and the TLS
        // handshake follows only once that query returns.
        checkState(TSBIMAPState.imapNotAuthenticated);

        executeQuery("STARTTLS");
        startTLS();

        // Capabilities are fetched again after the handshake, since the list the server gave
        // before TLS no longer applies.
        internalGetCapabilities();
    }

    public final void login()
    {
        checkState(TSBIMAPState.imapNotAuthenticated);

        if (FUseSSL && (FSSLMode.fpcOrdinal() == 2)  &&  !FClient.getActive())
            establishSSLSession();

        // FPlainLogin and FSASLLogin act as priorities: the method with the larger positive value
        // is tried first, and a zero value means that method is never tried.
        int plainLoginCounter = FPlainLogin;
        int saslLoginCounter = FSASLLogin;
        // Without SASL support from the server, only plain login can run.
        if (!FSASLSupported)
            saslLoginCounter = 0;

        while ((plainLoginCounter > 0) ||
            (saslLoginCounter > 0))
        {
            // On a tie, SASL goes first. Each branch sets its own counter to zero, so the loop
            // runs at most twice.
            if (plainLoginCounter > saslLoginCounter)
            {
                if (saslLoginCounter < plainLoginCounter)
                {
                    // An error is raised inside only when no SASL attempt remains; otherwise a
                    // failure falls through to SASL.
                    loginPlain(saslLoginCounter == 0);
                    plainLoginCounter = 0;
                }
            }
            else
            {
                loginSASL(plainLoginCounter == 0);
                saslLoginCounter = 0;
            }

            if ((FState.fpcOrdinal() == 1))
                break;
        }

        // A single generic error is raised here when every attempt failed quietly.
        if ((FState.fpcOrdinal() != 1))
            throw new EElIMAPError(92174, "Authorization failed. %sServer says: %s", "", FServerResponse);

        // AutoCAPA values 2 and 3 refresh capabilities after login, because they may change once
        // the client is authenticated.
        if ((FAutoCAPA.fpcOrdinal() == 2)  ||
        (FAutoCAPA.fpcOrdinal() == 3))
            internalGetCapabilities();
    }

    protected final void loginPlain(boolean ReportError)
    {
        TSBIMAPToken token = TSBIMAPToken.imapUnknownToken;

        if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "LoginPlain", "ReportError: " + SBUtils.sbBoolToStr(ReportError));
        }

        // The flag stays set only for the LOGIN exchange and is cleared in the finally block even
        // when the query throws.
        FAuthInProgress = true;
        boolean finallyflag$10 = true;

        try
        {
            
            String command = "LOGIN " + SBIMAPUtils.quoteStringIfNeed(FUsername) + " " + SBIMAPUtils.quoteStringIfNeed(FPassword);

            // The logged form of the command masks the password, so it never reaches the dumper.
            String logCommand = "LOGIN " + SBIMAPUtils.quoteStringIfNeed(FUsername) + " ********";
            
            token = executeQueryLog(command, logCommand);
            
        }
        finally { if (finallyflag$10) { finallyflag$10 = false; FAuthInProgress = false; } }
        // Token ordinal 2 is the success reply. Any other reply leaves the state unchanged, so the
        // caller can try the next method.
        if ((token.fpcOrdinal() == 2))
            FState = TSBIMAPState.imapAuthenticated;
        else if (ReportError)
            throw new EElIMAPError(92174, "Authorization failed. %sServer says: %s", "", FServerResponse);
    }

    protected final void loginSASL(boolean ReportError)
    {
        String[] mechList = new String[0];
        TSBIMAPToken token = TSBIMAPToken.imapUnknownToken;

        if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "LoginSASL", "ReportError: " + SBUtils.sbBoolToStr(ReportError));
        }

        boolean noMechanism = true;

        String error = SBStrUtils.EmptyString;
        FAuthInProgress = true;
        boolean finallyflag$11 = true;
        try
        {
            mechList = getSupportedSASLMechanisms();
            if ((mechList!=null?mechList.length:0) > 0)
            {
                TElSASLClient sasl = SBSASL.createSASLClient(mechList);
                if (sasl != null)
                    try
                    {
                        // Cleared only once a client for a shared mechanism exists; otherwise the
                        // "no SASL mechanisms" error below applies.
                        noMechanism = false;

                        sasl.setValue("UserName", getUsername());
                        sasl.setValue("Password", getPassword());
                        sasl.setValue("AuthID", getUsername());
                        sasl.setValue("AccessToken", getPassword());

                        byte[][] initialResponse = new byte[1][];

                        byte[] dummy = new byte[0];
                        // Processing an empty challenge first yields the client's initial
                        // response, if the mechanism has one.
                        sasl.processChallenge(dummy, initialResponse);

                        boolean canSendIR = (initialResponse[0]!=null?initialResponse[0].length:0) > 0;

                        String command = "AUTHENTICATE " + sasl.getMechanismName();

                        // The initial response goes inline with AUTHENTICATE only when the server
                        // advertised SASL-IR. Otherwise it waits for the first continuation.
                        if (canSendIR && FSASL_IR)
                        {
                            command += " " + SBEncoding.base64EncodeArray(initialResponse[0], false);
                            canSendIR = false;
                        }

                        if (!canSendIR)
                        {
                            token = executeQuery(command);
                        }
                        else
                        {
                            token = executeQuery(command);
                            // Token ordinal 9 is the continuation request that the initial
                            // response answers.
                            if (token.fpcOrdinal() == 9)
                                token = executeQueryUntagged(SBEncoding.base64EncodeArray(initialResponse[0], false));
                        }

                        SBUtils.releaseArray(initialResponse);

                        // Each server challenge is base64-decoded, answered, and re-encoded until
                        // the server stops sending continuations.
                        while ((token.fpcOrdinal() == 9))
                        {
                            String data = FParser.nextToken();
                            byte[] encodedData = SBEncoding.base64DecodeArray(data);
                            try
                            {
                                byte[][] responseRef = new byte[1][];
                                sasl.processChallenge(encodedData, responseRef);

                                token = executeQueryUntagged(SBEncoding.base64EncodeArray(responseRef[0], false));
                            }
                            catch (java.lang.Exception e)
                            {
                                if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                                {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "LoginSASL", e);
                                }

                                error = e.getMessage();

                                // An empty line cancels the exchange, so the server ends the
                                // AUTHENTICATE command rather than waiting.
                                executeQueryUntagged(SBStrUtils.EmptyString);
                                break;
                            }

                        }

                        // Success needs both the SASL client to report completion and a tagged
                        // success reply; neither one alone is enough.
                        if (!(sasl.getComplete())  ||
                            (token.fpcOrdinal() != 2))
                        {
                            if (ReportError)
                                throw new EElIMAPError(92174, "Authorization failed. %sServer says: %s", SBStrUtils.stringIsEmpty(error) ? error : SBStrUtils.format("Protocol %s error: %s. ", new Object[] { sasl.getMechanismName(), error }), FServerResponse);
                        }
                        else
                            FState = TSBIMAPState.imapAuthenticated;

                    }
                    finally
                    {
                        Object[]tmpHandleObject = new Object[] {sasl};
                        SBUtils.freeAndNil(tmpHandleObject);
                        sasl = (TElSASLClient)tmpHandleObject[0];
                    }

            }
            if (noMechanism && ReportError)
                throw new EElIMAPError(92173, "No SASL mechanisms supported by both the client and the server");
        }
        finally { if (finallyflag$11) { finallyflag$11 = false; FAuthInProgress = false; } }
    }

    @Override
    public void close(boolean Force)
    {
        boolean force = Force;
        // Any pending IDLE is stopped before LOGOUT so that the command is not sent in the middle
        // of IDLE.
        tryIdle(false, false, true);

        FState = TSBIMAPState.imapNotAuthenticated;
        boolean finallyflag$12 = true;
        try {
            if (!force && getActive())
            {
                try
                {
                    executeQuery("LOGOUT");
                }
                catch (java.lang.Exception e)
                {
                    if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                    {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "Close", e);
                    }

                    // If LOGOUT fails, the close is forced so the underlying connection still
                    // shuts down.
                    force = true;
                }

            }
            super.close(force);
        } finally { if (finallyflag$12) { finallyflag$12 = false;
            // The finally block resets all session state even when closing throws, so the object
            // can reconnect from a clean start.
            FTagCounter = 1;
            FLastTag = SBStrUtils.EmptyString;
            // Mode ordinal 1 starts with TLS enabled for the next connection; other modes start in
            // plain text.
            setEnabled(FSSLMode.fpcOrdinal() == 1);
            FBufferFirst = 0;
            FBufferLast = 0;
            FState = TSBIMAPState.imapNotAuthenticated;
            system.fillchar(FBuffer, (FBuffer!=null?FBuffer.length:0), (byte)0);
            FSASLMechanisms.clear();
            FSASLSupported = false;
        } }
    }

    public final void noop()
    {
        executeQuery("NOOP");
    }

    protected final void internalList(String Command, String RefName, String MailBox, TElIMAPMailBoxesList MailBoxes)
    {
        if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalList", "Command: " + Command);
        }

        // Untagged LIST/LSUB replies are collected into this list while the query runs. The field
        // is cleared afterwards so later replies cannot touch it.
        FCurrBoxesList = MailBoxes;
        boolean finallyflag$13 = true;
        try {
            MailBoxes.clear();

            // Mailbox names are sent in modified UTF-7, as IMAP requires for names outside ASCII.
            String refName = toUTF7(RefName);
            boolean finallyflag$14 = true;
            try
            {
                String mailBox = toUTF7(MailBox);
                boolean finallyflag$15 = true;
                try
                {
                    if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalList", "RefName: " + refName);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalList", "MailBox: " + mailBox);
                    }

                    executeQuery(Command + " " + SBIMAPUtils.quoteStringIfNeed(refName) + " " + SBIMAPUtils.quoteStringIfNeed(mailBox));
                }
                finally { if (finallyflag$15) { finallyflag$15 = false;
                    String[] mailBoxRef = new String[] {mailBox};
                    SBUtils.releaseString(mailBoxRef);
                    mailBox = mailBoxRef[0];
                } }
            }
            finally { if (finallyflag$14) { finallyflag$14 = false;
                String[] refNameRef = new String[] {refName};
                SBUtils.releaseString(refNameRef);
                refName = refNameRef[0];
            } }
        } finally { if (finallyflag$13) { finallyflag$13 = false;
            FCurrBoxesList = null;
        } }
    }

    public final void list(String RefName, String MailBox, TElIMAPMailBoxesList MailBoxes)
    {
        internalList("LIST", RefName, MailBox, MailBoxes);

    }

    public final void lSub(String RefName, String MailBox, TElIMAPMailBoxesList MailBoxes)
    {
        internalList("LSUB", RefName, MailBox, MailBoxes);
    }

    protected final TElIMAPMailBoxState internalBoxState(String Command, boolean ChangeSelected, String AMailBox, String Arguments)
    {
        if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalBoxState", "Command: " + Command);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalBoxState", "ChangeSelected: " + SBUtils.sbBoolToStr(ChangeSelected));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalBoxState", "MailBox: " + toUTF7(AMailBox));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalBoxState", "Arguments: " + Arguments);
        }

        // Without ChangeSelected, a fresh state object gets the replies, so the selected box's
        // state is left untouched.
        TElIMAPMailBoxState box;
        if (!(ChangeSelected))
            box = new TElIMAPMailBoxState();
        else
            box = FMailBoxState;

        boolean finallyflag$16 = true;
        try
        {
            // Untagged replies from the running command update this object; the field points back
            // to the selected box afterwards, even when the command fails.
            FCommandBoxState = box;

            String mailBox = toUTF7(AMailBox);
            String command = Command + " " + SBIMAPUtils.quoteStringIfNeed(mailBox);
            String[] mailBoxRef = new String[] {mailBox};
            SBUtils.releaseString(mailBoxRef);
            mailBox = mailBoxRef[0];

            if (!SBStrUtils.stringIsEmpty(Arguments))
                command += " " + Arguments;

            executeQuery(command);

            String[] commandRef = new String[] {command};
            SBUtils.releaseString(commandRef);
            command = commandRef[0];
        }
        finally { if (finallyflag$16) { finallyflag$16 = false;
            FCommandBoxState = FMailBoxState;
        } }

        // Reached only when the command did not throw; the client then counts as having a selected
        // mailbox.
        if (ChangeSelected)
            FState = TSBIMAPState.imapSelected;

        return box;
    }

    public final TElIMAPMailBoxState selectBox(String MailBox)
    {
        return internalBoxState("SELECT", true, MailBox, "");
    }

    public final TElIMAPMailBoxState examineBox(String MailBox)
    {
        // EXAMINE is the read-only form of SELECT, but it still changes the selected mailbox and
        // its state.
        return internalBoxState("EXAMINE", true, MailBox, "");
    }

}
