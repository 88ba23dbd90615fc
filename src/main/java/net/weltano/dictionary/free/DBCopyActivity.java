/*
 * Gate screen shown before MainActivity: on resume it checks whether a dictionary database and a
 * favorites database already exist in the stored or default folder, and if both open it starts
 * MainActivity and finishes. Otherwise it compares free space on phone and card with the required
 * sizes and lets the user pick a target. The Install button starts a CopyTask, which downloads a
 * zip (resuming a partial file with an HTTP Range request), unpacks it, copies fav.db from assets
 * when needed and saves the chosen path in shared preferences. The copying flag, written by both
 * the UI thread and the task, decides whether the button starts or cancels, and onPause and onStop
 * cancel a running task.
 */
package net.weltano.dictionary.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DBCopyActivity extends Activity {
	
	/**
	 * Checks the installed database and, if it is missing or broken,
	 * downloads and unpacks it to the phone or the card memory
	 */

	private static String dictDbFileName = "dict.db";
	/**
	 * Name of the favorites database, both as an asset and as the file copied next to dict.db.
	 */
	private static String favDbFileName = "fav.db";
	/**
	 * Appended to the external files directory, then the package name, to form the card target
	 * folder.
	 */
	private static String externalDataDirPath = "/Android/data/";

	/**
	 * Parent of the app's files directory, set in onCreate; getPhonePath measures free space here
	 * and creates the databases folder under it.
	 */
	private String appDataDirPath;
	/**
	 * Both flags are rewritten on every getCardPath call; the card is offered only when both are
	 * true.
	 */
	boolean canWriteExternal = false;  // сард памяти существует и можно записать
	boolean canReadExternal = false;   // карта памяти существует и можно читать

	// sizes - in bytes
	Long cardFreeBytes = 0L;
	/**
	 * Byte count reported by available() on the fav.db asset; an installed fav.db smaller than
	 * this is treated as broken.
	 */
	Long favAssetSize = 0L;
	/**
	 * Expected zip length in bytes; downloadFile uses it to skip a finished download and to check
	 * the server's Content-Length, and the progress percentage divides by it.
	 */
	Long downloadSize = 0L;
	Long imagesSize = 0L;
	Long phoneFreeBytes = 0L;
	/**
	 * Taken from the preference updated_dbversion or from the updater; when above zero it replaces
	 * the version segment of the download URL.
	 */
	Integer dbVersion = 0;   //version of dictionary database
	Long dictDbSize = 0L;
	
	/**
	 * Folder checked in onResume, either from the dbpath preference or the default external
	 * location.
	 */
	String dbPath = "";
	Long resumeOffset = 0L; // size of the partly downloaded file, the download is resumed from this position

	/**
	 * Polled through isCancelled() inside downloadFile and unzipFile, so it must be assigned
	 * before either of them runs.
	 */
	CopyTask copyTask;

	/**
	 * Messages from the validity checks are appended here, cleared at the start of onResume and
	 * shown by refreshInstallInfo.
	 */
	String errorLog = "";
	/**
	 * Empty string means phone memory is not usable; the click handler and showResult test for
	 * this.
	 */
	String phonePath = "";
	/**
	 * Empty string means the card is not usable, either because it is not writable or because it
	 * lacks free space.
	 */
	String cardPath = "";

	/**
	 * Running byte count, starting at the resume offset during download and reset to 0 for
	 * unpacking; read by the runnable in updateProgress.
	 */
	Long bytesDownloaded = 0L;
	Boolean copying = false; // indicates if the files are copying now (downloading)
	/**
	 * Set by isFavDbValid and read after unpacking, so fav.db is copied from assets only when the
	 * last check failed.
	 */
	Boolean favNeedsCopy = true;

	/**
	 * Returns true if network is available and false if not 
	 */
	public static boolean isNetworkAvailable(Context context) {
		// The first null check short-circuits, so the later getActiveNetworkInfo() calls are
		// reached only when a network is active.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}
	
	/**
	 * Checks if database file exists, has non-zero size and can be opened
	 */
	private boolean isDictDbValid(String dbPath) {

		boolean result = true;

		SQLiteDatabase checkDB = null;

		String fileName = dbPath + "/" + dictDbFileName;

		File f = new File(fileName);

		// check if file exists
		Long fileSize = f.length();

		// length() returns 0 for a missing file too, so exists() is tested again to choose the
		// right message.
		if ((!f.exists()) || (fileSize.equals(0L))) {
			if (!f.exists())
				errorLog += "Database file not found. Download required. ";
			else
				errorLog += "Database has 0 bytes size. ";

			return false;
		}

		// Opened read-only only to prove the file is a readable SQLite database; it is closed
		// straight away.
		try {
			// Open database file here
			checkDB = SQLiteDatabase.openDatabase(fileName, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			errorLog += "Error while database file opening. ";
			return false;
		}

		if (checkDB != null) {
			checkDB.close();
			result &= true;
		} else {
			errorLog += "Error while database file opening (#2). ";
			return false;
		}

		return result;
	}

	/**
	 * Must load the sizes before calling getPhonePath and getCardPath, because both compare free
	 * space with dictDbSize + downloadSize + imagesSize.
	 */
	private void refreshInstallInfo() {

		// radio buttons
		RadioGroup rg = this.findViewById(R.id.dbc_RadioGroup);
		RadioButton rbCard = this
				.findViewById(R.id.dbc_cardRadioButton);
		RadioButton rbMem = this
				.findViewById(R.id.dbc_memRadioButton);

		// The radios are cleared and then re-checked below; the card is checked last, so when both
		// targets are available the group ends up with the card selected.
		rg.clearCheck();

		// text views

		TextView tvPhoneFree = this.findViewById(R.id.dbc_phonefreetext);
		TextView tvSdFree = this.findViewById(R.id.dbc_sdfreetext);

		TextView tvStatus = this.findViewById(R.id.dbc_status);

		TextView tvZipSize = this.findViewById(R.id.dbc_zipsizetext);
		TextView tvUnzipSize = this.findViewById(R.id.dbc_unzipsizetext);
		TextView tvTotalReq = this.findViewById(R.id.dbc_totalreqtext);

		String phone_text = "";
		String sd_text = "";
		String zipSize = "";
		String unzipSize = "";
		String totalReq = "";

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		
		// Sizes from a pending update are used when updated_dbversion is above 0; otherwise the
		// built-in string resources apply. They are stored as ints, so each is limited to the int
		// range.
		dbVersion = sp.getInt("updated_dbversion", 0);
		
		if (dbVersion > 0) {
			dictDbSize = (long) sp.getInt("updated_dictdbsize", 0);
			imagesSize = (long) sp.getInt("updated_imagessize", 0);
			downloadSize = (long) sp.getInt("updated_dictdbzipsize", 0);
		} else {
			dictDbSize = (long) Integer.parseInt(getString(R.string.dictdbsize));
			imagesSize = (long) Integer.parseInt(getString(R.string.imagessize));
			downloadSize = (long) Integer.parseInt(getString(R.string.dictdbzipsize));		
		}
		

		// check phone memory directory
		phonePath = getPhonePath();
		if (phonePath.equals("")) {
			rbMem.setChecked(false);
			rbMem.setEnabled(false);
			phone_text = getString(R.string.phonememnotavailable);
		} else {
			rbMem.setChecked(true);
			rbMem.setEnabled(true);
			phone_text = getString(R.string.phonememavailable)
					+ " "
					+ String.format("%.02f",
							((phoneFreeBytes.longValue() / 1024.0f) / 1024.0f))
					+ getString(R.string.mbfree);
		}

		// check card memory directory
		cardPath = getCardPath();
		if (cardPath.equals("")) {
			rbCard.setChecked(false);
			rbCard.setEnabled(false);
			sd_text = getString(R.string.cardmemnotavailable);
		} else {
			rbCard.setChecked(true);
			rbCard.setEnabled(true);
			sd_text = getString(R.string.cardmemavailable)
					+ " "
					+ String.format("%.02f",
							((cardFreeBytes.longValue() / 1024.0f) / 1024.0f))
					+ getString(R.string.mbfree);
		}

		zipSize = getString(R.string.downloadvolume) + ": "
				+ String.format("%.02f",
						((downloadSize.longValue() / 1024.0f) / 1024.0f))
				+ getString(R.string.mb);

		// The unpacked volume already includes the one-megabyte reserve.
		unzipSize = getString(R.string.unzippedvolume)
				+ ": "
				+ String.format(
						"%.02f",
						(((dictDbSize.longValue() + imagesSize.longValue() + 1048576) / 1024.0f) / 1024.0f))
				+ getString(R.string.mb);

		// one additional megabyte is added as a reserve
		totalReq = getString(R.string.spacereq)
				+ ": "
				+ String.format(
						"%.02f",
						((dictDbSize + imagesSize + downloadSize
								+ 1048576) / 1024.0f) / 1024.0f)
				+ getString(R.string.mb);

		tvPhoneFree.setText(phone_text);

		tvSdFree.setText(sd_text);

		tvUnzipSize.setText(unzipSize);
		tvZipSize.setText(zipSize);
		tvTotalReq.setText(totalReq);

		Button bInstall = this.findViewById(R.id.dbc_buttonInstall);

		// Install stays usable while at least one target path is non-empty.
		bInstall.setEnabled(!(cardPath.equals("") && phonePath.equals("")));

		// Shows the messages collected by the validity checks since onResume cleared errorLog.
		tvStatus.setText(errorLog);
	}

	/**
	 * Reads the asset size first, then rejects a missing file, deletes a file smaller than the
	 * asset, and finally requires a read-write open; every failure sets favNeedsCopy.
	 */
	private boolean isFavDbValid(String dbPath) {
		String fkName = dbPath + "/" + favDbFileName;
		File favFile = new File(fkName);
		Long fileSize = favFile.length();

		InputStream is;
		try {
			is = getAssets().open(favDbFileName);
			favAssetSize = Long.valueOf(is.available());
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			errorLog += "Error while opening fav.db in assets. ";
			favNeedsCopy = true;
			return false;
		}

		if (!favFile.exists()) {
			errorLog += "Favorites file not found. ";
			favNeedsCopy = true;
			return false;
		}

		// Only a smaller file is rejected; an equal or larger one passes, since the favorites
		// database can grow after install.
		if (fileSize < favAssetSize) {
			errorLog += "Wrong fav.db file size. ";
			favFile.delete();
			favNeedsCopy = true;
			return false;
		}

		// check that favorites database file can be opened
		SQLiteDatabase checkDB = null;
		// favNeedsCopy is cleared only when the read-write open succeeds.
		try {
			checkDB = SQLiteDatabase.openDatabase(fkName, null,
					SQLiteDatabase.OPEN_READWRITE);
			favNeedsCopy = false;
		} catch (SQLiteException e) {
			errorLog += "Error while opening fav.db file. ";
			favNeedsCopy = true;
		}
		if (checkDB != null) {
			checkDB.close();
			return true;
		}

		// Reached only when the open threw, because checkDB then stays null.
		errorLog += "Error while opening fav.db file (2). ";
		return false;
	}

	/**
	 * Returns the card target folder or an empty string: the card must be mounted read-write, have
	 * room for all data plus 8192 bytes, and the folder must exist or be creatable.
	 */
	private String getCardPath() {
		String cardPath = "";

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Мы можем читать и писать файлы
			canWriteExternal = true;
			canReadExternal = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// Мы можем только читать файлы
			canReadExternal = true;
			canWriteExternal = false;
		} else {
			// В данный момент на устройстве нельзя читать и писать файлы
			canWriteExternal = false;
			canReadExternal = false;
		}

		if ((!canReadExternal) || (!canWriteExternal))
			return "";

		// check if we have enough space on external memory card
		try {
			// getExternalFilesDir can return null; the resulting exception is caught below and the
			// card is reported unusable.
			cardPath = getExternalFilesDir(null).getAbsolutePath();
			cardFreeBytes = getExternalFilesDir(null).getUsableSpace();
		} catch (Exception e) {
			cardPath = "";
			return "";
		}

		// check for additional space requirements
		if ((dictDbSize + downloadSize + imagesSize + 8192) > cardFreeBytes) {
			cardPath = "";
			return "";
		}

		// check if external directory exists
		String externalDir = cardPath + externalDataDirPath + getPackageName();
		File f = new File(externalDir);
		if (f.isDirectory())
			return externalDir;

		// When the folder cannot be created, an empty string marks the card unusable.
		if (!f.mkdirs())
			cardPath = "";
		else
			cardPath = externalDir;

		return cardPath;
	}

	/**
	 * Deletes any old fav.db, then streams the asset in 1 KiB chunks; failures surface as
	 * IOException, and the true result is used by callers as the new favValid.
	 */
	private boolean copyFavFromAssets(String dbPath) throws IOException {

		InputStream is = getAssets().open(favDbFileName);
		String fkName = dbPath + "/" + favDbFileName;

		// first, wipe the old copy of fav.db file out
		File favFile = new File(fkName);
		favFile.delete();

		OutputStream dbOut = new FileOutputStream(fkName);

		byte[] buffer = new byte[1024];
		int count;
		while ((count = is.read(buffer)) > 0) {
			dbOut.write(buffer, 0, count);
		}

		dbOut.flush();
		is.close();
		dbOut.close();

		return true;
	}

	/**
	 * Returns appDataDirPath + "/databases", or an empty string when free space is short or the
	 * folder cannot be created.
	 */
	private String getPhonePath() {
		String phonePath = "";

		// Phone free space is measured on the app data folder, where the files go (under
		// appDataDirPath + "/databases").
		this.phoneFreeBytes = new File(this.appDataDirPath).getUsableSpace();

		// Requires room for zip, database and images, plus a 100000-byte reserve.
		if ((this.dictDbSize + this.downloadSize + this.imagesSize + 100000) > this.phoneFreeBytes) {
			return "";
		}

		String phoneDir = this.appDataDirPath + "/databases";
		File f = new File(phoneDir);
		if (f.isDirectory())
			return phoneDir;

		if (!f.mkdirs())
			phonePath = "";
		else
			phonePath = phoneDir;

		return phonePath;
	}

	/**
	 * Returns true when toFile holds downloadSize bytes of the zip. A partial file from an earlier
	 * attempt is resumed from its length, and a cancellation or I/O error returns false with the
	 * partial file left in place.
	 */
	public boolean downloadFile(String urlString, String toFile) {

		try {
			URL url = new URL(urlString);
			HttpURLConnection httpUrl = (HttpURLConnection) url
					.openConnection();

			// set the connection timeout to 5 seconds
			httpUrl.setConnectTimeout(5000);
			resumeOffset = 0L;

			// check if already downloaded part of file exists
			File f = new File(toFile);
			// A file already at full size is accepted without any request; openConnection alone
			// sends nothing.
			if (f.exists()) {
				resumeOffset = f.length();
				if (resumeOffset.equals(downloadSize) == true)
					return true;
				else
					httpUrl.setRequestProperty("Range", "bytes=" + f.length()
							+ "-");
			} else
				httpUrl.setRequestProperty("Range", "bytes=" + resumeOffset
						+ "-");

			httpUrl.setDoInput(true);
			httpUrl.setDoOutput(false); // true would turn this GET into a POST

			// connect to the remote file at the specified URL
			httpUrl.connect();

			// the server must send exactly the rest of the file
			if (httpUrl.getContentLength() != (downloadSize - resumeOffset)){
				return false;
			}

			OutputStream fos;
			
			// 206 means the server returned the requested range
			int responseCode = httpUrl.getResponseCode();
			
			// A 206 reply carries only the requested tail, which is appended to the partial file;
			// any other code means the whole body, so the file is rewritten from the start.
			if (responseCode == HttpURLConnection.HTTP_PARTIAL)
				if (resumeOffset.equals(0))
					fos = new FileOutputStream(toFile, false);    // overwrite file 
				else
					fos = new FileOutputStream(toFile, true);     // append data 
			else
			fos = new FileOutputStream(toFile, false);			// overwrite file

			InputStream is = new BufferedInputStream(
					httpUrl.getInputStream());
			
			BufferedOutputStream bfos = new BufferedOutputStream(fos);

			// Counting starts at the resume offset, so progress reflects the whole file and not
			// only this request.
			bytesDownloaded = resumeOffset;
			int count;
			// Cancellation is checked before reading, so a cancelled task opens the stream and
			// closes it without writing.
			if (copyTask.isCancelled()) {
				bfos.flush();
				bfos.close();
				fos.flush();
				fos.close();
				is.close();
				return false;
			}

			byte[] b = new byte[256];
			// count holds the number of bytes (or -1 on EOF)
			while (((count = is.read(b)) > 0) && !copyTask.isCancelled()) {
				// 'b' should have count bytes (not necessarily 'b.length) that
				// need to be saved to disk
				// save them.
				bfos.write(b, 0, count);

				bytesDownloaded += count;

				// notify the UI thread about the progress
				Double percentage = 100.0 / ((1.0 * downloadSize) / (1.0 * bytesDownloaded));
				Integer ip = (int) Math.round(percentage);

				if (copyTask.isCancelled()) {
					bfos.flush();
					bfos.close();
					fos.flush();
					fos.close();
					is.close();
					return false;
				}

				// Called on the background thread; updateProgress itself posts the text update to
				// the UI thread.
				copyTask.updateProgress(ip);
			}

			if (copyTask.isCancelled()) {
				bfos.flush();
				bfos.close();
				fos.flush();
				fos.close();
				is.close();
				return false;
			}

			
			bfos.flush();
			bfos.close();
			fos.flush();
			fos.close();
			is.close();
			
			
			if (copyTask.isCancelled()) 
			{
				return false;
			}
			else
			{
				return true;
			}

		} catch (IOException e) {
			// I/O error
			
			return false;
		}
	}
	
	/**
	 * Throws an exception if the zip entry would be unpacked outside of destPath
	 */
	private void checkEntryPath(String destPath, String entryName) throws IOException {
		// Compares canonical paths, so ".." segments and symbolic links are resolved before the
		// check.
		String base = new File(destPath).getCanonicalPath();
		String target = new File(destPath + "/" + entryName).getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/db2" from matching base
		// "/data/db".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix))
			throw new IOException("Zip entry is outside of the target folder: " + entryName);
	}

	/**
	 * Unpacks every entry under destPath and reports progress against dictDbSize + imagesSize; the
	 * result is true only if an entry named dict.db was seen. Any exception, including a rejected
	 * entry path, deletes the zip and returns false.
	 */
	public boolean unzipFile(String filePath, String destPath) {
		try {
			byte[] buffer = new byte[8192];
			int readedBytes=0;
			FileInputStream fis = new FileInputStream(filePath);
			BufferedInputStream bis = new BufferedInputStream(fis);
			ZipInputStream zis = new ZipInputStream(bis);
			ZipEntry ze;
			Boolean result = false;
			// From here progress counts unpacked bytes instead of downloaded ones.
			bytesDownloaded = 0L;  // unzipped database size is set to 0
			
			if (copyTask.isCancelled()) {
				zis.close();
				return false;
			}
			
			while (((ze = zis.getNextEntry()) != null) && !copyTask.isCancelled()) {
				// Each entry is validated before any folder or file is created for it.
				checkEntryPath(destPath, ze.getName());
				if (ze.getName().equals(dictDbFileName))
					result = true;  //main database is found
				if (ze.isDirectory()) {
					String dirpath = destPath + "/" + ze.getName();
					File unzipFile = new File(dirpath);
					if (!unzipFile.exists()) {
						unzipFile.mkdirs();
					}
				} else {
					String filename = destPath + "/" + ze.getName();
					// Walks back to the last '/' to find the parent folder; for "/x/db/img/a.png"
					// this yields "/x/db/img". destPath + "/" guarantees that a '/' is present.
					int n = filename.length();
					while (filename.charAt(n - 1) != '/')
						n--;
					String pathUncompress = filename.substring(0, n - 1);
					File dictFolder = new File(pathUncompress);
					if (!dictFolder.exists()) {
						dictFolder.mkdirs();
					}
					FileOutputStream fout = new FileOutputStream(destPath
							+ "/" + ze.getName());
					BufferedOutputStream bos = new BufferedOutputStream(fout);
					// copy files from zip file
					while (((readedBytes = zis.read(buffer)) > 0) && !copyTask.isCancelled()) {
						bos.write(buffer, 0, readedBytes);
						
						bytesDownloaded += readedBytes;
						
						// notify the UI thread about the progress
						Double percentage = 100.0 / ((1.0 * (dictDbSize + imagesSize)) / (1.0 * bytesDownloaded));
						Integer ip = (int) Math.round(percentage);

						if (copyTask.isCancelled()) {
							bos.flush();
							bos.close();
							fout.flush();
							fout.close();
							return false;
						}

						copyTask.updateProgress(ip);
					}
					if (copyTask.isCancelled()) {
						bos.flush();
						bos.close();
						fout.flush();
						fout.close();
						return false;
					}
					bos.flush();
					bos.close();
					fout.flush();
					fout.close();
				}
				// The next getNextEntry call would also close the current entry; closing it here
				// keeps each entry's handling self-contained.
				zis.closeEntry();
			}
			zis.close();
			bis.close();
			fis.close();

			// On cancel the zip is kept; a later downloadFile finds it at full size and skips the
			// download.
			if (!copyTask.isCancelled())
				new File(filePath).delete();  // deleting zip file

			if (result == true)
				return true;
			else
				return false;
		} catch (Exception e) {
			// After a failed unpack the zip is removed, so the next attempt downloads it again.
			new File(filePath).delete();  // deleting zip file
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here because onResume, which runs after onCreate, may reach getPhonePath through
		// refreshInstallInfo.
		this.appDataDirPath = this.getBaseContext().getFilesDir().getParentFile().getPath();
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dbcopy);

		final Button bInstall = this
				.findViewById(R.id.dbc_buttonInstall);
		TextView tvStatus = this.findViewById(R.id.dbc_status);
		ProgressBar pb = this.findViewById(R.id.dbc_progressBar);

		tvStatus.setText("");
		// The progress bar stays hidden until an install starts.
		pb.setVisibility(ProgressBar.GONE);

		bInstall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RadioButton rbMem = findViewById(R.id.dbc_memRadioButton);
				RadioButton rbCard = findViewById(R.id.dbc_cardRadioButton);
				Button bInstall = findViewById(R.id.dbc_buttonInstall);
				ProgressBar pb = findViewById(R.id.dbc_progressBar);
				TextView tvStatus = findViewById(R.id.dbc_status);

				// The same button starts an install when idle and cancels one while copying is
				// true.
				if (copying == false) {
					tvStatus.setText(getString(R.string.downloading));
					bInstall.setText(R.string.cancel);
					// The card is used when its radio is checked and its path is usable; otherwise
					// phone memory is tried.
					if (rbCard.isChecked() && (cardPath.equals("") == false)) {
						rbMem.setEnabled(false); //disables radio buttons
						rbCard.setEnabled(false);
						pb.setVisibility(ProgressBar.VISIBLE);					
						
						copyTask = new CopyTask();
						
						copyTask.execute(new String[] {cardPath}); 
					} else if (rbMem.isChecked()
							&& (phonePath.equals("") == false)) {
						rbMem.setEnabled(false); //disables radio buttons
						rbCard.setEnabled(false);
						pb.setVisibility(ProgressBar.VISIBLE);	// shows ProgressBar				
						
						copyTask = new CopyTask();
						
						copyTask.execute(new String[] {phonePath});
					}
					// Set on the UI thread, so the next press takes the cancel branch.
					copying = true;
				} else { //  cancelling database download
					// The button stays disabled until onCancelled enables it again.
					bInstall.setEnabled(false);
					if (copyTask != null)
						copyTask.cancel(true);
					// background process will be stopped and copying = false,
					// then the task's onCancelled resets the screen (asynchronious)
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// cancel(true) interrupts the task; copying is reset so that onResume re-validates instead
		// of showing the cancel label.
		if (copyTask != null) {
			copyTask.cancel(true);
			copying = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// While copying, only the button label is restored; all checks and redirects are skipped.
		if (copying == false) 
		{
			errorLog = "";
			boolean favValid = false;
			boolean dbValid = false;
			SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// dbpath and basewascreated are written only after both databases proved usable or an
			// install finished.
			this.dbPath = sp.getString("dbpath", "");
			Boolean baseWasCreated = sp.getBoolean("basewascreated", false);
		
			Button bInstall = this.findViewById(R.id.dbc_buttonInstall);
			bInstall.setText(getString(R.string.install));
			
			ProgressBar pb = this.findViewById(R.id.dbc_progressBar);
			pb.setVisibility(ProgressBar.GONE);
			
			TextView tvStatus = this.findViewById(R.id.dbc_status);			
			
			// Only a hint; validation and install below still run without a connection.
			if (this.isNetworkAvailable(getBaseContext())==false)
				tvStatus.setText(getString(R.string.no_internet_connection));
			else
				tvStatus.setText("");
			
			// After an install, only the stored path is checked; a failed check or an empty path
			// leads to the install screen.
			if (baseWasCreated.equals(true)) {
				if (dbPath.equals("") == false) {
					favValid = isFavDbValid(dbPath);
					dbValid = isDictDbValid(dbPath);

					// Favorites are repaired from assets only when the dictionary itself is
					// usable.
					if (dbValid == true) {
						try {
							// before application starts favorites db file
							// should be checked
							if (favValid == false)
								favValid = copyFavFromAssets(dbPath);

							if (favValid == true) {
								Intent intent = new Intent(getBaseContext(), MainActivity.class);
								this.startActivity(intent);
								this.finish();
							}
						} catch (Exception e) {
							refreshInstallInfo();
						}
					} else
						refreshInstallInfo();
				} else
					refreshInstallInfo();
			} else {
				// No install has been recorded, so the default external location is probed; on
				// success the path is saved, so later runs take the branch above.
				String dbPath = Environment.getExternalStorageDirectory()
						.getPath() + externalDataDirPath + getPackageName();

				this.dbPath = dbPath;
				dbValid = isDictDbValid(dbPath);
				favValid = isFavDbValid(dbPath);

				if (dbValid == true) {
					try {
						// before application starts favorites db file
						// should be checked 
						if (favValid == false)
							favValid = copyFavFromAssets(dbPath);

						if (favValid == true) {
							SharedPreferences.Editor edPrefs = sp.edit();
							edPrefs.putBoolean("basewascreated", true);
							edPrefs.putString("dbpath", dbPath);
							edPrefs.apply();

							Intent intent = new Intent(getBaseContext(), MainActivity.class);
							this.startActivity(intent);
							this.finish();
						}
					} catch (Exception e) {
						refreshInstallInfo();
					}
				} else
					refreshInstallInfo();
			}
		} else { //copying==true
			// Keeps the cancel label because a task is still running.
			Button bInstall = this.findViewById(R.id.dbc_buttonInstall);
			bInstall.setText(getString(R.string.cancel));						
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Same cancellation as onPause, covering a stop without a preceding pause callback.
		if (copyTask != null) {
			copyTask.cancel(true);
			copying = false;
		}

	}
	
	/**
	 * Background installer; the String parameter is the target folder, and the Integer result is 0
	 * for success, -1 for a fav.db copy error, -2 for a download error and -3 for an unpack error.
	 */
	private class CopyTask extends AsyncTask<String, Integer, Integer> {
	    
		TextView tv; 		
		ProgressBar pb ;
		Button bInstall;
		TextView tvStatus;
		
		/**
		 * Runs on the background thread: resolve version and size, download from the mirrors,
		 * delete the old dict.db, unpack, copy fav.db if needed, then save the path.
		 */
		protected  Integer installDatabase(String... path) 
		{			
			// Views are looked up first because updateProgress and the runnables below use pb and
			// tv.
			pb = findViewById(R.id.dbc_progressBar);
			bInstall = findViewById(R.id.dbc_buttonInstall);
			tv = findViewById(R.id.dbc_status_vol);
			tvStatus = findViewById(R.id.dbc_status);
			
			// try to download from different servers
			
			String fileName = path[0] + "/" + dictDbFileName;
			Boolean downloaded = false;
			
			String dbURL = "https://www.mirror-one.example/"+getString(R.string.appfolder)+ "/"+getString(R.string.appid)+"/"+getString(R.string.dbversion)    + "/dict.db.zip";
	        
			MyApplication ma=(MyApplication)getApplicationContext();
			DictionaryUpdater updater = new DictionaryUpdater(ma);
			// Runs on the background thread, so the update check may use the network here.
			updater.checkForUpdate();
			
			Integer dbUpdatedVersion=updater.dbVersion;
			
			if (dbUpdatedVersion>0) {
				dbVersion=dbUpdatedVersion;
				downloadSize=(long)updater.dictDbZipSize; // the download is checked against the size of the version it fetches
			}
			
			if (dbVersion > 0)
				dbURL = dbURL.replaceAll("/[0-9]+/dict.db.zip", "/".concat(dbVersion.toString()).concat("/dict.db.zip"));  // changing url to direct db updates
			
			            			
			// The loop stops when every host flag is set, the download succeeds, or the task is
			// cancelled.
			Boolean ht1=false, ht2=false, ht3=false;  //host 1, host 2 and the 3th all haven't been tried yet
			
			Random r	= new Random();
			Integer rand=0;
			
			while (((ht1!=true) || (ht2!=true) || (ht3!=true)) && (downloaded!=true) && (copyTask.isCancelled()==false))
			{						
				// choose host from which to download database
				String host = ""; int ch=1;
				
				if (ht1==false)
				{
					if (ht2==true)
					{ // ht2 already tried
						if ((ht3==false) && (r.nextInt(100)<=50))
						{
						   host="https://www.mirror-one.example/";
						   ch=3;
						}
						else
						{
						   host="https://www.mirror-one.example/";
						   ch=1;
						}
					}
					else if (ht3==true)
					{ // ht3 is tried, but ht2 is not
						if ((r.nextInt(100)<=50))
						{
							host="https://www.mirror-two.example/";
							ch=2;
						}
						else
						{
							host="https://www.mirror-one.example/";
							ch=1;
						}
					}
					else
					{ // neither ht2 nor ht3 was tried
						// rand is 0 to 299: 0 to 100 picks choice 3, 101 to 200 picks choice 2,
						// and 201 to 299 picks choice 1.
						rand = r.nextInt(300);
						if (rand<=200)
						{
							 if (rand>100)
							 {
							      host="https://www.mirror-two.example/";
							      ch=2;
							 }
							 else
							 {
							     host="https://www.mirror-one.example/";
							     ch=3;
							 }
						}
						else
						{
							host="https://www.mirror-one.example/";
							ch=1;
						}
					}
				}
				else
				{// ht1 already tried					 
					if ((ht2==true) || ((ht3==false) && (r.nextInt(100)<=50)))
					{
					   host="https://www.mirror-one.example/";
					   ch=3;
					}
					else
					{
					   host="https://www.mirror-two.example/";
					   ch=2;
					}
				}
				
								
				//  downloading database from url address
				
				dbURL = dbURL.replaceAll("https://([a-z0-9\\-\\.]*?)/", host);				
				downloaded = downloadFile (dbURL, fileName+".zip");
				
				// Only a failed attempt marks its choice; the partial file it left is resumed by
				// the next attempt.
				if (downloaded==false)
				{
					if (ch==1)
					  ht1=true;
					if (ch==2)
					  ht2=true;
					if (ch==3)
					  ht3=true;
				}
			}
			  						
            	
			// reset the volume indication
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	               tv.setText(""); //empty message - zeroing volume indication
	            }
	        });

			if (downloaded!=true)
			{
				copying=false;
				return -2; // database copying error: download error
			}
			
			// change the activity info message to the "unzipping..."
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                tvStatus.setText(getString(R.string.unzipping));   
	            }
	        });
		    
			// The old dict.db is removed before unpacking, so a failed unpack leaves no stale
			// database behind.
			File fr = new File(fileName);
			fr.delete();  // deleting old dict.db file
			Boolean result=unzipFile(fileName+".zip", path[0]);              

			// reset the volume indication 
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	               tv.setText(""); //empty message - zeroing volume indication
	            }
	        });
			
			if (result!=true)
			{
				copying=false;
				return -3; // database copying error
			}
				
			try {	
				// favNeedsCopy reflects the last isFavDbValid call in onResume; if that check
				// never ran, the initial true applies.
				if (favNeedsCopy==true)
				{	
					// copy fav.db only after dictionary db had been copied
					copyFavFromAssets(path[0]);
				}
			} catch (IOException e) {
				e.printStackTrace();
				copying=false;
				return -1; // fav.db copying error
			}

			// Saving basewascreated and dbpath makes the next onResume check this folder and go
			// straight to MainActivity.
			SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor edPrefs = sp.edit();									
			edPrefs.putBoolean("basewascreated", true);
			edPrefs.putString("dbpath", path[0]);				
			edPrefs.apply();					
			copying=false;
			return 0;
		}
		
		/**
		 * Called from onPostExecute on the UI thread, so the runOnUiThread blocks run at once.
		 */
		protected void showResult(Integer result)  // 0 - no error
		{
			if (result.equals(0))
			{	
				// clearing progress indication
				runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			               tv.setText(""); 
			               tvStatus.setText(""); 
			               pb.setVisibility(ProgressBar.GONE);
			               bInstall.setText(R.string.install);   
			            }
			    });						
				copying=false;

				MyApplication ma=(MyApplication)getApplicationContext();
				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ma);
				SharedPreferences.Editor edPrefs=sp.edit();
				
				// reset all dictionary updates data, since it is done after installation
				edPrefs.putInt("updated_dictdbzipsize", 0);
				edPrefs.putInt("updated_imagessize", 0);
				edPrefs.putInt("updated_dbversion", 0);
				edPrefs.putInt("updated_dictdbsize", 0);				
				edPrefs.apply();
	
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				startActivity(intent);
				finish();
			}
			else
			{      
				// at least one error occurred while database file copying
			 
				runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			               pb.setVisibility(ProgressBar.GONE);
			               tvStatus.setText(getString(R.string.copydberror));
			               tv.setText(""); //empty message - zeroing volume indication
			               bInstall.setText(R.string.install);   
			               RadioButton rbMem = findViewById(R.id.dbc_memRadioButton);
			               RadioButton rbCard = findViewById(R.id.dbc_cardRadioButton);
				    	   // Radios and Install are re-enabled to match the paths computed before
				    	   // the failed attempt.
				    	   if (cardPath.equals(""))
				    		   rbCard.setEnabled(false);
				    	   else
				    		   rbCard.setEnabled(true);
				    	   if (phonePath.equals(""))
				    		   rbMem.setEnabled(false);
				    	   else
				    		   rbMem.setEnabled(true);
				    	   if (cardPath.equals("") && phonePath.equals(""))
						      bInstall.setEnabled(false); 
				    	   else
				    		  bInstall.setEnabled(true);
			            }
			    });
				copying = false; 
			}		
		}
		
		/**
		 * Runs on the UI thread once a cancelled install has stopped and set copying back to false.
		 */
		protected  void onCancelled ()
		{
			// Views are looked up again here and not taken from the task's fields.
			Button bInstall = findViewById(R.id.dbc_buttonInstall);
			TextView tv = findViewById(R.id.dbc_status_vol);
			TextView tvStatus = findViewById(R.id.dbc_status);
			bInstall.setText(R.string.install);
			tv.setText("");
			tvStatus.setText(getString(R.string.cancelled));
			bInstall.setEnabled(true);  // enable install button
		}
	    
	    @Override
	    protected Integer doInBackground(String... path) 
	    {
	    	// The String arguments are passed through unchanged, so path[0] is the chosen target
	    	// folder.
	    	return installDatabase(path);
	    }

	    /**
	     * Sets the bar directly from the caller's thread, then posts a runnable that shows
	     * bytesDownloaded with digit grouping, for example 1,234,567 in an English locale.
	     */
	    protected final void updateProgress(Integer... ct) 
	    {	    		  
	    	  pb.setProgress(ct[0]);	    			    	    	  
	    	  runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		               // обновляем объем скопированных данных 
		            	NumberFormat nf = NumberFormat.getInstance();		                		            	
		            	nf.setGroupingUsed(true);
		            	
		            	String bytesText = nf.format(bytesDownloaded);
		            	tv.setText(bytesText + " " + getString(R.string.bytes));
		            }
		    });  			    	    	 	    	
	    }
	    
	    /**
	     * AsyncTask skips this for a cancelled task and calls onCancelled instead.
	     */
	    protected void onPostExecute(Integer result) 
	    {
	    	showResult(result);
	    }
	}
	
	
}
