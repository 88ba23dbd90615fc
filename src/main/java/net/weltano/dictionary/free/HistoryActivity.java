/*
 * Shows the stored lookup history as a tappable list and opens the chosen entry, either in a side
 * pane next to the list or in WordActivity. onResume reopens the shared database and refills the
 * parallel lists wordList and dictIds from the history cursor, then reapplies the font, theme,
 * zoom, background and full-screen preferences. The fields word, caseWord, direction, dictId and
 * descrHtml hold the entry on display and are shared by the speech, full-screen, favorite and
 * locate handlers. Tapping a word inside the article raises a JavaScript alert that reveals a
 * locate bar, and the locate button swaps that word's article in place. A long press on a row
 * removes that row or clears all history.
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

public class HistoryActivity extends Activity 
{
	/**
	 * List inside the navigation drawer; NavigationMenu fills and handles it.
	 */
	ListView sideMenuList;
	RelativeLayout adLayout;
	/**
	 * word and caseWord describe the entry on display; caseWord is the text used for the heading,
	 * list rows and buildPage.
	 */
	String word = "";
	String caseWord = "";
	/**
	 * Row text size, reloaded from the "fontsize" preference in onResume; the adapter also derives
	 * row padding from it.
	 */
	Float fontSize = 20f;
	Typeface embeddedTypeface;
	Boolean useEmbeddedFont = false;
	/**
	 * Read once in onCreate and defaulting to R.bool.isTablet; it decides between the side pane
	 * and starting WordActivity.
	 */
	Boolean showArticleNearList;
	/**
	 * Values 1 to 8 pick a row background and text colour in the adapter; any other value leaves
	 * the layout defaults.
	 */
	Integer listTheme = 2;
	/**
	 * -1 means no row is selected; every use checks it against the list count before unchecking
	 * that row.
	 */
	Integer selectedPosition = -1;
	/**
	 * Set only for reference entries, from the cursor's "parentid" column.
	 */
	Integer parentId = 0;
	Integer direction = 0;
	/**
	 * A value of 0 makes the favorite button do nothing; the loop in onResume leaves it holding
	 * the id of the last history row read.
	 */
	Integer dictId = 0;
	/**
	 * Set to 1 when the context menu is built; onContextItemSelected acts only while it equals 1.
	 */
	Integer contextMode = 0;
	String html;
	String descrHtml = "";
	/**
	 * Lowercased text of the last JavaScript alert, which the locate button looks up.
	 */
	String searchWord;
	HistoryListAdapter adapter;
	/**
	 * wordList and dictIds run in parallel: index i of both describes the same row, so every add,
	 * remove and clear touches both lists.
	 */
	ArrayList<String> wordList;
	ArrayList<Integer> dictIds;
	TextToSpeechHelper speechHelper;
	Context baseContext;
	NavigationMenu sideMenu;
	ListView historyList;
	DrawerLayout drawerLayout;
	
	/**
	 * Builds each row by inflating R.layout.row anew, ignoring convertView, and reads its text
	 * from the activity's wordList rather than from the adapter's own data.
	 */
	public class HistoryListAdapter extends ArrayAdapter<String>
	{
		public HistoryListAdapter(Context context, int textViewResourceId, ArrayList<String> wordList) 
		{
			super(context, textViewResourceId, wordList);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.row, parent, false);
			TextView label = row.findViewById(R.id.row_rowlabel);
			
			label.setText(wordList.get(position));
			label.setTextSize(fontSize);
			
			// Padding is half the font size, so a size of 20 gives 10 pixels on each side.
			Integer padding = (int)(fontSize/2.0f);
			
			label.setPadding(padding, padding, padding, padding);
			
			label.setTypeface(useEmbeddedFont ? embeddedTypeface : Typeface.DEFAULT);
			
			// Only the row checked in the list gets a theme background; onItemClick checks the
			// tapped row so that it is drawn highlighted here.
			if (((ListView)findViewById(R.id.hist_listView)).getCheckedItemPosition() == position)
			{
				switch(listTheme)
				{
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
			
			// The text colour follows the theme on every row, checked or not.
			switch(listTheme)
			{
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
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history);
        adLayout = this.findViewById(R.id.hist_adsLinearLayout);        
        MyApplication myApp = (MyApplication)getApplicationContext();     
        baseContext = getBaseContext();
        speechHelper = new TextToSpeechHelper(myApp, this, new NetworkUtils());
        
        drawerLayout = findViewById(R.id.hist_slideHolderLeft);
        sideMenuList = findViewById(R.id.hist_SideMenuLeftListView);        
        sideMenu = new NavigationMenu(this, myApp, drawerLayout, sideMenuList);
        sideMenu.rebuildMenu(false, false, true, true, false, true);
        
        FrameLayout wordLocateBar = findViewById(R.id.hist_wordlocatebar);
        // The locate bar stays hidden until the article page raises an alert.
        wordLocateBar.setVisibility(View.GONE);
        
        dictIds = new ArrayList<Integer>();
        wordList = new ArrayList<String>();
        // The adapter wraps wordList, so every later change to that list needs
        // adapter.notifyDataSetChanged() to show.
        adapter = new HistoryListAdapter(getApplicationContext(), R.layout.row, wordList);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        showArticleNearList = sharedPrefs.getBoolean("showArticleNearList", getResources().getBoolean(R.bool.isTablet));
        
        // The favorite, full-screen and speech buttons stay hidden until an entry is shown in the
        // side pane.
        final Button addFavButton = findViewById(R.id.hist_AddFavButton);
        addFavButton.setVisibility(View.GONE);
        
        final Button fullScreenButton = findViewById(R.id.hist_FullScreenButton);
        fullScreenButton.setVisibility(View.GONE);
        
        final Button speechButton = findViewById(R.id.hist_SpeechButton);
        speechButton.setVisibility(View.GONE);
        
        historyList = findViewById(R.id.hist_listView); 
        // Registering the list gives its rows the long-press menu built in onCreateContextMenu.
        registerForContextMenu(historyList);
        
        historyList.setAdapter(adapter);
        
        final WebView webView = findViewById(R.id.hist_webViewHtml);
        
        final Button mainMenuButton = findViewById(R.id.hist_MenuButton);
        mainMenuButton.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				drawerLayout.openDrawer(Gravity.START);
			}
		});
        
        // The article page reports a tapped word through a JavaScript alert
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient()
        {
        	@Override
        	public boolean onJsAlert(WebView view,  String url,  String message, final JsResult result)
        	{
				final TextView searchString = findViewById(R.id.hist_wordSrch);
				// The alert message becomes the search word; the views are changed inside
				// runOnUiThread.
				searchWord = message.toLowerCase();
				
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						searchString.setText(searchWord);						
						MyApplication myApp = (MyApplication)getApplicationContext();						
						searchString.setTextColor(getResources().getColor(myApp.getWordColor()));						
						FrameLayout wordLocateBar = findViewById(R.id.hist_wordlocatebar);
						wordLocateBar.startAnimation(AnimationUtils.loadAnimation(baseContext, R.anim.slide_down_in));
						wordLocateBar.setVisibility(View.VISIBLE);						
					}
				});
				
				// Cancelling the result and returning true tells WebView the alert is handled, so
				// no alert dialog appears.
				result.cancel();
				return true;
        	}
        });
        
        speechButton.setOnClickListener(new View.OnClickListener() 
        {				
			public void onClick(View v) 
			{
				// Speaks the entry on display in its stored direction.
				speechHelper.speak(word, direction);
			}
		});         		        
        
        fullScreenButton.setOnClickListener(new View.OnClickListener() 
        {				
			public void onClick(View v) 
			{														
				Bundle bundle = new Bundle();
				MyApplication myApp = (MyApplication)getApplicationContext();
				bundle.putString("descrhtml", descrHtml);
				bundle.putString("word", word);
				bundle.putString("caseword", caseWord);
				bundle.putBoolean("camefromwidget", false);					
				bundle.putInt("direction", direction);
				bundle.putInt("dictid", dictId);
				
				// The selected index and the whole id list go through the application object, not
				// the bundle.
				myApp.setSelectedIndex(selectedPosition);
				myApp.setWordIds(dictIds);
				
				Intent i = new Intent(getBaseContext(), WordActivity.class);	
				i.putExtras(bundle);									
				startActivityForResult(i, 0);
			}
		});
        
        Button locateButton = this.findViewById(R.id.hist_LocateButton);
        
        addFavButton.setOnClickListener(new View.OnClickListener() 
        {				
			public void onClick(View v) 
			{
				// Toggles the favorite state of the entry on display and swaps the icon to match
				// the new state.
				if (!dictId.equals(0))
				{
					MyApplication myApp = (MyApplication)getApplicationContext();
					
					if (myApp.getDatabase().isFavorite(dictId).equals(true))
					{
						myApp.getDatabase().removeFavorite(dictId);
						Toast.makeText(getApplicationContext(), getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();				
						addFavButton.setBackgroundResource(R.drawable.icon_favorite_grey);
					}
					else
					{
						myApp.getDatabase().addFavorite(word, caseWord, direction, dictId, myApp.getIsReference());
						Toast.makeText(getApplicationContext(), getText(R.string.addedtofav), Toast.LENGTH_SHORT).show();				
						addFavButton.setBackgroundResource(R.drawable.icon_favorite);
					}
				}
			}
		});
        
        historyList.setOnItemClickListener(new OnItemClickListener() 
        {
        	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
        	{				
        		// position indexes dictIds directly, which holds as long as both lists stay
        		// aligned with the adapter.
        		selectedPosition = position;					
        		Cursor cursor;
        		Bundle bundle = new Bundle();        	
        		dictId = dictIds.get(position);        		
        		findViewById(R.id.hist_wordlocatebar).setVisibility(View.GONE);        		
        		MyApplication myApp = (MyApplication)getApplicationContext();
				
				// Reference mode reads from a separate word source whose rows also carry a parent
				// id.
				if (myApp.getIsReference())
        		{
    				cursor = myApp.getDatabase().getReferenceWordCursor(dictId);
        		}
        		else
        		{
        			cursor = myApp.getDatabase().getWordCursor(dictId);
        		}
				
    			// If the cursor is empty, the fields keep the previous entry's values, and
    			// addToHistory below still runs with them.
    			if (cursor.moveToFirst())
    			{
    				int caseWordColumn = cursor.getColumnIndex("caseword");
    				int wordColumn = cursor.getColumnIndex("word");
    				int directionColumn = cursor.getColumnIndex("direction");						
    				
    				// The database flag decides whether the description is read as a blob decoded
    				// by PayloadDecoder or as a plain string.
    				if (myApp.getDatabase().useBlobDescriptions)
    				{
    					int descrColumn = cursor.getColumnIndex("descrblob");
    					byte[] gzippedDescr = cursor.getBlob(descrColumn);
    					PayloadDecoder decoder = new PayloadDecoder();
    					descrHtml = decoder.decode(gzippedDescr);
    				}
    				else
    				{
    					int descrColumn = cursor.getColumnIndex("descr");
    					descrHtml = cursor.getString(descrColumn);
    				}
    				
    				word = cursor.getString(wordColumn);
    				direction = cursor.getInt(directionColumn);
    				caseWord = cursor.getString(caseWordColumn);
    				
    				if (myApp.getIsReference())
            		{
            			int parentIdColumn = cursor.getColumnIndex("parentid");        			
            			parentId = cursor.getInt(parentIdColumn);
            			// The parent id is stored in the application object; onDestroy resets it
            			// to 0.
            			myApp.setPosition(parentId);
            		}
    			}				
    			cursor.close();

    			// Records the opened entry in history again, with the reference flag of the
    			// current mode.
    			myApp.getDatabase().addToHistory(word, caseWord, direction, dictId, myApp.getIsReference());					
				ListView historyListView = findViewById(R.id.hist_listView);				
				// Checking the row makes the adapter paint it with the theme background.
				historyListView.setItemChecked(position, true);
				
				// With the side pane, the article is built and shown here; otherwise the same
				// fields go into a bundle for WordActivity.
				if (showArticleNearList)
				{					
					html = myApp.buildPage(descrHtml, caseWord, true);										
					WebView webView = findViewById(R.id.hist_webViewHtml);
					TextView wordTextView = findViewById(R.id.hist_wordtextView);
					Animation animationSlideRightIn = AnimationUtils.loadAnimation(baseContext, R.anim.slide_right_in);
					LinearLayout rightLayout = findViewById(R.id.hist_rightLinearLayout);
					
					// The slide-in runs only when the pane was hidden, so opening a second row
					// does not replay it.
					if (rightLayout.getVisibility() != View.VISIBLE)
					{				
						rightLayout.startAnimation(animationSlideRightIn);
					}
					
					rightLayout.setVisibility(View.VISIBLE);
					webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
					// A transparent background lets the window background show through.
					webView.setBackgroundColor(Color.TRANSPARENT);
					// Headings over 400 characters are cut to 400 and get "..." added, so a
					// 450-character heading shows 403 characters.
					wordTextView.setText(caseWord.length() > 400 ? caseWord.substring(0, 400).concat("...") : caseWord);
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(baseContext);
					Float scale = 1.0f;
					Float baseSize = Float.valueOf(sharedPrefs.getString("fontsize", "20"));
					
					// Longer words get a smaller heading, at most base size + 2 and at least 10
					if (caseWord.length() > 0)
					{
						// With a base size of 20, a 5-letter word gives 50/5*20 = 200, capped at
						// 22; 50 letters give 20; 100 letters give 10; 200 letters give 5, raised
						// to 10.
						scale = 1.0f/(Float.valueOf(caseWord.length())) * 50.0f;
						scale = scale * baseSize;
					} 
					else
					{
						scale = baseSize;
					}
					
					if (scale > (baseSize + 2))
					{
						scale = baseSize + 2;
					}
					
					if (scale < 10)
					{
						scale = 10f;
					}
					
					wordTextView.setTextSize(scale.floatValue());
					
					Button fullScreenButton = findViewById(R.id.hist_FullScreenButton);
					fullScreenButton.setVisibility(View.VISIBLE);
					
					Button addFavButton = findViewById(R.id.hist_AddFavButton);
					addFavButton.setVisibility(View.VISIBLE);
					// The icon shows the stored favorite state of the newly opened entry.
					addFavButton.setBackgroundResource(myApp.getDatabase().isFavorite(dictId).equals(true) ? R.drawable.icon_favorite : R.drawable.icon_favorite_grey);
					
					// The speech button appears only when the helper can speak this direction.
					if (speechHelper.canSpeak(direction))
					{
						speechButton.setVisibility(View.VISIBLE);
					}
					else
					{
						speechButton.setVisibility(View.GONE);
					}
				}
				else
				{
					// These bundle keys match the ones the full-screen button sends, so
					// WordActivity gets the same data from either path.
					bundle.putInt("direction", direction);
					bundle.putInt("dictid", dictId);					
					bundle.putBoolean("camefromwidget", false);
					bundle.putString("descrhtml", descrHtml);
					bundle.putString("caseword", caseWord);
					bundle.putString("word", word);
					myApp.setSelectedIndex(position);
					myApp.setWordIds(dictIds);
				
					Intent i = new Intent(getBaseContext(), WordActivity.class);		
					i.putExtras(bundle);										
					startActivityForResult(i, 0);
				}
			}
		});        	
        
		locateButton.setOnClickListener(new OnClickListener() 
		{				
			public void onClick(View v) 
			{
				MyApplication myApp = (MyApplication)getApplicationContext();
				WordEntry wordEntry = myApp.lookupWord(searchWord);
				ListView historyListView = findViewById(R.id.hist_listView);
				
				// The checked row no longer matches the article about to be shown, so it is
				// unchecked first.
				if (selectedPosition >= 0 && selectedPosition < historyListView.getCount())
				{					
					historyListView.setItemChecked(selectedPosition, false);
				}
				
				// A found word replaces the displayed entry, is shown in the pane and is added to
				// history; when nothing is found the activity finishes.
				if (wordEntry != null)
				{							
					direction = wordEntry.getDirection();
					dictId = wordEntry.getDictId();
					descrHtml = wordEntry.getDescription();							
					word = wordEntry.getWord();
					caseWord = wordEntry.getCaseWord();
					
					html = myApp.buildPage(descrHtml, caseWord, true);
					TextView wordTextView = findViewById(R.id.hist_wordtextView);
					WebView webView = findViewById(R.id.hist_webViewHtml);						
					webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
					webView.setBackgroundColor(Color.TRANSPARENT);
					wordTextView.setText(caseWord.length() > 400 ? caseWord.substring(0, 400).concat("...") : caseWord);
					
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(baseContext);
					Float scale = 1.0f;
					Float baseSize = Float.valueOf(sharedPrefs.getString("fontsize", "20"));
					
					// Longer words get a smaller heading, at most base size + 2 and at least 10
					if (caseWord.length() > 0)
					{
						scale = 1.0f/(Float.valueOf(caseWord.length())) * 50.0f;
						scale = scale * baseSize;
					} 
					else
					{
						scale = baseSize;
					}
					
					if (scale > (baseSize + 2))
					{
						scale = baseSize + 2;
					}
					
					if (scale < 10)
					{
						scale = 10f;
					}
					
					wordTextView.setTextSize(scale.floatValue());
					
					// The favorite icon is refreshed only when the found entry has a nonzero id.
					if (!dictId.equals(0))
					{				
						addFavButton.setBackgroundResource(myApp.getDatabase().isFavorite(dictId).equals(true) ? R.drawable.icon_favorite : R.drawable.icon_favorite_grey);
					}
					
					myApp.getDatabase().addToHistory(word, caseWord, direction, dictId, myApp.getIsReference());
					// The locate bar hides again once its word has been opened.
					findViewById(R.id.hist_wordlocatebar).setVisibility(View.GONE);
					
					if (speechHelper.canSpeak(direction))
					{
						speechButton.setVisibility(View.VISIBLE);
					}
					else
					{
						speechButton.setVisibility(View.GONE);
					}
				}
				else
				{
					finish();
				}
			}
		});        
	}
	
	/**
	 * Passes configuration changes on to the ad banner manager.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		((MyApplication)getApplicationContext()).adBannerManager.onConfigurationChanged(newConfig);
	}
	
	public void onPause()
	{
		super.onPause();
		MyApplication myApp = (MyApplication)getApplicationContext();
		// Releases the banner and closes the shared database; onResume reopens both.
		myApp.adBannerManager.exitFromActivity();        
        myApp.getDatabase().close();
	}
	
	public void onResume()
	{
		super.onResume();
		MyApplication myApp = (MyApplication)getApplicationContext();
		myApp.adBannerManager.initWithActivity(this, adLayout);
		updateAdVisibility();		
		
		DatabaseHelper databaseHelper = myApp.getDatabase();
		
		// onPause closed the database, so it must be open again before any cursor is read below.
		if (!databaseHelper.isOpen())
		{
			databaseHelper.open();
		}
		
		// finish() only schedules the close, so the rest of this method still runs.
		if (myApp.hasPendingQuery())
		{
			finish();
		}	
		
		ListView historyListView = findViewById(R.id.hist_listView);
	
		// The selection is dropped on each resume, since the list is about to be rebuilt.
		if (selectedPosition >= 0 && selectedPosition < historyListView.getCount())
		{			
			historyListView.setItemChecked(selectedPosition, false);
		}
	
		ListView historyList = findViewById(R.id.hist_listView);
		Cursor cursor = myApp.getDatabase().getHistoryCursor();
		// Both lists are emptied and refilled in cursor order, so list positions line up with the
		// history rows.
		wordList.clear();
		dictIds.clear();
		
		if (cursor.moveToFirst())
		{
			int caseWordColumn = cursor.getColumnIndex("caseword");
			int dictIdColumn = cursor.getColumnIndex("dict_id");
			
			do
			{
				String word = cursor.getString(caseWordColumn);
				dictId = cursor.getInt(dictIdColumn);
				wordList.add(word);
				dictIds.add(dictId);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		adapter.notifyDataSetChanged();
	
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		WebView webView = findViewById(R.id.hist_webViewHtml);
		
		// Zoom settings change only in reference mode; otherwise the WebView keeps its current
		// settings.
		if (myApp.getIsReference())
		{
			Boolean webviewZoom = sharedPrefs .getBoolean("webviewZoom", true); 
			webView.getSettings().setSupportZoom(true);
			
			if (webviewZoom)
			{
				webView.getSettings().setBuiltInZoomControls(true);
			}
			else
			{
				webView.getSettings().setBuiltInZoomControls(false);
			}
		}		
		
		fontSize = Float.valueOf(sharedPrefs.getString("fontsize", "20"));
        LinearLayout rightLayout = findViewById(R.id.hist_rightLinearLayout);
        // The side pane is hidden on every resume and returns on the next row tap.
        rightLayout.setVisibility(View.GONE);        
        LinearLayout topLayout = findViewById(R.id.hist_topLinearLayout);
        listTheme = Integer.valueOf(sharedPrefs.getString("listTheme", "2"));
        TextView wordTextView = findViewById(R.id.hist_wordtextView);
		// The heading is rebuilt from the last shown entry's caseWord, with the same cut and
		// scaling as in onItemClick.
		wordTextView.setText(caseWord.length() > 400 ? caseWord.substring(0, 400).concat("...") : caseWord);
		Float scale = 1.0f;
		Float baseSize = Float.valueOf(sharedPrefs.getString("fontsize", "20"));
		
		// Longer words get a smaller heading, at most base size + 2 and at least 10
		if (caseWord.length() > 0)
		{
			scale = 1.0f/(Float.valueOf(caseWord.length())) * 50.0f;
			scale = scale * baseSize;
		} 
		else
		{
			scale = baseSize;
		}
		
		if (scale > (baseSize + 2))
		{
			scale = baseSize + 2;
		}
		
		if (scale < 10)
		{
			scale = 10f;
		}
		
		wordTextView.setTextSize(scale.floatValue());
        // The article is reloaded from descrHtml even while the pane is hidden, so it is ready
        // when the pane is shown.
        html = myApp.buildPage(descrHtml, caseWord, true);		
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
		webView.setBackgroundColor(Color.TRANSPARENT);
		getWindow().setBackgroundDrawableResource(myApp.getMainBackground());
		topLayout.setBackgroundResource(myApp.getTopDrawable());
		TextView searchString = findViewById(R.id.hist_wordSrch);		
		// The embedded font is on unless the preference is turned off; the adapter reads this flag
		// and typeface when it draws rows.
		useEmbeddedFont = sharedPrefs .getBoolean("useEmbeddedFont", true);
		
		if (useEmbeddedFont)
		{
			embeddedTypeface = myApp.getEmbeddedTypeface();
			searchString.setTypeface(this.embeddedTypeface);
			wordTextView.setTypeface(this.embeddedTypeface);
		}
		else
		{
			searchString.setTypeface(Typeface.DEFAULT);
			wordTextView.setTypeface(Typeface.DEFAULT);
		}
		
		// Full screen follows the preference on each resume, with the flag added or cleared.
		if (sharedPrefs.getBoolean("showFullScreen", false))
		{
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		}
		else
		{
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * Shows the ad area only in the free build and tells the banner manager which build is
	 * running.
	 */
	public void updateAdVisibility()
	{
		MyApplication myApp = (MyApplication)getApplicationContext();
		myApp.adBannerManager.adjustForPaid(myApp.isFree);
		
		if (myApp.isFree)
		{
			adLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			adLayout.setVisibility(View.GONE);
		}		
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		MyApplication myApp = ((MyApplication)getApplicationContext());
		myApp.adBannerManager.destroy();
		myApp.getDatabase().close();
		// Resets the position that onItemClick sets for reference entries.
		myApp.setPosition(0);
	}
	
	/**
	 * Empties only the in-memory lists and the adapter; the stored history is left as it is.
	 */
	public void clearHistory()
	{
		wordList.clear();
		dictIds.clear();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * A long press on a row offers removing it (item 0) or clearing all history (item 1).
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Marks the menu as this activity's history menu so onContextItemSelected will act on it.
		contextMode = 1;
		menu.add(0, 0, 0, R.string.remove);
		menu.add(0, 1, 1, R.string.clearhist);
	}
	
	/**
	 * Item 0 removes the pressed row and item 1 clears the stored history; the method returns true
	 * in every case, so the selection is always consumed.
	 */
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
		Integer itemId = item.getItemId();
		
		if (contextMode.equals(1))
		{
			if (itemId.equals(0))
			{
				// caseWord is overwritten with the removed row's text.
				caseWord = wordList.get(info.position);
				dictId = dictIds.get(info.position);
				MyApplication myApp = ((MyApplication)getApplicationContext());
				myApp.getDatabase().removeFromHistory(dictId);
				// info.position is a primitive int, so remove takes the by-index overload on both
				// lists, keeping them aligned.
				dictIds.remove(info.position);
				wordList.remove(info.position);
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), getText(R.string.removedfromhist), Toast.LENGTH_SHORT).show();				
			}
			else
			{
				// Clears the stored history as well as both lists.
				MyApplication myApp = ((MyApplication)getApplicationContext());
				myApp.getDatabase().clearHistory();
				dictIds.clear();
				wordList.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), getText(R.string.historycleared), Toast.LENGTH_SHORT).show();				
			}
		}
		
		return true;
	}
}
