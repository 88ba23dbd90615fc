/*
 * Holds process-wide state for the dictionary screens and turns stored entry descriptions into
 * themed HTML pages. onCreate builds the DatabaseHelper, and every lookup and search goes through
 * it, so onCreate must run before any of those calls. lookupWord fetches an entry and records a
 * miss in pendingQuery; findPrefixMatch later consumes that value to find the longest prefix that
 * still has matches, and hasPendingQuery reports whether a miss is waiting. The listTheme
 * preference, a number from 1 to 8 with a default of 2, selects the colors in buildPage and the
 * resource ids returned by the theme getters.
 */
package net.weltano.dictionary.free;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * One instance exists per process, so its fields act as state shared between activities. They hold
 * the list position, the selected index, the word id list and the unmatched query.
 */
public class MyApplication extends Application {

	/**
	 * Set through setPosition and read through getPosition; onCreate resets it to 0.
	 */
	Integer position = 0;
	
	/**
	 * -1 until setSelectedIndex stores a real index.
	 */
	Integer selectedIndex = -1;
	
	/**
	 * Null until onCreate sets it from the isreference string resource, so getIsReference returns
	 * null if called before onCreate.
	 */
	Boolean isReference;
	
	/**
	 * Tri-state cache for isSearchable: -1 means the database has not been asked yet, 0 means no
	 * search support, 1 means search is supported.
	 */
	Integer searchableState = -1;
	
	/**
	 * Holds the trimmed word from the last lookup that found nothing; an empty string means
	 * nothing is pending. lookupWord writes it and findPrefixMatch clears it.
	 */
	String pendingQuery = "";
	
	/**
	 * Created in onCreate; getDatabase returns it and onLowMemory and onTerminate close it.
	 */
	DatabaseHelper database;
	
	/**
	 * Taken from the isfree string resource in onCreate; the value counts as true only when the
	 * resource is exactly "true".
	 */
	Boolean isFree = false;
	
	public AdBannerManager adBannerManager;
	
	public DictionaryUpdater dictionaryUpdater;
	
	/**
	 * Returns a complete HTML document: a head with a style block, a body whose bgcolor comes from
	 * the theme, the title in an h3, and the description with its markup tags replaced by themed
	 * font tags. It reads the listTheme, fontsize and dbpath preferences, and it writes
	 * useEmbeddedFont back on every call.
	 */
	public String buildPage(String descr, String title, Boolean is_reference) {
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);	
		
		// The stored value must be an integer string, otherwise Integer.valueOf throws a
		// NumberFormatException. When no value is stored, theme 2 is used.
		Integer listTheme = Integer.valueOf(settings.getString("listTheme", "2"));
		String fSize = settings.getString("fontsize", "20");
		String normTags = "#000000";
		String bgColor = "#000000";
		// The page font is set 6 points below the stored size. With the default "20": 20.0f - 6 =
		// 14.0f, and toString gives "14.0", so the style reads "font-size: 14.0pt".
		Float flSize = Float.valueOf(fSize);
		flSize = flSize - 6;
		fSize = flSize.toString();	
		
		// For a theme outside 1 to 8, both this switch and the next leave their "#000000" defaults
		// in place. The tag-replacement switch below then matches no case, so the description
		// keeps its raw markup tags.
		switch(listTheme) {
		
		case 1:
			normTags = getString(R.string.blackdescr);
			break;
		case 2:
			normTags = getString(R.string.bluedescr);
			break;
		case 3:
			normTags = getString(R.string.greendescr);
			break;
		case 4:
			normTags = getString(R.string.greydescr);
			break;
		case 5:
			normTags = getString(R.string.orangedescr);
			break;
		case 6:
			normTags = getString(R.string.pinkdescr);
			break;
		case 7:
			normTags = getString(R.string.purpledescr);
			break;
		case 8:
			normTags = getString(R.string.whitedescr);
			break;
		}
		
		// Selects the body background color from the same theme number; it is used only in the
		// bgcolor attribute of the final body tag.
		switch(listTheme) {
		case 1:
			bgColor = getString(R.string.blackbg);
			break;
		case 2:
			bgColor = getString(R.string.bluebg);
			break;
		case 3:
			bgColor = getString(R.string.greenbg);
			break;
		case 4:
			bgColor = getString(R.string.greybg);
			break;
		case 5:
			bgColor = getString(R.string.orangebg);
			break;
		case 6:
			bgColor = getString(R.string.pinkbg);
			break;
		case 7:
			bgColor = getString(R.string.purplebg);
			break;
		case 8:
			bgColor = getString(R.string.whitebg);
			break;
		}
		
		// When no preference is stored, the default comes from the usedefaultembeddedfont
		// resource, compared case-insensitively to "true" because of the toLowerCase call.
		Boolean useEmbeddedFont = settings.getBoolean("useEmbeddedFont", getString(R.string.usedefaultembeddedfont).toLowerCase().equals("true"));
		
		// Writes the value just read back to the preferences, so after the first call the default
		// is stored and later changes to the resource no longer apply. apply() commits
		// asynchronously.
		SharedPreferences.Editor editor = settings.edit(); 
        editor.putBoolean("useEmbeddedFont", useEmbeddedFont);
        editor.apply();
        
        StringBuilder pg;
        
        // With the embedded font, an @font-face rule loads the code2000.ttf asset that
        // getEmbeddedTypeface also uses, and the body uses it. Otherwise the WebView's default
        // font applies.
        if (useEmbeddedFont) {
        	pg = new StringBuilder("<head><style> @font-face { font-family: 'Code2000';  src: url('file:///android_asset/fonts/code2000.ttf');} body { margin: 10px; font-family: 'Code2000'; color:");
        }
        else {	
        	pg = new StringBuilder("<head><style>body { margin: 10px; color:");
        }
	    // normTags is the theme's description color, so plain text outside any tag gets the same
	    // color as text inside the descr tags.
	    pg.append(normTags);
	    pg.append("; font-size: ");
	    pg.append(fSize);
	    pg.append("pt; }");
	    
	    pg.append("</style></head>");
	    
		StringBuilder b1;
		
		String form_descr = descr.replaceAll("(\\%\\%IMAGESFOLDER\\%\\%\\\\)", "file://"+PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("dbpath", "")+"/images/");
		
		// Wraps plain-text patterns in the b1, b2 and b3 tags so the theme switch below can color
		// them. This step must run first, because the theme switch only turns tags into font tags.
		// In order: a brace word such as {adj} becomes <b1>{adj}</b1>; "1. " becomes <b1>1. </b1>;
		// "2) " becomes <b2>2) </b2>; "a) " becomes <b3>a)</b3> followed by a space. Without the
		// MULTILINE flag, ^ matches only at the start of the whole string, so the numbered
		// patterns elsewhere need a preceding ">" (or whitespace for the letter case).
		form_descr = form_descr.replaceAll("(\\{[a-z]+\\})", "<b1>$1</b1>").
				replaceAll("([>]|^)([0-9]+[\\.][\\s])", "$1<b1>$2</b1>").
   			 	replaceAll("([>]|^)([0-9]+[\\)][\\s])", "$1<b2>$2</b2>").
   			 	replaceAll("([\\s]|[>]|^)([a-z])[\\)] ", "$1<b3>$2)</b3> ");
		
		// Each case turns the markup tags num, descr, b1 to b4, t, tr, synonims and sppart into
		// font tags colored from that theme's string resources. It then fills the #tavtrn and
		// #tavsp placeholders with raw color values. The eight cases differ only in their resource
		// names.
		switch(listTheme) {
		
		case 1:
			
			// The color text is appended unquoted, so the result looks like <font color=VALUE>.
			// Every closing tag becomes a plain </font>, which keeps nesting balanced as long as
			// the source tags were balanced.
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blacknum));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<num>", b1.toString());
			form_descr = form_descr.replaceAll("</num>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blackdescr));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<descr>", b1.toString());
			form_descr = form_descr.replaceAll("</descr>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blackb1));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b1>", b1.toString());
			form_descr = form_descr.replaceAll("</b1>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blackb2));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b2>", b1.toString());
			form_descr = form_descr.replaceAll("</b2>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blackb3));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b3>", b1.toString());
			form_descr = form_descr.replaceAll("</b3>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blackb4));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b4>", b1.toString());
			form_descr = form_descr.replaceAll("</b4>", "</font>");
			
			// The t and tr tags also wrap their content in square brackets. tr adds a line break
			// after the closing bracket. Replacing "<t>" does not touch "<tr>", because the
			// literal needs ">" right after the t.
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blacksynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<t>", b1.toString());
			form_descr = form_descr.replaceAll("</t>", "]</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blacksynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<tr>", b1.toString());
			form_descr = form_descr.replaceAll("</tr>", "]</font><br />");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blacksynonim));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<synonims>", b1.toString());
			form_descr = form_descr.replaceAll("</synonims>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blacksppart));
			b1.append(">");
			
			// The placeholder replacements run after all tag replacements and insert only the
			// color value. They serve color attributes that the description carries itself, not
			// the tags handled above.
			form_descr = form_descr.replaceAll("<sppart>", b1.toString());
			form_descr = form_descr.replaceAll("</sppart>", "</font>");
			
			//#tav color placeholders replace
			form_descr = form_descr.replaceAll("#tavtrn", (String)getText(R.string.blacksynonim));
			form_descr = form_descr.replaceAll("#tavsp", (String)getText(R.string.blacksppart));
			
			break;
		// Mirrors case 1 step for step with the blue resources. Any tag added to one case has to
		// be added to all eight to keep the themes consistent.
		case 2:
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.bluenum));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<num>", b1.toString());
			form_descr = form_descr.replaceAll("</num>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.bluedescr));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<descr>", b1.toString());
			form_descr = form_descr.replaceAll("</descr>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blueb1));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b1>", b1.toString());
			form_descr = form_descr.replaceAll("</b1>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blueb2));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b2>", b1.toString());
			form_descr = form_descr.replaceAll("</b2>", "</font>");

			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blueb3));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b3>", b1.toString());
			form_descr = form_descr.replaceAll("</b3>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.blueb4));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b4>", b1.toString());
			form_descr = form_descr.replaceAll("</b4>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.bluesynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<t>", b1.toString());
			form_descr = form_descr.replaceAll("</t>", "]</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.bluesynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<tr>", b1.toString());
			form_descr = form_descr.replaceAll("</tr>", "]</font><br />");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.bluesynonim));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<synonims>", b1.toString());
			form_descr = form_descr.replaceAll("</synonims>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.bluesppart));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<sppart>", b1.toString());
			form_descr = form_descr.replaceAll("</sppart>", "</font>");
			
			//#tav color placeholders replace
			form_descr = form_descr.replaceAll("#tavtrn", (String)getText(R.string.bluesynonim));
			form_descr = form_descr.replaceAll("#tavsp", (String)getText(R.string.bluesppart));
			
			break;
		case 3:
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greennum));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<num>", b1.toString());
			form_descr = form_descr.replaceAll("</num>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greendescr));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<descr>", b1.toString());
			form_descr = form_descr.replaceAll("</descr>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greenb1));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b1>", b1.toString());
			form_descr = form_descr.replaceAll("</b1>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greenb2));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b2>", b1.toString());
			form_descr = form_descr.replaceAll("</b2>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greenb3));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b3>", b1.toString());
			form_descr = form_descr.replaceAll("</b3>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greenb4));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b4>", b1.toString());
			form_descr = form_descr.replaceAll("</b4>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greensynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<t>", b1.toString());
			form_descr = form_descr.replaceAll("</t>", "]</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greensynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<tr>", b1.toString());
			form_descr = form_descr.replaceAll("</tr>", "]</font><br />");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greensynonim));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<synonims>", b1.toString());
			form_descr = form_descr.replaceAll("</synonims>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greensppart));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<sppart>", b1.toString());
			form_descr = form_descr.replaceAll("</sppart>", "</font>");
			
			//#tav color placeholders replace
			form_descr = form_descr.replaceAll("#tavtrn", (String)getText(R.string.greensynonim));
			form_descr = form_descr.replaceAll("#tavsp", (String)getText(R.string.greensppart));
			
			break;
		case 4:	
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greynum));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<num>", b1.toString());
			form_descr = form_descr.replaceAll("</num>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greydescr));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<descr>", b1.toString());
			form_descr = form_descr.replaceAll("</descr>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greyb1));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b1>", b1.toString());
			form_descr = form_descr.replaceAll("</b1>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greyb2));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b2>", b1.toString());
			form_descr = form_descr.replaceAll("</b2>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greyb3));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b3>", b1.toString());
			form_descr = form_descr.replaceAll("</b3>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greyb4));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b4>", b1.toString());
			form_descr = form_descr.replaceAll("</b4>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greysynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<t>", b1.toString());
			form_descr = form_descr.replaceAll("</t>", "]</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greysynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<tr>", b1.toString());
			form_descr = form_descr.replaceAll("</tr>", "]</font><br />");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greysynonim));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<synonims>", b1.toString());
			form_descr = form_descr.replaceAll("</synonims>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.greysppart));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<sppart>", b1.toString());
			form_descr = form_descr.replaceAll("</sppart>", "</font>");
			
			//#tav color placeholders replace
			form_descr = form_descr.replaceAll("#tavtrn", (String)getText(R.string.greysynonim));
			form_descr = form_descr.replaceAll("#tavsp", (String)getText(R.string.greysppart));
			
			break;
		case 5:	
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.orangenum));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<num>", b1.toString());
			form_descr = form_descr.replaceAll("</num>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.orangedescr));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<descr>", b1.toString());
			form_descr = form_descr.replaceAll("</descr>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.orangeb1));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b1>", b1.toString());
			form_descr = form_descr.replaceAll("</b1>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.orangeb2));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b2>", b1.toString());
			form_descr = form_descr.replaceAll("</b2>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.orangeb3));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b3>", b1.toString());
			form_descr = form_descr.replaceAll("</b3>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.orangeb4));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b4>", b1.toString());
			form_descr = form_descr.replaceAll("</b4>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.orangesynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<t>", b1.toString());
			form_descr = form_descr.replaceAll("</t>", "]</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.orangesynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<tr>", b1.toString());
			form_descr = form_descr.replaceAll("</tr>", "]</font><br />");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.orangesynonim));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<synonims>", b1.toString());
			form_descr = form_descr.replaceAll("</synonims>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.orangesppart));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<sppart>", b1.toString());
			form_descr = form_descr.replaceAll("</sppart>", "</font>");
			
			//#tav color placeholders replace
			form_descr = form_descr.replaceAll("#tavtrn", (String)getText(R.string.orangesynonim));
			form_descr = form_descr.replaceAll("#tavsp", (String)getText(R.string.orangesppart));
			
			break;
		case 6:	
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.pinknum));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<num>", b1.toString());
			form_descr = form_descr.replaceAll("</num>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.pinkdescr));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<descr>", b1.toString());
			form_descr = form_descr.replaceAll("</descr>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.pinkb1));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b1>", b1.toString());
			form_descr = form_descr.replaceAll("</b1>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.pinkb2));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b2>", b1.toString());
			form_descr = form_descr.replaceAll("</b2>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.pinkb3));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b3>", b1.toString());
			form_descr = form_descr.replaceAll("</b3>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.pinkb4));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b4>", b1.toString());
			form_descr = form_descr.replaceAll("</b4>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.pinksynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<t>", b1.toString());
			form_descr = form_descr.replaceAll("</t>", "]</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.pinksynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<tr>", b1.toString());
			form_descr = form_descr.replaceAll("</tr>", "]</font><br />");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.pinksynonim));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<synonims>", b1.toString());
			form_descr = form_descr.replaceAll("</synonims>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.pinksppart));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<sppart>", b1.toString());
			form_descr = form_descr.replaceAll("</sppart>", "</font>");
			
			//#tav color placeholders replace
			form_descr = form_descr.replaceAll("#tavtrn", (String)getText(R.string.pinksynonim));
			form_descr = form_descr.replaceAll("#tavsp", (String)getText(R.string.pinksppart));
			
			break;
		case 7:	
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.purplenum));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<num>", b1.toString());
			form_descr = form_descr.replaceAll("</num>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.purpledescr));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<descr>", b1.toString());
			form_descr = form_descr.replaceAll("</descr>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.purpleb1));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b1>", b1.toString());
			form_descr = form_descr.replaceAll("</b1>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.purpleb2));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b2>", b1.toString());
			form_descr = form_descr.replaceAll("</b2>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.purpleb3));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b3>", b1.toString());
			form_descr = form_descr.replaceAll("</b3>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.purpleb4));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b4>", b1.toString());
			form_descr = form_descr.replaceAll("</b4>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.purplesynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<t>", b1.toString());
			form_descr = form_descr.replaceAll("</t>", "]</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.purplesynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<tr>", b1.toString());
			form_descr = form_descr.replaceAll("</tr>", "]</font><br />");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.purplesynonim));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<synonims>", b1.toString());
			form_descr = form_descr.replaceAll("</synonims>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.purplesppart));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<sppart>", b1.toString());
			form_descr = form_descr.replaceAll("</sppart>", "</font>");
			
			//#tav color placeholders replace
			form_descr = form_descr.replaceAll("#tavtrn", (String)getText(R.string.purplesynonim));
			form_descr = form_descr.replaceAll("#tavsp", (String)getText(R.string.purplesppart));
			
			break;
		case 8:	
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.whitenum));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<num>", b1.toString());
			form_descr = form_descr.replaceAll("</num>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.whitedescr));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<descr>", b1.toString());
			form_descr = form_descr.replaceAll("</descr>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.whiteb1));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b1>", b1.toString());
			form_descr = form_descr.replaceAll("</b1>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.whiteb2));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b2>", b1.toString());
			form_descr = form_descr.replaceAll("</b2>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.whiteb3));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b3>", b1.toString());
			form_descr = form_descr.replaceAll("</b3>", "</font>");

			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.whiteb4));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<b4>", b1.toString());
			form_descr = form_descr.replaceAll("</b4>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.whitesynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<t>", b1.toString());
			form_descr = form_descr.replaceAll("</t>", "]</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.whitesynonim));
			b1.append(">[");
			
			form_descr = form_descr.replaceAll("<tr>", b1.toString());
			form_descr = form_descr.replaceAll("</tr>", "]</font><br />");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.whitesynonim));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<synonims>", b1.toString());
			form_descr = form_descr.replaceAll("</synonims>", "</font>");
			
			b1 = new StringBuilder("<font color=");
			b1.append(getText(R.string.whitesppart));
			b1.append(">");
			
			form_descr = form_descr.replaceAll("<sppart>", b1.toString());
			form_descr = form_descr.replaceAll("</sppart>", "</font>");
			
			//#tav color placeholders replace
			form_descr = form_descr.replaceAll("#tavtrn", (String)getText(R.string.whitesynonim));
			form_descr = form_descr.replaceAll("#tavsp", (String)getText(R.string.whitesppart));
			
			break;
		}
		
		// The title is inserted into the h3 without escaping, so any markup in it is rendered.
		String header = "<h3>"+title+"</h3>";
		
		// The style head produced above sits between html and body, so the document has no
		// separate html-level head element.
		return "<html>"+pg.toString()+"<body bgcolor=\""+bgColor+"\">"+header+form_descr+"</body></html>";
		
	}
	
	/**
	 * Returns the helper created in onCreate; it is null before onCreate has run.
	 */
	public DatabaseHelper getDatabase() {
		return this.database;
	}
	
	/**
	 * Returns the first row that queryWord gives for the trimmed word, or null. Every path sets
	 * pendingQuery: it is cleared on success or empty input and set to the trimmed word when
	 * nothing is found, so hasPendingQuery and findPrefixMatch can follow up on a miss.
	 */
	public WordEntry lookupWord(String word) {
		
		String form_word = word.trim();
		
		// For input that is empty or only whitespace, the method returns null and clears any
		// earlier pending query instead of recording a miss.
		if (form_word.length()>=1) {
			Cursor c = getDatabase().queryWord(form_word);
			if (c!=null) {
				if (c.moveToFirst()) {
					
					int wordColumn = c.getColumnIndex("word");
					int caseWordColumn = c.getColumnIndex("caseword");
					int descrColumn = c.getColumnIndex("descr");
					int idColumn = c.getColumnIndex("_id");
					int directionColumn = c.getColumnIndex("direction");
					String descr;
					
					// The description comes either from the descrblob column, decoded by
					// PayloadDecoder, or from the plain descr column, depending on the helper's
					// useBlobDescriptions flag. Only the chosen column is read.
					if (getDatabase().useBlobDescriptions) {
						//read description from blob
						descr = (new PayloadDecoder()).decode(c.getBlob(c.getColumnIndex("descrblob")));
					}
					else
						descr = c.getString(descrColumn);
					
					String wrd = c.getString(wordColumn);
					String caseWord = c.getString(caseWordColumn);
					Integer direction = c.getInt(directionColumn);
					Integer _id = c.getInt(idColumn);
					
					// A hit clears any earlier miss, so a stale pending query does not survive a
					// successful lookup.
					pendingQuery = "";
					
					// The cursor is closed only after every column value has been copied into
					// locals, because a closed cursor can no longer be read.
					WordEntry e = new WordEntry (wrd, caseWord, descr, direction, _id);
					c.close();
					
					return e;
				}
				else {
					// The word is recorded as a miss even though the cursor exists; the cursor is
					// closed before returning.
					pendingQuery = form_word;
					c.close();
					return null;
				}
			}
			else
				pendingQuery = form_word;
			
			// Reached only when queryWord returned null; pendingQuery was set just above and there
			// is no cursor to close.
			return null;
		}
		else {
			pendingQuery = "";
			return null;
		}
		
	}
	
	/**
	 * Stores the value without checking it; getPosition returns it unchanged.
	 */
	public void setPosition(Integer pos) {
		position = pos;
	}

	/**
	 * Set only through setWordIds, which keeps the caller's list object rather than a copy.
	 */
	ArrayList<Integer> wordIds;
	
	public void setWordIds(ArrayList<Integer> wordIds) {
		this.wordIds = wordIds;
	}
	
	/**
	 * Returns the main background drawable id for the current theme. It returns 0, which is not a
	 * valid resource id, when the stored theme is outside 1 to 8. Like buildPage, it throws if the
	 * preference is not an integer string.
	 */
	public int getMainBackground() {
		Integer listTheme = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("listTheme", "2"));
		switch(listTheme) {
			case 1:
				return R.drawable.mainbg_black;
			case 2:
				return R.drawable.mainbg_blue; 
			case 3:
				return R.drawable.mainbg_green;
			case 4:
				return R.drawable.mainbg_grey;
			case 5:
				return R.drawable.mainbg_orange;
			case 6:
				return R.drawable.mainbg_pink;
			case 7:
				return R.drawable.mainbg_purple;
			case 8:
				return R.drawable.mainbg_white; 
		}
		return 0;
	}
	
	public void setSelectedIndex(Integer index) {
		selectedIndex = index;
	}
	
	/**
	 * Returns a color resource id, not a color value, for the theme's word color, or 0 for an
	 * unknown theme. Callers have to resolve the id through Resources before using it as a color.
	 */
	public int getWordColor() {
		Integer listTheme = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("listTheme", "2"));
		switch(listTheme) {
			case 1:
				return R.color.blackword;
			case 2:
				return R.color.blueword;
			case 3:
				return R.color.greenword;
			case 4:
				return R.color.greyword;
			case 5:
				return R.color.orangeword;
			case 6:
				return R.color.pinkword;
			case 7:
				return R.color.purpleword;
			case 8:
				return R.color.whiteword;
		}
		return 0;
	}
	
	/**
	 * Returns the drawable id used at the top of the screen for the current theme, or 0 for a
	 * theme outside 1 to 8.
	 */
	public int getTopDrawable() {
		Integer listTheme = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("listTheme", "2"));
		switch(listTheme) {
			case 1:
				return R.drawable.top_black;
			case 2:
				return R.drawable.top_blue;
			case 3:
				return R.drawable.top_green;
			case 4:
				return R.drawable.top_grey;
			case 5:
				return R.drawable.top_orange;
			case 6:
				return R.drawable.top_pink;
			case 7:
				return R.drawable.top_purple;
			case 8:
				return R.drawable.top_white; 
		}
		return 0;
	}
	
	/**
	 * Returns the color resource id for buttons in the current theme, or 0 for a theme outside 1
	 * to 8.
	 */
	public int getButtonColor() {
		Integer listTheme = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("listTheme", "2"));
		switch(listTheme) {
			case 1:
				return R.color.blackbutton;
			case 2:
				return R.color.bluebutton;
			case 3:
				return R.color.greenbutton;
			case 4:
				return R.color.greybutton;
			case 5:
				return R.color.orangebutton;
			case 6:
				return R.color.pinkbutton;
			case 7:
				return R.color.purplebutton;
			case 8:
				return R.color.whitebutton;
		}
		return 0;
	}
	
	/**
	 * Consumes pendingQuery and returns the longest prefix of it for which searchWordsByDirection
	 * returns any row. It returns "" when nothing matches, when nothing is pending, or when a
	 * search returns a null cursor.
	 */
	public String findPrefixMatch() {
		
		// The query is copied before the field is cleared, because the rest of the method works on
		// the copy.
		String query = this.pendingQuery;
		
		// With nothing pending, it returns at once without calling the database.
		if (this.pendingQuery.equals(""))
			return "";
		
		// The pending query is consumed before any search, so a second call returns "" even if
		// this search fails or returns a null cursor.
		this.pendingQuery = "";
		
		// A query made only of whitespace trims to "" and falls through to the final return.
		String form_word = query.trim();
		
		if (form_word.length()>=1) {
	
			// Searches with direction 0 only. For example, a pending "housse" with no matches is
			// retried as "houss", "hous" and so on, and the first prefix that has a row, perhaps
			// "hous", is returned.
			Cursor c = getDatabase().searchWordsByDirection(form_word, 0);
			
			if (c!=null) {
				// shorten the word until something matches
				while (!c.moveToFirst() && (form_word.length()>0)) {
					// Each cursor that gave no row is closed before the next query replaces it, so
					// only one cursor is open at a time.
					c.close();
					// Drops one character per round, so a word of n characters takes at most n + 1
					// searches, the last one with the empty string.
					form_word = form_word.substring(0,form_word.length()-1);
		
					c = getDatabase().searchWordsByDirection(form_word, 0);
					
					// A null cursor in the middle of shortening ends the search with "". The
					// earlier cursor was already closed above.
					if (c==null)
						return "";
					
				}
				// Reached either with a cursor that has a row or after the empty string was
				// searched. In the second case the method returns "" whether or not that search
				// matched.
				c.close();
				
				return form_word;
			}
			
			// The first search returned a null cursor, so there is nothing to close.
			return "";
			
		}
		
		return "";
	}
	
	/**
	 * Reports the miss left by lookupWord without consuming it, unlike findPrefixMatch.
	 */
	public boolean hasPendingQuery() {
		
		if (pendingQuery.equals(""))
			return false;
		
		return true;
	}
	
	/**
	 * Returns the value last given to setPosition, or 0 after onCreate.
	 */
	public Integer getPosition() {
		
		return this.position;
		
	}

	/**
	 * Boxed Boolean: null before onCreate, then fixed for the life of the process.
	 */
	public Boolean getIsReference() {
		
		return isReference;
	}
	
	/**
	 * Returns -1 until setSelectedIndex is called.
	 */
	public Integer getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * supportsSearch() is asked only once per process. After that, the cached searchableState
	 * answers every call.
	 */
	public Boolean isSearchable() {
		
		// Integer.equals compares values, so the check holds for any boxed -1. The field starts at
		// -1 and is set to 0 or 1 here.
		if (this.searchableState.equals(-1)) {
			if (getDatabase().supportsSearch()) {
				this.searchableState = 1;
				return true;
			}
			else {
				this.searchableState = 0;
				return false;
			}
		}
		else 
			if (this.searchableState.equals(1)) {
				return true;
			}
			else
				return false;
	}
	
	/**
	 * Each call loads the font asset again and returns a new Typeface object. Callers that need it
	 * often have to keep their own reference.
	 */
	public Typeface getEmbeddedTypeface() {
		
		return Typeface.createFromAsset(getAssets(), "fonts/code2000.ttf");
		
	}
	
	/**
	 * Runs before any activity, so every later call that needs the database can rely on it
	 * existing.
	 */
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// The helper is built first because the other objects created here receive this
		// Application and may look up the database.
		database = new DatabaseHelper(this);
		
		this.position = 0;
		this.pendingQuery = "";
		// The string comparison is exact and case-sensitive, so "True" counts as false. buildPage,
		// by contrast, lowercases its resource flag before comparing.
		if (getString(R.string.isreference).equals("true"))
			this.isReference = true;
		else
			this.isReference = false;
		
		if (getString(R.string.isfree).equals("true"))
			this.isFree = true;
		else
			this.isFree = false;
		
		// The updater and the banner manager are kept in public fields so any component can reach
		// them through the Application instance.
		dictionaryUpdater=new DictionaryUpdater(this);
		
		adBannerManager=new AdBannerManager(this);
		
	}

	/**
	 * Closes the database when the system reports low memory. getDatabase still returns the same
	 * helper object afterwards.
	 */
	@Override
	public void onLowMemory() {
		
		super.onLowMemory();
		
		// The isOpen check skips the close when the database is already closed.
		if (database.isOpen()) 
			database.close();
		
	}

	/**
	 * Closes the open database when the process ends through this callback, with the same isOpen
	 * check as onLowMemory.
	 */
	@Override
	public void onTerminate() {
		
		super.onTerminate();
		
		if (database.isOpen()) 
			database.close();
		
	}
	
}
