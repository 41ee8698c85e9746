/*
 * Converts saved asynchronous signing state text between a collection document and a run of
 * concatenated single-state documents, in either JSON or XML, using only string search, removal
 * and replacement. Markers are located in a lower-cased copy while the edits are applied to the
 * original text. toStateCollectionDocument wraps concatenated states into one collection, and
 * normalizeAsyncStateDocument strips a collection back into concatenated states. findAsyncState
 * first passes its input through toStateCollectionDocument, then loads the result from a memory
 * stream. It returns either the single state or a clone of the collection member whose request
 * carries the wanted document ID.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCAsyncStateCollection;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElMemoryStream;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;

public class AsyncStateDocs
{
    /**
     * Turns an asynchronous state collection document back into a sequence of single state documents.
     */
    public static String normalizeAsyncStateDocument(final String data, final boolean isJson)
    {
        String result = data;
        // Searching the lower-cased copy makes marker detection case-insensitive, while every
        // removal still cuts the original data at the positions found here.
        final String dataLower = SBStrUtils.stringToLower(data);
        if (isJson)
        {
            final int openingBracket = SBStrUtils.stringIndexOf(dataLower, "\"obnorixasyncstatecollection\"");
            if (openingBracket > 0)
            {
                // 21 is the length of {"obnorixasyncstate":, so the removal ends just after
                // the first state's key and drops the collection wrapper before it.
                String head = SBStrUtils.stringRemove(data, 1,
                    SBStrUtils.stringIndexOf(dataLower, "{\"obnorixasyncstate\":") + 21);
                // Prepends the canonical single-state key, so the first state regains the wrapper
                // that the removal above cut off.
                head = (head != null) ? "{\"ObnoRixAsyncState\":".concat(head) : "{\"ObnoRixAsyncState\":";
                // Each boundary between array elements becomes the end of one state object plus
                // the key opening the next one; the second replacement covers a lowercase type
                // key.
                result = SBStrUtils.stringReplace(head, "}},{\"Type\"", "}}}{\"ObnoRixAsyncState\":{\"Type\"");
                result = SBStrUtils.stringReplace(result, "}},{\"type\"",
                    "}}}{\"ObnoRixAsyncState\":{\"Type\"");
                // Collapses the closers of the array, the States object and the collection into
                // the single brace that ends the last state.
                result = SBStrUtils.stringReplace(result, "]}}}", "}");
            }
        }
        else
        {
            final int openingBracket = SBStrUtils.stringIndexOf(dataLower, "<obnorixasyncstatecollection>");
            if (openingBracket > 0)
            {
                // Cuts from the collection's opening tag up to the first state tag, dropping the
                // collection header (Type, UserData and the States opening tag).
                String head = SBStrUtils.stringRemove(data, openingBracket,
                    SBStrUtils.stringIndexOf(dataLower, "<obnorixasyncstate>") - openingBracket);
                // Cuts the text at the closing States tag, so the collection's closing tags do not
                // follow the last state.
                head = SBStrUtils.stringRemove(head,
                    SBStrUtils.stringIndexOf(SBStrUtils.stringToLower(head), "</states>"));
                return head;
            }
        }
        return result;
    }

    /**
     * Loads an asynchronous state; from a state collection, picks the state whose request has the given document ID.
     */
    public static TElDCAsyncState findAsyncState(final String stateData, final String documentId, final boolean isJson)
    {
        final String doc = toStateCollectionDocument(stateData, isJson);
        final int collectionOpeningBracket =
            SBStrUtils.stringIndexOf(SBStrUtils.stringToLower(doc), "obnorixasyncstatecollection");
        // Detection runs on the normalized text, so concatenated single states loaded here are
        // handled as a collection and need a document ID.
        final boolean isMultipleStates = (collectionOpeningBracket > 0);

        TElDCAsyncStateCollection states;
        final TElMemoryStream s = new TElMemoryStream();
        TElDCAsyncState result = null;
        try
        {
            final byte[] buf = SBStrUtils.strToUTF8(doc);
            // A null buffer writes zero bytes; the stream is then rewound so loadFromStream reads
            // from its start.
            s.write(buf, 0, (buf != null) ? buf.length : 0);
            s.setPosition(0L);
            if (!isMultipleStates)
            {
                // With a single state the document ID is not checked at all.
                result = new TElDCAsyncState();
                ((TElDCAsyncState)result).loadFromStream(s,
                    isJson ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
            }
            else
            {
                if (SBStrUtils.stringIsEmpty(documentId))
                {
                    // A collection cannot be searched without an ID, so the call fails with this
                    // error before anything is loaded.
                    CoreUtils.throwIntError(28311584, "Async document ID is empty");
                }
                states = new TElDCAsyncStateCollection(true);
                try
                {
                    states.loadFromStream(s, isJson ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
                    final int nCount = states.getCount();
                    int i = 0;
                    while (i < nCount)
                    {
                        // A state matches only if it holds an operation response whose original
                        // message is an operation request; states without one are skipped.
                        TElDCBaseMessage request = states.getStates(i)
                            .findMessageByType(new TElDCOperationResponseMessage().getClass());
                        if (request != null && request.getOriginalMessage() instanceof TElDCOperationRequestMessage)
                        {
                            request = request.getOriginalMessage();
                            if (SBStrUtils.stringEquals(
                                ((request instanceof TElDCOperationRequestMessage)
                                    ? (TElDCOperationRequestMessage)request
                                    : null).getDocumentID(),
                                documentId))
                            {
                                // A clone is returned rather than the collection's own element,
                                // because the collection is passed to CoreUtils.ignore in the
                                // finally block below.
                                result = states.getStates(i).clone_2();
                                break;
                            }
                        }
                        i++;
                    }
                    if (result == null)
                    {
                        // Reached when no state's request carries the ID, including an empty
                        // collection.
                        CoreUtils.throwIntError(28311585, "Invalid async document ID");
                    }
                }
                finally
                {
                    CoreUtils.ignore(states);
                }
            }
        }
        finally
        {
            CoreUtils.ignore(s);
        }
        return result;
    }

    /**
     * Normalizes saved state data into a single state collection document if required.
     */
    public static String toStateCollectionDocument(final String originalDoc, final boolean isJson)
    {
        String result = originalDoc;
        final String dataLower = SBStrUtils.stringToLower(originalDoc);
        if (isJson)
        {
            // The first place where one JSON object ends and the next begins marks the end of the
            // first concatenated state.
            final int secondBracketPos = SBStrUtils.stringIndexOf(originalDoc, "}{");
            // Wrapping runs only when stringIndexOf reports 0 for the collection key and a
            // positive position for an object boundary.
            if (SBStrUtils.stringIndexOf(dataLower, "\"obnorixasyncstatecollection\"") == 0
                && secondBracketPos > 0)
            {
                // Opens four levels (outer object, collection, States, state array), which the
                // four closers appended at the end match.
                String cmp =
                    "{\"ObnoRixAsyncStateCollection\":{\"Type\":\"StateCollection.Generic\",\"UserData\":\"\",\"States\":{\"ObnoRixAsyncState\":[";
                int stateStart = secondBracketPos;
                do
                {
                    // The fixed offset 22 is tied to the 21-character {"ObnoRixAsyncState":
                    // key, so only the inner state object is copied into the array.
                    String state = SBStrUtils.stringSubstring(result, 22, stateStart - 22);
                    cmp = (cmp == null) ? (state) : ((state != null) ? cmp.concat(state) : cmp);
                    cmp = (cmp == null) ? (",") : (cmp.concat(","));
                    // Removes the state just copied from the working text, so the next search
                    // finds the following boundary. For three states {A}{B}{C}, the loop copies A
                    // and then B, each followed by a comma, and C is appended after the loop.
                    result = SBStrUtils.stringRemove(result, 1, stateStart);
                    stateStart = SBStrUtils.stringIndexOf(result, "}{");
                }
                while (stateStart != 0);
                String state = SBStrUtils.stringSubstring(result, 22);
                cmp = (cmp == null) ? (state) : ((state != null) ? cmp.concat(state) : cmp);
                cmp = SBStrUtils.stringRemove(cmp, (cmp != null) ? cmp.length() : 0);
                // Closes the state array, the States object, the collection object and the outer
                // object, in that order.
                cmp = (cmp == null) ? ("]}}}") : cmp.concat("]}}}");
                result = cmp;
            }
        }
        else
        {
            final int stateStartPosInDoc = SBStrUtils.stringIndexOf(dataLower, "<obnorixasyncstate>");
            // XML is wrapped only when it is not already a collection and a second state tag
            // follows the first.
            if (SBStrUtils.stringIndexOf(dataLower, "<obnorixasyncstatecollection>") == 0
                && SBStrUtils.stringIndexOf(dataLower, "<obnorixasyncstate>", stateStartPosInDoc + 1) > 0)
            {
                // Strip every XML declaration before wrapping the states into one collection
                for (int pos = SBStrUtils.stringIndexOf(result, "<?xml "); pos > 0;)
                {
                    int cmpPos = SBStrUtils.stringIndexOf(result, "?>");
                    // Without a closing marker the declaration cannot be cut, so stripping stops
                    // instead of looping forever.
                    if (cmpPos <= 0)
                    {
                        break;
                    }
                    result = SBStrUtils.stringRemove(result, pos, cmpPos - pos + 2);
                    pos = SBStrUtils.stringIndexOf(result, "<?xml ");
                }
                // The collection header and closing tags match the form that
                // normalizeAsyncStateDocument removes again.
                result = ((result != null)
                    ? "<ObnoRixAsyncStateCollection><Type>StateCollection.Generic</Type><UserData></UserData><States>"
                        .concat(result)
                    : "<ObnoRixAsyncStateCollection><Type>StateCollection.Generic</Type><UserData></UserData><States>")
                    .concat("</States></ObnoRixAsyncStateCollection>");
            }
        }
        return result;
    }
}
