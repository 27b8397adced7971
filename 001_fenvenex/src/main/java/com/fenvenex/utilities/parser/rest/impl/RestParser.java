/*
 * Sends HTTPS requests to one fixed URL and turns a successful JSON reply into a parser engine.
 * Each call copies the caller's headers onto a new connection and then adds an Authorization
 * header from the stored credentials. makeCall handles GET, and postCall handles POST, DELETE and
 * PATCH, writing the body for POST and PATCH. A status of 300 or more is printed by makeCall,
 * which then returns null, and is raised as RestException by postCall. A gzip Content-Encoding is
 * unwrapped before any body is read. For DELETE, postCall builds its own small JSON result, and
 * every other success goes through handleResponse.
 */
package com.fenvenex.utilities.parser.rest.impl;

import com.fenvenex.exception.RestException;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.parser.ParserEngine;
import com.fenvenex.utilities.parser.json.JsonParserEngine;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.TableParseException;
import com.fenvenex.utilities.parser.table.absParserEngine;
import com.fenvenex.utilities.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class RestParser {


  /**
   * Supplies the Authorization header for every call; it stays null until a constructor or
   * setBasic sets it, and a call needs it set.
   */
  private absRestCredentials credentials;
  /**
   * The endpoint every call opens; the connection is cast to HttpsURLConnection, so a non-https
   * URL fails with ClassCastException.
   */
  private URL      url;

  public RestParser(URL url) {
    this.url = url;

  }

  // ********************************************************************************************************************************************************

  public RestParser(URL url, absRestCredentials credentials) {
    this.url = url;
    this.credentials = credentials;
  }

  // ********************************************************************************************************************************************************

  public RestParser(URL url, String username, String password) {
    this.url = url;
    setBasic(username, password);
  }

  // ********************************************************************************************************************************************************

  public void setBasic(String username,String password){
      // Replaces any earlier credentials; the field has the abstract type, so the setters are
      // reached through casts.
      credentials = new RestBasicCredentials(0);
      ((RestBasicCredentials)credentials).setUsername(username);
      ((RestBasicCredentials)credentials).setPassword(password);
  }

  // ********************************************************************************************************************************************************

  public absParserEngine makeCall(String type, RestCallProperties props) {
     absParserEngine parser = null;
    try {
      HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

      // Caller headers are applied first, so the Authorization set next replaces any Authorization
      // entry in props.
      for (String key : props.keySet()) {
         connection.setRequestProperty(key, props.get(key));
      }
      connection.setRequestProperty("Authorization", credentials.getCredentials());

      // res stays 0 unless type is GET, and 0 counts as success in the test below.
      int res = 0;
      if ("GET".equalsIgnoreCase(type)) {
        connection.setRequestMethod("GET");
        res = connection.getResponseCode();

      }

      Map<String, List<String>> m = connection.getHeaderFields();
      System.out.println("[" + res + "] [" + connection.getResponseMessage() + "]");
      // Error reply: the body is only printed and parser stays null, so the caller receives null
      // rather than an exception.
      if (res >= 300) {
        // A Content-Encoding other than gzip on an error reply prints nothing.
        if (m.containsKey("Content-Encoding")) {
          if ("gzip".equalsIgnoreCase(m.get("Content-Encoding").get(0))) {
            InputStream is = connection.getErrorStream();
            String     error = FileUtils.getStringFromInputStream(new GZIPInputStream(is));
            System.out.println(error);
          }
        } else {
          String error = FileUtils.getStringFromInputStream(connection.getErrorStream());
          System.out.println(error);

        }
      } else {
        InputStream is = connection.getInputStream();
        // Only the first Content-Encoding value is checked.
        if (m.containsKey("Content-Encoding") && "gzip".equalsIgnoreCase(m.get("Content-Encoding").get(0))) {
          is = new GZIPInputStream(is);
        }
        // handleResponse yields null unless a Content-Type value mentions JSON.
        parser = handleResponse(is, m, res);
      }

    } catch (IOException e) {
      // I/O and parse failures both reach the caller as unchecked RuntimeException.
      throw new RuntimeException(e);
    } catch (TableParseException e) {
      throw new RuntimeException(e);
    }
    return parser;
  }

  // ********************************************************************************************************************************************************
  public absParserEngine postCall(String type, String body, RestCallProperties props) throws RestException {
    absParserEngine parser = null;
    try {
      HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

      for (String key : props.keySet()) {
        connection.setRequestProperty(key, props.get(key));
      }
      connection.setRequestProperty("Authorization", credentials.getCredentials());
      // Cleared only for DELETE, which builds its own result instead of parsing the reply body.
      boolean goToResponse = true;
      int     res = 0;
      if ("POST".equalsIgnoreCase(type)) {
        connection.setRequestMethod("POST");
        // setDoOutput must come before getOutputStream, or the stream cannot be opened for
        // writing.
        connection.setDoOutput(true);
        OutputStream       os = connection.getOutputStream();
        // The body is encoded with the platform default charset.
        OutputStreamWriter oswos = new OutputStreamWriter(os);

        oswos.write(body);
        // Closing the writer flushes the body, so the request is complete before getResponseCode
        // reads the status.
        oswos.close();
        os.close();
        res = connection.getResponseCode();
      } else if ("DELETE".equalsIgnoreCase(type)) {
        connection.setRequestMethod("DELETE");
        res = connection.getResponseCode();
        goToResponse = false;
      } else if ("PATCH".equalsIgnoreCase(type)) {
        // PATCH is sent as POST with a method override header
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        connection.setDoOutput(true);
        OutputStream       os = connection.getOutputStream();
        OutputStreamWriter oswos = new OutputStreamWriter(os);

        oswos.write(body);
        oswos.close();
        os.close();
        res = connection.getResponseCode();
      }

      Map<String, List<String>> m = connection.getHeaderFields();
      System.out.println("[" + res + "] [" + connection.getResponseMessage() + "]");
      // Unlike makeCall, any error reply raises RestException; a gzip error body is decompressed
      // first.
      if (res >= 300) {
        if (m.containsKey("Content-Encoding")) {
          if ("gzip".equalsIgnoreCase(m.get("Content-Encoding").get(0))) {
            InputStream is = connection.getErrorStream();
            String     error = FileUtils.getStringFromInputStream(new GZIPInputStream(is));
            System.out.println(error);
            throw new RestException(error);
          }
          // For a non-gzip Content-Encoding the exception carries only the status code and
          // message, not the body.
          throw new RestException("[" + res + "] " + connection.getResponseMessage());
        } else {
          String error = FileUtils.getStringFromInputStream(connection.getErrorStream());
          System.out.println(error);
          throw new RestException(error);
        }
      } else {
        if (goToResponse) {
          InputStream is = connection.getInputStream();
          if (m.containsKey("Content-Encoding") && "gzip".equalsIgnoreCase(m.get("Content-Encoding").get(0))) {
            is = new GZIPInputStream(is);
          }
          parser = handleResponse(is, m, res);
          // Prints whatever handleResponse left unread; when no Content-Type matched JSON, that is
          // the whole body.
          String response = FileUtils.getStringFromInputStream(is);
          System.out.println(response);

        } else {
          // DELETE has no JSON body of its own, so a small JSON result is built from the response
          String response = FileUtils.getStringFromInputStream(connection.getInputStream());
          // Backslashes are escaped first so the backslashes added for quotes and line breaks are
          // not doubled; e.g. a"b becomes a\"b, and an invalid response becomes Success.
          String message  = (StringUtil.isValid(response)) ? response.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n") : "Success";
          // E.g. an empty reply with status 204 gives
          // {"Delete":{"Message":"Success","Code":"204"}}.
          String json     = "{\"Delete\":{\"Message\":\"" + message + "\",\"Code\":\"" + res + "\"}}";

          // getBytes uses the platform default charset.
          ByteArrayInputStream bais        = new ByteArrayInputStream(json.getBytes());
          JsonParserEngine engine = new JsonParserEngine(TableConstants.P_DATA);
          engine.parse(bais);
          parser = engine;

        }
      }

    } catch (IOException e) {
      throw new RuntimeException(e);
    } catch (TableParseException e) {
      throw new RuntimeException(e);
    }
    return parser;
  }

  // ********************************************************************************************************************************************************


  private absParserEngine handleResponse(InputStream inputStream, Map<String, List<String>> m, int res) throws TableParseException {
    // Matches JSON by a case-insensitive substring of any Content-Type value; a missing header
    // returns null.
    absParserEngine parser = null;
    // Callers only pass statuses below 300, so this test repeats their check.
    if (res < 300) {
      List<String> type = m.get("Content-Type");
      if (type == null) {
        return parser;
      }
      // Each Content-Type value that mentions JSON parses the stream and sets parser.
      for (String s : type) {
        if (s.toUpperCase(Locale.ROOT).contains("JSON")) {
          // ParserEngine is built for JSON input, and getEngine hands back the engine that did the
          // parsing.
          ParserEngine engine = new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
          engine.parse(inputStream);
          parser = engine.getEngine();

        }
      }
    }
    return parser;
  }

  // ********************************************************************************************************************************************************
}
