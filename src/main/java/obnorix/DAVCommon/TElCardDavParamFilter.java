/*
 * Models a CardDAV param-filter: a parameter name plus either an is-not-defined flag or one
 * text-match condition. loadFromXML requires the param-filter element and a name attribute,
 * prefers is-not-defined over text-match, and fails when neither is present. saveToXML writes the
 * name and the chosen condition back, and Destroy frees the text match only while this filter owns
 * it.
 */
package obnorix.DAVCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElCardDavParamFilter extends TElWebDAVFilter {
	
	static
	
	
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Freed by Destroy only when FOwnTextMatch is true; setTextMatch swaps the reference without
	 * freeing the old one.
	 */
	protected TElCardDavTextMatchFilter FTextMatch;
	protected boolean FIsNotDefined;
	protected boolean FOwnTextMatch;
	public TElCardDavParamFilter(TElWebDAVFilter aParentFilter)
	
	{
		super(aParentFilter);
		FTextMatch = null;
		FIsNotDefined = false;
		// Owning by default, so a text match built by loadFromXML is released together with this
		// filter.
		FOwnTextMatch = true;
	}
	
	@Override
	public void Destroy()
	
	{
		if (FOwnTextMatch)
		{ { Object[] os = {FTextMatch}; SBUtils.freeAndNil(os); FTextMatch = (TElCardDavTextMatchFilter) os[0];}}
		super.Destroy();
	}
	
	@Override
	public boolean loadFromXML(TElXMLDOMElement aElement)
	
	{
		boolean Result;
		Result = true;
		if (SBDumper.Dumper != null)
		{ if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{ SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElCardDavParamFilter", "LoadFromXML", "Element: " + aElement.getInnerXML());}}
		if (SBStrUtils.stringEquals(aElement.getLocalName(), "param-filter"))
		{ TElXMLDOMAttr alAttr;
			alAttr = aElement.getAttributeNode("name");
			if (alAttr != null)
			{ FName = alAttr.getValue();
				// is-not-defined wins: when present the load succeeds at once and any text-match
				// child is ignored.
				if (SBXMLUtils.findElementByName(aElement, "is-not-defined", "urn:ietf:params:xml:ns:carddav") != null)
				{ FIsNotDefined = true;
					return Result;
				}
				TElXMLDOMElement alNode;
				alNode = SBXMLUtils.findElementByName(aElement, "text-match", "urn:ietf:params:xml:ns:carddav");
				if (alNode != null)
				{ FTextMatch = new TElCardDavTextMatchFilter(this);
					// Result starts false so an exception in the child load still yields false; on
					// false or exception the new text match is freed and set to null, and the
					// exception is only logged, not rethrown.
					Result = false;
					try
					{ Result = FTextMatch.loadFromXML(alNode);
						if (!Result)
							{ Object[] os = {FTextMatch}; SBUtils.freeAndNil(os); FTextMatch = (TElCardDavTextMatchFilter) os[0];}
					}
					catch (Exception e) 
					{ if (SBDumper.Dumper != null)
					{ if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{ SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElCardDavParamFilter", "LoadFromXML", e);}}
						{ Object[] os = {FTextMatch}; SBUtils.freeAndNil(os); FTextMatch = (TElCardDavTextMatchFilter) os[0];}
					} // catch
					return Result;
				}
				else
					return false;
			}
			else
				return false;
		}
		else
			return false;
	}
	
	@Override
	public void saveToXML(TElXMLDOMElement aElement)
	
	{
		TElXMLDOMDocument Doc;
		Doc = aElement.getOwnerDocument();
		aElement.setAttribute("name", FName);
		// With neither the flag nor a text match only the name attribute is written, the state
		// isEmpty reports as empty.
		if (!FIsNotDefined)
		{ if (FTextMatch != null)
			{ TElXMLDOMElement textMatchElement;
				textMatchElement = Doc.createElementNS("urn:ietf:params:xml:ns:carddav", "text-match");
				// Here the child fills its element before it is attached, the reverse of the order
				// used for prop filters.
				FTextMatch.saveToXML(textMatchElement);
				aElement.appendChild(textMatchElement);
			}
		}
		else
		{ aElement.appendChild(Doc.createElementNS("urn:ietf:params:xml:ns:carddav", "is-not-defined"));
		}
		if (SBDumper.Dumper != null)
		{ if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{ SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElCardDavParamFilter", "SaveToXML", "Element: " + aElement.getInnerXML());}}
	}
	
	public TElCardDavParamFilter()
	
	{
		// Unlike the parent-taking constructor, this leaves FOwnTextMatch at Java's default false,
		// so Destroy will not free a text match set on such a filter.
		super();
	}
	
	public static TElCardDavParamFilter create(Class<? extends TElWebDAVFilter> c, TElWebDAVFilter aParentFilter)
	
	{
		CreateFactory proc = new CreateFactory();
		// Binds to the static create__fpcvirtualclassmethod__ declared on class c, so a subclass
		// passed as c can supply its own construction.
		new CreateFactory(c, "create__fpcvirtualclassmethod__", new Class [] {Class.class, TElWebDAVFilter.class}).fpcDeepCopy(proc);
		return proc.invoke(aParentFilter);
	}
	
	public static TElCardDavParamFilter create__fpcvirtualclassmethod__(Class<? extends TElWebDAVFilter> c, TElWebDAVFilter aParentFilter)
	
	{
		return new TElCardDavParamFilter(aParentFilter);
	}
	
	public static void fpc_init_typed_consts_helper()
	
	{
		
	}
	
	public boolean getIsNotDefined()
	
	{
		return FIsNotDefined;
	}
	
	public boolean getOwnTextMatch()
	
	{
		return FOwnTextMatch;
	}
	
	public TElCardDavTextMatchFilter getTextMatch()
	
	{
		return FTextMatch;
	}
	
	@Override
	protected boolean isEmpty()
	
	{
		// For example, a fresh filter whose load failed at text-match is empty, since the flag
		// stayed false and the match was reset to null.
		return (FIsNotDefined == false &&
		FTextMatch == null)
		;
	}
	
	public void setIsNotDefined(boolean Value)
	
	{
		FIsNotDefined = Value;
	}
	
	public void setOwnTextMatch(boolean Value)
	
	{
		FOwnTextMatch = Value;
	}
	
	public void setTextMatch(TElCardDavTextMatchFilter Value)
	
	{
		FTextMatch = Value;
	}

	private static final class CreateFactory extends FpcBaseProcVarType {
		public CreateFactory() {
			super();
		}

		public CreateFactory(Object target, String name, java.lang.Class[] paramTypes) {
			super(target, name, paramTypes);
		}

		public CreateFactory(TMethod aProcVar) {
			super(aProcVar);
		}

		public final TElCardDavParamFilter invoke(TElWebDAVFilter aParentFilter) {
			return (TElCardDavParamFilter) invokeObjectFunc(
					new Object[]{aParentFilter});
		}
	}
}
