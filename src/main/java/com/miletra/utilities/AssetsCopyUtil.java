/*
 * Copies the app's bundled assets under the "android" folder into the app's external files
 * directory on a worker thread, then tells Unity the copy is done. CheckAssetCopy reads a
 * completion flag from the activity's private preferences and clears it when the stored version
 * name differs from the installed one, so its result tells callers whether CopyAssets is needed.
 * CopyAssets passes each top-level entry to the recursive Copy and sets the flag only after the
 * whole walk and the Unity message complete. All Unity messages are JSON strings sent to
 * SDKUtility.Recv_SDK_Callback.
 */
package com.miletra.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// Asset拷贝工具
public class AssetsCopyUtil {
	
	/**
	 * Both keys live in Activity.getPreferences storage, which is scoped to the activity's class,
	 * so reads and writes must use the same activity class.
	 */
	public static final String RECORD_VERSION = "GameVersion"; 	// 游戏版本
	public static final String RECORD_STATUS = "AssetCopyFinished";
	
	/**
	 * 检测是否已经拷贝过
	 * @return	true:已经拷贝过	false:还没拷贝过
	 */
	public static Boolean CheckAssetCopy(Activity activity) {
		SharedPreferences _preferences = activity.getPreferences(Context.MODE_PRIVATE);
		Boolean _hadCopy = _preferences.getBoolean(RECORD_STATUS, false);
		Log.i("AssetsCopyUtil", "---- 是否已经执行过拷贝: " + _hadCopy);
		
		// 拿出之前保存的版本
		String _gameVersion = _preferences.getString(RECORD_VERSION, "");
		// 比较版本
		String _currentVersion = GeneralUtil.GetVersionName(activity);
		// A first launch reads the empty default, so it normally takes this branch too, with the
		// flag already false.
		if(_gameVersion.equals(_currentVersion) == false) {	// 版本不一致.
			// 则记录当前版本
			SharedPreferences.Editor _editor = _preferences.edit();
			_editor.putString(RECORD_VERSION, _currentVersion);
			_editor.apply();
			
			// After an upgrade the finished flag is cleared so the new build copies again, e.g.
			// stored "1.0", installed "1.1", flag true gives false.
			if(_hadCopy) {
				_editor.putBoolean(RECORD_STATUS, false);
				_editor.apply();
				_hadCopy = false;
			}
			
			Log.i("AssetsCopyUtil", "---- 版本比较后, 发现版本差异, 这里从新拷贝资源..." );
		}
		return _hadCopy;
	}
	
	/**
	 * 启动一个线程，拷贝资源
	 */
	public static void CopyAssets(Activity activity) {
		Thread _thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Asset "android/x" lands at "<external files dir>/x", so the "android" prefix is
				// dropped from destinations.
				String _destPath = activity.getExternalFilesDir("").getAbsolutePath();
				AssetManager _assetManager = activity.getAssets();
				
				try {
					// 要拷贝的目录
					String[] _fileNames = _assetManager.list("android");
					if(_fileNames != null) {
						for(String _fn : _fileNames) {
							Copy(activity, "android" + File.separator + _fn, _destPath + File.separator + _fn);
						}
					}
					// 拷贝结束，通知Unity
					SendToUnity_AssetCopyFinished();
					
					// This runs only after Unity is notified. A file that fails to copy makes Copy
					// throw, so neither happens and the next launch copies again.
					SharedPreferences _preferences = activity.getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor _editor = _preferences.edit();
					_editor.putBoolean(RECORD_STATUS, true);
					_editor.apply();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		_thread.start();
	}
	
	/**
	 * 递归拷贝
	 * @param context
	 * @param original	源文件或目录
	 * @param dest		目的地
	 */
	public static void Copy(Context context, String original, String dest) {
		Log.i("AssetCopyUtil", "将要拷贝文件: [" + original + "] 至: ["+ dest + "]" );
		// AssetManager.list returns no names for a plain file, so a non-empty listing is treated
		// as a folder and an empty one as a file to stream.
		try {
			// 获取子文件
			String[] _fileNames = context.getAssets().list(original);
			// 如果是文件夹的,
			if(_fileNames.length > 0) {
				File _dir = new File(dest);
				// Only the last path part is created; its parent already exists because each
				// folder is made before recursing into it.
				_dir.mkdir();
				Log.i("AssetCopyUtil", "["+ original + "] 是一个文件夹, 创建文件夹: [" + dest + "]" );
				for(String _fileName : _fileNames) {
					Copy(context, original + File.separator + _fileName, dest + File.separator + _fileName);
				}
			} else {
				try (InputStream _is = context.getAssets().open(original);
						FileOutputStream _fos = new FileOutputStream(new File(dest))) {
					byte[] _buffer = new byte[1024];
					int _byteCount;
					while((_byteCount = _is.read(_buffer)) != -1) {
						_fos.write(_buffer, 0, _byteCount);
					}
					_fos.flush();
				}
				Log.i("AssetCopyUtil", "文件: " + original + " 已拷贝至: " + dest );
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing unchecked aborts the whole recursive walk, which CopyAssets catches
			// before the flag is set.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 发送消息到Unity
	 */
	public static void SendToUnity_AssetCopyFinished() {
		// 发送给Unity
		Map<String, Object> _msg = new HashMap<String, Object>();
		_msg.put("code", Constants.CODE_SDK_COPY_ASSETS_OVER);
		
		JSONObject _json = new JSONObject(_msg);
		UnityPlayer.UnitySendMessage("SDKUtility", "Recv_SDK_Callback", _json.toString());
	}
	
	/**
	 * 发送扩展存储路径到Unity
	 */
	public static void SendToUnity_ExternalStorageDirecory() {
		// 发送给Unity
		Map<String, Object> _msg = new HashMap<String, Object>();
		_msg.put("code", Constants.CODE_SDK_EXTERNALSTORAGEDIRECTORY);
		// Sends the shared external storage root, not the app-specific directory CopyAssets writes
		// to.
		_msg.put("info", Environment.getExternalStorageDirectory().getAbsolutePath());
		
		JSONObject _json = new JSONObject(_msg);
		UnityPlayer.UnitySendMessage("SDKUtility", "Recv_SDK_Callback", _json.toString());
	}
}
