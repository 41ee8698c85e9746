package obnorix.SFTPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpFilenameCharsetExtension;
import obnorix.SFTPCommon.TElSftpFilenameTranslationExtension;
import obnorix.SFTPCommon.TElSftpNewlineExtension;
import obnorix.SFTPCommon.TElSftpSupportedExtension;
import obnorix.SFTPCommon.TElSftpVendorIDExtension;
import obnorix.SFTPCommon.TElSftpVersionsExtension;
import obnorix.SFTPCommon.TSBSftpVersionSelectEvent;
import obnorix.SSHClient.TElSSHClient;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHTunnelConnection;

/**
 * Client side of the SFTP version handshake. FVersions is a bit mask of enabled protocol versions,
 * with bit n (value 1 << n) standing for version n, so 8 enables v3 and 64 enables v6.
 */
public class TElSftpClient extends TSBBaseObject {
    protected int FSFTPVersion;
    protected TElSSHTunnelConnection FTunnelConnection;
    protected short FVersion;
    protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
    protected ArrayList FSFTPExt;
    protected short FVersions;
    protected boolean FUseUTF8;
    protected boolean FUseUTF8OnV3;
    protected String FRemoteCharset;
    protected TElSftpExtendedProperties FExtendedProperties;
    protected short FSelectedVersion;
    protected boolean FOpenSSHServer;
    protected boolean FFSecureServer;
    protected boolean FWSFTPServer5OrHigher;
    protected boolean FSSHDServer;
    protected boolean FWinSSHDServer;
    protected boolean FSshlibGlobalscapeServer;
    protected boolean FPlainSshlibServer;
    protected boolean FTitanMFTServer;
    protected boolean FModSftpServer;
    protected boolean FChaseHPServer;
    protected boolean FMaverickServer;
    protected boolean FCrushFTPSSHDServer;
    protected boolean FGoAnywhere6Server;
    protected byte[] FNewLineConvention;

    // Parses the server's version packet: checks the protocol version, reads the
    // extension pairs that follow it and detects the server software.
    protected final void parseVersion(byte[] packet, int length) {
        try {
            // Holds the receiver for the nested helpers (sshVerError,
            // adjustServerNewLineConvention), which reach the client through state.$self.
            $SBSftp$$_fpc_nestedvars$51 state = new $SBSftp$$_fpc_nestedvars$51();
            // Declared out here so that both exit paths can release the last extension name and
            // data buffers.
            byte[] extType = new byte[0];
            byte[] extData = new byte[0];
            state.$self = this;
            done: {
            Throwable failure;
            failed: {
            Exception parseError;
            parsing: {
                int offset;
            try {
              // The version list is built only for the debug log, and only when a dumper is
              // attached with a non-zero level.
              if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.$self.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", "");
                String versionNames;
                // Each set bit in FVersions adds "vN " to the list. With FVersions = 24 (8 | 16)
                // the log shows "v3 v4 ".
                if ((short) (state.$self.FVersions & 1) != 1) {
                  versionNames = "";
                }
                else {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = "";
                  system.fpc_unicodestr_concat(text, "", "v0 ");
                  versionNames = text[0];
                }
                if ((short) (state.$self.FVersions & 2) == 2) {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = versionNames;
                  system.fpc_unicodestr_concat(text, versionNames, "v1 ");
                  versionNames = text[0];
                }
                if ((short) (state.$self.FVersions & 4) == 4) {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = versionNames;
                  system.fpc_unicodestr_concat(text, versionNames, "v2 ");
                  versionNames = text[0];
                }
                if ((short) (state.$self.FVersions & 8) == 8) {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = versionNames;
                  system.fpc_unicodestr_concat(text, versionNames, "v3 ");
                  versionNames = text[0];
                }
                if ((short) (state.$self.FVersions & 16) == 16) {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = versionNames;
                  system.fpc_unicodestr_concat(text, versionNames, "v4 ");
                  versionNames = text[0];
                }
                if ((short) (state.$self.FVersions & 32) == 32) {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = versionNames;
                  system.fpc_unicodestr_concat(text, versionNames, "v5 ");
                  versionNames = text[0];
                }
                if ((short) (state.$self.FVersions & 64) == 64) {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = versionNames;
                  system.fpc_unicodestr_concat(text, versionNames, "v6 ");
                  versionNames = text[0];
                }
                {
                  TElDumper dumper = SBDumper.Dumper;
                  TSBDumperDetailLevel debugLevel = TSBDumperDetailLevel.ddlDebug;
                  String objectId = state.$self.getInternalObjectID();
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = "";
                  system.fpc_unicodestr_concat(text, "We are configured to support the following versions: ", versionNames);
                  dumper.writeString(debugLevel, objectId, "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", text[0]);
                }
              }
              try {
                // The packet starts with the server's version as a 4-byte big-endian value at
                // offset 0. A packet that is too short throws here and ends at the "Invalid
                // Packet" handler.
                int readLength = SBSSHUtils.readLength(packet, 0, length);
                state.$self.FSFTPVersion = readLength;
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                  {
                    TElDumper dumper = SBDumper.Dumper;
                    TSBDumperDetailLevel debugLevel = TSBDumperDetailLevel.ddlDebug;
                    String objectId = state.$self.getInternalObjectID();
                    String[] text = new String[1];
                    system.fpc_initialize_array_unicodestring(text, 0);
                    text[0] = "";
                    // The mask keeps the version unsigned in the log, so a high-bit value never
                    // prints as negative.
                    system.fpc_unicodestr_concat(text, "Version ID provided by the server: ", SBStrUtils.intToStr(state.$self.FSFTPVersion & 0xffffffffL));
                    dumper.writeString(debugLevel, objectId, "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", text[0]);
                  }
                }
    // The server's version must also be enabled in FVersions. If it is not, sshVerError handles
    // the failure and parsing stops without reading any extensions.
    versionCheck: do {
                    int version = state.$self.FSFTPVersion;
                    if (version == 0) {
                      if ((short) (state.$self.FVersions & 2) != 2) {
                        $parseVersion$363$sshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 4;
                      break versionCheck;
                    }
                    if (version == 1) {
                      if ((short) (state.$self.FVersions & 2) != 2) {
                        $parseVersion$363$sshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 4;
                      break versionCheck;
                    }
                    if (version == 2) {
                      if ((short) (state.$self.FVersions & 4) != 4) {
                        $parseVersion$363$sshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 4;
                      break versionCheck;
                    }
                    if (version == 3) {
                      if ((short) (state.$self.FVersions & 8) != 8) {
                        $parseVersion$363$sshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 8;
                      break versionCheck;
                    }
                    if (version == 4) {
                      if ((short) (state.$self.FVersions & 16) != 16) {
                        $parseVersion$363$sshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 16;
                      break versionCheck;
                    }
                    if (version == 5) {
                      if ((short) (state.$self.FVersions & 32) != 32) {
                        $parseVersion$363$sshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 32;
                      break versionCheck;
                    }
                    if (version == 6) {
                      if ((short) (state.$self.FVersions & 64) != 64) {
                        $parseVersion$363$sshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 64;
                      break versionCheck;
                    }
                    // Any version above 6 is rejected here. The connection is closed before the
                    // extension loop is entered.
                    state.$self.doError(100, "Unsupported Protocol Version");
                    state.$self.doCloseConnection();
                    state.$self.FTunnelConnection.close(false);
                    break done;
    } while (false);
                // Unsigned compares: up to version 3 UTF-8 is used only when allowed for v3,
                // from version 4 on filenames are UTF-8 by default.
                if ((state.$self.FSFTPVersion ^ 0x80000000) <= -2147483645 && !state.$self.FUseUTF8OnV3) {
                  state.$self.FUseUTF8 = false;
                }
                // For versions 4 and up the filename charset is set to "utf8" before any extension
                // can change it.
                if ((state.$self.FSFTPVersion ^ 0x80000000) > -2147483645) {
                  state.$self.FExtendedProperties.setFilenameCharset("utf8");
                }
                // Extension pairs start right after the 4-byte version field.
                offset = 4;
              }
              catch (Exception e) {
                parseError = e;
                break parsing;
              }
            }
            catch (Throwable e) {
              failure = e;
              break failed;
            }
                    // Each pass reads one name/data pair. The loop only ends through a break,
                    // either after the final checks or through a failure.
                    while (true) {
                      try {
                        // A pair needs more than the 4 bytes of a length prefix. Once 4 or fewer
                        // bytes remain, the trailing bytes are ignored and the handshake is
                        // finalized.
                        if (length - offset > 4) {
                          extType = SBSSHUtils.readBuffer(packet, offset, length);
                          // Each field is a 4-byte length followed by its bytes. A 12-byte name
                          // moves offset forward by 16. A null result counts as empty and moves it
                          // by 4.
                          offset += 4 + ((extType != null) ? extType.length : 0);
                          extData = SBSSHUtils.readBuffer(packet, offset, length);
                          offset += 4 + ((extData != null) ? extData.length : 0);
                          // Names that match none of the branches below are skipped, and their
                          // data is not kept.
                          if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_NEWLINE) || SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE)) {
                            TElSftpNewlineExtension newlineExtension = new TElSftpNewlineExtension();
                            newlineExtension.setExtType(extType);
                            newlineExtension.setExtData(extData);
                            try {
                              // On success the extension object is owned by FExtendedProperties
                              // and FSFTPExt. If loading fails or throws, it is freed here, so it
                              // must not be used later.
                              if (newlineExtension.loadFromBuffer()) {
                                state.$self.FExtendedProperties.setNewlineExtension(newlineExtension);
                                state.$self.FExtendedProperties.setNewlineAvailable(true);
                                byte[] newline = newlineExtension.getNewline();
                                // This is the server's newline as advertised.
                                // adjustServerNewLineConvention may change it once all the
                                // extensions have been read.
                                state.$self.FNewLineConvention = newline;
                                state.$self.FSFTPExt.add_2(newlineExtension);
                              }
                              else {
                                Object[] freeArgs = {newlineExtension};
                                SBUtils.freeAndNil(freeArgs);
                                newlineExtension = (TElSftpNewlineExtension) freeArgs[0];
                              }
                            } catch (Exception exception) {
                              // When defaultExceptionHandler returns true, the error goes on up
                              // and ends in the outer handlers. Otherwise the extension is dropped
                              // and parsing continues.
                              if (SBBaseClasses.defaultExceptionHandler(exception, state.$self.getInternalObjectID())) {
                                throw exception;
                              }
                              Object[] freeArgs = {newlineExtension};
                              SBUtils.freeAndNil(freeArgs);
                              newlineExtension = (TElSftpNewlineExtension) freeArgs[0];
                            }
                          }
                          else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_SUPPORTED2) || SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_SUPPORTED)) {
                            TElSftpSupportedExtension supportedExtension = new TElSftpSupportedExtension();
                            supportedExtension.setExtType(extType);
                            supportedExtension.setExtData(extData);
                            try {
                              if (supportedExtension.loadFromBuffer()) {
                                state.$self.FExtendedProperties.setSupportedExtension(supportedExtension);
                                state.$self.FExtendedProperties.setSupportedAvailable(true);
                                state.$self.FSFTPExt.add_2(supportedExtension);
                              }
                              else {
                                Object[] freeArgs = {supportedExtension};
                                SBUtils.freeAndNil(freeArgs);
                                supportedExtension = (TElSftpSupportedExtension) freeArgs[0];
                              }
                            } catch (Exception exception) {
                              if (SBBaseClasses.defaultExceptionHandler(exception, state.$self.getInternalObjectID())) {
                                throw exception;
                              }
                              Object[] freeArgs = {supportedExtension};
                              SBUtils.freeAndNil(freeArgs);
                              supportedExtension = (TElSftpSupportedExtension) freeArgs[0];
                            }
                          }
                          else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_VERSIONS)) {
                            TElSftpVersionsExtension versionsExtension = new TElSftpVersionsExtension();
                            versionsExtension.setExtType(extType);
                            versionsExtension.setExtData(extData);
                            try {
                              if (versionsExtension.loadFromBuffer()) {
                                state.$self.FExtendedProperties.setVersionsExtension(versionsExtension);
                                state.$self.FExtendedProperties.setVersionsAvailable(true);
                                state.$self.FSFTPExt.add_2(versionsExtension);
                              }
                              else {
                                Object[] freeArgs = {versionsExtension};
                                SBUtils.freeAndNil(freeArgs);
                                versionsExtension = (TElSftpVersionsExtension) freeArgs[0];
                              }
                            } catch (Exception exception) {
                              if (SBBaseClasses.defaultExceptionHandler(exception, state.$self.getInternalObjectID())) {
                                throw exception;
                              }
                              Object[] freeArgs = {versionsExtension};
                              SBUtils.freeAndNil(freeArgs);
                              versionsExtension = (TElSftpVersionsExtension) freeArgs[0];
                            }
                            // The event can only fire when the versions list parsed. If loading
                            // failed, versionsExtension is already nil and is never read here.
                            if (state.$self.FExtendedProperties.getVersionsAvailable()) {
                              FpcBaseProcVarType procType = state.$self.FOnVersionSelect;
                              if (procType.method.code != null) {
                                // The default of 1 is passed in and used again if the handler
                                // returns a value that is not in FVersions.
                                state.$self.FSelectedVersion = 1;
                                TSBSftpVersionSelectEvent selectEvent = state.$self.FOnVersionSelect;
                                // the handler picks a version from the server's list
                                state.$self.FSelectedVersion = selectEvent.invoke(state.$self, versionsExtension.getVersions(), state.$self.FSelectedVersion);
                                // This is an AND with the enabled mask, so a result that shares no
                                // bit with FVersions falls back to 1.
                                if ((short) (state.$self.FVersions & state.$self.FSelectedVersion) == 0) {
                                  state.$self.FSelectedVersion = 1;
                                }
                              }
                            }
                          }
                          else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_FILENAME_CHARSET)) {
                            TElSftpFilenameCharsetExtension charsetExtension = new TElSftpFilenameCharsetExtension();
                            // This extension is never kept. It is freed in the finally block
                            // whether or not it applied.
                            try {
                              charsetExtension.setExtType(extType);
                              charsetExtension.setExtData(extData);
                              // the charset is only taken from version 6 on (unsigned compare)
                              if (charsetExtension.loadFromBuffer() && (state.$self.FSFTPVersion ^ 0x80000000) > -2147483643) {
                                // With UTF-8 in use, the charset stays "utf8" and the server's
                                // charset is only read.
                                if (!state.$self.FUseUTF8) {
                                  state.$self.FExtendedProperties.setFilenameCharset(charsetExtension.getCharset());
                                }
                                TElSftpFilenameTranslationExtension translationExtension = new TElSftpFilenameTranslationExtension();
                                // The server is told whether to translate filenames, matching the
                                // client's UTF-8 choice. The request goes out while the version
                                // packet is still being processed.
                                translationExtension.setDoTranslate(state.$self.FUseUTF8);
                                translationExtension.saveToBuffer();
                                try {
                                  state.$self.extensionCmd(SBUtils.stringOfBytes(translationExtension.getExtType()), translationExtension.getExtData());
                                }
                                finally {
                                  Object[] freeArgs = {translationExtension};
                                  SBUtils.freeAndNil(freeArgs);
                                  translationExtension = (TElSftpFilenameTranslationExtension) freeArgs[0];
                                }
                              }
                            }
                            finally {
                              Object[] freeArgs = {charsetExtension};
                              SBUtils.freeAndNil(freeArgs);
                              charsetExtension = (TElSftpFilenameCharsetExtension) freeArgs[0];
                            }
                          }
                          else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_VENDOR_ID)) {
                            TElSftpVendorIDExtension vendorIdExtension = new TElSftpVendorIDExtension();
                            // Charset settings must be set before loadFromBuffer so that the
                            // vendor strings are decoded with them.
                            vendorIdExtension.setUseUTF8(state.$self.FUseUTF8);
                            vendorIdExtension.setRemoteCharset(state.$self.FRemoteCharset);
                            vendorIdExtension.setExtType(extType);
                            vendorIdExtension.setExtData(extData);
                            try {
                              if (vendorIdExtension.loadFromBuffer()) {
                                state.$self.FExtendedProperties.setVendorIDExtension(vendorIdExtension);
                                state.$self.FExtendedProperties.setVendorIDAvailable(true);
                                state.$self.FSFTPExt.add_2(vendorIdExtension);
                              }
                              else {
                                Object[] freeArgs = {vendorIdExtension};
                                SBUtils.freeAndNil(freeArgs);
                                vendorIdExtension = (TElSftpVendorIDExtension) freeArgs[0];
                              }
                            } catch (Exception exception) {
                              if (SBBaseClasses.defaultExceptionHandler(exception, state.$self.getInternalObjectID())) {
                                throw exception;
                              }
                              Object[] freeArgs = {vendorIdExtension};
                              SBUtils.freeAndNil(freeArgs);
                              vendorIdExtension = (TElSftpVendorIDExtension) freeArgs[0];
                            }
                          }
                        }
                        else {
                        // This runs once, after the last extension, so the newline convention sees
                        // every extension the server sent.
                        $parseVersion$363$adjustServerNewLineConvention(state);
                        // Server detection needs the software name from the SSH layer. With any
                        // other SSH class, all the flags below keep their earlier values.
                        if (state.$self.FTunnelConnection.getTunnel().getTunnelList().getSSHClass() instanceof TElSSHClient) {
                          String serverSoftwareName = ((TElSSHClient) state.$self.FTunnelConnection.getTunnel().getTunnelList().getSSHClass()).getServerSoftwareName();
                          // stringIndexOf is 1-based, and a result below 1 means the text was not
                          // found, so each flag is true only when its marker occurs in the name.
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "OpenSSH") < 1) {
                            state.$self.FOpenSSHServer = false;
                          }
                          else {
                            state.$self.FOpenSSHServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "F-Secure") < 1) {
                            state.$self.FFSecureServer = false;
                          }
                          else {
                            state.$self.FFSecureServer = true;
                          }

                          // Any of the three markers _1.0, _6 or _7 sets this flag.
                          if ((SBStrUtils.stringIndexOf(serverSoftwareName, "WS_FTP-SSH_1.0") < 1) && (SBStrUtils.stringIndexOf(serverSoftwareName, "WS_FTP-SSH_6") < 1)) {
                            state.$self.FWSFTPServer5OrHigher = (SBStrUtils.stringIndexOf(serverSoftwareName, "WS_FTP-SSH_7") < 1) ? false : true;
                          }
                          else {
                            state.$self.FWSFTPServer5OrHigher = true;
                          }
                          // These two flags need an exact match of the whole name, not a
                          // substring.
                          if (SBStrUtils.compareStr("SSHD", serverSoftwareName) != 0) {
                            state.$self.FSSHDServer = false;
                          }
                          else {
                            state.$self.FSSHDServer = true;
                          }
                          if (SBStrUtils.compareStr("WinSSHD", serverSoftwareName) != 0) {
                            state.$self.FWinSSHDServer = false;
                          }
                          else {
                            state.$self.FWinSSHDServer = true;
                          }
                          // The marker is tested in both letter cases, since stringIndexOf is
                          // case-sensitive.
                          if ((SBStrUtils.stringIndexOf(serverSoftwareName, "sshlib Globalscape") < 1) && (SBStrUtils.stringIndexOf(serverSoftwareName, "sshlib GlobalSCAPE") < 1)) {
                            state.$self.FSshlibGlobalscapeServer = false;
                          }
                          else {
                            state.$self.FSshlibGlobalscapeServer = true;
                          }
                          // The leading space is part of the marker, so an "sshlib" at the very
                          // start of the name does not match.
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, " sshlib") < 1) {
                            state.$self.FPlainSshlibServer = false;
                          }
                          else {
                            state.$self.FPlainSshlibServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "sshlibSrSshServer") < 1) {
                            state.$self.FTitanMFTServer = false;
                          }
                          else {
                            state.$self.FTitanMFTServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "mod_sftp/0.9") < 1) {
                            state.$self.FModSftpServer = false;
                          }
                          else {
                            state.$self.FModSftpServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "OpenSSH_6.2p2+sftpfilecontrol-v1.3") < 1) {
                            state.$self.FChaseHPServer = false;
                          }
                          else {
                            state.$self.FChaseHPServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "Maverick_SSHD") < 1) {
                            state.$self.FMaverickServer = false;
                          }
                          else {
                            state.$self.FMaverickServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "CrushFTPSSHD") < 1) {
                            state.$self.FCrushFTPSSHDServer = false;
                          }
                          else {
                            state.$self.FCrushFTPSSHDServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "GoAnywhere6.") < 1) {
                            state.$self.FGoAnywhere6Server = false;
                          }
                          else {
                            state.$self.FGoAnywhere6Server = true;
                          }
                        }
                        // unsigned compare: only versions 1 to 6 open the connection
                        int biasedVersion = state.$self.FSFTPVersion ^ 0x80000000;
                        // Integer.MIN_VALUE is the biased form of 0, and -2147483641 is
                        // Integer.MIN_VALUE + 7.
                        if (biasedVersion <= Integer.MIN_VALUE || biasedVersion >= -2147483641) {
                          state.$self.doError(100, "Unsupported Protocol Version");
                          state.$self.doCloseConnection();
                          break done;
                        }
                        state.$self.doOpenConnection();
                        break done;
                        }
                        {
                          // This runs after every parsed pair. If no charset has been set yet and
                          // UTF-8 is in use, it defaults to "utf8".
                          String str = state.$self.FExtendedProperties.getFilenameCharset();
                          int lenStr = (str == null) ? 0 : str.length();
                          if ((lenStr == 0) && (state.$self.FUseUTF8)) {
                            state.$self.FExtendedProperties.setFilenameCharset("utf8");
                          }
                        }
                      }
                      catch (Exception e) {
                        parseError = e;
                        break parsing;
                      }
                      catch (Throwable e) {
                        failure = e;
                        break failed;
                      }
                    }
            }

            try {
              // A parse error that the default handler does not claim is reported as "Invalid
              // Packet" (code 101), and both the SFTP connection and the tunnel are closed.
              if (SBBaseClasses.defaultExceptionHandler(parseError, state.$self.getInternalObjectID())) {
                throw parseError;
              }
              state.$self.doError(101, "Invalid Packet");
              state.$self.doCloseConnection();
              state.$self.FTunnelConnection.close(false);
              break done;
            }
            catch (Throwable e) {
              failure = e;
            }
            }

            {
              byte[][] typeHolder = new byte[1][];
              system.fpc_initialize_array_dynarr(typeHolder, 0);
              typeHolder[0] = extType;
              SBUtils.releaseArray(typeHolder);
              extType = typeHolder[0];
              byte[][] dataHolder = new byte[1][];
              system.fpc_initialize_array_dynarr(dataHolder, 0);
              dataHolder[0] = extData;
              SBUtils.releaseArray(dataHolder);
              extData = dataHolder[0];
            }
            // failure is always set on this path, either by an outer catch or by the rethrow from
            // the parse handler.
            throw failure;
            }

            {
              byte[][] typeHolder = new byte[1][];
              system.fpc_initialize_array_dynarr(typeHolder, 0);
              typeHolder[0] = extType;
              SBUtils.releaseArray(typeHolder);
              extType = typeHolder[0];
              byte[][] dataHolder = new byte[1][];
              system.fpc_initialize_array_dynarr(dataHolder, 0);
              dataHolder[0] = extData;
              SBUtils.releaseArray(dataHolder);
              extData = dataHolder[0];
            }
        }
catch (Throwable t) {
  // Checked and unchecked throwables both leave through rethrow$, so the method declares no
  // checked exceptions.
  throw rethrow$(t);
}
    }
}
