/*
 * Backs a drop-down of saved accounts. The constructor loads the stored customer ids and appends a
 * "-1" entry, and getView shows either the other-account row or that id's account row. Rows and
 * their delete buttons carry the customer id as their tag, and an externally set click listener
 * goes on each delete button.
 */
package com.syrovia.sdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovia.sdk.controller.UserInfoController;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.vo.User;

import java.util.List;

public class UserAdapter extends ArrayAdapter<String>{
 
    protected LayoutInflater inflater;
    private View.OnClickListener clickListener;
    
    @SuppressLint("NewApi")
	public UserAdapter(Context context){
		super(context, ResourceHelper.getLayoutId(context, "logins_drop_down_item"));
		List<String> cids = UserInfoController.getUserCids();
		// "-1" marks the entry for logging in with another account
		cids.add("-1");
		// The "-1" entry is added after the stored ids, so it is always the last item, and with no
		// stored ids it is the only one.
		super.addAll(cids);
		inflater= LayoutInflater.from(context);
	}
	
	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String customerId = this.getItem(position);
		// A fresh row is inflated for every position instead of reusing convertView, so no
		// visibility or listener state carries over from another row.
		convertView = inflater.inflate(ResourceHelper.getLayoutId(this.getContext(), "logins_drop_down_item"), null);
        convertView.setTag(customerId);
        
        RelativeLayout toLoginContentRL = (RelativeLayout) convertView.findViewById(ResourceHelper.getId(getContext(), "to_login_content"));
        RelativeLayout userListContentRL= (RelativeLayout) convertView.findViewById(ResourceHelper.getId(getContext(), "user_list_content"));
        if(customerId.equals("-1")){
        	toLoginContentRL.setVisibility(View.VISIBLE);
        	userListContentRL.setVisibility(View.INVISIBLE);
        } else {
        	toLoginContentRL.setVisibility(View.INVISIBLE);
        	userListContentRL.setVisibility(View.VISIBLE);
            User user = UserInfoController.getUser(customerId);
            TextView accountTV = (TextView) convertView.findViewById(ResourceHelper.getId(getContext(), "account"));
            // Accounts whose type is not 1 get a fixed label in front of the account text.
            accountTV.setText((user.getType()!=1) ? "游客"+user.getAccount() : user.getAccount());     
            TextView deleteTV = (TextView) convertView.findViewById(ResourceHelper.getId(getContext(), "delete_account"));
            deleteTV.setOnClickListener(clickListener);
            deleteTV.setTag(customerId);
        }
        return convertView;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * Only rows drawn after this call get the listener, because getView reads the field as it
	 * builds each row.
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
