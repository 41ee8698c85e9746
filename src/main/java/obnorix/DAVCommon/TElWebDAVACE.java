/*
 * Holds one WebDAV access control entry: whom it applies to (a principal kind with an href or
 * property value), granted and denied privilege bit sets, and invert, protected and inherited
 * flags. loadFromXML fills these fields from the children of an ACE element, and saveToXML appends
 * matching DAV: children to a given element in the nesting that loadFromXML reads. Privileges are
 * converted between element names and bits by SBWebDAVCommon helpers. Destroy frees FProperty and
 * releases both strings.
 */
package obnorix.DAVCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVACE extends TSBBaseObject{
    static{
        fpc_init_typed_consts_helper();
    }
    
    boolean FInherited;
    boolean FInvert;
    boolean FProtected;
    String FValue;
    String FInheritedHref;
    /**
     * Starts as wptNone, and loadFromXML leaves it unchanged when the principal has none of the
     * recognised children.
     */
    TSBPrincipalType FPrincipalType;
    /**
     * Bit masks in which each set bit is a privilege value from strToPrivilege. A grant or deny
     * list is OR-ed into them.
     */
    short FGrant;
    short FDeny;
    /**
     * Set only for property principals whose property element has a single child element.
     */
    TElWebDAVPropertyInfo FProperty;

    public TElWebDAVACE(){
        super();
        FValue = SBStrUtils.EmptyString;
        FInheritedHref = SBStrUtils.EmptyString;
        FPrincipalType = TSBPrincipalType.wptNone;
        FGrant = (short)0;
        FDeny = (short)0;
        FProperty = null;
    }
    public void Destroy(){
        // Each field is passed in a one-element array and read back afterwards, so whatever the
        // helper leaves in the slot becomes the field's new value.
        Object[] propHolder = {FProperty};
        SBUtils.freeAndNil(propHolder);
        FProperty = (TElWebDAVPropertyInfo)propHolder[0];
        String[] valueHolder = {FValue};
        SBUtils.releaseString(valueHolder);
        FValue = valueHolder[0];
        String[] hrefHolder = {FInheritedHref};
        SBUtils.releaseString(hrefHolder);
        FInheritedHref = hrefHolder[0];
        
        super.Destroy();
    }
    /**
     * Throws EElWebDAVServerError when the principal, the grant/deny element or any privilege does
     * not have the expected shape. Node sets and namespace maps are freed in nested finally blocks
     * on every exit.
     */
    public final void loadFromXML(TElXMLDOMElement element){
        TElXMLNamespaceMap namespaces;
        TElXMLDOMElement prop_element;
        TElXMLNodeSet principal;
        boolean deny;
        TElXMLNodeSet privilege;
        TElXMLNamespaceMap namespaces2;
        TElXMLDOMElement tempElem;
        short priv_id;
        TElXMLDOMElement as_element;
        TElXMLDOMElement principal_element;
        
        namespaces = null;
        prop_element = null;
        principal = null;
        privilege = null;
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)    
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVACE", "LoadFromXML", "Element: "+element.getInnerXML());
        
        try{
            namespaces = new TElXMLNamespaceMap();
            namespaces.addNamespace("D", "DAV:");
            // Only the presence of these children sets the flags. Of the inherited element, only
            // the text of its single child is read, into FInheritedHref.
            if (SBXMLUtils.findChildElementByLocalName(element, "protected") == null)
                FProtected = false;
            else
                FProtected = true;
            
            tempElem = SBXMLUtils.findChildElementByLocalName(element, "inherited");
            if (tempElem == null)
                FInherited = false;
            else
                FInherited = true;
            if (FInherited){
                FInheritedHref = SBWebDAVCommon.singleChildElement(tempElem).getTextContent();
            }
            
            // Exactly one D:principal element is required. Failing that, exactly one D:invert
            // element must exist, or the structure is rejected.
            principal = element.selectNodes("D:principal", namespaces);
            try{
                if ((principal.getCount() != 1) || (!(principal.getNode(0) instanceof TElXMLDOMElement))){
                    // The first node set is freed before the variable is reused for the invert
                    // query, so the inner finally frees only the set still held.
                    Object[] principalHolder = {principal};
                    SBUtils.freeAndNil(principalHolder);
                    principal = (TElXMLNodeSet)principalHolder[0];
                    principal = element.selectNodes("D:invert", namespaces);
                    if ((principal.getCount() != 1) || (!(principal.getNode(0) instanceof TElXMLDOMElement))){
                        throw new EElWebDAVServerError("Invalid XML structure");
                    }
                    else{
                        // The principal nested in invert becomes principal_element; without one,
                        // the principal kind below is searched among invert's direct children.
                        principal_element = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(principal.getNode(0)), "principal");
                        if (principal_element == null)
                            principal_element = (TElXMLDOMElement)(principal.getNode(0));
                        FInvert = true;
                    }
                }
                else
                    principal_element = (TElXMLDOMElement)(principal.getNode(0));
                
                // Grant is looked for first. If both grant and deny are present, deny is ignored
                // and the privileges go to FGrant.
                as_element = SBXMLUtils.findChildElementByLocalName(element, "grant");
                if (as_element == null){
                    as_element = SBXMLUtils.findChildElementByLocalName(element, "deny");
                    if (as_element != null)
                        deny = true;
                    else
                        deny = false;
                }
                else
                    deny = false;
                if (as_element == null)
                    throw new EElWebDAVServerError("Invalid XML structure");
                
                namespaces2 = new TElXMLNamespaceMap();
                try{
                    namespaces2.addNamespace("D", "DAV:");
                    privilege = as_element.selectNodes("D:privilege", namespaces2);
                    
                    // A grant or deny element without any privilege children is rejected.
                    if (privilege.getCount() == 0)
                        throw new EElWebDAVServerError("Invalid XML structure");
                    int tempInteger_2 = privilege.getCount() - 1;
                    // Each privilege must wrap exactly one element, whose namespace and local name
                    // give the bit. If strToPrivilege returned 1 and 4 for two entries, the target
                    // mask would gain 5. Bits already in it are kept, because values are OR-ed in.
                    for (int i = 0; i<=tempInteger_2; i++){
                        tempElem = SBWebDAVCommon.singleChildElement((TElXMLDOMElement)(privilege.getNode(i)));
                        if (tempElem == null)
                            throw new EElWebDAVServerError("Invalid XML structure");
                        priv_id = SBWebDAVCommon.strToPrivilege(tempElem.getNamespaceURI(), tempElem.getLocalName());
                        
                        if (!deny)
                            FGrant = (short)(FGrant | priv_id);
                        else
                            FDeny = (short)(FDeny | priv_id);
                    }
                }
                finally{
                    // Runs even when a privilege fails mid-loop, so both the node set and the
                    // second namespace map are freed.
                    Object[] privilegeHolder = {privilege};
                    SBUtils.freeAndNil(privilegeHolder);
                    privilege = (TElXMLNodeSet)privilegeHolder[0];
                    Object[] namespaces2Holder = {namespaces2};
                    SBUtils.freeAndNil(namespaces2Holder);
                    namespaces2 = (TElXMLNamespaceMap)namespaces2Holder[0];
                }
                
                // Principal kinds are tried in order: href, all, authenticated, unauthenticated,
                // property, self. The first match wins.
                tempElem = SBXMLUtils.findChildElementByLocalName(principal_element, "href");
                if (tempElem == null){
                    if (SBXMLUtils.findChildElementByLocalName(principal_element, "all") != null)
                        FPrincipalType = TSBPrincipalType.wptAll;
                    else if (SBXMLUtils.findChildElementByLocalName(principal_element, "authenticated") != null)
                        FPrincipalType = TSBPrincipalType.wptAuthenticated;
                    else if (SBXMLUtils. findChildElementByLocalName(principal_element, "unauthenticated") != null)
                        FPrincipalType = TSBPrincipalType.wptUnauthenticated;
                    else if ((prop_element = SBXMLUtils.findChildElementByLocalName(principal_element, "property")) == null){
                        if (SBXMLUtils.findChildElementByLocalName(principal_element, "self") != null)
                            FPrincipalType = TSBPrincipalType.wptSelf;
                    }
                    else{
                        FPrincipalType = TSBPrincipalType.wptProperty;
                        // FValue takes the text of the whole property element, not only of its
                        // child.
                        FValue = prop_element.getTextContent();
                        // FProperty is built from the namespace and local name of prop_element's
                        // child, and only when that element has a single child.
                        tempElem = SBWebDAVCommon.singleChildElement(prop_element);
                        if (tempElem != null)
                            FProperty = new TElWebDAVPropertyInfo(tempElem.getNamespaceURI(), tempElem.getLocalName(), "");
                        
                        // mark property as an owner or a group
                        if (FProperty != null){
                            // Only the property's local name is compared, so an owner or group
                            // element in any namespace takes these types.
                            if (SBStrUtils.stringEquals(FProperty.getName(), "owner"))
                                FPrincipalType = TSBPrincipalType.wptPropertyOwner;
                            else if (SBStrUtils.stringEquals(FProperty.getName(), "group"))
                                FPrincipalType = TSBPrincipalType.wptPropertyGroup;
                        }
                    }
                }
                else{
                    FPrincipalType = TSBPrincipalType.wptHref;
                    FValue = tempElem.getTextContent();
                }
            }
            finally{
                Object[] principalHolder = {principal};
                SBUtils.freeAndNil(principalHolder);
                principal = (TElXMLNodeSet)principalHolder[0];
            }
        }
        finally{
            Object[] namespacesHolder = {namespaces};
            SBUtils.freeAndNil(namespacesHolder);
            namespaces = (TElXMLNamespaceMap)namespacesHolder[0];
        }
    }
    /**
     * Appends children to the given element in a fixed order: principal (wrapped in invert when
     * FInvert is set), one grant or deny element, protected, then inherited. The element must have
     * an owner document, which is used to create the nodes.
     */
    public final void saveToXML(TElXMLDOMElement element){
        TElXMLDOMDocument document;
        TElXMLDOMElement res;
        TElXMLDOMElement as_element;
        short[] privileges;
        TElXMLDOMElement dav_element;
        TElXMLDOMElement tempElem;
        
        document = element.getOwnerDocument();
        
        // For an inverted entry the principal is nested as invert/principal, as loadFromXML reads it.
        if (!FInvert){
            as_element = document.createElementNS("DAV:", "principal");
            element.appendChild(as_element);
            res = null;
        }
        else{
            res = document.createElementNS("DAV:", "invert");
            as_element = document.createElementNS("DAV:", "principal");
            res.appendChild(as_element);
            element.appendChild(res);
        }
        
        // wptNone has no case here, so the principal element is left empty.
        switch (FPrincipalType){
            case wptHref:
            {
                res = document.createElementNS("DAV:", "href");
                res.setTextContent(FValue);
                as_element.appendChild(res);
                break;
            }
            case wptAll:
            {
                res = document.createElementNS("DAV:", "all");
                as_element.appendChild(res);
                break;
            }
            case wptAuthenticated:
            {
                res = document.createElementNS("DAV:", "authenticated");
                as_element.appendChild(res);
                break;
            }
            case wptUnauthenticated:
            {
                res = document.createElementNS("DAV:", "unauthenticated");
                as_element.appendChild(res);
                break;
            }
            case wptSelf:
            {
                res = document.createElementNS("DAV:", "self");
                as_element.appendChild(res);
                break;
            }
            case wptProperty:
            {
                res = document.createElementNS("DAV:", "property");
                as_element.appendChild(res);
                // loadFromXML can set this type while leaving FProperty null; the property element
                // is then written empty.
                if (FProperty != null)
                    res.appendChild(document.createElementNS(FProperty.getNS(), FProperty.getName()));
                break;
            }
            // The group and owner types are always written as DAV: names, whatever FProperty
            // holds.
            case wptPropertyGroup:
            {
                res = document.createElementNS("DAV:", "property");
                as_element.appendChild(res);
                res.appendChild(document.createElementNS("DAV:", "group"));
                break;
            }
            case wptPropertyOwner:
            {
                res = document.createElementNS("DAV:", "property");
                as_element.appendChild(res);
                res.appendChild(document.createElementNS("DAV:", "owner"));
                break;
            }
        }
        // Only one list is written: grant when FGrant is above zero, otherwise deny from FDeny. An
        // entry with both masks set therefore saves only its grants.
        if (FGrant <= 0){
            privileges = SBWebDAVCommon.privilegesArray(FDeny, true, true, true);
            
            // The container element is created only when the list is non-empty, and the loop runs
            // only then, so the privileges always go into that container.
            if ((privileges != null ? privileges.length : 0) > 0){
                res = document.createElementNS("DAV:", "deny");
                element.appendChild(res);
            }
            
            int tempInteger_2 = (privileges != null ? privileges.length : 0) - 1;
            for (int i = 0; i<=tempInteger_2; i++){
                as_element = document.createElementNS("DAV:", "privilege");
                res.appendChild(as_element);
                as_element.appendChild(document.createElementNS("DAV:", SBWebDAVCommon.privilegeToStr(privileges[i])));
            }
        }
        else{
            privileges = SBWebDAVCommon.privilegesArray(FGrant, true, true, true);
            if ((privileges != null ? privileges.length : 0) > 0){
                res = document.createElementNS("DAV:", "grant");
                element.appendChild(res);
            }
            int tempInteger_3 = (privileges != null ? privileges.length : 0) - 1;
            for (int i = 0; i<=tempInteger_3; i++){
                as_element = document.createElementNS("DAV:", "privilege");
                res.appendChild(as_element);
                as_element.appendChild(document.createElementNS("DAV:", SBWebDAVCommon.privilegeToStr(privileges[i])));
            }
        }
        // Written as an empty marker element, matching loadFromXML, which reads only its presence.
        if (FProtected){	
            dav_element = document.createElementNS("DAV:", "protected");
            element.appendChild(dav_element);
        }
        
        // The href child is written even when FInheritedHref is empty.
        if (FInherited){	
            dav_element = document.createElementNS("DAV:", "inherited");
            element.appendChild(dav_element);
            tempElem = document.createElementNS("DAV:", "href");
            dav_element.appendChild(tempElem);
            tempElem.setTextContent(FInheritedHref);
        }
        
        // Traces the finished element, including all the children appended above.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)    
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVACE", "SaveToXML", "Element: "+element.getInnerXML());
        
    }
    public static void fpc_init_typed_consts_helper(){
    }
    public short getDeny(){
        short result;
        result = FDeny;
        return result;
    }
    public short getGrant(){
        short result;
        result = FGrant;
        return result;
    }
    public String getInheritedHref(){
        String result;
        result = FInheritedHref;
        return result;
    }
    public boolean getInvert(){
        boolean result;
        result = FInvert;
        return result;
    }
    public TSBPrincipalType getPrincipalType(){
        TSBPrincipalType result;
        result = TSBPrincipalType.wptNone;
        result = FPrincipalType;
        return result;
    }
    public String getValue(){
        String result;
        result = FValue;
        return result;
    }
    public boolean get_Inherited(){
        boolean result;
        result = FInherited;
        return result;
    }
    public TElWebDAVPropertyInfo get_Property(){
        TElWebDAVPropertyInfo result;
        result = FProperty;
        return result;
    }
    public boolean get_Protected(){
        boolean result;
        result = FProtected;
        return result;
    }
    /**
     * The setters store values as given, without checks, and saveToXML reads the fields directly.
     */
    public void setDeny(short Value){
        FDeny = Value;
    }
    public void setGrant(short Value){
        FGrant = Value;
    }
    public void setInheritedHref(String Value){
        FInheritedHref = Value;
    }
    public void setInvert(boolean Value){
        FInvert = Value;
    }
    public void setPrincipalType(TSBPrincipalType Value){
        FPrincipalType = Value;
    }
    public void setValue(String Value){
        FValue = Value;
    }
    public void set_Inherited(boolean Value){
        FInherited = Value;
    }
    /**
     * Replaces the reference without freeing the previous object, and Destroy frees whichever
     * object is held at that time.
     */
    public void set_Property(TElWebDAVPropertyInfo Value){
        FProperty = Value;
    }
    public void set_Protected(boolean Value){
        FProtected = Value;
    }
}
