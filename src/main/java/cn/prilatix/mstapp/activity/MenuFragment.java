/*
 * Shows the user panel of the menu. onCreateView inflates frame_menu1 and initView binds the
 * views, fills name, car number and VIP state from AccountDBTask when Tool.isLogin holds, and
 * creates the static handler. Clicks open configured page URLs through UiJump.MainGo. For entries
 * that need a login, a logged-out user is sent to the login page after the target URL is saved in
 * SPUtils "isLogin" preferences. Message 1 sent to the static handler redraws the user info from
 * UserSPTask, and the registration text view takes id 13698 for logged-in users, which changes the
 * click branch it reaches.
 */
package cn.prilatix.mstapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.custom.AccountBean;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.UserBean;
import cn.prilatix.mstapp.custom.UserSPTask;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.Tool;
import cn.prilatix.mstapp.unit.CircleImageView;
import cn.prilatix.mstapp.unit.SPUtils;

public class MenuFragment extends Fragment implements View.OnClickListener,Handler.Callback {
	
	private CircleImageView circleImageView;
	private TextView getYearCard;
	private TextView user_nickName;
	private TextView regist_phone;
	private LinearLayout user_login_regist_after;
	private TextView myGoldMoney;
	private TextView myPingJia;
	
	private TextView myCarsQuan;
	private TextView myShareTuiguang;
	private TextView myYuyue;
	private TextView myXiGuan;
	private TextView myShiyongZhinan;
	private TextView myAboutUs;
	
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.frame_menu1,container,false);
        initView(view);
        return view;
    }
	
	private void initView(View view){
		// The static handler is replaced each time a view is built, so messages reach the newest
		// fragment view; it runs on the thread that calls onCreateView.
		handler= new Handler(this);
		
		user_login_regist_after= (LinearLayout) view.findViewById(R.id.user_login_regist_after);
		circleImageView=(CircleImageView) view.findViewById(R.id.circleImageView);//用户头像
		regist_phone=(TextView) view.findViewById(R.id.regist_phone);//右侧文字
		getYearCard=(TextView) view.findViewById(R.id.getYearCard);//车牌号等操作
		user_nickName=(TextView) view.findViewById(R.id.user_nickName);//用户昵称
		
		myCarsQuan=(TextView) view.findViewById(R.id.myCarsQuan);// 车券
		myGoldMoney=(TextView) view.findViewById(R.id.myGoldMoney);
		myShareTuiguang=(TextView) view.findViewById(R.id.myShareTuiguang);
		myYuyue=(TextView) view.findViewById(R.id.myYuyue);
		myPingJia=(TextView) view.findViewById(R.id.myPingJia);
		myXiGuan=(TextView) view.findViewById(R.id.myXiGuan);
		myShiyongZhinan=(TextView) view.findViewById(R.id.myShiyongZhinan);
		myAboutUs=(TextView) view.findViewById(R.id.myAboutUs);
		
		myCarsQuan.setOnClickListener(this);
		myGoldMoney.setOnClickListener(this);
		myShareTuiguang.setOnClickListener(this);
		myYuyue.setOnClickListener(this);
		myPingJia.setOnClickListener(this);
		myXiGuan.setOnClickListener(this);
		myShiyongZhinan.setOnClickListener(this);
		myAboutUs.setOnClickListener(this);
		
		regist_phone.setOnClickListener(this);
		getYearCard.setOnClickListener(this);
		circleImageView.setOnClickListener(this);
		
		//用户处于登录状态
		if(Tool.isLogin()){
			AccountBean accountBean=AccountDBTask.getAccountBean();
			UserBean bean = accountBean.getUser();
			String carno = bean.getCarno();
			String username = bean.getUserName();
			String isVip=bean.getIsVip();//1是vip
			user_nickName.setText(username);
			// A logged-in user's avatar no longer opens the login page.
			circleImageView.setClickable(false);
			if("1".equals(isVip)){
				regist_phone.setText("VIP");
				regist_phone.setBackgroundResource(R.drawable.regist_vip_select);
				regist_phone.setPadding(15, 15, 15, 15);
				// From here on, clicks on regist_phone match case 13698 (VIP dialog) instead of
				// R.id.regist_phone (register page).
				regist_phone.setId(13698);
				// Only the VIP look sets white text and disables clicks; the non-VIP branch keeps
				// the layout's text color.
				regist_phone.setTextColor(0xFFFFFFFF);
				regist_phone.setClickable(false);
			}else{
				regist_phone.setText("成为VIP");
				regist_phone.setBackgroundResource(R.drawable.regist_banding_card_select);
				regist_phone.setPadding(15, 15, 15, 15);
				regist_phone.setId(13698);
			}
			getYearCard.setText(carno);
		}else{
			// Logged out: regist_phone keeps its layout id, so a click opens the register page.
			user_nickName.setText("未登录");
		}
		
		regist_phone.getText().toString().trim();
	}
	
	/**
	 * Colors everything from index 2 to the end in #ff5917; for "券:12" that is "12". content needs
	 * at least 2 characters, or setSpan throws.
	 */
	private void setTextViewColor(TextView ticketsInfoTV, String content) {
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5917")), 2, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ticketsInfoTV.setText(style);
	}

	@Override
	public void onClick(View v) {
		
		// Ids are compared by value, so once initView or handleMessage assigns 13698 the
		// registration view takes that branch.
		switch (v.getId()) {
		case R.id.regist_phone:
			regist_phone.setBackgroundResource(R.drawable.regist_banding_card_select);
			regist_phone.setPadding(15, 15, 15, 15);
			UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("register"), true);
			break;
		case R.id.circleImageView:
			UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("login"), true);
			break;
		// Reached only after the id change; the VIP dialog gets the vipurl config URL.
		case 13698:// 成为VIP
			String vipUrl = ConfigProvider.getConfigUrl("vipurl");
			regist_phone.setBackgroundResource(R.drawable.regist_banding_card_select);
			regist_phone.setPadding(15, 15, 15, 15);
			Tool.isShowdialog(getActivity(), "", vipUrl);
			break;
			
		case R.id.getYearCard:
			// The background changes before the login check, so logged-out users see it too.
			getYearCard.setBackgroundResource(R.drawable.regist_banding_card_select);
			getYearCard.setPadding(15, 15, 15, 15);
			if(Tool.isLogin()){
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("addcars"), true);
			}else{
				// Saves the intended target (addcars) with isClickLogin=true in the "isLogin"
				// preferences, then opens the login page; the guarded entries below repeat this
				// pattern with their own URLs.
				SPUtils spUtils = new SPUtils(getActivity(), "isLogin");
				spUtils.putBoolean("isClickLogin", true);
				spUtils.putString("isLoginedUrl", ConfigProvider.getConfigUrl("addcars"));
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("login"), true);
			}
			break;
	
			
		case R.id.myCarsQuan:
			if(Tool.isLogin()){
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("myticket"), true);
			}else{
				SPUtils spUtils = new SPUtils(getActivity(), "isLogin");
				spUtils.putBoolean("isClickLogin", true);
				spUtils.putString("isLoginedUrl", ConfigProvider.getConfigUrl("myticket"));
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("login"), true);
			}
			break;
		case R.id.myGoldMoney:
			if(Tool.isLogin()){
				// Unlike the other entries, mygold passes false as the last MainGo argument.
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("mygold"), false);
			}else{
				SPUtils spUtils = new SPUtils(getActivity(), "isLogin");
				spUtils.putBoolean("isClickLogin", true);
				spUtils.putString("isLoginedUrl", ConfigProvider.getConfigUrl("mygold"));
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("login"), true);
			}
			break;
		case R.id.myShareTuiguang:
			if(Tool.isLogin()){
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("invite"), true);
			}else{
				SPUtils spUtils = new SPUtils(getActivity(), "isLogin");
				spUtils.putBoolean("isClickLogin", true);
				spUtils.putString("isLoginedUrl", ConfigProvider.getConfigUrl("invite"));
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("login"), true);
			}
			break;
		case R.id.myYuyue:
			if(Tool.isLogin()){
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("reservelist"), true);
			}else{
				SPUtils spUtils = new SPUtils(getActivity(), "isLogin");
				spUtils.putBoolean("isClickLogin", true);
				spUtils.putString("isLoginedUrl", ConfigProvider.getConfigUrl("reservelist"));
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("login"), true);
			}
			break;
		case R.id.myPingJia:
			if(Tool.isLogin()){
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("evaluationlist"), true);
			}else{
				SPUtils spUtils = new SPUtils(getActivity(), "isLogin");
				spUtils.putBoolean("isClickLogin", true);
				spUtils.putString("isLoginedUrl", ConfigProvider.getConfigUrl("evaluationlist"));
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("login"), true);
			}
			break;
		// The two article entries open without any login check.
		case R.id.myXiGuan:
			UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("articleo"), true);
			break;
		case R.id.myShiyongZhinan:
			UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("articlet"), true);
			break;
		case R.id.myAboutUs:
			if(Tool.isLogin()){
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("setting"), true);
			}else{
				SPUtils spUtils = new SPUtils(getActivity(), "isLogin");
				spUtils.putBoolean("isClickLogin", true);
				spUtils.putString("isLoginedUrl", ConfigProvider.getConfigUrl("setting"));
				UiJump.MainGo(getActivity(), "default", ConfigProvider.getConfigUrl("login"), true);
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Null until the first initView runs, so message 1 can only be handled after a view has been
	 * created.
	 */
	public static Handler handler;
	@Override
	public boolean handleMessage(Message message) {
		// Message 1 reloads the user from UserSPTask. iscar "0" shows a placeholder, "1" shows the
		// car number, and other values leave the text as it was. It applies the VIP or non-VIP
		// look (as initView does) with id 13698 and disables the avatar click.
		switch (message.what) {
		case 1:
			UserBean user=UserSPTask.getUserBean();
			String userNickName=user.getUserName();
			String isCar=user.getIscar();
			String carNo=user.getCarno();
			user_nickName.setText(userNickName);
			// getIscar must not return null here, since equals is called on it.
			if(isCar.equals("0")){
				getYearCard.setText("车辆信息");
			}else if(isCar.equals("1")){
				getYearCard.setText(carNo);
			}
			boolean vip = "1".equals(user.getIsVip());
			regist_phone.setText(vip ? "VIP" : "成为VIP");
			regist_phone.setBackgroundResource(vip ? R.drawable.regist_vip_select : R.drawable.regist_banding_card_select);
			regist_phone.setPadding(15, 15, 15, 15);
			regist_phone.setId(13698);
			// Unlike initView, the non-VIP case sets the accent color and re-enables clicks,
			// undoing an earlier VIP look.
			regist_phone.setTextColor(vip ? 0xFFFFFFFF : regist_phone.getResources().getColor(R.color.accent));
			regist_phone.setClickable(!vip);
			circleImageView.setClickable(false);
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage afterwards.
		return false;
	}
}
