/*
 * Stores one no-argument MyCallBack listener, replaced on each setMyCallBack call.
 */
package com.dorrobex.moduleUtils;

public class InterfaceCallback {
	
	private MyCallBack mBack;
	
	public void setMyCallBack(MyCallBack mBack) {
		this.mBack = mBack;
	}

	public interface MyCallBack{
		public void myBack();
	}
}
