/*
 * Ordered map of request header names to values, applied in insertion order.
 */
package com.fenvenex.utilities.parser.rest.impl;

import java.util.LinkedHashMap;

public class RestCallProperties extends LinkedHashMap<String, String> {


  public RestCallProperties(){
    super();

  }

}
