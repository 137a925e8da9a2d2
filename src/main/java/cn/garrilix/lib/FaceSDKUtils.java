/*
 * Initializes the FaceSDK face model, either on a background thread or synchronously with an
 * optional callback. initFaceSdkWithCallback reports one status both as its return value and
 * through FaceSdkCallback, on the calling thread. Every failure caught maps to AUTH_OTHER;
 * AUTH_ERROR is never produced here.
 */
package cn.garrilix.lib;

import android.content.Context;

import com.baidu.idl.facesdk.FaceSDK;

import app.editor.ModelConfig;

public class FaceSDKUtils {
    public static final int AUTH_SUCCESS = 0;
    public static final int AUTH_ERROR = 1;
    public static final int AUTH_OTHER = 2;

    /**
     * 在新线程初始化FaceSDK
     * @param c 上下文
     */
    public static void initFaceSdk(final Context c) {
		// The status is discarded, so callers of initFaceSdk cannot tell when or whether
		// initialization finished.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				initFaceSdkWithCallback(c, null);					
			}
		}).start();
        
    }
    
    /**
     * Returns AUTH_SUCCESS once FaceSDK.getInstance returns without throwing; l may be null, and
     * the callback fires before the method returns.
     */
    public static int initFaceSdkWithCallback(final Context c ,FaceSdkCallback l) {
    	try {
				FaceSDK.getInstance(c.getAssets(), c,
                        ModelConfig.faceModelName, null,
                        FaceSDK.AlignMethodType.CDNN,
                        FaceSDK.ParsMethodType.CLASS_NUM_10);// 脸部初始化
				if (l != null) {
					l.FaceSdkInitFinish(AUTH_SUCCESS);
				}
				return AUTH_SUCCESS;
    	} catch (Exception e) {
    		e.printStackTrace();
    		if (l != null) {
				l.FaceSdkInitFinish(AUTH_OTHER);
			}
    		return AUTH_OTHER;
    	}
    	catch (ExceptionInInitializerError e) {
    		if (l != null) {
				l.FaceSdkInitFinish(AUTH_OTHER);
			}
    		return AUTH_OTHER;
    	}catch (UnsatisfiedLinkError e) {
    		if (l != null) {
				l.FaceSdkInitFinish(AUTH_OTHER);
			}
    		return AUTH_OTHER;
    	}catch (NoClassDefFoundError e) {
    		if (l != null) {
				l.FaceSdkInitFinish(AUTH_OTHER);
			}
    		return AUTH_OTHER;
    	}
    	
	}
    
    /**
     * 初始化FaceSDK回调接口
     */
    public interface FaceSdkCallback{
    	/**
    	 * 初始化完成
    	 * @param status 初始化状态 0:成功  1:失败 2:其它
    	 */
    	void FaceSdkInitFinish(int status);
    }
}
