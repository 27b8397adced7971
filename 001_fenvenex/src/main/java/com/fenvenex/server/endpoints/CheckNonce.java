/*
 * Reports whether a session nonce is known and still valid for the caller's address. GET and POST
 * read the NONCE header, or AUTHORIZATION when NONCE is absent, and check each value through the
 * nonce handler. A JSON status and message are returned along with 200 or 400. The other methods
 * answer 501.
 */
package com.fenvenex.server.endpoints;

import com.fenvenex.exception.RestServiceException;
import com.fenvenex.server.services.NonceHandler;
import com.fenvenex.server.services.absRestEndpoint;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;

public class CheckNonce
  extends absRestEndpoint
{
  public CheckNonce(NonceHandler nonceHandler)
  {
    super(nonceHandler);
    setEndpointDescription("Check Nonce");
  }
  
  private int checkAuthentication(InetAddress address)
    throws RestServiceException
  {
    String status = "ERROR";
    // These defaults hold if the header list is empty; on that path the message is not set here.
    int statusCode = HTTP_400_BAD_REQUEST;
    if (this.headers.containsKey("NONCE") || this.headers.containsKey("AUTHORIZATION"))
    {
      // When both headers are present, NONCE is used.
      ArrayList nonces = (ArrayList)this.headers.get(this.headers.containsKey("NONCE") ? "NONCE" : "AUTHORIZATION");
      if (nonces.size() > 0)
      {
        // the last nonce in the header decides the result
        Iterator nonceIterator = nonces.iterator();
        while (nonceIterator.hasNext())
        {
          String nonce = (String)nonceIterator.next();
          // Only the exact prefix Bearer is stripped; any other value is checked as it stands.
          if (nonce.startsWith("Bearer"))
          {
            nonce = nonce.replace("Bearer", "").trim();
          }
          // nonceExists separates an unknown nonce from one that exists but fails validateNonce
          // for this address.
          if (!this.nonceHandler.nonceExists(nonce))
          {
            status = "ERROR";
            this.message = "Your session was not found.";
            statusCode = HTTP_400_BAD_REQUEST;
          }
          else if (this.nonceHandler.validateNonce(nonce, address) == null)
          {
            status = "ERROR";
            this.message = "Your session has expired.";
            statusCode = HTTP_400_BAD_REQUEST;
          }
          else
          {
            status = "SUCCESS";
            this.message = "Session is Valid.";
            statusCode = HTTP_200_OK;
          }
        }
      }
    }
    else
    {
      status = "ERROR";
      this.message = "Missing NONCE";
      statusCode = HTTP_400_BAD_REQUEST;
    }
    // The message is inserted into the JSON without encoding.
    this.responsePayload = ("{\"status\":\"" + status + "\"\n" + ",\"statusMessage\":\"" + this.message + "\"\n" + "}");
    return statusCode;
  }
  
  public int processGet()
    throws RestServiceException
  {
    // The remote address is passed in so validateNonce can check the nonce against the caller.
    return checkAuthentication(this.request.getRemoteAddress().getAddress());
  }
  
  public int processPost()
    throws RestServiceException
  {
    return checkAuthentication(this.request.getRemoteAddress().getAddress());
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
    this.responsePayload = "unsupported";
    this.message = "";
    return HTTP_501_NOT_IMPLEMENTED;
  }
  
  public int processPatch()
    throws RestServiceException
  {
    this.responsePayload = "unsupported";
    this.message = "";
    return HTTP_501_NOT_IMPLEMENTED;
  }
}
