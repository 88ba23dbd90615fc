/*
 * Runs a word-lookup screen in which typing in a search box refills a list from the application's
 * database, either as plain word matches filtered by a direction setting or, in reference mode, as
 * nested cases followed by their words. The list is backed by two parallel lists of labels and ids
 * that the adapter reads directly, and case rows are told apart from word rows by adding 100000000
 * to their ids. Picking a word loads its article into a set of shared fields, which then either
 * appear in a side web view or travel in a bundle to WordActivity; picking a case stores the case
 * in the application and starts a fresh instance of this activity. The database is opened in
 * onCreate, closed in onPause and onDestroy, and reopened in onResume, which also reapplies every
 * display preference. Paid builds set up a Google Play license check that runs on each resume; a
 * refusal outside the trial window shows a dialog that can only end the activity.
 */
package net.weltano.dictionary.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.ArrayList;

/**
 * All fields are package-private so the anonymous listeners created in onCreate and the inner
 * classes can read and overwrite them; the fields from word to currentCaseId together describe the
 * article and case currently on screen.
 */
public class MainActivity extends Activity {
	/**
	 * Re-read from the "showArticleNearList" preference in onCreate, onResume and on every row
	 * click, defaulting to the isTablet boolean resource; when true a picked word is shown in the
	 * right pane instead of opening WordActivity.
	 */
	Boolean showArticleNearList;
	NavigationMenu sideMenu;
	DrawerLayout drawerLayout;
	ListView sideMenuList;
	/**
	 * Parallel to wordIds: index i of both lists describes row i, so every fill clears both and
	 * adds to both in the same order before notifyDataSetChanged is called.
	 */
	ArrayList<String> wordLabels;
	/**
	 * Ids above 100000000 mark case rows and hold the case _id plus 100000000; smaller values are
	 * word _ids used for article lookups, favorites and history.
	 */
	ArrayList<Integer> wordIds;
	WordListAdapter adapter;
	/**
	 * Asked whether the current article's direction can be spoken, which decides whether the
	 * speech button is shown.
	 */
	TextToSpeechHelper speechController;
	/**
	 * Made visible only when the application reports the free build; hidden for paid builds in
	 * checkLicense.
	 */
	RelativeLayout adsLayout;
	/**
	 * Kept separately from activityContext because the license dialog and the rate prompt are
	 * given the activity itself, while preferences and animations use the base context.
	 */
	Context baseContext;
	Context activityContext;
	AppRater appRater;
	/**
	 * Set from the message of a JavaScript alert raised by the article page, lowercased, and later
	 * looked up when the locate button is pressed.
	 */
	String jsSearchWord;
	/**
	 * Cleared at the start of onPause and set at the end of onResume.
	 */
	Boolean resumed=false;
	Typeface typeface;
	/**
	 * Together with typeface and fontSize, filled from preferences in onResume and read by
	 * WordListAdapter.getView for every row it builds.
	 */
	Boolean useEmbeddedFont =false;
	Float fontSize=20f;
	/**
	 * Theme number from the "listTheme" preference; getView maps 1 to 8 to a background and a text
	 * colour, and any other value leaves the row layout's own styling.
	 */
	Integer listTheme=2;
	String direction1Locale="";
	String direction2Locale="";
	Integer parentId=0;
	String caseWord="";
	String htmlContent="";
	Integer dictId=0;
	/**
	 * Position of the row last clicked, or -1 before any click; onResume and the locate button
	 * uncheck it only after confirming it is still inside the list's current count.
	 */
	Integer checkedPosition=-1;
	String descrHtml ="";
	String word="";
	/**
	 * Direction of the article on screen, as stored in its database row; it feeds speech,
	 * favorites, history and the WordActivity bundle.
	 */
	Integer direction=0;
	/**
	 * Search direction from the "dictdirection" preference: 0 searches both ways, 1 and 2 one way
	 * each, matching the icon chosen in updateDirectionButton.
	 */
	Integer dictDirection=0;
	/**
	 * Case whose children this instance lists in reference mode, captured from the application's
	 * position once in onCreate.
	 */
	Integer currentCaseId=0;
    private static final byte[] LICENSE_SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Both license objects are created only when the isfree string resource is "false" and stay
     * null otherwise, so every call on licenseChecker must sit behind a paid-build check.
     */
    private LicenseCheckerCallback licenseCallback;
    private LicenseChecker licenseChecker;
    /**
     * Handed to LicenseChecker's constructor as its key string.
     */
    String licenseExtra="";
    /**
     * Returns the stored "lastlicensecheck" time in milliseconds; when the stored value is
     * negative or later than the current clock, the current time is saved and returned instead.
     * Example: stored 5000 with a clock of 4000 saves and returns 4000, so a clock turned back
     * cannot produce a negative delta in shouldAllowTrial.
     */
    Long getLastLicenseCheckTime(){
        Long currentTime=System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Long firstUse=prefs.getLong("lastlicensecheck",0);
        if (firstUse.equals(0) || firstUse>currentTime || firstUse<0){
            saveLicenseCheckTime();
            firstUse=currentTime;
        }
        return firstUse;
    }
    /**
     * Rebuilds the list from the trimmed query. In reference mode a non-empty query lists matching
     * cases first and matching words after them, using the filtered queries when the application
     * reports isSearchable, and an empty query falls back to browsing currentCaseId. Otherwise
     * only words are searched, restricted by dictDirection, and an empty query leaves the list as
     * it was.
     */
    public void onSearchTextChanged(Editable str) {
        Cursor cur;
        String query=str.toString().trim();
        MyApplication app=((MyApplication) getApplicationContext());
        if (app.getIsReference()){
            if (query.length() >= 1){
                if (app.isSearchable()){
                    cur=app.getDatabase().searchCasesFiltered(query);
                }else{
                    cur=app.getDatabase().searchCases(query);
                }
                //set title and ids arrays from cur
                wordLabels.clear();
                wordIds.clear();
                //If we have data then assign
                if (cur!=null){
                    if  (cur.moveToFirst()){
                        int id, labels;
                        labels=cur.getColumnIndex("casename");
                        id=cur.getColumnIndex("_id");
                        do {
                            String wordLabel= cur.getString(labels);
                            // Case ids are shifted so one list can hold both kinds of row: a case
                            // with _id 42 is stored as 100000042, which getView shows with a
                            // folder icon and onItemClick turns back into 42.
                            dictId=cur.getInt(id)+100000000;
                            wordLabels.add(wordLabel);
                            wordIds.add(dictId);
                        }while (cur.moveToNext());

                    }
                    // Closed before cur is reassigned to the word query, otherwise the case cursor
                    // would be left open.
                    cur.close();
                }
                //Now search in words
                if (app.isSearchable()){
                    cur=app.getDatabase().searchWordsFiltered(query);
                }else{
                    cur=app.getDatabase().searchWords(query);
                }
                if (cur!=null){
                    if  (cur.moveToFirst()){
                        int id, labels;
                        labels=cur.getColumnIndex("caseword");
                        id=cur.getColumnIndex("_id");
                        do {
                            String wordLabel= cur.getString(labels);
                            dictId=cur.getInt(id);
                            wordLabels.add(wordLabel);
                            wordIds.add(dictId);
                        }while (cur.moveToNext());

                    }
                    cur.close();
                }
                // One notification after both fills, so the list redraws once with cases and words
                // together.
                adapter.notifyDataSetChanged();
            }else{
                // An empty query in reference mode restores the case browsing view instead of
                // leaving an empty list.
                loadCaseList(currentCaseId);
            }
        }else{
            if (query.length() >= 1){
                cur=app.getDatabase().searchWordsByDirection(query, dictDirection);
                // The lists are cleared only when a cursor came back, so a null cursor keeps the
                // previous results on screen.
                if (cur!=null){
                    //set title and ids arrays from cur
                    wordLabels.clear();
                    wordIds.clear();
                    //If we have data then assign
                    if  (cur.moveToFirst()){
                        int id, labels;
                        labels=cur.getColumnIndex("caseword");
                        id=cur.getColumnIndex("_id");
                        do {
                            String wordLabel= cur.getString(labels);
                            dictId=cur.getInt(id);
                            wordLabels.add(wordLabel);
                            wordIds.add(dictId);
                        }while (cur.moveToNext());
                    }
                    adapter.notifyDataSetChanged();
                    cur.close();
                }
            }

        }
    }
    /**
     * Lists the child cases of caseId, with shifted ids, followed by the words filed directly
     * under it; used for the empty search, the clear button and resumes in reference mode.
     */
    public void loadCaseList(Integer caseId){
        Cursor cur;
        MyApplication app=((MyApplication) getApplicationContext());
        cur=app.getDatabase().getChildCases(caseId);
        //set title and ids arrays from cur
        wordIds.clear();
        wordLabels.clear();
        //If we have data then assign
        if (cur!=null){
            if  (cur.moveToFirst()){
                int id, labels;
                labels=cur.getColumnIndex("casename");
                id=cur.getColumnIndex("_id");
                do {
                    String wordLabel=cur.getString(labels);
                    // Same offset as in onSearchTextChanged so that getView and onItemClick
                    // recognise these rows as cases.
                    Integer dictId=cur.getInt(id)+100000000;
                    wordLabels.add(wordLabel);
                    wordIds.add(dictId);
                }while (cur.moveToNext());
            }
            cur.close();
        }
        cur=app.getDatabase().getCaseWords(caseId);
        //set title and ids arrays from cur
        //If we have data then assign
        if (cur!=null){
            if  (cur.moveToFirst()){
                int id, labels;
                labels=cur.getColumnIndex("caseword");
                id=cur.getColumnIndex("_id");
                do {
                    String wordLabel=cur.getString(labels);
                    Integer dictId=cur.getInt(id);
                    wordLabels.add(wordLabel);
                    wordIds.add(dictId);
                }while (cur.moveToNext());
            }
            cur.close();
        }
        // Called even when both cursors were null, so the list still redraws to show the cleared
        // state.
        adapter.notifyDataSetChanged();
    }
    /**
     * Adapter over wordLabels whose row styling comes from activity fields; wordIds is read by
     * position alongside it, which relies on both lists always having the same length.
     */
    public class WordListAdapter extends ArrayAdapter<String> {
        public WordListAdapter(Context context, int rowid, ArrayList<String> items) {
            super(context, rowid, items);
        }
        //this function is called to show each row when extra rows are needed
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call and convertView is not used, so every style below
            // is applied from scratch and nothing carries over from a previously shown row.
            View row=getLayoutInflater().inflate(R.layout.row, parent, false);
            TextView label=row.findViewById(R.id.row_rowlabel);
            label.setText(wordLabels.get(position));
            label.setTextSize(fontSize);
            if (useEmbeddedFont){
                label.setTypeface(typeface);
            }else{
                label.setTypeface(Typeface.DEFAULT);
            }
            // The highlight comes from the list's checked item, which onItemClick sets with
            // setItemChecked, so only that position gets a theme background.
            ListView myList=findViewById(R.id.main_listView);
            int currentposition=myList.getCheckedItemPosition();
            if (currentposition==position){
                switch (listTheme){
                    case 1:
                        label.setBackgroundResource(R.drawable.row_black);
                        break;
                    case 2:
                        label.setBackgroundResource(R.drawable.row_blue);
                        break;
                    case 3:
                        label.setBackgroundResource(R.drawable.row_green);
                        break;
                    case 4:
                        label.setBackgroundResource(R.drawable.row_grey);
                        break;
                    case 5:
                        label.setBackgroundResource(R.drawable.row_orange);
                        break;
                    case 6:
                        label.setBackgroundResource(R.drawable.row_pink);
                        break;
                    case 7:
                        label.setBackgroundResource(R.drawable.row_purple);
                        break;
                    case 8:
                        label.setBackgroundResource(R.drawable.row_white);
                        break;
                }
            }
            // Padding in pixels is half the font size, for example 20 gives 10 on every side, so
            // rows grow with the chosen text size.
            Integer textPadding= (int) (fontSize/2);
            label.setPadding(textPadding, textPadding, textPadding, textPadding);
            // Only case rows, whose ids carry the 100000000 offset, get the directory icon on the
            // right.
            if (wordIds.get(position)>100000000){
                Drawable icon = getResources().getDrawable(R.drawable.icon_dir);
                label.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                label.setCompoundDrawablePadding(3);
            }
            // Text colour follows the same theme numbers as the highlight above; values outside 1
            // to 8 keep the layout's colour.
            switch (listTheme){
                case 1:
                    label.setTextColor(getResources().getColor(R.color.blacktext));
                    break;
                case 2:
                    label.setTextColor(getResources().getColor(R.color.bluetext));
                    break;
                case 3:
                    label.setTextColor(getResources().getColor(R.color.greentext));
                    break;
                case 4:
                    label.setTextColor(getResources().getColor(R.color.greytext));
                    break;
                case 5:
                    label.setTextColor(getResources().getColor(R.color.orangetext));
                    break;
                case 6:
                    label.setTextColor(getResources().getColor(R.color.pinktext));
                    break;
                case 7:
                    label.setTextColor(getResources().getColor(R.color.purpletext));
                    break;
                case 8:
                    label.setTextColor(getResources().getColor(R.color.whitetext));
                    break;
            }
            return row;
        }
    }
    /**
     * Records now as the last successful license check; apply writes the preference in the
     * background, so the value is visible in memory at once but may reach disk later.
     */
    void saveLicenseCheckTime(){
        Long currentTime=System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor=prefs.edit();
        editor.putLong("lastlicensecheck", currentTime);
        editor.apply();
    }
    /**
     * Decides whether a refused license may be ignored. It returns true if less than 1814400000 ms
     * (21 days) have passed since the last recorded check, otherwise true if the app was first
     * installed less than 259200000 ms (3 days) ago. Example: last check 30 days ago and installed
     * 2 days ago gives true; last check 30 days ago and installed 10 days ago gives false.
     */
    boolean shouldAllowTrial(){
        Long currentTime=System.currentTimeMillis();
        Long firstUse=getLastLicenseCheckTime();
        Long delta=currentTime-firstUse;
        //1814400000=3 weeks
        if (delta<1814400000) return true; //allow full version for 3 weeks after last license check
        // firstInstallTime exists from API level 9, so older devices skip the install-time window
        // and fall through to false.
        if (Build.VERSION.SDK_INT >=9) {
            Long installTime=currentTime;
            try
            {
                installTime = baseContext.getPackageManager().getPackageInfo(baseContext.getPackageName(),0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            Long timeElapsed=currentTime-installTime;
            //259200000; - 3 days
            if (timeElapsed<259200000){ //for new installs allow full version for 3 days from installTime
                return true;
            }
        }
        return false;
    }
    /**
     * Receives LicenseChecker results: a pass refreshes the stored check time, a refusal shows the
     * purchase dialog unless shouldAllowTrial says the grace window is still open, and application
     * errors are ignored.
     */
    private class LicenseResultCallback implements LicenseCheckerCallback{

        @Override
        public void allow(int responseCode){
            // Saved before the finishing test so that a pass arriving while the activity closes
            // still extends the grace window.
            saveLicenseCheckTime();
            if (isFinishing()) {
                return;
            }
        }
        @Override
        public void dontAllow(int responseCode){
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            if (!shouldAllowTrial()) {
                // The dialog cannot be cancelled and both of its buttons end the activity, so a
                // refused user can only go to the store listing or quit.
                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                builder.setTitle(getString(R.string.unlicensed_dialog_title))
                        .setMessage(getString(R.string.unlicensed_dialog_body))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.buy_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.linktofull)));
                                startActivity(marketIntent);
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.quit_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).setIcon(R.drawable.icon_delete_all);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        @Override
        public void applicationError(int errorCode){
        }
    }
    /**
     * Called on every resume: the banner manager is told the build type, free builds show the ad
     * area, and paid builds start an asynchronous license query whose answer arrives later in
     * LicenseResultCallback. Requires onCreate to have created licenseChecker for paid builds.
     */
    public void checkLicense(){
        MyApplication app=((MyApplication) getApplicationContext());
        app.adBannerManager.adjustForPaid(app.isFree);
        if (app.isFree){
            adsLayout.setVisibility(View.VISIBLE);
        }else{
            licenseChecker.checkAccess(licenseCallback);
            adsLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Reads the direction from preferences rather than the field, so the icon shows the last
     * persisted value; 0 gets the two-way arrow, 1 the right arrow, 2 the left arrow, and any
     * other value leaves the icon unchanged.
     */
    public void updateDirectionButton(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        dictDirection=prefs.getInt("dictdirection", 0);
        ImageButton button = findViewById(R.id.main_DirMidButton);
        if (dictDirection==0) {
            button.setImageResource(R.drawable.icon_both_arrow);
        }
        if (dictDirection==1) {
            button.setImageResource(R.drawable.icon_right_arrow);
        }
        if (dictDirection==2) {
            button.setImageResource(R.drawable.icon_left_arrow);
        }
    }
    /**
     * Passes configuration changes on to the ad banner manager so the banner can adjust.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MyApplication app=((MyApplication) getApplicationContext());
        app.adBannerManager.onConfigurationChanged(newConfig);
    }
    /**
     * Opens the database, builds the screen and wires every listener; nothing is listed here,
     * because onResume and the search watcher fill the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication app=((MyApplication) getApplicationContext());
        app.getDatabase().open();
        activityContext=this;
        baseContext=getBaseContext();
        setContentView(R.layout.main);//inflating the XML
        speechController=new TextToSpeechHelper(app,this, new NetworkUtils());
        adsLayout=findViewById(R.id.main_adsLinearLayout);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        drawerLayout=findViewById(R.id.main_slideHolderLeft);
        sideMenuList=findViewById(R.id.main_SideMenuLeftListView);
        sideMenu=new NavigationMenu(this,app,drawerLayout,sideMenuList);
        // The six flags are passed to NavigationMenu as they stand; only the drawer wiring is done
        // here.
        sideMenu.rebuildMenu(true, true, true,true,false,false);
        //update direction button
        Button dir1button=findViewById(R.id.main_Dir1Button);
        Button dir2button=findViewById(R.id.main_Dir2Button);
        ImageButton middir=findViewById(R.id.main_DirMidButton);
        Button menuButton=findViewById(R.id.main_MenuButton);
        updateDirectionButton();
        appRater= new AppRater();
        //init listview items
        currentCaseId=app.getPosition();
        FrameLayout wordlocatebar= findViewById(R.id.main_wordlocatebar);
        // The word-locate bar stays hidden until the article page raises a JavaScript alert.
        wordlocatebar.setVisibility(View.GONE);
        direction1Locale=getString(R.string.direction1locale);
        direction2Locale=getString(R.string.direction2locale);
        if (getString(R.string.isfree).equals("false")){   //lets check if book has non-free product with google play
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            licenseCallback=new LicenseResultCallback();
            licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(LICENSE_SALT, getPackageName(), deviceId)), licenseExtra);
        }
        showArticleNearList=prefs.getBoolean("showArticleNearList", getResources().getBoolean(R.bool.isTablet));
        final ListView list = findViewById(R.id.main_listView);
        final EditText mySearchEdit = findViewById(R.id.main_searchEdit);
        Button clear = findViewById(R.id.main_ClearButton);
        Button favButton = findViewById(R.id.main_FavButton);
        Button histButton = findViewById(R.id.main_HistButton);
        final Button speechButton=findViewById(R.id.main_SpeechButton);
        // The speech, favorite and full-screen buttons stay hidden until an article is shown in
        // the right pane.
        speechButton.setVisibility(View.GONE);
        final Button addFavButton= findViewById(R.id.main_AddFavButton) ;
        addFavButton.setVisibility(View.GONE);
        final Button fullScreenButton= findViewById(R.id.main_FullScreenButton) ;
        fullScreenButton.setVisibility(View.GONE);
        wordIds = new ArrayList<Integer>();
        wordLabels = new ArrayList<String>();
        // The adapter holds the wordLabels list itself, so later clear and add calls followed by
        // notifyDataSetChanged are enough to refresh the screen.
        adapter = new WordListAdapter(this.getApplicationContext(), R.layout.row, wordLabels);
        list.setAdapter(adapter);
        //get saved prefs
        SharedPreferences settingsprefs= PreferenceManager.getDefaultSharedPreferences(this);
        dictDirection=settingsprefs.getInt("dictdirection", 0);
        final WebView wv = findViewById(R.id.main_webViewHtml);
        wv.getSettings().setJavaScriptEnabled(true);
        // A JavaScript alert from the article page is used as a message channel: its text becomes
        // jsSearchWord and the locate bar slides in showing it. Cancelling the result and
        // returning true stops the WebView from showing its own alert dialog.
        wv.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                jsSearchWord=message.toLowerCase();
                // The view changes are posted to the UI thread because the WebView callback cannot
                // be assumed to run there.
                runOnUiThread(new Runnable(){
                    public void run() {
                        TextView wordtextview=findViewById(R.id.main_wordSrch);
                        wordtextview.setText(jsSearchWord);
                        MyApplication app2=((MyApplication) getApplicationContext());
                        wordtextview.setTextColor(getResources().getColor(app2.getWordColor()));
                        FrameLayout wordlocatebar= findViewById(R.id.main_wordlocatebar);
                        Animation slideDown= AnimationUtils.loadAnimation(baseContext, R.anim.slide_down_in);
                        wordlocatebar.startAnimation(slideDown);
                        wordlocatebar.setVisibility(View.VISIBLE);
                    }});
                result.cancel();
                return true;
            }
        });
        //declare buttons click
        //speech button
        speechButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the current article's word using its own direction, not the search
                // direction.
                speechController.speak(word, direction);
            }
        });
        //full screen
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            // Sends the current article in a bundle and stores the checked position and the id
            // list in the application, so WordActivity can see where the article sits in the list.
            public void onClick(View v) {
                Bundle mBundle= new Bundle();
                MyApplication app=((MyApplication) getApplicationContext());
                mBundle.putInt("direction", direction);
                mBundle.putInt("dictid", dictId);
                mBundle.putBoolean("camefromwidget", false);
                mBundle.putString("descrhtml", descrHtml);
                mBundle.putString("word", word);
                mBundle.putString("caseword", caseWord);
                app.setSelectedIndex(checkedPosition);
                app.setWordIds(wordIds);
                Intent mIntent= new Intent(getBaseContext(),WordActivity.class);
                mIntent.putExtras(mBundle);
                startActivityForResult(mIntent,0);
            }
        });
        //addFav button
        addFavButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A dictId of 0 means no article has been chosen, so the toggle does nothing;
                // otherwise it flips the favorite state and swaps the icon to match.
                if (!dictId.equals(0)){
                    MyApplication app=((MyApplication) getApplicationContext());
                    if (app.getDatabase().isFavorite(dictId).equals(true)){
                        app.getDatabase().removeFavorite(dictId);
                        Toast.makeText(getApplicationContext(), getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();
                        addFavButton.setBackgroundResource(R.drawable.icon_favorite_grey);
                    }else{
                        app.getDatabase().addFavorite(word, caseWord, direction, dictId,app.getIsReference());
                        Toast.makeText(getApplicationContext(), getText(R.string.addedtofav), Toast.LENGTH_SHORT).show();
                        addFavButton.setBackgroundResource(R.drawable.icon_favorite);
                    }
                }
            }
        });
        //locate button
        Button locatebutton=findViewById(R.id.main_LocateButton);
        // Only afterTextChanged acts: any edit, including setText calls made by the code, hides
        // the locate bar and reruns the search.
        mySearchEdit.addTextChangedListener(new  TextWatcher() {
            public void afterTextChanged(Editable s) {
                FrameLayout wordlocatebar= findViewById(R.id.main_wordlocatebar);
                wordlocatebar.setVisibility(View.GONE);
                onSearchTextChanged(s);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        locatebutton.setOnClickListener(new View.OnClickListener() {
            // Looks up the word from the last JavaScript alert. A match becomes the current
            // article, is shown in the right pane and added to history; no match instead puts the
            // application's prefix match into the search box, which in turn triggers a search.
            public void onClick(View v) {
                MyApplication app=((MyApplication) getApplicationContext());
                WordEntry foundWord=app.lookupWord(jsSearchWord);
                ListView mylist=findViewById(R.id.main_listView);
                // The old row is unchecked because the shown article no longer comes from the
                // list; the bounds test covers a list that has been refilled with fewer rows since
                // the click.
                if (checkedPosition>=0 && checkedPosition<mylist.getCount()){
                    mylist.setItemChecked(checkedPosition, false);
                }
                if (foundWord!=null){
                    descrHtml=foundWord.getDescription();
                    direction=foundWord.getDirection();
                    dictId=foundWord.getDictId();
                    word=foundWord.getWord();
                    caseWord=foundWord.getCaseWord();
                    htmlContent=app.buildPage(descrHtml, caseWord, true);
                    WebView wv=findViewById(R.id.main_webViewHtml);
                    TextView caseTextView=findViewById(R.id.main_wordtextView);
                    //load html
                    wv.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", "about:blank");
                    wv.setBackgroundColor(Color.TRANSPARENT);
                    // Titles longer than 40 characters are cut to their first 40 plus "...",
                    // giving at most 43 characters.
                    if (caseWord.length()>40){
                        String caseWordPart=caseWord.substring(0, 40);
                        caseWordPart+="...";
                        caseTextView.setText(caseWordPart);
                    }else{
                        caseTextView.setText(caseWord);
                    }
                    SharedPreferences prefs2;
                    prefs2 = PreferenceManager.getDefaultSharedPreferences(baseContext);
                    // Title size is 50 times the preferred size divided by the title length, then
                    // held between 10 and the preferred size plus 2. With a preference of 20: 5
                    // characters gives 200, capped to 22; 50 gives 20; 200 gives 5, raised to 10.
                    // A non-numeric preference string makes Float.valueOf throw.
                    Float baseSize=Float.valueOf(prefs2.getString("fontsize","20"));
                    Float fontSize=baseSize;
                    if (caseWord.length()>0){
                        fontSize=(1f/Float.valueOf(caseWord.length()))*50f*baseSize;
                    }
                    if (fontSize>baseSize+2){
                        fontSize=baseSize+2;
                    }
                    if (fontSize<10){
                        fontSize=10f;
                    }
                    caseTextView.setTextSize(fontSize);
                    if (!dictId.equals(0)){
                        if (app.getDatabase().isFavorite(dictId).equals(true)){
                            addFavButton.setBackgroundResource(R.drawable.icon_favorite);
                        }else{
                            addFavButton.setBackgroundResource(R.drawable.icon_favorite_grey);
                        }
                    }
                    // Only a found word is recorded in history; the no-match branch adds nothing.
                    app.getDatabase().addToHistory(word, caseWord, direction, dictId,app.getIsReference());
                    FrameLayout wordlocatebar= findViewById(R.id.main_wordlocatebar);
                    wordlocatebar.setVisibility(View.GONE);
                    //if can speak, show button
                    if (speechController.canSpeak(direction)){
                        speechButton.setVisibility(View.VISIBLE);
                    }else{
                        speechButton.setVisibility(View.GONE);
                    }
                }else{
                    EditText mySearchEdit2 = findViewById(R.id.main_searchEdit);
                    FrameLayout wordlocatebar= findViewById(R.id.main_wordlocatebar);
                    wordlocatebar.setVisibility(View.GONE);
                    String matchedString=app.findPrefixMatch();
                    // An empty string from findPrefixMatch means no match, and the search box is
                    // left alone.
                    if (!matchedString.equals("")){
                        mySearchEdit2.setText(matchedString);
                    }
                }
            }
        });
        //lexicon list listview
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            // A case row moves one level down by starting a new instance of this activity; a word
            // row loads its article from the database and then either shows it beside the list or
            // opens WordActivity, depending on showArticleNearList.
            public void onItemClick(AdapterView<?> av, View v, int pos, long id){
                checkedPosition=pos;
                Bundle mBundle= new Bundle();
                dictId=wordIds.get(pos);
                MyApplication app=((MyApplication) getApplicationContext());
                FrameLayout wordlocatebar= findViewById(R.id.main_wordlocatebar);
                wordlocatebar.setVisibility(View.GONE);
                if (dictId>100000000){
                    // The offset is removed before the case id is stored in the application, and
                    // the new instance reads it back in onCreate as its currentCaseId; the back
                    // button then returns to this level.
                    app.setPosition(dictId-100000000);
                    Intent mIntent= new Intent(getBaseContext(),MainActivity.class);
                    startActivityForResult(mIntent,0);
                }else{
                    //open up a word page
                    Cursor artCur;
                    if (app.getIsReference()){
                        // Reference entries and plain words come from different cursors, but both
                        // are read by the same column names below.
                        artCur=app.getDatabase().getReferenceWordCursor(dictId);
                    }else{
                        artCur=app.getDatabase().getWordCursor(dictId);
                    }
                    if  (artCur.moveToFirst()){
                        int wordColId, directionColId, caseWordColId;
                        wordColId=artCur.getColumnIndex("word");
                        directionColId=artCur.getColumnIndex("direction");
                        caseWordColId=artCur.getColumnIndex("caseword");
                        // Descriptions come either from a compressed blob decoded by
                        // PayloadDecoder or from a plain text column, depending on how the
                        // database was built.
                        if (app.getDatabase().useBlobDescriptions){
                            int descrBlobColId=artCur.getColumnIndex("descrblob");
                            byte[] compressed=artCur.getBlob(descrBlobColId);
                            PayloadDecoder decoder = new PayloadDecoder();
                            descrHtml=decoder.decode(compressed);
                        }else{
                            int descrColId=artCur.getColumnIndex("descr");
                            descrHtml=artCur.getString(descrColId);
                        }
                        word=artCur.getString(wordColId);
                        direction=artCur.getInt(directionColId);
                        caseWord=artCur.getString(caseWordColId);
                        // In reference mode the word's parent case becomes the application's
                        // position and is used below for the title.
                        if (app.getIsReference()){
                            int parentColId=artCur.getColumnIndex("parentid");
                            parentId=artCur.getInt(parentColId);
                            app.setPosition(parentId);
                        }
                    }
                    artCur.close();
                    app.getDatabase().addToHistory(word, caseWord, direction, dictId, app.getIsReference());
                    boolean isTablet=getResources().getBoolean(R.bool.isTablet);
                    SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    // Read again on each click so a changed setting applies without recreating the
                    // activity.
                    showArticleNearList=prefs2.getBoolean("showArticleNearList", isTablet);
                    //set caseword if reference:
                    if (app.getIsReference() ){
                        // The title reads "case  |  word"; if the case name is empty only the word
                        // is shown, and if both are empty the shortname string resource is used.
                        String caseString=app.getDatabase().getCaseName(parentId);
                        if (!caseString.equals("")) caseString+="  |  ";
                        caseString+=caseWord;
                        TextView tv= findViewById(R.id.main_topTextView);
                        if (caseString.equals("")) caseString=getString(R.string.shortname);
                        // Titles above 200 characters are cut to 200 plus "...".
                        if (caseString.length()>200){
                            String caseWordPart=caseString.substring(0, 200);
                            caseWordPart+="...";
                            tv.setText(caseWordPart);
                        }else{
                            tv.setText(caseString);
                        }
                        Float baseSize=Float.valueOf(prefs2.getString("fontsize","20"));
                        Float fontSize=baseSize;
                        // Same sizing rule as the article title. Example: "Animals  |  cat" has 15
                        // characters, so with a preference of 20 the result is 50 * 20 / 15, about
                        // 66.7, capped to 22.
                        if (caseString.length()>0){
                            fontSize=(1f/Float.valueOf(caseString.length()))*50f*baseSize;
                        }
                        if (fontSize>baseSize+2){
                            fontSize=baseSize+2;
                        }
                        if (fontSize<10){
                            fontSize=10f;
                        }
                        tv.setTextSize(fontSize);
                    }
                    ListView lst=findViewById(R.id.main_listView);
                    // Checking the row makes getView draw it with the theme background.
                    lst.setItemChecked(pos,true);
                    if (showArticleNearList){
                        htmlContent=app.buildPage(descrHtml, caseWord,true);
                        WebView wv=findViewById(R.id.main_webViewHtml);
                        TextView casewordtextview=findViewById(R.id.main_wordtextView);
                        Animation slideRight= AnimationUtils.loadAnimation(baseContext,R.anim.slide_right_in);
                        LinearLayout rightLinearLayout= findViewById(R.id.main_rightLinearLayout);
                        // The slide-in plays only when the pane was hidden, so picking another
                        // word while it is open does not replay the animation.
                        if (rightLinearLayout.getVisibility()!=View.VISIBLE){
                            rightLinearLayout.startAnimation(slideRight);
                        }
                        rightLinearLayout.setVisibility(View.VISIBLE);
                        if (caseWord.length()>40){
                            String caseWordPart= caseWord.substring(0,40);
                            caseWordPart+="...";
                            casewordtextview.setText(caseWordPart);
                        }else{
                            casewordtextview.setText(caseWord);
                        }
                        Float baseSize=Float.valueOf(prefs2.getString("fontsize","20"));
                        Float fontSize=baseSize;
                        if (caseWord.length()>0){
                            fontSize=(1f/Float.valueOf(caseWord.length()))*50f*baseSize;
                        }
                        if (fontSize>baseSize+2){
                            fontSize=baseSize+2;
                        }
                        if (fontSize<10){
                            fontSize=10f;
                        }
                        casewordtextview.setTextSize(fontSize);
                        wv.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", "about:blank");
                        wv.setBackgroundColor(Color.TRANSPARENT);

                        Button articleFullScreenButton= findViewById(R.id.main_FullScreenButton) ;
                        articleFullScreenButton.setVisibility(View.VISIBLE);
                        Button articleFavButton = findViewById(R.id.main_AddFavButton) ;
                        articleFavButton.setVisibility(View.VISIBLE);
                        if (app.getDatabase().isFavorite(dictId).equals(true)){
                            articleFavButton.setBackgroundResource(R.drawable.icon_favorite);
                        }else{
                            articleFavButton.setBackgroundResource(R.drawable.icon_favorite_grey);
                        }
                        //if can speak, show button
                        if (speechController.canSpeak(direction)){
                            speechButton.setVisibility(View.VISIBLE);
                        }else{
                            speechButton.setVisibility(View.GONE);
                        }
                        // The rating prompt is offered only in free builds.
                        if (getString(R.string.isfree).equals("true")){
                            appRater.maybeShowRatePrompt(activityContext);
                        }
                    }else{
                        //attach in bundle all info
                        mBundle.putInt("direction", direction);
                        mBundle.putInt("dictid", dictId);
                        mBundle.putBoolean("camefromwidget", false);
                        mBundle.putString("descrhtml", descrHtml);
                        mBundle.putString("word", word);
                        mBundle.putString("caseword", caseWord);
                        // The position and the id list are stored in the application for
                        // WordActivity, as in the full-screen button.
                        app.setSelectedIndex(pos);
                        app.setWordIds(wordIds);
                        Intent mIntent= new Intent(getBaseContext(),WordActivity.class);
                        mIntent.putExtras(mBundle);
                        startActivityForResult(mIntent, 0);
                    }
                }
            }
        });
        // Setting empty text runs the watcher first; afterwards reference mode reloads its case
        // list, and plain mode empties the list itself because an empty query leaves the list
        // unchanged in onSearchTextChanged.
        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mySearchEdit.setText("");
                //Also reload categories
                MyApplication app=((MyApplication) getApplicationContext());
                if (app.getIsReference()){
                    loadCaseList(currentCaseId);
                }else{
                    wordIds.clear();
                    wordLabels.clear();
                    adapter.notifyDataSetChanged();
                }
                EditText searchEdit=findViewById(R.id.main_searchEdit);
                // Focus returns to the search box only in plain mode, where typing is the only way
                // to fill the list.
                if (!app.getIsReference()){
                    searchEdit.requestFocus();
                }
            }
        });
        list.setOnTouchListener(new View.OnTouchListener() {
            // Hides the keyboard when the list is touched; returning false lets the list still
            // scroll and handle clicks.
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mySearchEdit.getWindowToken(), 0);
                return false;
            }
        });
        //load history activity
        histButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent= new Intent(getBaseContext(),HistoryActivity.class);
                startActivityForResult(mIntent,0);
            }
        });
        //load fav activity
        favButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent= new Intent(getBaseContext(),FavoritesActivity.class);
                startActivityForResult(mIntent,0);
            }
        });
        //------------set listeners for 3 direction buttons---------------------------
        dir1button.setOnClickListener(new View.OnClickListener() {
            // Each direction button saves its value before searching again, so
            // updateDirectionButton, which reads the preference, shows the new direction.
            public void onClick(View v) {
                SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor=prefs2.edit();
                editor.putInt("dictdirection", 1);
                editor.apply();
                dictDirection=1;
                onSearchTextChanged(mySearchEdit.getText());
                updateDirectionButton();
            }
        });
        dir2button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor=prefs2.edit();
                editor.putInt("dictdirection", 2);
                editor.apply();
                dictDirection=2;
                onSearchTextChanged(mySearchEdit.getText());
                updateDirectionButton();
            }
        });
        middir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor=prefs2.edit();
                // The middle button cycles 1 to 2, 2 to 0, and 0 or any other value to 1; for
                // example 0 becomes 1 and shows the right arrow.
                if (dictDirection==1) dictDirection=2;
                else if (dictDirection==2) dictDirection=0;
                else dictDirection=1;
                editor.putInt("dictdirection", dictDirection);
                editor.apply();
                updateDirectionButton();
                onSearchTextChanged(mySearchEdit.getText());
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the drawer slides in from the start edge so it
                // does not cover the menu.
                InputMethodManager imm = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mySearchEdit.getWindowToken(), 0);
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getString(R.string.isfree).equals("false")){   //lets check if book has non-free product with google play
            licenseChecker.onDestroy();
        }
        MyApplication app=((MyApplication) getApplicationContext());
        app.adBannerManager.destroy();
        app.getDatabase().close();
        app.setPosition(0);
    }

    @Override
    public void onPause(){
        resumed=false;
        super.onPause();
        MyApplication app=((MyApplication) getApplicationContext());
        app.adBannerManager.exitFromActivity();
        app.getDatabase().close();

    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    public void onResume(){
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        MyApplication app=((MyApplication) getApplicationContext());
        app.adBannerManager.initWithActivity(this, adsLayout);
        checkLicense();
        app.dictionaryUpdater.startUpdate(this);
        DatabaseHelper db=app.getDatabase();
        if(!db.isOpen()){
            db.open();
        }
        EditText mySearchEdit = findViewById(R.id.main_searchEdit);
        FrameLayout wordlocatebar= findViewById(R.id.main_wordlocatebar);
        wordlocatebar.setVisibility(View.GONE);
        ListView mylist=findViewById(R.id.main_listView);
        // Unchecks the last clicked row when it is still in range, so no row stays highlighted
        // after returning.
        if (checkedPosition>=0 && checkedPosition<mylist.getCount()){
            mylist.setItemChecked(checkedPosition, false);
        }
        // A pending prefix match replaces the search text, and the watcher then runs the search;
        // otherwise reference mode reruns the current query.
        String matchedString=app.findPrefixMatch();
        if (!matchedString.equals("")){
            mySearchEdit.setText(matchedString);
        }else{
            if (app.getIsReference()){
                if (!mySearchEdit.getText().equals("")){
                    onSearchTextChanged(mySearchEdit.getText());
                }
            }
        }
        // listTheme and fontSize are read here, and getView uses the values for rows built from
        // now on.
        String listThemeText=prefs.getString("listTheme","2");
        fontSize =Float.valueOf(prefs.getString("fontsize","20"));
        LinearLayout linearLayout= findViewById(R.id.main_searchLayout);
        TextView tv= findViewById(R.id.main_topTextView);
        showArticleNearList=prefs.getBoolean("showArticleNearList", getResources().getBoolean(R.bool.isTablet));
        LinearLayout rightLinearLayout= findViewById(R.id.main_rightLinearLayout);
        // The right pane is hidden on every resume and reappears only when a row is clicked.
        rightLinearLayout.setVisibility(View.GONE);
        if (app.getIsReference()){
            // In reference mode the search bar is shown only on the cases with id 0 or 1 and
            // hidden inside deeper cases.
            if (currentCaseId.equals(0) || currentCaseId.equals(1)){
                linearLayout.setVisibility(View.VISIBLE);

            }else{
                linearLayout.setVisibility(View.GONE);
            }
        }
        WebView wv = findViewById(R.id.main_webViewHtml);
        if (app.getIsReference()){
            // Zoom is supported in reference mode; the "webviewZoom" preference, on by default,
            // turns the built-in zoom gestures on or off.
            boolean useZoom=prefs.getBoolean("webviewZoom",true);
            wv.getSettings().setSupportZoom(true);
            if (useZoom){
                wv.getSettings().setBuiltInZoomControls(true);
                // setDisplayZoomControls exists from Honeycomb; setting it to false keeps pinch
                // zoom, where enabled, without on-screen buttons.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    wv.getSettings().setDisplayZoomControls(false);
            }else{
                wv.getSettings().setBuiltInZoomControls(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    wv.getSettings().setDisplayZoomControls(false);
            }
        }
        if (app.getIsReference()){
            // The title shows the current case's name, the shortname string when it is empty, cut
            // to 200 characters plus "..." when longer, and sized by the 50 / length rule.
            String caseNameString=app.getDatabase().getCaseName(currentCaseId);
            if (caseNameString.equals("")) caseNameString=getString(R.string.shortname);
            if (caseNameString.length()>200){
                String caseWordPart= caseNameString.substring(0,200);
                caseWordPart+="...";
                tv.setText(caseWordPart);
            }else{
                tv.setText(caseNameString);
            }
            SharedPreferences prefs2;
            prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
            Float baseSize=Float.valueOf(prefs2.getString("fontsize","20"));
            Float fontSize=baseSize;
            if (caseNameString.length()>0){
                fontSize=(1f/Float.valueOf(caseNameString.length()))*50f*baseSize;
            }
            if (fontSize>baseSize+2){
                fontSize=baseSize+2;
            }
            if (fontSize<10){
                fontSize=10f;
            }
            tv.setTextSize(fontSize);
        }
        // Full screen is added or cleared on every resume so a changed setting applies when the
        // user comes back.
        Boolean full=prefs.getBoolean("showFullScreen",false);
        if (full){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        //set font bigger size
        mySearchEdit.setTextSize(fontSize);
        mySearchEdit.setHint(R.string.typewordhere);
        //set theme
        listTheme=Integer.valueOf(listThemeText);
        TextView wordtextview=findViewById(R.id.main_wordtextView);
        // Restores the current article's title with the same 40-character cut and 50 / length
        // sizing used when the article was first shown.
        if (caseWord.length()>40){
            String caseWordPart=caseWord.substring(0, 40);
            caseWordPart+="...";
            wordtextview.setText(caseWordPart);
        }else{
            wordtextview.setText(caseWord);
        }
        SharedPreferences prefs2;
        prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
        Float baseSize=Float.valueOf(prefs2.getString("fontsize","20"));
        Float fontSize=baseSize;
        if (caseWord.length()>0){
            fontSize=(1f/Float.valueOf(caseWord.length()))*50f*baseSize;
        }
        if (fontSize>baseSize+2){
            fontSize=baseSize+2;
        }
        if (fontSize<10){
            fontSize=10f;
        }
        wordtextview.setTextSize(fontSize);
        // Re-renders the current article on each resume, so page changes in buildPage show up
        // after settings change.
        htmlContent=app.buildPage(descrHtml, caseWord,true);
        wv.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", "about:blank");
        wv.setBackgroundColor(Color.TRANSPARENT);
        mySearchEdit.setBackgroundResource(R.drawable.editbox_bg);
        // Background, header and button tint come from the application so the screen follows its
        // colour scheme.
        getWindow().setBackgroundDrawableResource(app.getMainBackground());
        linearLayout= findViewById(R.id.main_topLinearLayout);
        linearLayout.setBackgroundResource(app.getTopDrawable());
        Button dir1button=findViewById(R.id.main_Dir1Button);
        Button dir2button=findViewById(R.id.main_Dir2Button);
        ImageButton middir=findViewById(R.id.main_DirMidButton);
        // MULTIPLY keeps the button shapes and shading while tinting them toward the chosen
        // colour.
        dir1button.getBackground().setColorFilter(getResources().getColor(app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
        dir2button.getBackground().setColorFilter(getResources().getColor(app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
        middir.getBackground().setColorFilter(getResources().getColor(app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
        String showDirString=getString(R.string.showdirections);
        // The three direction buttons appear only when the showdirections string resource is
        // "true".
        if (showDirString.equals("true")){
            dir1button.setVisibility(View.VISIBLE);
            dir2button.setVisibility(View.VISIBLE);
            middir.setVisibility(View.VISIBLE);
        }else{
            dir1button.setVisibility(View.GONE);
            dir2button.setVisibility(View.GONE);
            middir.setVisibility(View.GONE);
        }
        if (app.getIsReference()){
            // Reference mode puts focus on the list and hides the keyboard, since the list rather
            // than the search box is the main control there.
            mylist.requestFocus();
            InputMethodManager imm = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mySearchEdit.getWindowToken(), 0);
        }
        resumed=true;

        if (getString(R.string.isfree).equals("true")){  //show rate prompt if free
            appRater.maybeShowRatePrompt(activityContext);
        }
        //typefaces
        TextView wordSrch=findViewById(R.id.main_wordSrch);
        // The embedded typeface, on by default, is applied to these three views here, and rows get
        // it through the typeface field when getView builds them.
        useEmbeddedFont =prefs.getBoolean("useEmbeddedFont",true);
        if (useEmbeddedFont){
            typeface= app.getEmbeddedTypeface();
            wordSrch.setTypeface(typeface);
            mySearchEdit.setTypeface(typeface);
            wordtextview.setTypeface(typeface);
        }else{
            wordSrch.setTypeface(Typeface.DEFAULT);
            mySearchEdit.setTypeface(Typeface.DEFAULT);
            wordtextview.setTypeface(Typeface.DEFAULT);
        }

    }
    @Override
    protected void onStart() {
        super.onStart();

    }
    @Override
    protected void onStop() {
        super.onStop();

    }
}
