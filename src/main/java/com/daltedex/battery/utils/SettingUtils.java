/*
 * Switches device settings through platform services, using BatteryEntry.getAppContext() for
 * context. It toggles the default Bluetooth adapter, sets the ringer mode (normal, vibrate or
 * silent) through AudioManager, and reads and writes the screen-off timeout in system settings.
 */
package com.daltedex.battery.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.Toast;

import com.daltedex.battery.BatteryEntry;

public class SettingUtils {

	public static final String sound_Volume = "sound_Volume";
	
	/**
	 * Despite the name, true turns Bluetooth on and false turns it off. The toast (Bluetooth on,
	 * Bluetooth off) and the switch only happen when the adapter is not already in the requested
	 * state.
	 */
	public static void closeBlueTooth(boolean enable){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if(enable){
			if(!adapter.isEnabled()){
				Toast.makeText(BatteryEntry.getAppContext(), "蓝牙已开启", Toast.LENGTH_SHORT).show();
				adapter.enable();
			}
		}else{
			if(adapter.isEnabled()){
				Toast.makeText(BatteryEntry.getAppContext(), "蓝牙已关闭", Toast.LENGTH_SHORT).show();
				adapter.disable();
			}
		}
	}
	
	public static boolean blueisenable(){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter.isEnabled()){
			return true;
		}else{
			return false;
		}
	}
	
	public static void OpenNormal(){
		AudioManager audioManager = (AudioManager) BatteryEntry.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}
	
	public static void OpenVibrate(){
		AudioManager audioManager = (AudioManager) BatteryEntry.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	}
	
	public static void OpenSilent(){
		AudioManager audioManager = (AudioManager) BatteryEntry.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}
	
	public static void WakeLock(int time){
		try {
			// SCREEN_OFF_TIMEOUT is in milliseconds, so 30000 means 30 seconds. A write the system
			// refuses, for example without write-settings permission, is printed and otherwise
			// ignored.
			Settings.System.putInt(BatteryEntry.getAppContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getScreenOffTime(){
		int  time =  0;
		try {
			// Returns 0 when the setting can't be read, since the exception is caught and time
			// keeps its initial value.
			time = Settings.System.getInt(BatteryEntry.getAppContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	
}
