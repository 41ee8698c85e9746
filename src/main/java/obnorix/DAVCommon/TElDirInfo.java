/*
 * Holds a tree of named sections, each with properties grouped by name, and reads and writes it as
 * text lines framed by BEGIN:/END: with lines of the form NAME;ATTR=VAL:value. Loading from a
 * string, file or stream ends in loadFromStream, which unfolds continuation lines, splits each
 * line at its first colon and fills the current section's FMap. Saving goes through save, which
 * walks the tree recursively into a string list that saveToStream then writes out. The optional
 * FInclude list filters what save writes, matching section paths from getFullPath and property
 * paths from getPropertyNamesEx. doCheckHeaderAndFooter and doCheckVersion both return false here,
 * so loading only succeeds in a subclass that overrides them.
 */
package obnorix.DAVCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDirInfo extends TSBBaseObject {
    /**
     * Child sections, owned by this object: Destroy frees each one still in the list.
     */
    protected ArrayList FChildren;
    /**
     * Maps a property name to the TElDirInfoPropertiesList of every property with that name, kept
     * in the order they were added or read.
     */
    protected TElDictionary FMap;
    /**
     * Path filter for save: entries like C:/A/B select sections and entries like P:/A/B/NAME
     * select properties; an empty list writes everything.
     */
    protected TElStringList FInclude;
    protected String FName;
    protected TElDirInfo FParent;
    /**
     * When true, save gives the object it runs on a generated UID if that object has no UID value.
     */
    protected boolean FGenerateUID;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElDirInfo() {
        super();
        FChildren = new ArrayList();
        FMap = new TElDictionary();
        FInclude = new TElStringList();
        FName = SBStrUtils.EmptyString;
        FParent = null;
        FGenerateUID = true;
    }

    @Override
    public void Destroy() {
        int i = 0;
        // Children are freed before the list that holds them; a section taken out with
        // removeSection is not in the list and so is not freed here.
        for (i = 0; i <= FChildren.getCount() - 1; i++) {
            ((TElDirInfo) (FChildren.getItem(i))).Free();
        }
        // freeAndNil works on a one-element array so it can clear the reference, and the field is
        // read back from it afterwards.
        Object[] os = {FInclude};
        SBUtils.freeAndNil(os);
        FInclude = (TElStringList) os[0];
        Object[] os1 = {FChildren};
        SBUtils.freeAndNil(os1);
        FChildren = (ArrayList) os1[0];
        Object[] os2 = {FMap};
        SBUtils.freeAndNil(os2);
        FMap = (TElDictionary) os2[0];
        super.Destroy();
    }

    /**
     * Hook for subclasses: returning false here makes every load fail the version check.
     */
    protected boolean doCheckVersion(String Version) {
        return false;
    }

    /**
     * Hook for subclasses that receives the first and last lines; returning false makes
     * loadFromStream reject any input.
     */
    protected boolean doCheckHeaderAndFooter(String Header, String Footer) {
        return false;
    }

    /**
     * Walks up the parent chain, prepending /name for each section with a non-empty name; a
     * section X under root VCARD gives /VCARD/X, and a root with an empty name gives an empty
     * string.
     */
    public final String getFullPathEx() {
        String res = SBStrUtils.EmptyString;
        TElDirInfo di = this;

        while (di != null) {
            {
                String loc_1 = di.getName();
                if ((((loc_1 == null) ? 0 : loc_1.length()) > 0)) {
                    res = ("/" + di.getName() + res);
                }
            }
            di = di.getParent();
            if (di == null) break;
        }
        return res;
    }

    public final String getFullPath() {
        // Section entries in FInclude use this C: form, e.g. C:/VCARD/X.
        return "C:" + getFullPathEx();
    }

    protected final String[] split(String Data) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "DAVCommon",
                    "SBVCard",
                    "TElDirInfo",
                    "Split",
                    "S: " + Data
            );
        }
        {
            // Only the first colon splits, so a value may contain colons: TEL;TYPE=home:tel:123
            // gives TEL;TYPE=home and tel:123.
            int Col = SBStrUtils.stringIndexOf(Data, ':');
            String[] res = new String[0];
            // A line without a colon gives an empty array, which loadFromStream reports as a
            // format error.
            if ((Col <= 0)) {
                res = new String[0];
                return res;
            }

            res = new String[2];
            res[0] = SBStrUtils.stringSubstring(Data, 1, (Col - 1));
            res[1] = SBStrUtils.stringSubstring(Data, (Col + 1));

            return res;
        }
    }

    public final void loadFromString(String Data) {
        TElMemoryStream MemStream = new TElMemoryStream();
        try {
            // The text is encoded as UTF-8 and the stream rewound, so parsing starts at the first
            // byte written.
            byte[] bytes = SBStrUtils.strToUTF8(Data);
            MemStream.write(bytes, 0, bytes != null ? bytes.length : 0);
            MemStream.setPosition(0L);
            byte[][] bytesRef = {bytes};
            SBUtils.releaseArray(bytesRef);
            loadFromStream(MemStream);
        } finally {
            Object[] os = {MemStream};
            SBUtils.freeAndNil(os);
            MemStream = (TElMemoryStream) os[0];
        }
    }

    public final String saveToString() {
        TElMemoryStream MemStream = new TElMemoryStream();
        try {
            byte[] resBytes = new byte[0];

            {
                saveToStream(MemStream);
                // Rewind after writing, then read exactly streamSize bytes and decode them as
                // UTF-8, the inverse of loadFromString.
                MemStream.setPosition(0);
                resBytes = new byte[(int) SBStreams.streamSize(MemStream)];
                MemStream.read(resBytes, 0, resBytes != null ? resBytes.length : 0);

                return SBStrUtils.utf8ToStr(resBytes);
            }
        } finally {
            Object[] os = {MemStream};
            SBUtils.freeAndNil(os);
            MemStream = (TElMemoryStream) os[0];
        }
    }

    public final void loadFromStream(TElStream Stream) {
        String[] arr = new String[0];
        String[] parts;
        String[] pair;
        String Line = SBStrUtils.EmptyString;
        int m = 0;
        int n = 0;
        int cnt = 0;
        int curObj = 0;
        TElDirInfo di;
        TElDirInfo parentDi, nextObj;
        TElStringList lines;
        TElDirInfoProperty property;
        TElDirInfoAttribute attribute;
        TElDirInfoPropertiesList properties;

        lines = new TElStringList();
        try {
            lines.loadFromStream(Stream);
            // curObj stays 1 until the first BEGIN, which names this object itself; di is the
            // section receiving properties, and parentDi is the one that becomes current at the
            // next END.
            curObj = 1;
            parentDi = null;
            di = null;

            // The whole text is rejected unless it has at least two lines and the subclass accepts
            // the first and last lines.
            if (((lines.getCount() >= 2) && doCheckHeaderAndFooter(lines.getString(0), lines.getString((lines.getCount() - 1))))) {
                m = 0;

                while (((lines.getCount() - 1) >= m)) {
                    Line = lines.getString(m);
                    m++;

                    // unfold continuation lines, which start with a space
                    while ((((lines.getCount() - 1) >= m) && ((((lines.getString(m)) == null) ? 0 : (lines.getString(m)).length()) > 0) && lines.getString(m).charAt(0) == ' ')) {
                        // The continuation's leading space is dropped before joining, so NOTE:ab
                        // followed by a line " cd" becomes NOTE:abcd.
                        Line = (Line + SBStrUtils.stringSubstring(lines.getString(m), 2));
                        m++;
                    }

                    arr = split(Line);

                    if (((arr == null) || (arr.length != 2))) {
                        throw new EElVCardCalError(2, "Wrong vCard format");
                    } else if (SBStrUtils.stringEquals(arr[0], "BEGIN")) {
                        // Every BEGIN after the first adds a new child directly under this object
                        // and makes it current, whatever section was current before.
                        if (!(curObj != 0)) {
                            di = new TElDirInfo();
                            di.setParent(this);
                            di.setName(arr[1]);

                            FChildren.add(di);
                            parentDi = this;

                        } else {
                            // The first BEGIN makes this object the root: it is detached from any
                            // parent and renamed, so its paths change too.
                            this.setParent(null);
                            this.setName(arr[1]);

                            parentDi = null;
                            di = this;
                            curObj = 0;

                        }
                    } else if (SBStrUtils.stringEquals(arr[0], "END")) {
                        // END makes parentDi current and moves parentDi one level up; after a
                        // child's END, di is this object again, and after the root's END, di is
                        // null.
                        nextObj = (parentDi == null ? parentDi : parentDi.getParent());
                        di = parentDi;
                        parentDi = nextObj;

                    } else {
                        property = new TElDirInfoProperty();
                        try {
                            property.setValue(arr[1]);

                            // Only a semicolon after the start of the name splits off attributes:
                            // TEL;TYPE=home gives name TEL with attribute TYPE=home. Each
                            // attribute must split into exactly two parts at '=', or the format
                            // error is thrown.
                            if (SBStrUtils.stringIndexOf(arr[0], ';') > 1) {
                                parts = SBStrUtils.stringSplit(arr[0], ';');
                                property.setName(parts[0]);
                                n = 1;
                                cnt = (parts != null ? parts.length : 0);

                                while (((cnt - 1) >= n)) {
                                    pair = SBStrUtils.stringSplit(parts[n], '=');
                                    if (((pair == null) || (pair.length != 2))) {
                                        throw new EElVCardCalError(2, "Wrong vCard format");
                                    } else {
                                        attribute = new TElDirInfoAttribute();
                                        attribute.setName(pair[0]);
                                        attribute.setValue(pair[1]);
                                        property.addAttribute(attribute);
                                    }
                                    n++;
                                }
                            } else {
                                property.setName(arr[0]);
                            }

                            // Properties with a repeated name are appended to the same list, so
                            // their order in the file is kept.
                            properties = (TElDirInfoPropertiesList) di.FMap.getItem(property.getName());
                            if (properties == null) {
                                properties = new TElDirInfoPropertiesList();
                                properties.add(property);
                                di.FMap.add(property.getName(), properties);
                            } else {
                                properties.add(property);
                            }
                        } catch (Throwable e) {
                            Object[] os = {property};
                            SBUtils.freeAndNil(os);
                            property = (TElDirInfoProperty) os[0];
                            throw e;
                        }
                    }
                }
            } else {
                throw new EElVCardCalError(2, "Wrong vCard format");
            }

            // Only this object's own properties are checked: it must hold exactly one VERSION, and
            // the subclass must accept its value. Error code 1 marks version problems and 2 format
            // problems.
            properties = this.getProperty("VERSION");

            if (properties == null) {
                throw new EElVCardCalError(1, "Wrong vCard version");
            } else if (((properties.getSubPropertyCount() != 1) || !doCheckVersion(properties.getSubProperty(0).getValue()))) {
                throw new EElVCardCalError(1, "Wrong vCard version");
            }
        } finally {
            Object[] os = {lines};
            SBUtils.freeAndNil(os);
            lines = (TElStringList) os[0];
        }
    }

    /**
     * True when any Include entry starts with S; save passes a P:/path/ prefix to learn whether
     * any property of a section is listed on its own.
     */
    public static final boolean hasChildren(SBVCardVars ss, String S, TElStringList Include) {
        int m = 0;
        boolean res = false;

        m = 0;
        while ((Include.getCount() - 1) >= m) {
            if ((SBStrUtils.stringStartsWith(Include.getString(m), S))) {
                res = true;
                break;
            }
            m++;
        }

        return res;
    }


    protected final void save(TElDirInfo di, TElStringList Stream) {
        SBVCardVars ss = new SBVCardVars();

        String[] keys = new String[0];
        String[] keysEx = new String[0];
        int n = 0;
        int m = 0;
        String fullPath = SBStrUtils.EmptyString;
        String curPrefix = SBStrUtils.EmptyString;
        boolean skip = false;
        TElDirInfoPropertiesList properties = null;
        TElDirInfoProperty property = null;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "DAVCommon",
                    "SBVCard",
                    "TElDirInfo",
                    "Save",
                    "Di Name: " + di.getName()
            );
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "DAVCommon",
                    "SBVCard",
                    "TElDirInfo",
                    "Save",
                    "Di FullPath: " + di.getFullPath()
            );
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "DAVCommon",
                    "SBVCard",
                    "TElDirInfo",
                    "Save",
                    "Di FullPathEx: " + di.getFullPathEx()
            );
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "DAVCommon",
                    "SBVCard",
                    "TElDirInfo",
                    "Save",
                    "Di PropertyCount: " + SBStrUtils.intToStr(di.getPropertyCount())
            );
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "DAVCommon",
                    "SBVCard",
                    "TElDirInfo",
                    "Save",
                    "Di SectionCount: " + SBStrUtils.intToStr(di.getSectionCount())
            );
        }
        // UID is looked up and set on this object, not on di, so the recursive calls for child
        // sections find it already set and add none; setPropertyValue replaces any existing UID
        // list.
        if (FGenerateUID) {
            if (SBStrUtils.stringEquals(getPropertyValue("UID"), SBStrUtils.EmptyString)) {
                this.setPropertyValue("UID", SBUtils.generateGUID());
            }
        }
        Stream.add("BEGIN:" + di.getName());
        keys = di.getPropertyNames();
        // keys and keysEx are built from FMap in the same order, so keysEx[n] is the P: path of
        // keys[n]; for example, FN in root VCARD gives P:/VCARD/FN.
        keysEx = di.getPropertyNamesEx();

        fullPath = di.getFullPath();
        // Example: with Include = {C:/VCARD}, the root has no P:/VCARD/ entries, so skip is true
        // and all its properties are written; adding P:/VCARD/FN makes skip false, and only FN is
        // written.
        curPrefix = ("P:" + di.getFullPathEx() + "/");

        // a section that is included by itself, with nothing below it included, is written whole
        skip = (FInclude.indexOf(fullPath) >= 0) && !(hasChildren(ss, curPrefix, FInclude));

        if (keys != null) {
            n = 0;

            while (((keys.length - 1) >= n)) {
                // A property is written when there is no filter, when its own P: path is listed,
                // or when skip holds; each value of the name becomes its own line.
                if ((FInclude.getCount() == 0) || (FInclude.indexOf(keysEx[n]) >= 0) || skip) {
                    properties = di.getProperty(keys[n]);

                    m = 0;

                    while ((properties.getSubPropertyCount() - 1) >= m) {
                        property = properties.getSubProperty(m);
                        Stream.add(property.getFullName() + ":" + property.getValue());
                        m++;
                    }
                }

                n++;
            }
        }


        n = 0;
        // Child sections are written only if there is no filter or their C: path is listed; the
        // section that save was first called on is always written.
        while (((di.getSectionCount() - 1) >= n)) {
            fullPath = di.getSection(n).getFullPath();
            if (((FInclude.getCount() == 0) || (FInclude.indexOf(fullPath) >= 0))) {
                save(di.getSection(n), Stream);
            }
            n++;
        }

        Stream.add("END:" + di.getName());
    }

    /**
     * The whole text is built as lines first, so nothing reaches Stream until save has finished.
     */
    public final void saveToStream(TElStream Stream) {
        TElStringList lines = new TElStringList();
        try {
            save(this, lines);
            lines.saveToStream(Stream);
        } finally {
            Object[] os = {lines};
            SBUtils.freeAndNil(os);
            lines = (TElStringList) os[0];
        }
    }

    public final void loadFromFile(String FileName) {
        // Loads through a file stream that is freed even when parsing throws.
        TElFileStream FileStream = new TElFileStream(FileName, 66);
        try {
            loadFromStream(FileStream);
        } finally {
            Object[] os = {FileStream};
            SBUtils.freeAndNil(os);
            FileStream = (TElFileStream) os[0];
        }
    }

    public final void saveToFile(String FileName) {
        // Writes through a file stream that is freed even when saving throws.
        TElFileStream FileStream = new TElFileStream(FileName, 65);
        try {
            saveToStream(FileStream);
        } finally {
            Object[] os = {FileStream};
            SBUtils.freeAndNil(os);
            FileStream = (TElFileStream) os[0];
        }
    }

    @Override
    public String toString() {
        String result;
        byte[] resBytes = {};
        TElMemoryStream MemStream = new TElMemoryStream();
        try {
            saveToStream(MemStream);
            MemStream.setPosition(0);
            resBytes = new byte[((int) (SBStreams.streamSize(MemStream)))];
            MemStream.read(resBytes, 0, (resBytes != null ? resBytes.length : 0));
            result = SBStrUtils.utf8ToStr(resBytes);
            return result;
        } finally {
            Object[] os = {MemStream};
            SBUtils.freeAndNil(os);
            MemStream = (TElMemoryStream) os[0];
        }
    }

    /**
     * Linear search of direct children only; the first match wins when names repeat, and null
     * means none matched.
     */
    public final TElDirInfo sectionByName(String Name) {
        TElDirInfo result;
        int n = 0;

        n = 0;

        while ((FChildren.getCount() - 1) >= n) {
            if ((SBStrUtils.stringEquals(((TElDirInfo) (FChildren.getItem(n))).getName(), Name))) {
                result = ((TElDirInfo) (FChildren.getItem(n)));
                return result;
            }
            n++;
        }

        return null;
    }

    public final TElDirInfoPropertiesList getProperty(String Name) {
        TElDirInfoPropertiesList result;
        result = ((TElDirInfoPropertiesList) (FMap.getItem(Name)));

        return result;
    }

    public final int getPropertyCount() {
        int result;
        result = FMap.getCount();

        return result;
    }

    /**
     * An out-of-range index gives null instead of an error.
     */
    public final TElDirInfo getSection(int Index) {
        TElDirInfo result;
        if ((Index < 0) || (FChildren.getCount() <= Index)) {
            result = null;
            return result;
        }
        result = ((TElDirInfo) (FChildren.getItem(Index)));
        return result;
    }

    public final int getSectionCount() {
        int result;
        result = FChildren.getCount();
        return result;
    }

    /**
     * Creates the child, names it and links it to this object, so its paths include this section.
     */
    public final TElDirInfo addSection(String SectionName) {
        TElDirInfo result;
        result = new TElDirInfo();
        result.setName(SectionName);
        result.setParent(this);
        FChildren.add(result);

        return result;
    }

    /**
     * The section is added as given and its parent is not set here, so its paths and Include
     * matching depend on the caller having set it; this object then frees it in Destroy.
     */
    public final void addSection(TElDirInfo DirInfo) {
        FChildren.add(DirInfo);
    }

    /**
     * A bad index is ignored; the removed section is no longer freed by Destroy, so the caller
     * owns it.
     */
    public final void removeSection(int Index) {
        if (((Index >= 0) && (FChildren.getCount() > Index))) {
            FChildren.removeAt(Index);
        }
    }

    /**
     * Appends to the list for the property's name, creating that list for the first property of
     * the name.
     */
    public final void addProperty(TElDirInfoProperty Property) {
        TElDirInfoPropertiesList properties = (TElDirInfoPropertiesList) FMap.getItem(Property.getName());
        if (properties == null) {
            properties = new TElDirInfoPropertiesList();
            properties.add(Property);
            FMap.add(Property.getName(), properties);
        } else {
            properties.add(Property);
        }
    }

    /**
     * Drops every property of that name, so Property becomes the only one.
     */
    public final void removeAndAddProperty(TElDirInfoProperty Property) {
        removeProperty(Property.getName());
        addProperty(Property);
    }

    /**
     * Index is a position within the list for the property's name; when no such list exists, only
     * 0 is accepted, and any other index raises error code 3.
     */
    public final void insertProperty(int Index, TElDirInfoProperty Property) {
        TElDirInfoPropertiesList properties = (TElDirInfoPropertiesList) FMap.getItem(Property.getName());
        if (properties == null) {
            if (Index != 0) {
                throw new EElVCardCalError(3, "Can not insert an item to empty list");
            }
            properties = new TElDirInfoPropertiesList();
            properties.add(Property);
            FMap.add(Property.getName(), properties);
        } else {
            properties.insert(Index, Property);
        }
    }

    public final void removeProperty(String Name) {
        FMap.remove(Name);
    }

    /**
     * Names come in FMap key order, which is the order save writes them.
     */
    public final String[] getPropertyNames() {
        String[] result = new String[0];
        int n = 0;

        result = new String[FMap.getCount()];
        n = 0;

        while ((FMap.getCount() - 1) >= n) {
            result[n] = FMap.getStringKeys(n);
            n++;
        }

        return result;
    }

    /**
     * Same order as getPropertyNames, each name as P:/path/NAME for matching against FInclude.
     */
    protected final String[] getPropertyNamesEx() {
        String[] result = new String[0];
        String FullPathEx = SBStrUtils.EmptyString;
        int n = 0;
        result = new String[FMap.getCount()];
        FullPathEx = getFullPathEx();

        n = 0;
        while ((FMap.getCount() - 1) >= n) {
            result[n] = ("P:" + FullPathEx + '/' + FMap.getStringKeys(n));
            n++;
        }

        String[] pathRef = {FullPathEx};
        SBUtils.releaseString(pathRef);

        return result;
    }

    /**
     * Returns an empty string both when the name is missing and when getIsSingle is false, so
     * callers cannot tell those cases apart from an empty value.
     */
    public final String getPropertyValue(String Name) {
        String result;
        TElDirInfoPropertiesList properties = getProperty(Name);
        if ((properties == null) || !properties.getIsSingle()) {
            result = SBStrUtils.EmptyString;
            return result;
        }
        result = properties.getSingleProperty().getValue();
        return result;
    }

    /**
     * Replaces all existing values of Name with one new property.
     */
    public final void setPropertyValue(String Name, String Value) {
        TElDirInfoProperty property = new TElDirInfoProperty();
        property.setName(Name);
        property.setValue(Value);
        removeAndAddProperty(property);
    }

    /**
     * Builds a procedure variable naming create__fpcvirtualclassmethod__ on __Self, copies it into
     * procVar and invokes it; the version of that method declared here always builds a plain
     * TElDirInfo.
     */
    public static TElDirInfo create(Class<? extends TElDirInfo> __Self) {
        VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();
        FpcBaseProcVarType target = new VirtualClassMethodProcVar(__Self, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class});
        target.fpcDeepCopy(procVar);
        return procVar.invoke();
    }

    public static TElDirInfo create__fpcvirtualclassmethod__(Class<? extends TElDirInfo> __Self) {
        return new TElDirInfo();
    }

    public static void fpc_init_typed_consts_helper() {}

    public boolean getGenerateUID() {
        return FGenerateUID;
    }

    public TElStringList getInclude() {
        return FInclude;
    }

    public String getName() {
        return FName;
    }

    public TElDirInfo getParent() {
        return FParent;
    }

    public void setGenerateUID(boolean Value) {
        FGenerateUID = Value;
    }

    public void setName(String Value) {
        FName = Value;
    }

    public void setParent(TElDirInfo Value) {
        FParent = Value;
    }

    /**
     * Procedure-variable wrapper whose invoke calls the bound function with no arguments and casts
     * the result to TElDirInfo.
     */
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar(){}
        public VirtualClassMethodProcVar(final Object _procHolder, final String _methodName, final Class<?>[] _argTypes) {
            super(_procHolder, _methodName, _argTypes);
        }
        public VirtualClassMethodProcVar(final TMethod _procVar) {
            super(_procVar);
        }

        public final TElDirInfo invoke() {
            return (TElDirInfo) invokeObjectFunc(new Object[] {});
        }
    }
}
