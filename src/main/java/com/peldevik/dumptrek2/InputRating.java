/*
 * Screen where the user scores a driver, adds a comment, and posts both to the server. onCreate
 * wires the rating bar, which stores the chosen score and its label in fields. It also reads the
 * driver and request ID from the launching intent. Pressing the button calls submitRating, which
 * reads the comment and posts all four values. On success it moves on to Navigation and closes
 * this screen; on failure it stays open for another try.
 */
package com.peldevik.dumptrek2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class InputRating extends AppCompatActivity {

    /**
     * The base address comes from the dumptrek.server system property and falls back to a built-in
     * default when that property is unset.
     */
    private static final String targetURL = System.getProperty("dumptrek.server", "http://203.0.113.10") + "/inputRating.php";

    private TextView tvRatingDriverName;
    /**
     * driver and rID come from the launching intent and stay null when it had no extras; comment
     * is read only when the button is pressed.
     */
    private String driver, comment, rID;
    private Intent intent;

    /**
     * Last score picked on the bar; it keeps its default of 0 until a listener branch assigns it,
     * so an untouched bar is sent as "0.0".
     */
    private float inputRating;
    private String ratingLabel;
    private TextView ratingText;
    private RatingBar ratingBar;
    private Button buttonRating;
    private TextInputLayout textInputLayout;
    private EditText etComment;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_rating);

        tvRatingDriverName = findViewById(R.id.tvRatingDriverName);
        ratingText = findViewById(R.id.ratingNumber);
        ratingBar = findViewById(R.id.ratingBar);
        buttonRating = findViewById(R.id.btnRating);
        etComment = findViewById(R.id.etComment);

        ratingBar.setOnRatingBarChangeListener(
                new RatingBar.OnRatingBarChangeListener() {

                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // Each branch pairs a whole star with the half star just below it, so 3.5
                        // and 4 both show Good, while the exact value, for example 3.5, is the one
                        // sent. A value matching no branch, such as 0, leaves the previous score
                        // and label in place.
                        if(rating == 1 || rating == 0.5f){
                            inputRating = rating;
                            ratingLabel = "Bad";
                        } else if(rating == 2 || rating == 1.5f){
                            inputRating = rating;
                            ratingLabel = "Poor";
                        }else if(rating == 3 || rating == 2.5f){
                            inputRating = rating;
                            ratingLabel = "Standard";
                        }else if(rating == 4 || rating == 3.5f){
                            inputRating = rating;
                            ratingLabel = "Good";
                        } else if(rating == 5 || rating == 4.5f){
                            inputRating = rating;
                            ratingLabel = "Excelent";
                        } //VALUE TO SERVER
                        ratingText.setText(ratingLabel);
                    }
                }
        );
        intent = getIntent();
        // Intent.toString includes "has extras" only when extras are attached, so this guards the
        // getExtras calls; without extras, driver and rID stay null.
        if(intent != null && String.valueOf(intent).contains("has extras")){
            driver = intent.getExtras().getString("driver");
            tvRatingDriverName.setText(driver);

            rID = intent.getExtras().getString("rID");
        }


        buttonRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRating();
            }
        });

    }

    public void submitRating(){
        // The dialog is indeterminate and can't be cancelled by the user; each of the two response
        // listeners dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this,"Please wait.","Submit Input...!",true);
        comment = etComment.getText().toString();

        // The queue is created once, from the application context, and reused for later
        // submissions.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, targetURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server reply is not inspected: any response counts as a completed
                        // rating.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        Intent intent = new Intent(InputRating.this, Navigation.class);
                        startActivity(intent);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The activity stays open with its input intact, so the user can press the button
                // again.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(InputRating.this, "Submit failed, please try again.", Toast.LENGTH_LONG).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("rating", String.valueOf(inputRating));
                params.put("driver", driver);
                params.put("comment", comment);
                params.put("rID", rID);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
