/*
 * Shows one dictionary entry, passed in through intent extras, as HTML in a WebView, with speech,
 * favorite and locate buttons, a left navigation drawer and an ad banner. onCreate copies the
 * extras into fields and wires the buttons, and onResume reopens the application database, styles
 * the screen from preferences and renders the page from those fields. A JavaScript alert raised by
 * the page stores a search word and slides in a top bar. The locate button then looks that word up
 * and replaces the current entry in place, or closes the activity when nothing is found. The
 * database is closed in onPause and onDestroy and reopened in onResume.
 */
package net.weltano.dictionary.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class WordActivity extends Activity {

	Context context;
	String caseWord;
	String word;
	Integer dictId;
	Integer direction;
	Integer parentId;
	/**
	 * Raw entry description; onResume and the locate handler pass it to buildPage to produce
	 * renderedHtml.
	 */
	String descrHtml;
	String renderedHtml;
	Boolean useEmbeddedFont = false;
	Typeface typeface;
	/**
	 * Lowercased text of the last JavaScript alert from the page, and the word the locate button
	 * looks up.
	 */
	String searchWord;
	TextToSpeechHelper speechHelper;
	/**
	 * Holds -1 until onCreate copies the application's selected index into it.
	 */
	Integer themeIndex = -1; 
	Long timestamp=0L;
	Boolean cameFromWidget;
	NavigationMenu sideMenu;
	ListView sideMenuList;
	DrawerLayout drawerLayout;
	
	RelativeLayout adsLayout;
	
	/**
	 * Reports the paid state to the banner manager, then shows the ad layout only for the free
	 * build.
	 */
	public void updateAdVisibility() {
		MyApplication ma = (MyApplication)this.getApplicationContext();
		ma.adBannerManager.adjustForPaid(ma.isFree);
		if (ma.isFree) {
			adsLayout.setVisibility(View.VISIBLE);
		} else {
			adsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MyApplication ma = (MyApplication) this.getApplicationContext();
		ma.adBannerManager.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.word);

		adsLayout = findViewById(R.id.word_adsLinearLayout);
		
		this.context = getApplicationContext();
		MyApplication ma = (MyApplication) this.getApplicationContext();
		
		// Speech is later offered only for directions this helper accepts in canSpeak.
		speechHelper = new TextToSpeechHelper(ma, this, new NetworkUtils());
		
		drawerLayout = findViewById(R.id.word_slideHolderLeft);
		sideMenuList = findViewById(R.id.word_SideMenuLeftListView);
		
		sideMenu = new NavigationMenu(this, ma, drawerLayout, sideMenuList);
		sideMenu.rebuildMenu(true, true, true, true, false, false);
		
		FrameLayout wordTopBar = findViewById(R.id.word_wordtopbar);
        // The search bar stays hidden until the page raises an alert.
        wordTopBar.setVisibility(View.GONE);
		
		// The launching intent must supply descrhtml, caseword and word, because calling toString
		// on a missing extra throws a NullPointerException; a missing int extra reads as 0.
		Bundle extras = getIntent().getExtras();
		direction = extras.getInt("direction");
		dictId = extras.getInt("dictid");
		parentId = extras.getInt("parentid");
		descrHtml = extras.get("descrhtml").toString();
		caseWord = extras.get("caseword").toString();
		word = extras.get("word").toString();
		cameFromWidget = extras.getBoolean("camefromwidget");
		
		themeIndex = ma.getSelectedIndex();
		
		// A widget launch records history here, and for reference content it stores parentId as
		// the position whose case name onResume shows as the title.
		if (cameFromWidget) {
			ma.getDatabase().addToHistory(word, caseWord, direction, dictId, ma.getIsReference());
			if (ma.getIsReference()) {
				ma.setPosition(parentId);
			}
		}
		
		final Button btnSpeak  = this.findViewById(R.id.word_SpeechButton);
		
		if (speechHelper.canSpeak(direction)) {
			btnSpeak.setVisibility(View.VISIBLE);
		} else {
			btnSpeak.setVisibility(View.GONE);
		}
		
		Float baseSize = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("fontsize", "20"));
		Float titleSize = baseSize;
		if (caseWord.length() > 0) {
			titleSize = (1/Float.valueOf(caseWord.length()))*50*baseSize;
		}

		if (titleSize > baseSize+2) {
			titleSize = baseSize+2;
		}

		if (titleSize < 10.0F) {
			titleSize = 10.0F;
		}
		
		final Button btnFav  = this.findViewById(R.id.word_AddFavButton);
		// Favorite state is keyed by dictId alone, so the icon reflects whether this entry id is
		// stored.
		Boolean favExists = ma.getDatabase().isFavorite(dictId);
		if (favExists.equals(true)) {
			btnFav.setBackgroundResource(R.drawable.icon_favorite);
		} else {
			btnFav.setBackgroundResource(R.drawable.icon_favorite_grey);
		}

		final Button btnLocate = this.findViewById(R.id.word_LocateButton);
		
		final WebView wv = this.findViewById(R.id.word_webViewHtml);
		
		final Button btnMenu  = this.findViewById(R.id.word_MenuButton);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.START);
			}
		});

		// A JavaScript alert from the page carries the word to search for
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  {
		        // onJsAlert runs for each alert() call in the page, so every alert replaces the
		        // pending search word.
		        searchWord = message.toLowerCase();
		        
		        WordActivity.this.runOnUiThread(new Runnable() {
		        	public void run(){
		        		TextView wordTextView = findViewById(R.id.word_wordSrch);
		        		wordTextView.setText(searchWord);
		        		MyApplication ma = (MyApplication) getApplicationContext();
			        	wordTextView.setTextColor(getResources().getColor(ma.getWordColor()));
		        		FrameLayout wordTopBar = findViewById(R.id.word_wordtopbar);
		        		wordTopBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down_in));
		        		wordTopBar.setVisibility(View.VISIBLE);
		        	}
		        });
		        
		        // Cancelling the JsResult and returning true marks the alert as handled, so the
		        // WebView shows no dialog and the page script continues.
		        result.cancel();
		        
		        return true;
		    };
		});
		
		btnSpeak.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				speechHelper.speak(word, direction);
			}
		});
		
		btnFav.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// A dictId of 0 marks an entry with no id, and the button then does nothing.
				if (!dictId.equals(0)) {
					MyApplication ma = (MyApplication) getApplicationContext();
					// The database is queried again on each click, so the button toggles from the
					// stored state rather than from the icon.
					Boolean favExists = ma.getDatabase().isFavorite(dictId);

					if (favExists.equals(true)) {
						ma.getDatabase().removeFavorite(dictId);
						Toast.makeText(getApplicationContext(), getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();
						btnFav.setBackgroundResource(R.drawable.icon_favorite_grey);
					} else {
						ma.getDatabase().addFavorite(word, caseWord, direction, dictId, ma.getIsReference());
						Toast.makeText(getApplicationContext(), getText(R.string.addedtofav), Toast.LENGTH_SHORT).show();
						btnFav.setBackgroundResource(R.drawable.icon_favorite);
					}
				}
			}
		});
		
		btnLocate.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				MyApplication ma = (MyApplication) getApplicationContext();
				// When the lookup finds nothing the activity finishes; otherwise every entry field
				// is overwritten, so a later onResume renders the new entry.
				WordEntry wordEntry = ma.lookupWord(searchWord);
				if (wordEntry != null) {
					direction = wordEntry.getDirection();
					dictId = wordEntry.getDictId();
					descrHtml = wordEntry.getDescription();
					word = wordEntry.getWord();
					caseWord = wordEntry.getCaseWord();
					renderedHtml = ma.buildPage(descrHtml, caseWord, true);
					
					// A null base URL with about:blank as the history URL loads the page from a
					// string rather than from a location.
					wv.loadDataWithBaseURL(null, renderedHtml, "text/html", "utf-8", "about:blank");
					
					Float baseSize = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("fontsize", "20"));
					Float titleSize = baseSize;
					if (caseWord.length() > 0) {
						titleSize = (1/Float.valueOf(caseWord.length()))*50*baseSize;
					}

					if (titleSize > baseSize+2) {
						titleSize = baseSize+2;
					}

					if (titleSize < 10.0F) {
						titleSize = 10.0F;
					}
					
					Boolean favExists = ma.getDatabase().isFavorite(dictId);

					if (favExists.equals(true)) {
						btnFav.setBackgroundResource(R.drawable.icon_favorite);
					} else {
						btnFav.setBackgroundResource(R.drawable.icon_favorite_grey);
					}
					// Each located word is added to history just as a widget launch is.
					ma.getDatabase().addToHistory(word, caseWord, direction, dictId, ma.getIsReference()); //store the word
					FrameLayout wordTopBar = findViewById(R.id.word_wordtopbar);
					// Hiding the bar means a further alert is needed before the next locate.
					wordTopBar.setVisibility(View.GONE);
					if (speechHelper.canSpeak(direction)) {
						btnSpeak.setVisibility(View.VISIBLE);
					} else {
						btnSpeak.setVisibility(View.GONE);
					}
				} else {
					// Finishing returns the user to the previous screen when the search word is
					// not in the dictionary.
					finish();
				}
			}
		}); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication ma = (MyApplication) this.getApplicationContext();
		// Also resets the stored position to 0 so that a later screen does not reuse this entry's
		// parent.
		ma.adBannerManager.destroy();
		ma.getDatabase().close();
		ma.setPosition(0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MyApplication ma = (MyApplication) this.getApplicationContext();
		ma.adBannerManager.exitFromActivity();
		// Closed on every pause; onResume reopens it before any query that runs there.
		ma.getDatabase().close();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.getItem(1);
		String isFree = this.getString(R.string.isfree); 
		if (isFree.equals("false")) {
			mi.setVisible(false);
		} else {
			mi.setVisible(true);
		}
		mi.setVisible(false);
		return true;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		
		MyApplication ma = (MyApplication) this.getApplicationContext();
		// The ad banner manager gets the ad layout before visibility is set, since updateAdVisibility
		// reports the paid state to it.
		ma.adBannerManager.initWithActivity(this, adsLayout);
		this.updateAdVisibility();
		
		// Must run before getCaseName below, since onPause closed the connection.
		if (!ma.getDatabase().isOpen()) {
			ma.getDatabase().open(); //open connection
		}	
		
		LinearLayout topLayout = this.findViewById(R.id.word_topLinearLayout);
		TextView tvTitle = this.findViewById(R.id.word_TitleTextView);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this); 
		
		Float baseSize;
		if (ma.getIsReference()) {
			// The position comes from setPosition, for example parentId after a widget launch; an
			// empty name falls back to the app's short name, and names over 200 characters are cut
			// to 200 plus "...".
			String word = ma.getDatabase().getCaseName(ma.getPosition());
			if (word.equals("")) {
				word = this.getString(R.string.shortname);
			}

			if (word.length() > 200) {
				tvTitle.setText(word.substring(0, 200) + "...");
			} else {
				tvTitle.setText(word);
			}
			
			// The title size shrinks with name length: with fontsize "20", a 25-character name
			// gives 1/25*50*20 = 40, capped at 22, and a 200-character name gives 5, raised to the
			// floor of 10; a non-numeric fontsize string makes Float.valueOf throw.
			baseSize = Float.valueOf(prefs.getString("fontsize", "20"));
			Float titleSize = baseSize;
			if (word.length() > 0) {
				titleSize = (1/Float.valueOf(word.length()))*50*baseSize;
			}

			if (titleSize > baseSize+2) {
				titleSize = baseSize+2;
			}
			
			if (titleSize < 10.0F) {
				titleSize = 10.0F;
			}
			
			tvTitle.setTextSize(titleSize);
		}
		
		TextView wordTextView = findViewById(R.id.word_wordSrch);
		baseSize = Float.valueOf(prefs.getString("fontsize", "20"));
		wordTextView.setTextSize(baseSize);
		
		WebView wb = this.findViewById(R.id.word_webViewHtml);

		if (ma.getIsReference()) {
			// Zoom is always supported for reference content, and the preference only switches the
			// built-in zoom controls, which default to on.
			Boolean zoomEnabled = prefs.getBoolean("webviewZoom", true);
			wb.getSettings().setSupportZoom(true);
			
			if (zoomEnabled) {
				wb.getSettings().setBuiltInZoomControls(true);
			} else {
				wb.getSettings().setBuiltInZoomControls(false);
			}

			// setDisplayZoomControls exists only from Honeycomb, and hiding the on-screen buttons
			// leaves pinch zoom working.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				wb.getSettings().setDisplayZoomControls(false);
			}
		}
		this.getWindow().setBackgroundDrawableResource(ma.getMainBackground());
		topLayout.setBackgroundResource(ma.getTopDrawable());
		
		Boolean showFullScreen = prefs.getBoolean("showFullScreen", false);
		if (showFullScreen) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		baseSize = Float.valueOf(prefs.getString("fontsize", "20"));
		Float titleSize = baseSize;
		if (caseWord.length() > 0) {
			titleSize = (1/Float.valueOf(caseWord.length()))*50*baseSize;
		}

		if (titleSize > baseSize+2) {
			titleSize = baseSize+2;
		}
		
		// The page is rebuilt from the current fields on every resume, so it always shows the
		// latest entry, including one chosen by the locate button.
		renderedHtml = ma.buildPage(descrHtml, caseWord, true);
		wb.loadDataWithBaseURL(null, renderedHtml, "text/html", "utf-8", "about:blank"); 
		
		// A transparent WebView lets the theme background set on the window show through the page.
		wb.setBackgroundColor(Color.TRANSPARENT);
		
		// The embedded typeface is used unless the user turns it off, and it applies only to the
		// search bar text.
		useEmbeddedFont = prefs.getBoolean("useEmbeddedFont", true);
		if (useEmbeddedFont) { 
			typeface = ma.getEmbeddedTypeface();
			wordTextView.setTypeface(typeface);
		} else {
			wordTextView.setTypeface(Typeface.DEFAULT);
		}
	}
}
