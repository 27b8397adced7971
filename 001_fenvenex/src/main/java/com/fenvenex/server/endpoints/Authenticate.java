/*
 * Authenticates callers from the AUTHORIZATION header for both GET and POST. A Basic value is
 * decoded into a user name and password, and the password is compared with the decrypted password
 * of the system user stored in globalContext; on a match, the nonce handler issues a new nonce
 * tied to the caller's address. A Bearer value is passed to the nonce handler for validation
 * against the same address. Each result is written to responsePayload and message and returned as
 * an HTTP status. OPTIONS answers 400, and the remaining methods answer 501.
 */
package com.fenvenex.server.endpoints;

import com.fenvenex.exception.RestServiceException;
import com.fenvenex.server.main.ServerConsoleHandler;
import com.fenvenex.server.main.ServerUser;
import com.fenvenex.server.services.Nonce;
import com.fenvenex.server.services.NonceHandler;
import com.fenvenex.server.services.absRestEndpoint;
import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.SecureString;
import com.fenvenex.utilities.string.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class Authenticate
  extends absRestEndpoint
{
  public Authenticate(NonceHandler nonceHandler)
  {
    super(nonceHandler);
    setEndpointDescription("Authentication");
  }
  
  private int checkAuthentication()
    throws RestServiceException
  {
    // Headers are looked up by the upper-case name, and each name maps to a list of values.
    if (this.headers.containsKey("AUTHORIZATION"))
    {
      Iterator headerIterator = ((ArrayList)this.headers.get("AUTHORIZATION")).iterator();
      // The first value that begins with a Basic or Bearer prefix decides the result and returns
      // at once; any other value is skipped.
      while (headerIterator.hasNext())
      {
        String header = (String)headerIterator.next();
        // Only the three spellings basic, Basic and BASIC are recognised here; any other mixed
        // case falls through to the Bearer check.
        if ((header.startsWith("basic")) || (header.startsWith("Basic")) || (header.startsWith("BASIC")))
        {
          // The scheme word and the space after it are removed before decoding the rest.
          String decoded = Base64Util.decode64(header.replace("basic ", "").replace("Basic ", "").replace("BASIC ", ""));
          ArrayList credentials = StringUtil.split(decoded, ':');
          String userName = null;
          String password = null;
          if (credentials.size() > 0) {
            userName = (String)credentials.get(0);
          }
          // The split is used only to count parts; the password is everything after the first
          // colon. For example, "admin:a:b" gives user admin and password "a:b".
          if (credentials.size() >= 2) {
            password = decoded.substring(decoded.indexOf(':') + 1);
          }
          if ((StringUtil.isValid(userName)) && (StringUtil.isValid(password)))
          {
            // Leading and trailing spaces are trimmed from both values before they are compared.
            userName = userName.trim();
            password = password.trim();
            // The password is masked in the log line.
            ServerConsoleHandler.info(this, "authenticate [" + userName + "] [XXXXXXXXXXXX]");
            try
            {
              ServerUser systemUser = (ServerUser)this.globalContext.get("server.system.user");
              if (systemUser != null)
              {
                // Decryption errors are caught below and produce a 500 response.
                if (password.equals(SecureString.decrypt(systemUser.getPassword())))
                {
                  // The new nonce is bound to the caller's address, and the reply carries the
                  // stored user's name and the server id.
                  this.responsePayload = ("{\"status\":\"SUCCESS\",\"nonce\":\"" + this.nonceHandler.getNewNonce(systemUser, this.request.getRemoteAddress().getAddress()) + "\", \"userid\":\"" + systemUser.getUserName() + "\", \"server\":\"" + this.globalContext.getString("server.id") + "\"}");
                  this.message = "Authenticated";
                  return HTTP_200_OK;
                }
                this.responsePayload = "{\"status\":\"Invalid Credentials\",\"nonce\":\"\", \"userid\":\"\"}";
                this.message = "Invalid Credentials";
                return HTTP_401_UNAUTHORIZED;
              }
              // A missing system user gives the same 401 response as a wrong password.
              this.responsePayload = "{\"status\":\"Invalid Credentials\",\"nonce\":\"\", \"userid\":\"\"}";
              this.message = "Invalid Credentials";
              return HTTP_401_UNAUTHORIZED;
            }
            catch (Exception e)
            {
              // Any error is logged and returns 500; the payload still reads Invalid Credentials,
              // while the message carries the error text.
              ServerConsoleHandler.error(this, e);
              this.responsePayload = "{\"status\":\"Invalid Credentials\",\"nonce\":\"\", \"userid\":\"\"}";
              this.message = ("Internal Error [" + e.getMessage() + "]");
              return HTTP_500_INTERNAL_SERVER_ERROR;
            }
          }
          // A Basic header that lacks a valid user name or password returns 412 Precondition
          // Failed.
          this.responsePayload = "{\"status\":\"Invalid Credentials\",\"nonce\":\"\", \"userid\":\"\"}";
          this.message = "Username and Password must be set in the header";
          return HTTP_412_PRECONDITION_FAILED;
        }
        if ((header.startsWith("bearer")) || (header.startsWith("Bearer")) || (header.startsWith("BEARER")))
        {
          // The scheme word is stripped and the remainder trimmed, leaving the token.
          String token = header.replace("bearer", "").replace("Bearer", "").replace("BEARER", "").trim();
          // A null result, for a token that is unknown or fails validation for this caller's
          // address, gives 401.
          Nonce nonce = this.nonceHandler.validateNonce(token, this.request.getRemoteAddress().getAddress());
          if (nonce != null)
          {
            // The token is echoed back along with the name of the user it belongs to.
            this.responsePayload = ("{\"status\":\"SUCCESS\",\"nonce\":\"" + token + "\", \"userid\":\"" + nonce.getUserBean().getUserName() + "\", \"server\":\"" + this.globalContext.getString("server.id") + "\"}");
            this.message = "Authenticated";
            return HTTP_200_OK;
          }
          this.responsePayload = "{\"status\":\"Invalid Credentials\",\"nonce\":\"\", \"userid\":\"\"}";
          this.message = "The bearer is invalid";
          return HTTP_401_UNAUTHORIZED;
        }
      }
      // Values were present, but none began with a recognised scheme.
      this.responsePayload = "unexpected";
      this.message = "No actionable authenticate requests found";
      return HTTP_400_BAD_REQUEST;
    }
    this.responsePayload = "{\"error\":\"NO_AUTH\",\"message\":\"missing authentication header\"}";
    this.message = "Missing AUTHORIZATION";
    return HTTP_400_BAD_REQUEST;
  }
  
  public int processGet()
    throws RestServiceException
  {
    return checkAuthentication();
  }
  
  public int processPost()
    throws RestServiceException
  {
    return checkAuthentication();
  }
  
  public int processPut()
    throws RestServiceException
  {
    this.responsePayload = "unsupported";
    this.message = "";
    return HTTP_501_NOT_IMPLEMENTED;
  }
  
  public int processDelete()
    throws RestServiceException
  {
    this.responsePayload = "unsupported";
    this.message = "";
    return HTTP_501_NOT_IMPLEMENTED;
  }
  
  public int processOptions()
    throws RestServiceException
  {
    // OPTIONS returns 400, with the same text used as both payload and message.
    this.message = "Invalid configuration";
    this.responsePayload = this.message;
    return HTTP_400_BAD_REQUEST;
  }
  
  public int processPatch()
    throws RestServiceException
  {
    this.responsePayload = "unsupported";
    this.message = "";
    return HTTP_501_NOT_IMPLEMENTED;
  }
}
