/*
 * Lists tracker details: onCreate sets up the toolbar and back arrow, reads the "LiveInfoString"
 * array, and fills a RecyclerView. getDataSet pairs the value at each index with the label at that
 * index in LiveInfoKeys. Values and labels match only by position, so the sender must keep the
 * same order.
 */
package com.elbero.version5.gcecvsix;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Tracker details: the 13 values of the "LiveInfoString" extra, each under its label.
 */
public class LiveInfoActivity extends AppCompatActivity {
    /**
     * Position i labels value i of the extra: for example, index 3 is Latitude and index 12 is
     * Duration.
     */
    public String[] LiveInfoKeys = new String[]{"Name", "FSCode", "Tracker ID", "Latitude", "Longitude", "Street Address", "City", "Country", "Date Time", "Speed", "Date", "Time", "Duration"};
    public String[] liveInfo;
    public TextView headerText;
    private RecyclerView mRecyclerView;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginfo);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        final ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Null when the extra is missing; getDataSet then gives no rows.
        liveInfo = getIntent().getStringArrayExtra("LiveInfoString");
        headerText = (TextView) findViewById(R.id.headerText);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The data set is built once here; rows do not change while the screen is open.
        mRecyclerView.setAdapter(new LogInfoRecyclerViewAdapter(getDataSet()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    private ArrayList<LogInfoObject> getDataSet() {
        ArrayList<LogInfoObject> results = new ArrayList<LogInfoObject>();
        // The header is set here even when the list comes back empty.
        headerText.setText("Tracker Details ");
        if (liveInfo == null) {
            return results;
        }
        // Stops at the shorter array: 10 values give 10 rows, and 15 values give 13 rows, with the
        // extra values dropped.
        for (int i = 0; i < LiveInfoKeys.length && i < liveInfo.length; i++) {
            results.add(new LogInfoObject(liveInfo[i], LiveInfoKeys[i]));
        }
        return results;
    }
}
