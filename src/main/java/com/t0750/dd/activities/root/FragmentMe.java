/*
 * Profile tab that shows the logged-in user's avatar, nickname and sex icon, and opens member
 * pages from four entry rows and two header buttons. onCreateView inflates the layout and calls
 * init, which builds the header, binds the click targets and finds the user views. onResume calls
 * refreshUser each time the tab becomes visible, so profile changes appear without rebuilding the
 * view. onClick matches the clicked view against the stored references and starts the matching
 * activity through openPage.
 */
package com.t0750.dd.activities.root;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.memberPage.MyCoupon;
import com.t0750.dd.activities.memberPage.MyFavActivity;
import com.t0750.dd.activities.memberPage.MyFavShop;
import com.t0750.dd.activities.memberPage.MyMessage;
import com.t0750.dd.activities.memberPage.MyPayOrder;
import com.t0750.dd.activities.other.Other;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.manager.UserManager;

public class FragmentMe extends Fragment implements View.OnClickListener
{

	private View view;
	private Context context;

	private HeaderOptions headerOptions;
	private ViewGroup myFavShop,myPayOrder,myFavActivity,myCoupon;
	private Activity activity;
	private ImageView userImage;
	private TextView userName;
	private View sexView;
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_me, container, false);
		activity=getActivity();
		context=this.getActivity().getApplicationContext();
		init();
		return view;
	}
	private void init() {
		setHeader();
		setClick();
		userImage= (ImageView) view.findViewById(R.id.userImage);
		userName= (TextView) view.findViewById(R.id.userName);
		sexView= view.findViewById(R.id.userSex);

	}
	private void setHeader() {

		headerOptions=new HeaderOptions();
		// The header's back and search buttons are reused here as a message button and a settings
		// button.
		headerOptions.headerBuild(view, R.id.header, 12);
		headerOptions.setFirstShopTitle(context.getString(R.string.myTitle));
		headerOptions.getHeader(true).setBackgroundResource(R.color.noColor);
		headerOptions.goBack.setImageResource(R.mipmap.header_message);
		headerOptions.goSingleSearch.setImageResource(R.mipmap.header_gear);
		headerOptions.goBack.setOnClickListener(this);
		headerOptions.goSingleSearch.setOnClickListener(this);
		// The title and both buttons are made visible explicitly, whatever state headerBuild left
		// them in.
		headerOptions.firstShopTitle.setVisibility(View.VISIBLE);
		headerOptions.goBack.setVisibility(View.VISIBLE);
		headerOptions.goSingleSearch.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs before the StatService call and relies on init having found the user views, which
		// onCreateView always does before onResume.
		refreshUser();
		StatService.onResume(this);
	}

	public void refreshUser() {
		// With no logged-in user the method returns without touching the views, so whatever they
		// last showed stays on screen.
		if(UserManager.Ins.getUser()!=null){
			Template.Ins.displayImage(userImage,UserManager.Ins.getUser().getFaceUrl());
			userName.setText(UserManager.Ins.getUser().getNick());
			// Only the value "1" selects the male icon; any other value, including an empty one,
			// selects the female icon.
			if(UserManager.Ins.getUser().getSex().equals("1")){
				sexView.setBackgroundResource(R.mipmap.sex_man);
			}else{
				sexView.setBackgroundResource(R.mipmap.sex_female);
			}
		}
	}

	private void setClick() {
		myFavShop= (ViewGroup) view.findViewById(R.id.myFavShop);
		myPayOrder= (ViewGroup) view.findViewById(R.id.myPayOrder);
		myFavActivity= (ViewGroup) view.findViewById(R.id.myFavActivity);
		myCoupon= (ViewGroup) view.findViewById(R.id.myCoupon);
		myFavShop.setOnClickListener(this);
		myPayOrder.setOnClickListener(this);
		myFavActivity.setOnClickListener(this);
		myCoupon.setOnClickListener(this);
	}
	private void openPage(Class<?> pageClass){
		// The Intent is built from the application context but started through the hosting
		// activity.
		activity.startActivity(new Intent(context,pageClass));
	}
	@Override
	public void onClick(View v) {
		if(v==myFavShop){
			openPage(MyFavShop.class);
		}else if(v==myPayOrder){
			openPage(MyPayOrder.class);
		}else if(v==myFavActivity){
			openPage(MyFavActivity.class);
		}else if(v==myCoupon){
			openPage(MyCoupon.class);
		}else if(v==headerOptions.goBack){
			openPage(MyMessage.class);
		}else if(v==headerOptions.goSingleSearch){
			openPage(Other.class);
		}
	}


}
