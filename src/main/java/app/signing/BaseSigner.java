/*
 * Maps named text settings onto state held by the underlying security library and back again:
 * static flags, the shared dumper used for logging, the global cookie store, the HTTP user agent,
 * the OCSP hash algorithm and the built-in crypto provider options. applySetting and readSetting
 * are parallel dispatchers keyed on case-insensitive names, and both hand unknown names to the
 * parent class. The apply* helpers parse text into library state, and the get* helpers render that
 * state back in the same vocabulary, so a value that was read can be written back. Only
 * cookieCachingMode and listDelimiter belong to the instance; most other settings write static
 * fields of library classes. lookup splits a name=value list and passes it to resolveValue.
 */
package app.signing;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBCertValidator;
import obnorix.Base.SBCryptoProvBuiltInEx;
import obnorix.Base.SBDumper;
import obnorix.Base.SBOCSPClient;
import obnorix.Base.SBPublicKeyCrypto;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSocket;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBSymmetricCrypto;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltInCryptoProviderOptions;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBDumperFlushMode;
import obnorix.Base.TSBDumperRotationMode;
import obnorix.Base.TSBHardwareCryptoUsePolicy;
import obnorix.HTTPClient.SBHTTPSClient;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPCommon.SBCookieMgr;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLServer.SBSSLServer;

/**
 * The setting names handled here shadow the parent's. A name is passed to super only after every
 * branch here has failed to match.
 */
public class BaseSigner extends ConfigurableObject
{
	// 0 = off, 1 = local, 2 = global
	protected int cookieCachingMode;
	/**
	 * Set and read back unchanged through the "ListDelimiter" setting. The constructor starts it
	 * at ";".
	 */
	protected String listDelimiter;

	/// <summary>Specifies parameters for log files handling.</summary>
	protected void applyLogDestination(String value)
	{
		// When no dumper exists, the call returns at once, so the value is neither validated nor
		// stored.
		if (SBDumper.Dumper == null)
			return;
		try
		{
			// Semicolons are accepted as separators alongside commas, and the list is lowercased.
			// For example, " File; Console " becomes "file, console", and each token is trimmed
			// again in the loop.
			String lst = CoreUtils.trimString(SBStrUtils.stringReplace(value, ";", ","));
			lst = CoreUtils.toLowerCaseSafe(lst);
			// All four destinations are cleared first, so the list replaces the current set rather
			// than adding to it. An empty value or "none" therefore leaves every output switched
			// off.
			SBDumper.Dumper.setDumpToFile(false);
			SBDumper.Dumper.setDumpToConsole(false);
			SBDumper.Dumper.setDumpToSystemLog(false);
			SBDumper.Dumper.setDumpToDebugger(false);
			if (CoreUtils.isNullOrEmpty(lst) || (SBStrUtils.stringEquals(lst, "none", true)))
				return;
			String[] als = SBStrUtils.stringSplit(lst, ',', true);
			for (int i = 0; i < (als != null? als.length : 0); i++)
			{
				String s = als[i];
				s = CoreUtils.trimString(s);
				// An unknown token throws only after the earlier flags were cleared and the tokens
				// before it were applied. For example, "file,bogus" leaves only file output on.
				if (SBStrUtils.stringEquals(s, "file", true))
					SBDumper.Dumper.setDumpToFile(true);
				else if (SBStrUtils.stringEquals(s, "console", true))
					SBDumper.Dumper.setDumpToConsole(true);
				else if (SBStrUtils.stringEquals(s, "systemlog", true))
					SBDumper.Dumper.setDumpToSystemLog(true);
				else if (SBStrUtils.stringEquals(s, "debugger", true))
					SBDumper.Dumper.setDumpToDebugger(true);
				else
					throw new XmlSecurityException(1048580, "Invalid value");
			}
		}
		catch(Exception ex)
		{
			// Every exception from the block, including the invalid-token one thrown in the loop,
			// is routed through StreamUtils.wrapAndThrow rather than propagating directly.
			StreamUtils.wrapAndThrow(ex);
		}
	}

	protected void applyLogDetails(String value)
	{
		if (SBDumper.Dumper == null)
			return;
		try
		{
			String lst = CoreUtils.trimString(SBStrUtils.stringReplace(value, ";", ","));
			lst = CoreUtils.toLowerCaseSafe(lst);
			// Uses the same reset-then-enable scheme as the destinations, applied to all ten
			// inclusion flags, so omitted items end up off.
			SBDumper.Dumper.setIncludeTime(false);
			SBDumper.Dumper.setIncludeLevel(false);
			SBDumper.Dumper.setIncludePackage(false);
			SBDumper.Dumper.setIncludeModule(false);
			SBDumper.Dumper.setIncludeClass(false);
			SBDumper.Dumper.setIncludeMethod(false);
			SBDumper.Dumper.setIncludeThreadID(false);
			SBDumper.Dumper.setIncludeObjectID(false);
			SBDumper.Dumper.setIncludeContentType(false);
			SBDumper.Dumper.setIncludeContent(false);
			if (CoreUtils.isNullOrEmpty(lst) || SBStrUtils.stringEquals(lst, "none"))
				return;
			// "all" is recognised only as the whole value. Inside a list such as "time,all", it is
			// treated as an unknown token and throws.
			if (SBStrUtils.stringEquals(lst, "all"))
			{
				SBDumper.Dumper.setIncludeTime(true);
				SBDumper.Dumper.setIncludeLevel(true);
				SBDumper.Dumper.setIncludePackage(true);
				SBDumper.Dumper.setIncludeModule(true);
				SBDumper.Dumper.setIncludeClass(true);
				SBDumper.Dumper.setIncludeMethod(true);
				SBDumper.Dumper.setIncludeThreadID(true);
				SBDumper.Dumper.setIncludeObjectID(true);
				SBDumper.Dumper.setIncludeContentType(true);
				SBDumper.Dumper.setIncludeContent(true);
				return;
			}
			String[] als = SBStrUtils.stringSplit(lst, ',', true);
			for (int i = 0; i < (als != null? als.length : 0); i++)
			{
				String s = als[i];
				s = CoreUtils.trimString(s);
				if (SBStrUtils.stringEquals(s, "time", true))
					SBDumper.Dumper.setIncludeTime(true);
				else if (SBStrUtils.stringEquals(s, "level", true))
					SBDumper.Dumper.setIncludeLevel(true);
				else if (SBStrUtils.stringEquals(s, "package", true))
					SBDumper.Dumper.setIncludePackage(true);
				else if (SBStrUtils.stringEquals(s, "module", true))
					SBDumper.Dumper.setIncludeModule(true);
				else if (SBStrUtils.stringEquals(s, "class", true))
					SBDumper.Dumper.setIncludeClass(true);
				else if (SBStrUtils.stringEquals(s, "method", true))
					SBDumper.Dumper.setIncludeMethod(true);
				else if (SBStrUtils.stringEquals(s, "threadid", true))
					SBDumper.Dumper.setIncludeThreadID(true);
				else if (SBStrUtils.stringEquals(s, "objectid", true))
					SBDumper.Dumper.setIncludeObjectID(true);
				else if (SBStrUtils.stringEquals(s, "contenttype", true))
					SBDumper.Dumper.setIncludeContentType(true);
				else if (SBStrUtils.stringEquals(s, "content", true))
					SBDumper.Dumper.setIncludeContent(true);
				else
					throw new XmlSecurityException(1048580, "Invalid value");
			}
		}
		catch(Exception ex)
		{
			StreamUtils.wrapAndThrow(ex);
		}
	}

	protected void applyLogFilters(String value)
	{
		if (SBDumper.Dumper == null)
			return;
		try
		{
			String lst = CoreUtils.trimString(SBStrUtils.stringReplace(value, ";", ","));
			lst = CoreUtils.toLowerCaseSafe(lst);
			// Filters are replaced, not merged. Each trimmed, lowercased token is added as given,
			// with no validation and no removal of duplicates.
			SBDumper.Dumper.getFilters().clear();
			if (CoreUtils.isNullOrEmpty(lst))
				return;
			String[] als = SBStrUtils.stringSplit(lst, ',', true);
			for (int i = 0; i < (als != null? als.length : 0); i++)
			{
				String s = als[i];
				s = CoreUtils.trimString(s);
				SBDumper.Dumper.getFilters().add(s);
			}
		}
		catch(Exception ex)
		{
			StreamUtils.wrapAndThrow(ex);
		}
	}

	/**
	 * Unlike the list helpers, this method has no try block, so the invalid-value exception
	 * reaches the caller unwrapped. For example, " Debug " normalises to "debug" and selects
	 * ddlDebug, while an empty value selects ddlNone.
	 */
	protected void applyLogLevel(String value)
	{
		if (SBDumper.Dumper == null)
			return;
		// normalize
		value = CoreUtils.trimString(value);
		value = CoreUtils.toLowerCaseSafe(value);
		if (CoreUtils.isNullOrEmpty(value) || SBStrUtils.stringEquals(value, "none", true))
			SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlNone);
		else if (SBStrUtils.stringEquals(value, "fatal", true))
			SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlFatal);
		else if (SBStrUtils.stringEquals(value, "error", true))
			SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlError);
		else if (SBStrUtils.stringEquals(value, "warning", true))
			SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlWarning);
		else if (SBStrUtils.stringEquals(value, "info", true))
			SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlInfo);
		else if (SBStrUtils.stringEquals(value, "debug", true))
			SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlDebug);
		else if (SBStrUtils.stringEquals(value, "trace", true))
			SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlTrace);
		else
			throw new XmlSecurityException(1048580, "Invalid value");
	}

	/**
	 * Uses the same normalise-and-match pattern as the log level. An empty value or "none" selects
	 * no rotation.
	 */
	protected void applyLogRotationMode(String value)
	{
		if (SBDumper.Dumper == null)
			return;
		// normalize
		value = CoreUtils.trimString(value);
		value = CoreUtils.toLowerCaseSafe(value);
		if (CoreUtils.isNullOrEmpty(value) || SBStrUtils.stringEquals(value, "none", true))
			SBDumper.Dumper.setRotationMode(TSBDumperRotationMode.drmNoRotation);
		else if (SBStrUtils.stringEquals(value, "deleteolder", true))
			SBDumper.Dumper.setRotationMode(TSBDumperRotationMode.drmDeleteOlder);
		else if (SBStrUtils.stringEquals(value, "keepolder", true))
			SBDumper.Dumper.setRotationMode(TSBDumperRotationMode.drmKeepOlder);
		else
			throw new XmlSecurityException(1048580, "Invalid value");
	}

	/**
	 * An empty value or "none" maps to manual flushing rather than to a separate off state.
	 */
	protected void applyLogFlushMode(String value)
	{
		if (SBDumper.Dumper == null)
			return;
		// normalize
		value = CoreUtils.trimString(value);
		value = CoreUtils.toLowerCaseSafe(value);
		if (CoreUtils.isNullOrEmpty(value) || SBStrUtils.stringEquals(value, "none", true))
			SBDumper.Dumper.setFlushMode(TSBDumperFlushMode.dfmManual);
		else if (SBStrUtils.stringEquals(value, "immediate", true))
			SBDumper.Dumper.setFlushMode(TSBDumperFlushMode.dfmImmediateFlush);
		else if (SBStrUtils.stringEquals(value, "maxcount", true))
			SBDumper.Dumper.setFlushMode(TSBDumperFlushMode.dfmUponReachingMaxCount);
		else
			throw new XmlSecurityException(1048580, "Invalid value");
	}

	/**
	 * Loads the global cookie store from text. The text is the counterpart of what
	 * getGlobalCookies produces. With no global store, the value is ignored.
	 */
	protected void applyGlobalCookies(String value)
	{
		if (SBCookieMgr.GlobalCookies == null)
			return;
		byte[] ab = SBUtils.bytesOfString(value);
		TElMemoryStream ms = new TElMemoryStream();
		try
		{
			SBStreams.streamWrite(ms, ab);
			// The stream is rewound after writing so that loadFromStream reads from the first byte
			// instead of from the end of the data just written.
			SBStreams.setStreamPosition(ms, 0L);
			try
			{
				SBCookieMgr.GlobalCookies.loadFromStream(ms);
			}
			catch(Exception ex)
			{
				StreamUtils.wrapAndThrow(ex);
			}
		}
		finally
		{
			CoreUtils.ignore(ms);
		}
	}

	/**
	 * Matching is case-insensitive. A value other than "auto", "enable" or "disable" returns
	 * without changing anything, whereas the log helpers throw for unknown values.
	 */
	protected void applyHardwareCryptoUsePolicy(String value)
	{
		TElBuiltInCryptoProviderOptions prov = null;
		TSBHardwareCryptoUsePolicy pol;
		if (SBStrUtils.stringEquals(value, "auto", true))
		{
			TElCustomCryptoProviderOptions opt = SBCryptoProvBuiltInEx.builtInCryptoProviderEx().getOptions();
			if (opt instanceof TElBuiltInCryptoProviderOptions)
			{
				prov = (TElBuiltInCryptoProviderOptions)opt;
			}

			pol = TSBHardwareCryptoUsePolicy.hcupAuto;
		}
		else if (SBStrUtils.stringEquals(value, "enable", true))
		{
			TElCustomCryptoProviderOptions opt = SBCryptoProvBuiltInEx.builtInCryptoProviderEx().getOptions();
			if (opt instanceof TElBuiltInCryptoProviderOptions)
			{
				prov = (TElBuiltInCryptoProviderOptions)opt;
			}

			pol = TSBHardwareCryptoUsePolicy.hcupEnable;
		}
		else if (SBStrUtils.stringEquals(value, "disable", true))
		{
			TElCustomCryptoProviderOptions opt = SBCryptoProvBuiltInEx.builtInCryptoProviderEx().getOptions();
			if (opt instanceof TElBuiltInCryptoProviderOptions)
			{
				prov = (TElBuiltInCryptoProviderOptions)opt;
			}

			pol = TSBHardwareCryptoUsePolicy.hcupDisable;
		}
		else
		{
			return;
		}

		prov.setHardwareCryptoUsePolicy(pol);
	}

	/**
	 * This implementation resolves nothing and returns null. lookup hands it the trimmed name and
	 * the parsed pairs.
	 */
	protected String resolveValue(String Name, HostEntryList Values)
	{
		return null;
	}

	/// <summary>Used to apply settings.</summary>
	@Override
	protected void applySetting(String name, String value)
	{
		// Boolean and integer settings pass through validateBoolean or validateInt before being
		// stored, and text settings go through asText. Each name's branch mirrors the branch of
		// the same name in readSetting.
		if (CoreUtils.equalsIgnoreCaseNullable(name, "UseSharedSystemStorages"))
			SBCertValidator.G_UseSharedSystemStorages = ValueConverter.INSTANCE.validateBoolean(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreExpiredMSCTLSigningCert"))
			SBCertValidator.G_IgnoreExpiredMSCTLSigningCert = ValueConverter.INSTANCE.validateBoolean(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CheckKeyIntegrityBeforeUse"))
			SBPublicKeyCrypto.G_CheckKeyIntegrityBeforeUse = ValueConverter.INSTANCE.validateBoolean(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseSystemRandom"))
			SBRandom.G_UseSystemRandom = ValueConverter.INSTANCE.validateBoolean(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "DefDeriveKeyIterations"))
			SBSymmetricCrypto.G_DefDeriveKeyIterations = ValueConverter.INSTANCE.validateInt(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "EnableClientSideSSLFFDHE"))
			SBSSLCommon.sslEnvironment().setEnableClientSideFFDHE(ValueConverter.INSTANCE.validateBoolean(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "MaxASN1BufferLength"))
			SBASN1Tree.G_MaxASN1BufferLength = ValueConverter.INSTANCE.validateInt(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "MaxASN1TreeDepth"))
			SBASN1Tree.G_MaxASN1TreeDepth = ValueConverter.INSTANCE.validateInt(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "ASN1UseGlobalTagCache"))
			SBASN1Tree.G_ASN1UseGlobalTagCache = ValueConverter.INSTANCE.validateBoolean(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "ListDelimiter"))
			listDelimiter = ValueConverter.INSTANCE.asText(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "ServerSSLDHKeyLength"))
			SBSSLServer.G_SSLDHKeyLength = ValueConverter.INSTANCE.validateInt(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "HardwareCryptoUsePolicy"))
			applyHardwareCryptoUsePolicy(ValueConverter.INSTANCE.asText(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "HttpUserAgent"))
			SBHTTPSClient.httpSetUserAgent(ValueConverter.INSTANCE.asText(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CookieCaching"))
			setCookieCaching(ValueConverter.INSTANCE.asText(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "GlobalCookies"))
			applyGlobalCookies(ValueConverter.INSTANCE.asText(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogFile"))
			SBDumper.Dumper.setDumpFile(ValueConverter.INSTANCE.asText(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogDestination"))
			applyLogDestination(ValueConverter.INSTANCE.asText(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogDetails"))
			applyLogDetails(ValueConverter.INSTANCE.asText(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogLevel"))
			applyLogLevel(ValueConverter.INSTANCE.asText(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogRotationMode"))
			applyLogRotationMode(ValueConverter.INSTANCE.asText(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogFlushMode"))
			applyLogFlushMode(ValueConverter.INSTANCE.asText(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogMaxEventCount"))
		{
			// Without a dumper, the value is not even validated.
			if (SBDumper.Dumper != null)
				SBDumper.Dumper.setMaxEventCount(ValueConverter.INSTANCE.validateInt(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogFilters"))
			applyLogFilters(ValueConverter.INSTANCE.asText(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "OCSPHashAlgorithm"))
		{
			String ohash = ValueConverter.INSTANCE.asText(value);
			// The configured name is converted to an algorithm code by HashAlgorithms. readSetting
			// converts it back with hashAlgorithmName.
			SBOCSPClient.setOCSPHashAlgorithm (HashAlgorithms.digestAlgorithmCode(ohash));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseOwnDNSResolver"))
			SBSocket.G_UseOwnDNSResolver = ValueConverter.INSTANCE.validateBoolean(value);
		else
			super.applySetting(name, value);
	}

	protected void applyCookieManager(TElHTTPSClient httpsCli)
	{
		if (httpsCli == null)
			return;
		// Only mode 2 attaches the shared global cookie store to the client. Every other mode sets
		// the cookie manager to null.
		httpsCli.setCookieManager((cookieCachingMode == 2)? SBCookieMgr.GlobalCookies : null);
	}

	/// <summary>Used to extract values of configurable properties.</summary>
	@Override
	protected String readSetting(String name)
	{
		// Mirrors applySetting name for name. Integer fields are rendered through formatLong, and
		// string-valued settings come from the get* helpers.
		if (CoreUtils.equalsIgnoreCaseNullable(name, "UseSharedSystemStorages"))
			return ValueConverter.INSTANCE.formatBoolean(SBCertValidator.G_UseSharedSystemStorages);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreExpiredMSCTLSigningCert"))
			return ValueConverter.INSTANCE.formatBoolean(SBCertValidator.G_IgnoreExpiredMSCTLSigningCert);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CheckKeyIntegrityBeforeUse"))
			return ValueConverter.INSTANCE.formatBoolean(SBPublicKeyCrypto.G_CheckKeyIntegrityBeforeUse);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseSystemRandom"))
			return ValueConverter.INSTANCE.formatBoolean(SBRandom.G_UseSystemRandom);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "DefDeriveKeyIterations"))
			return ValueConverter.INSTANCE.formatLong(SBSymmetricCrypto.G_DefDeriveKeyIterations);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "EnableClientSideSSLFFDHE"))
			return ValueConverter.INSTANCE.formatBoolean(SBSSLCommon.sslEnvironment().getEnableClientSideFFDHE());
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "MaxASN1BufferLength"))
			return ValueConverter.INSTANCE.formatLong(SBASN1Tree.G_MaxASN1BufferLength);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "MaxASN1TreeDepth"))
			return ValueConverter.INSTANCE.formatLong(SBASN1Tree.G_MaxASN1TreeDepth);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "ASN1UseGlobalTagCache"))
			return ValueConverter.INSTANCE.formatBoolean(SBASN1Tree.G_ASN1UseGlobalTagCache);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "ListDelimiter"))
			return ValueConverter.INSTANCE.asIs(listDelimiter);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "ServerSSLDHKeyLength"))
			return ValueConverter.INSTANCE.formatLong(SBSSLServer.G_SSLDHKeyLength);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "HardwareCryptoUsePolicy"))
			return ValueConverter.INSTANCE.asIs(getHardwareCryptoUsePolicy());
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "HttpUserAgent"))
			return ValueConverter.INSTANCE.asIs(SBHTTPSClient.httpGetUserAgent());
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CookieCaching"))
			return ValueConverter.INSTANCE.asIs(getCookieCachingMode());
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "GlobalCookies"))
			return ValueConverter.INSTANCE.asIs(getGlobalCookies());
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogFile"))
			return ValueConverter.INSTANCE.asIs(SBDumper.Dumper.getDumpFile());
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogDestination"))
			return ValueConverter.INSTANCE.asIs(getLogDestination());
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogDetails"))
			return ValueConverter.INSTANCE.asIs(getLogDetails());
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogLevel"))
			return ValueConverter.INSTANCE.asIs(getLogLevel());
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogRotationMode"))
			return ValueConverter.INSTANCE.asIs(getLogRotationMode());
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogFlushMode"))
			return ValueConverter.INSTANCE.asIs(getLogFlushMode());
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogMaxEventCount"))
			return (SBDumper.Dumper != null)? ValueConverter.INSTANCE.formatLong(SBDumper.Dumper.getMaxEventCount()) : ValueConverter.INSTANCE.formatLong(0L);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "LogFilters"))
			return ValueConverter.INSTANCE.asIs(getLogFilters());
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "OCSPHashAlgorithm"))
		{
			return ValueConverter.INSTANCE.asIs(HashAlgorithms.hashAlgorithmName(SBOCSPClient.getOCSPHashAlgorithm()));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseOwnDNSResolver"))
			return ValueConverter.INSTANCE.formatBoolean(SBSocket.G_UseOwnDNSResolver);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "ProductVersion"))
			return ValueConverter.INSTANCE.asIs("20.0.8385.0");
		else
			return super.readSetting(name);
	}

	/// <summary>Specifies parameters for log files handling.</summary>
	protected String getLogDestination()
	{
		// Builds a comma-joined list in the fixed order file, console, systemlog, debugger, adding
		// a comma only when something precedes the item. For example, console plus debugger gives
		// "console,debugger". No outputs gives "", which applyLogDestination treats like "none".
		if (SBDumper.Dumper == null)
			return "";
		String res = "";
		if (SBDumper.Dumper.getDumpToFile())
			res = "file";
		if (SBDumper.Dumper.getDumpToConsole())
		{
			if (!CoreUtils.isNullOrEmpty(res))
				res = res + ",";
			res = res + "console";
		}
		if (SBDumper.Dumper.getDumpToSystemLog())
		{
			if (!CoreUtils.isNullOrEmpty(res))
				res = res + ",";
			res = res + "systemlog";
		}
		if (SBDumper.Dumper.getDumpToDebugger())
		{
			if (!CoreUtils.isNullOrEmpty(res))
				res = res + ",";
			res = res + "debugger";
		}
		return res;
	}

	/**
	 * Uses the same joining scheme over the ten inclusion flags. With every flag on, it returns
	 * the full list rather than "all", which applyLogDetails also accepts token by token.
	 */
	protected String getLogDetails()
	{
		if (SBDumper.Dumper == null)
			return "";
		String res = "";
		if (SBDumper.Dumper.getIncludeTime())
			res = "time";
		if (SBDumper.Dumper.getIncludeLevel())
		{
			if (!CoreUtils.isNullOrEmpty(res))
				res = res + ",";
			res = res + "level";
		}
		if (SBDumper.Dumper.getIncludePackage())
		{
			if (!CoreUtils.isNullOrEmpty(res))
				res = res + ",";
			res = res + "package";
		}
		if (SBDumper.Dumper.getIncludeModule())
		{
			if (!CoreUtils.isNullOrEmpty(res))
				res = res + ",";
			res = res + "module";
		}
		if (SBDumper.Dumper.getIncludeClass())
		{
			if (!CoreUtils.isNullOrEmpty(res))
				res = res + ",";
			res = res + "class";
		}
		if (SBDumper.Dumper.getIncludeMethod())
		{
			if (!CoreUtils.isNullOrEmpty(res))
				res = res + ",";
			res = res + "method";
		}
		if (SBDumper.Dumper.getIncludeThreadID())
		{
			if (!CoreUtils.isNullOrEmpty(res))
				res = res + ",";
			res = res + "threadid";
		}
		if (SBDumper.Dumper.getIncludeObjectID())
		{
			if (!CoreUtils.isNullOrEmpty(res))
				res = res + ",";
			res = res + "objectid";
		}
		if (SBDumper.Dumper.getIncludeContentType())
		{
			if (!CoreUtils.isNullOrEmpty(res))
				res = res + ",";
			res = res + "contenttype";
		}
		if (SBDumper.Dumper.getIncludeContent())
		{
			if (!CoreUtils.isNullOrEmpty(res))
				res = res + ",";
			res = res + "content";
		}
		return res;
	}

	protected String getLogFilters()
	{
		// Joins the filters with commas. A null entry contributes nothing but still keeps its
		// separator, so ["a", null, "b"] gives "a,,b".
		if ((SBDumper.Dumper == null) || (SBDumper.Dumper.getFilters().getCount() == 0))
			return "";
		String res = SBDumper.Dumper.getFilters().getString(0);
		int count = SBDumper.Dumper.getFilters().getCount();
		for (int i = 1; i < count; i++)
		{
			String prefix = (res != null) ? res.concat(",") : ",";
			String part = SBDumper.Dumper.getFilters().getString(i);
			res = (part == null) ? prefix : prefix.concat(part);
		}
		return res;
	}

	protected String getLogLevel()
	{
		// Reports "none" both when no dumper exists and for any level not listed below, such as
		// ddlNone itself.
		if (SBDumper.Dumper == null)
			return "none";
		TSBDumperDetailLevel level = SBDumper.Dumper.getLevel();
		if (level == TSBDumperDetailLevel.ddlFatal)
			return "fatal";
		else if (level == TSBDumperDetailLevel.ddlError)
			return "error";
		else if (level == TSBDumperDetailLevel.ddlWarning)
			return "warning";
		else if (level == TSBDumperDetailLevel.ddlInfo)
			return "info";
		else if (level == TSBDumperDetailLevel.ddlDebug)
			return "debug";
		else if (level == TSBDumperDetailLevel.ddlTrace)
			return "trace";
		else
			return "none";
	}

	protected String getLogRotationMode()
	{
		// Any mode other than the two listed is reported as "none", which applyLogRotationMode
		// maps back to no rotation.
		if (SBDumper.Dumper == null)
			return "none";
		TSBDumperRotationMode mode = SBDumper.Dumper.getRotationMode();
		if (mode == TSBDumperRotationMode.drmDeleteOlder)
			return "deleteolder";
		else if (mode == TSBDumperRotationMode.drmKeepOlder)
			return "keepolder";
		else
			return "none";
	}

	protected String getLogFlushMode()
	{
		// Manual flushing is reported as "none", the same word applyLogFlushMode maps back to
		// manual.
		if (SBDumper.Dumper == null)
			return "none";
		TSBDumperFlushMode mode = SBDumper.Dumper.getFlushMode();
		if (mode == TSBDumperFlushMode.dfmImmediateFlush)
			return "immediate";
		else if (mode == TSBDumperFlushMode.dfmUponReachingMaxCount)
			return "maxcount";
		else
			return "none";
	}

	protected String getCookieCachingMode()
	{
		// Any field value outside 0 to 2 yields an empty string.
		switch (cookieCachingMode)
		{
			case 0:
				return "off";
			case 1:
				return "local";
			case 2:
				return "global";
			default:
				return CoreUtils.emptyString();
		}
	}

	/**
	 * Serializes the global store into a memory stream and turns the bytes into text with
	 * stringOfBytes, the counterpart of bytesOfString in applyGlobalCookies. With no store, it
	 * returns an empty string.
	 */
	protected String getGlobalCookies()
	{
		String res = CoreUtils.emptyString();
		if (SBCookieMgr.GlobalCookies == null)
			return res;
		TElMemoryStream ms = new TElMemoryStream();
		try
		{
			byte[] ab = null;
			SBCookieMgr.GlobalCookies.saveToStream(ms);
			ab = SBStreams.streamReadAll(ms);
			res = SBUtils.stringOfBytes(ab);
		}
		finally
		{
			CoreUtils.ignore(ms);
		}
		return res;
	}

	/**
	 * A policy other than the three named ones is reported as an empty string.
	 */
	protected String getHardwareCryptoUsePolicy()
	{
		TElCustomCryptoProviderOptions opt = SBCryptoProvBuiltInEx.builtInCryptoProviderEx().getOptions();
		TElBuiltInCryptoProviderOptions prov = (opt instanceof TElBuiltInCryptoProviderOptions)? (TElBuiltInCryptoProviderOptions)opt : null;
		TSBHardwareCryptoUsePolicy pol = prov.getHardwareCryptoUsePolicy();
		if (pol == TSBHardwareCryptoUsePolicy.hcupAuto)
			return "auto";
		else if (pol == TSBHardwareCryptoUsePolicy.hcupEnable)
			return "enable";
		else if (pol == TSBHardwareCryptoUsePolicy.hcupDisable)
			return "disable";
		else
			return "";
	}

	/**
	 * Matching is case-insensitive. Only "off" and "global" are accepted, storing 0 and 2
	 * respectively; any other text throws and leaves the field unchanged.
	 */
	protected void setCookieCaching(String value)
	{
		if (SBStrUtils.stringEqualsIgnoreCase(value, "off"))
			cookieCachingMode = 0;
		else if (SBStrUtils.stringEqualsIgnoreCase(value, "global"))
			cookieCachingMode = 2;
		else
			throw new XmlSecurityException(1048580, "Invalid value");
	}

	/// <summary>Parses semicolon-separated name=value pairs and resolves the value for the given name.</summary>
	@Override
	public String lookup(String pref, String input)
	{
		// Splits the input on ';', then splits each piece at its first '='. The name part is
		// trimmed; the value is kept as it follows the '=', untrimmed. A piece without '=' is
		// stored under an empty name, so "a=1;x" yields the entry "a" and an entry with an empty
		// name holding "x".
		String result;
		HostEntryList args = new HostEntryList();
		try
		{
			String[] als;
			String s;
			int p;
			String arg;
			String val;
			if (!CoreUtils.isNullOrEmpty(input))
			{
				als = CoreUtils.splitChar(input, ';', true);
				for (int i = 0; i < ((als != null) ? als.length : 0); i++)
				{
					s = als[i];
					p = CoreUtils.indexOf(s, "=");
					// indexOf reports "not found" as a value below baseIndex, so this test
					// separates bare values from name=value pieces.
					if (p < CoreUtils.baseIndex())
						args.addEntry(CoreUtils.emptyString(), s);
					else
					{
						arg = CoreUtils.trimString(CoreUtils.substring(s, CoreUtils.baseIndex(), p - CoreUtils.baseIndex()));
						val = CoreUtils.substringFrom(s, p + 1);
						args.addEntry(arg, val);
					}
				}
			}
			// The requested name is trimmed the same way as the parsed names before resolveValue
			// receives it.
			arg = CoreUtils.trimString(pref);
			result = resolveValue(arg, args);
		}
		finally
		{
			CoreUtils.ignore(args);
		}
		return result;
	}

// inner types
	public static class ValueConverter extends ConfigurableObject.ValueConverter
	{
		/**
		 * A single shared converter serves every apply and read branch. The protected constructor
		 * keeps it from being created elsewhere except by subclasses.
		 */
		public static final BaseSigner.ValueConverter INSTANCE = new BaseSigner.ValueConverter();

		protected ValueConverter()
		{
		}
	}

// constructors
	public BaseSigner(Object owner, Object target)
	{
		// The parent constructor runs first, then the defaults are set: cookie caching off and ";"
		// as the list delimiter.
		super(owner, target);
		cookieCachingMode = 0;
		listDelimiter = ";";
	}

}
