/*
 * Lets the user pick a city from a hot-city grid, a GPS row, or a full alphabetical list, and
 * passes the choice back based on the launching intent's action. The hot-city grid and the GPS row
 * sit in a header view above the indexed list, so all three scroll together. Typing in the keyword
 * box re-queries the database through the list adapter's filter, which swaps the list's cursor.
 * With action "lovefishing.selectCity" a pick sets the user's city and returns it as an activity
 * result. With "lovefishing.selectCityMain" it sets the current city and broadcasts
 * "lovefishing.uiChanged".
 */
package com.pelvivex.minifisher.fishing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.db.DbHelper;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.util.LocationDetector;
import com.pelvivex.minifisher.wight.IndexableListView;

public class SelectCityActivity extends Activity {
    public static final String TAG = "SelectCityActivity";

    LocationDetector ld;
    DbHelper dbHelper;
    /**
     * Backs the hot-city grid in the header; the adapter built on it is never swapped.
     */
    Cursor hotCities;
    /**
     * Only the list's starting cursor; once filtering runs, the adapter holds a different cursor.
     */
    Cursor allCities;
    SimpleCursorAdapter cityAdapter;

    GridView gridView;
    IndexableListView listView;
    EditText txtKeyword;

    private TextView tv_left;
    private TextView tv_title_header;
    private TextView tv_right;
    private ImageView btn_left;
    View header;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, otherwise Android throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_city);

        // Created first because the cursor queries below and the filter provider both depend on
        // it.
        dbHelper = new DbHelper(getApplicationContext());

        //initialize left part
        tv_left = (TextView)findViewById(R.id.tv_left);
        tv_left.setText(getResources().getString(R.string.returns));

        btn_left = (ImageView)findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //initialize middle part
        tv_title_header = (TextView)findViewById(R.id.tv_title_header);
        tv_title_header.setText(getResources().getString(R.string.chose_city));

        //initialize right part
        tv_right = (TextView)findViewById(R.id.tv_right);
        // Unlike GONE, INVISIBLE hides the right slot but keeps its layout space.
        tv_right.setVisibility(View.INVISIBLE);

        hotCities = dbHelper.findHotCities();
        allCities = dbHelper.findAllCities();

        // One listener serves both the grid and the list; for any other launch action a tap does
        // nothing.
        AdapterView.OnItemClickListener selectelistener = new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                Log.e("test", "position:" + position + ", id:" + id);
                //这个方法是为其他界面选择启动区域选取界面而设
                if("lovefishing.selectCity".equals(getIntent().getAction())){
                    Intent data = new Intent();
                    // Reads the row from the clicked view's own adapter, so the same code works
                    // for a grid cell or a list row; the returned Cursor is positioned on that
                    // row.
                    Cursor c = (Cursor) av.getAdapter().getItem(position);
                    data.putExtra("city_id", c.getInt(c.getColumnIndex("_id")));
                    data.putExtra("city_name", c.getString(c.getColumnIndex("Name")));
                    //将user表中的地区id、地区name修改
                    MyUser.setCityId(c.getInt(c.getColumnIndex("_id")) + "");
                    MyUser.setCityName(c.getString(c.getColumnIndex("Name")));
                    setResult(RESULT_OK, data);
                    finish();
                }
                //这个是对主界面切换区域
                else if("lovefishing.selectCityMain".equals(getIntent().getAction())){
                    // This path sets no activity result; the change is announced only through the
                    // broadcast.
                    Intent data = new Intent("lovefishing.uiChanged");
                    Cursor c = (Cursor) av.getAdapter().getItem(position);
                    data.setAction("lovefishing.uiChanged");
                    MyUser.setCurrentCityId(c.getInt(c.getColumnIndex("_id")) + "");
                    MyUser.setCurrentCityName(c.getString(c.getColumnIndex("Name")));

                    sendBroadcast(data);
                    finish();
                }
            }
        };

        header = getLayoutInflater().inflate(R.layout.list_header_select_city, null);
        TextView textView1 = (TextView)header.findViewById(R.id.textView1);
        LinearLayout layout_gps = (LinearLayout)header.findViewById(R.id.layout_gps);
        // Read once at creation; a later location scan does not update this label.
        textView1.setText(MyApplication.cityName);
        // Same two outcomes as the item listener, but takes the city from MyApplication instead of
        // a database row.
        layout_gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if("lovefishing.selectCity".equals(getIntent().getAction())){
                    Intent data = new Intent();
                    data.putExtra("city_id", MyApplication.cityId);
                    data.putExtra("city_name", MyApplication.cityName);
                    //将user表中的地区id、地区name修改
                    MyUser.setCityId(MyApplication.cityId + "");
                    MyUser.setCityName(MyApplication.cityName);
                    setResult(RESULT_OK, data);
                    finish();
                }
                else if("lovefishing.selectCityMain".equals(getIntent().getAction())){
                    Intent data = new Intent("lovefishing.uiChanged");
                    data.setAction("lovefishing.uiChanged");
                    MyUser.setCurrentCityId(MyApplication.cityId + "");
                    MyUser.setCurrentCityName(MyApplication.cityName);
                    sendBroadcast(data);
                    finish();
                }
            }
        });
        gridView = (GridView) header.findViewById(R.id.gridView1);


        // Shows only the Name column; with the observer flag the grid refreshes when the cursor's
        // content changes.
        SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this, R.layout.grid_item_select_city, hotCities,
                new String[] { "Name" }, new int[] { android.R.id.text1 }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        gridView.setAdapter(cursorAdapter);
        gridView.setOnItemClickListener(selectelistener);

        listView = (IndexableListView)findViewById(R.id.listView1);
        listView.addHeaderView(header, null, false); // not a city: its own views take the taps

        cityAdapter = new MySimpleCursorAdapter(this,allCities);

        // Filtering runs this query off the UI thread, and the adapter then switches to the
        // returned cursor.
        cityAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence charSequence) {
                return dbHelper.findCities(charSequence.toString());
            }
        });
        listView.setAdapter(cityAdapter);
        // Fast scroll gets its section letters from the adapter's SectionIndexer methods.
        listView.setFastScrollEnabled(true);

        listView.setOnItemClickListener(selectelistener);


        txtKeyword = (EditText)findViewById(R.id.txtKeyword);
        txtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters on every edit; clearing the box passes an empty string to findCities.
                cityAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The callback only logs the fix or its absence; it does not choose or change the city.
        ld=new LocationDetector(getApplicationContext(),new LocationDetector.OnGetLocationCallback() {
            @Override
            public void OnGetLocation(Location loc) {
                if(loc!=null){
                    Log.d(TAG,"Latitude="+loc.getLatitude()+",Longitude="+loc.getLongitude());
                }else {
                    Log.d(TAG,"Location is null");
                }
            }
        });

        ld.scan();
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Has the signature required by an android:onClick handler and simply starts another scan.
     */
    public void onClickScanLocation(View v){
        ld.scan();
    }

    /**
     * Binds FirstLetter and Name for each list row and provides letter sections for fast
     * scrolling.
     */
    class MySimpleCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
        AlphabetIndexer alphabetIndexer;

        public MySimpleCursorAdapter(Context context, Cursor c) {
            super(context, R.layout.list_item_city, c,
                    new String[] { "FirstLetter","Name" }, new int[] { R.id.textViewLetter,R.id.textViewName }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            // The alphabet gives 27 sections with "#" at index 0; the column index comes from the
            // first cursor, so filtered cursors need the same column layout.
            alphabetIndexer = new AlphabetIndexer(c, c.getColumnIndex("FirstLetter"), "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            // Show the letter only on the first row of each letter group
            String letter=cursor.getString(cursor.getColumnIndex("FirstLetter"));
            String preLetter="";
            // Peeks at the previous row, then moves back so the cursor stays on the row being
            // bound; on the first row there is no previous row, so preLetter stays "" and the
            // letter shows. For rows A, A, B the letters show, hide, show, which relies on rows
            // sorted by FirstLetter.
            if(cursor.moveToPrevious()){
                preLetter=cursor.getString(cursor.getColumnIndex("FirstLetter"));
                cursor.moveToNext();
            }
            TextView tvLetter=(TextView)view.findViewById(R.id.textViewLetter);
            if(preLetter.equals(letter))
                tvLetter.setVisibility(View.GONE);
            else
                tvLetter.setVisibility(View.VISIBLE);
        }

        @Override
        public Object[] getSections() {
            // Re-points the indexer on every call because filtering replaces the adapter's cursor.
            alphabetIndexer.setCursor(getCursor());
            return alphabetIndexer.getSections();
        }

        @Override
        public int getPositionForSection(int index) {
            alphabetIndexer.setCursor(getCursor());
            return alphabetIndexer.getPositionForSection(index);
        }

        @Override
        public int getSectionForPosition(int index) {
            alphabetIndexer.setCursor(getCursor());
            return alphabetIndexer.getSectionForPosition(index);
        }
    }

}
