/*
 * Shows the social share panel for one title, text, image and link. The constructor only stores
 * these values. show removes four platforms from the panel and registers QQ, QZone, email, Weixin
 * and Weixin Moments handlers. It gives each platform its own content object, filled from the same
 * fields, and finally opens the panel on the stored activity.
 */
package cn.prilatix.mstapp.kit;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class SocialShare {
	
	/**
	 * Each SocialShare instance has one controller; show configures it, and every setShareMedia
	 * call below goes through it.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	private Activity myactivity;
	private String mytitle;
	private String mycontent;
	private String myimgurl;
	private String mytargeturl;
	
	public SocialShare(Activity act,String title,String content,String imgurl,String targeturl){
		myactivity = act;
		mytitle = title;
		mycontent = content;
		myimgurl = imgurl;
		mytargeturl = targeturl;
	}

	public void show(){
		
		mController.getConfig().removePlatform( SHARE_MEDIA.DOUBAN);
		mController.getConfig().removePlatform( SHARE_MEDIA.LAIWANG);
		mController.getConfig().removePlatform( SHARE_MEDIA.YIXIN);
		mController.getConfig().removePlatform( SHARE_MEDIA.YIXIN_CIRCLE);
		
		// One image built from imgurl is shared by the default content and by every platform
		// object.
		UMImage localimg = new UMImage(myactivity,myimgurl);
		// The default text joins content and target URL with a space; for example "Hi" and "u"
		// give "Hi u".
		mController.setShareContent(mycontent+" "+mytargeturl);
		mController.setShareMedia(localimg);


		// 添加QQ支持
		String qqappid = "YOUR_QQ_APP_ID";
		String qqappkey = "YOUR_QQ_APP_KEY";
		// The same QQ id and key also build the QZone handler below.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(myactivity,qqappid, qqappkey);
		qqSsoHandler.addToSocialSDK();
		
		// 添加QQ平台
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(mytitle);
		qqShareContent.setShareContent(mycontent);
		qqShareContent.setShareImage(localimg);
		qqShareContent.setTargetUrl(mytargeturl);
		mController.setShareMedia(qqShareContent);
		
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(myactivity,qqappid, qqappkey);
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(mytitle);
		qzone.setShareContent(mycontent);
		qzone.setShareImage(localimg);
		qzone.setTargetUrl(mytargeturl);
		mController.setShareMedia(qzone);
		
		// 添加email
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		
		// 添加微信
		String appID = "YOUR_WEIXIN_APP_ID";
		UMWXHandler wxHandler = new UMWXHandler(myactivity,appID);
		wxHandler.addToSocialSDK();
		 
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(myactivity,appID);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(mytitle);
		weixinContent.setShareImage(localimg);
		weixinContent.setShareContent(mycontent);
		weixinContent.setTargetUrl(mytargeturl);
		mController.setShareMedia(weixinContent);
		
		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(mytitle);
		circleMedia.setShareContent(mycontent);
		circleMedia.setShareImage(localimg);
		circleMedia.setTargetUrl(mytargeturl);
		mController.setShareMedia(circleMedia);
		
		// Opens the panel only after every handler and content object above has been registered;
		// the second argument is false.
		mController.openShare(myactivity, false);
	}
}
