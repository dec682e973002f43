/*
 * Shows the login popup, with account and password fields, a login button, one-tap quick
 * registration, a registration link and a forgot-password link. initViews finds the views by
 * resource name, and initListener then wires those same views, so initViews must run first. Login
 * checks the two fields locally, then passes them to SDKServiceApi's login with a listener created
 * in the constructor. Quick login calls quickRegist with a second listener and sends no typed
 * values. Registration is reached through UserLoginController, and the forgot-password link starts
 * FindPwdCenterActivity.
 */
package com.syrovia.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.sdk.activity.FindPwdCenterActivity;
import com.syrovia.sdk.api.SDKServiceApi;
import com.syrovia.sdk.controller.UserLoginController;
import com.syrovia.sdk.listener.UrlRequestProcessListener;
import com.syrovia.sdk.listener.impl.LoginListener;
import com.syrovia.sdk.listener.impl.QuickRegUserListener;
import com.syrovia.sdk.util.MessageUtils;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.util.StringTools;

public class UserCenterPopupWindow extends BasePopupWindow {
    private EditText accountET ;
    private EditText passwordET ;
    private TextView loginTV ;
    private TextView fpwdTV ;
    private TextView quickLoginTv ;
    private TextView registTV ;
    private ProgressBar loadingPB ;
    //登录回调类
    private UrlRequestProcessListener loginListener ;
    private UrlRequestProcessListener quickRegListener ;

    public UserCenterPopupWindow(Activity context, int width, int height) {
        super(context, width, height);
        // Both listeners are created once with the Activity and reused across every click.
        loginListener = new LoginListener(context) ;
        quickRegListener = new QuickRegUserListener(context) ;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initContent() {
        // The layout is inflated with no parent, hence the lint suppression, so the root view's
        // own layout params are not applied.
        this.contentView = context.getLayoutInflater().inflate(ResourceHelper
                .getLayoutId(context, "user_center_window"), null);
        setContentView(this.contentView);
    }

    @Override
    protected void initConfig() {
        super.setOutsideTouchable(false);
        // Focus lets the account and password fields take keyboard input, and outside touches are
        // not sent to the window.
        super.setFocusable(true);
        super.setAnimationStyle(ResourceHelper.getStyleId(context, "popup_animation"));
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void initViews() {
       // Each id is resolved by name through ResourceHelper, so these names must match ids in the
       // user_center_window layout.
       fpwdTV = (TextView)findViewById(ResourceHelper.getId(context, "fpwd"));
        // The underline flag is added to the paint's own flags, so anti-aliasing stays.
        fpwdTV.getPaint().setFlags(fpwdTV.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG) ; //给下划线
       registTV = (TextView)findViewById(ResourceHelper.getId(context, "regist"));
       loginTV = (TextView)findViewById(ResourceHelper.getId(context, "login"));
       quickLoginTv = (TextView)findViewById(ResourceHelper.getId(context
               , "quick_login"));
       accountET = (EditText)findViewById(ResourceHelper.getId(context, "account"));
       passwordET = (EditText)findViewById(ResourceHelper.getId(context, "password"));
        loadingPB = (ProgressBar) findViewById(ResourceHelper.getId(context, "loading"));
    }

    @Override
    public void toggleLoadStatus() {
            // INVISIBLE becomes VISIBLE, and VISIBLE or GONE becomes INVISIBLE, so a GONE bar only
            // appears after two calls.
            if(loadingPB.getVisibility() == View.INVISIBLE) {
                loadingPB.setVisibility(View.VISIBLE);
            }else {
                loadingPB.setVisibility(View.INVISIBLE);
            }
    }

    @Override
    protected void initListener() {
        fpwdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FindPwdCenterActivity.class) ;
                context.startActivity(intent);
            }
        });
        // Window switching is left to UserLoginController.
        registTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This opens the window with the phone-registration id, not the username
                // registration window.
                UserLoginController.changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_REG_BY_PHONE) ;
            }
        });
        loginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are looked up again at click time, so the text read comes from the
                // controls currently in the content view.
                accountET =
                        (EditText)findViewById(ResourceHelper.getId(context, "account"));
                passwordET =
                        (EditText)findViewById(ResourceHelper.getId(context, "password"));
                String account = accountET.getText().toString() ;
                String password = passwordET.getText().toString() ;
                // The account is checked before the password, and the first empty one shows its
                // prompt and returns with no request. For example, when both fields are blank,
                // only the account prompt appears.
                if(StringTools.isEmpty(account)) {
                        MessageUtils.showMsg(context,"请输入您的账号");
                        return ;
                }else if(StringTools.isEmpty(password)) {
                        MessageUtils.showMsg(context, "请输入您的密码");
                        return ;
                }else {
                    //进行登录处理
                    SDKServiceApi.getInstance(context).login(account,password, loginListener);
                }

            }
        });
        quickLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever is typed in the account and password fields is ignored on this path.
                SDKServiceApi.getInstance(context).quickRegist(quickRegListener);
            }
        });

        fpwdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FindPwdCenterActivity.class) ;
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onShowup() {
        // Passes 0.5 while the window is shown; onDismiss passes 1 to undo it.
        backgroundMask(0.5f);
    }

    @Override
    public void onDismiss() {
        backgroundMask(1f);
    }
}
