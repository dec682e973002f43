/*
 * Checks at startup whether the native library libtestcpp.so in the app's private "libs" directory
 * is current, downloads a replacement when needed, and then starts TestCpp. onCreate reads the
 * stored version and checksum from sojsonfile and starts an httpThread for "getchannel". The
 * thread posts DOWNLOAD progress messages and one DOWNLOAD_FINISH message to mHandler. For
 * "getchannel" the handler compares the server's values with the stored ones and either starts a
 * "getso" download or launches TestCpp; for "getso" it swaps the new file into place. Static
 * fields carry the state between the decoders, the worker thread and the handler.
 */
package com.dorvalix.mlsy.hmhy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoliMainActivity extends Activity {
	
	public static final int SERVER_QUDAOHAO = 115;
	public static final String SERVER_IP = "203.0.113.1";
	
	public static final String SERVER_STATIC_IP = "203.0.113.1";
	
	public  static String sofilepath;
	public ProgressBar progressHorizontal = null;
	public TextView textview = null;
	public int progress = 0;
	/**
	 * so_version and somd5 describe the installed library as recorded in sojsonfile;
	 * new_so_version, new_so_md5 and sourl come from the server's getchannel reply.
	 */
	public static int so_version = 0;
	public static int new_so_version = 0;
	public static String somd5 = null;
	public static String new_so_md5 = null;
	public static String sourl;
	public JSONObject jsonobject = null;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	/**
	 * A single MD5 instance is shared by every getsomd5 call, which resets it first; it stays null
	 * if the algorithm lookup fails.
	 */
	protected static MessageDigest messagedigest = null;
	/**
	 * Cleared when the installed library no longer matches its recorded checksum, and set back to
	 * true after a successful swap.
	 */
	public static boolean md5ok = true;
	
	static{
		try{
			messagedigest = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException nsaex){
			nsaex.printStackTrace();
		}
	}
	
	/**
	 * Each byte is masked with 0xff so negative bytes don't sign-extend, then padded to two
	 * digits: byte -1 gives "ff" and 0x0a gives "0a", so a 16-byte MD5 digest becomes 32 lowercase
	 * hex characters.
	 */
	static String convertToHexString(byte[] data){
		StringBuffer strBuffer = new StringBuffer();
		for(int i=0; i<data.length; i++){
		    String hex = Integer.toHexString(0xff & data[i]);
		    if(hex.length() == 1){
		        hex = '0' + hex;
		    }
		    strBuffer.append(hex);
		}
		return strBuffer.toString();
	}
	
	/**
	 * flag_new selects the just-downloaded libtestcpp_new.so, otherwise the installed
	 * libtestcpp.so; a missing file still yields a digest (of empty input) rather than null, so
	 * callers can compare it directly.
	 */
	public String getsomd5(boolean flag_new){
		messagedigest.reset();
		try{
			
			File dir = this.getDir("libs", MODE_PRIVATE);
			File libFile;
			if(flag_new){
				libFile = new File(dir,"libtestcpp_new.so");
			}
			else{
				libFile = new File(dir,"libtestcpp.so");
			}
			
			if(libFile.exists())
			{
				byte[] buf = new byte[1024];
				FileInputStream fin = new FileInputStream(libFile);
				int length = 0;
				// read returns -1 at end of file, which ends the loop.
				while((length = fin.read(buf)) > 0){
					messagedigest.update(buf, 0, length);
				}
				fin.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return convertToHexString(messagedigest.digest());
	}
	
	/**
	 * Created with the activity on the main thread, so the view updates below run there even
	 * though httpThread sends the messages.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg){
			switch(msg.what){
			case DOWNLOAD:
				// progress is written by the worker thread just before each DOWNLOAD message is
				// sent.
				progressHorizontal.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				Bundle bundle = msg.getData();
				progressHorizontal.setProgress(progress);		
				textview.setText("完成....");
				if(bundle.getString("operation").equals("getchannel")){
					decodeJSONObject(jsonobject);
					File dir = MoliMainActivity.this.getDir("libs", MODE_PRIVATE);
                    File libFile = new File(dir,"libtestcpp.so");
					// A null somd5 (no stored checksum) never matches, so a first install with a
					// positive server version counts as a mismatch.
					if(!getsomd5(false).equalsIgnoreCase(somd5) && (new_so_version>0))
						md5ok = false;
                    // Update when there is no installed library but the server offers one, when
                    // the server version is newer, or when the checksum failed; e.g. stored 3 and
                    // server 4 downloads, while stored 4, server 4 and a matching file launch the
                    // game.
                    if((!libFile.exists() && (new_so_version>0)) ||( new_so_version>so_version) || (!md5ok)){
                    	if(new_so_version>so_version)
                    		textview.setText("版本过低，最新资源加载中....");
                    	else if(!md5ok)
                    		textview.setText("最新资源加载中....");
                    	else
                    		textview.setText("最新资源加载中....");
                    	// sourl is null if the reply had no "sourl" key; the activity then stays
                    	// on this message and does not launch the game.
                    	if(sourl != null)
                    		new httpThread(sourl,"getso").start();
                    	else
                    		textview.setText("资源文件下载地址错误，无法更新....");
                    }
                    else{
                    	textview.setText("最新版本，不需要更新....");
                	    Intent intent = new Intent(MoliMainActivity.this, TestCpp.class);
                 	    MoliMainActivity.this.startActivity(intent);
                 	    MoliMainActivity.this.finish();
                    }				
				}
				else if(bundle.getString("operation").equals("getso")){	
					// arg2 is 2 when httpThread found a checksum mismatch or failed() reported an
					// error.
					if(msg.arg2 == 2){
						textview.setText("资源文件验证不匹配，尝试启动游戏中....");
						// leave the current library in place and discard the download
						File mismatchDir = MoliMainActivity.this.getDir("libs", MODE_PRIVATE);
						File mismatchFile = new File(mismatchDir,"libtestcpp_new.so");
						if(mismatchFile.exists())
							mismatchFile.delete();
						Intent mismatchIntent = new Intent(MoliMainActivity.this, TestCpp.class);
						MoliMainActivity.this.startActivity(mismatchIntent);
						MoliMainActivity.this.finish();
						return;
					}
					// keep the previous library as _old and move the download into place
					File dir = MoliMainActivity.this.getDir("libs", MODE_PRIVATE);
				    // Any existing _old file is removed first so the current library can be
				    // renamed onto that name.
				    File libFileold = new File(dir,"libtestcpp_old.so");
				    if(libFileold.exists())
				    	libFileold.delete();
					File libFile = new File(dir,"libtestcpp.so");
                    if(libFile.exists()){                       
                    	libFile.renameTo(new File(dir, "libtestcpp_old.so"));
                    }
                    File libFilenew = new File(dir,"libtestcpp_new.so");
					libFilenew.renameTo(new File(dir, "libtestcpp.so"));
					File newlibFile = new File(dir,"libtestcpp.so");
                    sofilepath = newlibFile.getAbsolutePath();
                    // Recording the new version and checksum lets the next startup's getSoVersion
                    // see this library as current.
                    setSoVersion(new_so_version, new_so_md5);
                    md5ok = true;
                    Intent intent = new Intent(MoliMainActivity.this, TestCpp.class);
                 	MoliMainActivity.this.startActivity(intent);
                 	MoliMainActivity.this.finish();
				}
			}
		}
	};
	
	/**
	 * Walks nested objects and arrays recursively and copies any leaf "version" or "md5" value at
	 * any depth into so_version and somd5, so later keys overwrite earlier ones. An array element
	 * that is not an object throws JSONException, which ends the whole walk.
	 */
	public static void decodeJSONObject2(JSONObject jsonobject) {  
        try {  
            for (Iterator<String> iterator = jsonobject.keys(); iterator.hasNext();) {  
                String jsonkey = iterator.next();  
                Object jsonvalue = jsonobject.get(jsonkey);  
                if (jsonvalue instanceof JSONObject) {  
                    JSONObject jo = (JSONObject) jsonvalue;  
                    if (jo.length() > 0) {  
                        decodeJSONObject2(jo);  
                    }  
                } else if (jsonvalue instanceof JSONArray) {  
                    JSONArray ja = (JSONArray) jsonvalue;  
                    for (int i = 0; i < ja.length(); i++) {  
                        JSONObject jo = ja.getJSONObject(i);  
                        decodeJSONObject2(jo);  
                    }  
                } else {  
                    System.out.println(jsonkey + "=" + jsonvalue.toString().trim());
                    if(jsonkey.equals("version")){
                    	// A non-numeric value throws NumberFormatException, which is not caught
                    	// here and reaches getSoVersion's catch.
                    	so_version = Integer.parseInt(jsonvalue.toString().trim());
                    }
                    else if(jsonkey.equals("md5")){
                    	somd5 = jsonvalue.toString().trim();
                    }
                }
            }  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
    }  
	
	/**
	 * On first run sojsonfile does not exist; the exception is caught, so so_version stays 0 and
	 * somd5 stays null.
	 */
	public void getSoVersion(){
		String pathfile = "sojsonfile";
		try{
			byte[] buf = new byte[1024];
			FileInputStream fin = this.openFileInput(pathfile);
			int length = 0;
			StringBuffer strbuf = new StringBuffer();
			while((length = fin.read(buf)) > 0){
				strbuf.append(new String(buf,0,length));
				}
			String ret = strbuf.toString();
			JSONObject jo = new JSONObject(ret);
			decodeJSONObject2(jo);
			// Reads the top-level version again, so that value wins over any nested one found by
			// the walk.
			so_version = jo.getInt("version");
			fin.close();
			}
		catch(Exception e){
			e.printStackTrace();
			}
	}
	
	/**
	 * Replaces the whole file with {"version":…,"md5":…}, which is the form getSoVersion and
	 * decodeJSONObject2 read back.
	 */
	public void setSoVersion(int version, String md5){
		String pathfile = "sojsonfile";
		JSONObject jo = new JSONObject();
		try{
			jo.put("version", version);
			jo.put("md5", md5);
			FileOutputStream fout = this.openFileOutput(pathfile, MODE_PRIVATE);
			fout.write(jo.toString().getBytes());
			fout.close();
			}
		catch(Exception e){
			e.printStackTrace();
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		
	    setContentView(R.layout.moli_main_activity);
	    
	    try{
			PackageManager packageManage = getPackageManager();
			String packageName = getPackageName();
			PackageInfo info = packageManage.getPackageInfo(packageName, 0);
			int apkversion = info.versionCode;
			getSoVersion();
			ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			String channelid = ai.applicationInfo.metaData.getString("com.snowfish.channelid");
			// The query carries the operation, the channel id from the activity's meta-data and
			// the APK versionCode.
			final String httpURL = "https://"+ SERVER_IP +"/cg_channel/crossgate/server/api/client.php?operation=getchannel&id=" + channelid + "&apkver=" + apkversion;
			progressHorizontal = (ProgressBar) findViewById(R.id.progressBar1);	
			textview = (TextView)findViewById(R.id.textView1);
			textview.setText("获取服务器信息....");
			progressHorizontal.setProgress(progress);
			File dir = this.getDir("libs", MODE_PRIVATE);
			File libFile = new File(dir,"libtestcpp.so");		
			sofilepath = libFile.getAbsolutePath();
			// Started only after the views are looked up, because the handler writes to
			// progressHorizontal and textview.
			new httpThread(httpURL,"getchannel").start();    
	    }
	    catch(PackageManager.NameNotFoundException e){
		    e.printStackTrace();
	    }
	}
	
	/**
	 * Same recursive walk as decodeJSONObject2, but it collects the server's "soversion", "sourl"
	 * and "somd5" keys into the new_* fields and sourl.
	 */
	public static void decodeJSONObject(JSONObject jsonobject) {  
        try {  
            for (Iterator<String> iterator = jsonobject.keys(); iterator.hasNext();) {  
                String jsonkey = iterator.next();  
                Object jsonvalue = jsonobject.get(jsonkey);  
                if (jsonvalue instanceof JSONObject) {  
                    JSONObject jo = (JSONObject) jsonvalue;  
                    if (jo.length() > 0) {  
                        decodeJSONObject(jo);  
                    }  
                } else if (jsonvalue instanceof JSONArray) {  
                    JSONArray ja = (JSONArray) jsonvalue;  
                    for (int i = 0; i < ja.length(); i++) {  
                        JSONObject jo = ja.getJSONObject(i);  
                        decodeJSONObject(jo);  
                    }  
                } else {  
                    System.out.println(jsonkey + "=" + jsonvalue.toString().trim());
                    if(jsonkey.equals("soversion")){
                    	new_so_version = Integer.parseInt(jsonvalue.toString().trim());
                    }
                    else if(jsonkey.equals("sourl")){
                    	sourl = jsonvalue.toString().trim();
                    }
                    else if(jsonkey.equals("somd5")){
                    	new_so_md5 = jsonvalue.toString().trim();
                    }
                }
            }  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
    }  
    
    // Fetches the URL; "getchannel" buffers the response as JSON, "getso" writes it to libtestcpp_new.so
    private class httpThread extends Thread {
    	String httpurl = null;
    	String operation = null;
    	public httpThread(String url, String mode){
    		this.httpurl = url;
    		this.operation = mode;
    	}
		@Override
		public void run() {
			URL url;
			try {
				url = new URL(this.httpurl);
			    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// With a known length, progress is count/length*100: after 1024 of 4096 bytes it
				// is 25.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				byte[] buf = new byte[1024];
				int numread = 0;
				int count = 0;
				StringBuffer strbuf = new StringBuffer();
				String ret;
				DataOutputStream dos = null;
				// For "getso" any stale libtestcpp_new.so is deleted and the body is streamed into
				// a fresh file.
				if(this.operation.equals("getso")){
				    File dir = MoliMainActivity.this.getDir("libs", MODE_PRIVATE);
				    File libFile = new File(dir,"libtestcpp_new.so");
				    if(libFile.exists())
				    	libFile.delete();
				    dos = new DataOutputStream(new FileOutputStream(libFile));	  
				}
				while(true){
					numread = is.read(buf);
					count += numread;
					progress =(int) (((float)count / length) * 100);
					Message msg = new Message();
					msg.what = DOWNLOAD;
					msg.arg1 = 0;
					msg.arg2 = 0;
					mHandler.sendMessage(msg);   
					// At end of stream a DOWNLOAD progress message has already gone out; the
					// finish message follows with operation and URL in its bundle.
					if(numread <= 0){
						msg = new Message();
						msg.what = DOWNLOAD_FINISH;
						msg.arg1 = 0;
						msg.arg2 = 0;
						Bundle bundle = new Bundle();
						bundle.putString("httpurl", this.httpurl);
						bundle.putString("operation", this.operation);
						msg.setData(bundle);
						if(this.operation.equals("getchannel")){
							ret = strbuf.toString();
						    // Parsed here, before the message is sent, so the handler finds
						    // jsonobject filled; a malformed body throws JSONException and goes to
						    // failed().
						    jsonobject = new JSONObject(ret);
					    }
						else if(this.operation.equals("getso")){
							dos.flush();		
							dos.close();
							// arg2 == 2 marks a checksum mismatch
							if(!getsomd5(true).equalsIgnoreCase(new_so_md5))
								msg.arg2 += 2;
						}			    
					    mHandler.sendMessage(msg);
					    break;
					}
					// Runs only for positive reads, after the end-of-stream check, so the
					// terminating -1 is never appended or written.
					if(this.operation.equals("getchannel"))
					    strbuf.append(new String(buf,0,numread));
					else if(this.operation.equals("getso")){
						dos.write(buf, 0, numread);
					}	
				}
			}
			
			catch (MalformedURLException e) {
				e.printStackTrace();
				failed();
			}
			catch(IOException e){
				e.printStackTrace();
				failed();
			}
			catch (JSONException e) {
				e.printStackTrace();
				failed();
			}
		}
		
		// No answer or a broken one: the game starts with the library it has (the bundled one
		// before any update), and a partial download is discarded as a mismatch
		private void failed(){
			// An empty object makes decodeJSONObject change nothing, and equal versions stop the
			// handler from treating the server version as newer.
			if(this.operation.equals("getchannel")){
				jsonobject = new JSONObject();
				new_so_version = so_version;
			}
			Message msg = new Message();
			msg.what = DOWNLOAD_FINISH;
			// For "getso" this routes the handler into its mismatch branch, which deletes the
			// partial libtestcpp_new.so and starts the game.
			msg.arg2 = 2;
			Bundle bundle = new Bundle();
			bundle.putString("httpurl", this.httpurl);
			bundle.putString("operation", this.operation);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
    }
}
