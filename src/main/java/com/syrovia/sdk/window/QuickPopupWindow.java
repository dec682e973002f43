/*
 * A login popup for the selected saved account. It shows that account with a dropdown of all saved
 * accounts, two buttons that both start a quick login, and links to password recovery,
 * registration and binding windows. The selected user and the user list live in
 * UserInfoController, and every handler here reads or changes them there. Moves to other popups go
 * through UserLoginController.changeLoginWindow. initLogic and initListener use the views found in
 * initViews, and initListener also uses the adapter made in initLogic, so both must run after
 * those.
 */
package com.syrovia.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovia.sdk.activity.FindPwdCenterActivity;
import com.syrovia.sdk.adapter.UserAdapter;
import com.syrovia.sdk.api.SDKServiceApi;
import com.syrovia.sdk.controller.UserInfoController;
import com.syrovia.sdk.controller.UserLoginController;
import com.syrovia.sdk.listener.UrlRequestProcessListener;
import com.syrovia.sdk.listener.impl.LoginListener;
import com.syrovia.sdk.util.DeviceUtils;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.vo.User;

public class QuickPopupWindow extends BasePopupWindow{
	private TextView smallLoginTV;
	private TextView bigLoginTV;
	private TextView registTV;
	private TextView registOrbindTV;
	private TextView accounts_dropdownTV;
	private RelativeLayout accounts_dropdown_content;
	private TextView drop_downTV;
	private ListView login_drop_down_list;
	private TextView fpwdTV;
	private LinearLayout linearLayout;
	/**
	 * Made in initLogic. The delete handler removes entries from it by customer id, right after
	 * removing the same id from UserInfoController, so the list and the controller stay in step.
	 */
	private UserAdapter userAdapter;
	
	private ProgressBar loadingPB;
	
    /**
     * One listener instance is shared by both login buttons, so both report progress and results
     * the same way.
     */
    private UrlRequestProcessListener loginListener;
	public QuickPopupWindow(Activity context,int width,int height) {
		super(context,width, height);
		loginListener = new LoginListener(context);
	}
	
	@SuppressLint("InflateParams") @Override
	protected void initContent() {
		// Inflated with a null parent, which is why the lint warning is suppressed. The popup's
		// own width and height from the constructor set its size.
		this.contentView=this.context.getLayoutInflater().inflate(ResourceHelper.getLayoutId(this.context, "quick_login_window"), null);
		this.setContentView(contentView);
	}
	
	@Override
	protected void initConfig() {
		// Outside taps do not dismiss the window, so it closes only through the actions wired in
		// initListener.
		super.setOutsideTouchable(false);
		super.setFocusable(true);
		super.setAnimationStyle(ResourceHelper.getStyleId(this.context, "popup_animation"));
	}
	
	

	@Override
	protected void initLogic() {
		// The first render comes from the controller's selected user, and changeLoginBtnView
		// dereferences it at once.
		User loginUser = UserInfoController.getSelectedUser();
		changeLoginBtnView(loginUser);
		userAdapter=new UserAdapter(this.context);
		login_drop_down_list.setAdapter(userAdapter);
	}

	@Override
	protected void initViews() {
		accounts_dropdownTV=(TextView) this.findViewById(ResourceHelper.getId(this.context, "choose_user"));
		smallLoginTV=(TextView) this.findViewById(ResourceHelper.getId(this.context, "small_login"));
		bigLoginTV=(TextView) this.findViewById(ResourceHelper.getId(this.context, "big_login"));
		registTV=(TextView) this.findViewById(ResourceHelper.getId(this.context, "regist"));
		registOrbindTV=(TextView) this.findViewById(ResourceHelper.getId(this.context, "registOrbind"));
		
		drop_downTV=(TextView) this.findViewById(ResourceHelper.getId(this.context, "drop_down"));
		accounts_dropdown_content = (RelativeLayout)this.findViewById(ResourceHelper.getId(this.context, "accounts_dropdown_content"));
		fpwdTV=(TextView) this.findViewById(ResourceHelper.getId(this.context, "fpwd"));
		// OR-ing in the underline flag keeps the paint's other flags, such as anti-aliasing.
		fpwdTV.getPaint().setFlags(fpwdTV.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		linearLayout=(LinearLayout) this.findViewById(ResourceHelper.getId(this.context, "login_drop_down_list_content"));
		login_drop_down_list=(ListView) this.findViewById(ResourceHelper.getId(this.context, "login_drop_down_list"));
		
		loadingPB = (ProgressBar) this.findViewById(ResourceHelper.getId(context, "loading"));
	}
	
	@Override
	public void toggleLoadStatus(){
		// Only INVISIBLE turns into VISIBLE; a bar that is GONE becomes INVISIBLE, not VISIBLE.
		if(loadingPB.getVisibility()==View.INVISIBLE){
			loadingPB.setVisibility(View.VISIBLE);
		}else{
			loadingPB.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initListener() {
		fpwdTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FindPwdCenterActivity.class);
				context.startActivity(intent);
			}
		});
		//点击切换用户
		login_drop_down_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row's tag is expected to be the customer id String. If the controller no
				// longer knows that id, the row click switches to the login window instead.
				String customerId = (String) view.getTag();
				// A null result means the tapped id is no longer known to the controller.
				User user = UserInfoController.getUser(customerId);
				if(user!=null){
					QuickPopupWindow.this.changeLoginBtnView(user);
					// Closing the dropdown and resetting the arrow to "down" mirrors the hide
					// branch of the dropdown toggle below.
					linearLayout.setVisibility(View.INVISIBLE); 
					drop_downTV.setBackgroundResource(ResourceHelper.getDrawableId(context, "down"));					
					UserInfoController.setSelectedUser(user);
				}else{
					UserLoginController.changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_LOGIN);
				}
			}
		});
		userAdapter.setClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The delete control's tag carries the customer id of its row.
				String customerId = (String) v.getTag();
				UserInfoController.delUser(customerId);
				userAdapter.remove(customerId);
				if(UserInfoController.isUserListEmpty()==false){
					// A new selection is picked only when the deleted user was the selected one;
					// the first remaining user then takes its place.
					if(UserInfoController.getSelectedUser().getCustomerid().equals(customerId)){
						UserInfoController.setSelectedUser(UserInfoController.getUserList().get(0));
						changeLoginBtnView(UserInfoController.getUserList().get(0));
						accounts_dropdownTV.setText(UserInfoController.getUserList().get(0).getAccount());
					}
					// The adapter is refreshed only while users remain, because the other branch
					// leaves this window.
					userAdapter.notifyDataSetChanged();
				}else{
					// The last user was deleted, so the selection is cleared before leaving for
					// the user center window.
					UserInfoController.setSelectedUser(null);
					UserLoginController.changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_USER_CENTER);
				}
				
			}
		});
		accounts_dropdown_content.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The dropdown is placed below the centre of the account row. For example, with
				// density 2.0 the margin is 15*2.0 = 30 px, so if the row's centre is at y 400 the
				// list goes to y 430.
				if(linearLayout.getVisibility()==View.INVISIBLE){
					Rect outRect = new Rect();
					accounts_dropdown_content.getGlobalVisibleRect(outRect);
					float density = DeviceUtils.getDensity(context);
					int marginT = (int) (15*density);
					linearLayout.setY(outRect.centerY()+marginT);
					linearLayout.setVisibility(View.VISIBLE);
					drop_downTV.setBackgroundResource(ResourceHelper.getDrawableId(context, "up"));
				}else{
					linearLayout.setVisibility(View.INVISIBLE); 
					drop_downTV.setBackgroundResource(ResourceHelper.getDrawableId(context, "down"));
				}
			}
		}); 
		registTV.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				UserLoginController.changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_REG_BY_PHONE);	
			}
		});
		
		bigLoginTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both login buttons make the same call, so they differ only in which panel shows
				// them.
				SDKServiceApi.getInstance(context).quickLogin(loginListener);
			}
		});
		
		smallLoginTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SDKServiceApi.getInstance(context).quickLogin(loginListener);
				
			}
		});
		
		registOrbindTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 2 is tested before phone binding, so a type 2 user always goes to the
				// bind-account-by-phone window whatever their binding. This order must match
				// changeLoginBtnView.
				if(UserInfoController.getSelectedUser().getType()==2){
					UserLoginController.changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_BIND_ACC_BY_PHONE);
				}else if(UserInfoController.getSelectedUser().isBindPhone()==false){
					UserLoginController.changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_BIND_PHONE);
				}else{
					UserLoginController.changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_REG_BY_PHONE);
				}
			}
		});
	}
	
	/**
	 * Sets the account label, shows exactly one of the two login panels by phone binding, and
	 * picks the registOrbind text with the same tests, in the same order, as its click handler.
	 * The views are looked up by id on each call.
	 */
	private void changeLoginBtnView(User user){
		String account = "";
		// Any type other than 1 gets a fixed prefix before the account name.
		if(user.getType()!=1){
			account = "游客"+user.getAccount();
		}else{
			account = user.getAccount();
		}
		accounts_dropdownTV.setText(account);
		LinearLayout unsafe_user_login_reg_content=(LinearLayout) this.findViewById(ResourceHelper.getId(context, "unsafe_user_login_reg_content"));
		LinearLayout safe_user_login_content=(LinearLayout) this.findViewById(ResourceHelper.getId(context, "safe_user_login_content"));
		TextView registOrBind=(TextView) this.findViewById(ResourceHelper.getId(context, "registOrbind"));
		if(user.isBindPhone()){
			safe_user_login_content.setVisibility(View.VISIBLE);
			unsafe_user_login_reg_content.setVisibility(View.INVISIBLE);
		}else{
			safe_user_login_content.setVisibility(View.INVISIBLE);
			unsafe_user_login_reg_content.setVisibility(View.VISIBLE);
		}
		// For example, a type 2 user with a bound phone still gets the first text, because the
		// type is tested first.
		if(user.getType()==2){
			registOrBind.setText("绑定（注册成为正式用户）");
		}else if(user.isBindPhone()==false){
			registOrBind.setText("绑定手机号");
		}else{
			registOrBind.setText("注册");
		}
	}

	@Override
	public void onShowup() {
		// The background is dimmed to half while the popup shows and restored to full in
		// onDismiss.
		backgroundMask(0.5f);
	}

	@Override
	public void onDismiss() {
		backgroundMask(1f);
	}
}
