/*
 * Application-wide holder for the handlers of the collect, publish and message tabs, so MyBasic's
 * refresh button can reach whichever tab activity registered its handler. Each getter returns null
 * until the matching setter has been called.
 */
package com.qualevio.weilin;

import android.app.Application;

public class MyApp extends Application {

	private MyPublish.PublishHandler pulishHandler = null;  
	private MyCollect.CollectHandler collectHandler = null;
	private MyMessage.MessageHandler messageHandler=null;
	
	
	public void setCollectHandler(MyCollect.CollectHandler value) {  
         this.collectHandler = value;  
    } 
	public void setPublishHandler(MyPublish.PublishHandler value){
		this.pulishHandler = value;
	}
	public void setMessageHandler(MyMessage.MessageHandler value){
		this.messageHandler = value;
	}
   
    public MyCollect.CollectHandler getCollectHandler() {  
       return this.collectHandler;  
    } 
    public MyPublish.PublishHandler getPublishHandler(){
    	return this.pulishHandler;
    }
    public MyMessage.MessageHandler getMessageHandler(){
    	return  this.messageHandler;
    }
}
