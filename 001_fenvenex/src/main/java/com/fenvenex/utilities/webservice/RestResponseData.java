/*
 * Holds one HTTP call's status code, status message, body text and header map as public fields,
 * and can render the headers as JSON text.
 */
package com.fenvenex.utilities.webservice;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RestResponseData {
	public int response;
	public String responseMessage;
	public String responsePayload;
	public Map<String,List<String>> responseHeaders;

	public RestResponseData(){
		// The -1 stands until a status code is stored.
		this.response = -1;
		this.responseMessage = "";
		this.responsePayload = "";
		this.responseHeaders = null;
	}
	
	/**
	 * Builds the JSON by string joining; null or empty headers give {"headers":[]}. Keys are
	 * written unescaped, so a null key appears as null, while values only lose their double
	 * quotes.
	 */
	public String getHeadersEncoded() {
		String rtn = "{\"headers\":[";
		
		if(null != this.responseHeaders && 0 < responseHeaders.size()) {
			//{headers: [{key: "Content-Type", values:[{value:"asdf"},{value:"My stuff"}]}]}
			
			boolean first = true;
			for(String key : this.responseHeaders.keySet()) {
				String tmp = ("{\"key\":\""+ key + "\",\"values\":[");
				
				List<String> values = this.responseHeaders.get(key);
				boolean first_i = true;
				Iterator<String> it = values.iterator();
				while(it.hasNext()) {
					tmp = tmp + ((first_i) ? "" : ",") + ("{\"value\":\""+it.next().replace("\"","")+"\"}");
					first_i = false;
				}
				
				tmp = tmp + "]}";
				rtn = rtn + ((first) ? "" : ",") + tmp;
				first = false;
			}
		}
		
		rtn = rtn + "]}";
		
		return rtn;
	}
}
