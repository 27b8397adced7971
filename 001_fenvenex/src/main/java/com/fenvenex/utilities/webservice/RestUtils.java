/*
 * Sends an HTTP request over an HttpURLConnection that the caller has already opened and
 * configured (method, URL, and output enabled when a body is sent), and turns the reply into a
 * RestResponseData or a downloaded file. Each runCall overload writes an optional body, reads
 * status and headers, spools the body into a temporary File through FileUtils, decompresses it for
 * gzip or zip Content-Encoding, and deletes the temporary files. A status of 300 or above is
 * logged and ends in a RestException. The class holds no state, so one instance can serve many
 * calls.
 */
package com.fenvenex.utilities.webservice;

import com.fenvenex.exception.RestException;
import com.fenvenex.exception.StfwExtensionException;
import com.fenvenex.server.main.ServerConsoleHandler;
import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.parser.table.TableParseException;
import com.fenvenex.utilities.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class RestUtils {

  public RestUtils(){

  }

  /**
   * Defaults the body's content type to application/json.
   */
  public RestResponseData runCall(HttpURLConnection conn, String payload) throws IOException, StfwExtensionException, TableParseException, RestException {
    return runCall(conn, payload, "application/json");
  }

  /**
   * A null or empty payload sends no body. The request headers are set before getOutputStream
   * because that call connects, and request properties cannot be set once connected.
   */
  public RestResponseData runCall(HttpURLConnection conn, String payload, String contentType) throws IOException, RestException {
		RestResponseData rtnData = new RestResponseData();
		
  	if(StringUtil.isValid(payload)){

  		//we are sending a payload, make sure that the content-length is set
	    conn.setRequestProperty("Content-Length", Integer.toString(payload.length()));
	    conn.setRequestProperty("Content-Type", contentType);
	    conn.setRequestProperty("Accept", "*/*");

	    OutputStream opstr = conn.getOutputStream();
	    opstr.write(payload.getBytes());
  	}

		// getResponseCode completes the request and blocks until the status line arrives; the
		// message and header reads that follow use the same reply.
		rtnData.response = conn.getResponseCode();
		rtnData.responseMessage = conn.getResponseMessage();
		ServerConsoleHandler.trace("RestUtils", "connection status: " + conn.getResponseCode() + "; connection response: " + conn.getResponseMessage());
		ServerConsoleHandler.trace("RestUtils", rtnData.responseMessage);

		//set the headers
		rtnData.responseHeaders = conn.getHeaderFields();

		InputStream is = null;
		// getInputStream throws IOException for error statuses, so the error stream is the
		// fallback; when neither gives a stream, is stays null.
		try {
			is = conn.getInputStream();

			if(null == is){
				is = conn.getErrorStream();
			}
		} catch (IOException ioe) {
			try{
				is = conn.getErrorStream();
			} catch(Exception e) {
				ServerLogger.error("RestUtils", "Exhausteed attempts to get response payload");
			}
		}

		if(null != is){
			// The body is spooled to a temporary File from FileUtils, then read back as text in
			// the platform default charset; that file is deleted once decoding is done.
			File laFile = FileUtils.getBytesFromInputStream(is);

			if(!rtnData.responseHeaders.isEmpty()){
				//check content encoding and decompress/unzip using FileUtils if needed
				if(null != rtnData.responseHeaders.get("Content-Encoding") && !rtnData.responseHeaders.get("Content-Encoding").isEmpty()){
					// Only the first Content-Encoding value is used, compared without regard to
					// case; any other encoding is read as plain text.
					String encode = rtnData.responseHeaders.get("Content-Encoding").get(0);

					if(encode.equalsIgnoreCase("gzip")){
						File tmpFile = FileUtils.unGzipFile(laFile);

						// If unGzipFile returns null, responsePayload stays the empty text set by
						// the constructor.
						if(null != tmpFile) {
							rtnData.responsePayload = new String(FileUtils.fileToBytes(tmpFile));

							FileUtils.delete(tmpFile);
						}
					} else if(encode.equalsIgnoreCase("zip")){
						List<File> files = FileUtils.unZipFile(laFile);
						// Extracted files are appended in the order unZipFile returns them, each
						// deleted after it is read.
						for(File file : files) {
							rtnData.responsePayload = rtnData.responsePayload + new String(FileUtils.fileToBytes(file));

							FileUtils.delete(file);
						}
					} else {
						rtnData.responsePayload = new String(FileUtils.fileToBytes(laFile));
					}
				} else {
					rtnData.responsePayload = new String(FileUtils.fileToBytes(laFile));
				}
			} else {
				rtnData.responsePayload = new String(FileUtils.fileToBytes(laFile));
			}

			FileUtils.delete(laFile);
		} else {
			// Marker text stored when neither stream could be opened.
			rtnData.responsePayload = "-- No response Payload Received --";
		}

		// The status is checked only after the body is read, so the temporary files are already
		// gone; the exception carries the URL and status message, not the body.
		if(rtnData.response >= 300) {
			ServerLogger.error("RestUtils", "Error: {" + rtnData.response + "} [" + rtnData.responseMessage + "] " + "RestUtils.runCall (1)");
			ServerLogger.error("RestUtils", conn.getURL().toString());
			throw new RestException(conn.getURL().toString() + ";" + rtnData.responseMessage);
		}

		return rtnData;
  }

  /**
   * Streams the file as the body with setFixedLengthStreamingMode, so its byte length is declared
   * up front and the body is not held in memory; the try-with-resources blocks close both the file
   * stream and the connection's output stream. A file that does not exist sends no body. Reply
   * handling matches the String overload.
   */
  public RestResponseData runCall(HttpURLConnection conn, File payload, String contentType) throws IOException, StfwExtensionException, TableParseException, RestException {
		RestResponseData rtnData = new RestResponseData();

  	if(payload.exists()){
  		//we are sending a file, make sure that the content-length is set
			conn.setFixedLengthStreamingMode(payload.length());
      conn.setRequestProperty("Content-Type", contentType);
      conn.setRequestProperty("Accept", "*/*");

      try (OutputStream opstr = conn.getOutputStream();) {
      	try (FileInputStream fis = new FileInputStream(payload);) {
      		FileUtils.writeStreamToStream(fis, opstr);
      	}
      }
  	}

		rtnData.response = conn.getResponseCode();
		rtnData.responseMessage = conn.getResponseMessage();
		ServerConsoleHandler.trace("RestUtils", "connection status: " + conn.getResponseCode() + "; connection response: " + conn.getResponseMessage());
		ServerConsoleHandler.trace("RestUtils", rtnData.responseMessage);

		//set the headers
		rtnData.responseHeaders = conn.getHeaderFields();

		InputStream is = null;
		try {
			is = conn.getInputStream();

			if(null == is){
				is = conn.getErrorStream();
			}
		} catch (IOException ioe) {
			try{
				is = conn.getErrorStream();
			} catch(Exception e) {
				ServerLogger.error("RestUtils", "Exhausteed attempts to get response payload");
			}
		}

		if(null != is){
			File laFile = FileUtils.getBytesFromInputStream(is);

			if(!rtnData.responseHeaders.isEmpty()){
				//check content encoding and decompress/unzip using FileUtils if needed
				if(null != rtnData.responseHeaders.get("Content-Encoding") && !rtnData.responseHeaders.get("Content-Encoding").isEmpty()){
					String encode = rtnData.responseHeaders.get("Content-Encoding").get(0);

					if(encode.equalsIgnoreCase("gzip")){
						File tmpFile = FileUtils.unGzipFile(laFile);

						if(null != tmpFile) {
							rtnData.responsePayload = new String(FileUtils.fileToBytes(tmpFile));

							FileUtils.delete(tmpFile);
						}
					} else if(encode.equalsIgnoreCase("zip")){
						List<File> files = FileUtils.unZipFile(laFile);
						for(File file : files) {
							rtnData.responsePayload = rtnData.responsePayload + new String(FileUtils.fileToBytes(file));

							FileUtils.delete(file);
						}
					} else {
						rtnData.responsePayload = new String(FileUtils.fileToBytes(laFile));
					}
				} else {
					rtnData.responsePayload = new String(FileUtils.fileToBytes(laFile));
				}
			} else {
				rtnData.responsePayload = new String(FileUtils.fileToBytes(laFile));
			}

			FileUtils.delete(laFile);
		} else {
			rtnData.responsePayload = "-- No response Payload Received --";
		}

		if(rtnData.response >= 300) {
			ServerLogger.error("RestUtils", "Error: {" + rtnData.response + "} [" + rtnData.responseMessage + "] " + "RestUtils.runCall (2)");
			ServerLogger.error("RestUtils", conn.getURL().toString());
			throw new RestException(conn.getURL().toString() + ";" + rtnData.responseMessage);
		}

		return rtnData;
  }

	/**
	 * Sends no body; reads the status and spools the reply body into a temporary File that the
	 * caller then owns and must delete. No decompression is done. The result is null when no
	 * stream was available, and on a status of 300 or above the file is deleted before
	 * RestException is thrown.
	 */
	public File runLargeDownload(HttpURLConnection conn) throws IOException, RestException {
		File laFile = null;

		ServerConsoleHandler.trace("RestUtils", "connection status: " + conn.getResponseCode() + "; connection response: " + conn.getResponseMessage());
		int status = conn.getResponseCode();
		String responseMsg = conn.getResponseMessage();

		InputStream is = null;
    try {
      is = conn.getInputStream();

      if(null == is){
      	is = conn.getErrorStream();
      }
    } catch (IOException ioe) {
      try{
      	is = conn.getErrorStream();
      } catch(Exception e) {
      	ServerLogger.error("RestUtils", "Exhausteed attempts to get response payload");
      }
    }

    if(null != is){
      laFile = FileUtils.getBytesFromInputStream(is);
    }

		if(status >= 300) {
			ServerLogger.error("RestUtils", "Error: {" + status + "} [" + responseMsg + "] " + "RestUtils.runLargeDownload");
			ServerLogger.error("RestUtils", conn.getURL().toString());

			FileUtils.delete(laFile);

			throw new RestException(conn.getURL().toString() + ";" + responseMsg);
		}

		return laFile;
	}

}
