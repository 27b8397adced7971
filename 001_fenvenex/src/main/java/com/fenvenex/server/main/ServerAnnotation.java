/*
 * Holds runtime-retained marker annotations with no elements, so classes and members can be tagged
 * and then tested for by reflection while running. The outer class extends Thread but has no
 * members of its own beyond these nested annotation types, and none of them restricts where it may
 * be applied.
 */
package com.fenvenex.server.main;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ServerAnnotation extends Thread {

  @Retention(RetentionPolicy.RUNTIME)
  public static @interface Root {
  };

  @Retention(RetentionPolicy.RUNTIME)
  public static @interface Admin {
  };

  @Retention(RetentionPolicy.RUNTIME)
  public static @interface Core {
  };

  @Retention(RetentionPolicy.RUNTIME)
  public static @interface Adapter {
  };

  @Retention(RetentionPolicy.RUNTIME)
  public static @interface Developer {
  };

  @Retention(RetentionPolicy.RUNTIME)
  public static @interface OracleCloud {
  };

  @Retention(RetentionPolicy.RUNTIME)
  public static @interface OracleEBS {
  };

  @Retention(RetentionPolicy.RUNTIME)
  public static @interface OraclePBCS {
  };

  @Retention(RetentionPolicy.RUNTIME)
  public static @interface OraclePeopleSoft {
  };

  @Retention(RetentionPolicy.RUNTIME)
  public static @interface OracleDatabase {
  };

  @Retention(RetentionPolicy.RUNTIME)
  public static @interface Custom {
  };

  @Retention(RetentionPolicy.RUNTIME)
  public static @interface Google {
  };
}
