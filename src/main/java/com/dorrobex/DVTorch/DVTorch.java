/*
 * Exposes torch control to JavaScript as open, close and toggle methods, driving the camera flash
 * through the legacy Camera API. mState records whether the last turnOn succeeded, and the three
 * jsmethods check it so that turnOn or turnOff runs only on a change of state. turnOn opens the
 * camera and keeps it running with a SurfaceTexture preview until turnOff or onClean releases it.
 */
package com.dorrobex.DVTorch;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.IOException;
import java.util.List;

public class DVTorch extends UZModule {

	private Camera mCamera;
	public static boolean isDebug = true;
	private SurfaceTexture mSurfaceTexture;
	private boolean mState;
	
	public DVTorch(UZWebView webView) {
		super(webView);
	}

	public void jsmethod_toggle(UZModuleContext uzContext){
		if (mState) {
			turnOff();
			mState = false;
		} else {
			// mState takes turnOn's result, so a false return leaves the torch marked as off and
			// the next toggle tries to turn it on again.
			mState = turnOn();
		}
	}
	
	public void jsmethod_open(UZModuleContext uzContext){
		if (!mState) {
			mState = turnOn();
		}
	}
	
	
	public void jsmethod_close(UZModuleContext uzContext){
		if (mState) {
			turnOff();
			mState = false;
		}
	}
	
	/**
	 * Flash mode must be set to torch before the preview starts; a camera without flash modes
	 * is released and returns false.
	 */
	@SuppressLint("NewApi")
	public boolean turnOn() {
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		Camera.Parameters mParameter = mCamera.getParameters();
		if (mParameter == null) {
			return false;
		}
		List<String> flashModes = mParameter.getSupportedFlashModes();
		// Check if camera flash exists
		if (flashModes == null) {
			// The camera is released and nulled here, so the next turnOn opens it afresh.
			mCamera.release();
			mCamera = null;
			return false;
		}
		mParameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		mCamera.setParameters(mParameter);
		
		// A preview target is needed for the torch to stay on
		mSurfaceTexture = new SurfaceTexture(0);
		try {
			mCamera.setPreviewTexture(mSurfaceTexture);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mCamera.startPreview();
		return true;
	}

	@SuppressLint("NewApi")
	public void turnOff() {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters mParameter = mCamera.getParameters();
		if (mParameter == null) {
			return;
		}

		mParameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(mParameter);

		// The preview is stopped before the texture and camera are released, which reverses the
		// order in which turnOn set them up.
		mCamera.stopPreview();
		
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		mCamera.release();
		mCamera = null;
	}

	@Override
	protected void onClean() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}
	
	public void debug(String info){
		// isDebug is static, so this switch applies to every instance at once.
		if(isDebug){
			Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
		}
	}

}
