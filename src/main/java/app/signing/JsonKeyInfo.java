/*
 * Holds a key identifier, an algorithm name and a parsed JSON header and payload, each JSON part
 * set from text and readable either as text or as a parsed entity. The text setters hand the old
 * entity to CoreUtils.ignore before parsing the new text, and copyFrom moves both JSON parts
 * through their text form.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;

public class JsonKeyInfo extends Item {

	/**
	 * Starts as "kid"; the algorithm starts empty and both JSON parts start as null.
	 */
	protected String keyId = "kid";
	protected TElJsonEntity headerJson = null;
	protected TElJsonEntity payloadJson = null;
	protected String algorithm = "";

	public JsonKeyInfo() {
		super();
	}

	protected void clearJson() {
		CoreUtils.ignore(headerJson);
		CoreUtils.ignore(payloadJson);
		headerJson = null;
		payloadJson = null;
	}

	/**
	 * The header and payload are copied by writing them to text and parsing that text again;
	 * keyId and algorithm are copied as they are.
	 */
	@Override
	public void copyFrom(Item source) {
		boolean sameType = source instanceof JsonKeyInfo;
		if (!sameType) {
			CoreUtils.throwInvalidObjectType();
		}

		clearJson();
		setHeaderJson(((!sameType) ? null : (JsonKeyInfo) source).getHeaderJsonText());
		setPayloadJson(((!sameType) ? null : (JsonKeyInfo) source).getPayloadJsonText());
		keyId = ((JsonKeyInfo) source).keyId;
		algorithm = ((JsonKeyInfo) source).algorithm;
	}

	public void setKeyId(String value) {
		keyId = value;
	}

	@Override
	public Item newInstance() {
		return new JsonKeyInfo();
	}

	public void setHeaderJson(String value) {
		if (headerJson != null) {
			try {
				CoreUtils.ignore(headerJson);
			} finally {
				headerJson = null;
			}
		}

		// An empty string leaves the header null; any other text must parse to a JSON object or
		// array, so a bare number, a bare string, or text that fails to parse ends in error
		// 0x100004.
		if (!SBStrUtils.stringIsEmpty(value)) {
			try {
				headerJson = TElJsonEntity.read(value);
				if (!((headerJson instanceof TElJsonObject) || (headerJson instanceof TElJsonArray))) {
					CoreUtils.throwIntError(0x100004, "Invalid JSON value");
				}
			} catch (Throwable error) {
				// This catch also receives the error thrown just above for a non-object value, so
				// both cases surface as the same error.
				CoreUtils.throwIntError(0x100004, "Invalid JSON value");
			}
		}
	}

	public String getKeyId() {
		return keyId;
	}

	public void setPayloadJson(String value) {
		if (payloadJson != null) {
			try {
				CoreUtils.ignore(payloadJson);
			} finally {
				payloadJson = null;
			}
		}

		if (!SBStrUtils.stringIsEmpty(value)) {
			try {
				payloadJson = TElJsonEntity.read(value);
				if (!((payloadJson instanceof TElJsonObject) || (payloadJson instanceof TElJsonArray))) {
					CoreUtils.throwIntError(0x100004, "Invalid JSON value");
				}
			} catch (Throwable error) {
				CoreUtils.throwIntError(0x100004, "Invalid JSON value");
			}
		}
	}

	public String getHeaderJsonText() {
		// A null header gives an empty string, which setHeaderJson turns back into null, so
		// copying an object that has no header leaves the copy without one too.
		return headerJson != null ? headerJson.write() : "";
	}

	public void setAlgorithm(String value) {
		algorithm = value;
	}

	public String getPayloadJsonText() {
		return payloadJson != null ? payloadJson.write() : "";
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public TElJsonEntity getHeaderJson() {
		return headerJson;
	}

	public TElJsonEntity getPayloadJson() {
		return payloadJson;
	}

}
