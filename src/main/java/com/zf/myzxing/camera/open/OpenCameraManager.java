/*
 * Factory returning the package's default camera-opening implementation.
 */
package com.zf.myzxing.camera.open;

/**
 * 提供打开相机的实现(DefaultOpenCameraInterface只在本包内可见)
 */
public final class OpenCameraManager {

	public OpenCameraInterface build() {
		return new DefaultOpenCameraInterface();
	}

}
