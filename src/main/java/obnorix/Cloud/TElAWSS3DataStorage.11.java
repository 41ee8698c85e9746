package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/**
 * The TElAWSS3DataStorage class represents a manager for the AWS S3 data storage
 */
public class TElAWSS3DataStorage extends TElCustomDataStorage {

  protected int FOptions;


  protected final void processBucketList(TElStream stream, TElAWSS3DataStorageBucketList list) {
    // The raw response is dumped only when a dumper is present with a nonzero level and there is a
    // stream to write.
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && stream != null) {
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketList", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketList", stream);
      }
    }

    TElXMLDOMDocument doc = new TElXMLDOMDocument();
    try {
      doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
      // The root element must be ListAllMyBucketsResult; any other document, including an S3 Error
      // response, is rejected with error 129035.
      if(SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "ListAllMyBucketsResult") != 0) {
        throw new EElAWSS3Error(129035, "Unexpected message");
      }

      // <Owner>
      TElXMLDOMNode node;
      TElXMLDOMNode subnode;
      {
        node = doc.getDocumentElement().findNode("Owner");
        // The owner block is optional; when it is absent the list's owner fields keep whatever
        // values they already had.
        if(node != null) {
          subnode = node.findNode("ID");
          list.FOwnerID = SBAWSDataStorage.getNodeInnerXML(subnode);
          subnode = node.findNode("DisplayName");
          list.FOwnerDisplayName = SBAWSDataStorage.getNodeInnerXML(subnode);
        }

      }
      node = doc.getDocumentElement().findNode("Buckets");
      if(node != null) {
        TElXMLDOMNodeList list2 = node.getChildNodes();
        if(list2 != null) {
          for(int j = 0, maxj = list2.getLength() - 1; j <= maxj; j++) {
            node = list2.getItem(j);
            // Only Bucket children are taken; whitespace or other nodes under Buckets are skipped.
            if(SBStrUtils.compareStr(node.getNodeName(), "Bucket") != 0) {
              continue;
            }

            String name = SBAWSDataStorage.getNodeInnerXML(node.findNode("Name"));
            String date_str = SBAWSDataStorage.getNodeInnerXML(node.findNode("CreationDate"));
            Date date = null;
            // An empty or missing CreationDate gives the bucket the current local time instead of
            // leaving the date unset.
            if((date_str != null ? date_str.length() : 0) > 0) {
              date = SBXMLUtils.xmlStringToDateTime(date_str);
            }
            else {
              date = new Date();
            }

            list.addBucket(name, date);
          }
        }

      }
    }
    finally {
      // freeAndNil takes a one-element array so it can clear the reference; the document is
      // released even when parsing throws.
      Object[] tempVar = new Object[]{doc};
      SBUtils.freeAndNil(tempVar);
      doc = (TElXMLDOMDocument)tempVar[0];
    }

  }

  protected final void processObjectList(String bucketName, TElStream stream, TElDataStorageObjectList list, TElStringList prefixes, String[] nextMarker, int[] keysReturned) {
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      {
        String[] text = new String[]{""};
        system.fpc_unicodestr_concat(text, "BucketName: ", bucketName);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", text[0]);
        if(stream != null) {
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", "Stream:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", stream);
          }
        }

      }
    }

    // Reset first so that the count starts at zero even if parsing throws part-way.
    keysReturned[0] = 0;
    TElXMLDOMDocument doc;
    doc = new TElXMLDOMDocument();
    try {
      doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
      // Rejects any root other than ListBucketResult with error 129035 before touching the
      // caller's list, so nothing is added from an unexpected document.
      if(SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "ListBucketResult") != 0) {
        throw new EElAWSS3Error(129035, "Unexpected message");
      }

      TElXMLDOMNode node;
      TElXMLDOMNode subnode;
      {
        TElXMLDOMNodeList list2 = doc.getDocumentElement().getChildNodes();
        if(list2 != null) {
          for(int j = 0, maxj = list2.getLength() - 1; j <= maxj; j++) {
            node = list2.getItem(j);
            if(SBStrUtils.compareStr(node.getLocalName(), "Contents") == 0) {
              subnode = node.findNode("Key");
              String key = SBAWSDataStorage.getNodeInnerXML(subnode);
              subnode = node.findNode("LastModified");
              String last_modified = SBAWSDataStorage.getNodeInnerXML(subnode);
              subnode = node.findNode("ETag");
              String etag = SBAWSDataStorage.getNodeInnerXML(subnode);
              subnode = node.findNode("Size");
              String size_str = SBStrUtils.stringTrim(SBAWSDataStorage.getNodeInnerXML(subnode));
              subnode = node.findNode("StorageClass");
              String storage_class = SBAWSDataStorage.getNodeInnerXML(subnode);
              TElXMLDOMNode ownerNode = node.findNode("Owner");
              String owner_id = "";
              String owner_display_name = "";
              if(ownerNode != null) {
                owner_id = SBAWSDataStorage.getNodeInnerXML(ownerNode.findNode("ID"));
                owner_display_name = SBAWSDataStorage.getNodeInnerXML(ownerNode.findNode("DisplayName"));
              }


              int awsoptDetailedList = SBAWSDataStorage.awsoptDetailedList;
              TElAWSS3DataStorageObject object;
              // With the detailed-list option set, the object comes from acquireObject; otherwise
              // a fresh object is built for every entry. Either way its fields are overwritten
              // below from this response.
              if(awsoptDetailedList == (FOptions & awsoptDetailedList)) {
                object = acquireObject(bucketName, key);
              }
              else {
                object = new TElAWSS3DataStorageObject(this, bucketName, key);
              }

              // LastModified is converted without checking for emptiness, unlike CreationDate in
              // the bucket listing, which falls back to the current time.
              object.FLastModified = SBXMLUtils.xmlStringToDateTime(last_modified);
              object.FETag = etag;
              // A missing or non-numeric Size yields -1 rather than an error, so -1 means the size
              // is unknown.
              object.FSize = SBStrUtils.strToInt64Def(size_str, (long)(-1));
              object.FStorageClass = storage_class;
              object.FOwnerID = owner_id;
              object.FOwnerDisplayName = owner_display_name;
              object.FName = key;
              object.addToList(list);
            }
            else
            if(SBStrUtils.compareStr(node.getLocalName(), "CommonPrefixes") == 0) {
              // Common prefixes are collected only when the caller passes a list; empty Prefix
              // values are dropped.
              if(prefixes != null) {
                subnode = node.findNode("Prefix");
                String prefix = SBAWSDataStorage.getNodeInnerXML(subnode);
                if((prefix != null ? prefix.length() : 0) > 0) {
                  prefixes.add(prefix);
                }

              }

            }

            // Counts every direct child of the result element, not only the Contents and
            // CommonPrefixes entries, so elements such as Name, Prefix, MaxKeys or IsTruncated
            // also add one. Callers comparing this count with a requested maximum see a value at
            // least as large as the number of listed entries.
            keysReturned[0] += 1;
          }
        }

      }
      // Cleared before the truncation check so that a complete (non-truncated) listing always
      // reports an empty marker, which callers can take as the end of paging.
      nextMarker[0] = "";
      TElXMLDOMNode node2 = doc.getDocumentElement().findNode("IsTruncated");
      // Only the exact lowercase text "true" marks the listing as truncated; any other value, or a
      // missing IsTruncated node, ends paging.
      if(node2 != null && system.fpc_unicodestr_compare_equal(SBAWSDataStorage.getNodeInnerXML(node2), "true") == 0) {
        node2 = doc.getDocumentElement().findNode("NextMarker");
        if(node2 == null) {
          // When the response is truncated but carries no NextMarker, the marker falls back to the
          // name of the last object in the list. The list may already hold objects from earlier
          // pages, so the last entry overall is used; with an empty list the marker stays empty.
          if(list.getCount() > 0) {
            nextMarker[0] = list.getObject(list.getCount() - 1).getName();
          }

        }
        else {
          nextMarker[0] = SBAWSDataStorage.getNodeInnerXML(node2);
        }

      }

    }
    finally {
      Object[] tempVar = new Object[]{doc};
      SBUtils.freeAndNil(tempVar);
      doc = (TElXMLDOMDocument)tempVar[0];
    }
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      {
        if(list != null) {
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", "List:");
            for(int i = 0, maxi = list.getCount() - 1; i <= maxi; i++) {
              {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", list.getObject(i).getName());
              }

            }

          }

        }

        if(prefixes != null) {
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", "PrefixList:");
            for(int i1 = 0, maxi1 = prefixes.getCount() - 1; i1 <= maxi1; i1++) {
              {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", prefixes.getString(i1));
              }

            }

          }

        }

        {
          String[] markerText = new String[]{""};
          system.fpc_unicodestr_concat(markerText, "NextMarker: ", nextMarker[0]);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", markerText[0]);
          {
            String[] keysText = new String[]{""};
            system.fpc_unicodestr_concat(keysText, "KeysReturned: ", SBStrUtils.intToStr(keysReturned[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", keysText[0]);
          }

        }

      }

    }

  }

  protected final String processBucketLocation(TElStream stream) {
    String result;
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && stream != null) {
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketLocation", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketLocation", stream);
      }
    }

    TElXMLDOMDocument doc;
    doc = new TElXMLDOMDocument();
    try {
      doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
      if(SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "LocationConstraint") != 0) {
        throw new EElAWSS3Error(129035, "Unexpected message");
      }

      // The bucket region is the inner text of the root element; an empty element gives an empty
      // string.
      result = SBAWSDataStorage.getNodeInnerXML(doc.getDocumentElement());
    }
    finally {
      Object[] tempVar = new Object[]{doc};
      SBUtils.freeAndNil(tempVar);
      doc = (TElXMLDOMDocument)tempVar[0];
    }
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      {
        String[] text = new String[]{""};
        system.fpc_unicodestr_concat(text, "Result: ", result);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketLocation", text[0]);
      }

    }

    return result;
  }

  protected final void processCopyResponse(TElStream stream, int[] errorCode, String[] errorMessage, String[] requestID, String[] hostID) {
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && stream != null) {
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", stream);
      }
    }

    TElXMLDOMDocument doc = new TElXMLDOMDocument();
    try {
      // Output parameters are reset before parsing so that on success they hold -1 and empty
      // strings, and the debug dump after the finally block reports those defaults.
      errorCode[0] = -1;
      errorMessage[0] = "";
      requestID[0] = "";
      hostID[0] = "";
      doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
      if(SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "Error") == 0) {
        TElXMLDOMNode node;
        node = doc.getDocumentElement().findNode("Code");
        if(node != null) {
          // A Code value that is not a plain integer becomes -1; S3 error codes are usually
          // textual, so -1 is common here.
          errorCode[0] = SBStrUtils.strToIntDef(SBAWSDataStorage.getNodeInnerXML(node), -1);
        }

        node = doc.getDocumentElement().findNode("Message");
        if(node != null) {
          errorMessage[0] = SBAWSDataStorage.getNodeInnerXML(node);
        }

        node = doc.getDocumentElement().findNode("RequestId");
        if(node != null) {
          requestID[0] = SBAWSDataStorage.getNodeInnerXML(node);
        }

        node = doc.getDocumentElement().findNode("HostId");
        if(node != null) {
          hostID[0] = SBAWSDataStorage.getNodeInnerXML(node);
        }

        // An Error document always ends in an exception; the out parameters are filled first so
        // the caller can still read the details after catching it.
        throw new EElAWSS3DataStorageError(129038, SBStrUtils.format("Operation failed. Error code: %d, message: %s, request id: %s, host id: %s.", new Object[]{Integer.valueOf(errorCode[0]), errorMessage[0], requestID[0], hostID[0]}));
      }

      // Checked after the Error case so that a service error is reported with its details rather
      // than as an unexpected message.
      if(SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "CopyObjectResult") != 0) {
        throw new EElAWSS3DataStorageError(129035, "Unexpected message");
      }

    }
    finally {
      Object[] tempVar = new Object[]{doc};
      SBUtils.freeAndNil(tempVar);
      doc = (TElXMLDOMDocument)tempVar[0];
    }
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      {
        String[] codeText = new String[]{""};
        system.fpc_unicodestr_concat(codeText, "Code: ", SBStrUtils.intToStr(errorCode[0]));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", codeText[0]);
        {
          String[] msgText = new String[]{""};
          system.fpc_unicodestr_concat(msgText, "Msg: ", errorMessage[0]);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", msgText[0]);
          {
            String[] requestText = new String[]{""};
            system.fpc_unicodestr_concat(requestText, "RequestID: ", requestID[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", requestText[0]);
            {
              String[] hostText = new String[]{""};
              system.fpc_unicodestr_concat(hostText, "HostID: ", hostID[0]);
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", hostText[0]);
            }

          }

        }

      }

    }

  }

  protected final String processMultipartUploadInitiateResult(TElStream stream) {
    String result;
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && stream != null) {
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessMultipartUploadInitiateResult", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessMultipartUploadInitiateResult", stream);
      }
    }

    TElXMLDOMDocument doc;
    doc = new TElXMLDOMDocument();
    try {
      doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
      if(SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "InitiateMultipartUploadResult") != 0) {
        throw new EElAWSS3DataStorageError(129035, "Unexpected message");
      }

      TElXMLDOMNode node;
      node = doc.getDocumentElement().findNode("UploadId");
      // A result without UploadId is treated as malformed, because every later part upload needs
      // that identifier.
      if(node == null) {
        throw new EElAWSS3DataStorageError(129035, "Unexpected message");
      }

      result = SBAWSDataStorage.getNodeInnerXML(node);
    }
    finally {
      Object[] tempVar = new Object[]{doc};
      SBUtils.freeAndNil(tempVar);
      doc = (TElXMLDOMDocument)tempVar[0];
    }
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      {
        String[] text = new String[]{""};
        system.fpc_unicodestr_concat(text, "Result: ", result);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessMultipartUploadInitiateResult", text[0]);
      }

    }

    return result;
  }
}
