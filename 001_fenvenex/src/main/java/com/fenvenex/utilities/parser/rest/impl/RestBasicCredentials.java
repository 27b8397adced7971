package com.fenvenex.utilities.parser.rest.impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * HTTP Basic credentials: "Basic " followed by Base64 of "username:password".
 */
public class RestBasicCredentials extends absRestCredentials {

  private String username;
  private String password;

  public RestBasicCredentials(int id) {
    super(id);
  }

  public RestBasicCredentials(int id, String username, String password) {
    super(id);
    this.username = username;
    this.password = password;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  @Override
  public String getCredentials() {
    String pair = (username == null ? "" : username) + ":" + (password == null ? "" : password);
    return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
  }

}
