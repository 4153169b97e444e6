/*
 * Exposes drawing-viewer operations as static native methods backed by the tg_cad_mini library,
 * which the static initializer loads once when the class is first used. Several native calls take
 * a caller-supplied list as a parameter. Three plain Java methods turn font-file requests and load
 * progress into an Android service start and broadcasts through the application context.
 */
package com.eltalia.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;

import com.melsalio.R;
import com.melsalio.MainApp;
import com.melsalio.data.OdaLayerItem;
import com.melsalio.services.ServiceOdaCad;

import java.util.List;

public class cadmini {

	public static native boolean init();
	public static native boolean finit();
	public static native boolean createRenderer( int width, int height );
	public static native void    sizeChanged( int width, int height );
	public static native boolean renderFrame();
	public static native boolean open( String fileName, List<String> layouts );
	public static native void getLayer(List<OdaLayerItem> layers);
	public static native void setLayerCheck(long addrlayer,int bcheck);
	public static native boolean close();
	public static native String  viewCal();
	public static native int   	   getLayouts(List<String> layouts);
    public static native void   setLayout(String layout);
    public static native int   getnumRefs();
    public static native boolean getDeviceList(List<String> list);
    
    public static native boolean setOpenRetrograde(int isClip);
    public static native boolean setOpenlinear(int isClip);
    public static native boolean setOpenLineWidth(int isClip);
    public static native boolean setOpenDrawBlocks(int isClip);
    public static native boolean setOpenAllFont(int isClip);
    
    public static native boolean setFontFillPath(String fontPath);

    public static native boolean zoomExtents();
    public static native boolean dolly( float x, float y );
    public static native boolean viewRange( float x, float y );
    public static native boolean zoom( float zm );
    
    public static native boolean viewRotate(float angle);
	public static native boolean viewRegen();
	public static native boolean viewConfigurationChanged(boolean finish, float cx, float cy);
	public static native boolean viewOrbit(float cx, float cy);
	public static native boolean viewScale(float fscale);
	public static native boolean viewTranslate(float x, float y);
	public static native boolean viewCanRotate();
	public static native boolean viewSetRenderMode(int mode);
	public static native int     viewGetRenderMode();
	
    /**
     * If loading fails, only an error is logged and class initialization still completes, so any
     * later call to a native method throws UnsatisfiedLinkError instead.
     */
    static
    {
        try
        {
            System.loadLibrary("tg_cad_mini");
        }
        catch (UnsatisfiedLinkError ule)
        {
            Log.e("JNI", "WARNING: Could not load libteigha*_jni.so");
        }
    }
    
	public static boolean createMagnifierRenderer( int width, int height ){
		return false;
	}
	public static boolean showMagnifier( float opointx, float opointy, float newx, float  newy ){return false;};
	public static boolean openMagnifier()
	{
	    return false;
	}
	public static void sizeMagnifierChanged( int width, int height ){}

	public static boolean renderMagnifierFrame(){ return false;}

	public static boolean closeMagnifier()
	{
	    return false;
	}
	
	/**
	 * Starts ServiceOdaCad for a font file unless its name needs no request. Names starting with
	 * hz or ending in .ttc, in any letter case, are skipped, and so are names equal, ignoring
	 * case, to an entry of the font_replace array. For example, Arial.ttf is sent unless the array
	 * lists arial.ttf.
	 */
	@SuppressLint("DefaultLocale") public static void onPushFontFile(String filePath){

		String[]font = MainApp.getApp().getResources().getStringArray(R.array.font_replace);
		// The prefix and suffix tests sit inside the loop. When font_replace is empty, none of the
		// three tests runs and every name is sent.
		for(int i=0; i<font.length; i++){
			if(filePath.toLowerCase().startsWith("hz"))
				return;
			if(filePath.toLowerCase().endsWith(".ttc"))
				return;
			if(font[i].equalsIgnoreCase(filePath))
				return;
		}
		
		Intent serviceIntent = new Intent(MainApp.getApp(), ServiceOdaCad.class);
		// The service intent carries type code 1001 and, as a separate extra, the font path.
		serviceIntent.putExtra("com.melsalio.SQ.START_SERVICE_TYPE",  1001);
		serviceIntent.putExtra("com.melsalio.SQ.SERVICE_FONT_FILE",  filePath);
		MainApp.getApp().startService( serviceIntent );
	}
	
	/**
	 * Broadcasts the total under PRGRSS_MAX with type code 1007. It uses the same action string as
	 * onLoadNowProgress, so receivers tell the two apart only by the type code.
	 */
	public static void onLoadMaxProgress(int max){

		Intent mintent = new Intent("com.melsalio.SQ.BROADCAST_MESSAGE");
		mintent.putExtra( "com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE" , 1007);
		mintent.putExtra( "com.melsalio.SQ.PRGRSS_MAX", max);
        MainApp.getApp().sendBroadcast(mintent);	
	}
	
	/**
	 * Carries only the type code 1008 and no count.
	 */
	public static void onLoadNowProgress(){
		
		Intent nintent = new Intent("com.melsalio.SQ.BROADCAST_MESSAGE");
		nintent.putExtra( "com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE" , 1008);
        MainApp.getApp().sendBroadcast(nintent);
	}
}
