/*
 * Settings screen whose two checkboxes mirror boolean preferences kept through
 * SharedPreferencesUtil under the "pushcheck" name, with a back button that finishes. Each box is
 * set from its stored value before its listener is attached, so loading the screen writes nothing.
 */
package com.melsalio.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.melsalio.R;
import com.melsalio.utils.SharedPreferencesUtil;

public class ActivitySetting extends BroadcastActivity implements View.OnClickListener{
	
	private ImageButton backBtn = null;
	
	private CheckBox checkBoxfont = null;
	
	private CheckBox checkBoxRet = null;
		
	private SharedPreferencesUtil util = null;
	
	private Toast toast = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.allsetting);
		this.backBtn = (ImageButton) this.findViewById(R.id.ID_BACK_BTN);
		this.backBtn.setOnClickListener(this);	
		
		this.util = new SharedPreferencesUtil("pushcheck",this);
		this.checkBoxfont = (CheckBox)this.findViewById(R.id.ID_CHECKBOXFONT);
				
		if(util.getAllFont())
			this.checkBoxfont.setChecked(true);
		else
			this.checkBoxfont.setChecked(false);
		
		this.checkBoxfont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Flips the stored value instead of reading isChecked; e.g. stored true and box
				// checked, a tap unchecks the box, this branch sets it unchecked again without a
				// further callback, and stores false, so box and preference stay equal.
				if(util.getAllFont()){
					checkBoxfont.setChecked(false);
					util.setAllFont(false);
				}else{
					checkBoxfont.setChecked(true);
					util.setAllFont(true);
				}
			}		
		});	
		
		this.checkBoxRet = (CheckBox)this.findViewById(R.id.ID_CHECKRET);
		
		if(util.getRetrograde())
			this.checkBoxRet.setChecked(true);
		else
			this.checkBoxRet.setChecked(false);
		
		this.checkBoxRet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same flip as the font box, for the retrograde preference.
				if(util.getRetrograde()){
					checkBoxRet.setChecked(false);
					util.setRetrograde(false);
				}else{
					checkBoxRet.setChecked(true);
					util.setRetrograde(true);
				}
			}		
		});
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any toast so it does not stay on screen after the activity is gone.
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
		default:
			break;
		}
	}
}
