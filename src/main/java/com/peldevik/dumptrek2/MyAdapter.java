/*
 * Shows a list of orders as rows and reacts to two taps on each row. Tapping the row body opens
 * Navigation with that order's details. Tapping its image posts the order to the server and
 * removes the row at once. Both handlers look up the order's current index in the shared list when
 * clicked, so removals that shift later rows never use a stale position.
 */
package com.peldevik.dumptrek2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter for the list of orders
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.RecyclerVH> {

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Context used to inflate rows, build the request queue and start Navigation.
     */
    private Context c;
    private Context mContext;
    private String[] spacecrafts;
    /**
     * Backing list held by reference from the constructor; removeItem deletes from it directly, so
     * the caller's list shrinks too.
     */
    private List<Order> order_list;
    /**
     * Created on the first removal and reused afterwards.
     */
    private RequestQueue requestQueue;
    private static final String targetURLNo = System.getProperty("dumptrek.server", "http://203.0.113.10") + "/inputUserNo_R1.php";

    //Constructor
    public MyAdapter(Context c, List<Order> order_list){
        this.c = c;
        this.order_list = order_list;
    }

    @Override
    public RecyclerVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(c).inflate(R.layout.model,parent,false);
        RecyclerVH holder = new RecyclerVH(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerVH holder, final int position) {
        //binding data between item model and object
        holder.tvCName.setText(order_list.get(position).getDriver());
        holder.tvCMaterial.setText(order_list.get(position).getMaterial());
        holder.tvCDate.setText(order_list.get(position).getTime());

        // The order object, not the position, is captured. For example, removing row 1 of three
        // moves the old row 2 to index 1, and the handlers find it there by indexOf.
        final Order infoData = order_list.get(position);

        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(infoData);
            }
        });

        holder.llOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(infoData);
            }
        });

    }

    //get length of list
    @Override
    public int getItemCount() {
        return order_list.size();
    }

    private void openMap(Order infoData) {
        int currPosition = order_list.indexOf(infoData);
        // indexOf gives -1 once the order has left the list, for example when a tap arrives after
        // the row was removed.
        if (currPosition == -1) return; //row already removed

        String rID1 = order_list.get(currPosition).getrID();
        String name1 = order_list.get(currPosition).getName();
        String Phone1 = order_list.get(currPosition).getPhone();
        String Material1 = order_list.get(currPosition).getMaterial();
        String Waktu1 = order_list.get(currPosition).getTime();
        String Latitude1 = order_list.get(currPosition).getLatitude();
        String Longitude1 = order_list.get(currPosition).getLongitude();
        String Driver = order_list.get(currPosition).getDriver();

        Intent intent = new Intent(c, Navigation.class);
        // The history extra is set to its own key name as a marker; the remaining extras carry
        // this order's fields.
        intent.putExtra("history","history");
        intent.putExtra("rID",rID1);
        intent.putExtra("driver",Driver);
        intent.putExtra("phone",Phone1);
        intent.putExtra("latitude",Latitude1);
        intent.putExtra("longitude",Longitude1);
        intent.putExtra("material",Material1);
        intent.putExtra("waktu",Waktu1);
        c.startActivity(intent);
    }

    private void removeItem(Order infoData) {
        final int currPosition = order_list.indexOf(infoData);
        if (currPosition == -1) return; //row already removed

        // The values are copied into finals first because getParams runs later, after the order
        // has already been taken out of the list.
        final String rID1 = order_list.get(currPosition).getrID();
        final String Driver = order_list.get(currPosition).getDriver();
        final String Material1 = order_list.get(currPosition).getMaterial();
        final String Waktu1 = order_list.get(currPosition).getTime();
        final String Latitude1 = order_list.get(currPosition).getLatitude();
        final String Longitude1 = order_list.get(currPosition).getLongitude();

        // Both listeners are empty, so the server's reply and any failure are ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, targetURLNo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("rID", rID1);
                params.put("driver", Driver);
                params.put("latitude", Latitude1);
                params.put("longitude", Longitude1);
                params.put("material", Material1);
                params.put("waktu", Waktu1);
                return params;
            }
        };

        // The queue is built from the adapter's context on first use.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(c);
        requestQueue.add(stringRequest);

        // The row is removed right after the request is queued, without waiting for the server, so
        // it disappears even if the post fails.
        order_list.remove(currPosition);
        // Only this row is animated out and the later rows shift up, rather than the whole list
        // being rebound.
        notifyItemRemoved(currPosition);
        //notify that item has been removed
    }

    /**
     * ViewHolder Class
     */
    public class RecyclerVH extends RecyclerView.ViewHolder{

        TextView tvCName,tvCPhone,tvCMaterial,tvCDate;
        ImageView imageButton;
        LinearLayout llOrder;

        //Constructor
        public RecyclerVH(View itemView){
            super(itemView);
            tvCName = itemView.findViewById(R.id.tvCName);
            tvCMaterial = itemView.findViewById(R.id.tvCMaterial);
            tvCDate = itemView.findViewById(R.id.tvCDate);
            imageButton = itemView.findViewById(R.id.imageButton);
            llOrder = itemView.findViewById(R.id.llOrder);
        }
    }
}
