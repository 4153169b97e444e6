/*
 * Wraps one named private SharedPreferences file with typed getters and setters for app flags, a
 * version string, the N* file record (code, name, path, size, date, check date) and splash-screen
 * check values. Every setter writes through the single editor made in the constructor and commits
 * synchronously, so the value is stored when it returns. Getters return a fixed default when the
 * key was never written.
 */
package com.melsalio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class SharedPreferencesUtil {

	private SharedPreferences sp;// 声明一个SharedPreferences接口对象
	private SharedPreferences.Editor editor;// 创建一个SharedPreferences.Editor接口对象

	/**
	 * 
	 * @param name文件名
	 * @param cxt
	 */
	public SharedPreferencesUtil(String name, Context cxt) {
		// Instances opened with the same name share one store, which only this app can read.
		sp = cxt.getSharedPreferences(name, Context.MODE_PRIVATE);// 以可读写方式打开一个SharedPreferences文件
		editor = sp.edit();// 调用sp的edit()方法可以获取到一个编辑器
	}

	/**
	 * 记录第一次进入
	 * 
	 * @param isFirst
	 */
	public void setIsFirst(Boolean isFirst) {
		// The Boolean argument is unboxed here, so null throws NullPointerException; the other
		// Boolean setters behave the same way.
		editor.putBoolean("isFirst", isFirst);
		editor.commit(); // 记得提交
	}

	public boolean getisFirst() {
		// With no stored value this reads true, so a store that was never written reports a first
		// entry.
		return sp.getBoolean("isFirst", true);
	}

	/**
	 * 在第一次创建完之后或安装程序后不要创建
	 */
	public void setIsCreate(Boolean iscreate) {
		editor.putBoolean("isCreate", iscreate);
		editor.commit(); // 记得提交
	}

	public boolean getisCreate() {
		return sp.getBoolean("isCreate", true);
	}

	//存服务器的PUSH状态
	public void setIsPush(Boolean ispush) {
		editor.putBoolean("isPush", ispush);
		editor.commit(); // 记得提交
	}

	public boolean getisPush() {
		// isFirst, isCreate and isPush read true when never set, while isAuto, isScroll, AllFont
		// and Retrograde default to false.
		return sp.getBoolean("isPush", true);
	}

	public void setIsAuto(Boolean isAuto) {
		editor.putBoolean("isAuto", isAuto);
		editor.commit(); // 记得提交
	}

	public boolean getisAuto() {
		return sp.getBoolean("isAuto", false);
	}

	public void setIsScroll(Boolean isScroll) {
		editor.putBoolean("isScroll", isScroll);
		editor.commit(); // 记得提交
	}

	public boolean getisScroll() {
		return sp.getBoolean("isScroll", false);
	}

	/**
	 * @param vs
	 *            版本号
	 */
	public void setVersion(String vs) {
		editor.putString("listVersion", vs);
		editor.commit(); // 记得提交
	}

	public String getVersion() {
		// Returns "100" when no version was stored.
		return sp.getString("listVersion", "100");

	}

	/**
	 * vip
	 */
	public void isVip(boolean vip) {
		editor.putBoolean("isvip", vip);
		editor.commit(); // 记得提交
	}

	public boolean getIsVip() {

		return sp.getBoolean("isvip", false);

	}

	public void setNCode(String NCode) {
		editor.putString("NCode", NCode);
		editor.commit(); // 记得提交
	}

	public String getNcode() {

		return sp.getString("NCode", "111111");
	}

	public void setNname(String Nname) {
		editor.putString("NName", Nname);
		editor.commit(); // 记得提交
	}

	public String getNname() {

		return sp.getString("NName", "simple.dwg");
	}

	public void setNpath(String Dpath) {
		editor.putString("NPath", Dpath);
		editor.commit(); // 记得提交
	}

	public String getNpath() {

		// The default path is rebuilt from the external storage root on each call and ends in
		// /MiniCAD/dwg/simple.dwg.
		return sp.getString("NPath", Environment.getExternalStorageDirectory().getPath() + "/MiniCAD/dwg/"+"simple.dwg");
	}
	public void setNsize(String Nsize) {
		editor.putString("NSize", Nsize);
		editor.commit(); // 记得提交
	}

	public String getNsize() {

		return sp.getString("NSize", "0.0");
	}

	public void setNdate(String Ndate) {
		editor.putString("NDate", Ndate);
		editor.commit(); // 记得提交
	}

	public String getNdate() {

		return sp.getString("NDate", "2014-09-01");
	}

	public void setNCheckdate(String CNdate) {
		editor.putString("NCDate", CNdate);
		editor.commit(); // 记得提交
	}

	public String getNCheckdate() {

		return sp.getString("NCDate", "2014-09-01");
	}
	/**
	 * 是否开启全屏模式
	 * @param allFont
	 */
	public void setAllFont(Boolean allFont) {
		editor.putBoolean("AllFont", allFont);
		editor.commit(); // 记得提交
	}

	public boolean getAllFont() {
		return sp.getBoolean("AllFont", false);
	}

	/**
	 * 是否倒序显示文件列表
	 * @param retrograde
	 */
	public void setRetrograde(Boolean retrograde) {
		editor.putBoolean("Retrograde", retrograde);
		editor.commit(); // 记得提交
	}

	public boolean getRetrograde() {
		return sp.getBoolean("Retrograde", false);
	}

	/**
	 * 		 --------------------------------------启动界面记录的信息
	 */
	
	public Integer getSplashCheckNum(int senNum) {

		// senNum 12 selects the keys ending in 10, and any other value, e.g. 11 or 0, selects the
		// keys ending in 11; a value must be read with the same senNum it was written with.
		return senNum == 12?sp.getInt("SplashCheckNum10", 0):sp.getInt("SplashCheckNum11", 0);
	}
	
	public void setSplashCheckNum(Integer SplashCheckNum,int senNum) {
		if(senNum == 12)
		editor.putInt("SplashCheckNum10", SplashCheckNum);
		else
			editor.putInt("SplashCheckNum11", SplashCheckNum);
		// One commit covers whichever key the branch above wrote.
		editor.commit(); // 记得提交
	}

	public String getSplashCheckD(int senNum) {

		return senNum == 12?sp.getString("SplashCheckD10", "2014-09-24"):sp.getString("SplashCheckD11", "2014-09-24");
	}
	
	public void setSplashCheckD(String SplashCheckD,int senNum) {
		if(senNum == 12)
		editor.putString("SplashCheckD10", SplashCheckD);
		else
			editor.putString("SplashCheckD11", SplashCheckD);
		editor.commit(); // 记得提交
	}

	
	public boolean getSplashCheckSuc(int senNum) {

		// Check success reads true when nothing was stored for the chosen key.
		return senNum == 12?sp.getBoolean("SplashCheckSu10", true):sp.getBoolean("SplashCheckSu11", true);
	}
	
	public void setSplashCheckSuc(boolean SplashCheckSu,int senNum) {
		if(senNum == 12)
		editor.putBoolean("SplashCheckSu10", SplashCheckSu);
		else
			editor.putBoolean("SplashCheckSu11", SplashCheckSu);
		editor.commit(); // 记得提交
	}
	
	public String getSplashCheckSu101(int senNum) {

		// Here 12 selects "SplashCheckSu101" and any other value selects "SplashCheckSu111".
		return senNum == 12?sp.getString("SplashCheckSu101", "2014-09-01"):sp.getString("SplashCheckSu111", "2014-09-01");
	}
	
	public void setSplashCheckSu101(String SplashCheckSu10,int senNum) {
		if(senNum == 12)
		editor.putString("SplashCheckSu101", SplashCheckSu10);
		else
			editor.putString("SplashCheckSu111", SplashCheckSu10);
		editor.commit(); // 记得提交
	}

}
