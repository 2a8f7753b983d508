/*
 * Adapts ChatMessage objects to chat rows. It keeps its own list beside ArrayAdapter's and takes
 * the count and the items from that list. Messages with left set use R.layout.right, and the rest
 * use R.layout.left.
 */
package com.elbero.version5.gcecvsix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

	class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {
		 private TextView chatText;
		 private TextView timeText;
		 private TextView userText;
		 private List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
		 private Context context;
	 
		 /**
		  * Adds to both lists so they stay in step; getCount and getItem read only
		  * chatMessageList, so items have to go through this method to be shown.
		  */
		 @Override
		 public void add(ChatMessage object) {
		 chatMessageList.add(object);
		 super.add(object);
		 }
	 
		 public ChatArrayAdapter(Context context, int textViewResourceId) {
		 super(context, textViewResourceId);
		 this.context = context;
		 }
	 
		 public int getCount() {
		 return this.chatMessageList.size();
		 }
	 
		 public ChatMessage getItem(int index) {
		 return this.chatMessageList.get(index);
		 }
	 
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		 // convertView is never reused; a new row is inflated on every call.
		 ChatMessage coment = getItem(position);
		 LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 if(coment.left)	{
		 convertView = inflater.inflate(R.layout.right, parent, false);
		 }
		 else
		 {
		 convertView = inflater.inflate(R.layout.left, parent, false);
		 }
		 chatText = (TextView) convertView.findViewById(R.id.msgr);
		 timeText = (TextView) convertView.findViewById(R.id.time_text);
		 userText = (TextView) convertView.findViewById(R.id.user);
		 chatText.setText(coment.message);
		 timeText.setText(coment.timestamp);
		 userText.setText(coment.user);
		 return convertView;
		 }
	 }
