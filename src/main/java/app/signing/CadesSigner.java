/*
 * Keeps the options of a CAdES signer in two places. Certificate, revocation, offline,
 * lenient-mode and connection settings live in the Session engine and are reached through
 * delegating getters and setters. Timestamp, reference and CMS options live in fields of this
 * class. applySetting and readSetting expose both through one case-insensitive name lookup: the
 * engine is asked first, then a fixed list of names is checked, and the superclass handles the
 * rest. CMS options are kept as bits in two masks written by setFlag. When the library prepares a
 * certificate validator, the engine configures it; when validation finishes, the result codes and
 * the log are copied back into the engine, where the validation getters read them.
 */
package app.signing;

/**
 * Wraps a Session engine and receives the CAdES processor's before-sign,
 * before-validation-timestamp and certificate-validator events, turning them into overridable
 * hooks.
 */
public class CadesSigner extends BaseSigner implements obnorix.PKI.TSBCAdESBeforeAddValidationTimestampEvent.Callback, obnorix.PKI.TSBCAdESBeforeSignEvent.Callback, obnorix.PKI.TSBCAdESCertValidatorFinishedEvent.Callback, obnorix.PKI.TSBCAdESCertValidatorPreparedEvent.Callback {
	/**
	 * Log text of the most recently finished validator only; the finished callback overwrites it
	 * each time, whereas getValidationLog reads the engine's log, which keeps growing.
	 */
	protected java.lang.String validationLog;
	/**
	 * Backing store for every certificate list and for the revocation, offline, lenient-mode and
	 * connection settings; the public getters and setters below only forward to it, and the
	 * prepared callback hands each validator to its configureValidator.
	 */
	protected app.signing.Session engine;
	/**
	 * These option fields are set only through applySetting and read back through readSetting;
	 * their defaults are assigned in the constructor.
	 */
	protected boolean deepTimestampValidation;
	protected boolean deepCountersignatureValidation;
	protected boolean allowPartialValidation;
	protected boolean skipTimestampedSignatures;
	protected boolean reportInvalidTimestamps;
	protected boolean addSigningCertReference;
	protected boolean addIrrevocableCertReferences;
	protected boolean addAllUsedCertsAndRevInfo;
	protected boolean useArchivalTimestampV3;
	/**
	 * In-memory certificate store, created empty for each signer.
	 */
	protected obnorix.Base.TElMemoryCertStorage certStorage;
	protected boolean useUndefSize;
	protected boolean suppressValuesInC;
	/**
	 * Free-text timestamp request options; both start empty, are stored through asText and are
	 * returned through asIs.
	 */
	protected java.lang.String tspHashAlgorithm;
	protected java.lang.String tspReqPolicy;
	/**
	 * CMS option bits the caller explicitly turned on; optionClearFlags holds the bits explicitly
	 * turned off. Both masks start at 0, so a bit found in neither mask was never set through
	 * applySetting.
	 */
	protected int optionFlags;
	protected int optionClearFlags;
	/**
	 * Creates the engine first because the later setters and readers delegate to it, then assigns
	 * the option defaults, and finally initializes the shared Registry instance, which happens on
	 * every construction.
	 */
	public CadesSigner(java.lang.Object owner, java.lang.Object target){
		super(owner, target);
		this.engine = new app.signing.Session();
		// Result caching is switched off on the engine for this signer.
		this.engine.setCacheValidationResults(false);
		this.deepTimestampValidation = true;
		this.deepCountersignatureValidation = true;
		this.allowPartialValidation = false;
		this.skipTimestampedSignatures = true;
		this.reportInvalidTimestamps = true;
		this.addSigningCertReference = false;
		this.addIrrevocableCertReferences = false;
		this.addAllUsedCertsAndRevInfo = false;
		this.useArchivalTimestampV3 = true;
		this.certStorage = new obnorix.Base.TElMemoryCertStorage(null);
		this.useUndefSize = true;
		this.suppressValuesInC = false;
		this.tspHashAlgorithm = "";
		this.tspReqPolicy = "";
		this.optionFlags = 0;
		this.optionClearFlags = 0;
		app.signing.Registry.getInstance().initialize();
	}
	/**
	 * The revocation check mode is held by the engine; this returns its value unchanged.
	 */
	public int getRevocationCheck(){
		return this.engine.getRevocationCheck();
	}
	// a flag is kept either in the set mask or in the cleared mask, never in both
	protected void setFlag(int flag, boolean enabled){
		if (enabled)
		{
			this.optionFlags = this.optionFlags | flag;
			this.optionClearFlags = this.optionClearFlags & ~flag;
		}
		else
		{
			this.optionClearFlags = this.optionClearFlags | flag;
			this.optionFlags = this.optionFlags & ~flag;
		}
	}
	public void setKnownCRLs(app.signing.CrlList source){
		this.engine.setCrlList(source);
	}
	public void setBlockedCertificates(app.signing.CertificateWrapperList source){
		this.engine.setBlockedCertificates(source);
	}
	public void setKnownOCSPs(app.signing.OcspResponseList source){
		this.engine.setOcspResponses(source);
	}
	/**
	 * Turns each name/blob entry of source into one attribute at the same index: the name is
	 * parsed as an OID string, and the blob is added to that attribute's value list. With clear
	 * set, the attributes are emptied first; a null source leaves them as they are after that
	 * step.
	 */
	protected void fillAttributeList(app.signing.SshKeyBlobList source, obnorix.Base.TElPKCS7Attributes attributes, boolean clear){
		if (clear)
		{
			attributes.clear();
		}
		if (source != null)
		{
			// The target is resized to the source count before the loop, so setAttribute and
			// getValue can address indexes 0 through count - 1.
			attributes.setCount(source.count());
			int count = source.count();
			int start = 0;
			// The guard keeps the do-while from running once on an empty source; with count 2 the
			// loop fills indexes 0 and 1 and stops when index reaches 2.
			if (count - 1 >= 0)
			{
				int index = start;
				do
				{
					attributes.setAttribute(index, obnorix.Base.SBStrUtils.strToOID(source.getKeyAt(index).getName()));
					attributes.getValue(index).add(source.getKeyAt(index).getKeyBlob());
					index = index + 1;
				}
				while(index != count);
			}
		}
	}
	/**
	 * Empty hook for subclasses to override; this class gives it no behavior.
	 */
	protected void reportTLSShutdown(java.lang.String host){
	}
	@Override
	protected void applySetting(java.lang.String name, java.lang.String value){
		if (this.engine.isKnownProperty(name))
		{
			this.engine.setConfigProperty(name, value);
		}
		else
			if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreChainValidationErrors"))
			{
				// This option has no field here; it sets the engine's lenient mode, so readSetting
				// and isIgnoreChainValidationErrors read it back from the engine.
				this.setIgnoreChainValidationErrors(app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
			}
			else
				if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "DeepTimestampValidation"))
				{
					this.deepTimestampValidation = app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value);
				}
				else
					if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "DeepCountersignatureValidation"))
					{
						this.deepCountersignatureValidation = app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value);
					}
					else
						if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "AllowPartialValidationInfo"))
						{
							this.allowPartialValidation = app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value);
						}
						else
							if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "SkipValidationTimestampedSignatures"))
							{
								this.skipTimestampedSignatures = app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value);
							}
							else
								if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "ReportInvalidTimestamps"))
								{
									this.reportInvalidTimestamps = app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value);
								}
								else
									if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "AddReferenceToSigningCert"))
									{
										this.addSigningCertReference = app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value);
									}
									else
										if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "AddReferencesToIrrevocableCerts"))
										{
											this.addIrrevocableCertReferences = app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value);
										}
										else
											if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "AddReferencesToAllUsedCertsAndRevInfo"))
											{
												this.addAllUsedCertsAndRevInfo = app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value);
											}
											else
												if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "UseArchivalTimestampV3"))
												{
													this.useArchivalTimestampV3 = app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value);
												}
												else
													if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertMessageDigests"))
													{
														// Each CmsOpt name maps to one CMS option bit.
														// Through setFlag, true moves the bit into
														// optionFlags and false moves it into
														// optionClearFlags.
														this.setFlag(obnorix.PKI.SBCMS.csoInsertMessageDigests, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
													}
													else
														if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertSigningTime"))
														{
															this.setFlag(obnorix.PKI.SBCMS.csoInsertSigningTime, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
														}
														else
															if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertContentType"))
															{
																this.setFlag(obnorix.PKI.SBCMS.csoInsertContentType, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
															}
															else
																if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGeneralizedTimeFormat"))
																{
																	this.setFlag(obnorix.PKI.SBCMS.csoUseGeneralizedTimeFormat, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																}
																else
																	if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToMessage"))
																	{
																		this.setFlag(obnorix.PKI.SBCMS.csoIncludeCertToMessage, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																	}
																	else
																		if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToAttributes"))
																		{
																			this.setFlag(obnorix.PKI.SBCMS.csoIncludeCertToAttributes, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																		}
																		else
																			if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptImzagerMIMCompatibility"))
																			{
																				this.setFlag(obnorix.PKI.SBCMS.csoImzagerMIMCompatibility, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																			}
																			else
																				if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptForceSigningCertificateV2Usage"))
																				{
																					this.setFlag(obnorix.PKI.SBCMS.csoForceSigningCertificateV2Usage, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																				}
																				else
																					if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptAnnexKArchiveTimestampV2Mode"))
																					{
																						this.setFlag(obnorix.PKI.SBCMS.csoAnnexKArchiveTimestampV2Mode, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																					}
																					else
																						if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptDigitPADSSCompatibility"))
																						{
																							this.setFlag(obnorix.PKI.SBCMS.csoDigitPADSSCompatibility, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																						}
																						else
																							if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptCompareRDNAsStrings"))
																							{
																								this.setFlag(obnorix.PKI.SBCMS.csoCompareRDNAsStrings, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																							}
																							else
																								if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIgnoreDERReqInArchiveTimestamps"))
																								{
																									this.setFlag(obnorix.PKI.SBCMS.csoIgnoreDERReqInArchiveTimestamps, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																								}
																								else
																									if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptSkipEnvContentInfoOnSigArchival"))
																									{
																										this.setFlag(obnorix.PKI.SBCMS.csoSkipEnvContentInfoOnSigArchival, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																									}
																									else
																										if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGenericSigAlgorithmOIDs"))
																										{
																											this.setFlag(obnorix.PKI.SBCMS.csoUseGenericSigAlgorithmOIDs, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																										}
																										else
																											if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUsePlainContentForTimestampHashes"))
																											{
																												this.setFlag(obnorix.PKI.SBCMS.csoUsePlainContentForTimestampHashes, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																											}
																											else
																												if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseATSHashIndexV1"))
																												{
																													this.setFlag(obnorix.PKI.SBCMS.csoUseATSHashIndexV1, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																												}
																												else
																													if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptCheckATSHashIndexElements"))
																													{
																														this.setFlag(obnorix.PKI.SBCMS.csoCheckATSHashIndexElements, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																													}
																													else
																														if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptDEREncodeContentForATSv2"))
																														{
																															this.setFlag(obnorix.PKI.SBCMS.csoDEREncodeContentForATSv2, app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value));
																														}
																														else
																															if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "UseUndefSize"))
																															{
																																this.useUndefSize = app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value);
																															}
																															else
																																if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "SuppressValuesInC"))
																																{
																																	this.suppressValuesInC = app.signing.CadesSigner.DefaultOptions.instance.validateBoolean(value);
																																}
																																else
																																	if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "TspHashAlgorithm"))
																																	{
																																		this.tspHashAlgorithm = app.signing.CadesSigner.DefaultOptions.instance.asText(value);
																																	}
																																	else
																																		if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "TspReqPolicy"))
																																		{
																																			this.tspReqPolicy = app.signing.CadesSigner.DefaultOptions.instance.asText(value);
																																		}
																																		else
																																			super.applySetting(name, value);
	}
	/**
	 * Empty hook; the abort array is passed through so that an override can write to it.
	 */
	protected void reportTLSEstablished(java.lang.String host, java.lang.String version, java.lang.String ciphersuite, byte[] connectionId, boolean[] abort){
	}
	protected void reportTLSHandshake(java.lang.String host, boolean[] abort){
	}
	/**
	 * Reverse of fillAttributeList: each attribute becomes a new entry whose name is the
	 * attribute's OID as text. Entries are appended with addAndIndex, so with clear false the
	 * target keeps its old entries and gains the new ones, and a null attribute set adds nothing.
	 * Any values after the first one of an attribute are not carried over, so a round trip through
	 * fillAttributeList keeps one value per attribute.
	 */
	protected void copyAttributesTo(obnorix.Base.TElPKCS7Attributes attributes, app.signing.SshKeyBlobList target, boolean clear){
		if (clear)
		{
			target.clear();
		}
		if (attributes != null)
		{
			int count = attributes.getCount();
			int start = 0;
			if (count - 1 >= 0)
			{
				int index = start;
				do
				{
					app.signing.SshKeyBlob entry = new app.signing.SshKeyBlob();
					// oidToStr renders the attribute's OID as text, the same form that strToOID
					// parses in fillAttributeList.
					entry.setName(obnorix.Base.SBStrUtils.oidToStr(attributes.getAttribute(index)));
					// each attribute carries its value as the first item of its value list
					entry.setKeyBlob(attributes.getValue(index).getItem(0));
					target.addAndIndex(entry);
					index = index + 1;
				}
				while(index != count);
			}
		}
	}
	/**
	 * Empty hook called before signing; processor is null when the event sender is not a CAdES
	 * signature processor.
	 */
	protected void onBeforeSign(obnorix.PKI.TElCAdESSignatureProcessor processor, obnorix.PKI.TElCMSSignature signature, obnorix.Base.TElX509Certificate certificate, obnorix.Base.TElCustomCertStorage storage){
	}
	/**
	 * Empty hook called before a validation timestamp is added; the same null rule for processor
	 * applies.
	 */
	protected void onBeforeAddValidationTimestamp(obnorix.PKI.TElCAdESSignatureProcessor processor, obnorix.PKI.TElCMSSignature signature, obnorix.PKI.TSBCMSTimestampType type, obnorix.Base.TElCustomTSPClient client){
	}
	public void setOfflineMode(boolean enabled){
		this.engine.setOfflineMode(enabled);
	}
	/**
	 * True only if every bit of flag is in optionFlags. Example: with optionFlags 5, flag 4 gives
	 * 4 == 4, which is true, while flag 6 gives 4 != 6, which is false. A bit that was cleared and
	 * a bit never set both read false.
	 */
	protected boolean isFlagSet(int flag){
		return (this.optionFlags & flag) == flag;
	}
	@Override
	protected java.lang.String readSetting(java.lang.String name){
		if (this.engine.isKnownProperty(name))
		{
			return this.engine.getConfigProperty(name);
		}
		if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreChainValidationErrors"))
		{
			// Read from the engine's lenient mode, the only place this option is stored.
			return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isIgnoreChainValidationErrors());
		}
		else
			if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "DeepTimestampValidation"))
			{
				return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.deepTimestampValidation);
			}
			else
				if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "DeepCountersignatureValidation"))
				{
					return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.deepCountersignatureValidation);
				}
				else
					if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "AllowPartialValidationInfo"))
					{
						return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.allowPartialValidation);
					}
					else
						if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "SkipValidationTimestampedSignatures"))
						{
							return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.skipTimestampedSignatures);
						}
						else
							if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "ReportInvalidTimestamps"))
							{
								return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.reportInvalidTimestamps);
							}
							else
								if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "AddReferenceToSigningCert"))
								{
									return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.addSigningCertReference);
								}
								else
									if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "AddReferencesToIrrevocableCerts"))
									{
										return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.addIrrevocableCertReferences);
									}
									else
										if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "AddReferencesToAllUsedCertsAndRevInfo"))
										{
											return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.addAllUsedCertsAndRevInfo);
										}
										else
											if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "UseArchivalTimestampV3"))
											{
												return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.useArchivalTimestampV3);
											}
											else
												if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertMessageDigests"))
												{
													// CmsOpt values are read from optionFlags alone, so
													// optionClearFlags never affects what is reported.
													return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoInsertMessageDigests));
												}
												else
													if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertSigningTime"))
													{
														return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoInsertSigningTime));
													}
													else
														if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertContentType"))
														{
															return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoInsertContentType));
														}
														else
															if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGeneralizedTimeFormat"))
															{
																return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoUseGeneralizedTimeFormat));
															}
															else
																if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToMessage"))
																{
																	return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoIncludeCertToMessage));
																}
																else
																	if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToAttributes"))
																	{
																		return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoIncludeCertToAttributes));
																	}
																	else
																		if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptImzagerMIMCompatibility"))
																		{
																			return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoImzagerMIMCompatibility));
																		}
																		else
																			if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptForceSigningCertificateV2Usage"))
																			{
																				return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoForceSigningCertificateV2Usage));
																			}
																			else
																				if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptAnnexKArchiveTimestampV2Mode"))
																				{
																					return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoAnnexKArchiveTimestampV2Mode));
																				}
																				else
																					if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptDigitPADSSCompatibility"))
																					{
																						return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoDigitPADSSCompatibility));
																					}
																					else
																						if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptCompareRDNAsStrings"))
																						{
																							return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoCompareRDNAsStrings));
																						}
																						else
																							if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIgnoreDERReqInArchiveTimestamps"))
																							{
																								return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoIgnoreDERReqInArchiveTimestamps));
																							}
																							else
																								if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptSkipEnvContentInfoOnSigArchival"))
																								{
																									return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoSkipEnvContentInfoOnSigArchival));
																								}
																								else
																									if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGenericSigAlgorithmOIDs"))
																									{
																										return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoUseGenericSigAlgorithmOIDs));
																									}
																									else
																										if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUsePlainContentForTimestampHashes"))
																										{
																											return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoUsePlainContentForTimestampHashes));
																										}
																										else
																											if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseATSHashIndexV1"))
																											{
																												return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoUseATSHashIndexV1));
																											}
																											else
																												if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptCheckATSHashIndexElements"))
																												{
																													return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoCheckATSHashIndexElements));
																												}
																												else
																													if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptDEREncodeContentForATSv2"))
																													{
																														return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.isFlagSet(obnorix.PKI.SBCMS.csoDEREncodeContentForATSv2));
																													}
																													else
																														if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "UseUndefSize"))
																														{
																															return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.useUndefSize);
																														}
																														else
																															if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "SuppressValuesInC"))
																															{
																																return app.signing.CadesSigner.DefaultOptions.instance.formatBoolean(this.suppressValuesInC);
																															}
																															else
																																if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "TspHashAlgorithm"))
																																{
																																	return app.signing.CadesSigner.DefaultOptions.instance.asIs(this.tspHashAlgorithm);
																																}
																																else
																																	if (app.signing.CoreUtils.equalsIgnoreCaseNullable(name, "TspReqPolicy"))
																																	{
																																		return app.signing.CadesSigner.DefaultOptions.instance.asIs(this.tspReqPolicy);
																																	}
																																	else
																																		return super.readSetting(name);
	}
	/**
	 * Stored on the engine as given; this method does no range check of its own.
	 */
	public void setRevocationCheck(int index){
		this.engine.setRevocationCheck(index);
	}
	public void setTrustedCertificates(app.signing.CertificateWrapperList source){
		this.engine.setCertificates(source);
	}
	protected void reportTLSCertNeeded(java.lang.String host, java.lang.String caNames){
	}
	public void setIgnoreChainValidationErrors(boolean enabled){
		// Writes the same engine state that the IgnoreChainValidationErrors setting writes through
		// applySetting.
		this.engine.setLenientMode(enabled);
	}
	public boolean isIgnoreChainValidationErrors(){
		return this.engine.isLenientMode();
	}
	public void setKnownCertificates(app.signing.CertificateWrapperList source){
		this.engine.setKnownCertificates(source);
	}
	public boolean isOfflineMode(){
		return this.engine.isOfflineMode();
	}
	public app.signing.CertificateWrapperList getBlockedCertificates(){
		return this.engine.getBlockedCertificates();
	}
	/**
	 * The client chain is the engine's cert chain; getTLSServerChain below returns a different
	 * list, the engine's validated certificates.
	 */
	public void setTLSClientChain(app.signing.CertificateWrapperList source){
		this.engine.setCertChain(source);
	}
	public app.signing.CertificateWrapperList getTrustedCertificates(){
		return this.engine.getCertificates();
	}
	public app.signing.CertificateWrapperList getKnownCertificates(){
		return this.engine.getKnownCertificates();
	}
	public app.signing.CrlList getKnownCRLs(){
		return this.engine.getCrlList();
	}
	public app.signing.OcspResponseList getKnownOCSPs(){
		return this.engine.getOcspResponses();
	}
	public java.lang.String getValidationLog(){
		return this.engine.getValidationLog();
	}
	/**
	 * This method and getChainValidationDetails return what the finished callback last wrote to
	 * the engine, so each later validation replaces the earlier values.
	 */
	public int getChainValidationResult(){
		return this.engine.getChainValidationResult();
	}
	public int getChainValidationDetails(){
		return this.engine.getChainValidationDetails();
	}
	public app.signing.AuthSettings getProxy(){
		return this.engine.getProxySettings();
	}
	public app.signing.ConnectionOptions getSocketSettings(){
		return this.engine.getSocketSettings();
	}
	public app.signing.SslSettings getTLSSettings(){
		return this.engine.getTLSSettings();
	}
	/**
	 * Returns the engine's validated certificate list, not the chain set through
	 * setTLSClientChain.
	 */
	public app.signing.CertificateWrapperList getTLSServerChain(){
		return this.engine.getValidatedCerts();
	}
	public app.signing.CertificateWrapperList getTLSClientChain(){
		return this.engine.getCertChain();
	}
	@Override
	public final void tsbcAdESBeforeAddValidationTimestampEventCallback(org.freepascal.rtl.TObject sender, obnorix.PKI.TElCMSSignature signature, obnorix.PKI.TSBCMSTimestampType type, obnorix.Base.TElCustomTSPClient client){
		boolean isProcessor = sender instanceof obnorix.PKI.TElCAdESSignatureProcessor;
		obnorix.PKI.TElCAdESSignatureProcessor castProcessor = (!isProcessor ? null : (obnorix.PKI.TElCAdESSignatureProcessor) sender);
		obnorix.PKI.TElCAdESSignatureProcessor processor = null;
		if (isProcessor)
		{
			processor = castProcessor;
		}
		this.onBeforeAddValidationTimestamp(processor, signature, type, client);
	}
	@Override
	public final void tsbcAdESBeforeSignEventCallback(org.freepascal.rtl.TObject sender, obnorix.PKI.TElCMSSignature signature, obnorix.Base.TElX509Certificate certificate, obnorix.Base.TElCustomCertStorage storage){
		boolean isProcessor = sender instanceof obnorix.PKI.TElCAdESSignatureProcessor;
		obnorix.PKI.TElCAdESSignatureProcessor castProcessor = (!isProcessor ? null : (obnorix.PKI.TElCAdESSignatureProcessor) sender);
		obnorix.PKI.TElCAdESSignatureProcessor processor = null;
		if (isProcessor)
		{
			processor = castProcessor;
		}
		this.onBeforeSign(processor, signature, certificate, storage);
	}
	@Override
	public final void tsbcAdESCertValidatorFinishedEventCallback(org.freepascal.rtl.TObject sender, obnorix.Base.TElX509CertificateValidator validator, obnorix.Base.TElX509Certificate certificate, obnorix.Base.TSBCertificateValidity validity, int index){
		app.signing.ValidationConfig config = this.engine;
		// appends the validator's log to the accumulated log
		config.setValidationLog(config.getValidationLog().concat(validator.getInternalLogger().getLog().getText()));
		// The validity value is converted to an int code by certValidityCode, and the index is
		// passed through sameCode before it is stored.
		this.engine.setChainValidationResult(app.signing.HashAlgorithms.certValidityCode(validity));
		this.engine.setChainValidationDetails(app.signing.HashAlgorithms.sameCode(index));
		// Unlike the engine log above, this field keeps only the current validator's text.
		this.validationLog = validator.getInternalLogger().getLog().getText();
		this.engine.getChainBuilder().attachDefaultValidator(validator);
	}
	@Override
	public final obnorix.Base.TElX509CertificateValidator tsbcAdESCertValidatorPreparedEventCallback(org.freepascal.rtl.TObject sender, obnorix.Base.TElX509CertificateValidator validator, obnorix.Base.TElX509Certificate certificate){
		this.engine.configureValidator(validator);
		this.engine.getChainBuilder().attachToValidator(validator);
		validator.setLookupCRLByNameIfDPNotPresent(true);
		return validator;
	}
	/**
	 * Value converter; its static instance does all the parsing and formatting in applySetting and
	 * readSetting.
	 */
	public static class DefaultOptions extends app.signing.BaseSigner.ValueConverter {
		public static final app.signing.CadesSigner.DefaultOptions instance = new app.signing.CadesSigner.DefaultOptions();
		protected DefaultOptions(){
			super();
		}
	}
}
