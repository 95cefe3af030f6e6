/*
 * Declares void calls that each take an untyped host object and a parameter string, so an
 * implementation can answer only through side effects, never through a return value.
 */
package com.anythink.expressad.video.signal.communication;

public interface IRewardBridge {

	void install(Object host, String params);

	void gial(Object host, String params);

	void openURL(Object host, String params);
	//平台能力接口
	void cai(Object host, String params);

	void setOrientation(Object host, String params);

	void toggleCloseBtn(Object host, String params);

	void notifyCloseBtn(Object host, String params);
	//平台方触发关闭按钮
	void triggerCloseBtn(Object host, String params);

	void getEndScreenInfo(Object host, String params);

	void handlerPlayableException(Object host, String params);

}
