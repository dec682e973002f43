/*
 * Backs a list of payment channels. The constructor takes its items from UserPayController and
 * finds the row layout by resource name, and getView fills each row with the channel's name.
 */
package com.syrovia.sdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrovia.sdk.controller.UserPayController;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.vo.PayChannel;

public class PayAdapter extends ArrayAdapter<PayChannel>{
 
    protected LayoutInflater inflater;
    
	public PayAdapter(Context context) {
		super(context, ResourceHelper.getLayoutId(context, "pay_channel_item"),UserPayController.getPayChannels());
		inflater= LayoutInflater.from(context);
	}
		
	/**
	 * Reuses a recycled row when one is passed in. It tags the row with its PayChannel so a click
	 * handler can read the chosen channel from the view.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayChannel payChannel = this.getItem(position);   
        if(convertView == null){
        	convertView = inflater.inflate(ResourceHelper.getLayoutId(getContext(), "pay_channel_item"), null);
        }
        convertView.setTag(payChannel);
        
        TextView payChannelTV = (TextView)convertView.findViewById(ResourceHelper.getId(getContext(), "pay_channel"));
        payChannelTV.setText(payChannel.getName());
        return convertView;
	}
}
