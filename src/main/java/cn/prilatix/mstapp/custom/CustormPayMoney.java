/*
 * Builds an Alipay order string from the fields given to the nine-argument constructor and signs
 * it with RSA. It then calls the SDK's PayTask on a new thread and posts the raw result to
 * mHandler. The handler shows a toast for the status, navigates either to the order detail page or
 * to iu, and finishes the activity in every SDK_PAY_FLAG case. myShopPay is the entry point. With
 * the two-argument constructor the order fields stay null and would appear as the text "null" in
 * the order string.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.prilatix.mstapp.activity.UiJump;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.Result;
import cn.prilatix.mstapp.kit.SignUtils;
import cn.prilatix.mstapp.kit.Tool;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CustormPayMoney {

	public static final String PARTNER = "";
	public static final String SELLER = "";

	public static final String RSA_PRIVATE = "";

	private static final int SDK_PAY_FLAG = 1;
	
	/**
	 * Used by PayTask, by the toasts and by both navigation methods, and finished after every
	 * payment result.
	 */
	public Activity PayMoneyActivity; 
	Context context;
	String subject;
	String body;
	String price;
	String out_trade_no;
	String notify_url;
	String app_id;
	String it_b_pay;
	/**
	 * Consulted only for a non-success status: a non-empty iu is opened instead of the order
	 * detail page. Success always goes to order detail.
	 */
	String iu;
	public static final String RSA_PUBLIC = "";
	/**
	 * Sets only the activity and context. This is the only place context is assigned; the order
	 * fields remain null.
	 */
	public CustormPayMoney(Activity PayMoneyActivity,Context context)
	{
		this.PayMoneyActivity = PayMoneyActivity;
		this.context = context;
	}
	public CustormPayMoney(Activity PayMoneyActivity,String subject,
			String body,
			String price,
			String out_trade_no,
			String notify_url, String app_id,String it_b_pay,String iu)
	{
		this.PayMoneyActivity = PayMoneyActivity;
		this.subject =subject;
		this.body =body;
		this.price =price;
		this.out_trade_no =out_trade_no;
		this.notify_url =notify_url;
		this.app_id =app_id;
		this.it_b_pay =it_b_pay;
		this.iu =iu;
	}
	public void myShopPay()
	{
		String orderInfo = getOrderInfo(subject,body,price,out_trade_no,notify_url,app_id,it_b_pay);
		
		// The signature is URL-encoded before it is embedded in payInfo. UTF-8 is a charset every
		// Java platform must support, so the catch keeps the raw signature only in theory.
		String sign = sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The final layout is the order string, then &sign="<encoded signature>", then
		// &sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		// pay() is called off the UI thread. Its result returns through mHandler, so the toasts
		// and activity changes run on the handler's thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayMoneyActivity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, which
	 * must therefore have one, normally the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Result parses the raw SDK string; only its resultStatus is used here.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Tool.ShowToast(PayMoneyActivity,"支付成功" , 3000,Tool.setGravity_center);
							getReturn();
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Tool.ShowToast(PayMoneyActivity, "支付结果确认中" , 3000,Tool.setGravity_center);

					} else {
						// 其他值提示重新支付
						Tool.ShowToast(PayMoneyActivity,"请重新支付" , 3000,Tool.setGravity_center);

					}
					
					// For example, a status other than 9000 with iu set opens iu. The same status
					// with iu null or "" opens the order detail for out_trade_no.
					if(iu != null && !iu.equals(""))
					{
						getReturn2();
					}
					else
					{
						getReturn();
					}

				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Each value is wrapped in double quotes and the pairs are joined with & in a fixed key order.
	 * For example, out_trade_no A1 yields &out_trade_no="A1". This exact text is what sign()
	 * signs, so any change here changes the signed content.
	 */
	public String getOrderInfo(String subject, String body, String price,String out_trade_no,
			String notify_url,String app_id,String it_b_pay) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + CustormPayMoney.PARTNER+ "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + CustormPayMoney.SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\""+it_b_pay+"\""; 

		orderInfo += "&app_id=\""+app_id+"\"";
		
		return orderInfo;
	}
	public void getReturn() {
		// The URL is the "userorder" config URL plus /todetail?orderid=, followed by out_trade_no;
		// for example, order A1 gives <base>/todetail?orderid=A1.
		String mreturn_url = ConfigProvider.getConfigUrl("userorder")+"/todetail?orderid="+out_trade_no;
		UiJump.MainGo(PayMoneyActivity,"",mreturn_url,true);
		PayMoneyActivity.finish();
	}
	public void getReturn2() {
		UiJump.MainGo(PayMoneyActivity,"",iu,true);
		PayMoneyActivity.finish();
	}

	/**
	 * Delegates to SignUtils with RSA_PRIVATE. getSignType must name the same algorithm.
	 */
	public String sign(String content) {
		return SignUtils.sign(content, CustormPayMoney.RSA_PRIVATE);
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
