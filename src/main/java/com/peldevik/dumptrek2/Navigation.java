/*
 * Shows the data a screen is started with as "key: value" lines and keeps a list of orders that
 * grows with each local "my-event" broadcast. onCreate wires order_list to MyAdapter and the
 * RecyclerView, shows the launch extras, then registers the receiver. Each broadcast replaces the
 * shown text with its own extras, appends one Order to the shared list and tells the adapter about
 * the new last row. The receiver stays registered until onDestroy.
 */
package com.peldevik.dumptrek2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: shows the data it was handed, receives "my-event" deliveries and lists them as orders.
 */
public class Navigation extends AppCompatActivity {

    private TextView tvInfo;
    /**
     * The same list is handed to MyAdapter in onCreate, so the receiver's appends here are what
     * the adapter is told about.
     */
    private List<Order> order_list = new ArrayList<Order>();
    private MyAdapter adapter;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            show(intent.getExtras());
            // Extras phone=0812, latTo=3, longTo=4, driver=Budi give Order("", "", "0812", "", "",
            // "3", "4", "Budi"), so latitude and longitude hold the destination; a missing extra
            // leaves that field null.
            order_list.add(new Order("", "", intent.getStringExtra("phone"), "", "",
                    intent.getStringExtra("latTo"), intent.getStringExtra("longTo"), intent.getStringExtra("driver")));
            // The new order was appended last, so its position is size - 1.
            adapter.notifyItemInserted(order_list.size() - 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        tvInfo = findViewById(R.id.tvInfo);
        RecyclerView rvOrders = findViewById(R.id.rvOrders);
        rvOrders.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter(this, order_list);
        rvOrders.setAdapter(adapter);

        show(getIntent().getExtras());
        // Registering only after the adapter exists means onReceive never sees a null adapter.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("my-event"));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Lists each value handed in, with its name.
     */
    private void show(Bundle extras) {
        // With no extras, the text stays as the layout set it.
        if (extras == null)
            return;
        StringBuilder text = new StringBuilder();
        for (String key : extras.keySet())
            text.append(key).append(": ").append(extras.getString(key)).append("\n");
        // Replaces the whole text, so a broadcast's extras take the place of the launch extras.
        tvInfo.setText(text);
    }
}
