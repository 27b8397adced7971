package com.fenvenex.utilities.parser.rest.impl;

/**
 * Credentials a REST call sends in its Authorization header; the id tells apart several sets of
 * credentials held by one caller.
 */
public abstract class absRestCredentials {

  private int id;

  public absRestCredentials(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  /** The full value of the Authorization header, scheme included. */
  public abstract String getCredentials();

}
