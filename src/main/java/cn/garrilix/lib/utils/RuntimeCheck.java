/*
 * Works out the name of the current process and compares it with two fixed process names, so
 * callers can tell which of the app's processes they run in. Each is*Process check calls
 * getProcessName again. That method reads the kernel's command line for this process and falls
 * back to the application's declared process name.
 */
package cn.garrilix.lib.utils;

import android.text.TextUtils;

import cn.garrilix.motu.photowonder.MainApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class RuntimeCheck {
	private static String PHOTO_WONDER_UI_PROCESS_NAME = "com.selfie.beautycam.camera.makeup";
	private static String PHOTO_WONDER_SERVICE_PROCESS_NAME = "cn.garrilix.motu.photowonder.post";
	
	public static String getProcessName() {
		// The kernel writes the process name here as NUL-terminated bytes with no newline, so
		// readLine returns the whole content. trim then strips the trailing NUL, because it is
		// below U+0020.
		File cmdlineFile = new File("/proc/self/cmdline");

		BufferedReader cmdlineReader = null;
		if (cmdlineFile.exists() && !cmdlineFile.isDirectory()) {
			try {
				cmdlineReader = new BufferedReader(new InputStreamReader(
						new FileInputStream(cmdlineFile)));
			    String cmdline = cmdlineReader.readLine();
			    if (!TextUtils.isEmpty(cmdline)) {
			        return cmdline.trim();
			    }
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cmdlineReader != null) {
					try {
						cmdlineReader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Reached when the file is missing, unreadable or empty. It needs MainApplication's
		// instance to be set already.
		return MainApplication.getAppInstance().getApplicationInfo().processName;
    }
	
	public static boolean isServiceProcess() {
	    String processName = getProcessName();
	    // An empty name matches neither constant, so both checks answer false.
	    if (TextUtils.isEmpty(processName)) {
	        return false;
	    }
	    
	    if (processName.equals(PHOTO_WONDER_SERVICE_PROCESS_NAME)) {
	        return true;
	    }
	    
	    return false;
	}
	
	public static boolean isUiProcess() {
        String processName = getProcessName();
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        
        if (processName.equals(PHOTO_WONDER_UI_PROCESS_NAME)) {
            return true;
        }
        
        return false;
    }
}
