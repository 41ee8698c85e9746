package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.SSHCommon.SBSSHConstants;
import obnorix.SSHCommon.TElSSHClass;
import obnorix.SSHCommon.TSBSSHPredefinedConfiguration;

public class SshClientSettings extends Item
{
  /**
   * The five algorithm strings use the list syntax described above applyPublicKeyAlgorithms and
   * reach a client only when configure passes them to the apply methods.
   */
  public String publicKeyAlgorithms;
  public String kexAlgorithms;
  public String cipherAlgorithms;
  public String macAlgorithms;
  public String compressionAlgorithms;
  public boolean forceCompression;
  public boolean obfuscateHandshake;
  public String obfuscationPassword;
  public boolean requestPasswordChange;
  /**
   * The default 2 has only the second of the two bits that setVersions keeps.
   */
  public short versions = (short)2;
  /**
   * The default corresponds to index 0 in getPredefinedConfigurationIndex.
   */
  public TSBSSHPredefinedConfiguration predefinedConfiguration = TSBSSHPredefinedConfiguration.shpcDefault;
  public int defaultWindowSize = 2048000;
  public int minWindowSize = 2048;
  public int maxSSHPacketSize = 262144;
  public int compressionLevel = 6;
  public boolean autoAdjustCiphers = true;
  public int timeoutSeconds = 45;
  public boolean trustAllKeys = false;
  /**
   * configure sends this to the client only when it is non-empty.
   */
  public String softwareName = "ObnoRix";

  public boolean isTrustAllKeys()
  {
    return this.trustAllKeys;
  }

  public TSBSSHPredefinedConfiguration getPredefinedConfiguration()
  {
    return this.predefinedConfiguration;
  }

  public int getPredefinedConfigurationIndex()
  {
    // Starts at 0, so a null configuration and any value not matched below both report index 0,
    // the same as shpcDefault.
    int result = 0;
    if ((this.predefinedConfiguration == null) || (this.predefinedConfiguration == TSBSSHPredefinedConfiguration.shpcDefault)) {
      result = 0;
    } else if (this.predefinedConfiguration == TSBSSHPredefinedConfiguration.shpcCompatible) {
      result = 1;
    } else if (this.predefinedConfiguration == TSBSSHPredefinedConfiguration.shpcComprehensiveInsecure) {
      result = 2;
    } else if (this.predefinedConfiguration == TSBSSHPredefinedConfiguration.shpcHighlySecure) {
      result = 3;
    }
    return result;
  }

  public void setPredefinedConfigurationIndex(int index)
  {
    // Inverse of getPredefinedConfigurationIndex, so an index from 0 to 3 read back after being
    // set returns the same number.
    switch (index)
    {
    case 0: 
      this.predefinedConfiguration = TSBSSHPredefinedConfiguration.shpcDefault;
      break;
    case 1: 
      this.predefinedConfiguration = TSBSSHPredefinedConfiguration.shpcCompatible;
      break;
    case 2: 
      this.predefinedConfiguration = TSBSSHPredefinedConfiguration.shpcComprehensiveInsecure;
      break;
    case 3: 
      this.predefinedConfiguration = TSBSSHPredefinedConfiguration.shpcHighlySecure;
      break;
    default: 
      // The default branch assigns nothing, so an out-of-range index leaves
      // predefinedConfiguration as it was and is reported through CoreUtils.throwIntError.
      CoreUtils.throwIntError(1048580, "Unsupported SSH base configuration");
    }
  }

  /**
   * Only stores the list; the client's tables change when configure runs.
   */
  public void setPublicKeyAlgorithms(String publicKeyAlgorithms)
  {
    this.publicKeyAlgorithms = publicKeyAlgorithms;
  }

  public void configure(TElSSHClass client)
  {
    // Each list is applied in its own call, and entries in one list do not affect the other
    // tables.
    applyPublicKeyAlgorithms(client, this.publicKeyAlgorithms);
    applyKexAlgorithms(client, this.kexAlgorithms);
    applyCipherAlgorithms(client, this.cipherAlgorithms);
    applyMacAlgorithms(client, this.macAlgorithms);
    applyCompressionAlgorithms(client, this.compressionAlgorithms);
    String name = this.softwareName;
    // A null name counts as length 0, so a null or empty name leaves the client's own software
    // name in place.
    if ((name != null ? name.length() : 0) > 0) {
      client.setSoftwareName(this.softwareName);
    }
    client.setForceCompression(this.forceCompression);
    client.setCompressionLevel(this.compressionLevel);
    client.setObfuscateHandshake(this.obfuscateHandshake);
    client.setObfuscationPassword(this.obfuscationPassword);
  }

  // Entries are separated by ',' or ';'. A leading '-' disables the algorithm, a leading '+' or none enables it;
  // enabled algorithms get descending priorities in list order, and "all" toggles every algorithm.
  public void applyPublicKeyAlgorithms(TElSSHClass client, String enabledAlgorithms)
  {
    // Commas are turned into semicolons first, so "A,B" and "A;B" split the same way; a null split
    // result gives count 0 and the loop does nothing.
    String[] algorithmNames = SBStrUtils.stringSplit(SBStrUtils.stringReplace(enabledAlgorithms, ",", ";"), ';', true);
    int count = algorithmNames != null ? algorithmNames.length : 0;
    // Priority drops by one for each enabled match only, so "A;-B;C" gives A 10000 and C 9999, and
    // B is disabled without using up a priority.
    int priority = 10000;
    for (int i = 0; i < count; i++)
    {
      String algorithmName = algorithmNames[i];
      // An entry is active unless its first character is '-', so an entry with no prefix is
      // enabled.
      boolean active = algorithmName.charAt(CoreUtils.baseIndex()) != '-';
      if ((algorithmName.charAt(CoreUtils.baseIndex()) == '-') || (algorithmName.charAt(CoreUtils.baseIndex()) == '+')) {
        // Removes the one-character '-' or '+' prefix so that only the bare name is compared
        // against the table.
        algorithmName = SBStrUtils.stringRemove(algorithmName, 1, 1);
      }
      // "all" sets indices 0 to 40 to the same state but assigns no priorities; entries run in
      // order, so "-all;X" disables everything and then re-enables only X, with priority 10000.
      if ((algorithmName != null) && (algorithmName.equals("all"))) {
        int j = 0;
        do {
          client.setPublicKeyAlgorithm((short)j, active);j++; } while (j != 41);
      }
      // Scans the 41 names in SSH2PublicStrings and stops at the first match; a name that matches
      // nothing changes no table entry and uses no priority.
      for (int j = 0; j != 41; j++) {
        if (SBStrUtils.stringEquals(algorithmName, SBSSHConstants.SSH2PublicStrings[j], true))
        {
          client.setPublicKeyAlgorithm((short)j, active);
          if (active)
          {
            client.setPublicKeyAlgorithmPriority((short)j, priority);
            priority--;
          }
          break;
        }
      }
    }
  }
  
  public void setAutoAdjustCiphers(boolean autoAdjustCiphers)
  {
    this.autoAdjustCiphers = autoAdjustCiphers;
  }
  
  // Only bits 1 and 2 of the given value are kept
  public void setVersions(int versions)
  {
    // Clearing first means a bit that is not set in the argument is dropped: 7 gives 3, 2 gives 2
    // and 4 gives 0.
    this.versions = 0;
    if ((versions & 1) != 0) {
      this.versions = ((short)(this.versions | 0x1));
    }
    if ((versions & 0x2) != 0) {
      this.versions = ((short)(this.versions | 0x2));
    }
  }
  
  public void setKexAlgorithms(String kexAlgorithms)
  {
    this.kexAlgorithms = kexAlgorithms;
  }
  
  /**
   * Uses the same parsing, "all" handling and descending priorities as applyPublicKeyAlgorithms,
   * applied to the 29 names in SSH2KexStrings.
   */
  public void applyKexAlgorithms(TElSSHClass client, String enabledAlgorithms)
  {
    String[] algorithmNames = SBStrUtils.stringSplit(SBStrUtils.stringReplace(enabledAlgorithms, ",", ";"), ';', true);
    int count = algorithmNames != null ? algorithmNames.length : 0;
    int priority = 10000;
    for (int i = 0; i < count; i++)
    {
      String algorithmName = algorithmNames[i];
      boolean active = algorithmName.charAt(CoreUtils.baseIndex()) != '-';
      if ((algorithmName.charAt(CoreUtils.baseIndex()) == '-') || (algorithmName.charAt(CoreUtils.baseIndex()) == '+')) {
        algorithmName = SBStrUtils.stringRemove(algorithmName, 1, 1);
      }
      if ((algorithmName != null) && (algorithmName.equals("all"))) {
        int j = 0;
        do {
          // The "all" entry covers indices 0 to 28 of the key exchange table.
          client.setKexAlgorithm((short)j, active);j++; } while (j != 29);
      }
      for (int j = 0; j != 29; j++) {
        if (SBStrUtils.stringEquals(algorithmName, SBSSHConstants.SSH2KexStrings[j], true))
        {
          client.setKexAlgorithm((short)j, active);
          if (active)
          {
            client.setKexAlgorithmPriority((short)j, priority);
            priority--;
          }
          break;
        }
      }
    }
  }
  
  public void setForceCompression(boolean forceCompression)
  {
    this.forceCompression = forceCompression;
  }
  
  public int getVersions()
  {
    // Widens the stored short; after setVersions the value is always between 0 and 3.
    return this.versions;
  }
  
  public void setCompressionLevel(int compressionLevel)
  {
    this.compressionLevel = compressionLevel;
  }
  
  public void setCipherAlgorithms(String cipherAlgorithms)
  {
    this.cipherAlgorithms = cipherAlgorithms;
  }
  
  /**
   * Uses the same list rules as applyPublicKeyAlgorithms, applied to the 37 names in
   * SSH2CipherStrings through the client's encryption algorithm setters.
   */
  public void applyCipherAlgorithms(TElSSHClass client, String enabledAlgorithms)
  {
    String[] algorithmNames = SBStrUtils.stringSplit(SBStrUtils.stringReplace(enabledAlgorithms, ",", ";"), ';', true);
    int count = algorithmNames != null ? algorithmNames.length : 0;
    int priority = 10000;
    for (int i = 0; i < count; i++)
    {
      String algorithmName = algorithmNames[i];
      boolean active = algorithmName.charAt(CoreUtils.baseIndex()) != '-';
      if ((algorithmName.charAt(CoreUtils.baseIndex()) == '-') || (algorithmName.charAt(CoreUtils.baseIndex()) == '+')) {
        algorithmName = SBStrUtils.stringRemove(algorithmName, 1, 1);
      }
      if ((algorithmName != null) && (algorithmName.equals("all"))) {
        int j = 0;
        do {
          // The "all" entry covers encryption indices 0 to 36.
          client.setEncryptionAlgorithm((short)j, active);j++; } while (j != 37);
      }
      for (int j = 0; j != 37; j++) {
        if (SBStrUtils.stringEquals(algorithmName, SBSSHConstants.SSH2CipherStrings[j], true))
        {
          client.setEncryptionAlgorithm((short)j, active);
          if (active)
          {
            client.setEncryptionAlgorithmPriority((short)j, priority);
            priority--;
          }
          break;
        }
      }
    }
  }
  
  public void setObfuscateHandshake(boolean obfuscateHandshake)
  {
    this.obfuscateHandshake = obfuscateHandshake;
  }
  
  public String getPublicKeyAlgorithms()
  {
    return this.publicKeyAlgorithms;
  }
  
  public void setDefaultWindowSize(int defaultWindowSize)
  {
    this.defaultWindowSize = defaultWindowSize;
  }
  
  public void setMacAlgorithms(String macAlgorithms)
  {
    this.macAlgorithms = macAlgorithms;
  }
  
  /**
   * Uses the same list rules as applyPublicKeyAlgorithms, applied to the 21 names in
   * SSH2MacStrings.
   */
  public void applyMacAlgorithms(TElSSHClass client, String enabledAlgorithms)
  {
    String[] algorithmNames = SBStrUtils.stringSplit(SBStrUtils.stringReplace(enabledAlgorithms, ",", ";"), ';', true);
    int count = algorithmNames != null ? algorithmNames.length : 0;
    int priority = 10000;
    for (int i = 0; i < count; i++)
    {
      String algorithmName = algorithmNames[i];
      boolean active = algorithmName.charAt(CoreUtils.baseIndex()) != '-';
      if ((algorithmName.charAt(CoreUtils.baseIndex()) == '-') || (algorithmName.charAt(CoreUtils.baseIndex()) == '+')) {
        algorithmName = SBStrUtils.stringRemove(algorithmName, 1, 1);
      }
      if ((algorithmName != null) && (algorithmName.equals("all"))) {
        int j = 0;
        do {
          // The "all" entry covers MAC indices 0 to 20.
          client.setMACAlgorithm((short)j, active);j++; } while (j != 21);
      }
      for (int j = 0; j != 21; j++) {
        if (SBStrUtils.stringEquals(algorithmName, SBSSHConstants.SSH2MacStrings[j], true))
        {
          client.setMACAlgorithm((short)j, active);
          if (active)
          {
            client.setMACAlgorithmPriority((short)j, priority);
            priority--;
          }
          break;
        }
      }
    }
  }
  
  public void setRequestPasswordChange(boolean requestPasswordChange)
  {
    this.requestPasswordChange = requestPasswordChange;
  }
  
  public String getKexAlgorithms()
  {
    return this.kexAlgorithms;
  }
  
  public void setMinWindowSize(int minWindowSize)
  {
    this.minWindowSize = minWindowSize;
  }
  
  public void setCompressionAlgorithms(String compressionAlgorithms)
  {
    this.compressionAlgorithms = compressionAlgorithms;
  }
  
  /**
   * Uses the same list rules as applyPublicKeyAlgorithms, applied to the three names in
   * SSH2CompStrings; the first enabled match gets priority 10000 and the last can get 9998.
   */
  public void applyCompressionAlgorithms(TElSSHClass client, String enabledAlgorithms)
  {
    String[] algorithmNames = SBStrUtils.stringSplit(SBStrUtils.stringReplace(enabledAlgorithms, ",", ";"), ';', true);
    int count = algorithmNames != null ? algorithmNames.length : 0;
    int priority = 10000;
    for (int i = 0; i < count; i++)
    {
      String algorithmName = algorithmNames[i];
      boolean active = algorithmName.charAt(CoreUtils.baseIndex()) != '-';
      if ((algorithmName.charAt(CoreUtils.baseIndex()) == '-') || (algorithmName.charAt(CoreUtils.baseIndex()) == '+')) {
        algorithmName = SBStrUtils.stringRemove(algorithmName, 1, 1);
      }
      if ((algorithmName != null) && (algorithmName.equals("all"))) {
        int j = 0;
        do {
          // The "all" entry covers compression indices 0 to 2.
          client.setCompressionAlgorithm((short)j, active);j++; } while (j != 3);
      }
      for (int j = 0; j != 3; j++) {
        if (SBStrUtils.stringEquals(algorithmName, SBSSHConstants.SSH2CompStrings[j], true))
        {
          client.setCompressionAlgorithm((short)j, active);
          if (active)
          {
            client.setCompressionAlgorithmPriority((short)j, priority);
            priority--;
          }
          break;
        }
      }
    }
  }
  public void setGSSDelegateCreds(boolean value) {}
  
  public String getCipherAlgorithms() { return this.cipherAlgorithms; }
  
  public void setMaxSSHPacketSize(int maxSSHPacketSize)
  {
    this.maxSSHPacketSize = maxSSHPacketSize;
  }
  
  public void setObfuscationPassword(String obfuscationPassword)
  {
    this.obfuscationPassword = obfuscationPassword;
  }
  
  public void setUseAuthAgent(boolean value) {}
  
  public String getMacAlgorithms()
  {
    return this.macAlgorithms;
  }
  
  public void setTimeoutSeconds(int timeoutSeconds)
  {
    this.timeoutSeconds = timeoutSeconds;
  }
  
  public void setSoftwareName(String softwareName)
  {
    this.softwareName = softwareName;
  }
  
  public void setTrustAllKeys(boolean trustAllKeys)
  {
    this.trustAllKeys = trustAllKeys;
  }
  
  public String getCompressionAlgorithms()
  {
    return this.compressionAlgorithms;
  }
  
  public void setGSSAuthTypes(String value) {}
  
  public void setGSSHostname(String value) {}
  
  public boolean isAutoAdjustCiphers()
  {
    return this.autoAdjustCiphers;
  }
  
  public int getCompressionLevel()
  {
    return this.compressionLevel;
  }
  
  public void setGSSLib(String value) {}
  
  public void setGSSMechanisms(String value) {}
  
  public boolean isForceCompression()
  {
    return this.forceCompression;
  }
  
  public int getDefaultWindowSize()
  {
    return this.defaultWindowSize;
  }
  
  public void setGSSProtocols(String value) {}
  
  public int getMinWindowSize()
  {
    return this.minWindowSize;
  }
  
  public int getMaxSSHPacketSize()
  {
    return this.maxSSHPacketSize;
  }
  
  public boolean isObfuscateHandshake()
  {
    return this.obfuscateHandshake;
  }
  
  public String getObfuscationPassword()
  {
    return this.obfuscationPassword;
  }
  
  public String getSoftwareName()
  {
    return this.softwareName;
  }
  
  public boolean isRequestPasswordChange()
  {
    return this.requestPasswordChange;
  }
  
  public int getTimeoutSeconds()
  {
    return this.timeoutSeconds;
  }
  
  public String getGSSAuthTypes() { return ""; }
  
  public boolean isGSSDelegateCreds() { return false; }
  
  public String getGSSHostname() { return ""; }
  
  public String getGSSLib() { return ""; }
  
  public String getGSSMechanisms() { return ""; }
  
  public String getGSSProtocols() { return ""; }
  
  public boolean isUseAuthAgent() { return false; }
}
