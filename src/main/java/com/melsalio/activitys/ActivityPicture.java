/*
 * Shows one image file full screen in a pinch-and-pan view under an overlaid action bar that taps
 * and the menu key toggle. onCreate takes the path from the PIC_FILE extra or, failing that, from
 * the intent data, strips any scheme prefix, and sends non-images to the file list; the decoded
 * bitmap is held in bitmapv and recycled in onDestroy. The toolbar menu resets the zoom, shares
 * the file, or leaves via the home arrow, and back first hides a visible action bar before
 * finishing.
 */
package com.melsalio.activitys;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.melsalio.R;
import com.melsalio.services.ServiceOdaCad;
import com.polites.android.GestureImageView;

import java.io.File;

public class ActivityPicture extends BroadcastActivity implements MenuItem.OnMenuItemClickListener{
	
	private String picfile = null;
	
	GestureImageView view = null;
	
	private ActionBar actionBar = null;
	
	private Bitmap bitmapv = null;
	
	/**
	 * 1 only between a single-finger down and its up with no move or second pointer in between;
	 * onTouchEvent toggles the action bar just then.
	 */
	private int onTouchScreenMenu = 0;
			
	private Toast toast = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate, and the overlay feature requested before
		// setContentView, or neither takes effect.
		this.setTheme(R.style.ActionFullScreenImg);
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		this.setContentView(R.layout.picture_view);
		
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		final Intent intent = this.getIntent();
		this.picfile = intent.getStringExtra("com.melsalio.SQ.PIC_FILE");
		
		//如果是通过文件导入过来
		if(this.picfile == null || this.picfile.length()==0){
			// Opened from outside the app: the data URI is decoded, so percent escapes such as %20
			// become plain characters before the path checks.
			this.picfile = Uri.decode(intent.getDataString());
			if(!this.isImage(this.picfile)){
				// A media store URI is not a file path; the service is started with type 1005 and
				// the path is replaced by what getMFilePath returns for it.
				if(this.picfile.indexOf("media/external")>-1){
					Intent svrIntent = new Intent(getApplicationContext(),ServiceOdaCad.class);
					svrIntent.putExtra("com.melsalio.SQ.START_SERVICE_TYPE", 1005);
					getApplicationContext().startService(svrIntent);
					this.picfile = this.getMFilePath(this.picfile);
				}else{
					showToastMsg(this.toast,ActivityPicture.this,this.getApplicationContext().getResources().getString(R.string.id_openFileType), Toast.LENGTH_SHORT);
					Intent intent11 = new Intent(ActivityPicture.this,ActivityFileList.class);
					this.startActivity(intent11);
					// Stops setup here so no image view is bound.
					return ;
				}
			}
		}
		int index = this.picfile.indexOf("//");
		if(index>0)
			this.picfile = this.picfile.substring(index+2);
		if(!this.isImage(this.picfile)){
			this.showToastMsg(this.toast,ActivityPicture.this,this.getApplicationContext().getResources().getString(R.string.id_openFileType), Toast.LENGTH_SHORT);
			Intent intent1 = new Intent(ActivityPicture.this,ActivityFileList.class);
			this.startActivity(intent1);
		}else{
			view = (GestureImageView)this.findViewById(R.id.dmImageView);		
			// Frees any earlier bitmap before decoding a new one.
			if (null != bitmapv && !bitmapv.isRecycled()) {
				bitmapv.recycle();			
			}		
			try{
				bitmapv = BitmapFactory.decodeFile(this.picfile);
			}catch(Exception e){
				
			}catch(OutOfMemoryError e1){
				// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; a
				// picture too large to decode sends the user to the file list like a wrong file
				// type.
				this.showToastMsg(this.toast,ActivityPicture.this,this.getApplicationContext().getResources().getString(R.string.id_openFileType), Toast.LENGTH_SHORT);
				Intent intent1 = new Intent(ActivityPicture.this,ActivityFileList.class);
				this.startActivity(intent1);
				return ;
			}
				
			view.setImageBitmap(bitmapv);
			view.setClickable(true);
			// A click on the image toggles the action bar, the same as a tap caught by
			// onTouchEvent.
			view.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					if(actionBar!=null){
						if(actionBar.isShowing()){
							actionBar.hide();
						}else{
							actionBar.show();
						}
					}			
				}
				
			});
		}
	}
	
	protected void onDestroy() {
		if (null != bitmapv && !bitmapv.isRecycled()) {
			bitmapv.recycle();
		}
		if (this.toast != null)
			this.toast.cancel();
		super.onDestroy();
	}	
	
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index so multi-touch events match the plain cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				onTouchScreenMenu=1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				onTouchScreenMenu=0;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onTouchScreenMenu=0;
				break;
			case MotionEvent.ACTION_UP:
				if(actionBar != null && onTouchScreenMenu==1){
					if(actionBar.isShowing()){
						actionBar.hide();
					}else{
						actionBar.show();
					}
				}
				onTouchScreenMenu=0;
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchScreenMenu=0;
			    break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.pic_toolsbar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {				
		return false;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {		
		case android.R.id.home:
			finish();
			break;
		case R.id.ID_TOOL_RESET1:
			view = (GestureImageView)this.findViewById(R.id.dmImageView);
			// Returns the image to its initial scale and position after pinching or panning.
			view.reset();
			break;
		case R.id.ID_TOOL_FXTZ1:
			File sendFile = new File(picfile);
			Intent intent = new Intent(Intent.ACTION_SEND);
		    // Sent as a generic binary stream with a file URI, so any app accepting files is
		    // offered in the chooser.
		    intent.setType("application/octet-stream");
		    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sendFile));
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		    startActivity(Intent.createChooser(intent, getText(R.string.file_share)));
		    break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:{
				if(actionBar!=null){
					if(actionBar.isShowing()){
						actionBar.hide();
					}else{
						actionBar.show();
					}
				}			
				break;
			}
			case KeyEvent.KEYCODE_BACK:{						
				// Back first hides a visible action bar; only a second press with it hidden closes
				// the screen.
				if(actionBar.isShowing()){
					actionBar.hide();
				}else{
					finish();
				}
				break;
			}
		}						
		// Returns false so the key-up is not reported as consumed.
		return false;
	}
	
}
