/*
 * Configures the title bar of a BaseActivity according to a page type string and wires its
 * buttons. setType looks up the bar's views by id into a Units holder, shows or hides the home
 * button, message area and reservation link by type, then attaches click handlers. Back buttons
 * and, for some types, the title finish the current activity; the home button closes the
 * activities in the AppConstants lists and reopens the tab screen; the message area opens the
 * message list. The views are looked up again on each setType call, so the layout must already be
 * inflated.
 */
package cn.prilatix.mstapp.unit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.activity.MessageShowActivity;
import cn.prilatix.mstapp.activity.TabMainActivity;
import cn.prilatix.mstapp.activity.UiJump;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.Tool;

public class Header 
{
	public static RelativeLayout shopFind=null;
	private PopupWindow moreMenu;
	private String type="default";
	/**
	 * Holds the view references found in setType; any of them may be null when the layout lacks
	 * that id, hence the null checks.
	 */
	Units units = new Units();
	cn.prilatix.mstapp.custom.BaseActivity m_baseActivity;
	
	public Header(cn.prilatix.mstapp.custom.BaseActivity baseActivity,String type)
	{
		this.m_baseActivity = baseActivity;
		// Called from the constructor, so the activity must have set its content view before a
		// Header is built.
		setType(type);
	}
	public void setTitle(String title)
	{
		// Does nothing if setType found no title view.
		if(units.title!=null)
		  units.title.setText(title);
	}
	@SuppressLint("NewApi")
	public void setType(String type)
	{
		units.root = (LinearLayout) m_baseActivity.findViewById(R.id.nav);
		units.header = (LinearLayout) m_baseActivity.findViewById(R.id.header_lable);
		// header_lable must exist, since the child lookups below dereference it without a check.
		units.backer = (ImageButton)units.header.findViewById(R.id.backer_lable);
		units.backers =(ImageButton)units.header.findViewById(R.id.backer_lables);
		units.title = (TextView)units.header.findViewById(R.id.title_lable);
		units.yuyue =(TextView)units.header.findViewById(R.id.woyao_yuyue);
		units.homeBut = (ImageButton)units.header.findViewById(R.id.homeBut);
		units.messageFrameLayout = (FrameLayout)units.header.findViewById(R.id.messageFrameLayout);
		units.pointImg = (ImageView)units.header.findViewById(R.id.pointImg);	
		// home, recommend and setting only hide the home button and message area; they do not get
		// the title click that default sets up.
		if(type.equals("home") || type.equals("recommend")|| type.equals("setting"))
		{
			if(units.homeBut!=null)
				units.homeBut.setVisibility(View.INVISIBLE);
			if(units.messageFrameLayout!=null)
				units.messageFrameLayout.setVisibility(View.GONE);
		}
		// The ticketInfoList layout must contain nav, backer, title, the home button and the
		// message area, since they are used here without checks; the bar turns dark blue with a
		// white title.
		if(type.equals("ticketInfoList"))
		{
			units.root.setBackgroundColor(Color.parseColor("#00284b"));
			units.backer.setVisibility(View.VISIBLE);
			units.title.setTextColor(Color.WHITE);
			units.homeBut.setVisibility(View.VISIBLE);
			units.messageFrameLayout.setVisibility(View.GONE);
		}
		if(type.equals("mine"))
		{
			if(units.homeBut!=null)
				units.homeBut.setVisibility(View.GONE);
			if(units.messageFrameLayout!=null)
				units.messageFrameLayout.setVisibility(View.VISIBLE);
			// The red dot follows the static unread flag in TabMainActivity as it stands when the
			// header is set.
			if(TabMainActivity.isMessage){
				units.pointImg.setVisibility(View.VISIBLE);
			}else{
				units.pointImg.setVisibility(View.GONE);
			}
		}
		// Only default and woyaoyuyue are chained with else; the earlier checks are independent,
		// and any other type string just falls through to the common wiring below.
		if(type.equals("default"))
		{
			if(units.backer!=null)
				units.backer.setVisibility(View.VISIBLE);
			if(units.title!=null)
			  units.title.setOnClickListener(new Back());
			if(units.homeBut!=null)
				units.homeBut.setVisibility(View.INVISIBLE);
			if(units.messageFrameLayout!=null)
				units.messageFrameLayout.setVisibility(View.GONE);
		}
		else if(type.equals("woyaoyuyue"))
		{
			if(units.backers!=null)
				units.backers.setVisibility(View.GONE);
			if(units.yuyue!=null)
				units.yuyue.setVisibility(View.VISIBLE);
			if(units.backer!=null)
				units.backer.setVisibility(View.VISIBLE);
			if(units.title!=null)
			units.title.setOnClickListener(new Back());
			if(units.homeBut!=null)
				units.homeBut.setVisibility(View.INVISIBLE);
			if(units.messageFrameLayout!=null)
				units.messageFrameLayout.setVisibility(View.GONE);
			// The reservation link's click is handled by MyOnClickListener under the woyao_yuyue
			// id.
			units.yuyue.setOnClickListener(MyOnClickListener);
		}
		// This common wiring runs for every type, so the backer button, when present, always
		// finishes the activity.
		if(units.header!=null)
			units.header.setVisibility(View.VISIBLE);
		if(units.backer!=null)
		   units.backer.setOnClickListener(new Back());
		if(units.homeBut!=null)
			units.homeBut.setOnClickListener(MyOnClickListener);
		if(units.messageFrameLayout!=null)
			units.messageFrameLayout.setOnClickListener(MyOnClickListener);
	}
	/**
	 * Dispatches by view id; ids not listed are ignored.
	 */
	private View.OnClickListener MyOnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	switch (v.getId())
        	{  
			case R.id.messageFrameLayout:
				Intent intentMessage = new Intent(m_baseActivity,
						MessageShowActivity.class);
				m_baseActivity.startActivity(intentMessage);
				// Opening the message list clears the unread dot at once.
				if (units.pointImg != null) {
					units.pointImg.setVisibility(View.GONE);
				}
				break;
        	case R.id.woyao_yuyue:
        		if(Tool.isLogin())
        		{
        			UiJump.MainGo(m_baseActivity, "default", ConfigProvider.getConfigUrl("reservelist"), true);
        		}
        		else
        		{
	        		// When not logged in, it records that login was started here and which URL was
	        		// wanted, then opens the login page instead of the reservation list.
	        		SPUtils spUtils = new SPUtils(m_baseActivity,"isLogin");
	    			spUtils.putBoolean("isClickLogin", true);
	    			spUtils.putString("isLoginedUrl", ConfigProvider.getConfigUrl("reservelist"));
	    			UiJump.MainGo(m_baseActivity, "default", ConfigProvider.getConfigUrl("login"), true);
        		}
        		break;
        	case R.id.homeBut:
        		// Each activity in the three AppConstants lists is finished, then the tab screen
        		// opens with search selected and the current activity finishes too.
        		int i=0;
        		while(i<AppConstants.m_MainActivity.size())
        		{
        			AppConstants.m_MainActivity.get(i).finish();
        			i++;
        		}
        		i=0;
        		while(i<AppConstants.m_TabMainActivity.size())
        		{
        			AppConstants.m_TabMainActivity.get(i).finish();
        			i++;
        		}
        		i=0;
        		while(i<AppConstants.mainActivitylist.size())
        		{
        			AppConstants.mainActivitylist.get(i).finish();
        			i++;
        		}
        		UiJump.TabMainGo(m_baseActivity, "search", "visiable");
        		m_baseActivity.finish();
        		break;
        	default:
        		break;
        	}
        }
    };
    /**
     * Plain holder for the bar's views, refilled on each setType call.
     */
    class Units
    {
    	LinearLayout root;
    	ImageButton backer;
    	TextView title;
    	LinearLayout header;
    	TextView yuyue;
    	ImageButton backers;
    	ImageButton homeBut;
    	FrameLayout messageFrameLayout;
    	ImageView pointImg;
    }
    /**
     * Shared by the back buttons and title taps; finishing the owning activity is the whole
     * action.
     */
    class Back implements View.OnClickListener
	{ 
		public void onClick(View v) 
		{
			m_baseActivity.finish();
		}
	}
}
