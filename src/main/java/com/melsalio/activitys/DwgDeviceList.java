/*
 * Shows the details of one device as a list of label and value rows. The device arrives as a
 * serializable OdaDevicePro extra. onCreate reads that extra and the link-mode flag, initData
 * fills the adapter with seven rows, and the adapter builds each row through onItemChanged. Only
 * the underlined value text of the last "more" row reacts to taps: it opens ActivityBrowser with a
 * URL chosen by bLinkBaiDuSearch, then closes this screen. Broadcasts can close the screen or
 * switch the link mode while it is open.
 */
package com.melsalio.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.R;
import com.melsalio.data.DeviceProItem;
import com.melsalio.data.OdaDevicePro;
import com.melsalio.listener.IAdapterList;
import com.melsalio.views.AdapterList;

public class DwgDeviceList extends BroadcastActivity implements View.OnClickListener,
		IAdapterList, AdapterView.OnItemClickListener {
	private Toast toast = null;
	private ListView mDevice_pro = null;
	private AdapterList adapterList = null;
	private OdaDevicePro device = null;
	/**
	 * Picks which URL the "more" row opens. It starts true, is set from the launch intent, and is
	 * updated by broadcast type 1015.
	 */
	private boolean bLinkBaiDuSearch = true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dwg_devicelist);
		mDevice_pro = (ListView) findViewById(R.id.id_device_pro);
		findViewById(R.id.ID_BACK_BTN).setOnClickListener(this);
		adapterList = new AdapterList(this, 1);
		Intent intent = getIntent();
		device = (OdaDevicePro) intent.getSerializableExtra("OdaDevicePro");
		// This must run after adapterList is created and device is read. If the "OdaDevicePro"
		// extra is missing, no rows are added and the list stays empty.
		initData();
		bLinkBaiDuSearch = intent.getBooleanExtra("bLinkBaiDuSearch", true);
		mDevice_pro.setAdapter(adapterList);
		mDevice_pro.setOnItemClickListener(this);
	}

	/**
	 * Adds rows in a fixed order: name, maker, model, price, parameters, phone, more. The price
	 * value is the price prefix string followed by proPrice, so a proPrice of 120 shows as the
	 * prefix followed by "120".
	 */
	private void initData() {
		if (device != null) {
			adapterList.addItem(new DeviceProItem(
					getString(R.string.device_list_pro_name), device.proName));
			adapterList.addItem(new DeviceProItem(
					getString(R.string.device_list_pro_man), device.proMan));
			adapterList.addItem(new DeviceProItem(
					getString(R.string.device_list_pro_model),
					device.proModel));
			adapterList.addItem(new DeviceProItem(
					getString(R.string.device_list_pro_price), getString(R.string.device_list_pro_price_p)
							+ device.proPrice));
			adapterList.addItem(new DeviceProItem(
					getString(R.string.device_list_pro_para),
					device.proParameters));
			adapterList.addItem(new DeviceProItem(
					getString(R.string.device_list_pro_phone),
					device.proPhone));
			adapterList.addItem(new DeviceProItem(
					getString(R.string.device_list_pro_more),
					getString(R.string.device_list_pro_more_ms)));
			adapterList.notifyDataSetChanged();
		}
	}

	protected void onDestroy() {
		if (toast != null)
			toast.cancel();
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ID_BACK_BTN:
			finish();
			break;
		// Reached only from the value text of the "more" row, which gets this listener in
		// onItemChanged.
		case R.id.id_listvalue:
			Intent intent = new Intent(this, ActivityBrowser.class);
			// device is non-null here, because the "more" row that carries this listener is only
			// added when device exists.
			if (bLinkBaiDuSearch)
				intent.putExtra(
						"URL",
						"http://shop.example/display/mobile/goodscat.php?series="
								+ device.series + "&catid=" + device.cat_id);
			else
				intent.putExtra("URL", "http://www.baidu.com/s?wd="
						+ device.proName);
			// The browser starts before this screen finishes, so leaving the browser returns to
			// the screen below this one.
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Row taps do nothing here; the one tap that acts is on the "more" value text, handled in
	 * onClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Builds or reuses the view for the row at position and fills its label and value text from
	 * the adapter's item.
	 */
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		DeviceProItem item = (DeviceProItem) adapterList.getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.dwg_devicelist_item, parent, false);
		}
		TextView id_listname = (TextView) convertView
				.findViewById(R.id.id_listname);
		id_listname.setText(item.listName);
		TextView id_listvalue = (TextView) convertView
				.findViewById(R.id.id_listvalue);
		id_listvalue.setText(item.listValue);

		// The "more" row is found by its label text. That label must stay equal to the
		// device_list_pro_more string used in initData.
		if (item.listName.equals(getString(R.string.device_list_pro_more))) {
			id_listvalue.setOnClickListener(this);
			id_listvalue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		} else {
			// A recycled view may have been the "more" row, so its listener, clickability and
			// underline are cleared here. Without this, a plain row could open the browser.
			id_listvalue.setOnClickListener(null);
			id_listvalue.setClickable(false);
			id_listvalue.getPaint().setUnderlineText(false);
		}
		return convertView;
	}

	/**
	 * Runs the base class handling first. Type 1000 closes the screen, and type 1015 changes the
	 * link mode used by later "more" taps. A missing type reads as 0 and is ignored.
	 */
	protected void onRcvBroadcastMsg(Context context, Intent intent) {
		super.onRcvBroadcastMsg(context, intent);
		int message_type = intent
				.getIntExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE", 0);
		switch (message_type) {
		case 1000:
			finish();
			break;
		case 1015:
			bLinkBaiDuSearch = intent.getBooleanExtra("bLinkBaiDuSearch", true);
			break;
		default:
			break;
		}
	}
}
