/*
 * Keeps one preallocated object for each recognized certificate extension, plus a growable list of
 * generic TElCustomExtension objects, and manages the lifetime of all of them together. The
 * constructor creates the generic list, and field initializers create the fixed extension objects.
 * clearExtensions empties every object in place and frees the generic ones. assign copies another
 * holder by clearing first, then copying each extension's encoded value and OID, then resizing and
 * copying the generic list. Getters hand out the live objects, so edits through them change this
 * holder directly, and Destroy frees everything the fields hold at that moment.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

    public class TElCertificateExtensions extends TObject
    {
     /**
      * Each recognized extension object is built together with the holder. clearExtensions and
      * assign empty and refill these objects rather than replacing them, so references handed out
      * by the getters stay valid across both calls.
      */
     protected TElAuthorityKeyIdentifierExtension FAuthorityKeyIdentifier = new TElAuthorityKeyIdentifierExtension();
     protected TElSubjectKeyIdentifierExtension FSubjectKeyIdentifier = new TElSubjectKeyIdentifierExtension();
     protected TElKeyUsageExtension FKeyUsage = new TElKeyUsageExtension();
     protected TElPrivateKeyUsagePeriodExtension FPrivateKeyUsagePeriod = new TElPrivateKeyUsagePeriodExtension();
     /**
      * The subject and issuer alternative-name holders share one type and differ only in the
      * boolean passed to the constructor.
      */
     protected TElAlternativeNameExtension FSubjectAlternativeName = new TElAlternativeNameExtension(false);
     protected TElAlternativeNameExtension FIssuerAlternativeName = new TElAlternativeNameExtension(true);
     protected TElBasicConstraintsExtension FBasicConstraints = new TElBasicConstraintsExtension();
     protected TElExtendedKeyUsageExtension FExtendedKeyUsage = new TElExtendedKeyUsageExtension();
     protected TElPolicyMappingsExtension FPolicyMappings = new TElPolicyMappingsExtension();
     protected TElNameConstraintsExtension FNameConstraints = new TElNameConstraintsExtension();
     protected TElPolicyConstraintsExtension FPolicyConstraints = new TElPolicyConstraintsExtension();
     protected TElCertificatePoliciesExtension FCertificatePolicies = new TElCertificatePoliciesExtension();
     protected TElCRLDistributionPointsExtension FCRLDistributionPoints = new TElCRLDistributionPointsExtension();
     protected TElAuthorityInformationAccessExtension FAuthorityInformationAccess = new TElAuthorityInformationAccessExtension();
     protected TElNetscapeCertTypeExtension FNetscapeCertType = new TElNetscapeCertTypeExtension();
     protected TElNetscapeCAPolicy FNetscapeCAPolicy = new TElNetscapeCAPolicy();
     protected TElNetscapeCARevokeURL FNetscapeCARevokeURL = new TElNetscapeCARevokeURL();
     protected TElNetscapeRevokeURL FNetscapeRevokeURL = new TElNetscapeRevokeURL();
     protected TElNetscapeServerName FNetscapeServerName = new TElNetscapeServerName();
     protected TElNetscapeBaseURL FNetscapeBaseURL = new TElNetscapeBaseURL();
     protected TElNetscapeRenewalURL FNetscapeRenewalURL = new TElNetscapeRenewalURL();
     protected TElNetscapeComment FNetscapeComment = new TElNetscapeComment();
     protected TElCommonName FCommonName = new TElCommonName();
     protected TElSubjectDirectoryAttributesExtension FSubjectDirectoryAttributes = new TElSubjectDirectoryAttributesExtension();
     protected TElOCSPNoCheckExtension FOCSPNoCheck = new TElOCSPNoCheckExtension();
     protected TElQualifiedStatementsExtension FQualifiedStatements = new TElQualifiedStatementsExtension();

     /**
      * A plain integer that no shown code interprets. clearExtensions resets it to 0, assign
      * copies it unchanged from the source, and otherwise only setIncluded changes it.
      */
     protected int FIncluded;
     /**
      * Holds TElCustomExtension objects that belong to this holder. Every removal path frees the
      * removed entry. The list itself is created in the constructor rather than in an initializer.
      */
     protected ArrayList FOtherList;

     static {
         fpc_init_typed_consts_helper();
     }
     
/**
 * Frees each fixed extension object, then the generic entries, then the list, and only after that
 * runs the base teardown. Any object installed through a setter is freed here along with the rest.
 */
@Override
public void Destroy()
{
  // freeAndNil takes a one-element array so it can replace the reference it was given. Reading
  // ref[0] back into the field keeps the field in step with whatever the call left there.
  Object[] ref = {FAuthorityKeyIdentifier};
  SBUtils.freeAndNil(ref);
  FAuthorityKeyIdentifier = (TElAuthorityKeyIdentifierExtension)ref[0];
  ref = new Object[] {FKeyUsage};
  SBUtils.freeAndNil(ref);
  FKeyUsage = (TElKeyUsageExtension)ref[0];
  ref = new Object[] {FPrivateKeyUsagePeriod};
  SBUtils.freeAndNil(ref);
  FPrivateKeyUsagePeriod = (TElPrivateKeyUsagePeriodExtension)ref[0];
  ref = new Object[] {FSubjectAlternativeName};
  SBUtils.freeAndNil(ref);
  FSubjectAlternativeName = (TElAlternativeNameExtension)ref[0];
  ref = new Object[] {FIssuerAlternativeName};
  SBUtils.freeAndNil(ref);
  FIssuerAlternativeName = (TElAlternativeNameExtension)ref[0];
  ref = new Object[] {FBasicConstraints};
  SBUtils.freeAndNil(ref);
  FBasicConstraints = (TElBasicConstraintsExtension)ref[0];
  ref = new Object[] {FExtendedKeyUsage};
  SBUtils.freeAndNil(ref);
  FExtendedKeyUsage = (TElExtendedKeyUsageExtension)ref[0];
  ref = new Object[] {FPolicyMappings};
  SBUtils.freeAndNil(ref);
  FPolicyMappings = (TElPolicyMappingsExtension)ref[0];
  ref = new Object[] {FNameConstraints};
  SBUtils.freeAndNil(ref);
  FNameConstraints = (TElNameConstraintsExtension)ref[0];
  ref = new Object[] {FPolicyConstraints};
  SBUtils.freeAndNil(ref);
  FPolicyConstraints = (TElPolicyConstraintsExtension)ref[0];
  ref = new Object[] {FSubjectKeyIdentifier};
  SBUtils.freeAndNil(ref);
  FSubjectKeyIdentifier = (TElSubjectKeyIdentifierExtension)ref[0];
  ref = new Object[] {FCertificatePolicies};
  SBUtils.freeAndNil(ref);
  FCertificatePolicies = (TElCertificatePoliciesExtension)ref[0];
  ref = new Object[] {FCRLDistributionPoints};
  SBUtils.freeAndNil(ref);
  FCRLDistributionPoints = (TElCRLDistributionPointsExtension)ref[0];
  ref = new Object[] {FAuthorityInformationAccess};
  SBUtils.freeAndNil(ref);
  FAuthorityInformationAccess = (TElAuthorityInformationAccessExtension)ref[0];
  ref = new Object[] {FOCSPNoCheck};
  SBUtils.freeAndNil(ref);
  FOCSPNoCheck = (TElOCSPNoCheckExtension)ref[0];
  ref = new Object[] {FQualifiedStatements};
  SBUtils.freeAndNil(ref);
  FQualifiedStatements = (TElQualifiedStatementsExtension)ref[0];
  ref = new Object[] {FNetscapeCertType};
  SBUtils.freeAndNil(ref);
  FNetscapeCertType = (TElNetscapeCertTypeExtension)ref[0];
  ref = new Object[] {FNetscapeCAPolicy};
  SBUtils.freeAndNil(ref);
  FNetscapeCAPolicy = (TElNetscapeCAPolicy)ref[0];
  ref = new Object[] {FNetscapeCARevokeURL};
  SBUtils.freeAndNil(ref);
  FNetscapeCARevokeURL = (TElNetscapeCARevokeURL)ref[0];
  ref = new Object[] {FNetscapeRevokeURL};
  SBUtils.freeAndNil(ref);
  FNetscapeRevokeURL = (TElNetscapeRevokeURL)ref[0];
  ref = new Object[] {FNetscapeServerName};
  SBUtils.freeAndNil(ref);
  FNetscapeServerName = (TElNetscapeServerName)ref[0];
  ref = new Object[] {FNetscapeBaseURL};
  SBUtils.freeAndNil(ref);
  FNetscapeBaseURL = (TElNetscapeBaseURL)ref[0];
  ref = new Object[] {FNetscapeRenewalURL};
  SBUtils.freeAndNil(ref);
  FNetscapeRenewalURL = (TElNetscapeRenewalURL)ref[0];
  ref = new Object[] {FNetscapeComment};
  SBUtils.freeAndNil(ref);
  FNetscapeComment = (TElNetscapeComment)ref[0];
  ref = new Object[] {FCommonName};
  SBUtils.freeAndNil(ref);
  FCommonName = (TElCommonName)ref[0];
  ref = new Object[] {FSubjectDirectoryAttributes};
  SBUtils.freeAndNil(ref);
  FSubjectDirectoryAttributes = (TElSubjectDirectoryAttributesExtension)ref[0];
  // The generic entries must be freed while the list still exists, because once the list itself is
  // freed they can no longer be reached.
  clearOtherList();
  ref = new Object[] {FOtherList};
  SBUtils.freeAndNil(ref);
  FOtherList = (ArrayList)ref[0];
  super.Destroy();
}

/**
 * Resets the holder to empty while keeping the same objects. Every fixed extension is cleared in
 * place, every generic entry is freed and removed, and FIncluded returns to 0.
 */
public final void clearExtensions()
{
  FAuthorityKeyIdentifier.clear();
  FSubjectKeyIdentifier.clear();
  FKeyUsage.clear();
  FPrivateKeyUsagePeriod.clear();
  FCertificatePolicies.clear();
  FPolicyMappings.clear();
  FSubjectAlternativeName.clear();
  FIssuerAlternativeName.clear();
  FBasicConstraints.clear();
  FNameConstraints.clear();
  FPolicyConstraints.clear();
  FExtendedKeyUsage.clear();
  FCRLDistributionPoints.clear();
  FAuthorityInformationAccess.clear();
  FNetscapeCertType.clear();
  FNetscapeComment.clear();
  FNetscapeCAPolicy.clear();
  FNetscapeCARevokeURL.clear();
  FNetscapeRevokeURL.clear();
  FNetscapeServerName.clear();
  FNetscapeBaseURL.clear();
  FNetscapeRenewalURL.clear();
  FCommonName.clear();
  FSubjectDirectoryAttributes.clear();
  FOCSPNoCheck.clear();
  FQualifiedStatements.clear();

  clearOtherList();
  FIncluded = 0;
}

	/**
	 * Empties FOtherList by taking the first entry until none remain. Each entry is detached from
	 * the list before it is freed, so the list never holds a freed object. An empty list leaves
	 * the loop at once.
	 */
	protected final void clearOtherList()
	{
		while (FOtherList.getCount() > 0) {
			TElCustomExtension oe = ((TElCustomExtension) FOtherList.getItem(0));
			FOtherList.removeAt(0);
			Object[] ref = {oe};
			SBUtils.freeAndNil(ref);
			oe = (TElCustomExtension)ref[0];
		}
	}
	
/**
 * Copies an extension through its public encoding, not its fields. The destination is cleared,
 * then receives the source's encoded value and then its OID. A subclass that ignores setOID keeps
 * its own OID.
 */
static public final void copyExtension(TElCustomExtension source, TElCustomExtension dest)
{
  // Clearing first means the destination starts empty before setValue parses the new encoding.
  dest.clear();
  
  dest.setValue(source.getValue());
  dest.setOID(source.getOID());
}

/**
 * Makes this holder a copy of source. Generic entries are rebuilt as new TElCustomExtension
 * objects and are not shared. Example: if source has 3 generic entries, clearExtensions leaves 0
 * here, setOtherCount(3) appends 3 blank entries, and the loop copies indices 0 to 2 into them.
 */
public final void assign(TElCertificateExtensions source)
{
   // Clearing first also drops this holder's own generic entries, so the resize below always grows
   // from zero.
   clearExtensions();

   copyExtension(source.FAuthorityKeyIdentifier, this.FAuthorityKeyIdentifier);
   copyExtension(source.FSubjectKeyIdentifier, this.FSubjectKeyIdentifier);
   copyExtension(source.FKeyUsage, this.FKeyUsage);
   copyExtension(source.FPrivateKeyUsagePeriod, this.FPrivateKeyUsagePeriod);
   copyExtension(source.FCertificatePolicies, this.FCertificatePolicies);
   copyExtension(source.FPolicyMappings, this.FPolicyMappings);
   copyExtension(source.FSubjectAlternativeName, this.FSubjectAlternativeName);
   copyExtension(source.FIssuerAlternativeName, this.FIssuerAlternativeName);
   copyExtension(source.FBasicConstraints, this.FBasicConstraints);
   copyExtension(source.FNameConstraints, this.FNameConstraints);
   copyExtension(source.FPolicyConstraints, this.FPolicyConstraints);
   copyExtension(source.FExtendedKeyUsage, this.FExtendedKeyUsage);

   copyExtension(source.FCRLDistributionPoints, this.FCRLDistributionPoints);
   copyExtension(source.FAuthorityInformationAccess, this.FAuthorityInformationAccess);
   copyExtension(source.FNetscapeCertType, this.FNetscapeCertType);
   copyExtension(source.FNetscapeComment, this.FNetscapeComment);
   copyExtension(source.FNetscapeCAPolicy, this.FNetscapeCAPolicy);
   copyExtension(source.FNetscapeCARevokeURL, this.FNetscapeCARevokeURL);
   copyExtension(source.FNetscapeRevokeURL, this.FNetscapeRevokeURL);
   copyExtension(source.FNetscapeServerName, this.FNetscapeServerName);
   copyExtension(source.FNetscapeBaseURL, this.FNetscapeBaseURL);
   copyExtension(source.FNetscapeRenewalURL, this.FNetscapeRenewalURL);
   copyExtension(source.FCommonName, this.FCommonName);

   copyExtension(source.FSubjectDirectoryAttributes, this.FSubjectDirectoryAttributes);
   copyExtension(source.FOCSPNoCheck, this.FOCSPNoCheck);
   copyExtension(source.FQualifiedStatements, this.FQualifiedStatements);


   FIncluded = source.FIncluded;

   // The resize has to happen before the loop, because getOtherExtension(i) on this side must
   // already return an object to copy into.
   setOtherCount(source.getOtherCount());
   int loopLength = source.getOtherCount();
  // The bound is read from source once. The upper limit loopLength - 1 with <= covers indices 0 to
  // count - 1.
  for (int i = 0; i <= loopLength -1; i++)
  {
    copyExtension(source.getOtherExtension(i), getOtherExtension(i));
  }
}

/**
 * The index goes straight to the list without a range check, and the returned entry stays owned by
 * this holder.
 */
public final TElCustomExtension getOtherExtension(int Index)
{
	return ((TElCustomExtension) FOtherList.getItem(Index));
}

public final int getOtherCount()
{
	return FOtherList.getCount();
}

/**
 * Resizes the generic list at its end. Shrinking removes the last entry and frees it until count
 * equals value. Growing appends new blank TElCustomExtension objects. Example: with 5 entries,
 * value 2 removes indices 4, 3 and 2, while value 7 appends two blank ones.
 */
public final void setOtherCount(int value)
{
TElCustomExtension ext = null;
	if (FOtherList.getCount() > value) {
		while (FOtherList.getCount() > value) {
			ext = ((TElCustomExtension) FOtherList.getItem(FOtherList.getCount() - 1));
			FOtherList.removeAt(FOtherList.getCount() - 1);
			Object[] ref = {ext};
			SBUtils.freeAndNil(ref);
			ext = (TElCustomExtension)ref[0];
		}
	}
	else {
		if (FOtherList.getCount() < value) {
			// The appended entries are empty objects that callers are expected to fill, as assign
			// does through copyExtension.
			while (FOtherList.getCount() < value)
				FOtherList.add_2(new TElCustomExtension());
		}
	}
}

/**
 * Frees the entry at index and removes its slot, then returns true. An index at or past the
 * current count changes nothing and returns false.
 */
public final boolean removeOther(int index)
{
boolean result = false;
	if (FOtherList.getCount() > index) {
		TElCustomExtension obj = ((TElCustomExtension) FOtherList.getItem(index));
    Object[] ref = {obj};
    // Here the entry is freed while still in the list and removed right after. The local ref only
    // carries the freed reference, and the list slot is dropped by removeAt.
    SBUtils.freeAndNil(ref);
    obj = (TElCustomExtension)ref[0];
    FOtherList.removeAt(index);
      result = true;
	}
	return result;
}


    
  /**
   * Like every getter here, this returns the live field object, not a copy.
   */
  public TElAuthorityInformationAccessExtension getAuthorityInformationAccess(){    
    { return FAuthorityInformationAccess;}
   }   
  public TElAuthorityKeyIdentifierExtension getAuthorityKeyIdentifier(){    
    { return FAuthorityKeyIdentifier;}
   }
  public TElBasicConstraintsExtension getBasicConstraints(){    
    { return FBasicConstraints;}
   }
  /**
   * Like each setter here, this only swaps the reference. The object previously held is not freed
   * by this call, and the new one will be freed by Destroy.
   */
  public void setBasicConstraints( 
                                                TElBasicConstraintsExtension Value){
    
         FBasicConstraints = Value;
        
   }
  public TElCRLDistributionPointsExtension getCRLDistributionPoints(){    
    { return FCRLDistributionPoints;}
   }
  public TElCertificatePoliciesExtension getCertificatePolicies(){    
    { return FCertificatePolicies;}
   }
  public TElCommonName getCommonName(){    
    { return FCommonName;}
   }
  public void setCommonName( 
                                                TElCommonName Value){
    
         FCommonName = Value;
        
   }
  public TElExtendedKeyUsageExtension getExtendedKeyUsage(){    
    { return FExtendedKeyUsage;}
   }
  /**
   * Returns the integer last set by setIncluded, copied by assign or reset by clearExtensions.
   */
  public int getIncluded(){    
      return FIncluded;}
  public void setIncluded( 
                                           int Value){
    
         FIncluded = Value;
        
   }
  public TElAlternativeNameExtension getIssuerAlternativeName(){    
    { return FIssuerAlternativeName;}
   }
  public void setIssuerAlternativeName( 
                                                TElAlternativeNameExtension Value){
    
         FIssuerAlternativeName = Value;
        
   }
  public TElKeyUsageExtension getKeyUsage(){    
    { return FKeyUsage;}
   }
  public void setKeyUsage( 
                                                TElKeyUsageExtension Value){
    
         FKeyUsage = Value;
        
   }
  public TElNameConstraintsExtension getNameConstraints(){    
    { return FNameConstraints;}
   }
  public TElNetscapeBaseURL getNetscapeBaseURL(){    
    { return FNetscapeBaseURL;}
   }
  public void setNetscapeBaseURL( 
                                                TElNetscapeBaseURL Value){
    
         FNetscapeBaseURL = Value;
        
   }
  public TElNetscapeCAPolicy getNetscapeCAPolicy(){    
    { return FNetscapeCAPolicy;}
   }
  public void setNetscapeCAPolicy( 
                                                TElNetscapeCAPolicy Value){
    
         FNetscapeCAPolicy = Value;
        
   }
  public TElNetscapeCARevokeURL getNetscapeCARevokeURL(){    
    { return FNetscapeCARevokeURL;}
   }
  public void setNetscapeCARevokeURL( 
                                                TElNetscapeCARevokeURL Value){
    
         FNetscapeCARevokeURL = Value;
        
   }
  public TElNetscapeCertTypeExtension getNetscapeCertType(){    
    { return FNetscapeCertType;}
   }
  public void setNetscapeCertType( 
                                                TElNetscapeCertTypeExtension Value){
    
         FNetscapeCertType = Value;
        
   }
  public TElNetscapeComment getNetscapeComment(){    
    { return FNetscapeComment;}
   }
  public void setNetscapeComment( 
                                                TElNetscapeComment Value){
    
         FNetscapeComment = Value;
        
   }
  public TElNetscapeRenewalURL getNetscapeRenewalURL(){    
    { return FNetscapeRenewalURL;}
   }
  public void setNetscapeRenewalURL( 
                                                TElNetscapeRenewalURL Value){
    
         FNetscapeRenewalURL = Value;
        
   }
  public TElNetscapeRevokeURL getNetscapeRevokeURL(){    
    { return FNetscapeRevokeURL;}
   }
  public void setNetscapeRevokeURL( 
                                                TElNetscapeRevokeURL Value){
    
         FNetscapeRevokeURL = Value;
        
   }
  public TElNetscapeServerName getNetscapeServerName(){    
    { return FNetscapeServerName;}
   }
  public void setNetscapeServerName( 
                                                TElNetscapeServerName Value){
    
         FNetscapeServerName = Value;
        
   }
  public TElOCSPNoCheckExtension getOCSPNoCheck(){    
    { return FOCSPNoCheck;}
   }
  public TElPolicyConstraintsExtension getPolicyConstraints(){    
    { return FPolicyConstraints;}
   }
  public void setPolicyConstraints( 
                                                TElPolicyConstraintsExtension Value){
    
         FPolicyConstraints = Value;
        
   }
  public TElPolicyMappingsExtension getPolicyMappings(){    
    { return FPolicyMappings;}
   }
  public void setPolicyMappings( 
                                                TElPolicyMappingsExtension Value){
    
         FPolicyMappings = Value;
        
   }
  public TElPrivateKeyUsagePeriodExtension getPrivateKeyUsagePeriod(){    
    { return FPrivateKeyUsagePeriod;}
   }
  public void setPrivateKeyUsagePeriod( 
                                                TElPrivateKeyUsagePeriodExtension Value){
    
         FPrivateKeyUsagePeriod = Value;
        
   }
  public TElQualifiedStatementsExtension getQualifiedStatements(){    
    { return FQualifiedStatements;}
   }
  public TElAlternativeNameExtension getSubjectAlternativeName(){    
    { return FSubjectAlternativeName;}
   }
  public void setSubjectAlternativeName( 
                                                TElAlternativeNameExtension Value){
    
         FSubjectAlternativeName = Value;
        
   }
  public TElSubjectDirectoryAttributesExtension getSubjectDirectoryAttributes(){    
    { return FSubjectDirectoryAttributes;}
   }
  public TElSubjectKeyIdentifierExtension getSubjectKeyIdentifier(){    
    { return FSubjectKeyIdentifier;}
   }

public static void fpc_init_typed_consts_helper()
{
   
   }

 /**
  * Only the generic list is created here. The fixed extension objects already exist by now from
  * their field initializers.
  */
 public TElCertificateExtensions(){
    FOtherList = new ArrayList();
   }
    }
