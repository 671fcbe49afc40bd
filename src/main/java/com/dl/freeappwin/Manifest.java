/*
 * Holds the name of the app's own cloud-to-device message permission as a constant.
 */
package com.dl.freeappwin;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dl.freeappwin.permission.C2D_MESSAGE";
  }
}
