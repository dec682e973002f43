/*
 * Android activity that hosts a Cocos2d-x game and connects it to a login and payment SDK
 * (MeowSDKCommonOpt) and to the ReYun analytics library. onCreate loads the native library, stores
 * the instance in the static context1, sends startup values to the renderer, then initializes
 * ReYun and the SDK and starts login. The static methods reach the activity through context1, so
 * they need onCreate to have run first. Login and payment results go back to the game either as
 * renderer events through handleOnMyEvent or as messages posted to Cocos2dxGLSurfaceView.sHandler.
 * pay3 and OnPayListener share the pending payment through payname and payorder.
 */
package com.dorvalix.mlsy.hmhy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syrovia.sdk.MeowSDKCommonOpt;
import com.syrovia.sdk.listener.OnLoginProcessListener;
import com.syrovia.sdk.listener.OnPayProcessListener;
import com.syrovia.sdk.vo.MoneyOrderPay;
import com.syrovia.sdk.vo.PayOrderRole;
import com.reyun.sdk.ReYun;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TestCpp extends Cocos2dxActivity{

	/**
	 * Created in onCreate; getapkver and the update handler dereference it, so both fail if
	 * onCreate has not run.
	 */
	public  static UpdateMgr manager;
	/**
	 * The most recently created activity; every static method depends on it being non-null.
	 */
	static TestCpp context1 = null;
	private static ProgressDialog mProgress = null;
	static String TAG="AppDemo";
	static String gameId = "YOUR_GAME_APP_ID";
	private Handler handle1 = null;
	private Handler updateHandler =null;
	
	private Handler handler = new Handler();
	/**
	 * Written by pay3 and read in onPaySucc; if a second payment starts before the first callback
	 * arrives, both fields hold the second payment's values.
	 */
	private String payname = "";
	private String payorder = "";
	
	public static int getapkver(){
		return manager.getVersionCode(context1);
	}
	public static int getWifiForUpdata(){
		WifiManager wifiManager = (WifiManager) context1.getSystemService(Context.WIFI_SERVICE);
		int state=0;
		if (wifiManager != null) {
			state=wifiManager.getWifiState();
		}
		// The Wi-Fi state is sent to the game as a decimal string under "wifiupdate" and is also
		// returned; it stays 0 when no WifiManager is available.
		context1.mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("wifiupdate", String.valueOf(state), 0, 0);
		return state;
	}
	/**
	 * Logs out, tells the game the account is switching, then starts a fresh login whose result
	 * arrives in OnLoginListener.
	 */
	public void switchAccount1(){
		MeowSDKCommonOpt.logout(this);
		mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("switchAccount", "switchAccount", 0, 0);
		MeowSDKCommonOpt.login(this, new OnLoginListener());
	}
	//切换账号
	public static void switchAccount(){
				context1.switchAccount1();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the downloaded library at MoliMainActivity.sofilepath when new_so_version is
		// positive, otherwise the bundled "testcpp".
		if(MoliMainActivity.new_so_version>0) {System.load(MoliMainActivity.sofilepath);}
		else{System.loadLibrary("testcpp");}
		
		super.onCreate(savedInstanceState);
		// context1 must be set before the handleOnMyEvent calls and initWithKeyAndChannelId below,
		// because they all read it.
		context1 = this;
		manager = new UpdateMgr(context1);
		context1.mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("mainclass", "com/dorvalix/mlsy/hmhy/TestCpp", 0, 0);
		context1.mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("channel", getchannel(), 0, 0);
		initWithKeyAndChannelId();
		MeowSDKCommonOpt.init(this);
		MeowSDKCommonOpt.login(this, new OnLoginListener());
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// TestCpp should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		return glSurfaceView;
	}
	//购买
	public static void pay1(String name,String desc,int price,String strpid,int type,
			String yonghu,String viplevel,String playerlevel,String playername,String playerid,String playerserver){
		
		// strpid is passed last because pay3 takes its parameters in a different order.
		context1.pay3(name,desc,price,type,yonghu,viplevel,playerlevel,playername,playerid,playerserver,strpid);
		
	}
	/**
	 * Only posts message 1 to updateHandler, whose handler runs the update check on the main
	 * thread; the handler does not look at what.
	 */
	public class CheckUpdateThread extends Thread{
		public void run(){
				Message msg=new Message();
				msg.what=1;			
				updateHandler.sendMessage(msg);
		}
	}
	
	
	public int pay3(String name,String desc,int price,int type,
			String yonghu,String viplevel,String playerlevel,String playername,String playerid,String playerserver,
			String strpid){
		
		    	MoneyOrderPay payInfo = new MoneyOrderPay();
				// A random UUID becomes the order id, and it is kept in payorder so onPaySucc can
				// report it.
				payInfo.setOrderId(  UUID.randomUUID().toString());
				payInfo.setPayFee( price);
				payInfo.setGoodsUnitName("钻石");
				payInfo.setServerName(playerserver);
				payInfo.setGoodsName(strpid);
				payInfo.setGoodsDesc(strpid);
		        payInfo.setExtendInfo(name);//扩展信息域
		        // Item count: 2500 gives 300, 199800 gives 20000, and any other price is divided
		        // by 10 with integer division, so 600 gives 60 and 605 also gives 60.
		        if(price==2500){payInfo.setGoodsCount(300);}else if(price==199800){payInfo.setGoodsCount(20000);}else{payInfo.setGoodsCount(price/10);}
				PayOrderRole roleInfo = new PayOrderRole();
				// The balance is fixed at 1000 and the party is empty, whatever the caller passes.
				roleInfo.setBalance(1000);
				roleInfo.setId(yonghu);
				// Integer.valueOf throws NumberFormatException for a non-numeric playerlevel or
				// viplevel, before the SDK pay call is reached.
				roleInfo.setLevel(Integer.valueOf(playerlevel));
				roleInfo.setName(playername);
				roleInfo.setParty("");
				roleInfo.setVip(Integer.valueOf(viplevel));
				payInfo.setPayOrderRole(roleInfo);
				payname=name;
				payorder=payInfo.getOrderId();
		        MeowSDKCommonOpt.pay(this, payInfo,new OnPayListener());
				
		// Always returns 1; the real outcome arrives later through OnPayListener.
		return 1;
	}
	
	class OnPayListener implements OnPayProcessListener{

		@Override
		public void onPaySucc() {
			// Success and failure both send what 100 with text2 "yijiepaysucc"; only arg2 (1 here,
			// 0 on failure) and text1 (the product name, or empty) tell them apart.
			Message payMsg=new Message();
			payMsg.what=100;
			payMsg.arg1=0;
			payMsg.arg2=1;
			Bundle bundle=new Bundle();
			bundle.putString("text2", "yijiepaysucc");
			bundle.putString("text1", payname);
			payMsg.setData(bundle);
			Cocos2dxGLSurfaceView.sHandler.sendMessage(payMsg);
			
			context1.mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("yijieOrderNo", payorder, 0, 0);
		}
		@Override
		public void onPayFail(int code, String msg) {
			Message payMsg=new Message();
			payMsg.what=100;
			payMsg.arg1=0;
			payMsg.arg2=0;
			Bundle bundle=new Bundle();
			bundle.putString("text2", "yijiepaysucc");
			bundle.putString("text1", "");
			payMsg.setData(bundle);
			Cocos2dxGLSurfaceView.sHandler.sendMessage(payMsg);
		
		}}

	/**
	 * Nulls mProgress after dismissing it, so a repeated call does nothing; an exception from
	 * dismiss is only printed.
	 */
	void closeProgress(){
		try{
			if(mProgress != null){
				mProgress.dismiss();
				mProgress = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//检测升级
	public static int checkUpdate(int updatetype,String downloadurl,int clientversion){
		// Starts the asynchronous update check, then returns the installed versionCode, or 0 if
		// the package lookup fails.
		int pc=0;
		context1.checkUpdate1(updatetype,downloadurl,clientversion);
		PackageManager packageManager =context1.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context1.getPackageName(), 0);
			pc=packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pc;
	}
	public void checkUpdate1(int updatetype,String downloadurl,int clientversion){
		// The handler is bound to the main looper, so manager.checkUpdate runs on the UI thread.
		// The worker thread only posts message 1. Each call replaces updateHandler.
		updateHandler = new Handler(getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				manager.checkUpdate(updatetype,downloadurl,clientversion);
				super.handleMessage(msg);
			}
		};
		new CheckUpdateThread().start();
	}
	class OnLoginListener implements OnLoginProcessListener{

		@Override
		public void onLoginFail(int code, String msg) {
			// Retries login straight away with a new listener, with no limit on the number of
			// retries.
			MeowSDKCommonOpt.login(TestCpp.this, new OnLoginListener());
		}

		@Override
		public void onLoginSucc(String token, String customerid) {
            // Sends the game id, channel, customer id and session token to the game under four
            // separate keys.
            context1.mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("yijieapp", gameId, 0, 0);
            context1.mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("yijiesdk", getchannel(), 0, 0);
            context1.mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("yijieuin", customerid, 0, 0);
            context1.mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("yijiesess", token, 0, 0);
		}
		
	}
	public static int getwifiinfo(){
		// Same lookup as getWifiForUpdata, but it does not notify the renderer.
		int state=0;
		WifiManager wifiManager = (WifiManager) context1.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null){
			state=wifiManager.getWifiState();
		}
		return state;
	}
	//渠道号
	public static String getchannel(){
		// Returns null when the meta-data key is absent, or when any exception is caught, such as
		// a missing metaData bundle.
		String s=null;
			try {
				ActivityInfo info = context1.getPackageManager().getActivityInfo(context1.getComponentName(), PackageManager.GET_META_DATA);
				s = info.applicationInfo.metaData.getString("com.snowfish.channelid");
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return s;
	}
	/**
	 * Starts true, so the first onResume does not restart the heartbeat; onStop clears it only
	 * when ReYun reports the app is no longer in the foreground.
	 */
	boolean isActive = true;
	@Override  
	protected void onResume() {  
		super.onResume();  
		if(!isActive){
			ReYun.startHeartBeat(this);  
			isActive = true;	
		}	
	}  
	@Override  
	protected void onStop() {  
		super.onStop();	
		if(!ReYun.isAppOnForeground())  
		{  
			isActive = false;	
		}  
	}  
	static void exitgame(){

	}
	public static void initWithKeyAndChannelId(){
		ReYun.initWithKeyAndChannelId(context1,getchannel());		
	}
	public static void registerGame(String accountId, String accountType, int gender, int age,String serverId){//注册
		// Maps 1 to M, 2 to F and 3 to O; any other value, such as 0, gives UNKNOWN.
		ReYun.Gender gi = ReYun.Gender.UNKNOWN;
		if(gender==1){
			gi = ReYun.Gender.M;
		}else if(gender==2){
			gi = ReYun.Gender.F;
		}else if(gender==3){
			gi = ReYun.Gender.O;
		}else{
			gi = ReYun.Gender.UNKNOWN;
		}
		ReYun.setRegisterWithAccountID(accountId, accountType, gi, age, serverId);
	
	}
	public static void setReyunEvent(String eventname,String kingdomoritemid, String val){//事件
		Map<String,Object>map = new HashMap<String, Object>();	
		// Event names are matched case-insensitively, so "SHOP" uses the shop keys; any unmatched
		// name falls through to the generic TuJing/ShuLiang keys.
		if(eventname.equalsIgnoreCase("shop"))
		{
			map.put("ShangPin_MingCheng", kingdomoritemid);
			map.put("ShangPin_ShuLiang", val);
		}else if(eventname.equalsIgnoreCase("petcar_get"))
		{
			map.put("KaPian_MingCheng", kingdomoritemid);
			map.put("HuoDe_ShuLiang", val);
		}else if(eventname.equalsIgnoreCase("petcar_expend"))
		{
			map.put("KaPian_MingCheng", kingdomoritemid);
			map.put("XiaoHao_ShuLiang", val);
		}else {
			map.put("TuJing", kingdomoritemid);
			map.put("ShuLiang", val);
		}
		
		ReYun.setEvent(eventname, map);
		
	}
	public static void loginGame(String RoleName,String accountId, int level, String serverId,String serverName){//登录
		
		ReYun.setLoginWithAccountID(accountId, level, serverId);
		
	}
	public static void paymentSuccess(String transactionId, float currencyAmount,float virtualCoinAmount,
			String iapName,int level)
	{
		// The payment type "channel", currency "CNY" and quantity 1 are fixed; only the amounts,
		// item name and level come from the caller.
		ReYun.setPayment(transactionId, "channel", "CNY", currencyAmount, virtualCoinAmount, iapName, 1L, level);
		
	}
	public static void setEconomy_byself(String itemName,int itemAmount,float itemTotalPrice,int virtualCoinBalance)
	{
		// The int itemAmount widens to long to fit setEconomy's signature.
		setEconomy(itemName,itemAmount,itemTotalPrice,virtualCoinBalance);
	}
	public static void setEconomy(String itemName,long itemAmount,float itemTotalPrice,int virtualCoinBalance)
	{
		
		ReYun.setEconomy(itemName, itemAmount, itemTotalPrice, virtualCoinBalance);
	}
	public static void setQuest(String questId, int questStatus, int questType, int taskId)
	{
		// Status 0 maps to a, 1 to c, and 2 or any other value to f; quest type 0 maps to "new", 2
		// to "branch", and 1 or any other value to "main".
		ReYun.QuestStatus status = ReYun.QuestStatus.f;
		String questType_get = "main";
		if(questStatus == 0)
		{
			status = ReYun.QuestStatus.a;
		}else if(questStatus == 1){
			status = ReYun.QuestStatus.c;
		}else if(questStatus == 2){
			status = ReYun.QuestStatus.f;
		}
		if(questType == 0){
			questType_get = "new";
		}else if(  questType == 1 ){
			questType_get = "main";
		}else if(  questType == 2 ){
			questType_get = "branch";
		}
		
		ReYun.setQuest(questId, status, questType_get, taskId);
	}
	
	public static int CreateDictionary(String path){
		
        // mkdirs also creates missing parent directories; its result is ignored and the method
        // returns 0 even if creation fails.
        File dirFirstFile=new File(path);//新建一级主目录  
        if(!dirFirstFile.exists()){//判断文件夹是否存在  
         dirFirstFile.mkdirs();//如果不存在则创建  
        }
		return 0;
	}
	public static void openURL(String url){
		// startActivity throws ActivityNotFoundException when no installed app can handle the URL.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		context1.startActivity(i);
	}

}
