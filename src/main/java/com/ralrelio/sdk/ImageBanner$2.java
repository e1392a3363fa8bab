package com.ralrelio.sdk;

final class ImageBanner$2 implements HttpTaskCallback
{
	final ImageBanner owner;
	final int reason;
	final String adData;
	
	ImageBanner$2(ImageBanner i, int reason, String adData)
	{
		owner = i;
		this.reason = reason;
		this.adData = adData;
	}
	
	public void launchNewHttpTask() {
		HttpTask httpTask = new HttpTask(HttpConfig.getCountryCode(), adData, this);
		Thread requestThread = new Thread(httpTask, "ib");
		requestThread.start();
	}
	
	@Override
	public void onTaskComplete(Object result) {
		String responseMsg = (String)result;
		Logger.logInfo("Banner Data: " + responseMsg);
		this.owner.adInfo.markRequested(this.reason);
	}
}
