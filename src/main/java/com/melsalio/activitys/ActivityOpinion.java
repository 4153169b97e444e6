/*
 * Collects a free-text opinion and posts it to a feedback server in the background, showing
 * progress and the outcome with toasts. A click on the send button checks the text, shows the
 * sending hint and starts an AsyncTask whose doInBackground calls postStreamFromHttp, then
 * onPostExecute hides the hint and reads the reply. The single toast field is shared by every
 * message and is cancelled in onDestroy so it does not outlive the screen.
 */
package com.melsalio.activitys;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsalio.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ActivityOpinion extends BroadcastActivity implements  View.OnClickListener{
	
	private ImageButton backBtn;
	
	private Button feekbackBtn;
	
	private EditText feekbackText;
	
	/**
	 * Sending hint, visible only while a post is in flight.
	 */
	private LinearLayout linearLayout;
	
	/**
	 * Created lazily by showToastMsg and reused afterwards.
	 */
	private Toast toast = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.opinion);
		
		this.backBtn = (ImageButton) findViewById(R.id.ID_BACK_BTN);
		this.feekbackBtn = (Button) findViewById(R.id.ID_BTN_OPINION);
		this.feekbackText = (EditText) findViewById(R.id.ID_OPINION_CONTENT);
		this.linearLayout = (LinearLayout) findViewById(R.id.ID_SEND_HINT);
		
		this.backBtn.setOnClickListener(this);
		this.feekbackBtn.setOnClickListener(this);
		
	}
	
	@Override
	public void showToastMsg(Toast mToast, Context mContext, String strMessage, int duration) {
		if (null != toast) {
			toast.setText(strMessage);
		} else {
			toast = Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	protected void onDestroy() {
		if (this.toast != null)
			this.toast.cancel();
		super.onDestroy();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ID_BACK_BTN:
			finish();
			break;
		case R.id.ID_BTN_OPINION:
			final String opinion = this.feekbackText.getText().toString();
			
			// Whitespace-only input counts as empty and is rejected without any network call.
			if (opinion.trim().equals("")) {
				this.showToastMsg(this.toast,ActivityOpinion.this,getApplicationContext().getResources().getString(R.string.id_op_inad), Toast.LENGTH_SHORT);
			} else {
				this.linearLayout.setVisibility(View.VISIBLE);
				
				AsyncTask<String, Void , String> task = new AsyncTask<String, Void, String>(){
					@Override
					protected String doInBackground(String... params) {
						// Stays empty if the post throws, so onPostExecute then reports the retry
						// message.
						String result="";						
						try {
							result =postStreamFromHttp("http://www.feedback.example/api/save_ajax.php",params[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}
					@Override
					protected void onProgressUpdate(Void... values) {
						super.onProgressUpdate(values);
					}
					@Override
					protected void onPostExecute(String result) {
						ActivityOpinion.this.linearLayout.setVisibility(View.GONE);
						
						// Only a body of exactly "y" counts as success; an empty string, a null
						// from a non-200 status, or any other text shows the network retry message
						// and keeps the typed text.
						if("y".equals(result)){
							ActivityOpinion.this.feekbackText.setText("");
							ActivityOpinion.this.showToastMsg(ActivityOpinion.this.toast,ActivityOpinion.this,ActivityOpinion.this.getApplicationContext().getResources().getString(R.string.id_op_commit), Toast.LENGTH_SHORT);
						}
						else{
							ActivityOpinion.this.showToastMsg(ActivityOpinion.this.toast,ActivityOpinion.this,ActivityOpinion.this.getApplicationContext().getResources().getString(R.string.id_op_nettry), Toast.LENGTH_SHORT);
						}
							
					}													
				};
				task.execute(new String[]{opinion});
			}
			break;
		default:
			break;
		}
		
	}
	
	private String postStreamFromHttp(String urlStr,String content) throws Exception{

		// Returned as null unless the status is 200.
		String strResult = null;
		BasicHttpParams connParam = new BasicHttpParams();
		//设置连接超时和socket超时
		HttpConnectionParams.setConnectionTimeout(connParam, 30000);
		HttpConnectionParams.setSoTimeout(connParam, 30000);
		//设置 重定向
		HttpClientParams.setRedirecting(connParam, true);
		// Turns off Expect: 100-continue so the form body goes out with the request headers
		// instead of waiting for an interim reply.
		connParam.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		HttpPost httpRequest =new HttpPost(urlStr);
		// The app's versionName travels as the type1 field beside the message.
		String vername = ActivityOpinion.this.getPackageManager().getPackageInfo(ActivityOpinion.this.getPackageName(), 0).versionName;
		List <NameValuePair> params=new ArrayList <NameValuePair>(); 
		params.add(new BasicNameValuePair("messages", content));
		params.add(new BasicNameValuePair("type1", vername));
		// Encoded as a URL-encoded form body in UTF-8 so non-ASCII opinions survive.
		httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		DefaultHttpClient httpClient = new DefaultHttpClient(connParam);
		//由客户端执行（发送）Http 请求
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		//服务器,回应代码,请求成功
		int nStatusCode = httpResponse.getStatusLine().getStatusCode();
		if(HttpStatus.SC_OK == nStatusCode){
			strResult = EntityUtils.toString(httpResponse.getEntity());
		}
		// Releases the client's connections; a new client is built for every call.
		httpClient.getConnectionManager().shutdown();
		return strResult;
	}
}
