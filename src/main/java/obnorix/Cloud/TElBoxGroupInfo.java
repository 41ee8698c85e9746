/*
 * Base record for a Box group, holding its ID and name as read from a JSON object whose "type"
 * must be "group". load first logs the JSON text and the update flag through the global dumper at
 * debug level when one is active. It then clears the record on a full load, checks the type and
 * reads the fields. TElBoxGroup overrides clear and load and calls these versions.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxGroupInfo extends TSBBaseObject {
protected String FID;
protected String FName;

public TElBoxGroupInfo()
{
super();
FID = SBStrUtils.EmptyString;
FName = SBStrUtils.EmptyString;
}

public void Destroy()
{
String[] lref0 = new String[1];
system.fpc_initialize_array_unicodestring(lref0,0);
lref0[0] = FID;
SBUtils.releaseString(lref0);
this.FID = lref0[0];
String[] lref1 = new String[1];
system.fpc_initialize_array_unicodestring(lref1,0);
lref1[0] = FName;
SBUtils.releaseString(lref1);
this.FName = lref1[0];
super.Destroy();
}

/**
 * Each string is released and then set to EmptyString, so a cleared record has empty ID and name.
 */
protected void clear()
{
String[] lref0 = new String[1];
system.fpc_initialize_array_unicodestring(lref0,0);
lref0[0] = FID;
SBUtils.releaseString(lref0);
this.FID = lref0[0];
this.FID = SBStrUtils.EmptyString;
String[] lref1 = new String[1];
system.fpc_initialize_array_unicodestring(lref1,0);
lref1[0] = FName;
SBUtils.releaseString(lref1);
this.FName = lref1[0];
this.FName = SBStrUtils.EmptyString;
}

protected void load( TElJsonObject json,  boolean update)
{
// Logging happens only when a global dumper exists and its level ordinal is not 0; the JSON text
// is logged only for non-null json, while the update flag is always logged.
if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
{
if (json != null)
{
TElDumper lref0 = SBDumper.Dumper;
TSBDumperDetailLevel lref1 = TSBDumperDetailLevel.ddlDebug;
String lref2 = this.getInternalObjectID();
String[] lref3 = new String[1];
system.fpc_initialize_array_unicodestring(lref3,0);
lref3[0] = "";
system.fpc_unicodestr_concat(lref3,"Data: ",json.getText());
lref0.writeString(lref1,lref2,"Cloud","SBBoxDataStorage","TElBoxGroupInfo","Load",lref3[0]);
}
TElDumper lref4 = SBDumper.Dumper;
TSBDumperDetailLevel lref5 = TSBDumperDetailLevel.ddlDebug;
String lref6 = this.getInternalObjectID();
String[] lref7 = new String[1];
system.fpc_initialize_array_unicodestring(lref7,0);
lref7[0] = "";
system.fpc_unicodestr_concat(lref7,"Update: ",SBUtils.sbBoolToStr(update));
lref4.writeString(lref5,lref6,"Cloud","SBBoxDataStorage","TElBoxGroupInfo","Load",lref7[0]);
}
// A full load clears the record before the type check, so a rejected object still leaves the
// record emptied.
if (!update)
this.clear();
// With null json nothing is read and no error is raised.
if (json != null)
{
String lser = json.getStringValue("type", SBStrUtils.EmptyString);
// For example, "type": "user" throws error 129067 with "user" and "group" as arguments; a missing
// key gives an empty string and throws as well, leaving ID and name unread.
if (!SBStrUtils.stringEquals(lser,"group"))
throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"",lser,"group");
String[] lref8 = new String[1];
system.fpc_initialize_array_unicodestring(lref8,0);
lref8[0] = lser;
SBUtils.releaseString(lref8);
lser = lref8[0];
// "id" is read with no fallback. "name" falls back to the current name, which is already empty
// after a full load's clear.
this.FID = json.getStringValue("id");
this.FName = json.getStringValue("name", this.FName);
}
}

static
{
TElBoxGroupInfo.fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {
}

public String getID()
{
return this.FID;
}

public String getName()
{
return this.FName;
}

}
