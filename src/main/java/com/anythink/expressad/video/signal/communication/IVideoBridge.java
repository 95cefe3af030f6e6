/*
 * Declares the calls an implementation must supply, grouped by the existing comments into view,
 * player, cache, setting and close-button concerns. Each is a void method taking an untyped host
 * object and a parameter string. Because nothing is returned, any answer an implementation
 * produces has to travel through side effects on the host or elsewhere. Several names and
 * signatures match ones in IRewardBridge, so one class can implement both interfaces with a single
 * method for each shared name.
 */
package com.anythink.expressad.video.signal.communication;

/**
 * Every method declared in an interface is implicitly public and abstract, so the public modifier
 * written on many of the later declarations changes nothing.
 */
public interface IVideoBridge {
	/**
	 * As interface fields these are implicitly public, static and final whether or not the
	 * modifiers are written; FIRST holds 0 and SECOND holds 1, and no method in this interface
	 * takes or refers to them.
	 */
	public static final int FIRST = 0;

	public static final int SECOND = 1;

	/**
	 * Later declarations name the first parameter object instead of host, but only parameter types
	 * form a signature, so implementers may use either name without any effect on callers.
	 */
	void init(Object host, String params);

	void loadads(Object host, String params);

	void increaseOfferFrequence(Object host, String params);

	void click(Object host, String params);

	void soundOperate(Object host, String params);

	void closeAd(Object host, String params);

	void showAlertView(Object host, String params);

	void getFileInfo(Object host, String params);

	void createNativeEC(Object host, String params);

	void getCurrentProgress(Object host, String params);

	void showVideoLocation(Object host, String params);

	void getCutout(Object host, String params);

	void progressOperate(Object host, String params);

	void setSubPlayTemplateInfo(Object host, String params);

	void preloadSubPlayTemplateView(Object host, String params);

	void getRewardUnitSetting(Object host, String params);

	void reportUrls(Object host, String params);

	void statistics(Object host, String params);

	// 设置是否显示关闭按钮
	void toggleCloseBtn(Object host, String params);

	void webviewFireEvent(Object host, String params);

	void progressBarOperate(Object host, String params);

	void appendViewTo(Object host, String params);

	void onlyAppendViewTo(Object host, String params);

	/**
	 * This has the same name and parameter types as notifyCloseBtn in IRewardBridge, so a class
	 * implementing both interfaces satisfies both with one method; the same holds for
	 * toggleCloseBtn, triggerCloseBtn, cai and openURL.
	 */
	void notifyCloseBtn(Object host, String params);

	void createSubPlayTemplateView(Object host, String params);

	void closeWeb(Object host, String params);

	void webviewLoad(Object host, String params);

	void webviewGoBack(Object host, String params);

	void webviewGoForward(Object host, String params);

	void webviewReload(Object host, String params);

	void destroyComponent(Object host, String params);

	void getComponentOptions(Object host, String params);

	void handleNativeObject(Object host, String params);

	void getSDKInfo(Object host, String params);

	void loadingResourceStatus(Object host, String params);

	void videoOperate(Object host, String params);

	/** 返回是否是系统恢复的情况 */
	public void isSystemResume(Object object, String params);

	/** 返回页面加载状态 */
	public void readyStatus(Object object, String params);

	/** 带有view动态展示的js事件 */
	/** 创建自定义View */
	public void createView(Object object, String params);

	/** 显示自定义View */
	public void showView(Object object, String params);

	/** 隐藏自定义View */
	public void hideView(Object object, String params);

	/** 移除自定义View */
	public void removeFromSuperView(Object object, String params);

	/** 设置自定义View位置 */
	public void setViewRect(Object object, String params);

	/** 设置自定义View透明度 */
	public void setViewAlpha(Object object, String params);

	/** 设置自定义View缩放 */
	public void setViewScale(Object object, String params);

	/** 更改自定义View背景颜色 */
	public void setViewBgColor(Object object, String params);

	/** 将自定义view移到最前 */
	public void bringViewToFront(Object object, String params);

	/** 视频播放器组件有关js事件 */
	/** 创建原生播放器组件 */
	public void createPlayerView(Object object, String params);

	/** 绑定视频资源 */
	public void playerSetSource(Object object, String params);

	/** 开始播放视频 */
	public void playerPlay(Object object, String params);

	/** 暂停播放 */
	public void playerPause(Object object, String params);

	/** 停止播放 */
	public void playerStop(Object object, String params);

	/** 继续播放 */
	public void playerResume(Object object, String params);

	/** 绑定组件position和size */
	public void playerUpdateFrame(Object object, String params);

	/** 绑定view */
	public void appendSubView(Object object, String params);

	/** 添加view到顶层 */
	public void onlyAppendSubView(Object object, String params);

	/** 组件执行静音 */
	public void playerMute(Object object, String params);

	/** 解除静音 */
	public void playerUnmute(Object object, String params);

	/** 获取播放器静音状态 */
	public void playerGetMuteState(Object object, String params);

	/** H5库设置缩放比 */
	public void setScaleFitXY(Object object, String params);

	// 平台能力的接口
	void cai(Object object, String params);

	/**
	 * This matches gial in IRewardBridge apart from the parameter name, which does not count in
	 * the signature, so one gial method serves both interfaces.
	 */
	public void gial(Object object, String params);

	/** 平台机制，H5群发广播 */
	public void broadcast(Object object, String params);

	// 平台开发者能力接口
	public void reactDeveloper(Object object, String params);

	// 打开网页
	public void openURL(Object object, String params);

	/**
	 * The four cache calls have the same shape as every other method here: whatever they need must
	 * arrive through the host or the params string, and a read such as getAllCache cannot hand its
	 * result back as a return value.
	 */
	public void setCacheItem(Object object, String params);

	public void removeCacheItem(Object object, String params);

	public void clearAllCache(Object object, String params);

	public void getAllCache(Object object, String params);

	/** 获取在线参数 */
	public void getUnitSetting(Object object, String params);

	/** 获取激励在线参数 */
	public void getRewardSetting(Object object, String params);

	/** 创建webview */
	public void createWebview(Object object, String params);

	/** 更改播放器模式 */
	public void playerSetRenderType(Object object, String params);

	/** 平台触发关闭按钮 */
	public void triggerCloseBtn(Object object, String params);

	public void handlerH5Exception(Object object, String params);
	
	/** 获取加密后的平台成本 */
	public void getEncryptPrice(Object object, String params);
	
	public void ivRewardAdsWithoutVideo(Object object, String params);

	public void getAppSetting(Object object, String params);

	public void playVideoFinishOperate(Object object, String params);

	public void closeVideoOperte(Object object, String params);

	public void showVideoClickView(Object object, String params);

	public void insertViewBelow(Object object, String params);

	public void onlyInsertViewBelow(Object object, String params);
	/**在某个位置设置一个视图的容器*/
	public void insertViewAbove(Object object, String params);

	/**
	 * Each declaration is abstract with no default body, so adding a method to this interface
	 * forces every implementing class to add it as well, or compilation fails.
	 */
	public void onlyInsertViewAbove(Object object, String params);


}
