/*
 * Android screen that edits the dictionary's display options, keeping them in public fields that
 * sit between the stored preferences and the controls. onCreate binds every view, then calls
 * loadSettings before applyTheme so the colors follow the stored theme, then fills the controls
 * and installs listeners. Each listener changes one field and calls saveSettings, which writes all
 * six preference keys from the current fields. The theme buttons also rerun applyTheme so the
 * screen recolors at once.
 */
package net.weltano.dictionary.free;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsActivity extends Activity {

	public SharedPreferences preferences;
	Typeface embeddedTypeface;
	
	RelativeLayout topLayout;
	LinearLayout mainLayout;
	LinearLayout contentLayout;	
	TextView headerTextView;
	RelativeLayout motherLayout;

	TextView fontSizeTitleTextView;
	TextView fontSizeSampleTextView;
	TextView themeTitleTextView;	
	
	Button themeBlackButton;
	Button themeDarkblueButton;
	Button themeOldgreenButton;
	Button themeGreyButton;
	Button themeOldorangeButton;
	Button themeOldpinkButton;
	Button themeDarkpurpleButton;
	Button themeWhiteButton;

	SeekBar fontSizeSeekBar;
	CheckBox embeddedFontCheckBox;
	CheckBox articleNearListCheckBox;
	
	CheckBox fullScreenCheckBox;
	
	RadioButton widgetBothRadioButton;
	RadioButton widgetRadioButton1;
	RadioButton widgetRadioButton2;
	
	LinearLayout widgetDirLayout;
	TextView widgetDirTextView;

	// Other vars
	Float minFontSize = 10f;
	/**
	 * Together with minFontSize, sets the range that seek bar progress 0 to 100 maps onto
	 * linearly, so progress 0 is size 10 and progress 100 is size 40.
	 */
	Float maxFontSize = 40f;
	
	/**
	 * Theme number read by applyTheme, where 1 to 8 each pick a color set; it is stored as a
	 * string under "listTheme".
	 */
	public Integer listTheme = 2;
	public Float fontSize = 18f;
	public Boolean useEmbeddedFont = false;
	/**
	 * 0 checks the both-directions radio button, 1 the first direction and 2 the second; stored as
	 * an int under "widgetDirectionInt".
	 */
	public Integer widgetDirection = 0;
	public Boolean showArticleNearList = false;
	/**
	 * Filled in onCreate from a string resource; when true the widget direction controls are
	 * hidden.
	 */
	public Boolean isReference = false;
	public Boolean showFullScreen = false;

	/**
	 * Picks text color, title color and two background drawables from listTheme, starting from the
	 * blue set, so any value outside 1 to 8 looks the same as 2. It uses the view fields, so it
	 * can run only after onCreate has bound them.
	 */
	public void applyTheme() {
		Integer textcolor = R.color.bluetext;
		Integer titlebarbgresource = R.drawable.top_blue;
		Integer mainbgresource = R.drawable.mainbg_blue;		
		Integer titlecolor = R.color.bluetop;

		if (this.listTheme.equals(1)) {
			textcolor = R.color.blacktext;
			titlebarbgresource = R.drawable.top_black;
			mainbgresource = R.drawable.mainbg_black;
			titlecolor = R.color.blacktop;
		}
		if (this.listTheme.equals(2)) {
			textcolor = R.color.bluetext;
			titlebarbgresource = R.drawable.top_blue;
			mainbgresource = R.drawable.mainbg_blue;
			titlecolor = R.color.bluetop;
		}
		if (this.listTheme.equals(3)) {
			textcolor = R.color.greentext;
			titlebarbgresource = R.drawable.top_green;
			mainbgresource = R.drawable.mainbg_green;
			titlecolor = R.color.greentop;
		}
		if (this.listTheme.equals(4)) {
			textcolor = R.color.greytext;
			titlebarbgresource = R.drawable.top_grey;
			mainbgresource = R.drawable.mainbg_grey;
			titlecolor = R.color.greytop;
		}
		if (this.listTheme.equals(5)) {
			textcolor = R.color.orangetext;
			titlebarbgresource = R.drawable.top_orange;
			mainbgresource = R.drawable.mainbg_orange;
			titlecolor = R.color.orangetop;
		}
		if (this.listTheme.equals(6)) {
			textcolor = R.color.pinktext;
			titlebarbgresource = R.drawable.top_pink;
			mainbgresource = R.drawable.mainbg_pink;
			titlecolor = R.color.pinktop;
		}
		if (this.listTheme.equals(7)) {
			textcolor = R.color.purpletext;
			titlebarbgresource = R.drawable.top_purple;
			mainbgresource = R.drawable.mainbg_purple;
			titlecolor = R.color.purpletop;
		}
		if (this.listTheme.equals(8)) {
			textcolor = R.color.whitetext;
			titlebarbgresource = R.drawable.top_white;
			mainbgresource = R.drawable.mainbg_white;
			titlecolor = R.color.whitetop;
		}

		// Body labels, radio buttons and check boxes all get the text color; only the header gets
		// the title color.
		this.fontSizeSampleTextView.setTextColor(getResources().getColor(textcolor));
		this.headerTextView.setTextColor(getResources().getColor(titlecolor));

		this.fontSizeTitleTextView.setTextColor(getResources().getColor(textcolor));
		this.themeTitleTextView.setTextColor(getResources().getColor(textcolor));
		
		this.widgetBothRadioButton.setTextColor(getResources().getColor(textcolor));
		this.widgetRadioButton1.setTextColor(getResources().getColor(textcolor));
		this.widgetRadioButton2.setTextColor(getResources().getColor(textcolor));
		
		this.embeddedFontCheckBox.setTextColor(getResources().getColor(textcolor));
		this.articleNearListCheckBox.setTextColor(getResources().getColor(textcolor));
		this.fullScreenCheckBox.setTextColor(getResources().getColor(textcolor));
		
		this.widgetDirTextView.setTextColor(getResources().getColor(textcolor));

		// The title bar and the outer layout get the theme's background drawables.
		topLayout.setBackgroundResource(titlebarbgresource);
		motherLayout.setBackgroundResource(mainbgresource);
	}

	/**
	 * Copies stored values into the fields, using defaults where a key is absent. Font size and
	 * theme are kept as strings and parsed, so a stored value that is not a number makes valueOf
	 * throw NumberFormatException.
	 */
	public void loadSettings() {
		// Load settings
		fontSize = Float.valueOf(preferences.getString("fontsize", "20"));
		listTheme = Integer.valueOf(preferences.getString("listTheme", "2"));
		Boolean defaultUseEmbeddedFont = false;
		// The default for the embedded font comes from a string resource, which counts as true
		// only when it lowercases to "true".
		if (getString(R.string.usedefaultembeddedfont).toLowerCase().equals("true"))
			defaultUseEmbeddedFont = true;
		useEmbeddedFont = preferences.getBoolean("useEmbeddedFont", defaultUseEmbeddedFont);
		showFullScreen = preferences.getBoolean("showFullScreen", false);
		widgetDirection = preferences.getInt("widgetDirectionInt", 0);
		// With no stored value, the article-beside-list option defaults to the isTablet boolean
		// resource.
		showArticleNearList = preferences.getBoolean("showArticleNearList", getResources().getBoolean(R.bool.isTablet));
	}

	/**
	 * Writes every field on each call, not just the one that changed. apply() stores the values in
	 * memory now and writes them to disk in the background.
	 */
	public void saveSettings() {
		// Save settings
		SharedPreferences.Editor editor = preferences.edit();
		// Float.toString yields text such as "20.0", which loadSettings reads back with
		// Float.valueOf.
		editor.putString("fontsize", this.fontSize.toString());
		editor.putString("listTheme", this.listTheme.toString());
		editor.putInt("widgetDirectionInt", this.widgetDirection);
		editor.putBoolean("useEmbeddedFont", useEmbeddedFont);
		editor.putBoolean("showArticleNearList", this.showArticleNearList);
		editor.putBoolean("showFullScreen", this.showFullScreen);
		editor.apply();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // We have our own title
														// bar

		setContentView(R.layout.settings);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Loaded once here and reused both when the controls are filled and when the embedded-font
		// box is toggled.
		embeddedTypeface = Typeface.createFromAsset(getAssets(), "fonts/code2000.ttf");

		themeOldorangeButton = findViewById(R.id.settings_themeButtonOldorange);
		themeOldpinkButton = findViewById(R.id.settings_themeButtonOldpink);
		themeDarkpurpleButton = findViewById(R.id.settings_themeButtonDarkpurple);
		themeWhiteButton = findViewById(R.id.settings_themeButtonWhite);
		themeBlackButton = findViewById(R.id.settings_themeButtonBlack);
		themeDarkblueButton = findViewById(R.id.settings_themeButtonDarkblue);
		themeOldgreenButton = findViewById(R.id.settings_themeButtonOldgreen);
		themeGreyButton = findViewById(R.id.settings_themeButtonGrey);

		topLayout = findViewById(R.id.settings_topLayout);
		mainLayout = findViewById(R.id.settings_mainLayout);
		contentLayout = findViewById(R.id.settings_contentLayout);
		motherLayout = findViewById(R.id.settings_motherLayout);
		headerTextView = findViewById(R.id.settings_headerTextView);

		fontSizeTitleTextView = findViewById(R.id.settings_fontSizeTitleTextView);
		fontSizeSampleTextView = findViewById(R.id.settings_fontSizeSampleTextView);
		themeTitleTextView = findViewById(R.id.settings_themeTitleTextView);
		fontSizeSeekBar = findViewById(R.id.settings_fontSizeSeekBar);
		articleNearListCheckBox = findViewById(R.id.settings_articleNearListCheckBox);
		fullScreenCheckBox = findViewById(R.id.settings_fullScreen);
		embeddedFontCheckBox = findViewById(R.id.settings_embFontCheckBox);
		widgetBothRadioButton = findViewById(R.id.settings_widgetRadioButtonBoth);
		widgetRadioButton1 = findViewById(R.id.settings_widgetRadioButton1);
		widgetRadioButton2 = findViewById(R.id.settings_widgetRadioButton2);
		widgetDirLayout = findViewById(R.id.settings_widgetDirLayout);
		widgetDirTextView = findViewById(R.id.settings_widgetDirTextView);

		// Set only from the string resource, using the same lowercase "true" check as the font
		// default.
		isReference = false;
		if (getString(R.string.isreference).toLowerCase().equals("true"))
			isReference = true;

		this.loadSettings();// Do this first
		this.applyTheme();// Apply theme based on above

		// Populate controls
		fontSizeSampleTextView.setTextSize(fontSize);
		Integer fontsizeTextInt = Math.round(fontSize);
		// The sample shows the size rounded to a whole number, e.g. "… - 20" for 20.0.
		fontSizeSampleTextView.setText(getString(R.string.fontsize).concat(" - ").concat(fontsizeTextInt.toString()));
		// Inverse of the seek bar mapping: a size of 20 gives (20 − 10) / 30 × 100 = 33.3, which
		// rounds to 33. No listener is set yet, so this does not trigger a save.
		Integer progress = Math.round((fontSize - minFontSize) / (maxFontSize - minFontSize)
				* 100.f);
		fontSizeSeekBar.setProgress(progress);
		embeddedFontCheckBox.setChecked(useEmbeddedFont);
		articleNearListCheckBox.setChecked(this.showArticleNearList);
		fullScreenCheckBox.setChecked(this.showFullScreen);
		fontSizeSampleTextView.setTypeface(useEmbeddedFont ? embeddedTypeface : Typeface.DEFAULT);
		
		if (isReference) {
			widgetDirLayout.setVisibility(View.GONE);
		}
		else {
			widgetDirLayout.setVisibility(View.VISIBLE);
			// The two direction labels are the two locale strings joined in opposite orders.
			widgetRadioButton1.setText(getString(R.string.direction1locale).concat(" - ").concat(getString(R.string.direction2locale)));
			widgetRadioButton2.setText(getString(R.string.direction2locale).concat(" - ").concat(getString(R.string.direction1locale)));
			// Starts at the both-directions button, so any stored value other than 1 or 2 checks
			// that one.
			RadioButton checkedButton = widgetBothRadioButton;
			if (widgetDirection.equals(1))
				checkedButton = widgetRadioButton1;
			if (widgetDirection.equals(2))
				checkedButton = widgetRadioButton2;
			checkedButton.setChecked(true);
		}

		// Listeners

		fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Runs for every progress change and saves each time. Progress 33 gives 0.33 × 30 =
			// 9.9, and 10 + 9.9 = 19.9 rounds to 20, so a size of 20 survives the trip through the
			// bar.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Float seekBarSteps = (progress / 100.0f) * (maxFontSize - minFontSize);
				Integer sizeText = Math.round(minFontSize + seekBarSteps);
				fontSizeSampleTextView.setText(getString(R.string.fontsize).concat(" - ")
						.concat(sizeText.toString()));
				// Only the rounded value is kept, so saved sizes are always whole numbers.
				fontSize = Float.valueOf(sizeText);
				fontSizeSampleTextView.setTextSize(fontSize);
				saveSettings();
			}
		});

		this.articleNearListCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the box after the click has toggled it, so the field holds the new state.
				showArticleNearList = articleNearListCheckBox.isChecked();
				saveSettings();
			}
		});

		// Each radio button click clears the other two by hand and records its own direction code
		// before saving.
		this.widgetBothRadioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				widgetRadioButton2.setChecked(false);
				widgetRadioButton1.setChecked(false);
				widgetDirection = 0;
				saveSettings();
			}
		});

		this.widgetRadioButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				widgetRadioButton2.setChecked(false);
				widgetBothRadioButton.setChecked(false);
				widgetDirection = 1;
				saveSettings();
			}
		});

		this.widgetRadioButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				widgetRadioButton1.setChecked(false);
				widgetBothRadioButton.setChecked(false);
				widgetDirection = 2;
				saveSettings();
			}
		});

		// Saves first, then switches the sample's typeface so it shows the chosen font.
		this.embeddedFontCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				useEmbeddedFont = embeddedFontCheckBox.isChecked();
				saveSettings();
				fontSizeSampleTextView.setTypeface(useEmbeddedFont ? embeddedTypeface : Typeface.DEFAULT);
			}
		});

		this.fullScreenCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Full-screen choice is only stored here; nothing on this screen changes because
				// of it.
				showFullScreen = fullScreenCheckBox.isChecked();
				saveSettings();
			}
		});
		
		// Each theme button sets the number that applyTheme maps to its color set, saves, then
		// reapplies the theme: 1 black, 2 blue, 3 green, 4 grey, 5 orange, 6 pink, 7 purple, 8
		// white.
		this.themeBlackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listTheme = 1;
				saveSettings();
				applyTheme();
			}
		});

		this.themeDarkblueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listTheme = 2;
				saveSettings();
				applyTheme();
			}
		});

		this.themeOldgreenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listTheme = 3;
				saveSettings();
				applyTheme();
			}
		});

		this.themeGreyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listTheme = 4;
				saveSettings();
				applyTheme();
			}
		});

		this.themeOldorangeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listTheme = 5;
				saveSettings();
				applyTheme();
			}
		});

		this.themeOldpinkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listTheme = 6;
				saveSettings();
				applyTheme();
			}
		});

		this.themeDarkpurpleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listTheme = 7;
				saveSettings();
				applyTheme();
			}
		});

		this.themeWhiteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listTheme = 8;
				saveSettings();
				applyTheme();
			}
		});
	}
}
