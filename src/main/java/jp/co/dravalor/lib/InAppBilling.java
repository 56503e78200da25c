/*
 * Connects Unity game code to the Google Play in-app billing service (API version 3). Init binds
 * the service and keeps the binder in the static mBillingService. getPurchaseItems and
 * getOrderHistory query and consume purchases on the UI thread, and startBuy opens the nested
 * InAppBillingActivity to run the purchase screen. Every result goes back to Unity through
 * setSendMessage, which also remembers the last method name and value so sendMessageInfo can
 * resend them. Each operation first clears that pair, so an empty pair means no result has been
 * reported yet. Init has to run before the other calls, because it creates mOrderListed and starts
 * the binding.
 */
package jp.co.dravalor.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling{
    /**
     * Set in onServiceConnected and reset to null in onServiceDisconnected; every caller checks it
     * for null and reports or logs a service error instead of calling.
     */
    public static IInAppBillingService mBillingService = null;
    public static ServiceConnection mServiceConnection = null;
    /**
     * Collects raw purchase JSON strings across the pages of getOrderHistory; it is created on the
     * UI thread by Init, so getPurchaseItems and getOrderHistory need Init to have run first.
     */
    public ArrayList<String> mOrderListed;
    /**
     * Method name and value of the last message sent to Unity; each operation clears them to "" so
     * InAppBillingActivity.onDestroy can tell whether a result was reported.
     */
    public static String mSendMessageFunc = "";
    public static String mSendMessageValue = "";
    /**
     * Carries the product id from startBuy to InAppBillingActivity.onCreate, because the activity
     * is started by an intent with no extras.
     */
    public static String m_productId = "";
    /**
     * True only while a binder received in onServiceConnected is held.
     */
    public static boolean IsServiceConnect(){
        if(mBillingService != null){
            return true;
        }else{
        	return false;
        }
    }
    //ゲーム起動時にServiceConnection
	public void Init(){
	    Activity unityActivity = UnityPlayer.currentActivity;
        // The binder arrives later, in onServiceConnected, so calls made right after Init can
        // still find mBillingService null and report service_error.
        unityActivity.runOnUiThread(new Runnable() {
			public void run() {
		        Log.d("Unity", "Init");
		        mSendMessageFunc = "";
				mSendMessageValue = "";
		        mOrderListed = new ArrayList<String>();
		        mServiceConnection = new ServiceConnection() {
		            public void onServiceDisconnected(ComponentName name) {
		                mBillingService = null;
		                Log.d("Unity", "onServiceDisconnected");
		            }
		
		            public void onServiceConnected(ComponentName name, IBinder service) {
		                mBillingService = IInAppBillingService.Stub.asInterface(service);
			            Log.d("Unity", "onServiceConnected");
		            }
		        };
		
		        Intent myIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		        // bindService needs an explicit target, and setPackage restricts the bind action
		        // to the com.android.vending package.
		        myIntent.setPackage("com.android.vending");
		        unityActivity.bindService(myIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		    }
		});
	}

	//破棄
	public void Destroy(){
		mSendMessageFunc = "";
		mSendMessageValue = "";
		Log.d("Unity", "Destroy");
        // Unbinds only when Init has created a connection and an activity is still available.
        if (mServiceConnection != null) {
            if(UnityPlayer.currentActivity != null){
                // サービスを停止
            	Log.d("Unity", "unbindService");
            	UnityPlayer.currentActivity.unbindService(mServiceConnection);
            }
		}
	}
	//商品リスト取得
	public void getPurchaseItems(final String itemString){
		mSendMessageFunc = "";
		mSendMessageValue = "";
        mOrderListed.clear();
	    Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
			public void run() {
		        Log.d("Unity", "getPurchaseItems");
				ArrayList<String> skuList = new ArrayList<String>();
				
				// itemString is a ';'-separated list of SKUs: "gem_100;gem_500" puts two entries
				// in ITEM_ID_LIST, and an empty string gives one empty SKU.
				String[] itemIds = itemString.split(";");
				int num;
				for(num = 0; num < itemIds.length; num++){
					skuList.add(itemIds[num]);
					Log.d("Unity", "itemIds:" + itemIds[num]);
				}
			    Bundle querySkus = new Bundle();
			    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			    if(mBillingService != null) {
			        try {
			                    	// APIversion3は getSkuDetailsを用いて直接Skuを取得
			                        Bundle skuDetails = mBillingService.getSkuDetails(3, unityActivity.getPackageName(), "inapp", querySkus);
			                        // RESPONSE_CODE 0 means success; any other code goes to Unity
			                        // as _onBILLING_RESPONSE_NG, with the code as the value.
			                        int response = skuDetails.getInt("RESPONSE_CODE");
			                        Log.d("Unity", "response:" + response);
			                        if (response == 0) {//問題なく処理された
			                            Log.d("Unity", "BILLING_RESPONSE_RESULT_OK");
			                            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

			                            Log.d("Unity", "count:" + responseList.size());
			                            // flag is true only before the first product, so
			                            // separators go between products and never in front of the
			                            // first one.
			                            boolean flag = true; 
			                            String data = "";
			                            for (String thisResponse : responseList) {
			                                //ここはJSONを使う
				                            JSONObject jobject = new JSONObject(thisResponse);
				                            // getString throws JSONException when a key is absent,
				                            // which drops the whole list and reports "json_error"
				                            // instead of a partial result.
				                            final String productId = jobject.getString("productId");
				                            
				                            final String type = jobject.getString("type");
				                            final String price = jobject.getString("price");
				                            final String price_amount_micros = jobject.getString("price_amount_micros");
				                            
				                            final String price_currency_code = jobject.getString("price_currency_code");
				                            
				                            final String title = jobject.getString("title");
				                            final String description = jobject.getString("description");
				                            
			                            	
			                            	// Each product adds five fields,
			                            	// productId;title;description;price;price_amount_micros,
			                            	// so two products give ten fields, for example
			                            	// "a;T1;D1;¥120;120000000;b;T2;D2;¥240;240000000".
			                            	if(flag == false){
			                            		data += ";";
						    				}
			                            	data += productId;
			                            	data += ";";
			                            	data += title;
			                            	data += ";";
			                            	data += description;
			                            	data += ";";
			                            	data += price;
			                            	data += ";";
			                            	data += price_amount_micros;
				                            flag = false;
			                            }
			                            // An OK response with an empty DETAILS_LIST is reported as
			                            // an error, not as an empty success.
			                            if(responseList.size() > 0){
			                            	setLogAndSendMessage("BILLING_RESPONSE_OK", data, true);
			                            }else{
			                            	setLogAndSendMessage("BILLING_SERVICE_ERROR", "List_size_none", true);
			                            }
			                        }else{
			                            setRequestCodeErrorLogAndSendMessage("BILLING_RESPONSE_NG", "", response, true);
			                        }
			        } catch (RemoteException e) {
			        	setLogAndSendMessage("BILLING_SERVICE_ERROR", "remote_error", true);
			            e.printStackTrace();
			        } catch (JSONException e) {
			        	setLogAndSendMessage("BILLING_SERVICE_ERROR", "json_error", true);
			            e.printStackTrace();
			        }
			    } else {
			    	setLogAndSendMessage("BILLING_SERVICE_ERROR", "service_error", true);
			    }
			}
		  });
	}

	//購入済みでconsumeしていないものをconsumeする
	public void getOrderHistory(final String token){
		// token is the continuation token for the next page of owned purchases; null asks for the
		// first page.
		mSendMessageFunc = "";
		mSendMessageValue = "";
	    Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("Unity", "getOrderHistory");
			    if(mBillingService != null) {
			        try {
			            Bundle ownedItems = mBillingService.getPurchases(3, unityActivity.getPackageName(), "inapp", token);
			            int response = ownedItems.getInt("RESPONSE_CODE");
			            Log.d("Unity", "response:" + response);
			            if (response == 0) {
			                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			                String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

			                // Each page's purchase JSON is appended, so once the last page arrives
			                // the list holds the purchases of every page.
			                for (int i = 0; i < purchaseDataList.size(); ++i) {
			                    String purchaseData = purchaseDataList.get(i);
			                    String sku = ownedSkus.get(i);
			                    mOrderListed.add(purchaseData);
			                }

			                // if continuationToken != null, call getPurchases again
			                // and pass in the token to retrieve more items
			                if (continuationToken != null) {
			                	// On the UI thread, runOnUiThread runs the new runnable
			                	// immediately, so pages are fetched by synchronous recursion and
			                	// only the deepest call, the one with no further token, consumes.
			                	getOrderHistory(continuationToken);
			                } else {
			                    //JSON値取得
			                	for(int i = 0;i<mOrderListed.size();i++) {
			                		String purchasedData = mOrderListed.get(i);
			                		// Keys that are missing or JSON null stay ""; of the four
			                		// fields read, only purchaseToken is passed to
			                		// consumePurchase.
			                		JSONObject tmp = new JSONObject(purchasedData);
			                    	String orderId = "";
			                    	if(! tmp.isNull("orderId")){
			                    		orderId = tmp.getString("orderId");
			                    	}
			                    	String productId = "";
			                    	if(! tmp.isNull("productId")){
			                    		productId = tmp.getString("productId");
			                    	}
			                    	String purchaseState = "";
			                    	if(! tmp.isNull("purchaseState")){
			                    		purchaseState = tmp.getString("purchaseState");
			                    	}
			                    	String purchaseToken = "";
			                    	if(! tmp.isNull("purchaseToken")){
			                    		purchaseToken = tmp.getString("purchaseToken");
			                    	}
			    					
			        				// Consuming each owned purchase lets it be bought again; the
			        				// result is only logged and nothing is sent to Unity.
			        				int consumeResponse = mBillingService.consumePurchase(3
			        				, unityActivity.getPackageName()
			        				, purchaseToken);
			        				if (consumeResponse == 0) {
			        					Log.d("Unity", "OK coms");
			        				} else {
			        					Log.d("Unity", "error response");
			        				}
			                	}
			                	// Cleared after the consume pass so the next history request
			                	// starts with an empty list.
			                	mOrderListed.clear();
			                }
			            } else {
			                Log.d("Unity", "error response");
			            }
			        } catch (RemoteException e) {
			            Log.d("Unity", "error RemoteException");
			            e.printStackTrace();
			        } catch (JSONException e) {
			            Log.d("Unity", "error JSONException");
			            e.printStackTrace();
			        }
			    } else {
			        Log.d("Unity", "none service");
			    }
			}
		});
	}
	//購入開始
	public void startBuy(final String productId){
		mSendMessageFunc = "";
		mSendMessageValue = "";
		m_productId = productId;
	    Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("Unity", "begin startBuy");
                // The application context is normally not an Activity, so the else branch runs,
                // and FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity
                // context.
                Context con = unityActivity.getApplicationContext();
                Intent intent = new Intent(con, InAppBillingActivity.class);
                if (con instanceof Activity) {
                    Log.d("Unity", "instanceof");
                    Activity activity = (Activity) con;
                    activity.startActivity(intent);
                }else{
                    Log.d("Unity", "not instanceof");
                	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	Log.d("Unity", "setFlags");
                	con.startActivity(intent);
                	Log.d("Unity", "startActivity");
                }
		    }
		});
	}
	
    /*
     * InAppBillingActivity
     */
    public static class InAppBillingActivity extends Activity {
        Intent intent = getIntent();
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Log.d("Unity", "InAppBillingActivity onCreate");
            super.onCreate(savedInstanceState);

            // The buy flow starts straight from onCreate; no layout is set, and the activity stays
            // open to receive onActivityResult from the purchase screen.
            String productId = m_productId;
            mSendMessageFunc = "";
            mSendMessageValue = "";
            buy(productId);
        }
        @Override
        protected void onStart(){
            Log.d("Unity", "InAppBillingActivity onStart");
            super.onStart();
        }
        @Override
        protected void onResume(){
            Log.d("Unity", "InAppBillingActivity onResume");
            super.onResume();
        }
        @Override
        protected void onPause(){
            Log.d("Unity", "InAppBillingActivity onPause");
            super.onPause();
        }
        @Override
        protected void onRestart(){
            Log.d("Unity", "InAppBillingActivity onRestart");
            super.onRestart();
        }
        @Override
        protected void onStop(){
            Log.d("Unity", "InAppBillingActivity onStop");
            super.onStop();
        }
        @Override
        protected void onDestroy(){
            Log.d("Unity", "InAppBillingActivity onDestroy");
            // Every result path in buy and onActivityResult sets both values through
            // setSendMessage before finish(), so an empty pair here means the activity is closing
            // without a result, and Unity gets _onBILLING_ACTIVITY_DESTROY_ERROR.
            if("" == mSendMessageFunc || "" == mSendMessageValue){
                Log.d("Unity", "InAppBillingActivity activity_error");
                setLogAndSendMessage("BILLING_ACTIVITY_DESTROY_ERROR", "activity_error", false);
            }
            super.onDestroy();
        }

        public void buy(final String productId){
            Log.d("Unity", "buy");
            // Reads the static binder into a local once, so the null check and the call use the
            // same object.
            IInAppBillingService billingService = mBillingService;
            if(billingService != null){
            	Log.d("Unity", "billingService OK");
                try{
                	// The developer payload is the empty string; response 0 means the bundle holds
                	// a BUY_INTENT PendingIntent.
                	Bundle buy_intent_bundle = billingService.getBuyIntent(3, getPackageName(), productId,
                            "inapp", "");
                    int response = buy_intent_bundle.getInt("RESPONSE_CODE");
                	if( response == 0 ){
                		Log.d("Unity", "BILLING_RESPONSE_RESULT_OK");
                		PendingIntent pending_intent = buy_intent_bundle.getParcelable("BUY_INTENT");
                		Log.d("Unity", "startIntentSenderForResult");
                		// onActivityResult checks request code 1001 to recognise this purchase
                		// flow.
                		this.startIntentSenderForResult(pending_intent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                		// The purchase flow has been started...
                	} else {
                		Log.d("Unity", "BILLING_RESPONSE_NG:" + response);
                		// For response 7 this sends _onBILLING_RESPONSE_NG_BUY with the value "7".
                		setRequestCodeErrorLogAndSendMessage("BILLING_RESPONSE_NG", "_BUY", response, false);
                		// Each failure path reports first and then finishes, so the remembered
                		// pair is already set when onDestroy checks it.
                		finish();//受け付けなかったので無駄にしない
                	}
                } catch (RemoteException e) {
                	setLogAndSendMessage("BILLING_SERVICE_ERROR_BUY", "remote_error", false);
                	e.printStackTrace();
                	finish();//受け付けなかったので無駄にしない
                } catch (IntentSender.SendIntentException e) {
                	setLogAndSendMessage("BILLING_SERVICE_ERROR_BUY", "send_error", false);
                	e.printStackTrace();
                	finish();//受け付けなかったので無駄にしない
                }
            }else{
                setLogAndSendMessage("BILLING_SERVICE_ERROR_BUY", "service_error", false);
                finish();//受け付けなかったので無駄にしない
            }
        }
    
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data){
            Log.d("Unity", "InAppBillingActivity onActivityResult");
            Log.d("Unity", "requestCode:" + requestCode);
            Log.d("Unity", "requestCode:" + resultCode);
        	// The response code, the purchase JSON and its signature are read from the returned
        	// extras before the request code is checked.
        	int response = data.getExtras().getInt("RESPONSE_CODE");
        	String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        	String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        	Log.d("Unity", "RESPONSE_CODE:" + response);
        	if(requestCode == 1001){
        		if( resultCode == Activity.RESULT_OK){
        			if(response == 0){
        				// A null purchase or signature becomes "", so dataStr always has the form
        				// "<purchase JSON>;<signature>", and is ";" when both are missing.
        				if(purchaseData == null)purchaseData = "";
        				if(dataSignature == null)dataSignature = "";
                		String dataStr = purchaseData + ";" + dataSignature;
                		
        		        try{
        		        	// MODE_PRIVATE without append replaces the app-private file
        		        	// "_InAppPurchase" with the latest purchase; a failed write is only
        		        	// logged, and the message below is still sent.
        		        	final OutputStream outStream = this.openFileOutput("_InAppPurchase", MODE_PRIVATE);
        		        	final PrintWriter writer = new PrintWriter(new OutputStreamWriter(outStream, "UTF-8"));
        		        	writer.append(dataStr);
        		        	writer.close();
        		        	final String userDir = System.getProperty("user.dir");
							Log.d("Unity", "writer OK");
        		        	Log.d("Unity", "user.dir:" + userDir);
        		        }catch(FileNotFoundException e){
        		        	e.printStackTrace();
        		        	Log.d("Unity", "BILLING_FILE_NOT_FOUND");
        		        }catch(UnsupportedEncodingException e){
        		        	e.printStackTrace();
        		        	Log.d("Unity", "BILLING_UNSUPPORT_ENCODE");
        		        }
        		        
                		
                		// Unity receives _onBILLING_RESPONSE_OK_CONS with the same
                		// "<JSON>;<signature>" string that was written to the file.
                		setLogAndSendMessage("BILLING_RESPONSE_OK_CONS", dataStr, false);
            			this.finish();
        			}else{
        				Log.d("Unity", "処理失敗 BILLING_RESPONSE_NG:" + response);
        				setRequestCodeErrorLogAndSendMessage("BILLING_RESPONSE_NG", "_RES", response, false);
            			this.finish();
        			}
        		}else if(resultCode == Activity.RESULT_CANCELED) {
        			//error_response
        			Log.d("Unity", "キャンセル BILLING_SERVICE_ERROR_RES:" + response);
        			// The value carries the result code; RESULT_CANCELED is 0, so it reads
        			// "result_cancel_error:0".
        			setLogAndSendMessage("BILLING_SERVICE_ERROR_RES", "result_cancel_error:" + resultCode, false);
        			this.finish();
        		}else{
        			Log.d("Unity", "それ以外 BILLING_SERVICE_ERROR_RES:" + response);
        			setLogAndSendMessage("BILLING_SERVICE_ERROR_RES", "result_else_error:" + resultCode, false);
        			this.finish();
        		}
        	}else{
        		//error_response
    			Log.d("Unity", "課金決済処理ではない BILLING_SERVICE_ERROR_RES:" + response);
    			// Any request code other than 1001 is reported as "result_none_error:" followed by
    			// that code.
    			setLogAndSendMessage("BILLING_SERVICE_ERROR_RES", "result_none_error:" + requestCode, false);
    			this.finish();
        	}
        }
    }//InAppBillingActivity
    
	//Log表示とメッセージを返す
    public static void setLogAndSendMessage(String sendFunc, String value, boolean isImportant){
    	Log.d("Unity", sendFunc);
    	// Adds "_on" in front to form the Unity method name, so "BILLING_SERVICE_ERROR" becomes
    	// "_onBILLING_SERVICE_ERROR".
    	setSendMessage("_on" + sendFunc, value, isImportant);
    }
    //メッセージを返す
	public static void setSendMessage(String sendFunc, String value, boolean isImportant) {
    	Log.d("Unity", sendFunc);
		mSendMessageFunc = sendFunc;
		mSendMessageValue = value;
    	// The pair is stored before sending so sendMessageInfo can repeat it and
    	// InAppBillingActivity.onDestroy can see that a result went out; UnitySendMessage targets
    	// the GameObject named "_InAppPurchase".
    	UnityPlayer.UnitySendMessage("_InAppPurchase", sendFunc, value);
	}
	//最後に保持したメッセージを再送する
	public static void sendMessageInfo() {
		Log.d("Unity", "sendMessageInfo::" + mSendMessageFunc + ":" + mSendMessageValue);
		// Resends whatever pair was stored last, which is the empty pair if no result has been
		// sent since the last operation started.
		UnityPlayer.UnitySendMessage("_InAppPurchase", mSendMessageFunc, mSendMessageValue);
	}
	//エラー名にレスポンスコードを添えてメッセージを返す
	public static void setRequestCodeErrorLogAndSendMessage(String errorFunc, String addFunctionStr, int responseCode,
			boolean isImportant) {
		// Joins the two name parts and sends the response code as text: ("BILLING_RESPONSE_NG",
		// "_RES", 6) gives method _onBILLING_RESPONSE_NG_RES and value "6".
		String errorLog = errorFunc + addFunctionStr;
		setLogAndSendMessage(errorLog, String.valueOf(responseCode), isImportant);
	}
}
