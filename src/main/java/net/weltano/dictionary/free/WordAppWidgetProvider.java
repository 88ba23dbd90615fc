/*
 * Home-screen widget that shows a random entry from the installed dictionary database. Each update
 * opens the database read-only at the path stored in preferences, draws random ids until the batch
 * holds entries of the chosen direction, shows the one with the longest description, and makes a
 * tap on it open WordActivity with that entry's data. A tap on the next button is broadcast back
 * to this provider, whose onReceive reruns onUpdate for every widget instance. The database field
 * is opened and closed within each onUpdate call.
 */
package net.weltano.dictionary.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.RemoteViews;

import java.util.Random;

public class WordAppWidgetProvider extends AppWidgetProvider {
	
	/**
	 * openWordAction tags the intent sent to WordActivity; nextButtonAction is matched in
	 * onReceive to refresh the widgets.
	 */
	public static String openWordAction = "OpenWord";
	public static String nextButtonAction = "NextButtonClick";
	
	private SQLiteDatabase database;
	/**
	 * Array size per update; the fill loop and the longest-description scan both stop at
	 * batchSize-1, i.e. 29 entries.
	 */
	private int batchSize = 30;
	
	/**
	 * Returns false when no dbpath is stored or opening dict.db under it throws; on success the
	 * database stays open for the caller to close.
	 */
	private boolean openDatabase(Context context){
		try{			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			String dbpath = settings.getString("dbpath", "");
			if (dbpath.equals("")) return false;			
			database = SQLiteDatabase.openDatabase(dbpath + "/dict.db", null, SQLiteDatabase.OPEN_READONLY);
			return true;
		}
		catch (Exception ex){
			return false;
		}		
	}
	
	private void closeDatabase(Context context){
		if (database != null){
			database.close();	
		}
	}
	
	/**
	 * Walks up the structure table through parentid links, prepending each casename with " | "
	 * separators, for at most 7 lookups; a node whose parentid is 0 is left out. Example: 12
	 * (Leaf, parent 5), 5 (Mid, parent 3), 3 (Root, parent 0) gives "Mid | Leaf". A missing row
	 * leaves workingID unchanged, so the cap of 7 ends the loop.
	 */
	public String getCategoryPath(Integer id) {
		String result = "";
		Integer workingID = id;
		Cursor cursor;
		Integer cnt = 0;
		while ((workingID != 0) && (cnt < 7)) {
			cursor = database.rawQuery(
					"SELECT _id, casename, parentid FROM structure WHERE (_id = ?) LIMIT 1",
					new String[]{workingID.toString()});
			if (cursor.moveToFirst()) {
				int parentidIndex = cursor.getColumnIndex("parentid");
				int casenameIndex = cursor.getColumnIndex("casename");
				workingID = cursor.getInt(parentidIndex);

				if (workingID != 0) {
					if (!result.equals("")) {
						result = " | " + result;
					}
					result = cursor.getString(casenameIndex).concat(result);
				}
			}
			cursor.close();
			cnt++;
		}
		return result;
	}
	
	@Override
	public void onReceive(Context context, Intent intent){
		super.onReceive(context, intent);
		if (intent.getAction().equals(nextButtonAction)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WordAppWidgetProvider.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }			
	}	

	/**
	 * Builds one RemoteViews for all given ids. The title defaults to "Error" and is replaced only
	 * when an entry is read; a closed or unopenable database, a zero word count or any exception
	 * shows the error message instead.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		Cursor cursor;
		RemoteViews remoteViews;
		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		
		Intent intent = new Intent(context, WordAppWidgetProvider.class);
        intent.setAction(nextButtonAction);
        
        // The next button sends a broadcast with nextButtonAction back to this provider.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widgetNextButton, pendingIntent);		

		Integer worddirection = 0;
		Integer dictcount = 0;
		Integer parentid = 0;
		int[] dictids = new int[batchSize];
		Integer[] directions = new Integer[batchSize];
		Integer[] parentids = new Integer[batchSize];
		String[] worddescrs = new String[batchSize];
		String[] dictwords = new String[batchSize];
		String[] dictcasewords = new String[batchSize];		
		String dictword = "Error";
		String dictcaseword = "Error";
		String shortstr = "";
        String longstr = "";
        // Comes from a string resource; when true, the queries also read parentid and the title is
        // prefixed with the category path.
        Boolean isReference = context.getString(R.string.isreference).equals("true");
        
		try {			
			if (openDatabase(context)) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				dictcount = settings.getInt("dbwordscount", 0);
				worddirection = settings.getInt("widgetDirectionInt", 0);
		        
		        final String ENCRYPTED_TABLE = "encrypted";
		        // Checks sqlite_master for a table named encrypted; its presence switches the
		        // queries from the descr text column to descrblob, which PayloadDecoder turns into
		        // text.
		        cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+ENCRYPTED_TABLE+"'", null);
		        boolean isEncrypted = false;
		        if (cursor != null) {
		            if(cursor.getCount()>0){
		                isEncrypted = true;
		                cursor.close();
		            }                               
		            cursor.close();
		        }
			        
				// A stored 0 means the count was never computed, so MAX(_id) is queried once, used
				// as the word count and cached as dbwordscount.
				if (dictcount == 0){						
					cursor = database.rawQuery(
							"SELECT MAX(_id) AS cnt FROM dictionary",
							null);
					if (cursor.moveToFirst()) {
						int cntIndex = cursor.getColumnIndex("cnt");
						dictcount = cursor.getInt(cntIndex);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("dbwordscount", dictcount);
						editor.apply();
					}
					cursor.close();						
				}
									
				if (dictcount > 0){
                    Integer rndid;
                    int j = 0;
                    // keep picking random words until the batch is filled with matching entries
                    while (j < batchSize-1){
                        Random rand = new Random();
                        // Ids range from 1 to dictcount, e.g. 1..5000 for dictcount 5000.
                        rndid = rand.nextInt(dictcount) + 1;
                        if (isReference){
                        	if (isEncrypted) {
                            	cursor = database
                                        .rawQuery(
                                                "SELECT _id, word, caseword, descrblob, direction, parentid FROM dictionary WHERE _id=?",
                                                new String[]{rndid.toString()});
                        	} else {
                        		cursor = database
                                        .rawQuery(
                                                "SELECT _id, word, caseword, descr, direction, parentid FROM dictionary WHERE _id=?",
                                                new String[]{rndid.toString()});
                        	} 
                        } else {
                        	if (isEncrypted) {
                            	cursor = database
                                        .rawQuery(
                                                "SELECT _id, word, caseword, descrblob, direction FROM dictionary WHERE _id=?",
                                                new String[]{rndid.toString()});
                        	} else {
                        		cursor = database
                                        .rawQuery(
                                                "SELECT _id, word, caseword, descr, direction FROM dictionary WHERE _id=?",
                                                new String[]{rndid.toString()});
                        	}
                        }
					    if (cursor.moveToFirst()) {
					        int wordIndex = cursor.getColumnIndex("word");
					        int caseWordIndex = cursor.getColumnIndex("caseword");
					        int descrIndex = cursor.getColumnIndex("descr");
					        int directionIndex = cursor.getColumnIndex("direction");
					        int idIndex = cursor.getColumnIndex("_id");							        
					        if (isEncrypted) {							           
                                PayloadDecoder decoder;
                                decoder = new PayloadDecoder();			   	            
						        byte[] blob = cursor.getBlob(cursor.getColumnIndex("descrblob"));
			                    longstr = decoder.decode(blob);							            
					        }  else { longstr = cursor.getString(descrIndex); }  
					        Integer dir = cursor.getInt(directionIndex);
					        Integer currentid = cursor.getInt(idIndex);							        
       					    String dictwordtemp = cursor.getString(wordIndex);
       					    String dictcasewordtemp = cursor.getString(caseWordIndex);
						        if (isReference){
						            int parentidIndex = cursor.getColumnIndex("parentid");
						     	    parentid = cursor.getInt(parentidIndex);
						    }
						    // An entry is kept when its direction matches the preference or either
						    // value is 0; rejected draws don't advance j, so the loop keeps
						    // drawing.
						    if ((dir == worddirection)||(dir == 0)||(worddirection == 0)){
						   	    dictids[j] = currentid;
							    dictwords[j] = dictwordtemp;
							    dictcasewords[j] = dictcasewordtemp;
							    worddescrs[j] = longstr;
							    directions[j] = dir;
							    if (isReference){
							        parentids[j] = parentid;
							    }
							    j++;
						    }
						}
					    cursor.close();
					}

					Integer worddictid = 0;
					Integer wordparentid = 0;

					// pick the entry with the longest description
					j = 0;
					for (int i=0; i<batchSize-1; i++){
						if (worddescrs[i].length()>worddescrs[j].length()){
							j = i;
						}
					}
					worddictid = dictids[j];
					// parentids stays null when not in reference mode, so the parent defaults to 0.
					wordparentid = parentids[j] != null ? parentids[j] : 0;
					worddirection = directions[j];
					dictword = dictwords[j];
					dictcaseword = dictcasewords[j];
					longstr = worddescrs[j];
					if (isReference) {
						shortstr = getCategoryPath(wordparentid);
					}
					
					// The extras carry the chosen entry so WordActivity can show it;
					// FLAG_UPDATE_CURRENT replaces the extras of the existing request-code-0
					// pending intent, so a tap opens the latest word.
					Bundle bundle = new Bundle();
			        bundle.putInt("direction", worddirection);
			        bundle.putInt("dictid", worddictid);				        
			        bundle.putInt("parentid", wordparentid);
			        bundle.putBoolean("camefromwidget", true);				        				
			        bundle.putString("descrhtml", longstr);
			        bundle.putString("word", dictword);
			        bundle.putString("caseword", dictcaseword);
			        Intent newIntent = new Intent(context, WordActivity.class);
			        newIntent.putExtras(bundle);
			        newIntent.setAction(openWordAction);
			        
			        PendingIntent pending = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);								
					remoteViews.setOnClickPendingIntent(R.id.widgetArticle, pending);
					
				} else {
					// Reached when the word count is still 0 after the MAX(_id) lookup.
					longstr = "Error while opening database. Please run the dictionary application and check if the dictionary installed."; 						
				}

				// Close failures are swallowed so the views still get updated.
				try {
					closeDatabase(context);
				} catch (Exception e) {}

			} else {
				longstr = "Error while opening database. Please run the dictionary application and check if the dictionary installed."; 
			}						
		} catch (Exception ex) {
			closeDatabase(context);
			longstr = "Error while opening database. Please run the dictionary application and check if the dictionary installed."; 
		}
		
		String title = "";
		if (isReference) {		
			// In reference mode the title joins the category path and the word, e.g. "Mid | Leaf |
			// word".
			title = shortstr.concat(" | ").concat(dictcaseword);
		} else {
			title = dictcaseword;
		}
		// The cut happens when the word alone exceeds 400 characters; the title, at least that
		// long then, is trimmed to 400 and ends with "...".
		if (dictcaseword.length() > 400) {
			title = title.substring(0, 400).concat("...");
		}
			

		remoteViews.setTextViewText(R.id.widgetWord, title);

		// The description is parsed as HTML, so markup stored with the entry shows formatted.
		remoteViews.setTextViewText(R.id.widgetArticle, Html.fromHtml(longstr));

		// The same RemoteViews goes to every id passed in.
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

}
