/*
 * Exit screen shown over the main screen. On creation it may load a native ad, one promoted app
 * and a horizontal list of more apps; each is fetched as a JSON array over Volley and drawn by
 * showPromo or showAppList once the response arrives. Tapping the promo or a list item opens that
 * app's store page. tvNo goes back to the caller. tvYes shows a StartApp ad and then the rate
 * dialog, whose buttons either go back or close the app's activities.
 */
package com.tornetor.hdmaxplayerall.playactivitieplays;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;
import com.tornetor.hdmaxplayerall.R;
import com.tornetor.hdmaxplayerall.util.AdHelper;
import com.tornetor.hdmaxplayerall.common.AppInfo;
import com.tornetor.hdmaxplayerall.common.AppListAdapter;
import com.tornetor.hdmaxplayerall.util.AppConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mixExitActivity extends AppCompatActivity {
    /**
     * Filled by showAppList in the same order as appItems; it is empty until the apps request
     * returns.
     */
    ArrayList<String> packageNames;
    /**
     * The promo click listener reads this when tapped, so it holds the package from the last row
     * showPromo parsed.
     */
    String promoPackage;
    List<AppInfo> appItems;
    View selectedView;
    int selectedPosition;
    RecyclerView.Adapter adapter;
    RecyclerView appsRecyclerView;
    ImageView iconView;
    TextView titleView;
    RelativeLayout promoArea;
    /**
     * Each load method creates its own queue on every call.
     */
    RequestQueue infoQueue, appsQueue;
    JsonArrayRequest infoRequest, appsRequest;

    /**
     * Every row overwrites the same title, icon and package, so with several rows the last row
     * parsed is the one shown. An empty array leaves the promo area as the layout sets it.
     */
    public void showPromo(JSONArray response) {
        for (int i = 0; i< response.length(); i++) {
            try {
                JSONObject row = response.getJSONObject(i);
                Log.e("Datass",String.valueOf(row));
                if (row != null) {
                    promoArea.setVisibility(View.VISIBLE);
                    titleView.setText(row.getString("tname"));
                    promoPackage = row.getString("tpackage");
                    Glide.with(getApplicationContext()).load(row.getString("tiocn").toString()).into(iconView);
                    // Fades from transparent to opaque in 200 ms after a 20 ms offset, then
                    // reverses without end, so R.id.ratessl blinks; each row starts the animation
                    // again.
                    Animation animation = new AlphaAnimation(0.0f,1.0f);
                    animation.setDuration(200);
                    animation.setStartOffset(20);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);
                    findViewById(R.id.ratessl).startAnimation(animation);
                    promoArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + promoPackage));
                            startActivity(intent);
                        }
                    });
                }
            } catch(JSONException e){
                e.printStackTrace();
                Log.e("Dsss",e.getMessage());
            }
        }
    }

    /**
     * Appends each complete row to both lists, then shows the panel and installs a new adapter
     * over appItems. An empty array still shows the panel, with no items.
     */
    public void showAppList(JSONArray response) {

        for (int i = 0; i< response.length(); i++) {
            AppInfo item = new AppInfo();
            try {
                JSONObject row = response.getJSONObject(i);
                item.setPackageName(row.getString("appspackage"));
                item.setIcon(row.getString("appsicon"));
                item.setName(row.getString("appsname"));
                // The touch listener looks entries up by adapter position, so both lists take a
                // row only once all its fields have parsed.
                packageNames.add(row.getString("appspackage"));
                appItems.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        findViewById(R.id.datss).setVisibility(View.VISIBLE);
        adapter = new AppListAdapter(appItems, this);
        appsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏设置
        setContentView(R.layout.mix_more_app);
        getSupportActionBar().hide();
        FrameLayout adView = findViewById(R.id.ad_native1);
        // The native ad needs all three: ads allowed, the AdMob flag and a connection.
        if (AdHelper.canShowAds(this) && AppConfig.isAdmob && AppConfig.isOnline(this)) {
            AdHelper.loadNativeAd(this, adView, AppConfig.adNativeId1);
        }
        // These views are found before loadPromo because showPromo writes to them when the
        // response arrives.
        iconView = findViewById(R.id.icn);
        titleView = findViewById(R.id.tname);
        promoArea = findViewById(R.id.aarea);
        if(AppConfig.isOnline(this) && AppConfig.showPromo) {
            loadPromo();
        }
        // Both lists must exist before loadAppList, because showAppList appends to them.
        packageNames = new ArrayList<String>();
        appItems = new ArrayList<AppInfo>();
        RelativeLayout appsPanel = findViewById(R.id.datss);
        appsRecyclerView = findViewById(R.id.recyclerview1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        appsRecyclerView.setLayoutManager(layoutManager);

        if(AppConfig.isOnline(this) && AppConfig.showMoreApps) {
            loadAppList();
        }

        // A tap on an item opens that app's store page
        appsRecyclerView.addOnItemTouchListener
                (new RecyclerView.OnItemTouchListener()
                {
                    // Because onSingleTapUp returns true, onTouchEvent reports true only for the
                    // event that ends a single tap, so drags and flings do not open a store page.
                    GestureDetector gestureDetector = new GestureDetector(mixExitActivity.this,
                            new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public boolean onSingleTapUp(MotionEvent motionEvent) {
                                    return true;
                                }

                            }
                    );
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                        // Runs for every touch the list sees. Returning false below never claims
                        // the gesture, so scrolling and clicks on child views keep working.
                        selectedView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                        if(selectedView != null && gestureDetector.onTouchEvent(motionEvent)) {
                            // Maps the touched child to its adapter position, then takes the
                            // package at that index.
                            selectedPosition = recyclerView.getChildAdapterPosition(selectedView);
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageNames.get(selectedPosition)));
                            startActivity(intent);
                        }
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                    }
                });

        findViewById(R.id.tvYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartAppAd.showAd(mixExitActivity.this);
                showRateDialog();

            }
        });
        findViewById(R.id.tvNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mixMainAcitivity closes itself only on RESULT_OK, so this returns to it.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * The body is empty, so the back key leaves this screen open; it closes only through tvNo or
     * the rate dialog's buttons.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Builds and shows the rating dialog, with the DialogAnimation window style and a transparent
     * window background so only the layout's own drawing shows. A banner loads only when ads are
     * allowed. A touch outside dismisses it and leaves this screen open.
     */
    public void showRateDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.mix_exdailog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        FrameLayout adView = dialog.findViewById(R.id.admobbann);
        if (AdHelper.canShowAds(this)) {
            AdHelper.loadBanner(getApplicationContext(), adView, AppConfig.adBannerId2);
        }


        RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating of 4 or more opens this app's Play Store page, trying the market scheme
                // first and falling back to the web URL when no app handles it. A rating of 3 or
                // less shows a toast. A value above 3 and below 4 matches neither branch.
                if(ratingBar.getRating() >= 4) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);
                    }

                }
                else if(ratingBar.getRating() <= 3) {
                    Toast.makeText(mixExitActivity.this, "Thank You..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button noButton = dialog.findViewById(R.id.btnExit);
        Button yesButton = dialog.findViewById(R.id.btnCancle);
        // yesButton wraps btnCancle: closes the dialog and this screen and returns RESULT_CANCELED.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // noButton wraps btnExit: finishAffinity closes this activity and those below it in the
        // task with the same affinity.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishAffinity();
            }
        });
        dialog.show();
    }

    public void loadPromo() {
        // Requests a JSON array from the promo URL with this package name appended. Volley
        // delivers the response on the main thread, where showPromo updates the views.
        infoRequest = new JsonArrayRequest(AppConfig.promoAppUrl + getPackageName(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("ddd",String.valueOf(response));
                showPromo(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // request errors are ignored
            }
        });
        infoQueue = Volley.newRequestQueue(this);
        infoQueue.add(infoRequest);
    }

    public void loadAppList() {
        // Same pattern as loadPromo, against the more-apps URL, with the result passed to
        // showAppList.
        appsRequest = new JsonArrayRequest(AppConfig.moreApp + getPackageName(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("ddd",String.valueOf(response));
                showAppList(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // request errors are ignored
            }
        });
        appsQueue = Volley.newRequestQueue(this);
        appsQueue.add(appsRequest);
    }

}
