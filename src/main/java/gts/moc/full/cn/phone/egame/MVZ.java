/*
 * Hosts the game activity. It loads the native engine libraries, sets up payment, analytics and
 * networking in onCreate, and exposes static entry points that Cocos2dxMessages calls to start
 * purchases, read the card type or confirm a stock change. Each static entry point forwards
 * through s_MVZ or posts a Message to jnihandlerListener, so the purchase work runs on the main
 * thread that created that handler. A telecom purchase goes from buy to handler case 11 to
 * telecomPurchase. Its callbacks clear Cocos2dxMessages.mIsPause and answer the native side, and a
 * success also starts a 30-second cooldown counted down by MMPayTask. The statics are only usable
 * after onCreate has run.
 */
package gts.moc.full.cn.phone.egame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;

import com.mobclick.android.MobclickAgent;

import peldelin.AddOn.GTActivity;
import peldelin.AddOn.GTNetManager;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxMessages;

public class MVZ extends GTActivity{
	
	static{
        System.loadLibrary("cocosdenshion");
        System.loadLibrary("cocos2d");
        System.loadLibrary("gtsaddon");
        System.loadLibrary("game");      
    }
	
	private static final String APPID = "YOUR_MM_APP_ID";
	private static final String APPKEY = "YOUR_MM_APP_KEY";
	/**
	 * Receives the what 1 or 0 messages posted by setAdVisible; it is created in onCreate.
	 */
	protected static MyHandler seanhandler;
	public static boolean m_bShowAd;
	
	/**
	 * Holds the last tool alias taken from a case-11 message; telecom_paycode is set to the same
	 * value.
	 */
	public static String s_Order = "";
	public static String telecom_paycode = "";
	public static String unicom_paycode = "";
	public static String mm_paycode = "";  //for mm
	public static String cetstore_code = "";
	/**
	 * Holds the item index from the last buy call and stays -1 until then. The success callback
	 * reports the purchase to native code only when it is set.
	 */
	public static int mmIndex = -1;
	/**
	 * Set in onCreate; the static entry points forward to this instance and throw a
	 * NullPointerException if they are called before then.
	 */
	public static MVZ s_MVZ = null;

	
	private Context context = null; 

	/**
	 * Both arrays have nine entries and share the item index given to buy, which checks the index
	 * against mmPayCode and then reads telePayCode.
	 */
	public static  String[] mmPayCode = {"30000765920630","30000765920622","30000765920624","30000765920626","30000765920628","30000765920621","30000765920623","30000765920625","30000765920627"};
	public static  String[] telePayCode = {"TOOL7","TOOL2","TOOL4","TOOL5","TOOL13","TOOL1","TOOL3","TOOL6","TOOL14"}; 
	/**
	 * Looked up by estorePay; its four entries allow indices 0 to 3.
	 */
	public static  String[] cetPayCode ={"F699D4BBEE0610C5E0430100007F45D7","F699D4BBEE0310C5E0430100007F45D7","F699D4BBEE0410C5E0430100007F45D7","F699D4BBEE0510C5E0430100007F45D7"};
	
	public static  String[] businessCode = {"140410031890","140410031887","140410031888","140410031889"};
	public static  String[] PropsCode = {"904293794920130527113345483600018","904293794920130527113345483600015","904293794920130527113345483600016","904293794920130527113345483600017"};
	public static  String[] desc = {"新手礼包","1小袋宝石","1大袋宝石","1小箱宝石"};
	public static  String[] price = {"12","2","6","15"};
	private String appId = "YOUR_APP_ID";
	private String cpId = "YOUR_CP_ID";
	private String cpCode = "YOUR_CP_CODE";
	private String companyname = "示例工作室";
	private String companytel = "400 000 0000";
	private String gamename = "危机使命";
	private String uid = "";
	
	Format format = new SimpleDateFormat("yyyyMMddHHmmss");
	private String ordersn = null;
	
	/**
	 * Created in onCreate on the main thread, so every message the static entry points post to it
	 * is handled on that thread.
	 */
	static JniHandlerListener jnihandlerListener;
	private Toast toast = null;
	
	public static String code = null;
	
	/**
	 * Seconds left in the cooldown after a successful purchase. startMMPayTimer sets it to 30 and
	 * MMPayTask counts it down to 0, and handler case 11 refuses new purchases while it is above
	 * 0.
	 */
	public static int iLastPayTime = 0;
	public  Timer MMPayTimer;
	public static boolean bRecieveAd = false;
	public static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	public void initTelecomIAP(){
		EgamePay.init(this);
	}
	/**
	 * Static entry for Cocos2dxMessages cases 9000 and 7000; it forwards to the activity instance.
	 */
	public static void CTEstorePay(String appCode){
		s_MVZ.estorePay(appCode);
	}
	/**
	 * Parses the index, where a non-numeric string throws NumberFormatException. It stores the
	 * matching cetPayCode in code and posts it as message 9 under key appCode; an out-of-range
	 * index posts nothing.
	 */
	void estorePay(String appCode){
		Message msg = new Message();
		msg.what = 9;
		Bundle bundle = new Bundle();
		int index = Integer.valueOf(appCode);
		if(index >= 0 && index < cetPayCode.length){
			code = cetPayCode[index];
			bundle.putString("appCode", cetPayCode[index]);
			msg.setData(bundle);
			jnihandlerListener.sendMessage(msg);
		}
	}
    /**
     * The first tick comes after one second and each later one a second apart, so the counter
     * reaches 0 after 30 ticks and MMPayTask then cancels the timer.
     */
    public void startMMPayTimer(){
    	iLastPayTime = 30;
		MMPayTimer = new Timer();
		MMPayTimer.schedule(new MMPayTask(), 1000, 1000);	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this; 
		// EgamePay is initialised here so telecomPurchase can call EgamePay.pay later; onDestroy
		// calls EgamePay.exit.
		initTelecomIAP();
		// Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison;
		// the low-profile flag exists from API 14.
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		// Builds a 100-entry array in which only index 49 is 100 and every other entry stays 0,
		// then hands it to soundPlayer.setSfxLimited.
		float[] afTime = new float[100];
		for(int i = 0; i < 100; i++){
			if(i == 49)
				afTime[i] = 100.0f;
		}
		soundPlayer.setSfxLimited(afTime);
		GTNetManager netManager = new GTNetManager();
		netManager.init();
		GTNetManager.checkNotification();
		seanhandler = new MyHandler();
		m_bShowAd = false;
		MobclickAgent.updateOnlineConfig(this);
		// The handlers and s_MVZ must be set here before any static entry point is used.
		jnihandlerListener = new  JniHandlerListener();
		s_MVZ = this;
		// The Cocos2dxMessages constructor stores this activity as its context and sends the date
		// to native code.
		new Cocos2dxMessages(this);
	}
	/**
	 * Records the flag and posts what 1 to seanhandler when it is true, what 0 when it is false.
	 */
	public static void setAdVisible(boolean m_bHadRecieveAd){
		m_bShowAd = m_bHadRecieveAd;
		if(m_bHadRecieveAd)
			seanhandler.sendEmptyMessage(1);
		else
			seanhandler.sendEmptyMessage(0);
	}
	
	public class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EgamePay.exit(this);	
	}
	/**
	 * Static entry used by Cocos2dxMessages cases 10000 and 9000.
	 */
	public static int getMobileCardType(){
		return s_MVZ.getMobileType();
	}
	/**
	 * The result does not depend on the subscriber ID read here, so Cocos2dxMessages case 9000
	 * always takes its type-1 branch, which calls buy.
	 */
	public int getMobileType(){
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		
		// 1 = China Mobile, 2 = China Unicom, 3 = China Telecom; always reported as 1
		int type = 1; 
		
		Log.e("mobleType ",""+type);
		
		return type;
	}
	
	/**
	 * Static entry for Cocos2dxMessages cases 9000 and 8000.
	 */
	public static void lianTongBuy(int index){
		s_MVZ.unicomBuy(index);
	}
	
	public class JniHandlerListener extends Handler{

		/**
		 * Acts on what 11, a purchase request from buy, and what 12, a confirmation request from
		 * startConfirmPay.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("trace", "msg.what = "+msg.what);
		
			if(msg.what == 11){
				// While the cooldown runs, the request is refused. mIsPause is cleared so the game
				// can ask again, and a toast shows the seconds left, for example 20 after ten
				// ticks of the 30-second timer.
				if(iLastPayTime <= 0 ){
					
					
					s_Order = msg.getData().getString("id");
					telecom_paycode = s_Order;
					
					System.out.println("telecom_paycode="+telecom_paycode);
				
					telecomPurchase(telecom_paycode);
				}else{
					Cocos2dxMessages.mIsPause = false;
					Log.e("iLastPayTime", "iLastPayTime "+iLastPayTime);
					toast = Toast.makeText(MVZ.this,"上次订单还在处理中...请再等" + iLastPayTime + "秒", 1000);
					toast.show();
				}
			}
			if(msg.what == 12) confirmPay();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		EgameAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		EgameAgent.onResume(this);
	}


	/**
	 * Static entry for the type-1 branch of Cocos2dxMessages case 9000. For example "2" records
	 * mmIndex 2 and posts telePayCode[2] as what 11. A non-numeric string throws
	 * NumberFormatException, and an out-of-range index posts nothing.
	 */
	public static void buy(String pid){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		int index = Integer.valueOf(pid);
		mmIndex = index;
		System.out.print("mmindex = " + mmIndex);
		if(index >= 0 && index < mmPayCode.length){
			bundle.putString("id", telePayCode[index]);
			msg.setData(bundle);
			msg.what = 11;
			jnihandlerListener.sendMessage(msg);
		}
	}
	/**
	 * Reads the global setting with 0 as the default, so a missing value counts as off; case 9000
	 * skips the purchase when this returns true.
	 */
	public boolean isAirplaneModeOn(){
		final int modeIdx = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		return (modeIdx==1);
	}
	/**
	 * Each of the three callbacks clears Cocos2dxMessages.mIsPause and sends 9002 "back" to native
	 * code, so whatever the outcome another purchase can be started.
	 */
	public void telecomPurchase(String id){
		final HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("toolsAlias", id);
	
		final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		EgamePay.pay(context, payParams, new EgamePayListener() {
			@Override
			public void paySuccess(Map<String, String> params) {
				dialog.setMessage("支付成功");
				dialog.show();
				// On success the item index goes back to native code as 9000, and the price that
				// case 9000 saved in s_payMoney is logged through case 90002. The 30-second
				// cooldown then starts.
				if(mmIndex != -1){
					Cocos2dxMessages.SendMessgesS(9000, Integer.valueOf(mmIndex).toString()); 
					Cocos2dxMessages.GetMessageFromNativeHandle(90002,"Lenovo@"+Cocos2dxMessages.s_payMoney);
				}
					
				s_MVZ.startMMPayTimer();
				Cocos2dxMessages.mIsPause = false;
				Cocos2dxMessages.SendMessgesS(9002, "back");
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				dialog.setMessage("支付失败");
				dialog.show();
				Cocos2dxMessages.mIsPause = false;
				Cocos2dxMessages.SendMessgesS(9002, "back");
			}

			@Override
			public void payCancel(Map<String, String> params) {
				// A cancel shows no dialog but releases the purchase guard like the other
				// outcomes.
				Cocos2dxMessages.mIsPause = false;
				Cocos2dxMessages.SendMessgesS(9002, "back");
			}
		});
	}
	
	public static void myPay(){
		
		jnihandlerListener.sendEmptyMessage(1);
	}
	
	/**
	 * Runs on the Timer's own thread once a second; it decrements the shared counter, clamps it at
	 * 0 and cancels the timer.
	 */
	public class MMPayTask extends TimerTask{
		@Override
		public void run(){
			iLastPayTime--;
			if(iLastPayTime <= 0){
				iLastPayTime = 0;
				MMPayTimer.cancel();
			}
		}
	}
	
	public void startGfanPay(){
	}
	

	
	
	/**
	 * Posts what 10 to the JNI handler with the item index under key Index.
	 */
	public void unicomBuy(int index){
		Message msg = new Message();
		msg.what = 10;
		Bundle bundle = new Bundle();
		bundle.putInt("Index", index);
		msg.setData(bundle);
		jnihandlerListener.sendMessage(msg);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 100 with RESULT_OK carries a UCONTENT count. A positive count is sent to
		// native code as message 5; 0, a missing extra or any other result sends nothing.
		if (requestCode == 100) {
			if (Activity.RESULT_OK == resultCode && data != null) {
				Log.i("test", "ok-------------" + data.getIntExtra("UCONTENT", 0));
				int uCrystals = data.getIntExtra("UCONTENT", 0);
				if(uCrystals > 0){
					Cocos2dxMessages.SendMessgesI(5, uCrystals); 
				}
			} else {
				Log.i("test", "no-------------");
			}
		}
		
		if (data != null)
			data.getExtras();

		
	}
	
	static String cStock = "";
	/**
	 * Static entry for Cocos2dxMessages case 18. The content is stored in cStock before what 12 is
	 * posted, so confirmPay reads it on the main thread; a second call before that message is
	 * handled replaces the first content.
	 */
	public static void startConfirmPay(String content){
		cStock = content;
		jnihandlerListener.sendEmptyMessage(12);
	}
	
	/**
	 * Broadcasts the stored content under key stock, with op 1, to receivers of the
	 * gts8.shop.cn.ConfirmReceiver action.
	 */
	public void confirmPay(){
		int op = 1;
		Intent intentReciver = new Intent("gts8.shop.cn.ConfirmReceiver");
		Bundle bundle = new Bundle();
		bundle.putInt("op", op);
		bundle.putString("stock", cStock);
		intentReciver.putExtras(bundle);
		sendBroadcast(intentReciver);
	}
	

	

}
