/*
 * Lists the PCs stored in the "sp_pc" preferences and requests the file list of the chosen one; it
 * also accepts share intents. onCreate turns shared stream URIs into paths in the static
 * picfileArrayList and sets isTransferFileFromSys. It then resets the inherited pcConnect,
 * pcFileList and pcSendFile results to "-1". onResume rebuilds the list and, for shared files,
 * either picks the first PC or sends the user to CaptureActivity in mode "2". Broadcast 1051
 * carries the file-list result: "1" opens NewFileTransferActivity and "0" deletes the stored PC.
 */
package com.melsalio.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.R;
import com.melsalio.data.PcList;
import com.melsalio.data.PostConnectEntity;
import com.melsalio.data.PostFileListEntity;
import com.melsalio.data.PostSendFileEntity;
import com.melsalio.listener.IAdapterList;
import com.melsalio.views.AdapterList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ConnectTransferActivity extends BroadcastActivity implements View.OnClickListener, IAdapterList, AdapterView.OnItemClickListener {

	private AdapterList adapterList;
	private ListView transListView;
	/**
	 * These are static, so they outlive this instance; onCreate clears the list on every creation.
	 */
	public static boolean isTransferFileFromSys = false;
	public static ArrayList<String> picfileArrayList = new ArrayList<String>();
	/**
	 * Never assigned in this class, so showToastMsg and getFileListService always receive null
	 * here.
	 */
	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_connect_file_transfer);
		String picfile = null;

		Intent intent = getIntent();
		picfileArrayList.clear();
		String action = intent.getAction();
		String type = intent.getType();

		// Plain text only reads the extra and never fills picfile, so it leaves
		// isTransferFileFromSys false. Every other type is read as one stream URI.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(intent); // Handle text being sent
			} else if (type.startsWith("image/")) {
				picfile = handleSendImage(intent); // Handle single image
													// being sent
			} else {
				picfile = handleSendImage(intent); // Handle single image
													// being sent
			}
			if (picfile != null)
				picfileArrayList.add(picfile);
			isTransferFileFromSys = picfile != null;
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent); // Handle multiple
													// images being sent
			} else {
				handleSendMultipleImages(intent); // Handle multiple
													// images being sent
			}
			// Marked true even when the extra is missing and no path was added.
			isTransferFileFromSys = true;
		} else {
			isTransferFileFromSys = false; // Handle other intents, such as being
											// started from the home screen
		}

		initView();
	}

	private void handleSendText(Intent intent) {
		intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	private String handleSendImage(Intent intent) {
		String simageUri = null;
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null)
			simageUri = imageUri.toString();
		if (null != simageUri) {
			simageUri = Uri.decode(simageUri);
			if(simageUri.indexOf("media/external")>=0){ 
				simageUri = getMFilePath(simageUri);
			}
			int index = simageUri.indexOf("//");
			if (index > 0) {
				simageUri = simageUri.substring(index + 2);
			}
		}
		return simageUri;
	}

	private void handleSendMultipleImages(Intent intent) {
		// Applies the same decoding to each URI and appends every result to picfileArrayList.
		int index;
		String  temppicfile;
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (null != imageUris) {
			for (int i = 0; i < imageUris.size(); i++) {
				temppicfile = imageUris.get(i).toString();
				if (null != temppicfile) {
					temppicfile = Uri.decode(temppicfile);
					if(temppicfile.indexOf("media/external")>=0){ 
						temppicfile = getMFilePath(temppicfile);
					}
					index = temppicfile.indexOf("//");
					if (index > 0) {
						temppicfile = temppicfile.substring(index + 2);
					}
					picfileArrayList.add(temppicfile);
				}
			} // end for loop
		}// end if(null != imageUris
	}

	private void initView() {
		findViewById(R.id.ID_BACK_UP).setOnClickListener(this);
		findViewById(R.id.ID_FILE_TRANSTER_ADD).setOnClickListener(this);
		transListView = (ListView) findViewById(R.id.ID_FILE_TRANSTER_LIST);
		transListView.setVisibility(View.VISIBLE);
		if (pcConnect == null) {
			pcConnect = new PostConnectEntity();
		}
		// Setting "-1" ensures results left over from earlier requests cannot be mistaken for new
		// ones.
		pcConnect.setmRet("-1");

		if (pcFileList == null) {
			pcFileList = new PostFileListEntity();
		}
		pcFileList.setmRet("-1");

		if (pcSendFile == null) {
			pcSendFile = new PostSendFileEntity();
		}
		pcSendFile.setmRet("-1");

	}

	private void initListView() {
		adapterList = new AdapterList(ConnectTransferActivity.this, 1);
		SharedPreferences spPC = getSharedPreferences("sp_pc",
				Context.MODE_PRIVATE);
		// Each key is a PC code and its value the PC name. The list is rebuilt on every resume and
		// after a PC is removed.
		Map<String, ?> filemap = spPC.getAll();
		if (filemap.size() != 0) {
			String code;
			Set<String> keyset = filemap.keySet();
			adapterList.removeAll();
			for (Iterator<String> iter = keyset.iterator(); iter.hasNext();) {
				code = iter.next();
				PcList item = new PcList(spPC.getString(code, ""), code);
				adapterList.addItem(item);
			}
		}
		transListView.setAdapter(adapterList);
		transListView.setOnItemClickListener(this);
		// For shared files, the first entry the map yields is used at once. With no stored PC, the
		// user scans one in mode "2" and this screen closes.
		if (isTransferFileFromSys) {
			if (!adapterList.isEmpty()) {
				PcList pcItem = (PcList) adapterList.getItem(0);
				pcClickcode[1] = pcItem.getPCCode();
				pcClickcode[3] = pcItem.getPCName();
				getFileListService("control", "get_file_list", pcClickcode[1],toast, false);
			} else {
				Intent intent_scan = new Intent(ConnectTransferActivity.this, CaptureActivity.class);
				intent_scan.putExtra("SCAN", "2");
				startActivity(intent_scan);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initListView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ID_BACK_UP:
			finish();
			break;
		case R.id.ID_FILE_TRANSTER_ADD:
			Intent intent_scan = new Intent(ConnectTransferActivity.this, CaptureActivity.class);
			intent_scan.putExtra("SCAN", "2");
			startActivity(intent_scan);
			break;
		default:
			break;
		}
	}

	@Override
	public View onItemChanged(int position, View view, ViewGroup parent) {
		PcList pcItem = (PcList) adapterList.getItem(position);
		if (view == null) {
			view = LayoutInflater.from(this).inflate(R.layout.new_connect_transfer_item, parent, false);
		}
		TextView textView = (TextView) view.findViewById(R.id.id_computer_name);
		textView.setText(pcItem.getPCName());
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PcList pcItem = (PcList) adapterList.getItem(position);
		// Stores the chosen PC so the 1051 reply and the transfer screen use its code and name.
		pcClickcode[1] = pcItem.getPCCode();
		pcClickcode[3] = pcItem.getPCName();
		getFileListService("control", "get_file_list", pcClickcode[1], toast, false);

	}

	@Override
	protected void onDestroy() {
		if (toast != null) {
			toast.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onRcvBroadcastMsg(Context context, Intent intent) {
		int iBcType = intent.getIntExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE", 0);
		switch (iBcType) {
		case 1000:
			finish();
			break;
		case 1051:
			if (pcFileList != null) {
				// On "1" the connect result is also set to "1". This screen closes only in the
				// share flow, so the manual list stays open behind the transfer screen.
				if (pcFileList.getmRet().equals("1")) {
					pcConnect.setmRet("1");
					Intent intent_transfer = new Intent(ConnectTransferActivity.this, NewFileTransferActivity.class);
					intent_transfer.putExtra("xml", "newpc");
					intent_transfer.putExtra("xml1", pcClickcode[1]);
					intent_transfer.putExtra("xml2", pcClickcode[3]);
					startActivity(intent_transfer);
					if (isTransferFileFromSys)
						finish();
					showToastMsg(toast, ConnectTransferActivity.this, getApplicationContext().getResources().getString(R.string.id_newfiletran_setok), 0);
				} else if (pcFileList.getmRet().equals("0")) {
					// On "0" the PC is deleted from storage and the list is rebuilt without it.
					SharedPreferences spPC = getSharedPreferences("sp_pc", Context.MODE_APPEND);
					SharedPreferences.Editor editor = spPC.edit();
					editor.remove(pcClickcode[1]);
					editor.commit();
					initListView();
					showToastMsg(toast, ConnectTransferActivity.this, getApplicationContext().getResources().getString(R.string.transfer_breakin_pc), 0);
				} else {
					showToastMsg(toast, ConnectTransferActivity.this, getApplicationContext().getResources().getString( R.string.id_newfiletran_linkerror), 0);
				}
			} else {
				showToastMsg(toast, ConnectTransferActivity.this, getApplicationContext().getResources().getString( R.string.id_op_nettry), 0);
			}

			break;
		default:
			break;
		}

	}

}
