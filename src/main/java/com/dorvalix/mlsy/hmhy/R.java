package com.dorvalix.mlsy.hmhy;

public final class R {
    public static final class anim {
        public static final int popup_in=0x7f040000;
        public static final int popup_out=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050002;
        public static final int blue=0x7f050005;
        public static final int border=0x7f050000;
        public static final int cmmn_black=0x7f05000a;
        public static final int cmmn_gray=0x7f05000c;
        public static final int cmmn_green=0x7f05000b;
        public static final int color_tv=0x7f05000e;
        public static final int dark=0x7f050003;
        public static final int get_sms_gray=0x7f050009;
        public static final int get_sms_green_blue=0x7f050008;
        public static final int gray=0x7f050006;
        public static final int green_btn=0x7f050007;
        public static final int hint_color=0x7f05000d;
        public static final int jolo_white=0x7f05000f;
        public static final int light=0x7f050004;
        public static final int transparent=0x7f050010;
        public static final int white=0x7f050001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int account_logo=0x7f020000;
        public static final int back=0x7f020001;
        public static final int beijingtu2=0x7f020002;
        public static final int data=0x7f020003;
        public static final int del_account=0x7f020004;
        public static final int down=0x7f020005;
        public static final int edit_text_bottom=0x7f020006;
        public static final int email=0x7f020007;
        public static final int exit=0x7f020008;
        public static final int huamaologo=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int input_account_logo=0x7f02000c;
        public static final int input_phone_logo=0x7f02000d;
        public static final int input_pwd2_logo=0x7f02000e;
        public static final int input_pwd_logo=0x7f02000f;
        public static final int input_text_logo=0x7f020010;
        public static final int line=0x7f020011;
        public static final int line_bound_btn=0x7f020012;
        public static final int loading_inner=0x7f020013;
        public static final int loading_outer=0x7f020014;
        public static final int login_head_bg=0x7f020015;
        public static final int login_shape=0x7f020016;
        public static final int logins_dropdown_shape=0x7f020017;
        public static final int password=0x7f020018;
        public static final int password2=0x7f020019;
        public static final int phone=0x7f02001a;
        public static final int return_to=0x7f02001b;
        public static final int rotate_loading=0x7f02001c;
        public static final int service=0x7f02001d;
        public static final int shape=0x7f02001e;
        public static final int sina_weibo=0x7f02001f;
        public static final int tx_weibo=0x7f020020;
        public static final int up=0x7f020021;
    }
    public static final class id {
        public static final int account=0x7f09001a;
        public static final int accounts_dropdown_content=0x7f090029;
        public static final int back=0x7f090013;
        public static final int big_login=0x7f09002d;
        public static final int choose_user=0x7f09002a;
        public static final int delete_account=0x7f09001d;
        public static final int drop_down=0x7f09002b;
        public static final int exit=0x7f090015;
        public static final int fpwd=0x7f090018;
        public static final int fpwd_by_phone=0x7f09000a;
        public static final int fpwd_by_service=0x7f09000b;
        public static final int fpwd_title=0x7f090014;
        public static final int get_phone_code=0x7f09000e;
        public static final int get_sms=0x7f090007;
        public static final int input_account_content=0x7f090005;
        public static final int input_account_content2=0x7f090034;
        public static final int input_phone=0x7f090004;
        public static final int input_pwd2_content=0x7f090035;
        public static final int input_pwd_content=0x7f090003;
        public static final int loading=0x7f090009;
        public static final int login=0x7f090000;
        public static final int login_drop_down_list=0x7f090033;
        public static final int login_drop_down_list_content=0x7f090032;
        public static final int logout=0x7f090002;
        public static final int new_pwd_1=0x7f09000f;
        public static final int new_pwd_2=0x7f090010;
        public static final int normal_regist=0x7f090037;
        public static final int password=0x7f09001b;
        public static final int password2=0x7f090036;
        public static final int pay=0x7f090001;
        public static final int pay_account=0x7f090024;
        public static final int pay_center_title=0x7f090019;
        public static final int pay_channel=0x7f090028;
        public static final int pay_channel_seleted=0x7f090025;
        public static final int pay_channels=0x7f090027;
        public static final int pay_content=0x7f090021;
        public static final int pay_detail=0x7f090022;
        public static final int pay_more_type=0x7f090026;
        public static final int phone=0x7f09000c;
        public static final int phone_code=0x7f09000d;
        public static final int progressBar1=0x7f090020;
        public static final int quick_login=0x7f090039;
        public static final int regist=0x7f09002f;
        public static final int registOrbind=0x7f090031;
        public static final int safe_user_login_content=0x7f09002c;
        public static final int sina_weibo=0x7f090016;
        public static final int small_login=0x7f090030;
        public static final int sms=0x7f090006;
        public static final int submit=0x7f090008;
        public static final int textView1=0x7f090011;
        public static final int textView2=0x7f090012;
        public static final int to_login=0x7f09001f;
        public static final int to_login_content=0x7f09001e;
        public static final int tx_weibo=0x7f090017;
        public static final int union_name=0x7f090023;
        public static final int unsafe_user_login_reg_content=0x7f09002e;
        public static final int update_progress=0x7f090038;
        public static final int user_list_content=0x7f09001c;
    }
    public static final class layout {
        public static final int activity_launcher=0x7f030000;
        public static final int bind_phone_window=0x7f030001;
        public static final int find_pwd_center_activity=0x7f030002;
        public static final int find_pwd_phone_activity=0x7f030003;
        public static final int find_pwd_service_activity=0x7f030004;
        public static final int include_fpwd_head=0x7f030005;
        public static final int include_login_bottom=0x7f030006;
        public static final int include_login_head=0x7f030007;
        public static final int include_pay_head=0x7f030008;
        public static final int login_window=0x7f030009;
        public static final int logins_drop_down_item=0x7f03000a;
        public static final int moli_huamao=0x7f03000b;
        public static final int moli_main_activity=0x7f03000c;
        public static final int pay_center_activity=0x7f03000d;
        public static final int pay_channel_item=0x7f03000e;
        public static final int quick_login_window=0x7f03000f;
        public static final int reg_by_phone_window=0x7f030010;
        public static final int reg_by_username_window=0x7f030011;
        public static final int softupdate_progress=0x7f030012;
        public static final int user_center_window=0x7f030013;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int bind_phone=0x7f07000d;
        public static final int email=0x7f070028;
        public static final int email_address=0x7f070029;
        public static final int empty=0x7f070008;
        public static final int forget_pwd=0x7f070011;
        public static final int fpwd_bt_get_sms=0x7f070021;
        public static final int fpwd_by_email=0x7f07001b;
        public static final int fpwd_by_phone=0x7f07001a;
        public static final int fpwd_by_service=0x7f07001c;
        public static final int fpwd_input_captcha=0x7f07001f;
        public static final int fpwd_input_email=0x7f070023;
        public static final int fpwd_input_phone=0x7f07001d;
        public static final int fpwd_input_pwd=0x7f070020;
        public static final int fpwd_input_pwd2=0x7f070022;
        public static final int fpwd_input_sms=0x7f07001e;
        public static final int fpwd_input_username=0x7f070024;
        public static final int fpwd_send_email=0x7f070025;
        public static final int get_sms=0x7f070018;
        public static final int input_account=0x7f070012;
        public static final int input_bind_phone=0x7f070014;
        public static final int input_phone=0x7f070013;
        public static final int input_pwd=0x7f070016;
        public static final int input_pwd2=0x7f070017;
        public static final int input_sms=0x7f070015;
        public static final int loading=0x7f070009;
        public static final int login=0x7f07000b;
        public static final int next=0x7f07000e;
        public static final int normal_regist=0x7f070010;
        public static final int other_login=0x7f070019;
        public static final int pay_account=0x7f07002b;
        public static final int pay_goods=0x7f07002a;
        public static final int pay_more_type=0x7f07002c;
        public static final int quick_login=0x7f07000f;
        public static final int regist=0x7f07000a;
        public static final int service=0x7f070026;
        public static final int service_call=0x7f070027;
        public static final int soft_update_cancel=0x7f070007;
        public static final int soft_update_info=0x7f070003;
        public static final int soft_update_later=0x7f070005;
        public static final int soft_update_no=0x7f070001;
        public static final int soft_update_title=0x7f070002;
        public static final int soft_update_updatebtn=0x7f070004;
        public static final int soft_updating=0x7f070006;
        public static final int submit=0x7f07000c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int line_bound_btn=0x7f080002;
        public static final int loading_dialog=0x7f080003;
        public static final int popup_animation=0x7f080004;
    }
}
