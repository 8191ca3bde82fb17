/*
 * Opens the first back-facing camera through Camera.open(), which returns null when the device has
 * none.
 */
package com.zf.myzxing.camera.open;

import android.annotation.SuppressLint;
import android.hardware.Camera;

@SuppressLint("all")
final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
