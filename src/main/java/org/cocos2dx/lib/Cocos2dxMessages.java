/*
 * Bridges Java and the native game. The two native methods send a type code with a string or an
 * int to native code, and GetMessageFromNativeHandle dispatches native requests by code to
 * intents, analytics events, cloud save, exchange codes, payment logging and the purchase entry
 * points in MVZ. All fields are static and shared. The constructor, called from MVZ.onCreate, must
 * run first because it sets mContext and the helper objects the cases use. The mIsPause flag
 * allows one purchase at a time: the purchase cases set it, and the payment callbacks in MVZ clear
 * it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.mobclick.android.MobclickAgent;

import gts.exchangecode.ExchangeCode;
import gts.exchangecode.LtvNetManager;
import gts.gtscloud.CloudSave;
import gts.moc.full.cn.phone.egame.MVZ;
import gts.moc.full.cn.phone.egame.R;

import peldelin.AddOn.GTActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class  Cocos2dxMessages {
	private static native void SendMessageToNativeS(int type, String content);
    private static native void SendMessageToNativeI(int type, int content);
	/**
	 * Stores the context used by every intent case, sends today's date to native code as type
	 * 2000, and creates the cloud-save, exchange-code and logging helpers.
	 */
	public Cocos2dxMessages(Context context){
		mContext = context;
		SendMessgesI(2000, getDay());
		sCSave = new CloudSave();
		s_ExchangeCode = new ExchangeCode();
		s_LtvNetManager = new LtvNetManager();
		s_LtvNetManager.init(context);
	}
	
	public static Context mContext;
	public static CloudSave sCSave;
	public static LtvNetManager s_LtvNetManager;
	/**
	 * True while a purchase is in progress; the purchase cases return 0 at once while it is set.
	 */
	public static boolean mIsPause = false;
	/**
	 * Makes case 90003 send the login record only once per process.
	 */
	public static boolean s_isLogintoServer = false;
	public static ExchangeCode s_ExchangeCode;
	/**
	 * Price text from the latest case 9000 message, read by MVZ when a payment succeeds.
	 */
	public static String s_payMoney = "";
	/**
	 * Packs the local date into an int as yyyymmdd. MONTH is zero-based, so 1 is added; month 3
	 * and day 5 become "03" and "05", giving the year times 10000 plus 305. The eight digits fit
	 * in an int.
	 */
	public int getDay(){
		long time = System.currentTimeMillis();
		Calendar mCalendar= Calendar.getInstance();
		mCalendar.setTimeInMillis(time);
		int mYear = mCalendar.get(Calendar.YEAR);
		int mMonth = mCalendar.get(Calendar.MONTH)+1;
		String smonth;
		if(mMonth < 10){
			smonth = "0" + mMonth;
		}else{
			smonth = mMonth + "";
		}
		int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		String sday;
		if(mDay < 10){
			sday = "0" + mDay;
		}else{
			sday = mDay + "";
		}
		
		String re = "" + mYear + smonth + sday;
		return Integer.parseInt(re);
	}
	public static void SendMessgesS(int type, String content){
		SendMessageToNativeS(type,content);
	}
	
	public static void SendMessgesI(int type, int content){
		System.out.println("--------time:" + content);
		SendMessageToNativeI(type,content);
	}
	
	/**
	 * Returns 0 for every code except 10000, which returns the card type; a code with no case does
	 * nothing.
	 */
	public static int GetMessageFromNativeHandle(int msg,String content){
		switch(msg){
		case 1:
			
			// Opens the URI in content with whatever app handles it; startActivity throws
			// ActivityNotFoundException if none does.
			Intent i = new Intent(Intent.ACTION_VIEW);  
            i.setData(Uri.parse(content));  
            mContext.startActivity(i);  
			
			break;
			
		case 2:
			
			((Cocos2dxActivity)mContext).finish();
			android.os.Process.killProcess(android.os.Process.myPid()); 
			
			break;
			
		case 3:
			content.equals("mainScene");
			
			break;
			
		case 5:
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);   
			shareIntent.setType("text/plain");                                     
			// Shares text containing the app name and the device model.
			shareIntent.putExtra(Intent.EXTRA_TEXT, "我正在玩 # "+mContext.getString(R.string.app_name)+" # 官方中文版， 在我的手机"  +Build.MODEL+ "上 ，大家一起来PK吧，欢迎下载 http://download.example/mvz_cn/upload/apk/mvz.apk" );   
			mContext.startActivity(shareIntent);                   
			
			break;
			
		case 6:
			Intent i2 = new Intent(Intent.ACTION_VIEW);  
            // Opens the store page for this package name.
            i2.setData(Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName())
            		);  
        mContext.startActivity(i2);  
        break;
        
		case 600:
			Intent i600 = new Intent(Intent.ACTION_VIEW);  
            i600.setData(Uri.parse("http://www.studio.example/")
            		);  
        mContext.startActivity(i600);  
        break;
        
		case 200:
			Intent shareIntent200 = new Intent(android.content.Intent.ACTION_SEND);   
			shareIntent200.setType("text/plain");                                     
			shareIntent200.putExtra(Intent.EXTRA_TEXT, "我正在玩 # 危机使命 # 官方中文版 ，大家一起来PK吧，欢迎下载! http://download.example/mvz_cn/upload/apk/mvz.apk" );   
			mContext.startActivity(shareIntent200); 
			break;
			
		case 400:
			try {  
                // If getting or starting the launch intent throws, the catch opens a web page
                // instead.
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.egame");  
                mContext.startActivity(intent);  
            } catch (Exception e) {  
            	Intent intent = new Intent(Intent.ACTION_VIEW); 
            	intent.setData(Uri.parse("http://play.cn/")); 
            	mContext.startActivity(intent); 
            }
			break;
			
		case 500:
			// Sends the version name back as type 500; if the lookup fails, the text is just
			// "Version " with nothing after it.
			String versionName = "";
			try {
				PackageManager pm = mContext.getPackageManager();  
				PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
				versionName = pi.versionName; 
			}catch (Exception e) {
				Log.e("VersionInfo", "Exception", e);
			}

			SendMessgesS(500, "Version " + versionName); 
			
			break;
			
		case 666:
			Intent i666 = new Intent(Intent.ACTION_VIEW);
			i666.setData(Uri.parse(content));
			mContext.startActivity(i666);

			break;
			
		case 17:
			/* Message Example:
			 * GetMessageFromNativeHandle(17, "get item"); 
			 * GetMessageFromNativeHandle(17, "purchase,money,799"); 
			 * GetMessageFromNativeHandle(17, "purchase,money,599,item,yellowdancer"); 
			*/
			doUMeng(content);
			break;
			
		case 18:
			Log.i("test", "content = " + content);
			MVZ.startConfirmPay(content);
			break;
			
		case 110:
			Log.i("test", "tapjoy = " + content);
			break;
			
		case 111:
			Log.i("test", "content = " + content);
			MVZ.myPay();
			break;
			
		case 90000:
			// Content is "code@channel"; without an @, reading tempE[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] tempE = content.split("@");
			String exchangeCode = tempE[0];
			String channelId = tempE[1];
			s_ExchangeCode.exchange(exchangeCode, channelId);
			break;
			
		case 90001:
			Log.e("GetMessageFromNativeHandle", content);
			s_ExchangeCode.paymentOutlet(content);
			break;
			
		case 90002:
			// Content is "action@money", and only the money part is used. It is parsed as a float,
			// where a non-number throws NumberFormatException, and posted to the pay log on the
			// server named by GTActivity.scServerAddress.
			String[] tempP = content.split("@");
			String actionid = tempP[0];
			String money = tempP[1];
			float mMoney = Float.valueOf(money);
			s_LtvNetManager.payInfo("http://" + GTActivity.scServerAddress + "/moc_mm_log/server/pay.php", mMoney);
			break;
		case 90003:
			
			if(s_isLogintoServer) return 0;
			s_isLogintoServer = true;
			s_LtvNetManager.loginInfo("http://" + GTActivity.scServerAddress + "/moc_mm_log/server/login.php");
			break;
		
		case 10000:
			return MVZ.getMobileCardType();
			
			
		case 9000:
			// Content is "index@price". For example "2@6" keeps "6" in s_payMoney and routes index
			// "2" by card type; fewer than two parts returns 0.
			String[] temps = content.split("@");
			if(temps.length < 2) return 0;
			String telepriceIndex = temps[0];
			s_payMoney = temps[1]; 
			int mobleType = MVZ.getMobileCardType();
			
			if(mobleType == TEL_TYPE_CHINA_MOBILE){
				// Type 1 sets mIsPause only when airplane mode is off, so in airplane mode nothing
				// starts and a later request is not blocked.
				if(mIsPause) return 0;
				if(!MVZ.s_MVZ.isAirplaneModeOn()){
					mIsPause = true;
					MVZ.buy(telepriceIndex);
				}
				
			}else if(mobleType == TEL_TYPE_CHINA_UNICOM){
				if(mIsPause) return 0;
				mIsPause = true;
				int unipriceIndex = Integer.valueOf(telepriceIndex);
				MVZ.lianTongBuy(unipriceIndex);
			}else if(mobleType == TEL_TYPE_CHINA_TELECOM){
				if(mIsPause) return 0;
				mIsPause = true;
				MVZ.CTEstorePay(telepriceIndex);
			}
			break;
			
		// Cases 8000 and 7000 skip the card-type check and call the unicom or estore path
		// directly, under the same mIsPause guard.
		case 8000:
			if(mIsPause) return 0;
			mIsPause = true;
			int priceIndex = Integer.valueOf(content);
			MVZ.lianTongBuy(priceIndex);
			break;
		case 7000:
			if(mIsPause) return 0;
			mIsPause = true;
			MVZ.CTEstorePay(content);
			break;
			
		case 10001:
			// Sets the shared cloud-save id before restoring; case 10002 does the same before
			// postFile.
			CloudSave.myId = content; 
			sCSave.doRestore();
			System.out.println("--------10000://\u00bb\u00b9\u00d4\u00ad-----------" + content);
			break;
			
		case 10002:
			CloudSave.myId = content; 
			sCSave.postFile();
			System.out.println("--------10000://\u00b1\u00b8\u00b7\u00dd-----------" + content);
			break;
			
		}	
		
		return 0;
	}
	
	
	
	private static void doUMeng(String content){
		
		// One field sends a plain event and two send an event with a second value. More fields
		// send the pairs after the event id as a map: "purchase,money,599,item,yellowdancer" has 5
		// fields, so (5-1)/2 = 2 pairs, money=599 and item=yellowdancer. With an even count above
		// 2, the last field is dropped.
		String[] params = content.split(",");
		if(params.length == 1){
			MobclickAgent.onEvent(mContext, params[0]);
		}else if(params.length == 2){
			MobclickAgent.onEvent(mContext, params[0], params[1]);
		}else{
			Map<String, String> purchase = new HashMap<String, String>();
			for(int i = 0; i < (params.length - 1)/2; i++){
				 purchase.put(params[i*2 + 1], params[i*2 + 2]);
			}
			MobclickAgent.onEvent(mContext, params[0], purchase);
		}
	}
	/**
	 * Card-type codes compared with MVZ.getMobileCardType in case 9000.
	 */
	private final static int	TEL_TYPE_CHINA_MOBILE						= 1;
	private final static int	TEL_TYPE_CHINA_UNICOM						= 2;
	private final static int	TEL_TYPE_CHINA_TELECOM						= 3;
}
