package com.zf.myzxing.camera.open;

import android.hardware.Camera;

/**
 * 打开相机的接口
 */
public interface OpenCameraInterface {

	/** 打开(后置)相机 */
	Camera open();

}
