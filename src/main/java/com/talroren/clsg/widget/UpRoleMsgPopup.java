/*
 * Collects a server id, server name, role id, role name, role level and creation time in a popup,
 * then reports the role through OUniApi. The popup is its own click listener: initView finds the
 * fields, initListener wires the submit button, and onClick checks every field before building an
 * OUniRoleInfo with the current user name. After the report it closes itself 600 ms later.
 */
package com.talroren.clsg.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oding.gamesdk.api.OUniApi;
import com.oding.gamesdk.model.params.OUniRoleInfo;
import com.talroren.clsg.R;
import com.talroren.clsg.base.BaseIViewPopupwindow;

public class UpRoleMsgPopup extends BaseIViewPopupwindow {
	
	EditText serviceID;
	EditText serviceName;
	EditText roleID;
	EditText roleName;
	EditText roleLevel;
	EditText roleCTime;
	Button submit;

	public UpRoleMsgPopup(Context context) {
		super(context);
	}
	
	@Override
	public void initView() {
		// The lookups below read from mContentview, so the layout has to be set before any of them
		// run.
		setContentView(R.layout.yl_popupwindow_uprolemsg);
		serviceID = mContentview.findViewById(R.id.serviceid);
		serviceName = mContentview.findViewById(R.id.servicename);
		roleID = mContentview.findViewById(R.id.roleid);
		roleName = mContentview.findViewById(R.id.rolename);
		roleLevel = mContentview.findViewById(R.id.rolelevel);
		roleCTime = mContentview.findViewById(R.id.rolectime);
		submit = mContentview.findViewById(R.id.submit);
	}

	@Override
	public void initViewData() {
		
	}

	@Override
	public void initListener() {
		// Only the submit button is registered here, but onClick still filters by view id.
		submit.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			String serverIDStr = serviceID.getText().toString();
			String serverNameStr = serviceName.getText().toString();
			String roleIDStr = roleID.getText().toString();
			String roleNameStr = roleName.getText().toString();
			String roleLevelStr = roleLevel.getText().toString();
			String cTimeStr= roleCTime.getText().toString();
			// TextUtils.isEmpty does not trim, so a field holding only " " passes this check and
			// goes out as is.
			if (!TextUtils.isEmpty(serverIDStr)&&!TextUtils.isEmpty(serverNameStr)
					&&!TextUtils.isEmpty(roleIDStr)&&!TextUtils.isEmpty(roleNameStr)
					&&!TextUtils.isEmpty(roleLevelStr)&&!TextUtils.isEmpty(cTimeStr)) {
				OUniRoleInfo roleInfo = new OUniRoleInfo();
				String accountID = OUniApi.getUserName();
				roleInfo.setRoleId(roleIDStr);
				roleInfo.setRolename(roleNameStr);
				roleInfo.setServiceId(serverIDStr);
				roleInfo.setServiceName(serverNameStr);
				int level;
				try {
					// "12" gives 12, while "12a" or "99999999999" throws and ends the submit with
					// the same toast as an empty field.
					level = Integer.parseInt(roleLevelStr);
				} catch (NumberFormatException e) {
					// A level that is no int (too long, say) is asked for again like an empty field.
					Toast.makeText(mContext, "输入内容", Toast.LENGTH_SHORT).show();
					return;
				}
				roleInfo.setRoleLevel(level);
				roleInfo.setSubmitType(2);
				OUniApi.setUserGameRole(mContext,accountID, roleInfo);
				// The Handler binds to the looper of the thread running onClick, and the popup is
				// dismissed 600 ms after setUserGameRole returns.
				new Handler().postDelayed(new Runnable(){  
		            public void run() {  
		            	UpRoleMsgPopup.this.dismiss();
		            }  
		        }, 600);
			}else {
				// Shown when any of the six fields is empty. Nothing is sent and the popup stays
				// open.
				Toast.makeText(mContext, "输入内容", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
