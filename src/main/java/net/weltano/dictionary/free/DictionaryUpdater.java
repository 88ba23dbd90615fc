/*
 * Fetches a short XML resource file describing the latest dictionary and ad settings, first from a
 * primary host and then from a mirror. checkForUpdate validates the text. parseShortInfo stores
 * the version and sizes in fields and writes ad weights and IDs to the default preferences.
 * checkNewDbVersion compares the remote version with the newer of the installed and bundled ones,
 * and saves the update details when the remote one is higher. UpdateTask runs the check off the
 * main thread, and startUpdate launches it only while a network is available.
 */
package net.weltano.dictionary.free;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DictionaryUpdater {

	MyApplication app;
	MainActivity activity;
	UpdateTask updateTask;
	/**
	 * These are filled by parseShortInfo from the remote file; checkForUpdate resets them to 0
	 * whenever the check fails.
	 */
	Integer dbVersion = 0;
	Integer dictDbSize = 0;
	Integer dictDbZipSize = 0;
	Integer imagesSize = 0;

	public DictionaryUpdater(MyApplication app) {
		this.app = app;
	}

	public Boolean checkForUpdate() {
		String sURL = "https://www.primary-host.example/" + app.getString(R.string.appfolder) + "/" + app.getString(R.string.appid) + "/dictshortinfo.xml";
		String returnMessage = new NetworkUtils().downloadText(sURL);
		// A reply counts as usable only if it is non-empty and contains both the XML declaration
		// and the closing resources tag. Anything else, including a truncated download, triggers
		// one retry on the mirror.
		if (returnMessage.equals("") || !returnMessage.contains("<?xml version=\"1.0\" encoding=\"utf-8\"?>") || !returnMessage.contains("</resources>")) {
			sURL = "https://www.mirror-host.example/" + app.getString(R.string.appfolder) + "/" + app.getString(R.string.appid) + "/dictshortinfo.xml";
			returnMessage = new NetworkUtils().downloadText(sURL);
		}
		if (!returnMessage.equals("") && returnMessage.contains("<?xml version=\"1.0\" encoding=\"utf-8\"?>") && returnMessage.contains("</resources>")) { // ensure that the response is a complete XML resource file
			try {
				parseShortInfo(returnMessage);
				// This runs after parseShortInfo has already saved the ad preferences. An
				// exception thrown here, for example while reading the installed or bundled
				// version, skips the ad reload, lands in the catch below and returns false.
				checkNewDbVersion(returnMessage);
				if (app.adBannerManager != null)
					app.adBannerManager.loadPreferences();
				return true;
			} catch (Exception ex) {

			}
		}
		dbVersion = 0; dictDbSize = 0; dictDbZipSize = 0; imagesSize = 0; // reset values that may have been partially set
		return false;
	}

	private class UpdateTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * The result is always 0 and ignored; the outcome is seen only through the fields and
		 * preferences that checkForUpdate writes.
		 */
		protected Integer runUpdateCheck(String... params) { // is executed on a background thread
			checkForUpdate();
			return 0;
		}

		protected void handleResult(Integer result) {
		}

		@Override
		protected Integer doInBackground(String... params) {
			return runUpdateCheck(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Walks the pull-parser events. A name attribute on any start tag becomes the current key, any
	 * end tag clears it, and text is kept only while inside a string element within resources. A
	 * key that appears twice keeps its last text. A parse error stops the walk, but the values
	 * found so far are still saved.
	 */
	public void parseShortInfo(String sResponse) {
		// var that should hold the retrieved value
		String dbVersion="";
		String dictDbSize = "";
		String dictDbZipSize = "";
		String imagesSize = "";
		String mopubPriority = "";
		String mopubWeight = "";
		String mobFoxWeight = "";
		String mopubId320 = "";
		String mopubId728 = "";
		String mobFoxId = "";

		String curNameTag = "";
		Boolean insideResources = false;
		Boolean insideString = false;

		try {
			// Get the XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// Get the XmlPullParser
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(sResponse));
			// Check for the events
			int event = xpp.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) { // Found a start tag of element
					// Tag names are lower-cased, so "Resources" or "STRING" also match; name
					// attribute values are still compared case-sensitively.
					String tagname = xpp.getName().toLowerCase();
					if (tagname.equals("resources")) {
						insideResources = true;
					}
					if (insideResources && tagname.equals("string")) {
						insideString = true;
					}
					int attr_count = xpp.getAttributeCount();
					for (int i = 0; i < attr_count; i++) {
						if (xpp.getAttributeName(i).equals("name")) {
							curNameTag = xpp.getAttributeValue(i);
						}
					}

				} else if (event == XmlPullParser.END_TAG) { // Found an end of tag element
					String tagname = xpp.getName().toLowerCase();
					if (insideResources) {
						if (tagname.equals("resources")) {
							insideResources = false;
						}
						if (tagname.equals("string")) {
							insideString = false;
						}
					}
					curNameTag = "";
				} else if (event == XmlPullParser.TEXT) { // Found text within element
					String curText = xpp.getText();
					if (insideString) {
						if (curNameTag.equals("dbversion")) {
							dbVersion = curText;
						}
						if (curNameTag.equals("dictdbsize")) {
							dictDbSize = curText;
						}
						if (curNameTag.equals("dictdbzipsize")) {
							dictDbZipSize = curText;
						}
						if (curNameTag.equals("imagessize")) {
							imagesSize = curText;
						}
						if (curNameTag.equals("mopubpriority")) {
							mopubPriority = curText;
						}
						if (curNameTag.equals("mopubweight")) {
							mopubWeight = curText;
						}
						if (curNameTag.equals("mobfoxweight")) {
							mobFoxWeight = curText;
						}
						if (curNameTag.equals("mopubid320android")) {
							mopubId320 = curText;
						}
						if (curNameTag.equals("mopubid728android")) {
							mopubId728 = curText;
						}
						if (curNameTag.equals("mobfoxidandroid")) {
							mobFoxId = curText;
						}
					}
				}
				// Jump to next event
				event = xpp.next();
			}
		} catch (Exception ex) {

		}

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();

		// The local strings shadow the fields, hence "this." here. A value that is empty or not an
		// integer leaves the field's previous value unchanged.
		if (!dbVersion.equals("")) {
			try {
				this.dbVersion = Integer.parseInt(dbVersion);
			} catch (Exception ex) {

			}
		}
		if (!dictDbSize.equals("")) {
			try {
				this.dictDbSize = Integer.parseInt(dictDbSize);
			} catch (Exception ex) {

			}
		}
		if (!dictDbZipSize.equals("")) {
			try {
				this.dictDbZipSize = Integer.parseInt(dictDbZipSize);
			} catch (Exception ex) {

			}
		}
		if (!imagesSize.equals("")) {
			try {
				this.imagesSize = Integer.parseInt(imagesSize);
			} catch (Exception ex) {

			}
		}
		// Each ad setting is written only when present and, for priority and weights, parseable as
		// an integer. Missing keys keep whatever was saved earlier.
		if (!mopubPriority.equals("")) {
			try {
				editor.putInt("MopubPriority", Integer.parseInt(mopubPriority));
			} catch (Exception ex) {

			}
		}
		if (!mopubWeight.equals("")) {
			try {
				editor.putInt("MopubWeight", Integer.parseInt(mopubWeight));
			} catch (Exception ex) {

			}
		}
		if (!mobFoxWeight.equals("")) {
			try {
				editor.putInt("MobFoxWeight", Integer.parseInt(mobFoxWeight));
			} catch (Exception ex) {

			}
		}
		if (!mopubId320.equals("")) {
			editor.putString("MopubID320", mopubId320);
		}							
		if (!mopubId728.equals("")) {
			editor.putString("MopubID728", mopubId728);
		}							
		if (!mobFoxId.equals("")) {
			editor.putString("MobFoxID", mobFoxId);
		}
		// commit writes synchronously, so the values are stored before checkForUpdate calls
		// loadPreferences.
		editor.commit();
	}

	public void startUpdate(MainActivity activity) {
		this.activity = activity;
		// Without a network no task starts, though activity has already been stored.
		if (new NetworkUtils().isNetworkAvailable(app)) {
			updateTask = new UpdateTask();
			updateTask.execute(new String[] {});
		}
	}

	/**
	 * Returns the remote version when it is higher than the current one, and 0 otherwise. It also
	 * returns 0 when any of the four remote values cannot be parsed.
	 */
	public int checkNewDbVersion(String returnMessage) { // checks if the current dictionary version is still the latest	
		int currentDbVersion = app.getDatabase().getVersion();
		int currentStringsVersion = Integer.parseInt(app.getString(R.string.dbversion));
		// Example: an installed database at 5 and a bundled string at 7 give 7. A remote dbversion
		// of 8 then saves the details and returns 8, while a remote 7 returns 0.
		if (currentStringsVersion > currentDbVersion) { // use the newer of the installed and the bundled version
			currentDbVersion = currentStringsVersion;
		}
		if (!returnMessage.equals("") && returnMessage.contains("<?xml version=\"1.0\" encoding=\"utf-8\"?>") && returnMessage.contains("</resources>")) { // ensure that the response is a complete XML resource file
			try {
				// Each value is cut out by deleting the text up to its opening string tag and from
				// the next closing string tag onward, expecting only the number to remain.
				int newDbVersion = Integer.parseInt(returnMessage.replaceAll("(.*?)" + "<string name=\"dbversion\">", "").replaceAll("</string>(.*)", ""));
				int newImagesSize = Integer.parseInt(returnMessage.replaceAll("(.*?)" + "<string name=\"imagessize\">", "").replaceAll("</string>(.*)", ""));
				int newDictDbSize = Integer.parseInt(returnMessage.replaceAll("(.*?)" + "<string name=\"dictdbsize\">", "").replaceAll("</string>(.*)", ""));
				int newDictDbZipSize = Integer.parseInt(returnMessage.replaceAll("(.*?)" + "<string name=\"dictdbzipsize\">", "").replaceAll("</string>(.*)", ""));
				if (newDbVersion > currentDbVersion) {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("updated_dbversion", newDbVersion);
					editor.putInt("updated_imagessize", newImagesSize);
					editor.putInt("updated_dictdbsize", newDictDbSize);
					editor.putInt("updated_dictdbzipsize", newDictDbZipSize);
					editor.commit();
					return newDbVersion;
				}
			} catch (Exception ex) {

			}
		}
		return 0;
	}

}
