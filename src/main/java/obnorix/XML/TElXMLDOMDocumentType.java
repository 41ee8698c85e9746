/*
 * Models a DOCTYPE declaration node. It reads `<!DOCTYPE name`, an optional SYSTEM or PUBLIC
 * identifier and an optional bracketed internal subset from the owner document's parser. Internal
 * entity name/value pairs and attribute defaults are kept in two lists, while external entities
 * and notations go into named node maps that are created only when first used. parseInternalSubset
 * dispatches each declaration to parseEntity, parseElement, parseNotation or parseAttlist; these
 * share getQuoted and parseParameterEntityReference, which resolve names through
 * lookupEntityByRef. setInternalSubset and resolveExternalDTD run the same dispatcher over a
 * string by temporarily swapping the document codec.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElXMLDOMDocumentType extends TElXMLDOMNode {
    /**
     * Holds tRandomData records appended by parseEntity: s1 is the entity name and s2 is its
     * replacement text, already expanded when it was declared. General and parameter entities
     * share this list.
     */
    protected ArrayList fIntEnts;
    /**
     * Holds tRandomData2 records appended by parseAttlist: s1 is the element name, s2 the
     * attribute name and s3 the quoted default value.
     */
    protected ArrayList fDefAttrs;
    protected String fNodeName;
    protected String fPublicID;
    protected String fSystemID;
    protected String fInternalSubset;
    /**
     * Stays null until getEntities or getNotations is first called. Destroy and setInternalSubset
     * free both maps and set them back to null.
     */
    protected TElXMLDOMNamedNodeMap fEntities;
    protected TElXMLDOMNamedNodeMap fNotations;

    static {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Returns the same value as getLocalName, which is fNodeName.
     */
    public final String getName(){
        return getLocalName();
    }
    
    /**
     * Leaves every string empty and both maps null without parsing anything. cloneNode relies on
     * this so that it can fill the copy's fields directly.
     */
    protected TElXMLDOMDocumentType(TElXMLDOMDocument owner) {
    	super(owner);
        fIntEnts = new ArrayList();
        fDefAttrs = new ArrayList();
        fNodeName = SBXMLDefs.EmptyXMLString;
        fPublicID = SBXMLDefs.EmptyXMLString;
        fSystemID = SBXMLDefs.EmptyXMLString;
        fInternalSubset = SBXMLDefs.EmptyXMLString;
        fEntities = null;
        fNotations = null;
    }

    /**
     * The lists must be created before setInternalSubset runs, because that method begins by
     * clearing both of them. It also parses internalSubset, which is why fInternalSubset is not
     * assigned directly here.
     */
    protected TElXMLDOMDocumentType(TElXMLDOMDocument owner, String name, String publicID, String systemID,
            String internalSubset) {
        super(owner);
        fIntEnts = new ArrayList();
        fDefAttrs = new ArrayList();
        fNodeName = name;
        fPublicID = publicID;
        fSystemID = systemID;
        fEntities = null;
        fNotations = null;
        setInternalSubset(internalSubset);
    }
    
    /**
     * Builds the copy in the given owner document. Each list record is copied into a new record
     * object with the same strings. Entities and notations are cloned deep into the copy's own
     * maps. The internal subset text is copied as-is rather than reparsed, so the copy's
     * declarations come only from these loops.
     */
    @Override
    public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument owner) {
		TElXMLDOMDocumentType result;
		int i;
		tRandomData ient;
		tRandomData2 dattr;

		result = new TElXMLDOMDocumentType(owner);
		// The protected constructor skips setInternalSubset, so nothing here clears the records
		// that are added next.
		result.fNodeName = fNodeName;

		for (i = 0; i <= fIntEnts.getCount() - 1; i++) {
			ient = new tRandomData();
			ient.s1 = ((tRandomData) fIntEnts.getItem(i)).s1;
			ient.s2 = ((tRandomData) fIntEnts.getItem(i)).s2;
			result.fIntEnts.add_2(ient);
		}

		for (i = 0; i <= fDefAttrs.getCount() - 1; i++) {
			dattr = new tRandomData2();
			dattr.s1 = ((tRandomData2) fDefAttrs.getItem(i)).s1;
			dattr.s2 = ((tRandomData2) fDefAttrs.getItem(i)).s2;
			dattr.s3 = ((tRandomData2) fDefAttrs.getItem(i)).s3;

			result.fDefAttrs.add_2(dattr);
		}

		// The copy's maps are created through getEntities/getNotations on the first add. If the
		// source map is null, the copy's map stays null too.
		if (fEntities != null)
			for (i = 0; i <= fEntities.getCount() - 1; i++)
				result.getEntities().add_2(fEntities.getItem_2(i).cloneNode(true, owner));
		if (fNotations != null)
			for (i = 0; i <= fNotations.getCount() - 1; i++)
				result.getNotations().add_2(fNotations.getItem_2(i).cloneNode(true, owner));

		result.fPublicID = fPublicID;
		result.fSystemID = fSystemID;
		result.fInternalSubset = fInternalSubset;

		return result;
	}
    
    /**
     * Clears the records before freeing each list that holds them. It then frees both maps,
     * releases the name and identifier strings, and finally runs the base destruction.
     */
    @Override
    public void Destroy() {
        clearIntEntities();
        Object[] p = {fIntEnts};
        SBUtils.freeAndNil(p);
        fIntEnts = (ArrayList) p[0];
        clearDefAttributes();
        Object[] p1 = {fDefAttrs};
        SBUtils.freeAndNil(p1);
        fDefAttrs = (ArrayList) p1[0];
        Object[] p3 = {fEntities};
        SBUtils.freeAndNil(p3);
        fEntities = (TElXMLDOMNamedNodeMap) p3[0];
        Object[] p4 = {fNotations};
        SBUtils.freeAndNil(p4);
        fNotations = (TElXMLDOMNamedNodeMap) p4[0];
        String[] p5 = {fNodeName};
        SBUtils.releaseString(p5);
        fNodeName = p5[0];
        String[] p6 = {fPublicID};
        SBUtils.releaseString(p6);
        fPublicID = p6[0];
        String[] p7 = {fSystemID};
        SBUtils.releaseString(p7);
        fSystemID = p7[0];
        super.Destroy();
    }

	/**
	 * Frees every record and nulls its slot, then empties the list so its count is 0. Called by
	 * Destroy and by setInternalSubset before reparsing.
	 */
	protected final void clearIntEntities() {
		for (int i = 0; i <= fIntEnts.getCount() - 1; i++) {
			((tRandomData) fIntEnts.getItem(i)).Free();
			fIntEnts.setItem(i, null);
		}
		fIntEnts.clear();
	}
	
	protected final void clearDefAttributes() {
		for (int i = 0; i <= fDefAttrs.getCount() - 1; i++) {
			((tRandomData2) fDefAttrs.getItem(i)).Free();
			fDefAttrs.setItem(i, null);
		}
		fDefAttrs.clear();
	}
    
	/**
	 * Creates the map on first access, with the owner document and this node as its parent, and
	 * returns that same instance on later calls.
	 */
	public final TElXMLDOMNamedNodeMap getEntities() {
		if (fEntities == null) fEntities = new TElXMLDOMNamedNodeMap(getOwnerDocument(), this);
		return fEntities;
	}
	
	public final TElXMLDOMNamedNodeMap getNotations() {
		if (fNotations == null) fNotations = new TElXMLDOMNamedNodeMap(getOwnerDocument(), this);
		return fNotations;
	}

	/**
	 * Reads a literal delimited by ' or " into Value[0] and returns true. If no quote is present,
	 * it raises an error when raiseNeg is true; otherwise it returns false and leaves Value[0] as
	 * the caller passed it. In every case the text then goes through &name; expansion against
	 * fIntEnts.
	 */
	protected final boolean getQuoted(String[] Value, boolean raiseNeg) {
		boolean result;
		String subst;
		String[] s;
		int pos;
		int endpos;

		subst = "";
		result = false;

		if (parser().checkFor("'", false)) {
			Value[0] = parser().getWhile(1024);
			if (!parser().checkFor("'", false))
				parser().raiseExc("' missed");
			result = true;
		} else if (parser().checkFor("\"", false)) {
			Value[0] = parser().getWhile(2048);
			if (!parser().checkFor("\"", false))
				parser().raiseExc("\" missed");
			result = true;
		} else if (!raiseNeg)
			result = false;
		else {
			parser().raiseExc("quotes missed");
			result = true;
		}

		try {
			// The scan runs from the last character to the first, so replacing a reference never
			// shifts positions that are still to be visited, and replacement text is not
			// rescanned. Positions are counted from 1, as the stringSubstring calls here use them.
			pos = (Value[0] == null) ? 0 : Value[0].length();

			// scan right to left, replacing &name; references with internal entity values
			endpos = -1;
			// Worked example with "a&x;b" and x declared as "Y": at pos 4 the ';' sets endpos to
			// 4. At pos 2 the '&' extracts the substring starting at 3 with length 1, which is
			// "x". The value is rebuilt as "a" + "Y" + "b", giving "aYb". An '&' with no ';' to
			// its right is skipped because endpos is still -1.
			while (pos >= 1) {
				if (Value[0].charAt(pos - 1) == ';')
					endpos = pos;
				else if ((Value[0].charAt(pos - 1) == '&') && (endpos > 0)) {
					subst = lookupEntityByRef(SBStrUtils.stringSubstring(Value[0], pos + 1, endpos - pos - 1));
					// lookupEntityByRef returns "" for an unknown name, so an undeclared reference
					// is left in the text unchanged.
					if ((subst == null ? 0 : subst.length()) > 0)
						Value[0] = SBStrUtils.stringSubstring(Value[0], 1, pos - 1) + subst + SBStrUtils.stringSubstring(Value[0], endpos + 1);
				}

				pos--;
			}

		} finally {
			s = new String[] {subst};
			SBUtils.releaseString(s);
			subst = s[0];
		}

		return result;
	}

	@Override
    protected void internalSaveToStream(short outType) {
    	if (outType == 0) {
    		TElXMLParser parser = parser();
    		String s = "";
    		s = s + "<!DOCTYPE " + (fNodeName == null ? "" : fNodeName);
    		parser.write(s);
    		if ((fPublicID == null ? 0 : fPublicID.length()) > 0) {
    			// Characters 32, 93 and 62 are the space, ']' and '>' respectively.
    			parser().write((char) 32);
    			parser().write("PUBLIC");
    			parser().write(" \"" + fPublicID + "\"");
    			if ((fSystemID == null ? 0 : fSystemID.length()) > 0)
    				parser().write(" \"" + fSystemID + "\"");
    		}
    		else if ((fSystemID == null ? 0 : fSystemID.length()) > 0) {
    			parser().write((char) 32);
    			parser().write("SYSTEM");
    			parser().write(" \"" + fSystemID + "\"");
    		}

    		if ((getInternalSubset() == null ? 0 : getInternalSubset().length()) > 0) {
    			parser().write(" [");
    			parser().write(fInternalSubset);
    			parser().write((char) 93);
    		}
    		parser().write((char) 62);
    	}
    }
    
    /**
     * Searches from the newest record backwards, so when a name was declared twice, the later
     * declaration's value is returned. Returns "" when there is no match, and callers treat that
     * as "no substitution".
     */
    protected final String lookupEntityByRef(String ref) {
		for (int i = fIntEnts.getCount()-1; i>=0; i--) {
			if (system.fpc_unicodestr_compare_equal(((tRandomData) fIntEnts.getItem(i)).s1, ref) == 0)
				return ((tRandomData) fIntEnts.getItem(i)).s2;
		}

		return "";
	}
        
	/**
	 * Called after `<!ATTLIST` has been matched. It reads the element name, then repeats attribute
	 * definitions until '>'. Each definition is a name, a type and a default. Types are checked
	 * for syntax only; a record is stored only when a quoted default value is present.
	 * Parameter-entity references are expanded before the name, the type and the default.
	 */
	protected final void parseAttlist() {
		String name;
		String attname;
		String enumval;
		String defval;
		String[] tok;
		boolean found;

		name = "";
		attname = "";
		enumval = "";
		defval = "";

		parser().skipBlank();
		try {

			tok = new String[] {""};
			found = parser().getNMtok(tok);
			name = tok[0];
			if (!found)
				parser().raiseExc("TElXMLDOMDocumentType: element name missed");

			parser().skipBlank();
			while (!(parser().checkFor(">", false))) {
				while (parser().checkFor("%", false)) {
					parseParameterEntityReference();
				}

				tok = new String[] {attname};
				found = parser().getNMtok(tok);
				attname = tok[0];
				if (!found)
					parser().raiseExc("TElXMLDOMDocumentType: attribute name missed");

				parser().skipBlank();
				while (parser().checkFor("%", false)) {
					parseParameterEntityReference();
				}

				// Longer keywords are tried before their prefixes (IDREFS, then IDREF, then ID;
				// NMTOKENS, then NMTOKEN), so that a shorter match does not consume only part of a
				// longer keyword.
				if (!(parser().checkFor("CDATA", false)) && !(parser().checkFor("IDREFS", false)) && !(parser().checkFor("IDREF", false)) && !(parser().checkFor("ID", false)) && !(parser().checkFor("ENTITY", false)) && !(parser().checkFor("ENTITIES", false)) && !(parser().checkFor("NMTOKENS", false)) && !(parser().checkFor("NMTOKEN", false))) {
					// A NOTATION type must be followed by a parenthesised list of one or more
					// names separated by '|'. The names are read and then discarded.
					if (parser().checkFor("NOTATION", false)) {
						parser().skipBlank();
						parser().expectString("(");
						parser().skipBlank();
						tok = new String[] {enumval};
						found = parser().getNMtok(tok);
						enumval = tok[0];
						if (!found)
							parser().raiseExc("TElXMLDOMDocumentType: name missed");

						parser().skipBlank();
						while (!(parser().checkFor(")", false))) {
							parser().expectString("|");
							parser().skipBlank();
							tok = new String[] {enumval};
							found = parser().getNMtok(tok);
							enumval = tok[0];
							if (!found)
								parser().raiseExc("TElXMLDOMDocumentType: name missed");

							parser().skipBlank();
						}
					} else if (!(parser().checkFor("(", false)))
						parser().raiseExc("TElXMLDOMDocumentType: invalid tokenized type");
					else {
						// An enumerated type is a '('-group of tokens separated by '|'. The tokens
						// are read and discarded.
						parser().skipBlank();
						parser().getWhile(128);
						parser().skipBlank();
						while (!(parser().checkFor(")", false))) {
							parser().expectString("|");
							parser().skipBlank();
							parser().getWhile(128);
							parser().skipBlank();
						}
					}
				}

				parser().skipBlank();
				while (parser().checkFor("%", false)) {
					parseParameterEntityReference();
				}

				// #REQUIRED and #IMPLIED store nothing. #FIXED is followed by its literal, which
				// is then handled like a plain default.
				if (!(parser().checkFor("#REQUIRED", false)) && !(parser().checkFor("#IMPLIED", false))) {

					if (parser().checkFor("#FIXED", false))
						parser().skipBlank();

					// Characters 39 and 34 are the ' and " quotes, so a default is recorded only
					// when a literal actually starts here. Example: `<!ATTLIST img alt CDATA
					// "none">` stores the record (img, alt, none).
					if ((parser().getLast() == 39) || (parser().getLast() == 34)) {
						tok = new String[] {enumval};
						found = getQuoted(tok, true);
						defval = tok[0];
						if (!found)
							parser().raiseExc("TElXMLDOMDocumentType: default value missed");
						tRandomData2 dattr = new tRandomData2();
						dattr.s1 = name;
						dattr.s2 = attname;
						dattr.s3 = defval;

						fDefAttrs.add_2(dattr);
					}
				}
				parser().skipBlank();
			}
		} finally {
			String[] s = {name};
			SBUtils.releaseString(s);
			name = s[0];
			s[0] = attname;
			SBUtils.releaseString(s);
			attname = s[0];
			s[0] = enumval;
			SBUtils.releaseString(s);
			enumval = s[0];
			s[0] = defval;
			SBUtils.releaseString(s);
			defval = s[0];
		}
	}
    
	/**
	 * Parses one content particle: either a name, or '(' followed by a group handled by
	 * expectChoiceOrSeq. It then accepts an optional '?', '*' or '+'. Thanks to short-circuiting,
	 * '+' is tried only when neither '?' nor '*' matched, and the result is discarded because the
	 * suffix is optional. ElementParseState only carries the owning instance into these static
	 * methods.
	 */
	public static final void expectCP(ElementParseState state) {
		String name;

		name = "";

		state.owner.parser().skipBlank();
		while (state.owner.parser().checkFor("%", false)) {
			state.owner.parseParameterEntityReference();
		}
		if (!(state.owner.parser().checkFor("(", false))) {
			try {
				String[] tok = {""};
				boolean found = state.owner.parser().getNMtok(tok);
				name = tok[0];
				if (!found)
					state.owner.parser().raiseExc("TElXMLDOMDocumentType: name omitted");
			} finally {
				String[] s = {name};
				SBUtils.releaseString(s);
				name = s[0];
			}
		} else
			expectChoiceOrSeq(state);

		if (!(state.owner.parser().checkFor("?", false)) && !(state.owner.parser().checkFor("*", false)))
			state.owner.parser().checkFor("+", false);
		state.owner.parser().skipBlank();
	}
	
	/**
	 * Expects the '(' to have been consumed already, and mutually recurses with expectCP to allow
	 * nesting. The first separator found ('|' or ',') is stored in spec, and every later separator
	 * must match it. For example, "(a,b,c)" passes, but "(a|b,c)" fails at the ','.
	 */
	public static final void expectChoiceOrSeq(ElementParseState state) {
		char spec = 0;

		expectCP(state);
		spec = 0;
		while (!(state.owner.parser().checkFor(")", false))) {
			while (state.owner.parser().checkFor("%", false)) {
				state.owner.parseParameterEntityReference();
			}

			state.owner.parser().skipBlank();
			if (state.owner.parser().checkFor(")", false))
				break;

			if (spec != 0)
				state.owner.parser().expectString(String.valueOf(spec));
			else {
				// Characters 124 and 44 are '|' and ','. The separator is only peeked at by
				// getLast, so nextChar is needed to consume it. Later separators are consumed by
				// expectString instead.
				if ((state.owner.parser().getLast() == 124) || (state.owner.parser().getLast() == 44))
					spec = state.owner.parser().getLast();
				else
					state.owner.parser().raiseExc("TElXMLDOMDocumentType: \"|\" or \",\" expected");
				state.owner.parser().nextChar();
			}

			expectCP(state);
		}
	}

	/**
	 * Validates an element declaration without storing anything. It accepts EMPTY, ANY, a children
	 * model parsed by expectChoiceOrSeq, or mixed content. Mixed content is either "(#PCDATA)",
	 * optionally followed by an occurrence mark, or "(#PCDATA|a|b)*", where each name after a '|'
	 * is read and discarded.
	 */
	protected final void parseElement() {
		ElementParseState state = new ElementParseState();
		String name = "";
		String[] tok;
		boolean found;

		state.owner = this;

		try {
			state.owner.parser().skipBlank();
			tok = new String[] {""};
			found = state.owner.parser().getNMtok(tok);
			name = tok[0];
			if (!found)
				state.owner.parser().raiseExc("TElXMLDOMDocumentType: element name omitted");

			state.owner.parser().skipBlank();
			while (state.owner.parser().checkFor("%", false)) {
				state.owner.parseParameterEntityReference();
			}

			if (!(state.owner.parser().checkFor("EMPTY", false)) && !(state.owner.parser().checkFor("ANY", false))) {
				if (!(state.owner.parser().checkFor("(", false)))
					state.owner.parser().raiseExc("TElXMLDOMDocumentType: Invalid content specification");
				else {
					state.owner.parser().skipBlank();
					if (!(state.owner.parser().checkFor("#PCDATA", false))) {
						expectChoiceOrSeq(state);
						if (!(state.owner.parser().checkFor("?", false)) && !(state.owner.parser().checkFor("*", false)))
							state.owner.parser().checkFor("+", false);
					} else {
						state.owner.parser().skipBlank();
						if (!(state.owner.parser().checkFor(")", false))) {
							// Loops once per '|' name. The loop ends only on ")*", which is
							// followed by the closing '>'. The return then skips the shared '>'
							// check after the if-chain, because that '>' has already been consumed
							// here.
							while (true) {
								if (state.owner.parser().checkFor("%", false))
									state.owner.parseParameterEntityReference();
								else {
									state.owner.parser().skipBlank();
									if (!(state.owner.parser().checkFor(")*", false))) {
										if (!(state.owner.parser().checkFor("|", false)))
											state.owner.parser().raiseExc("TElXMLDOMDocumentType: '|' expected");
										state.owner.parser().skipBlank();
										while (state.owner.parser().checkFor("%", false)) {
											state.owner.parseParameterEntityReference();
										}

										tok = new String[] {name};
										found = state.owner.parser().getNMtok(tok);
										name = tok[0];
										if (!found)
											state.owner.parser().raiseExc("TElXMLDOMDocumentType: name omitted");

										state.owner.parser().skipBlank();
										if (!(state.owner.parser().checkFor(")*", false)))
											continue;
									}
									state.owner.parser().skipBlank();
									state.owner.parser().expectString(">");
									return;

								}
							}
						} else if (!(state.owner.parser().checkFor("?", false)) && !(state.owner.parser().checkFor("*", false)))
							state.owner.parser().checkFor("+", false);
					}
				}
			}

			state.owner.parser().skipBlank();
			state.owner.parser().expectString(">");
		} finally {
			String[] s = {name};
			SBUtils.releaseString(s);
			name = s[0];
		}
	}

	/**
	 * Reads `SYSTEM "sys"` or `PUBLIC "pub" "sys"` into the entity's identifier fields. Both
	 * literals are required in the PUBLIC form, because getQuoted is called with raiseNeg set to
	 * true. Every path that reaches the end returns true.
	 */
	public static final boolean parseExtID(EntityParseState state, TElXMLDOMEntity entity) {
		String quot = "";
		String[] tok;
		try {
			state.owner.parser().skipBlank();
			if (state.owner.parser().checkFor("SYSTEM", false)) {
				state.owner.parser().skipBlank();
				tok = new String[] {""};
				boolean found = state.owner.getQuoted(tok, true);
				quot = tok[0];
				if (found) {
					entity.fSystemID = quot;
				}
			} else {
				if (!(state.owner.parser().checkFor("PUBLIC", false)))
					state.owner.parser().raiseExc("TElXMLDOMDocumentType: external or public ID expected");
				else {
					state.owner.parser().skipBlank();
					tok = new String[] {""};
					boolean found = state.owner.getQuoted(tok, true);
					quot = tok[0];
					if (found) {
						entity.fPublicID = quot;
						state.owner.parser().skipBlank();
						tok = new String[] {quot};
						found = state.owner.getQuoted(tok, true);
						quot = tok[0];
						if (found)
							entity.fSystemID = quot;
					}
				}
			}
		} finally {
			String[] s = {quot};
			SBUtils.releaseString(s);
			quot = s[0];
		}
		return true;
	}

	/**
	 * Called after `<!ENTITY` has been matched. A leading '%' marks a parameter entity. A quoted
	 * value makes it an internal entity record in fIntEnts, and its value is expanded at this
	 * point against entities declared earlier. Example: `<!ENTITY copy "(c)">` adds the record
	 * (copy, (c)).
	 */
	protected final void parseEntity() {
		String name = "";
		String value = "";
		String unparsed = "";
		boolean pentity;
		EntityParseState state = new EntityParseState();
		TElXMLDOMEntity ent;
		tRandomData ientity;
		String[] tok;
		boolean found;

		state.owner = this;

		try {
			state.owner.parser().skipBlank();
			if (state.owner.parser().checkFor("%", false)) {
				pentity = true;
				state.owner.parser().skipBlank();
			} else
				pentity = false;
			tok = new String[] {""};
			found = state.owner.parser().getNMtok(tok);
			name = tok[0];

			if (!found)
				state.owner.parser().raiseExc("TElXMLDOMDocumentType: entity name expected");

			state.owner.parser().skipBlank();
			tok = new String[] {""};
			// Passing raiseNeg as false lets a missing quote fall through to the external-ID
			// branch instead of raising an error.
			found = state.owner.getQuoted(tok, false);
			value = tok[0];
			if (found) {
				ientity = new tRandomData();
				ientity.s1 = name;
				ientity.s2 = value;

				state.owner.fIntEnts.add_2(ientity);
			} else {
				// An external entity is added to the entities map before its identifiers are read.
				// NDATA, which sets the notation name, is accepted only for general entities.
				ent = new TElXMLDOMEntity(state.owner.fOwnerDocument);
				ent.fNodeName = name;

				state.owner.getEntities().add_2(ent);

				if (!parseExtID(state, ent))
					state.owner.parser().raiseExc("TElXMLDOMDocumentType: entity value or external ID expected");
				else if (!pentity) {
					state.owner.parser().skipBlank();
					if (state.owner.parser().checkFor("NDATA", false)) {
						state.owner.parser().skipBlank();
						tok = new String[] {name};
						found = state.owner.parser().getNMtok(tok);
						unparsed = tok[0];

						if (!found)
							state.owner.parser().raiseExc("TElXMLDOMDocumentType: NDATA value expected");

						ent.fNotationName = unparsed;
					}
				}
			}

			state.owner.parser().skipBlank();
			state.owner.parser().expectString(">");
		} finally {
			String[] s = {name};
			SBUtils.releaseString(s);
			name = s[0];
			s[0] = value;
			SBUtils.releaseString(s);
			value = s[0];
			s[0] = unparsed;
			SBUtils.releaseString(s);
			unparsed = s[0];
		}
	}

	@Override
    protected boolean parseFromStream(short mode, boolean fast) {
        boolean result;
        String external;
        long endpos;
        String[] tok;

        String[] s;
        external = "";

        if (!fast) {
            fPosInStream = (int) parser().getLastPos();
        } else {
            parser().setSPos(fPosInStream);
            parser().nextChar();
        }

        try {
            if (parser().checkFor("<!DOCTYPE", false)) {
                parser().skipBlank();
                tok = new String[] {""};
                boolean found = parser().getNMtok(tok);
                external = tok[0];

                if (!found) {
                    return false;
                }
                fNodeName = external;

                parser().skipBlank();
                if (parser().checkFor("SYSTEM", false)) {
                    parser().skipBlank();
                    tok = new String[] {external};
                    found = getQuoted(tok, true);
                    external = tok[0];
                    if (!found) {
                        return false;
                    }
                    fSystemID = external;
                } else if (parser().checkFor("PUBLIC", false)) {
                    parser().skipBlank();
                    tok = new String[] {external};
                    found = getQuoted(tok, true);
                    external = tok[0];
                    if (!found) {
                        return false;
                    }
                    fPublicID = external;

                    parser().skipBlank();
                    tok = new String[] {external};
                    found = getQuoted(tok, true);
                    external = tok[0];
                    if (!found) {
                        return false;
                    }
                    fSystemID = external;
                }

                parser().skipBlank();
                // Parses the subset first, which fills the lists and maps. It then rewinds to the
                // position recorded after '[' and captures the raw text up to "]>" into
                // fInternalSubset, so the subset is read twice. Without '[', the declaration must
                // close with '>'.
                if (parser().checkFor("[", false)) {
                    endpos = parser().getLastPos();
                    parseInternalSubset(mode);
                    parser().setSPos(endpos);
                    parser().nextChar();
                    fInternalSubset = parser().untilString("]>", false);
                } else if (!parser().checkFor(">", false)) {
                    parser().raiseExc("TElXMLDOMDocumentType: invalid DTD signature [1]");
                }
                result = true;
            } else {
                parser().raiseExc("TElXMLDOMDocumentType: invalid DTD signature [0]");
                result = false;
            }
            fLenInStream = (int) (parser().getLastPos() - fPosInStream);
        } finally {
            s = new String[] {external};
            SBUtils.releaseString(s);
            external = s[0];
        }
        return result;
    }

	/**
	 * Dispatches declarations until "]>" and raises an error if the stream ends first.
	 * setInternalSubset and resolveExternalDTD append "]>" to their text so this loop can
	 * terminate.
	 */
	protected final void parseInternalSubset(short parseMode) {
		String pent;
		TElXMLDOMNode node;
		pent = "";
		try {
			while (true) {
				parser().skipBlank();
				if (parser().seof())
					parser().raiseExc("TElXMLDOMDocumentType: premature end of stream");
				if (parser().checkFor("]>", false))
					break;
				if (parser().checkFor("<!ENTITY", false))
					parseEntity();
				else if (parser().checkFor("<!ELEMENT", false))
					parseElement();
				else if (parser().checkFor("<!NOTATION", false))
					parseNotation();
				else if (parser().checkFor("<!ATTLIST", false))
					parseAttlist();
				else if (parser().checkFor("%", false)) {
					String[] tok = {pent};
					boolean found = parser().getNMtok(tok);
					pent = tok[0];
					if (!found)
						parser().raiseExc("TElXMLDOMDocumentType: parameter-entity name expected");
					parser().expectString(";");
				} else if (parser().checkFor("<?", true)) {
					// Processing instructions and comments are parsed through temporary nodes to
					// consume their text. Each node is freed in the finally block, so none of them
					// is kept.
					node = fOwnerDocument.createProcessingInstruction(" ", "");

					try {
						if (!node.parseFromStream(parseMode, false))
							parser().raiseExc("TElXMLDOMDocumentType: parsing error [0]");
					} finally {
						Object[] p = {node};
						SBUtils.freeAndNil(p);
						TElXMLDOMNode nn = (TElXMLDOMNode) p[0];
					}

				} else if (parser().checkFor("<!--", true)) {
					node = fOwnerDocument.createComment("");

					try {
						if (!node.parseFromStream(parseMode, false))
							parser().raiseExc("TElXMLDOMDocumentType: parsing error [1]");
					} finally {
						Object[] p = {node};
						SBUtils.freeAndNil(p);
						TElXMLDOMNode nn = (TElXMLDOMNode) p[0];
					}
				} else if (parser().checkFor("<![", true))
					parser().untilStringSkip("]>");
				else
					parser().raiseExc("TElXMLDOMDocumentType: invalid DTD node");
			}
		} finally {
			String[] s = {pent};
			SBUtils.releaseString(s);
			pent = s[0];
		}
	}

	/**
	 * Reads a notation name, then either a SYSTEM literal, or a PUBLIC literal optionally followed
	 * by a system literal. The node is added to the notations map only after the closing '>' has
	 * been consumed. A missing literal returns without adding anything.
	 */
	protected final void parseNotation() {
		String name = "";
		String pubid = "";
		String sysid = "";
		TElXMLDOMNotation n;
		String[] tok;
		boolean found;
		try {
			parser().skipBlank();
			tok = new String[] {""};
			found = parser().getNMtok(tok);
			name = tok[0];
			if (!found)
				parser().raiseExc("TElXMLDOMDocumentType: notation name expected");
			parser().skipBlank();
			if (parser().checkFor("SYSTEM", false)) {
				parser().skipBlank();
				tok = new String[] {""};
				found = getQuoted(tok, true);
				sysid = tok[0];
				if (!found)
					return;
			} else if (parser().checkFor("PUBLIC", false)) {
				parser().skipBlank();
				tok = new String[] {""};
				found = getQuoted(tok, true);
				pubid = tok[0];
				if (!found)
					return;
				parser().skipBlank();
				// the system literal is optional after a public ID
				if (!parser().checkFor(">", true)) {
					tok = new String[] {""};
					found = getQuoted(tok, true);
					sysid = tok[0];
					if (!found)
						return;
				}
			} else
				parser().raiseExc("TElXMLDOMDocumentType: external or public ID expected");

			parser().skipBlank();
			parser().expectString(">");

			n = new TElXMLDOMNotation(getOwnerDocument());
			n.fNodeName = name;
			n.fPublicID = pubid;
			n.fSystemID = sysid;

			getNotations().add_2(n);
		} finally {
			String[] s = {name};
			SBUtils.releaseString(s);
			name = s[0];
			s[0] = pubid;
			SBUtils.releaseString(s);
			pubid = s[0];
			s[0] = sysid;
			SBUtils.releaseString(s);
			sysid = s[0];
		}
	}
    
	/**
	 * Called after '%' has been consumed. It reads the name and the ';', then looks up the name in
	 * fIntEnts. A non-empty replacement is pushed onto the parser's input under that name, and
	 * pushData returning false (recursive use) raises an error. An unknown or empty entity pushes
	 * nothing.
	 */
	protected final void parseParameterEntityReference() {
		String name = "";
		String substitution = "";
		try {
			String[] tok = {""};
			boolean found = parser().getNMtok(tok);
			name = tok[0];
			if (!found)
				parser().raiseExc("TElXMLDOMDocumentType: parameter-entity name expected");
			parser().expectString(";");
			substitution = lookupEntityByRef(name);
			if ((substitution == null ? 0 : substitution.length()) > 0) {
				if (!parser().pushData(substitution, name))
					parser().raiseExc("TElXMLDOMDocumentType: parameter-entity name recursive use detected");
				parser().skipBlank();
			}
		} finally {
			String[] s = {name};
			SBUtils.releaseString(s);
			name = s[0];
			s[0] = substitution;
			SBUtils.releaseString(s);
			substitution = s[0];
		}
	}

	/**
	 * Parses external DTD text into this node's lists and maps as though it were an internal
	 * subset. Existing declarations are not cleared first, so the results add to those already
	 * present. An XML declaration at the start of the text is skipped.
	 */
	public final void resolveExternalDTD(String data) {
		TElXMLStringCodec codec;
		TElXMLCodec pCodec;
		TElXMLCodec ncodec;
		int pPos;
		boolean deleteParser;

		deleteParser = false;
		// A temporary parser is created only when the document has none, and deleteParser makes
		// the finally block free it again.
		if (fOwnerDocument.fParser != null)
			deleteParser = false;
		else {
			fOwnerDocument.fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
			deleteParser = true;
		}
		codec = new TElXMLStringCodec();
		codec.setData((data == null ? "" : data) + "]>");

		// The previous codec and position are saved before the swap. Both the document's fEnc and
		// the parser's fDocEnc are pointed at the string codec, so that reads come from data.
		pCodec = fOwnerDocument.fEnc;

		pPos = (int) parser().getLastPos();

		ncodec = codec;
		fOwnerDocument.fEnc = ncodec;
		parser().fDocEnc = ncodec;

		try {

			parser().setSPos(0L);
			parser().nextChar();
			if (parser().checkFor("<?xml", false)) {
				parser().untilStringSkip("?>");
			}
			parseInternalSubset(SBXMLCore.LoadAllData);
		} finally {
			fOwnerDocument.fEnc = pCodec;
			parser().fDocEnc = pCodec;
			Object[] p = {codec};
			SBUtils.freeAndNil(p);
			ncodec = (TElXMLStringCodec) p[0];

			// The old position is restored only when a previous codec existed.
			if (pCodec != null) {
				parser().setSPos(pPos);
				parser().nextChar();
			}

			if (deleteParser) {
				Object[] p1 = {fOwnerDocument.fParser};
				SBUtils.freeAndNil(p1);
				TElXMLParser parser = (TElXMLParser) p1[0];
				fOwnerDocument.fParser = parser;
			}
		}
	}

	/**
	 * Discards all earlier entity records, attribute defaults, entities and notations before
	 * anything else. An empty value just stores "". With an owner document, the text is parsed as
	 * in resolveExternalDTD and the stored text is re-read by the parser. Without an owner
	 * document, the text is stored unparsed and the lists stay empty.
	 */
	protected final void setInternalSubset(String value) {
		TElXMLStringCodec codec;
		TElXMLCodec pCodec;
		TElXMLCodec ncodec;
		int pPos;
		boolean deleteParser;

		clearIntEntities();

		clearDefAttributes();

		Object[] p = {fEntities};
		SBUtils.freeAndNil(p);
		fEntities = (TElXMLDOMNamedNodeMap) p[0];
		Object[] p1 = {fNotations};
		SBUtils.freeAndNil(p1);
		fNotations = (TElXMLDOMNamedNodeMap) p1[0];

		if ((value == null ? 0 : value.length()) == 0)
			fInternalSubset = "";
		else if (fOwnerDocument != null) {
			deleteParser = false;
			if (fOwnerDocument.fParser != null)
				deleteParser = false;
			else {
				fOwnerDocument.fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
				deleteParser = true;
			}
			codec = new TElXMLStringCodec();
			// Example: `<!ENTITY a "1">` becomes `<!ENTITY a "1">]>`. Parsing it adds the record
			// (a, 1), and the rewind then captures the text before "]>".
			codec.setData(value + "]>");

			pCodec = fOwnerDocument.fEnc;

			pPos = (int) parser().getLastPos();

			ncodec = codec;
			fOwnerDocument.fEnc = ncodec;
			parser().fDocEnc = ncodec;

			try {

				parser().setSPos(0L);
				parser().nextChar();
				parseInternalSubset(SBXMLCore.LoadAllData);

				parser().setSPos(0L);
				parser().nextChar();
				fInternalSubset = parser().untilString("]>", false);
			} finally {
				fOwnerDocument.fEnc = pCodec;
				parser().fDocEnc = pCodec;
				Object[] p2 = {codec};
				SBUtils.freeAndNil(p2);
				ncodec = (TElXMLStringCodec) p2[0];

				if (pCodec != null) {
					parser().setSPos(pPos);
					parser().nextChar();
				}

				if (deleteParser) {
					Object[] p4 = {fOwnerDocument.fParser};
					SBUtils.freeAndNil(p4);
					TElXMLParser parser = (TElXMLParser) p4[0];
					fOwnerDocument.fParser = parser;
				}
			}
		} else
			fInternalSubset = value;
	}

	/**
	 * Leaves every field at its Java default, null, unlike the protected constructors, which
	 * create both lists.
	 */
	public TElXMLDOMDocumentType() {}

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Returns the raw subset text as stored by parseFromStream or setInternalSubset.
	 */
	public String getInternalSubset() {
		return fInternalSubset;
	}

	@Override
	public String getLocalName() {
		return fNodeName;
	}

	// DOM node type: DOCUMENT_TYPE_NODE
	@Override
	public int getNodeType() {
		return 10;
	}

	public String getPublicID() {
		return fPublicID;
	}

	public String getSystemID() {
		return fSystemID;
	}

}
