/*
 * Bridges a Unity game to Android through a static singleton that holds a Context. Init creates
 * the instance, and get returns it, or null if Init has not run. The instance sends JSON events to
 * a Unity object, starts APK update downloads through Updater, and reports download progress and
 * memory use. It also reads values from the manifest's meta-data. The error toasts cast the stored
 * Context to Activity, so the Context given to Init must be an Activity for those paths to work.
 */
package com.fensavio;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.fensavio.autoapkupdater.Updater;
import com.fensavio.autoapkupdater.UpdaterConfig;
import com.fensavio.tssqwhc.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class TDSDK {

	// TDSDK本身的Instance
	private static TDSDK instance = null;
	private String LOG_TAG = "TDSDK";
	
	// Context
	private Context context;
	private TDSDK(Context context) {
		this.context = context;
	}
	
	/** 初始化TDSDK内部参数 */
	public static void Init(Context context) {
		// Each call replaces the existing instance and the Context it holds.
		instance = new TDSDK(context); 
	}

	/** 获取TDSDK使用权利 */
	public static TDSDK get() {
		return instance;
	}

	/**
	 * SDK向游戏侧集合发送一条无参数的消息
	 * 
	 * @param eventName
	 *            无参数的消息名字
	 * @param exceptionToast
	 *            当抛出异常后，需要显示给用户提示
	 */
	public boolean sendNoParamsMessageToGameClient(String eventName,
			String msgAsParams, String exceptionToast) {
		// Sends {"EventName": eventName, "EventParams": {"Msg": msgAsParams}} to the
		// SDKEventReceiver method of the Unity GameObject named MonoObject.
		try {
			JSONObject msg = new JSONObject();
			JSONObject param = new JSONObject();
			param.put("Msg", msgAsParams);
			msg.put("EventName", eventName);
			msg.put("EventParams", param);
			UnityPlayer.UnitySendMessage("MonoObject",
					"SDKEventReceiver", msg.toString());
			// true means only that the message was handed to UnitySendMessage.
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			toast(exceptionToast);
			return false;
		}
	}

	/**
	 * 自动下载和安装 适用于Unity，传递的参数为Json字符串
	 * 
	 * @param jsonParams
	 * 
	 */
	public void autoDownloadAndInstallNewApk(String jsonParams) {
		try {
			// All three keys are required; bad JSON or a missing key throws, and the catch below
			// shows a toast.
			JSONObject jsonParamsObj = new JSONObject(jsonParams);
			boolean allowUseMobileNetwork = jsonParamsObj
					.getBoolean("allowUseMobileNetwork");
			String newApkURL = jsonParamsObj.getString("newApkURL");
			String newApkVersion = jsonParamsObj.getString("newApkVersion");
			// 3：允许移动网络和WiFi，2：仅WiFi
			int networkType = allowUseMobileNetwork ? 3 : 2;

			UpdaterConfig config = new UpdaterConfig.Builder(context)
					.setTitle(context.getResources().getString(R.string.app_name))
					.setDescription("正在下载最新的游戏安装包，版本号：" + newApkVersion)
					.setFileUrl(newApkURL).setCanMediaScanner(true)
					.setAllowedNetworkTypes(networkType).build();
			// The title comes from app_name, and the description ends with the version taken from
			// the JSON.
			Updater.get().showLog(true).download(config);
		} catch (Exception e) {
			e.printStackTrace();
			toast("执行下载新的Apk安装包时发生异常");
		}
	}

	/** 获取正在自动升级游戏的下载进度情况 */
	public int[] getBytesAndStatus() {
		// Delegates to Updater, which defines what the returned array means.
		return Updater.get().getBytesAndStatus(context.getApplicationContext());
	}

	/**
	 * 获取当前游戏进程使用的内存 返回int数组，数组长度为2，(第一个是已使用的内存，第二个为设备可用内存) 单位都是MB
	 */
	public int[] getCurrentMemoryInfo() {
		int[] mem = new int[2];
		try {
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) this.context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// getTotalPrivateDirty reports KB, so dividing by 1024 gives MB; for example, 153600
			// KB becomes 150. availMem is in bytes, so it is divided twice.
			mem[0] = mActivityManager.getProcessMemoryInfo(new int[] { pid })[0]
					.getTotalPrivateDirty() / 1024;
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			mActivityManager.getMemoryInfo(mi);
			mem[1] = (int) (mi.availMem / 1024 / 1024);
		} catch (Exception e) {

		}
		// If any step throws, the remaining entries stay 0.
		return mem;
	}

	/** 弹出消息 */
	private void toast(final String msg) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted through runOnUiThread so that callers on other threads, such as Unity's,
				// can show a toast.
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public String getMetaDataFromAppication(Activity act,final String keyname) {
	    String data = null;
	    try {
	        PackageManager packageManager = act.getPackageManager();
	        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
	        
	        // If the manifest has no meta-data, metaData is null; the generic catch then handles
	        // the error and the method returns null.
	        Object obj =  applicationInfo.metaData.get(keyname);
	        if (obj != null) {
	            // String, Integer and Boolean values are all turned into text, so an integer 100
	            // becomes "100".
	            if (obj instanceof String) {
	                //取出meta-data的value，是个字符串
	                data = String.valueOf(obj);
	                return data;
	            }else if (obj instanceof Integer) {
	                data = String.valueOf(obj);
	                return data;
	            }else if (obj instanceof Boolean) {
	                data = String.valueOf(obj);
	                return data;
	            }
	            Log.i(LOG_TAG, "getMetaDataFromAppication: this object is other type.");
	            
	        }
	        
	        // Reached for an absent key or any other value type; Bundle.getString returns null
	        // unless the stored value is a String.
	        return applicationInfo.metaData.getString(keyname);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	        Log.i(LOG_TAG, "getMetaDataFromAppication NameNotFoundException: "+e.getMessage());
	    }catch (Exception e) {
	        e.printStackTrace();
	        Log.i(LOG_TAG, "getMetaDataFromAppication Exception: "+e.getMessage());
	    }
	    return null;
	}
}
