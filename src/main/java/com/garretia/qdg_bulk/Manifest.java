/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.garretia.qdg_bulk;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.garretia.qdg_bulk.permission.JPUSH_MESSAGE";
  }
}
