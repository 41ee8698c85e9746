/*
 * Holds one SAML identifier as six strings and moves it between this plain form and the library's
 * SAML ID elements. loadFrom clears every field and records the element's local name as the ID
 * type. It then decrypts an encrypted ID with the given security handler and fills the fields that
 * the element kind carries. saveTo writes those fields back into an element the caller supplies.
 * copyFrom, equals and isEmpty each cover all six fields, and toString gives the compact Key=value
 * text that the request classes return as their name ID text.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

// SAML identifier of a subject or a provider
public class SamlIdentifier extends Item
{
	/**
	 * Each field starts with the value CoreUtils.emptyString() gives, through reset, and each
	 * setter stores whatever it receives.
	 */
	protected String value;
	protected String nameQualifier;
	protected String spNameQualifier;
	protected String format;	
	protected String spProvidedId;
	protected String idType;
	
	
	public SamlIdentifier()
	{
			super();
			// Running reset here means a new identifier starts from the same values that loadFrom
			// clears to before it reads an element.
			this.reset();
	}
	
	public void reset()
	{
			this.value = CoreUtils.emptyString();
			this.nameQualifier = CoreUtils.emptyString();
			this.spNameQualifier = CoreUtils.emptyString();
			this.format = CoreUtils.emptyString();
			this.spProvidedId = CoreUtils.emptyString();
			this.idType = CoreUtils.emptyString();
	}

	@Override
	public void copyFrom(Item source)
	{
		// Rejects any Item that is not a SamlIdentifier, null included, because instanceof is
		// false for null.
		if(!(source instanceof SamlIdentifier)) {
			CoreUtils.throwInvalidObjectType();
		}
		// Copies all six fields into this instance, so afterwards the copy compares equal to the
		// source under equals.
		this.setFormat((((SamlIdentifier)(source)).getFormat()));
		this.setSpNameQualifier((((SamlIdentifier)(source)).getSpNameQualifier()));
		this.setSpProvidedId((((SamlIdentifier)(source)).getSpProvidedId()));
		this.setValue((((SamlIdentifier)(source)).getValue()));
		this.setNameQualifier((((SamlIdentifier)(source)).getNameQualifier()));
		this.setIdType((((SamlIdentifier)(source)).getIdType()));
	}
	
	public void setFormat(java.lang.String value)
	{
		this.format = value;
		return;
	}
	
	public void loadFrom(obnorix.SAMLCommon.TElSAMLID src, obnorix.SAMLCommon.TElSAMLSecurityHandler _secHandler)
	{
		// The parameter is already typed as TElSAMLID, so this test fails only when src is null.
		if(!(src instanceof obnorix.SAMLCommon.TElSAMLID)) {
			CoreUtils.throwInvalidObjectType();
		}

		// Clearing first means any field the chosen branch does not set stays cleared. For
		// example, a base ID leaves value, format and SP-provided ID cleared instead of keeping
		// data from an earlier load.
		this.reset();
		// The ID type is read before decryption, so for an encrypted ID it holds the local name of
		// the encrypted wrapper element, not of the ID inside it.
		this.setIdType(src.getXMLElement().getLocalName());		
		// An encrypted ID is decrypted with the handler and replaced by the ID it holds
		obnorix.SAMLCommon.TElSAMLEncryptedIDElement encr = (src instanceof obnorix.SAMLCommon.TElSAMLEncryptedIDElement ? ((obnorix.SAMLCommon.TElSAMLEncryptedIDElement)(src)) : null);
		if(encr != null) {
			// The handler is attached before decrypt is called. Afterwards src points to the
			// decrypted ID, which the branches below read.
			encr.getEncryptedElement().setHandler(_secHandler);
			encr.decrypt();
			src=encr.getID();
		}

		{
			obnorix.SAMLCommon.TElSAMLBaseIDElement baseId = (src instanceof obnorix.SAMLCommon.TElSAMLBaseIDElement ? ((obnorix.SAMLCommon.TElSAMLBaseIDElement)(src)) : null);
			// A base ID supplies only the name qualifier and the SP name qualifier.
			if(baseId != null) {
				this.setNameQualifier((baseId.getNameQualifier()));
				this.setSpNameQualifier((baseId.getSPNameQualifier()));
			}

			else {
				obnorix.SAMLCommon.TElSAMLNameIDElement nameId = (src instanceof obnorix.SAMLCommon.TElSAMLNameIDElement ? ((obnorix.SAMLCommon.TElSAMLNameIDElement)(src)) : null);
				// A name ID supplies value, both qualifiers, format and SP-provided ID. Any other
				// element kind goes to CoreUtils.throwInvalidObjectType.
				if(nameId != null || src instanceof obnorix.SAMLCommon.TElSAMLIssuerElement) {
					this.setValue((nameId.getValue()));
					this.setNameQualifier((nameId.getNameQualifier()));
					this.setSpNameQualifier((nameId.getSPNameQualifier()));
					this.setFormat((nameId.getFormat()));
					this.setSpProvidedId(nameId.getSPProvidedID());
				}

				else
				CoreUtils.throwInvalidObjectType();
			}
		}
		return;
	}
	
	@Override
	public Item newInstance()
	{
		return new SamlIdentifier();
	}
	
	public void setSpNameQualifier(java.lang.String value)
	{
		this.spNameQualifier = value;
		return;
	}
	
	public void saveTo(obnorix.SAMLCommon.TElSAMLID dst, obnorix.SAMLCommon.TElSAMLSecurityHandler _secHandler)
	{

		{
			obnorix.SAMLCommon.TElSAMLBaseIDElement baseId = (dst instanceof obnorix.SAMLCommon.TElSAMLBaseIDElement ? ((obnorix.SAMLCommon.TElSAMLBaseIDElement)(dst)) : null);
			// A base ID receives only the two qualifiers, and the other four fields are not
			// written.
			if(baseId != null) {
				baseId.setNameQualifier(this.getNameQualifier());
				baseId.setSPNameQualifier(this.getSpNameQualifier());
			}

			else {
				obnorix.SAMLCommon.TElSAMLNameIDElement nameId = (dst instanceof obnorix.SAMLCommon.TElSAMLNameIDElement ? ((obnorix.SAMLCommon.TElSAMLNameIDElement)(dst)) : null);
				// A name ID receives value, both qualifiers, format and SP-provided ID. The ID
				// type field is not written back to the element.
				if(nameId != null || dst instanceof obnorix.SAMLCommon.TElSAMLIssuerElement) {
					nameId.setValue(this.getValue());
					nameId.setNameQualifier(this.getNameQualifier());
					nameId.setSPNameQualifier(this.getSpNameQualifier());
					nameId.setFormat(this.getFormat());
					nameId.setSPProvidedID(this.getSpProvidedId());
				}

				else
				CoreUtils.throwInvalidObjectType();
			}
		}
		return;
	}
	
	public java.lang.String getFormat()
	{
		return this.format;
	}
	
	public void setSpProvidedId(java.lang.String value)
	{
		this.spProvidedId = value;
		return;
	}
	
	public java.lang.String getSpNameQualifier()
	{
		return this.spNameQualifier;
	}
	
	public void setValue(java.lang.String value)
	{
		this.value = value;
		return;
	}
	
	public java.lang.String getSpProvidedId()
	{
		return this.spProvidedId;
	}
	
	public void setNameQualifier(java.lang.String value)
	{
		this.nameQualifier = value;
		return;
	}
	
	public java.lang.String getValue()
	{
		return this.value;
	}
	
	public void setIdType(java.lang.String value)
	{
		this.idType = value;
		return;
	}
	
	public java.lang.String getNameQualifier()
	{
		return this.nameQualifier;
	}
	
	public java.lang.String getIdType()
	{
		return this.idType;
	}
	
	public boolean isEmpty()
	{
		// True only when all six fields are null or empty. SamlLogoutRequest.saveTo uses this to
		// decide whether to write a NameID at all.
		return CoreUtils.isNullOrEmpty(this.value) && CoreUtils.isNullOrEmpty(this.nameQualifier) && CoreUtils.isNullOrEmpty(this.spNameQualifier) && CoreUtils.isNullOrEmpty(this.format) && CoreUtils.isNullOrEmpty(this.spProvidedId) && CoreUtils.isNullOrEmpty(this.idType);
	}
	
	@Override
	public boolean equals(java.lang.Object _obj)
	{
		boolean res = false;
		// Fields are compared in a fixed order and the first mismatch returns false. A null
		// argument or one of another type is never equal.
		if(!(_obj instanceof SamlIdentifier)) return false;
		res = SBStrUtils.stringEquals(this.value, ((SamlIdentifier)(_obj)).getValue());
		if(!res) return false;

		res = SBStrUtils.stringEquals(this.nameQualifier, ((SamlIdentifier)(_obj)).nameQualifier);
		if(!res) return false;

		res = SBStrUtils.stringEquals(this.spNameQualifier, ((SamlIdentifier)(_obj)).getSpNameQualifier());
		if(!res) return false;

		res = SBStrUtils.stringEquals(this.format, ((SamlIdentifier)(_obj)).getFormat());
		if(!res) return false;

		res = SBStrUtils.stringEquals(this.spProvidedId, ((SamlIdentifier)(_obj)).getSpProvidedId());
		if(!res) return false;

		res = SBStrUtils.stringEquals(this.idType, ((SamlIdentifier)(_obj)).getIdType());
		if(!res) return false;

		return true;
	}
	
	@Override
	public java.lang.String toString()
	{
		// Each non-empty field adds a Key=value; pair in a fixed order. For example, value alice
		// and format F give Value=alice;Format=F once the last semicolon is trimmed.
		java.lang.String res = CoreUtils.emptyString();
		if(!CoreUtils.isNullOrEmpty(this.value)) {
			res += "Value=" + this.value + ";";
		}

		if(!CoreUtils.isNullOrEmpty(this.nameQualifier)) {
			res += "NameQualifier=" + this.nameQualifier + ";";
		}

		if(!CoreUtils.isNullOrEmpty(this.spNameQualifier)) {
			res += "SPNameQualifier=" + this.spNameQualifier + ";";
		}

		if(!CoreUtils.isNullOrEmpty(this.format)) {
			res += "Format=" + this.format + ";";
		}

		if(!CoreUtils.isNullOrEmpty(this.spProvidedId)) {
			res += "SPProvidedID=" + this.spProvidedId + ";";
		}

		if(!CoreUtils.isNullOrEmpty(this.idType)) {
			res += "IDType=" + this.idType + ";";
		}

		// Trims only the final character, the semicolon after the last pair, and leaves the inner
		// separators in place.
		if(SBStrUtils.stringEndsWith(res, ";"))
		res = CoreUtils.substring(res, CoreUtils.baseIndex(), (res!=null ? res.length() : 0) - 1);
		return res;
	}
	


}

 /* SamlIdentifier */
