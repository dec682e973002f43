/*
 * Shows a popup form for registering with an account name and a password typed twice. initViews
 * finds the controls by resource name, and initListener then attaches click handlers to those
 * fields, so the views must be found before the listeners are set. Submit checks the three fields
 * locally and only then hands them to SDKServiceApi's regist call, together with a listener built
 * once in the constructor. Back leaves the choice of the next window to UserLoginController, and
 * the forgot-password link starts FindPwdCenterActivity.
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
import com.syrovia.sdk.listener.impl.RegistUserListener;
import com.syrovia.sdk.util.MessageUtils;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.util.StringTools;

public class RegByUsernamePopupWindow extends BasePopupWindow {
    private TextView back;
    private TextView fpwdTV;
    private TextView submitTV;
    private EditText accountET;
    private EditText pwdET;
    private EditText pwd2ET;
    private ProgressBar loadingPB ;

    //注册回调类
    private UrlRequestProcessListener registUserListener ;

    public RegByUsernamePopupWindow(Activity context, int width, int height) {
        super(context, width, height);
        // The listener is built once per window and reused for every submit.
        registUserListener = new RegistUserListener(context);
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

    @SuppressLint("InflateParams")
    @Override
    protected void initContent() {
        // The layout is inflated with no parent, hence the lint suppression, so the root view's
        // own layout params are not applied.
        this.contentView = context.getLayoutInflater().inflate(ResourceHelper
                .getLayoutId(context, "reg_by_username_window"), null);
        setContentView(this.contentView);
    }


    @Override
    protected void initConfig() {
        super.setOutsideTouchable(false);
        // A PopupWindow must be focusable for its EditText fields to take keyboard input, and
        // outside touches are not sent to the window.
        super.setFocusable(true);
        super.setAnimationStyle(ResourceHelper.getStyleId(context, "popup_animation"));
    }

    @Override
    protected void initViews() {
        back = (TextView)findViewById(ResourceHelper.getId(context, "back"));
        // Back is forced visible here, whatever the layout sets for it.
        back.setVisibility(View.VISIBLE);
        submitTV = (TextView)findViewById(ResourceHelper.getId(context, "submit"));
        fpwdTV = (TextView)findViewById(ResourceHelper.getId(context, "fpwd"));
        // The underline flag is added to the paint's own flags, so anti-aliasing stays.
        fpwdTV.getPaint().setFlags(fpwdTV.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG) ; //给下划线
        accountET = (EditText)findViewById(ResourceHelper.getId(context, "account"));
        pwdET = (EditText)findViewById(ResourceHelper.getId(context, "password"));
        pwd2ET  = (EditText)findViewById(ResourceHelper.getId(context, "password2"));
        loadingPB = (ProgressBar) findViewById(ResourceHelper.getId(context, "loading"));
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back does not dismiss this window itself; UserLoginController.prevPUW decides
                // what is shown instead.
                UserLoginController.prevPUW() ;
            }
        });

        fpwdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FindPwdCenterActivity.class) ;
                context.startActivity(intent);
            }
        });

        submitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are looked up again, so the text read comes from the controls
                // currently in the content view.
                accountET = (EditText)findViewById(ResourceHelper.getId(context, "account"));
                pwdET = (EditText)findViewById(ResourceHelper.getId(context, "password"));
                pwd2ET  = (EditText)findViewById(ResourceHelper.getId(context, "password2"));
                String account  = accountET.getText().toString() ;
                String pwd = pwdET.getText().toString() ;
                String pwd2 = pwd2ET.getText().toString() ;
                // The checks run in order, and the first one that fails shows its message and
                // returns, so no request is sent. For example, account "a" with passwords "x" and
                // "y" passes every emptiness check, then fails the exact, case-sensitive equals
                // and stops with the mismatch message.
                if(StringTools.isEmpty(account)) {
                    MessageUtils.showMsg(context,"账号不能为空");
                    return ;
                }else if(StringTools.isEmpty(pwd)) {
                    MessageUtils.showMsg(context,"密码不能为空");
                    return ;
                }else if(StringTools.isEmpty(pwd2)) {
                    MessageUtils.showMsg(context,"密码不能为空");
                    return ;
                }else if(!pwd.equals(pwd2)) {
                    MessageUtils.showMsg(context,"两次密码输入不一致");
                    return ;
                }
                // Only the first password is sent, since it matches the second by this point; the
                // second and fourth arguments are passed as null.
                SDKServiceApi.getInstance(context).regist(account,null,pwd,null,registUserListener);
            }
        });
    }

    @Override
    public void toggleLoadStatus() {
            // INVISIBLE becomes VISIBLE, and any other state, VISIBLE or GONE, becomes INVISIBLE,
            // so a GONE bar only appears after two calls.
            if(loadingPB.getVisibility() == View.INVISIBLE) {
                loadingPB.setVisibility(View.VISIBLE);
            }else {
                loadingPB.setVisibility(View.INVISIBLE);
            }
    }
}
