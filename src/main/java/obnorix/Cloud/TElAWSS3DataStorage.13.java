package obnorix.Cloud;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPCommon.TElHTTPUtils;

public class TElAWSS3DataStorage extends TElCustomDataStorage 
{
	protected TElHTTPSClient FHTTPClient;
	protected String FAccessKey;
	
	// Computes the base64-encoded HMAC of the request's canonical string, keyed with the access key
	protected final String calculateSignature(String meth, String bucket, String resourceID, String subResource, String contentMD5)
	{
		try
		{
			String result = "";
			TElHMACKeyMaterial km = null;
			TElHashFunction hf = null;
			TElStringList dates = null;
			String headerName = "";
			String headerValue = "";
			String d = "";
			String amzHeaderName = "";
			String lastAmzHeaderName = "";
			String amzHeaderValue = "";
			String amzHeaderLines = "";
			byte[] hash = null;
			byte[][] data = null;
			Object[] tempVar = null;
			Object[] tempVar2 = null;
			Object[] tempVar3 = null;
			
			// Debug output is written only when a dumper exists and its level is non-zero.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", "Meth: " + meth);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", "Bucket: " + bucket);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", "ResourceID: " + resourceID);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", "SubResource: " + subResource);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", "ContentMD5: " + contentMD5);
			}
			
			km = new TElHMACKeyMaterial(null);
			try 
			{
				km.setKey(SBUtils.bytesOfString(FAccessKey));
				hf = new TElHashFunction(29441, km);
				try 
				{
					// begin compiling the signature
					data = new byte[][] { SBUtils.bytesOfString(meth) };
					hf.update(data[0]);
					SBUtils.releaseArray(data);
					// The newline is written even when the field is empty. This keeps every field
					// at a fixed line position in the signed string.
					hf.update(TByteArrayConst.assign(SBConstants.LFByteArray));
					if ((((contentMD5 == null) ? 0 : contentMD5.length()) > 0)) 
					{
						data = new byte[][] { SBUtils.bytesOfString(contentMD5) };
						hf.update(data[0]);
						SBUtils.releaseArray(data);
					}
					
					hf.update(TByteArrayConst.assign(SBConstants.LFByteArray));
					String contentType = FHTTPClient.getRequestParameters().getContentType();
					if ((((contentType == null) ? 0 : contentType.length()) > 0)) 
					{
						data = new byte[][] { SBUtils.bytesOfString(FHTTPClient.getRequestParameters().getContentType()) };
						hf.update(data[0]);
						SBUtils.releaseArray(data);
					}
					
					hf.update(TByteArrayConst.assign(SBConstants.LFByteArray));
					// add date
					d = TElHTTPUtils.dateTimeToHTTPTime(FHTTPClient.getRequestParameters().getDate());
					data = new byte[][] { SBUtils.bytesOfString(d) };
					hf.update(data[0]);
					SBUtils.releaseArray(data);
					hf.update(TByteArrayConst.assign(SBConstants.LFByteArray));
					// add remaining headers, if any
					dates = new TElStringList();
					try 
					{
						for (int i = 0, stop = (FHTTPClient.getRequestParameters().getCustomHeaders().getCount() - 1); i <= stop; i++)
						{
							String[] nameHolder = { "" };
							String[] valueHolder = { "" };
							// Header lines without a ':' are skipped and never signed.
							if (!SBStrUtils.stringSplitPV(FHTTPClient.getRequestParameters().getCustomHeaders().getString(i), nameHolder, valueHolder, ':'))
							{
								continue;
							}
							
							headerName = SBStrUtils.stringTrim(nameHolder[0]);
							// The value is trimmed only at its start. Trailing spaces stay part of
							// the signed text.
							headerValue = SBStrUtils.stringTrimStart(valueHolder[0]);
							// Only custom headers whose name contains "x-amz-" enter the
							// signature. stringIndexOf counts from 1, so any result of 1 or more
							// means found.
							if ((SBStrUtils.stringIndexOf(headerName, "x-amz-") >= 1)) 
							{
								// the index suffix keeps the original order of equally named headers after sorting
								d = headerName + "[" + SBUtils.intToHex(i, 4) + "]:" + headerValue;
								dates.add(d);
							}
							
						}
						
						
						dates.sort();
						for (int i = 0, stop = (dates.getCount() - 1); i <= stop; i++)
						{
							dates.getString(i);
							String[] nameHolder = { "" };
							String[] valueHolder = { "" };
							if (!SBStrUtils.stringSplitPV(dates.getString(i), nameHolder, valueHolder, ':'))
							{
								continue;
							}
							
							// Strips the "[xxxx]" index suffix. It takes characters from position
							// 1 up to the one before '['.
							amzHeaderName = SBStrUtils.stringSubstring(nameHolder[0], 1, SBStrUtils.stringIndexOf(nameHolder[0], '[') - 1);
							amzHeaderValue = valueHolder[0];
							// Consecutive entries with the same name are merged into one line.
							// Their values are joined by commas, e.g. "x-amz-meta-a:1,2".
							if ((SBStrUtils.compareStr(amzHeaderName, lastAmzHeaderName) != 0)) 
							{
								// A new name starts a new group, so the finished previous line is
								// hashed first. Nothing is hashed before the first group.
								if (((((amzHeaderLines == null) ? 0 : amzHeaderLines.length()) > 0))) 
								{
									data = new byte[][] { SBUtils.bytesOfString(amzHeaderLines) };
									hf.update(data[0]);
									SBUtils.releaseArray(data);
									hf.update(TByteArrayConst.assign(SBConstants.LFByteArray));
								}
								
								amzHeaderLines = amzHeaderName + ":" + amzHeaderValue;
								lastAmzHeaderName = amzHeaderName;
							}
							else
							{
								amzHeaderLines = amzHeaderLines + "," + amzHeaderValue;
							}
							
						}
						
						// The last group is never flushed inside the loop, so it is written here.
						if (((((amzHeaderLines == null) ? 0 : amzHeaderLines.length()) > 0))) 
						{
							data = new byte[][] { SBUtils.bytesOfString(amzHeaderLines) };
							hf.update(data[0]);
							SBUtils.releaseArray(data);
							hf.update(TByteArrayConst.assign(SBConstants.LFByteArray));
						}
						
					}
					finally{
						// The sorted list is freed even when hashing throws.
						tempVar = new Object[] { dates };
						SBUtils.freeAndNil(tempVar);
						dates = (TElStringList) tempVar[0];
					}
					// The bucket gets a leading slash. resourceID and subResource are appended
					// directly after it with no separator.
					if (((((bucket == null) ? 0 : bucket.length()) > 0))) 
					{
						hf.update(TByteArrayConst.assign(SBConstants.SlashByteArray));
						data = new byte[][] { SBUtils.bytesOfString(bucket) };
						hf.update(data[0]);
						SBUtils.releaseArray(data);
					}
					
					if (((((resourceID == null) ? 0 : resourceID.length()) > 0))) 
					{
						data = new byte[][] { SBUtils.bytesOfString(resourceID) };
						hf.update(data[0]);
						SBUtils.releaseArray(data);
					}
					
					if (((((subResource == null) ? 0 : subResource.length()) > 0))) 
					{
						data = new byte[][] { SBUtils.bytesOfString(subResource) };
						hf.update(data[0]);
						SBUtils.releaseArray(data);
					}
					
					hash = hf.finish();
					result = SBEncoding.base64EncodeArray(hash, false);
					// The raw hash bytes are released once they have been encoded.
					SBUtils.releaseArray(new byte[][] { hash });
				}
				finally{
					tempVar2 = new Object[] { hf };
					SBUtils.freeAndNil(tempVar2);
					hf = (TElHashFunction) tempVar2[0];
				}
			}
			finally{
				tempVar3 = new Object[] { km };
				SBUtils.freeAndNil(tempVar3);
				km = (TElHMACKeyMaterial) tempVar3[0];
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", "Result: " + result);
			}
			
			return result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}
	
	// Collapses each run of spaces into a single space
	public static final String eliminateWhitespace(CalculateSignatureV4NestedVars nestedVars, String s)
	{
		String result = "";
		// A null or empty input yields "".
		int len = (s == null) ? 0 : s.length();
		int i = 0;
		{
			boolean previousWasSpace = false;
			// Only the ' ' character is collapsed; tabs and other whitespace pass through
			// unchanged. A leading or trailing run is kept as one space.
			while (i < len)
			{
				if ((s.charAt(i) != ' ')) 
				{
					result = result + s.charAt(i);
					previousWasSpace = false;
				}
				else
				{
					if (!previousWasSpace)
					{
						result = result + s.charAt(i);
					}
					
					previousWasSpace = true;
				}
				
				i++;
			}
		}
		return result;
	}
	
	public static final String formatUriParameter(CalculateSignatureV4NestedVars nestedVars, String param)
	{
		String result = "";
		result = param;
		// A parameter with no '=' gets one appended, e.g. "acl" becomes "acl=". "a=b" is returned
		// unchanged.
		if ((SBStrUtils.stringIndexOf(result, '=') < 1)) 
		{
			result = result + "=";
		}
		
		return result;
	}
	
	
}
