package com.elbero.version5.gcecvsix;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatInfoRecyclerViewAdapter
        extends RecyclerView.Adapter<ChatInfoRecyclerViewAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<ChatInfoObject> mDataset;
    public static DataObjectHolder dataObjectHolder;
    private static MyClickListener myClickListener;
    public static ArrayList<HashMap<String, String>> myHash;
    public Boolean first = true;
    boolean first2 = true;
    public TimerTask doAsynchronousTask;
    Timer timer;
    public JSONArray chatUsersArray;

    public static JSONObject userEntry;
    public static String[] usernames;
    public static int count1;
    public static int userCount;
    public static String numberCount, lastMessage, lastTimestamp;
    public static long timestamp = 20;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView label;
        TextView countText;
        TextView Lastmessage;
        TextView lastTime;

        public DataObjectHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.textView);
            countText = itemView.findViewById(R.id.textView2);
            Lastmessage = itemView.findViewById(R.id.textView3);
            lastTime = itemView.findViewById(R.id.textView4);
            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myClickListener.onItemClick(getPosition(), v);
        }


    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public ChatInfoRecyclerViewAdapter(ArrayList<ChatInfoObject> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chatinfo_item, parent, false);

        dataObjectHolder = new DataObjectHolder(view);

        return dataObjectHolder;
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    public void callAsynchronousTask() {
        // The Handler is tied to the thread that creates it (here the one running
        // onBindViewHolder), so each timer tick starts the AsyncTask on that thread rather than on
        // the Timer thread.
        final Handler handler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            getChatCount();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // Starts at once, then every 2000 ms; every tick starts a new task.
        timer.schedule(doAsynchronousTask, 0, 2000); //execute every 2 sec
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // Polling starts once per adapter, on the first bind.
        if (first) {
            callAsynchronousTask();
            first = !first;
        }

        holder.label.setText(mDataset.get(position).getUser());
        holder.countText.setText(mDataset.get(position).getCount());
        holder.Lastmessage.setText(mDataset.get(position).getLastMessage());
        holder.lastTime.setText(mDataset.get(position).getLastTime());

        String count = mDataset.get(position).getCount();
        // Views are recycled, so the white branch must reset the colour; otherwise a green badge
        // from an earlier row would stay.
        if (!count.isEmpty()) {
            holder.countText.setBackgroundColor(Color.parseColor("#34bf49"));
        } else {
            holder.countText.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String username = holder.label.getText().toString();
                ChatInfoObject myObj = new ChatInfoObject(username, "", mDataset.get(position).getLastMessage(), mDataset.get(position).getLastTime(), "");
                // The tapped row is re-added at position 0 with an empty count (which turns its
                // badge white) and an empty fifth field.
                deleteItem(position);
                addItem(myObj, position);
                // Polling stops once a chat is opened.
                doAsynchronousTask.cancel();
                Intent intent = new Intent(v.getContext(), ChatLayout.class);
                intent.putExtra("Username", username);
                v.getContext().startActivity(intent);
            }
        });

    }

    public void addItem(ChatInfoObject dataObj, int index) {
        mDataset.add(0, dataObj);
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void myViewUpdate() {

        int index2 = 0;
        // index2 counts the maps in myHash, so myHash.get(index2) is always the map whose entries
        // are being scanned.
        for (HashMap<String, String> innerMap : myHash) {
            for (Map.Entry<String, String> entry : innerMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // Only the "Username" entry drives the match; the other fields are read from the
                // same map through index2.
                if (key.equals("Username")) {
                    for (int i = 0; i < mDataset.size(); i++) {
                        String username = mDataset.get(i).getUser();
                        String count = mDataset.get(i).getCount();
                        String message = mDataset.get(i).getLastMessage();
                        String lastTi = mDataset.get(i).getStamp();
                        if (lastTi.equals("")) {
                            lastTi = "10";
                        }

                        // Both sides are epoch seconds; a row moves only when the server's last
                        // message is newer than the one it holds. A row with no stored time uses
                        // 10, so any real server time counts as newer.
                        if (value.equals(username) && (Long.parseLong(myHash.get(index2).get("LastTime")) > Long.parseLong(lastTi))) {
                            String count2 = myHash.get(index2).get("Count");
                            String message2 = myHash.get(index2).get("LastMessage");
                            String messageTime2 = myHash.get(index2).get("LastTimeStamp");
                            timestamp = Long.parseLong(myHash.get(index2).get("LastTime"));
                            ChatInfoObject updatedObj = new ChatInfoObject(username, count2, message2, messageTime2, myHash.get(index2).get("LastTime"));
                            // Removing and re-adding always puts the updated row at position 0,
                            // whatever i is, so the newest chat rises to the top.
                            deleteItem(i);
                            addItem(updatedObj, i);
                        }
                    }
                }

            }
            index2++;
        }

    }

    @Override
    public void onViewRecycled(DataObjectHolder holder) {
        super.onViewRecycled(holder);
    }

    public void getChatCount() {
        // On the pool, so a count that retries while the server can't be reached holds up no
        // other task.
        new getChatCountAsync()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    private class getChatCountAsync extends AsyncTask<String, String, String> {
//******methods and task for android to get information from server ********

        String response = "";

        @Override
        protected String doInBackground(String... params) {
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            HttpPost httpPost;
            String uri = V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=newChatCount";
            // Retries until one request succeeds or the app is exiting; the first response is
            // returned at once.
            while (!V5GlobalVariables.EXIT_APP) {
                try {
                    AndroidHttpClient httpClient1 = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    httpPost = new HttpPost(uri);
                    try {
                        httpClient1.close();
                        httpClient1 = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        response = httpClient1.execute(httpPost, responseHandler, FNSApplication.httpContext);
                        return response;
                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } finally {
                        httpClient1.close();
                    }

                    // wait for specified number of seconds before checking again
                    Integer sleepNumber = 0;
                    // The setting is in seconds, for example "5" gives 5000 ms.
                    if (V5GlobalVariables.Settings.networkRefreshTime != null)
                        sleepNumber = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;

                    // fall back to a refresh time of 10 seconds
                    if (sleepNumber <= 0)
                        sleepNumber = 10000;

                    Thread.sleep(sleepNumber);
                } catch (InterruptedException ex) {
                    System.out.println("Interrupted Exception " + ex);
                }
            }
            // Reached only when exiting; onPostExecute does nothing with null.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // myHash is replaced on every result, so a response that fails to parse leaves it
            // empty.
            myHash = new ArrayList<HashMap<String, String>>();

            if (s != null && !s.equals(false)) {
                try {
                    // creating new JSONObject
                    // The response is an object keyed by username, each value holding "nm",
                    // "message" and "timestamp".
                    JSONObject jObj = new JSONObject(s);
                    // Holds at most 10000 usernames from one response.
                    usernames = new String[10000];
                    Iterator iterator = jObj.keys();
                    int keyCount = 0;
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        usernames[keyCount] = key;
                        userEntry = jObj.getJSONObject(usernames[keyCount]);
                        keyCount++;
                        userCount = keyCount;
                    }
                    for (int i = 0; i < userCount; i++) {
                        HashMap<String, String> hashmap = new HashMap<String, String>();
                        JSONObject jsonObject = jObj.getJSONObject(usernames[i]);
                        numberCount = jsonObject.getString("nm");
                        lastMessage = jsonObject.getString("message");
                        lastTimestamp = jsonObject.getString("timestamp");
                        // The server time is in seconds; multiplying by 1000 gives milliseconds
                        // for Date, for example 2 s becomes 2000 ms.
                        Date date = new Date(Long.parseLong(lastTimestamp) * 1000L);
                        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        String strDate = formatter.format(date);

                        hashmap.put("id", String.valueOf(i));
                        hashmap.put("Username", usernames[i]);
                        hashmap.put("Count", numberCount);
                        hashmap.put("LastMessage", lastMessage);
                        hashmap.put("LastTimeStamp", strDate);
                        // The raw seconds are kept beside the formatted text, because myViewUpdate
                        // compares these numbers.
                        hashmap.put("LastTime", lastTimestamp);
                        myHash.add(hashmap);
                    }
                    // Moves any rows that have newer messages to the top of the list.
                    myViewUpdate();

                } catch (JSONException e) {

                }
            }
        }
    }

}
