/*
 * Shows a fish-group alert master switch and three per-size alert options, stores them in the
 * "setting" preferences, and returns the master switch to the caller. onCreate picks the
 * background by orientation and builds a Handler. It then calls setData to load the flags and
 * initView to bind views to them, so setData must come first. Tapping the master row flips
 * fishAlert and starts an AnimThread, whose height fractions the Handler applies to the options
 * area. Leaving by the back image or the back key writes all four flags and sets RESULT_OK with
 * "fishalertmode".
 */
package com.pelvivex.minifisher.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pelvivex.minifisher.R;

public class FishgroupAlertSettingActivity extends Activity {

    private ImageView btn_left;
    private ImageView fish_alert_img;
    private TextView tv_title_header;

    private TextView tv_right;
    private TextView tv_left;
    private TextView notice_area;

    private RelativeLayout fishgroup_main;
    private RelativeLayout fish_alert_area;
    private LinearLayout opera_area;
    private View meathid;

    private RelativeLayout littlefish_alert_area;
    private RelativeLayout normalfish_alert_area;
    private RelativeLayout bigfish_alert_area;

    private ImageView bigfish_alert_img;
    private ImageView normalfish_alert_img;
    private ImageView littlefish_alert_img;

    /**
     * Master switch. It is read from the "fishAlert" intent extra rather than from preferences,
     * but it is written back to preferences on exit. It also decides whether the options area
     * starts collapsed.
     */
    private boolean fishAlert;

    /**
     * Per-size options default to true when preferences hold no value. They change only in memory
     * until the screen is left.
     */
    private boolean littlefish_alert_select;

    private boolean normalfish_alert_select;

    private boolean bigfish_alert_select;

    /**
     * Full height of the options area, taken from the hidden measuring view. It stays 0 until the
     * first pre-draw, and any animation frame before then sets the height to 0.
     */
    private int opera_area_height;

    private AnimThread animThread;
    private Handler handler;
    private SharedPreferences sp;
    private Editor ed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fishgroup_alert);
        fishgroup_main = (RelativeLayout) findViewById(R.id.fishgroup_main);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fishgroup_main.setBackgroundResource(R.drawable.bg1);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fishgroup_main.setBackgroundResource(R.drawable.bg);
        }

        sp = getSharedPreferences("setting", MODE_PRIVATE);

        // A Handler built with no arguments is tied to the calling thread's Looper, here the main
        // thread. This lets AnimThread resize views only through messages.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Both branches scale the stored height the same way; the direction comes from the
                // fraction AnimThread puts in obj. Example: opera_area_height 400 and percent 0.25
                // give a height of 100.
                if (msg.what == 0) {
                    // obj holds a boxed Double, and the cast unboxes it.
                    double percent = (double) msg.obj;
                    LayoutParams params = (LayoutParams) opera_area.getLayoutParams();
                    params.height = (int) (opera_area_height * percent);
                    opera_area.setLayoutParams(params);

                } else if (msg.what == 1) {

                    double percent =  (double)msg.obj;

                    LayoutParams params = (LayoutParams) opera_area
                            .getLayoutParams();

                    params.height = (int) (opera_area_height * percent);
                    opera_area.setLayoutParams(params);
                }
                super.handleMessage(msg);
            }
        };

        setData();
        initView();

    }

    private final String ID_TAG = "fishAlert";

    public void setData() {
        // With no extra the master switch defaults to on.
        fishAlert = getIntent().getBooleanExtra(ID_TAG, true);

        littlefish_alert_select = sp.getBoolean("littlefish_alert_select", true);
        normalfish_alert_select = sp.getBoolean("normalfish_alert_select", true);
        bigfish_alert_select = sp.getBoolean("bigfish_alert_select", true);
    }

    public void initView() {

        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_left.setVisibility(View.INVISIBLE);
        btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves all four flags before returning, the same as the back-key path.
                ed = sp.edit();
                ed.putBoolean(ID_TAG, fishAlert);
                ed.putBoolean("littlefish_alert_select", littlefish_alert_select);
                ed.putBoolean("normalfish_alert_select", normalfish_alert_select);
                ed.putBoolean("bigfish_alert_select", bigfish_alert_select);
                // commit writes synchronously, so the values are stored before finish.
                ed.commit();

                Intent intent = new Intent();
                // Only the master switch goes back in the result; the per-size flags reach other
                // code only through preferences.
                intent.putExtra("fishalertmode", fishAlert);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        tv_title_header = (TextView) findViewById(R.id.tv_title_header);
        tv_title_header.setText(getResources()
                .getString(R.string.fishgroup_alert));
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.INVISIBLE);
        fish_alert_area = (RelativeLayout) findViewById(R.id.fish_alert_area);

        fish_alert_img = (ImageView) findViewById(R.id.fish_alert_img);

        if (fishAlert) {
            fish_alert_img.setVisibility(View.VISIBLE);
        } else {
            fish_alert_img.setVisibility(View.GONE);
        }

        fish_alert_area.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new AnimThread: type 1 collapses the options area when
                // switching off, type 0 expands it when switching on.
                if (fishAlert) {
                    fishAlert = false;
                    fish_alert_img.setVisibility(View.GONE);
                    animThread = new AnimThread(1);
                    animThread.start();
                } else {
                    fishAlert = true;
                    fish_alert_img.setVisibility(View.VISIBLE);
                    animThread = new AnimThread(0);
                    animThread.start();
                }

            }
        });


        opera_area = (LinearLayout) findViewById(R.id.opera_area);

        meathid = findViewById(R.id.meathid);
        // The hidden measuring view gives the full height of the options area once laid out
        ViewTreeObserver vto = meathid.getViewTreeObserver();
        // The listener removes itself on its first call, so the height is captured once. Returning
        // true lets that frame draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                opera_area_height = meathid.getMeasuredHeight();
                meathid.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        littlefish_alert_area = (RelativeLayout) findViewById(R.id.littlefish_alert_area);
        littlefish_alert_img = (ImageView) findViewById(R.id.littlefish_alert_img);

        // The checkmark image's visibility mirrors the stored flag.
        if (!littlefish_alert_select) {
            littlefish_alert_img.setVisibility(View.GONE);
        } else {
            littlefish_alert_img.setVisibility(View.VISIBLE);
        }

        // Tapping the row flips the flag and its checkmark together.
        littlefish_alert_area.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!littlefish_alert_select) {
                    littlefish_alert_select = true;
                    littlefish_alert_img.setVisibility(View.VISIBLE);
                } else {
                    littlefish_alert_select = false;
                    littlefish_alert_img.setVisibility(View.GONE);
                }
            }
        });

        normalfish_alert_area = (RelativeLayout) findViewById(R.id.normalfish_alert_area);
        normalfish_alert_img = (ImageView) findViewById(R.id.normalfish_alert_img);

        if (!normalfish_alert_select) {
            normalfish_alert_img.setVisibility(View.GONE);
        } else {
            normalfish_alert_img.setVisibility(View.VISIBLE);
        }

        normalfish_alert_area.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!normalfish_alert_select) {
                    normalfish_alert_select = true;
                    normalfish_alert_img.setVisibility(View.VISIBLE);
                } else {
                    normalfish_alert_select = false;
                    normalfish_alert_img.setVisibility(View.GONE);
                }
            }
        });

        bigfish_alert_area = (RelativeLayout) findViewById(R.id.bigfish_alert_area);
        bigfish_alert_img = (ImageView) findViewById(R.id.bigfish_alert_img);
        if (!bigfish_alert_select) {
            bigfish_alert_img.setVisibility(View.GONE);
        } else {
            bigfish_alert_img.setVisibility(View.VISIBLE);
        }

        bigfish_alert_area.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bigfish_alert_select) {
                    bigfish_alert_select = true;
                    bigfish_alert_img.setVisibility(View.VISIBLE);
                } else {
                    bigfish_alert_select = false;
                    bigfish_alert_img.setVisibility(View.GONE);
                }
            }
        });
        // When the master switch starts off, the options area is collapsed at once with no
        // animation. When it is on, the layout's own height is kept.
        if (!fishAlert) {
            LayoutParams params = (LayoutParams) opera_area.getLayoutParams();
            params.height = 0;
            opera_area.setLayoutParams(params);
        }

        notice_area = (TextView) findViewById(R.id.notice_area);
        notice_area.setText(getResources().getString(R.string.fishgroup_notice));
    }

    @Override
    public void onBackPressed() {
        // Same save and result as the back image; super.onBackPressed then finishes the activity.
        ed = sp.edit();
        ed.putBoolean(ID_TAG, fishAlert);
        ed.putBoolean("littlefish_alert_select", littlefish_alert_select);
        ed.putBoolean("normalfish_alert_select", normalfish_alert_select);
        ed.putBoolean("bigfish_alert_select", bigfish_alert_select);
        ed.commit();

        Intent intent = new Intent();
        intent.putExtra("fishalertmode", fishAlert);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the current resource configuration instead of newConfig. Orientations other than
        // landscape and portrait keep the current background.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fishgroup_main.setBackgroundResource(R.drawable.bg1);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fishgroup_main.setBackgroundResource(R.drawable.bg);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Expands (type 0) or collapses (type 1) the options area over about 300 ms
    class AnimThread extends Thread {
        /**
         * Total duration in milliseconds; count holds the elapsed milliseconds.
         */
        private double time = 300;
        private double count = 0;
        private int type = 0;

        public AnimThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            Boolean isRun = true;
            while (isRun) {
                try {
                    // An interrupt is only printed, and the loop carries on to the next frame.
                    sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();

                // count steps 0, 15, …, 300, so amount goes 0, 0.05, …, 1.0 over 21 messages.
                // After the 300 step count becomes 315, which is above 300 and ends the loop. Type
                // 1 sends 1 − amount, from 1.0 down to 0.
                double amount = count / time;
                if (type == 0) {
                    msg.what = 0;
                    msg.obj = amount;
                } else {
                    msg.what = 1;
                    msg.obj = 1 - amount;
                }

                // Queues the frame for the main-thread Handler, which does the actual view change.
                handler.sendMessage(msg);

                count += 15;

                if (count > time) {
                    isRun = false;
                }
            }
        }
    }
}
