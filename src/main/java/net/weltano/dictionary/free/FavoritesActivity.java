/*
 * Shows the user's saved favorite words as a list that is reloaded from the application database
 * on every resume, and opens a chosen entry either in a side pane next to the list or in
 * WordActivity. The fields dictId, word, caseWord, direction and description hold the entry
 * currently shown, and the list click handler, the locate button, the speech, full-screen and
 * add/remove buttons all read and overwrite them. The web view page can raise a JavaScript alert
 * whose message becomes searchWord and pops up a word bar; the locate button then looks that word
 * up and makes it the shown entry. onPause closes the database and onResume reopens it before any
 * query, then rebuilds the lists and reapplies theme, font and screen preferences.
 */
package net.weltano.dictionary.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Deprecated calls such as Resources.getColor(int) and android.preference.PreferenceManager are
 * used throughout, so deprecation warnings are suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class FavoritesActivity extends Activity {

	/**
	 * Read from preferences in onResume and also checked by the row adapter for every row, so rows
	 * pick up the font choice on the next notifyDataSetChanged.
	 */
	Boolean useEmbeddedFont;
	/**
	 * Row index of the last tapped favorite, or -1 when no row has been chosen; it is
	 * range-checked against the list count before any row is unchecked.
	 */
	Integer selectedPosition = -1;
	/**
	 * Filled only by the web view's JavaScript alert handler, lowercased, and consumed by the
	 * locate button.
	 */
	String searchWord;
	/**
	 * Row text size set in onResume from the "fontsize" preference; the row adapter also uses half
	 * of it as padding, so 20 gives 10 pixels on each side.
	 */
	Float fontSize = 20f;
	RelativeLayout adsLayout;
	NavigationMenu sideMenu;
	DrawerLayout drawerLayout;
	ListView sideMenuListView;
	/**
	 * Set to 1 when the list's context menu is built; onContextItemSelected acts only while it is
	 * 1.
	 */
	Integer menuMode; 
	/**
	 * Parallel to favoriteWords: index i in both lists is the same favorite, so every add or
	 * remove must touch both lists at the same index.
	 */
	ArrayList<Integer> favoriteIds;
	/**
	 * The same list object is handed to the adapter, so it must be changed in place and never
	 * replaced.
	 */
	ArrayList<String> favoriteWords;
	/**
	 * Values 1 to 8 pick the row background and text colour in the adapter; any other value leaves
	 * the row layout's own styling.
	 */
	Integer listTheme = 2;
	TextToSpeechHelper speechHelper;
	FavoriteRowAdapter adapter;
	String html;
	ListView favoritesList;
	String caseWord;
	String description;
	String word;
	/**
	 * When true a tapped favorite opens in the side pane; when false it opens in WordActivity.
	 */
	Boolean showArticleNearList;
    Integer direction;
    Typeface embeddedTypeface;
    /**
     * Dictionary id of the shown entry; 0 means nothing is shown and the add button then does
     * nothing. The loop in onResume also writes each loaded favorite's id here, so after a resume
     * it holds the last row's id.
     */
    Integer dictId;
    Context baseContext;
    Integer parentId;
    
	/**
	 * Strings start empty and numbers at 0 so that the length checks and equals calls in onResume
	 * and the click handlers work before any entry has been selected.
	 */
	public FavoritesActivity() {
		super();
		dictId = 0;
		parentId = 0;
		caseWord = "";
		description = "";
		word = "";
		direction = 0;
		menuMode = 0;
		useEmbeddedFont = false;
	}

	/**
	 * Called from onResume after the banner manager has been bound to adsLayout; the ad area is
	 * visible only for the free build.
	 */
	public void updateAdVisibility() {
		MyApplication application = (MyApplication) getApplicationContext();
		// The ad banner manager is told the paid state before the ad area is shown or hidden.
		application.adBannerManager.adjustForPaid(application.isFree);
		if (application.isFree) {
			adsLayout.setVisibility(View.VISIBLE);
		}
		else{
			adsLayout.setVisibility(View.GONE);
		}
	}
	

	// FAVORITES METHODS
	public void clearFavorites() {
		// Only the in-memory lists and the adapter are emptied; database rows are untouched, so
		// the next onResume loads them again.
		favoriteWords.clear();
		favoriteIds.clear();
		adapter.notifyDataSetChanged();
	}


	//call back on config change
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		// Rotation and similar changes are forwarded to the ad banner manager.
		super.onConfigurationChanged(newConfiguration);
		MyApplication app = (MyApplication)getApplicationContext();
		app.adBannerManager.onConfigurationChanged(newConfiguration);
	}

	// a long press on a row offers removing it (item 0) or clearing all favorites (item 1)
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Marks the menu as coming from the favorites list so the item ids 0 and 1 are read as
		// remove and clear.
		menuMode = 1;
		menu.add(0, 0, 0, R.string.remove);
		menu.add(0, 1, 1, R.string.clearfav);
	}

	// handle when user selects an option form the list long-click menu
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row, which is also the index into favoriteIds and
		// favoriteWords.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
		Integer op = item.getItemId();
		Button addButton = findViewById(R.id.fav_AddFavButton);
		if (menuMode.equals(1)){
			if (op.equals(0)) {
				// The row's id and word become the current entry before the database row is
				// deleted by that id.
				dictId = favoriteIds.get(info.position);
				caseWord = favoriteWords.get(info.position);
				MyApplication app = (MyApplication)getApplicationContext();
				app.getDatabase().removeFavorite(dictId);
				// info.position is a primitive int, so remove(int) deletes by index rather than by
				// the Integer value; both lists drop the same index to stay parallel.
				favoriteIds.remove(info.position);
				favoriteWords.remove(info.position);
				this.adapter.notifyDataSetChanged();
				addButton.setBackgroundResource(R.drawable.icon_favorite_grey);
				Toast.makeText(getApplicationContext(), getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();
			}
			else {
				// Any item id other than 0, which here means item 1, deletes every favorite from
				// the database and empties both local lists.
				MyApplication app = (MyApplication)getApplicationContext();
				app.getDatabase().clearFavorites();
				favoriteIds.clear();
				favoriteWords.clear();			
				this.adapter.notifyDataSetChanged();
				addButton.setBackgroundResource(R.drawable.icon_favorite_grey);
				Toast.makeText(getApplicationContext(), getText(R.string.favoritescleared), Toast.LENGTH_SHORT).show();
			}
		}
		// Returning true marks the menu selection as handled.
		return true;
	}

	// create basic layout
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorites);

		// ads
		adsLayout = findViewById(R.id.fav_adsLinearLayout);
		MyApplication application = (MyApplication) getApplicationContext();
		speechHelper = new TextToSpeechHelper(application, this, new NetworkUtils());

		// set main menu
		drawerLayout = findViewById(R.id.fav_slideHolderLeft);
		sideMenuListView = findViewById(R.id.fav_SideMenuLeftListView);
		sideMenu = new NavigationMenu(this, application, drawerLayout, sideMenuListView);
		sideMenu.rebuildMenu(false, false, true, true, true, false);

		// basecontext
		baseContext = getBaseContext();

		// overall layout
		FrameLayout locateBar = findViewById(R.id.fav_wordlocatebar);
		// The word bar stays hidden until the JavaScript alert handler slides it in.
		locateBar.setVisibility(View.GONE);

		// setup favorites list
		favoriteIds = new ArrayList<Integer>();
		favoriteWords = new ArrayList<String>();
		// ArrayAdapter keeps a reference to favoriteWords, which is why later clear, add and
		// remove calls followed by notifyDataSetChanged are enough to redraw the list.
		adapter = new FavoriteRowAdapter(getApplicationContext(), R.layout.row, favoriteWords);	
		// Defaults to the isTablet resource value when the user has never set the preference.
		showArticleNearList = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showArticleNearList", this.getResources().getBoolean(R.bool.isTablet));

		// buttons
		final Button addButton = findViewById(R.id.fav_AddFavButton);
		// The add, full-screen and speech buttons stay hidden until an entry is shown in the side
		// pane.
		addButton.setVisibility(View.GONE);
		Button fullScreenButton = findViewById(R.id.fav_FullScreenButton);
		fullScreenButton.setVisibility(View.GONE);
		Button speechButton = findViewById(R.id.fav_SpeechButton);
		speechButton.setVisibility(View.GONE);
		favoritesList = findViewById(R.id.fav_listView);

		// set up long-click context menu for ListView
		registerForContextMenu(favoritesList);

		// connect listview to adapter
		favoritesList.setAdapter(adapter);

		// actual view
		WebView webView = findViewById(R.id.fav_webViewHtml);

		// set click events
		Button mainMenu = findViewById(R.id.fav_MenuButton);

		// open side menu
		mainMenu.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				drawerLayout.openDrawer(Gravity.START);
			}
		});

		//handle javascript alerts through chrome client - for getting spec. word
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient()
		{
			public boolean onJsAlert(WebView view, String url, String message, JsResult result)
			{
				// The alert text is the word to look up; it is lowercased before lookupWord
				// receives it.
				searchWord = message.toLowerCase();
				runOnUiThread(new Runnable() {
					public void run() {
						// show word bar
						TextView foundWordText = findViewById(R.id.fav_wordSrch);
						foundWordText.setText(searchWord);
						// make text colored to show it's a word
						MyApplication application = (MyApplication) getApplicationContext();
						foundWordText.setTextColor(getResources().getColor(application.getWordColor()));
						// animate pop-up of word bar
						FrameLayout locateBar = findViewById(R.id.fav_wordlocatebar);
						Animation ani = AnimationUtils.loadAnimation(baseContext, R.anim.slide_down_in);
						locateBar.startAnimation(ani);
						locateBar.setVisibility(View.VISIBLE);
					}
				});
				// Cancelling the JsResult lets the page's alert call return, and returning true
				// tells the web view the alert was handled so no dialog is shown.
				result.cancel();
				return true;
			}
		});

		// word speak button
		speechButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Speaks the shown entry's word using its direction; the button is only made
				// visible when canSpeak(direction) was true.
				speechHelper.speak(word, direction);
			}
		});

		// go full screen button click
		fullScreenButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The shown entry is packed under these keys for WordActivity, and the application
				// is given the favorites id list and selectedPosition for moving between entries.
				Bundle extras = new Bundle();
				MyApplication application = (MyApplication) getApplicationContext();
				extras.putInt("direction", direction);
				extras.putInt("dictid", dictId);
				extras.putString("descrhtml", description);
				extras.putString("word", word);
				extras.putBoolean("camefromwidget", false);
				extras.putString("caseword", caseWord);
				// set the actual list this was selected from and the current index
				application.setWordIds(favoriteIds);
				application.setSelectedIndex(selectedPosition);
				// start word activity
		        Intent intent = new Intent(getBaseContext(), WordActivity.class);
		        intent.putExtras(extras);
		        // When WordActivity returns, onResume runs again and reloads the favorites from
		        // the database.
		        startActivityForResult(intent, 0);			
			}
		});		

		// add to favorites button
		addButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Does nothing until an entry has been shown, since dictId stays 0 until then.
				if (!dictId.equals(0)) {
					MyApplication app = (MyApplication)getApplicationContext();
					// The database, not the local list, decides whether this press adds or
					// removes.
					Boolean isFav = app.getDatabase().isFavorite(dictId);
					if  (isFav.equals(true)) {
						// remove from favorites
						app.getDatabase().removeFavorite(dictId);
						Toast.makeText(getApplicationContext(), getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();
						addButton.setBackgroundResource(R.drawable.icon_favorite_grey);
						// remove from local list
						int index = favoriteIds.indexOf(dictId);
						favoriteIds.remove(index);
						favoriteWords.remove(index);
					}
					else{
						// add to favorites
						app.getDatabase().addFavorite(word, caseWord, direction, dictId, app.getIsReference());
						Toast.makeText(getApplicationContext(), getText(R.string.addedtofav), Toast.LENGTH_SHORT).show();
						addButton.setBackgroundResource(R.drawable.icon_favorite);
						// add to local list
						favoriteIds.add(0, dictId);
						favoriteWords.add(0, caseWord);
					}
					// notify adapter of favorites change
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		/////////////////// listeners ///////////////////
		// favorites list: click event for each item
		favoritesList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				// get selected index and favorites item if from list
				selectedPosition = position;
				Bundle extras = new Bundle();
				dictId = favoriteIds.get(position);
				FrameLayout locateBar = findViewById(R.id.fav_wordlocatebar);
				locateBar.setVisibility(View.GONE);
				// get application data
				MyApplication application = (MyApplication) getApplicationContext();
				// retrieve word from dictionary for selected item
				Cursor currWord;
				// Reference mode reads from a different table, and only that cursor has the
				// parentid column read below.
				if (application.getIsReference()) {
					currWord  = application.getDatabase().getReferenceWordCursor(dictId);
				}
				else{
					currWord = application.getDatabase().getWordCursor(dictId);		
				}
				// When the cursor has no row, word, caseWord, direction and description keep the
				// values of the previous selection, and those are what addToHistory stores.
				if (currWord.moveToFirst()) {
					int wordIndex = currWord.getColumnIndex("word");
					int directionIndex = currWord.getColumnIndex("direction");
					int caseWordIndex = currWord.getColumnIndex("caseword");
					// The description comes either from a blob column passed through
					// PayloadDecoder or from a plain text column, depending on the database flag.
					if (application.getDatabase().useBlobDescriptions) {
						int descrIndex = currWord.getColumnIndex("descrblob");
						byte[] blob = currWord.getBlob(descrIndex);
						PayloadDecoder decoder = new PayloadDecoder();
						description = decoder.decode(blob);					
					}
					else{
						int descrIndex = currWord.getColumnIndex("descr");
						description = currWord.getString(descrIndex);
					}
					word = currWord.getString(wordIndex);
					direction = currWord.getInt(directionIndex);
					caseWord = currWord.getString(caseWordIndex);
					if (application.getIsReference()) {
						int parentIndex = currWord.getColumnIndex("parentid");
						parentId = currWord.getInt(parentIndex);
						// The parent id is handed to the application so its position follows this
						// reference entry.
						application.setPosition(parentId);
					}
				}
				currWord.close();
				// Every tap is recorded in history, even when the list ends up opening
				// WordActivity.
				application.getDatabase().addToHistory(word, caseWord, direction, dictId, application.getIsReference());
				ListView list = findViewById(R.id.fav_listView);
				// Marking the row checked is what makes the adapter's getView paint its themed
				// background.
				list.setItemChecked(position,true);
				if (showArticleNearList) {
					html = application.buildPage(description, caseWord, true);
					// show fullscreen button
					Button fullScreenButton = findViewById(R.id.fav_FullScreenButton);
					fullScreenButton.setVisibility(View.VISIBLE);			
					// set add to favs button
					addButton.setVisibility(View.VISIBLE);
					Boolean isFav = application.getDatabase().isFavorite(dictId);
					if  (isFav.equals(true)) {
						addButton.setBackgroundResource(R.drawable.icon_favorite);
					}
					else{
						addButton.setBackgroundResource(R.drawable.icon_favorite_grey);
					}
					LinearLayout rightLayout = findViewById(R.id.fav_rightLinearLayout);
					Animation ani = AnimationUtils.loadAnimation(baseContext, R.anim.slide_right_in);
					// The slide-in animation plays only when the pane is first shown, not on each
					// further selection.
					if (rightLayout.getVisibility() != View.VISIBLE) {
						rightLayout.startAnimation(ani);
					}
					rightLayout.setVisibility(View.VISIBLE);
					WebView view1 = findViewById(R.id.fav_webViewHtml);
					TextView text1 = findViewById(R.id.fav_wordtextView);
					// Words over 400 characters are cut to the first 400 plus "...", so a
					// 450-character word shows 403 characters.
					if (caseWord.length() > 400) {
						String tmp = caseWord.substring(0, 400);
						tmp = tmp.concat("...");
						text1.setText(tmp);
					}
					else{
						text1.setText(caseWord);
					}
					SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(baseContext);
					// The header size is fontsize times 50 divided by the word length, capped at
					// fontsize plus 2 and raised to at least 10. With fontsize 20, "house" gives
					// 200 and is capped to 22, a 100-character word gives 10, and a 200-character
					// word gives 5 and is raised to 10. The preference is stored as a string and
					// must parse as a float.
					Float newSize = Float.valueOf(prefs1.getString("fontsize", "20"));
					if (caseWord.length() > 0) {
						newSize = (1f / Float.valueOf(caseWord.length())) * 50f * newSize;
					}
					if (newSize > (Float.valueOf(prefs1.getString("fontsize", "20")) + 2f)) {
						newSize = Float.valueOf(prefs1.getString("fontsize", "20")) + 2f;
					}
					if (newSize < 10f) {
						newSize = 10f;
					}
					text1.setTextSize(newSize);
					// A null base URL with about:blank as history URL loads the built page as a
					// plain HTML string.
					view1.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
					// A transparent background lets the window background show behind the page.
					view1.setBackgroundColor(Color.TRANSPARENT);
					// show speech button only if this direction can be spoken
					if (speechHelper.canSpeak(direction)) {
						Button speakButton = findViewById(R.id.fav_SpeechButton);
						speakButton.setVisibility(View.VISIBLE);
					} else {
						Button speakButton = findViewById(R.id.fav_SpeechButton);
						speakButton.setVisibility(View.GONE);
					}
				}
				else{
					// Without the side pane the same entry data is sent to WordActivity, with the
					// tapped position as the selected index.
					extras.putInt("direction", direction);
					extras.putInt("dictid", dictId);
					extras.putBoolean("camefromwidget", false);
					extras.putString("descrhtml", description);
					extras.putString("word", word);
					extras.putString("caseword", caseWord);
					// set the actual list this was selected from and the current index
					application.setSelectedIndex(position);
					application.setWordIds(favoriteIds);
					// start word activity
			        Intent intent = new Intent(getBaseContext(), WordActivity.class);
			        intent.putExtras(extras);
			        startActivityForResult(intent, 0);
				}
			}
		});
		
		// locate word button click
		Button locateButton = findViewById(R.id.fav_LocateButton);
		locateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MyApplication application = (MyApplication) getApplicationContext();
				// clear high lighting in the favorites list
				ListView list = findViewById(R.id.fav_listView);
				// Unchecking the previous row removes its highlight because the located word did
				// not come from the list.
				if ((selectedPosition >= 0) && (selectedPosition < list.getCount())) {
					list.setItemChecked(selectedPosition, false);
				}
				// retrieve word to locate and show its description
				WordEntry wordEntry = application.lookupWord(searchWord);
				if (wordEntry != null) {
					description = wordEntry.getDescription();
					direction = wordEntry.getDirection();
					dictId = wordEntry.getDictId();
					word = wordEntry.getWord();
					caseWord = wordEntry.getCaseWord();
					// The located entry replaces the current entry in every shared field, so the
					// add, speech and full-screen buttons now act on it.
					html = application.buildPage(description, caseWord, true);
					WebView view = findViewById(R.id.fav_webViewHtml);
					TextView text = findViewById(R.id.fav_wordtextView);
					view.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
					view.setBackgroundColor(Color.TRANSPARENT);
					if (caseWord.length() > 400) {
						String tmp = caseWord.substring(0, 400);
						tmp = tmp.concat("...");
						text.setText(tmp);
					}
					else{
						text.setText(caseWord);
					}
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(baseContext);
					Float newSize = Float.valueOf(prefs.getString("fontsize", "20"));
					if (caseWord.length() > 0) {
						newSize = (1f / Float.valueOf(caseWord.length())) * 50f * newSize;
					}
					if (newSize > (Float.valueOf(prefs.getString("fontsize", "20")) + 2f)) {
						newSize = Float.valueOf(prefs.getString("fontsize", "20")) + 2f;
					}
					if (newSize < 10f) {
						newSize = 10f;
					}
					text.setTextSize(newSize);
					// set add/remove favorites button image
					if (!dictId.equals(0)) {
						DatabaseHelper db = application.getDatabase();
						Boolean isFav = db.isFavorite(dictId);
						if  (isFav.equals(true)){
							addButton.setBackgroundResource(R.drawable.icon_favorite);
						}
						else{
							addButton.setBackgroundResource(R.drawable.icon_favorite_grey);
						}
					}
					// store as current word
					application.getDatabase().addToHistory(word, caseWord, direction, dictId, application.getIsReference());
					// make bar disappear
					FrameLayout locateBar = findViewById(R.id.fav_wordlocatebar);
					// The word bar hides once its word has been shown.
					locateBar.setVisibility(View.GONE);
					// show speech button only if this direction can be spoken
					if (speechHelper.canSpeak(direction)) {
						Button speakButton = findViewById(R.id.fav_SpeechButton);
						speakButton.setVisibility(View.VISIBLE);
					} else {
						Button speakButton = findViewById(R.id.fav_SpeechButton);
						speakButton.setVisibility(View.GONE);
					}
				}
				else{
					// error: we couldn't find the word - end activity
					finish();
				}
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		// Ads are torn down, the database is closed and the application position is reset to 0
		// when the activity is destroyed.
		super.onDestroy();
		MyApplication application = (MyApplication) getApplicationContext();
		application.adBannerManager.destroy();
		// handle database
		DatabaseHelper db = application.getDatabase();
		db.close();
		application.setPosition(0);
	}
	
	
	@Override
	public void onPause(){
		super.onPause();
		MyApplication application = (MyApplication) getApplicationContext();
		// The database is closed on every pause; onResume reopens it before any query runs.
		application.adBannerManager.exitFromActivity();
		// handle database
		DatabaseHelper db = application.getDatabase();
		db.close();
	}
	
	// get data for initial setup
	@Override
	public void onResume() {
		super.onResume();
		MyApplication application = (MyApplication)getApplicationContext();
		// The banner manager is bound to adsLayout before updateAdVisibility shows or hides it.
		application.adBannerManager.initWithActivity(this, adsLayout);
		updateAdVisibility();
		DatabaseHelper db = application.getDatabase();
		// Reopens the database closed by onPause; every query later in this method needs it open.
		if  (!db.isOpen()) {
			db.open();
		}
		// finish() only schedules the activity to close, so the rest of onResume still runs.
		if (application.hasPendingQuery()){
			finish();
		}
		ListView list = findViewById(R.id.fav_listView);
		// The checked row is cleared because the side pane is hidden further down.
		if ((selectedPosition >= 0) && (selectedPosition < list.getCount())) {
			 list.setItemChecked(selectedPosition,false);
		}
		registerForContextMenu(findViewById(R.id.fav_listView));
		// Both lists are rebuilt from scratch in cursor order, which is also the order shown on
		// screen.
		Cursor favoritesCursor  = application.getDatabase().getFavoritesCursor();
		favoriteIds.clear();
		favoriteWords.clear();
		int keyIndex = 0;
		int wIndex = 0;
		String w = "";
		FrameLayout locateBar = findViewById(R.id.fav_wordlocatebar);
		locateBar.setVisibility(View.GONE);
		// An empty cursor fails moveToFirst, so both lists stay empty and the list shows no rows.
		if (favoritesCursor.moveToFirst()) {
			wIndex = favoritesCursor.getColumnIndex("caseword");
			keyIndex = favoritesCursor.getColumnIndex("dict_id");
			do    {
				w = favoritesCursor.getString(wIndex);
				dictId = favoritesCursor.getInt(keyIndex);
				favoriteIds.add(dictId);
				favoriteWords.add(w);
			}
			while (favoritesCursor.moveToNext());	
		}
		favoritesCursor.close();
		// rebuild list
		adapter.notifyDataSetChanged();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		WebView webview = findViewById(R.id.fav_webViewHtml);
		// Zoom settings are applied only in reference mode; otherwise the web view keeps its
		// current zoom settings.
		if (application.getIsReference()) {
			Boolean currZoom = prefs.getBoolean("webviewZoom", true);
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setBuiltInZoomControls(currZoom);
		}
		// font size from settings
		fontSize = Float.valueOf(prefs.getString("fontsize", "20"));
		// hide right description pane
		LinearLayout rightLayout = findViewById(R.id.fav_rightLinearLayout);
		// The pane is hidden, but its header and page are still refilled below with the current
		// entry so they are ready the next time it is shown.
		rightLayout.setVisibility(View.GONE);
		
		// get theme color and selected colors
		LinearLayout topLayout = findViewById(R.id.fav_topLinearLayout);
		// The theme is stored as a string such as "2" and must parse as an integer.
		listTheme = Integer.valueOf(prefs.getString("listTheme", "2"));
		// populate top bar
		TextView text = findViewById(R.id.fav_wordtextView);
		// Same 400-character cut and length-based sizing as in the list click handler, so an entry
		// looks the same after a resume.
		if (caseWord.length() > 400) {
			String tmp = caseWord.substring(0, 400);
			tmp = tmp.concat("...");
			text.setText(tmp);
		}
		else{
			text.setText(caseWord);
		}
		// scale font size by word length, capped between 10 and font size + 2
		Float newSize = Float.valueOf(prefs.getString("fontsize", "20"));
		if (caseWord.length() > 0) {
			newSize = (1f / Float.valueOf(caseWord.length())) *50f * newSize;
		}
		if (newSize > (Float.valueOf(prefs.getString("fontsize", "20"))+2f)) {
			newSize = Float.valueOf(prefs.getString("fontsize", "20"))+2f;
		}
		if (newSize < 10f) {
			newSize = 10f;
		}
		text.setTextSize(newSize);
		// populate webview
		html = application.buildPage(description, caseWord, true);
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
		// make it transparent to see background
		webview.setBackgroundColor(Color.TRANSPARENT);
		// set header background and theme layout elements from preferences
		getWindow().setBackgroundDrawableResource(application.getMainBackground());
		topLayout.setBackgroundResource(application.getTopDrawable());
		TextView foundWord = findViewById(R.id.fav_wordSrch);
		// get font options
		useEmbeddedFont = prefs.getBoolean("useEmbeddedFont", true);
		if (useEmbeddedFont) {
			// use embedded font
			embeddedTypeface = application.getEmbeddedTypeface();
			text.setTypeface(embeddedTypeface);
			foundWord.setTypeface(embeddedTypeface);
		}
		else{
			// use default typeface
			text.setTypeface(Typeface.DEFAULT);
			foundWord.setTypeface(Typeface.DEFAULT);
		}
		// The full-screen flag is added or cleared on each resume so a changed preference takes
		// effect on return.
		Boolean fullScreen = prefs.getBoolean("showFullScreen", false);
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	// word adapter custom class
	public class FavoriteRowAdapter extends ArrayAdapter<String>{
		/**
		 * Rows take their text from favoriteWords by position, the same list passed in here as
		 * objects.
		 */
		public FavoriteRowAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent){
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call and convertView is not used, so all styling
			// below is applied to a fresh view each time.
			View row = inflater.inflate(R.layout.row, parent, false);
			TextView label = row.findViewById(R.id.row_rowlabel);
			label.setText(favoriteWords.get(pos));
			label.setTextSize(fontSize);
			// Padding is half the font size truncated to an int, so fontsize 15 gives 7.
			Integer padding = (int) (fontSize / 2);
			label.setPadding(padding, padding, padding, padding);
			if (useEmbeddedFont) {
				label.setTypeface(embeddedTypeface);
			}
			else{
				label.setTypeface(Typeface.DEFAULT);
			}
			// retrieve selected item in list
			ListView list = findViewById(R.id.fav_listView);
			// check if current item is checked and change color
			if (list.getCheckedItemPosition() == pos) {
				switch (listTheme){
				case 1: //black
					label.setBackgroundResource(R.drawable.row_black);
					break;
				case 2: //blue
					label.setBackgroundResource(R.drawable.row_blue);
					break;
				case 3: //green
					label.setBackgroundResource(R.drawable.row_green);
					break;
				case 4: //grey
					label.setBackgroundResource(R.drawable.row_grey);
					break;
				case 5: //orange
					label.setBackgroundResource(R.drawable.row_orange);
					break;
				case 6: //pink
					label.setBackgroundResource(R.drawable.row_pink);
					break;
				case 7: //purple
					label.setBackgroundResource(R.drawable.row_purple);
					break;
				case 8: //white
					label.setBackgroundResource(R.drawable.row_white);
					break;
				}
			}
			// set list item text color according to list theme
			switch (listTheme) {
			case 1: //black
				label.setTextColor(getResources().getColor(R.color.blacktext));
				break;
			case 2: //blue
				label.setTextColor(getResources().getColor(R.color.bluetext));
				break;
			case 3: //green
				label.setTextColor(getResources().getColor(R.color.greentext));
				break;
			case 4: //grey
				label.setTextColor(getResources().getColor(R.color.greytext));
				break;
			case 5: //orange
				label.setTextColor(getResources().getColor(R.color.orangetext));
				break;
			case 6: //pink
				label.setTextColor(getResources().getColor(R.color.pinktext));
				break;
			case 7: //purple
				label.setTextColor(getResources().getColor(R.color.purpletext));
				break;
			case 8: //white
				label.setTextColor(getResources().getColor(R.color.whitetext));
				break;
			}
			return row;
		}
	}
}
