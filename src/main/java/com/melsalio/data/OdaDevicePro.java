/*
 * Describes one device product as a Serializable record: identity, descriptive text, shop links
 * and images, category and brand, plus five category levels. Every string field starts as an empty
 * string except ret, which starts as "2", and series, which starts as "EV". Each constructor
 * overwrites only the fields it takes. Every getter and setter reads or writes one public field
 * directly, so callers may use either route.
 */
package com.melsalio.data;

import java.io.Serializable;

/**
 * Java serialization writes the instance fields, all of them Strings, but not the static
 * dwgNetDeviceList flag, which all instances share.
 */
public class OdaDevicePro implements Serializable {

	// 设备列表是否来自云端
	public static boolean dwgNetDeviceList = false;

	/**
	 * proId and ret are set only by the three-argument constructor. The seven-argument one leaves
	 * them at "" and "2".
	 */
	public String proId = "";
	public String ret = "2";

	/**
	 * 设备名-设备产商-设备型号-设备价格-设备参数-设备更多信息
	 */
	public String proName = "";// name
	public String proMan = "";// manufacturer
	public String proModel = "";// model
	public String proPrice = "";// price
	public String proParameters = "";// parameters
	public String proPhone = "";// contact
	public String proMore = "";// details
	/**
	 * Only the three-argument constructor replaces the "EV" default.
	 */
	public String series = "EV";// from
	public String proGoods_url = "";// information url
	public String Goods_thumb = "";// thumb image url
	public String goods_img = "";
	public String original_img = "";
	public String cat_name = "";
	public String cat_id = "";
	public String brand_name = "";

	/**
	 * The first level is named ElcEquip while levels 2 to 5 are named ElcEq, and their accessors
	 * use the same names.
	 */
	public String CategoryElcEquipLv1 = "";
	public String CategoryElcEqLv2 = "";
	public String CategoryElcEqLv3 = "";
	public String CategoryElcEqLv4 = "";
	public String CategoryElcEqLv5 = "";

	/**
	 * Sets the response code, product id and series; every descriptive field stays an empty
	 * string.
	 */
	public OdaDevicePro(String ret, String proid, String series) {
		this.ret = ret;
		this.proId = proid;
		this.series = series;
	}

	/**
	 * Leaves every field at its declared default, for callers that fill fields one by one.
	 */
	public OdaDevicePro() {}

	/**
	 * Fills only the seven descriptive fields, so proId stays "", ret stays "2" and series stays
	 * "EV".
	 */
	public OdaDevicePro(String proName, String proMan, String proModel,
			String proPrice, String proParameters, String proPhone,
			String proMore) {
		this.proName = proName;
		this.proMan = proMan;
		this.proModel = proModel;
		this.proPrice = proPrice;
		this.proParameters = proParameters;
		this.proPhone = proPhone;
		this.proMore = proMore;
	}

	public String getCategoryElcEqLv2() {
		return CategoryElcEqLv2;
	}

	public void setCategoryElcEqLv2(String categoryElcEqLv2) {
		CategoryElcEqLv2 = categoryElcEqLv2;
	}

	public String getCategoryElcEqLv3() {
		return CategoryElcEqLv3;
	}

	public void setCategoryElcEqLv3(String categoryElcEqLv3) {
		CategoryElcEqLv3 = categoryElcEqLv3;
	}

	public String getCategoryElcEqLv4() {
		return CategoryElcEqLv4;
	}

	public void setCategoryElcEqLv4(String categoryElcEqLv4) {
		CategoryElcEqLv4 = categoryElcEqLv4;
	}

	public String getCategoryElcEqLv5() {
		return CategoryElcEqLv5;
	}

	public void setCategoryElcEqLv5(String categoryElcEqLv5) {
		CategoryElcEqLv5 = categoryElcEqLv5;
	}

	public String getCategoryElcEquipLv1() {
		return CategoryElcEquipLv1;
	}

	public void setCategoryElcEquipLv1(String categoryElcEquipLv1) {
		CategoryElcEquipLv1 = categoryElcEquipLv1;
	}

	/**
	 * These accessors read and write ret.
	 */
	public String getmRet() {
		return ret;
	}

	public void setmRet(String ret) {
		this.ret = ret;
	}

	public String getproMore() {
		return proMore;
	}

	public void setproMore(String proMore) {
		this.proMore = proMore;
	}

	public String getproPhone() {
		return proPhone;
	}

	public void setproPhone(String proPhone) {
		this.proPhone = proPhone;
	}

	public String getproParameters() {
		return proParameters;
	}

	public void setproParameters(String proParameters) {
		this.proParameters = proParameters;
	}

	public String getproPrice() {
		return proPrice;
	}

	public void setproPrice(String proPrice) {
		this.proPrice = proPrice;
	}

	public String getproModel() {
		return proModel;
	}

	public void setproModel(String proModel) {
		this.proModel = proModel;
	}

	public String getproName() {
		return proName;
	}

	public void setproName(String proName) {
		this.proName = proName;
	}

	public String getproMan() {
		return proMan;
	}

	public void setproMan(String proMan) {
		this.proMan = proMan;
	}

	public String getproGoods_url() {
		return proGoods_url;
	}

	public void setproGoods_url(String proGoods_url) {
		this.proGoods_url = proGoods_url;
	}

	public String getGoods_thumb() {
		return Goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		Goods_thumb = goods_thumb;
	}

	public String getgoods_img() {
		return goods_img;
	}

	public void setgoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getoriginal_img() {
		return original_img;
	}

	public void setoriginal_img(String original_img) {
		this.original_img = original_img;
	}

	public String getcat_name() {
		return cat_name;
	}

	public void setcat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public String getbrand_name() {
		return brand_name;
	}

	public void setbrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getproId() {
		return proId;
	}

	public void setproId(String proId) {
		this.proId = proId;
	}

	public String getcat_id() {
		return cat_id;
	}

	public void setcat_id(String cat_id) {
		this.cat_id = cat_id;
	}

}
