/*
 * Holds one part of a multipart message: its content type, transfer encoding, content id and body
 * bytes, which addContent can build up chunk by chunk. getContentType and getDataType classify the
 * part from its encoding and type. getConfigContent parses an XML body into a Configuration tree,
 * and checkFault reads a fault out of that tree into the three public e_fault fields.
 */
package com.fenvenex.utilities.parser.multipart;

import com.fenvenex.utilities.xml.Configuration;
import com.fenvenex.utilities.xml.XMLBuilderUtil;

public class MultiPart {
	private String contentType;
	private String encoding;
	private byte [] contents;
	private String contentId;
	public String e_faultCode;
	public String e_faultMessage;
	public String e_faultSeverity;
	
	
	public String getContentType() {
		// Encoding must be set before this is called.
		if (contentType == null && encoding.equalsIgnoreCase("binary")) {
			return "bin";
		}
		return this.contentType;
	}
	
	public void setContentType(String contentType) {
		// Any type containing text/xml, for example "text/xml; charset=UTF-8", is stored as just
		// "xml", which is the value getConfigContent checks for.
		if (contentType != null && contentType.contains("text/xml")) {
			this.contentType = "xml";
		} else {
			this.contentType = contentType;
		}
	}
	
	public String getDataType() {
		if (encoding.equalsIgnoreCase("binary")) {
			return "binary";
		} else if (encoding.equalsIgnoreCase("8bit")) {
			// For example, encoding "8bit" with type "xml" gives "configuration", while "8bit"
			// with "text/plain" gives "string".
			if (contentType.contains("xml")) {
				return "configuration";
			} else {
				return "string";
			}
		} else {
			return "string";
		}
	}
	
	public String getEncoding() {
		return encoding;
	}
	
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	public byte[] getContents() {
		return contents;
	}
	
	public void setContents(byte[] contents) {
		this.contents = contents;
	}
		
	public String getContentId() {
		return contentId;
	}
	
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void addContent(byte[] content) {
		this.contents = combineByteArray(this.contents, content);
	}
	
	public Configuration getConfigContent() {
		if (contentType.equalsIgnoreCase("xml")) {
			// Decodes the bytes with the platform default charset.
			String s = new String(contents);
			if (s.startsWith("<?xml")) {
				// Drops the XML declaration, everything up to and including "?>".
				s = s.substring(s.indexOf("?>")+2);
			}
			return XMLBuilderUtil.convertToConfig(s);
		}
		return null;
	}
	
	private byte[] combineByteArray(byte[] a, byte[] b) {
		byte[] c = null;
		if (a == null) {
			// With nothing stored yet, the incoming array itself is kept, not a copy. Otherwise, 3
			// stored bytes plus 2 new ones give a 5-byte array, with the new bytes starting at
			// index 3.
			c = b;
		} else {
			c = new byte[a.length + b.length];   
			System.arraycopy(a, 0, c, 0, a.length);
			System.arraycopy(b, 0, c, a.length, b.length);
		}
		return c;
	}
	
	public boolean checkFault() {
		Configuration conf = null;
		try {
			conf = this.getConfigContent().getChild("body").getChild("fault");
			if (conf.getName().equalsIgnoreCase("Fault")) {
				// The code is set before the message is checked, so a false return for a message
				// lacking <MESSAGE> still leaves this field filled.
				this.e_faultCode = conf.getChild("detail").getChild("ServiceErrorMessage").getChild("code").getValue();
				String serviceErrorMessage = conf.getChild("detail").getChild("ServiceErrorMessage").getChild("message").getValue();
				// Keeps everything from <MESSAGE> onward. A message without it makes this return
				// false.
				int messageStart = serviceErrorMessage.indexOf("<MESSAGE>");
				if (messageStart < 0) {
					return false;
				}
				serviceErrorMessage = serviceErrorMessage.substring(messageStart);
				Configuration serviceError = XMLBuilderUtil.convertToConfig(serviceErrorMessage);
				this.e_faultMessage = serviceError.getChild("text").getValue();
				this.e_faultSeverity = conf.getChild("detail").getChild("ServiceErrorMessage").getChild("severity").getValue();
				return true;
			} else {
				this.e_faultCode = null;
				this.e_faultMessage = null;
				this.e_faultSeverity = null;
				return false;
			}			
		} catch (NullPointerException npe) {
			return false;
		}
	}

}
