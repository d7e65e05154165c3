/*
 * Runs the app's settings screen on the framework PreferenceActivity. onCreate applies the chosen
 * UI locale, starts a query for speech languages, inflates R.xml.settings, wires click listeners,
 * and fills list entries and summaries from SharedPreferences. While the screen is resumed,
 * onSharedPreferenceChanged reacts to each edited key: it refreshes summaries, enables or disables
 * dependent options, logs through logEvent and starts side flows. Those flows are runtime
 * permission requests for calendar and notification access under request code 0, and a Drive
 * sign-in under request code 1 that continues through onActivityResult to build a Drive client,
 * store the account e-mail and make sure an app folder exists. A UI language change restarts this
 * screen and saves a flag that onBackPressed later uses to restart MainActivity.
 */
package com.AlsaTec.VoiceToText_memo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import app.dialog.DriveServiceHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own SharedPreferences listener. It registers in onResume and unregisters in
 * onPause, so edits made while it is paused reach no handler.
 */
public class SettingsActivity000 extends PreferenceActivity implements OnSharedPreferenceChangeListener
{
	/**
	 * Used only for Log.d output; analytics events use ACTION_TAG or literal event names instead.
	 */
	private final String TAG = "SettingsActivity";
	private MyApplication myApp;
	private SharedPreferences prefs;
	
	private ListPreference recognizerLanguagePreference;
	private ListPreference calendarsPreference;
	/**
	 * Holds the most recently built dialog; each new message or permission dialog overwrites it.
	 */
	private AlertDialog alertDialog;
	/**
	 * Stays null until onSignedIn builds it. queryFolder and createFolder do nothing while it is
	 * null.
	 */
	private DriveServiceHelper driveService;
	
	private final String ACTION_TAG = "ActionSetting";
	/**
	 * The language list's click listener sets this to the stored value at that moment, and
	 * onSharedPreferenceChanged compares it with the new value.
	 */
	private String lastRecognizerLanguage = ""; // language selected before the list was opened
	/**
	 * Set to true by restartForLanguageChange, and overwritten in onBackPressed from the saved
	 * flag bUiLanguageChanged.
	 */
	boolean uiLanguageChanged = false;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) 
	{
		// Dispatches on the changed key. Keys with no case here have no effect, such as the color
		// keys written by the pickers or last_recognizer_language_details written below.
		switch(key)
		{
		case "selectTimeFormat":
		case "selectDateFormat":
		case "selectFontType":
		case "selectFontSize":
		case "selectFontSizeOfVoiceText":
		case "Speech_Recognizer":
		case "TTS_rate":
			updateListSummary(pref, key);
			logEvent(ACTION_TAG, key + " change");
			break;

		case "reminder":// relative time
			logEvent(ACTION_TAG, "relativeTimeReminder change");
			updateListSummary(pref, key);
			
			// The list value is stored as a string, parsed as a float and then truncated. For
			// example, "15" gives 15 and permissions are requested, while "-1" gives -1 and
			// nothing is requested. A non-numeric value throws NumberFormatException.
			long duration = (long)Float.parseFloat(pref.getString("reminder", "0"));
			if( duration >= 0 )
				requestCalendarPermissions();
			break;
			
		case "PromptTimeSetEachNote":
			logEvent(ACTION_TAG, "1Time1Note change");
			updatePromptTimeState();
			// Permissions are requested only when the option is switched on, not when it is
			// cleared.
			if( pref.getBoolean(key, false))
				requestCalendarPermissions();
			break;
			
		case "list_Calendars":// calendars
			updateListSummary(pref, key);
			logEvent(ACTION_TAG, "calendar account change");
			break;
			
		case "enableFixedTimeRemind":// fixed time remind
			logEvent(ACTION_TAG, "fixedTimeReminder change");
			if( pref.getBoolean(key, false))
				requestCalendarPermissions();
			break;

		case "keyLandscapeMode":
		case "floatMic":
			logEvent(ACTION_TAG, key + " change");
			break;
			
		case "showNotification": // API 33, need to request for user's permission
			// Only switching the box on asks for permission; a later denial unchecks it again in
			// onRequestPermissionsResult.
			if( pref.getBoolean("showNotification", false) )
				requestNotificationPermission();
			break;
			
		case "timeStampOnceMic":
			logEvent(ACTION_TAG, key + " change");
			break;

		case "timeStamp":
			logEvent(ACTION_TAG, "timeStamp change");
			updateTimeStampState();
			break;
			
		case "backupDriveApi": // Google Drive API sign-in
			// Checking the box starts the sign-in activity. Clearing it signs out, and a
			// successful sign-out also clears the stored driveAccount.
			boolean backoupDriveApi = pref.getBoolean("backupDriveApi", false);
			logEvent(ACTION_TAG, "backupDriveApi: " + backoupDriveApi);
			if (backoupDriveApi)
				startDriveSignIn();
			else
				signOutDrive();
			break;
			
		case "turnOffMic": 
		case "keyUndo": 
		case "keyRedo": 
		case "keyNewLine": 
			logEvent(ACTION_TAG, key + " change");
			// updateTextSummary shows the typed command, or a generic voice-command hint when the
			// value is empty.
			updateTextSummary(getPreferenceScreen().getSharedPreferences(), key);
			break;

		case "phraseInput1": // Extended Voice Commands
		case "phraseInput2":
		case "phraseInput3":
		case "phraseInput4":
		case "phraseInput5":
		case "phraseInput6":
		case "phraseOutput1":
		case "phraseOutput2":
		case "phraseOutput3":
		case "phraseOutput4":
		case "phraseOutput5":
		case "phraseOutput6":
			logEvent(ACTION_TAG, key + " change");
			// Only phraseInput1 and phraseOutput1 fall back to a hint. Keys 2 to 6 show the raw
			// value, so an empty value gives an empty summary.
			updateTextSummary(getPreferenceScreen().getSharedPreferences(), key);
			break;


		// defaults for the paper and notepad header color
		case "defaultPaperBG":
			logEvent(ACTION_TAG, "defaultPaperBG change");
			// The paper color picker is enabled only while the default-color box is cleared; the
			// head color below follows the same rule.
			updatePaperBgState();
			break;

		case "defaultNotepadHeadBG":
			logEvent(ACTION_TAG, "defaultToolBarBG change");
			updateNotepadHeadBgState();
			break;

		case "keyBulletPoint":
			logEvent(ACTION_TAG, key + " change");
			updateTextSummary(getPreferenceScreen().getSharedPreferences(), key);
			break;
			
		case "list_UI_language":
			logEvent(ACTION_TAG, "UI language change");
			// restart to apply the new language
			restartForLanguageChange();
			break;

		case "recognizer_language_details":
			updateListSummary(pref, key);
			logEvent(ACTION_TAG, "speech language change");
			
			// store the previous language
			String curLang = pref.getString("recognizer_language_details", "");
			// Compares against the value saved when the list was clicked. For example, clicking
			// while on en-US and choosing de-DE writes en-US to last_recognizer_language_details,
			// while choosing the same value writes nothing. Writing that key calls this listener
			// again, but it has no case here.
			if( !lastRecognizerLanguage.equals(curLang) )
			{
				String prevLang = lastRecognizerLanguage;
				pref.edit().putString("last_recognizer_language_details", prevLang).apply();
			}
			break;
		}
	}
	
	/**
	 * Runs on sign-in success. It builds an OAuth2 credential with only the drive.file scope for
	 * the signed-in account and wraps a Drive client in DriveServiceHelper. It then saves the
	 * account e-mail as driveAccount, shows it, and checks for the folder named by
	 * R.string.app_dataDir, creating it when absent.
	 */
	private void onSignedIn(GoogleSignInAccount googleAccount) {
		Log.d(TAG, "Signed in as " + googleAccount.getEmail());

		// Use the authenticated account to sign in to the Drive service.
		GoogleAccountCredential credential =
				GoogleAccountCredential.usingOAuth2(getApplicationContext(), Collections.singleton("https://www.googleapis.com/auth/drive.file"));
		credential.setSelectedAccount(googleAccount.getAccount());
		Drive googleDriveService =
				new Drive.Builder(
						AndroidHttp.newCompatibleTransport(),
						new GsonFactory(),
						credential)
						.setApplicationName(getString(R.string.app_name))
						.build();

		// The DriveServiceHelper wraps the Drive REST calls.
		driveService = new DriveServiceHelper(googleDriveService);
		prefs.edit().putString("driveAccount", googleAccount.getEmail()).apply();
		updateTextSummary(getPreferenceScreen().getSharedPreferences(), "driveAccount");
		queryFolder(getString(R.string.app_dataDir));
		
		logEvent("DriveApi", "signIn OK");
	}

	// sign in failed
	void showSignInFailed()
	{
		Toast.makeText(this, 
				getString(R.string.app_name) + ": " + getString(R.string.driveApiSignInFailed), 
				Toast.LENGTH_SHORT)
				.show();
		// setChecked also saves false, so the stored backupDriveApi value matches the box. This
		// path serves both a cancelled sign-in activity and a failed account lookup.
		CheckBoxPreference chkPref = (CheckBoxPreference) findPreference("backupDriveApi");
		chkPref.setChecked(false);

		logEvent("DriveApi", "signIn failed");
	}

	/**
	 * Called if sign in fails.
	 */
	private void onSignInFailed(Exception exception)
	{
		// The exception itself is neither logged nor shown; only the generic failure path runs.
		showSignInFailed();
	}
	
	/**
	 * Handles the {@code result} of a completed sign-in activity initiated from {@link #startDriveSignIn()}
	 */
	private void handleSignInResult(Intent result) {
		// Reads the account from the returned intent asynchronously. Success continues in
		// onSignedIn and failure in onSignInFailed.
		GoogleSignIn.getSignedInAccountFromIntent(result)
		.addOnSuccessListener((googleAccount) -> onSignedIn(googleAccount))
		.addOnFailureListener((exception) -> onSignInFailed(exception));
	}
	
	/**
	 * Starts the sign-in activity with request code 1, which onActivityResult matches. It asks for
	 * the e-mail and the drive.file scope, the same scope the credential in onSignedIn uses.
	 */
	private void startDriveSignIn() 
	{
		Log.d(TAG, "DriveApi sign-in:");

		// start sign in
		startActivityForResult(GoogleSignIn.getClient(
				this,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
				.build()).getSignInIntent(), 1 );
	}

	/**
	 * Builds a client with the same options as startDriveSignIn and signs out. The stored account
	 * and its summary are cleared only once the sign-out task succeeds.
	 */
	private void signOutDrive()
	{
		Log.d(TAG, "DriveApi sign-out:");

		// sign out Google Drive
		GoogleSignIn.getClient(
				this,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
				.build())
		.signOut()
		.addOnCompleteListener(
				new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if( task.isSuccessful() )
				{
					prefs.edit().putString("driveAccount", "").apply();
					updateTextSummary(getPreferenceScreen().getSharedPreferences(), "driveAccount");
					logEvent("DriveApi", "signOut OK");
				}
				else
				{
					showSignOutFailed();
				}
			}
		});
	}

	// sign out failed
	void showSignOutFailed()
	{
		Toast.makeText(this, 
				getString(R.string.app_name) + ": " + getString(R.string.driveApiSignOutFailed), 
				Toast.LENGTH_SHORT)
				.show();
		// Checks backupDriveApi again because sign-out did not complete; setChecked saves true as
		// well.
		CheckBoxPreference chkPref = (CheckBoxPreference) findPreference("backupDriveApi");
		chkPref.setChecked(true);

		logEvent("DriveApi", "signOut failed");
	}
	
	/**
	 * Lists files through DriveServiceHelper.queryFilesAsync and passes the result, with the
	 * wanted name, to onFileListed. A failure is only logged through handleException, with no
	 * dialog.
	 */
	private void queryFolder(String folderName) {
		if (driveService != null) {
			Log.d(TAG, "Querying for folder: " + folderName);

			driveService.queryFilesAsync()
			.addOnSuccessListener((fileList) -> onFileListed(folderName, fileList))
			.addOnFailureListener((exception) -> onQueryFailed(exception));
		}
	}

	/**
	 * Takes the first file whose name equals folderName exactly. If none matches, or the file list
	 * itself is null, folderId stays null and a new folder is created.
	 */
	private void onFileListed(String folderName, FileList fileList)
	{
		// look up the id of the folder
		String folderId = null;
		
		if( null != fileList.getFiles())
		{
			for(File file : fileList.getFiles()) 
			{
				if(folderName.equals(file.getName()))
				{
					folderId = file.getId();
					break;
				}
			}
		}
		else
		{
			Log.d(TAG, "fileList.getFiles() is null!");
			logEvent("DriveApi", "fileList.getFiles() is null!");
		}
		
		// create new folder if it doesn't exist yet
		if( folderId == null ) 
			createFolder(folderName);
	}

	private void onQueryFailed(Exception exception) {
		handleException(exception, false);
	}
	
	/**
	 * Creates the folder asynchronously. The returned id goes to onFolderCreated, which treats
	 * null as failure, and an exception is only logged.
	 */
	private void createFolder(String folderName) {
		if (driveService != null) {
			Log.d(TAG, "Creating a folder.");

			driveService.createFolderAsync(folderName)
			.addOnSuccessListener((folderId) -> onFolderCreated(folderId))
			.addOnFailureListener((exception) -> onFolderCreateFailed(exception));
		}
	}

	/**
	 * A non-null id needs no action. A null id unchecks backupDriveApi and shows a message dialog.
	 */
	private void onFolderCreated(String folderId) {
		if(folderId == null)
		{
			((CheckBoxPreference) findPreference("backupDriveApi")).setChecked(false); 
			logEvent("DriveApi", "create folder null.");

			alertDialog = buildMessageDialog(getString(R.string.app_name), getString(R.string.driveCreateFolderFailed));
			alertDialog.show();
		}
	}
	
	private void onFolderCreateFailed(Exception exception) {
		handleException(exception, false);
	}

	/**
	 * Request code 1 is the Drive sign-in from startDriveSignIn; a cancelled activity or a missing
	 * data intent counts as failure. Every request code is also passed on to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		switch (requestCode) {
		case 1:
			if( resultCode == Activity.RESULT_OK && result != null) 
				// sign in completed
				handleSignInResult(result);
			else
				showSignInFailed();
			break;
		}
		super.onActivityResult(requestCode, resultCode, result);
	}

	/**
	 * Request code 0 is shared by the calendar and notification requests, so the handler tells
	 * them apart by permissions[0]. When both calendar permissions were missing, WRITE_CALENDAR
	 * was added first and is permissions[0]. If only READ_CALENDAR was requested, it matches
	 * neither inner case and nothing happens. Only the first grant result is checked.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) 
		{
		case 0: {
			// If request is cancelled, the result arrays are empty.
			if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
			{
				switch(permissions[0])
				{
				case Manifest.permission.POST_NOTIFICATIONS:
					break;
					
				case Manifest.permission.WRITE_CALENDAR:
					// With calendar access granted, the calendar list can now be filled from the
					// calendar provider.
					loadCalendarList(this); 
					break;
				}
			} 
			else if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
			{
				switch(permissions[0])
				{
				case Manifest.permission.POST_NOTIFICATIONS:
					// Keeps the box in line with the refused permission; setChecked saves false as
					// well.
					CheckBoxPreference chkPref = (CheckBoxPreference) findPreference("showNotification");
					chkPref.setChecked(false);
					
					logEvent("Request_permissions_Failed", permissions[0]);
					break;
				 
				case Manifest.permission.WRITE_CALENDAR:
					alertDialog = buildPermissionDialog(getString(R.string.Request_permissions_Failed),
							getString(R.string.Request_permissions_Failed_Content),
							Manifest.permission.WRITE_CALENDAR);
					alertDialog.show();

					break;
				}
			}
			else  // other cases, such as a cancelled request, whose arrays are empty
			{
				// An empty permissions array passes an empty string, for which the dialog's OK
				// button does nothing.
				alertDialog = buildPermissionDialog(getString(R.string.Request_permissions_Failed),
						getString(R.string.Request_permissions_Failed_Content),
						permissions.length > 0 ? permissions[0] : "");
				alertDialog.show();
			}
		}
		break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {	
		// Copies the saved flag into uiLanguageChanged and tests it. When it is set, the activity
		// held in myApp.currentActivity is finished, a fresh MainActivity is started and the flag
		// is cleared. If that field is null, the event is logged and the flag stays set for the
		// next back press.
		if (uiLanguageChanged = prefs.getBoolean("bUiLanguageChanged", false)) 
		{
			if (null != myApp.currentActivity) 
			{
				myApp.currentActivity.finish();
				startActivity(new Intent(this, MainActivity.class));
				
				prefs.edit().putBoolean("bUiLanguageChanged", false).apply();
			}
			else
			{
				logEvent("ExceptionHandle", "myApp.mainActivityThis is null to finish()");
			}
		}		

		// The superclass call then closes this screen in every case.
		super.onBackPressed();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		
		// myApp and prefs must be set first, because applyUiLanguage and queryRecognizerLanguages
		// both read prefs.
		myApp = (MyApplication) getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		applyUiLanguage(); // activity is not created yet, need to set resources for UILanguage
		// The reply arrives later in LanguageDetailsChecker on the main thread, after onCreate has
		// returned and recognizerLanguagePreference has been assigned below.
		queryRecognizerLanguages();
		
		super.onCreate(savedInstanceState);

		// Every findPreference lookup below depends on this inflation.
		addPreferencesFromResource(R.xml.settings);
		
		// 1 is the value of Toast.LENGTH_LONG.
		int toastCount = 1;
		String toastText = getString(R.string.youCanUseLandscape);
		Toast.makeText(getApplicationContext(), (CharSequence) toastText, toastCount).show();
		
		// Relative-time reminder
		Preference PromptTimeSetEachNote = (Preference) findPreference("PromptTimeSetEachNote");
		PromptTimeSetEachNote.setSummary("100 " + getString(R.string.PromptTimeSetEachNote_summary1));
		updatePromptTimeState();
		 
		// timestamp
		updateTimeStampState();
		
		// Notepad
		updatePaperBgState();
		updateNotepadHeadBgState();

		// Runs only here; the change listener does not refresh the key-beep option's enabled
		// state.
		updateKeyBeepState();

		// Each click handler returns true to mark the click as handled.
		findPreference("adjustMediaVolume").setOnPreferenceClickListener(new OnPreferenceClickListener() {	
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openSoundSettings();
				return true;
			}
		});
		
		findPreference("offlinePackDownload").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openOfflinePackDownload();
				return true;
			}
		});
		
		findPreference("Speech_Recognizer").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {

				openRecognizerAppSettings();
				logEvent(ACTION_TAG, "Speech_Recognizer click");
				return true;
			}
		});
		
		// Kept in a field because LanguageDetailsChecker fills its entries and values later.
		recognizerLanguagePreference = (ListPreference) findPreference("recognizer_language_details");
		recognizerLanguagePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				logEvent(ACTION_TAG, "speech language click");
				// Saves the current value before the user picks a new one, so the change handler
				// can store it as the previous language.
				lastRecognizerLanguage = prefs.getString("recognizer_language_details", "");
				return true;
			}
		});
		
		ListPreference uiLstPref = (ListPreference) findPreference("list_UI_language"); // Language
		uiLstPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {				
				logEvent(ACTION_TAG, "UI language click");
				return true;
			}
		});
		
		// Fills the calendar list now if both calendar permissions are already granted; otherwise
		// it does nothing.
		loadCalendarList(this);
		calendarsPreference = (ListPreference) findPreference("list_Calendars"); // calendars
		calendarsPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The request is asynchronous, so the check below sees the permission state from
				// before the user answers.
				requestCalendarPermissions();
				
				// close the calendar list while calendar permissions are missing
				if(! hasCalendarPermissions())
				{
					// The list dialog is already open here, because Preference.performClick runs
					// onClick before this listener, so it is closed again.
					calendarsPreference.getDialog().dismiss();
				}
				else
					logEvent(ACTION_TAG, "calendar account click");
				
				return true;
			}
		});

		Preference selectTextColor = findPreference("selectTextColor");
		selectTextColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				ColorPickerDialog.OnColorSelectedListener dlg = new
						ColorPickerDialog.OnColorSelectedListener()
				{
					@Override
					public void 
							onColorSelected(int color)
					{
						// commit writes the picked color synchronously. The key has no case in
						// onSharedPreferenceChanged, so no summary or state changes follow.
						prefs.edit().putInt("selectTextColor", color).commit();
					} 
				};
				
				// Black is the starting color when no color has been stored yet.
				int initialColor = prefs.getInt("selectTextColor", Color.BLACK);
				
				new ColorPickerDialog(SettingsActivity000.this, dlg, initialColor, getString(R.string.selectTextColor)).show();
				
				return true;
			}
		}); // end of selectTextColor clicked
		
		Preference selectPaperBG = findPreference("selectPaperBG");
		selectPaperBG.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				ColorPickerDialog.OnColorSelectedListener dlg = new
						ColorPickerDialog.OnColorSelectedListener()
				{
					@Override
					public void 
							onColorSelected(int color)
					{
						prefs.edit().putInt("selectPaperBG", color).commit();
					} 
				};
				
				int initialColor = prefs.getInt("selectPaperBG", Color.WHITE);
				new ColorPickerDialog(SettingsActivity000.this, dlg, initialColor, getString(R.string.selectPaperBG)).show();
				
				return true;
			}
		}); // end of selectPaperBG clicked
		
		Preference selectNotepadHeadBG = findPreference("selectNotepadHeadBG");
		selectNotepadHeadBG.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				ColorPickerDialog.OnColorSelectedListener dlg = new
						ColorPickerDialog.OnColorSelectedListener()
				{
					@Override
					public void 
							onColorSelected(int color)
					{
						prefs.edit().putInt("selectNotepadHeadBG", color).commit();
					} 
				};
				
				// Starting color when none is stored, given as a fixed ARGB value.
				int initialColor = prefs.getInt("selectNotepadHeadBG", 0xFF66220C);

				new ColorPickerDialog(SettingsActivity000.this, dlg, initialColor, getString(R.string.selectNotepadHeadBG)).show();

				return true;
			}
		}); // end of selectNotepadHeadBG clicked


		Preference selectAppHeadBG = findPreference("selectAppHeadBG");
		selectAppHeadBG.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				ColorPickerDialog.OnColorSelectedListener dlg = new
						ColorPickerDialog.OnColorSelectedListener()
				{
					@Override
					public void onColorSelected(int color)
					{
						prefs.edit().putInt("selectAppHeadBG", color).commit();
					}
				};
				
				int initialColor = prefs.getInt("selectAppHeadBG", Color.BLACK);

				new ColorPickerDialog(SettingsActivity000.this, dlg, initialColor, getString(R.string.selectAppHeadBG)).show();

				return true;
			}
		}); // end of selectAppHeadBG clicked

		// displays the default if users do not type anything
		EditTextPreference editTxtPref = (EditTextPreference) findPreference("keyBulletPoint");
		editTxtPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {            
			@Override
			public boolean onPreferenceClick(Preference preference) {                
				// Stored text that is blank or whitespace only prefills the edit field with
				// R.string.stDefaultBulletPoint. EditTextPreference saves it only if the user
				// confirms the dialog.
				String text = prefs.getString("keyBulletPoint", "");
				// set the default if no text entered
				if (text.trim().equals("")) {
					((EditTextPreference) preference).getEditText().setText(getString(R.string.stDefaultBulletPoint));
				}

				return true;
			}
		});

		// read supported font list
		loadFontTypes();

		// update the summary of settings after changing
		SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
		// Summaries are set once here from stored values, and later edits refresh them through
		// onSharedPreferenceChanged. An empty stored value leaves the existing summary in place.
		updateListSummary(sp, "reminder"); // Reminders
		updateListSummary(sp, "list_UI_language"); // UI language
		updateListSummary(sp, "list_Calendars"); // calendars
		updateListSummary(sp, "selectFontType"); // font type
		updateListSummary(sp, "selectFontSize"); // font size
		updateListSummary(sp, "selectFontSizeOfVoiceText"); // font size for voice text
		
		updateListSummary(sp, "selectTimeFormat"); 
		updateListSummary(sp, "selectDateFormat");
		
		updateListSummary(sp, "TTS_rate"); 
		
		updateTextSummary(sp, "Speech_Recognizer");
		updateTextSummary(sp, "driveAccount");
		updateTextSummary(sp, "turnOffMic");
		updateTextSummary(sp, "keyUndo");
		updateTextSummary(sp, "keyRedo");
		updateTextSummary(sp, "keyNewLine");

		// Summaries are set here for phrase keys 1 to 6.
		for(int jj = 1; jj <= 6; jj++)
		{
			// The loop covers phraseInput1 to phraseInput6 and phraseOutput1 to phraseOutput6,
			// twelve keys in all.
			updateTextSummary(sp, "phraseInput" + jj);
			updateTextSummary(sp, "phraseOutput" + jj);
		}
		updateTextSummary(sp, "keyBulletPoint");
	}

	/**
	 * Collects only the calendar permissions not yet granted, WRITE_CALENDAR first, and requests
	 * them with code 0. When both are already granted, no prompt appears and
	 * onRequestPermissionsResult is not called.
	 */
	void requestCalendarPermissions() 
	{
		// ask user to grant READ_CALENDAR and WRITE_CALENDAR permission
		List<String> listPermissionsNeeded = new ArrayList<>();

		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			  listPermissionsNeeded.add(Manifest.permission.WRITE_CALENDAR);
		}
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			  listPermissionsNeeded.add(Manifest.permission.READ_CALENDAR);  
		}
		
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 0);
		}
	}
	
	/**
	 * Returns true only when both WRITE_CALENDAR and READ_CALENDAR are granted.
	 */
	boolean hasCalendarPermissions()
	{
		List<String> listPermissionsNeeded = new ArrayList<>();
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			  listPermissionsNeeded.add(Manifest.permission.WRITE_CALENDAR);
		}
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			  listPermissionsNeeded.add(Manifest.permission.READ_CALENDAR);  
		}
		
		return listPermissionsNeeded.isEmpty();
	}

	/**
	 * Logs the refused permission when the dialog is built, not when it is shown. OK asks for the
	 * calendar permissions again only when permission is WRITE_CALENDAR. Any other value,
	 * including READ_CALENDAR or an empty string, makes OK a no-op like Cancel.
	 */
	private AlertDialog buildPermissionDialog(String title, String message, final String permission)
	{
		logEvent("Request_permissions_Failed", permission);
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

		dlgAlert.setTitle(title);
		dlgAlert.setMessage(message);

		dlgAlert.setPositiveButton(getString(R.string.OK),
				 new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int which) 
				     {
				    	 // ask again for the calendar permissions
				    	 switch(permission)
				    	 {
				    	 case Manifest.permission.WRITE_CALENDAR:				    		 
				    		 requestCalendarPermissions();
				    		 break;
				    	 }
				     }
				 });
		dlgAlert.setNegativeButton(getString(R.string.Cancel),
				 new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface arg0, int arg1) { }
		 });
		
		return dlgAlert.create();
	}

	
	void updatePromptTimeState()
	{
	}
	
	/**
	 * Enable the time stamp options only when time stamps are turned on
	 */
	void updateTimeStampState()
	{
		CheckBoxPreference timeStampOnce = (CheckBoxPreference) findPreference("timeStampOnceMic");
		ListPreference timeFormatLstPref = (ListPreference) findPreference("selectTimeFormat"); // time format
		ListPreference dateFormatLstPref = (ListPreference) findPreference("selectDateFormat"); // date format
		CheckBoxPreference spaceAfterStamp = (CheckBoxPreference)findPreference("spaceLineAfterTimestamp");

		// All four time-stamp options are enabled exactly when timeStamp is on, and timeStamp
		// counts as off when never stored.
		if( prefs.getBoolean("timeStamp", false))
		{
			timeStampOnce.setEnabled(true);
			timeFormatLstPref.setEnabled(true);
			dateFormatLstPref.setEnabled(true);
			spaceAfterStamp.setEnabled(true);
		}
		else
		{
			timeStampOnce.setEnabled(false);
			timeFormatLstPref.setEnabled(false);
			dateFormatLstPref.setEnabled(false);
			spaceAfterStamp.setEnabled(false);
		}
	}

	void updatePaperBgState()
	{
		Preference pB_pref = (Preference) findPreference("selectPaperBG");
		
		// defaultPaperBG counts as true when never stored, so the picker starts disabled until the
		// user clears the default box.
		if( prefs.getBoolean("defaultPaperBG", true))
		{
			pB_pref.setEnabled(false);
		}
		else
		{
			pB_pref.setEnabled(true);			
		}
	}
	
	void updateNotepadHeadBgState()
	{
		Preference pB_pref = (Preference)findPreference("selectNotepadHeadBG");
		
		// Same rule as the paper color: the head color picker is disabled while
		// defaultNotepadHeadBG is true or unset.
		if( prefs.getBoolean("defaultNotepadHeadBG", true))
		{
			pB_pref.setEnabled(false);
		}
		else
		{
			pB_pref.setEnabled(true);			
		}
	}
	
	void updateKeyBeepState()
	{
		Preference chkPref = findPreference("keyBeepAfterRecognized");
		// Disabled only when the SDK level is below 33 and myApp.active is false; on level 33 and
		// up it is always enabled.
		if( android.os.Build.VERSION.SDK_INT < 33 && !myApp.active)
			chkPref.setEnabled(false);
		else
			chkPref.setEnabled(true);
	}

	/**
	 * Fill the entries and values with system installed calendar accounts
	 */
	void loadCalendarList(Context context_)
	{
        // The list is filled only when both calendar permissions are granted; otherwise the method
        // returns without touching it.
        if( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
        	ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED && 
        	ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
        	ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)
        {		    
        String[] stCalendarCols = new String[] {      
                android.provider.CalendarContract.Calendars._ID,                           // 0
                android.provider.CalendarContract.Calendars.NAME,                           // 1
                CalendarContract.Calendars.ACCOUNT_NAME,                                   // 2
                CalendarContract.Calendars.ACCOUNT_TYPE,                                   // 3
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,                          // 4
                CalendarContract.Calendars.IS_PRIMARY                                      // 5
        };
    	            	
    	// Keeps visible calendars the user owns. Rows are sorted by account name, with the primary
    	// calendar first within each account.
    	String stSelection = CalendarContract.Calendars.VISIBLE + " = 1" +
    						" AND " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL  + " = " + 
    						Integer.toString(CalendarContract.Calendars.CAL_ACCESS_OWNER);
    	Log.d(TAG, "stSelection: " + stSelection);

    	Cursor  cur = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, 
    					stCalendarCols, 
    					stSelection, 
    					null, 
    					CalendarContract.Calendars.ACCOUNT_NAME + " ASC, " + 
    					CalendarContract.Calendars.IS_PRIMARY + " DESC");
	
	    if( null == cur )
	    {
	    	Toast.makeText(this, this.getString(R.string.noCalendarAccount), Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    
	    ListPreference lstCalendarPref = (ListPreference) findPreference("list_Calendars");
	    // Sized to the row count, but rows with a null display name are skipped, so nIdx can end
	    // lower. For example, 3 rows with one null name give 2 entries, copied below into an array
	    // of exactly that size.
	    CharSequence[] stAccountEntries = new CharSequence[cur.getCount()]; // entries to display

	    int nIdx = 0;
	    if( cur.moveToFirst() )
	    {
	    	do { 
			    long calID = cur.getLong(0);
			    String displayName = cur.getString(4);
			    Log.d(TAG, "calendar id: " + calID + ", " + 
			    					   cur.getString(1) + ", " +  
			    					   cur.getString(2) + ", " +  
			    					   cur.getString(3) + ", " +  
			    					   cur.getString(4) + ", " +
			    					   cur.getString(5) );
			    if( null != displayName )
			    {
				    stAccountEntries[nIdx] = displayName;
				    nIdx++;
			    }
	    	} while(cur.moveToNext());
	    	cur.close();
	    	// Display names serve as both entries and values, so list_Calendars stores the display
	    	// name. With no named rows, the previous entries remain.
	    	if( nIdx > 0 )
	    	{
	    		CharSequence[] stAccountEntryList = new CharSequence[nIdx];
	    		System.arraycopy(stAccountEntries, 0, stAccountEntryList, 0, nIdx);
	    		lstCalendarPref.setEntries(stAccountEntryList); 
	    		lstCalendarPref.setEntryValues(stAccountEntryList);
	    	}	
	    }
	    else
	    {
	    	// An empty result closes the cursor and shows a toast naming the app.
	    	cur.close();
	    	Toast.makeText(this, this.getString(R.string.app_name) + ": " + this.getString(R.string.noCalendarAccount), Toast.LENGTH_SHORT).show();
	    }
		} 
	}


	/**
	 * Fill the entries and values with system supported font types
	 */
	void loadFontTypes()
	{
		// Uses the keys of the system font map, in the map's iteration order, as both entries and
		// values, so selectFontType stores the family name. If the map cannot be read, the list is
		// left as it was.
		ListPreference lstFontPref = (ListPreference) findPreference("selectFontType"); // font types
		
		// system font types
	    Map sysFontMap = getSystemFontMap();
	    if( null == sysFontMap )
	    {
	    	return;
	    }
	    
	    Set<Map.Entry> SysFontEntrySet = sysFontMap.entrySet();
	    List<Map.Entry> entryList = new ArrayList<>();
	    
	    CharSequence[] entries = new CharSequence[sysFontMap.size()];
	    CharSequence[] values = new CharSequence[sysFontMap.size()];
	    int ii = 0;
	    for (Iterator i = SysFontEntrySet.iterator(); i.hasNext();) 
	    {
	        Map.Entry m = (Map.Entry)i.next();
			entries[ii++] = (String) m.getKey();
	    }
	    
	    lstFontPref.setEntries(entries);
	    lstFontPref.setEntryValues(entries);
	}
	

	/**
	 * Reads Typeface's private static field sSystemFontMap through reflection; for a static field,
	 * Field.get ignores the Typeface instance passed in. Any failure, such as a missing field or
	 * refused access, is logged and null is returned.
	 */
	protected Map getSystemFontMap() 
	{
		Map systemFonts = null;
	    try {
	        Typeface fontFamily = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	        Field field = Typeface.class.getDeclaredField("sSystemFontMap");
	        field.setAccessible(true);
	        systemFonts = (Map) field.get(fontFamily);
	    } catch (Exception ex) {
	    	handleException(ex, false);
	    }
	    
	    return systemFonts;
	}

	
	/**
	 * Below API 33 nothing is requested. On 33 and up it asks with code 0, and only when
	 * POST_NOTIFICATIONS is not yet granted.
	 */
	void requestNotificationPermission() 
	{
		// ask user to grant POST_NOTIFICATIONS permission for API 33 and up

		if( Build.VERSION.SDK_INT >= 33 )
		{
			List<String> listPermissionsNeeded = new ArrayList<>();
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				  listPermissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS);
			}

			if (!listPermissionsNeeded.isEmpty()) {
				ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 0);
			}
		}
	}
	
	/**
	 * Query the recognition languages supported by the speech recognizer
	 */
	void queryRecognizerLanguages()
	{
		// Sends an ordered broadcast asking a recognizer package for its language details. The
		// preset package is replaced when Speech_Recognizer holds a non-empty value.
		Intent intent = new Intent("android.speech.action.GET_LANGUAGE_DETAILS");
		intent.setPackage("com.google.android.googlequicksearchbox"); 
		// use the chosen recognizer app if any
		String strRecognizer = prefs.getString("Speech_Recognizer", ""); 
		if( !strRecognizer.equals("") )
			intent.setPackage(strRecognizer);
		
        // LanguageDetailsChecker is passed as the final result receiver, so it sees the result
        // extras set by the receiver in the recognizer package. RESULT_OK is the initial result
        // code.
        sendOrderedBroadcast(intent, null, new LanguageDetailsChecker(), null, 
                             Activity.RESULT_OK, null, null);
	}
	
	/**
	 *  Helper class to process the details queries for various languages.
	 */
	public class LanguageDetailsChecker extends BroadcastReceiver {


		/**
		 * Filled only when the recognizer reports a supported-language list.
		 */
		private List<String> supportedLanguages;
		private String preferredLanguage;
		
		// language tags used when the recognizer does not report its own list
		CharSequence[] languageCodes = 
		{
		        "af-ZA", "az-AZ", "id-ID", "ms-MY", "jv-ID", "su-ID", "ca-ES", "cs-CZ", "da-DK",
		        "de-DE", "de-BE", "de-AT", "de-CH", "et-EE",

		        // English
		        "en-AU", "en-CA", "en-001", "en-GH", "en-IN", "en-IE", "en-KE", "en-NZ", "en-NG",
		        "en-PH", "en-SG", "en-ZA", "en-TZ", "en-GB", "en-US",

		        // Spanish
		        "es-AR", "es-BO", "es-CL", "es-CO", "es-CR", "es-EC", "es-US", "es-SV", "es-ES",
		        "es-GT", "es-HN", "es-MX", "es-NI", "es-PA", "es-PY", "es-PE", "es-PR", "es-DO",
		        "es-UY", "es-VE",

		        "eu-ES", "fil-PH", "fr-FR", "fr-BE", "fr-CA", "fr-CH", "gl-ES", "hr-HR", "rw-RW",
		        "nr-ZA", "xh-ZA", "zu-ZA", "is-IS", "it-IT", "it-CH", "sw", "sw-TZ", "lv-LV",
		        "lt-LT", "hu-HU", "nl-NL", "nb-NO", "uz-UZ", "pl-PL", "pt-BR", "pt-PT", "ro-RO",
		        "st-ZA", "st-Latn-LS", "nso-ZA", "tn-Latn-ZA", "tn-BW", "sl-SI", "sk-SK", "sq-AL",
		        "ss-SZ", "ss-Latn-ZA", "fi-FI", "sv-SE", "vi-VN", "ve-ZA", "tr-TR", "ts-ZA",

		        "el-GR", "bg-BG", "ru-RU", "sr-RS", "uk-UA", "kk-KZ", "mk-MK", "mn-MN", "ka-GE",
		        "hy-AM", "he-IL",

		        // Arabic
		        "ar-IL", "ar-JO", "ar-AE", "ar-BH", "ar-DZ", "ar-SA", "ar-KW", "ar-MA", "ar-TN",
		        "ar-OM", "ar-PS", "ar-QA", "ar-LB", "ar-EG",

		        "fa-IR", "ur-PK", "ur-IN", "am-ET",

		        "hi-IN", "pa-Guru-IN", "ta-IN", "ta-LK", "ta-SG", "ta-MY", "bn-BD", "bn-IN", "km-KH",
		        "kn-IN", "mr-IN", "gu-IN", "si-LK", "te-IN", "ml-IN", "ne-NP", "lo-LA", "th-TH",
		        "my-MM",

		        "ko-KR", "cmn-Hans-CN", "cmn-Hans-HK", "cmn-Hant-TW", "yue-Hant-HK", "ja-JP",

		        // English with local terms
		        "en-ID", "en-TH",
		};



	/**
	 * Converts language tags such as 'pt-BR' into a display name such as 'Portuguese (Brazil)'.
	 */
	public String toDisplayName( String languageTag) {
		// Splits the tag on '-' and builds a Locale from the first two parts only; names come from
		// Locale display methods in the device's default locale. For example, pt-BR under an
		// English locale gives "Portuguese (Brazil)". "sw" has no country part and gives "Swahili
		// ()". The four Chinese tags below get fixed names instead.
		String[] parts = languageTag.split("-");
		Locale locale;

		if (parts.length == 1) {
			locale = new Locale(parts[0]);
		}
		else{
			locale = new Locale(parts[0], parts[1]);
		}
		
		String displayName = locale.getDisplayLanguage() + " (" + locale.getDisplayCountry() + ")";

		// fixed names for the Chinese tags
		if( languageTag.equals("cmn-Hans-CN") ) // Mandarin (China Mainland)
			displayName = "普通话 (中国大陆)";
		else if( languageTag.equals("cmn-Hans-HK") ) // Mandarin (Hong Kong)
			displayName = "普通話 (香港)";
		else if( languageTag.equals("cmn-Hant-TW") ) // Chinese (Taiwan)
			displayName = "國語 (台灣)";
		else if( languageTag.equals("yue-Hant-HK") ) // Cantonese (Hong Kong)
			displayName = "廣東話 (香港)";

		return displayName;
	}
		
			@Override
			public void onReceive(Context context, Intent intent) {
				// getResultExtras(true) yields an empty bundle when no extras were set, so both
				// key checks fail and the built-in languageCodes list is used.
				Bundle results = getResultExtras(true);
				if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
					preferredLanguage = results.getString(
							RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
				}
				if (results.containsKey(
						RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
					supportedLanguages = results.getStringArrayList(
							RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);

					// A reported list replaces the built-in tags for this receiver.
					languageCodes = supportedLanguages.toArray(new CharSequence[0]);
				}

				// display names -> entries, codes -> entryValues
				if( languageCodes.length > 0 )
				{
					// Tags become the stored values and their display names the visible entries,
					// index for index. The summary is refreshed only after both are set, so
					// getEntry can match the stored tag.
					recognizerLanguagePreference.setEntryValues(languageCodes);
					CharSequence[] entries = new CharSequence[languageCodes.length];
					for( int ii = 0; ii < entries.length; ii++ )
					{
						entries[ii] = toDisplayName((String) languageCodes[ii]);
					}

					recognizerLanguagePreference.setEntries(entries);
					updateListSummary(getPreferenceScreen().getSharedPreferences(), "recognizer_language_details");

				}
			}
	}
	
	/**
	 * Restart the UI to update the new language
	 */
	public void restartForLanguageChange() {
		// Finishes and relaunches this screen. bUiLanguageChanged is written synchronously with
		// commit, and onBackPressed in the new instance reads it to restart MainActivity.
		uiLanguageChanged = true;
			Intent intent = new Intent(SettingsActivity000.this, SettingsActivity000.class);
			finish();
			startActivity(intent);
			
			// the main activity is restarted when going back
			prefs.edit().putBoolean("bUiLanguageChanged", true).commit();
	}

	/**
	 * Apply the UI language changes in the activities
	 * Set the activity's locale for displays if it is not empty
	 * Set it to "-" for system default to restore it to the original settings
	 */
	void applyUiLanguage( )
	{
		// An empty value leaves the resources unchanged. For example, "fr" gives Locale("fr"),
		// "zh-TW" is split into language zh and country TW, and "-" takes the locale of the system
		// configuration. The locale is applied to this activity's Resources through
		// updateConfiguration.
		String prefLang = prefs.getString("list_UI_language", "");
		if( !prefLang.equals(""))
		{
			Locale locale;
			if( prefLang.equals("-") ) // restore it to the system default language
			{
				locale = Resources.getSystem().getConfiguration().locale;
			}
			else if( prefLang.equals("zh-TW")) // Traditional Chinese 
			{				
				locale = new Locale("zh", "TW");
			}
			else
				locale = new Locale( prefLang);

			Resources resources = getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			Configuration config = resources.getConfiguration();
			config.setLocale(locale);
			resources.updateConfiguration(config, dm);
		}
	}

    @Override
	protected void onPause() {
		super.onPause();
		
		// Stop listening for key changes
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	/**
     * Open the Offline Speech Recognition Download
     * 
     */
	public void openOfflinePackDownload()
	{
		// FLAG_ACTIVITY_NEW_TASK is kept for every component tried below and for the fallback
		// intent.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The stored recognizer package is the target package. The value com.google.android.tts is
		// replaced by another package before the component names are built.
		String strMic = prefs.getString("Speech_Recognizer", ""); 
		if( strMic.equals("com.google.android.tts"))
			strMic = "com.google.android.googlequicksearchbox";

		ComponentName [] componentNames = new ComponentName[4];
		componentNames[0] = new ComponentName(strMic, "com.google.android.voicesearch.greco3.languagepack.InstallActivity");
		componentNames[1] = new ComponentName(strMic, "com.google.android.apps.gsa.settingsui.VoiceSearchPreferences");
		componentNames[2] = new ComponentName(strMic, 	"com.google.android.voicesearch.VoiceSearchPreferences"    );
		componentNames[3] = new ComponentName(strMic, 	"com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences");			

		// try each known screen until one opens
		for( int ii = 0; ii < componentNames.length; ii++ )
		{
			ComponentName componentName = componentNames[ii];
			// The first component that starts without throwing ends the method after logging. Each
			// failure is logged without a dialog, and the next component is tried.
			try{
				intent.setComponent(componentName);
				startActivity(intent);   
			}
			catch(Exception e) // skips exceptions if any
			{
				handleException(e, false);
				continue;
			}
			logEvent("Action", "offline pack download launched");
			return;
		}

		// none of them opened: show the default setting of voice input
		intent = new Intent("android.settings.VOICE_INPUT_SETTINGS");
		// Reached only when all four components failed to start.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);   
	}
	         
	 /**
	  * Open Recognizer App Settings
	  * 
	  */
		public void openRecognizerAppSettings()
		{
			// Opens the system app-details page for the package stored in Speech_Recognizer; an
			// empty value gives a URI with no package name.
			Uri uri=Uri.fromParts("package", 
								  prefs.getString("Speech_Recognizer", ""), 
								  null );
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(uri);
			startActivity(intent);
		}

		/**
		 * Launch Intent for Sound Settings
		 */
		void openSoundSettings()
		{
			AudioManager audio = (AudioManager)   getSystemService( this.AUDIO_SERVICE );
			
			Intent i = new Intent(Settings.ACTION_SOUND_SETTINGS);
			// A missing sound settings screen shows a toast instead of throwing.
			try {
			    this.startActivity(i);
			} catch (ActivityNotFoundException anfe) {
			Toast.makeText(getApplicationContext(), "intent ACTION_SOUND_SETTINGS not found", Toast.LENGTH_SHORT) 
		    	.show();
			}
			    
			return;
		}

	public void updateListSummary(SharedPreferences sp, String key) 
	{
		// Sets the summary to the visible entry for the stored value, and returns without change
		// when the value is empty. getEntry returns null when the stored value is not among the
		// entry values, which clears the summary. The key must belong to a ListPreference, or the
		// cast throws.
		ListPreference lstPref = (ListPreference) findPreference(key);
		String stValue = sp.getString(key, "");
					
			if( stValue != null && !stValue.equals("") )
				lstPref.setSummary(lstPref.getEntry());
			else
				return;
	}

	// show the entered text, or a hint when nothing was entered
	public void updateTextSummary(SharedPreferences sp, String key) 
	{
		// Only phraseInput1, phraseOutput1 and the four command keys fall back to a hint. Every
		// other key shows its raw stored value, even an empty one.
		Preference lstPref = findPreference(key);
		String stValue = sp.getString(key, "");
		
		switch(key)
		{
		case "phraseInput1":
		case "phraseOutput1":
			if( stValue != null && !stValue.equals("") ) 
				lstPref.setSummary(stValue);
			else
				lstPref.setSummary(getString(R.string.modifyRecognitionSummary));
			break;

		case "keyUndo":
		case "keyRedo":
		case "keyNewLine":
		case "turnOffMic":
			if( stValue != null && !stValue.equals("") ) 
				lstPref.setSummary(stValue);   
			else
				lstPref.setSummary(getString(R.string.voiceCommandSummary));
			break;

		default:
			lstPref.setSummary(stValue);   
			break;
		}
	}
	
	void handleException( Exception ex, boolean msgToUser )
	{
		// Logs the simple class name plus the message, shortened. For the three network
		// exceptions, text over 60 characters is cut to its first 59; for all others, text over
		// 100 characters is cut to its first 99. For example, a 75-character SSLException text
		// keeps 59 characters.
		String stMsg = ex.getClass().getSimpleName(); 
		String msgDetails = stMsg + ": " + ex.getMessage();
		// keep the analytics parameter short
		switch(stMsg)
		{
		case "ConnectException":
		case "SocketTimeoutException":
		case "SSLException":
			if(msgDetails.length() > 60  )
				msgDetails = msgDetails.substring(0, 59);
			break;
			
		default:
			if(msgDetails.length() > 100  )
				msgDetails = msgDetails.substring(0, 99);
			break;
		}
		
		logEvent("ExceptionHandle", msgDetails);
		
		if( msgToUser )
		{
			// The dialog shows the full class name and the unshortened message, and appears only
			// when msgToUser is true.
			alertDialog = buildMessageDialog(ex.getClass().getName(), ex.getMessage());
			alertDialog.show();
		}
	}

	/**
	 * Builds the dialog but does not show it; callers keep it in alertDialog and show it.
	 */
	private AlertDialog buildMessageDialog(String title, String message)
	{
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

		dlgAlert.setTitle(title);
		dlgAlert.setMessage(message);

		dlgAlert.setPositiveButton(getString(R.string.OK),
				 new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int which) 
				     // nothing to continue
				     {   } 
				 });				

		return dlgAlert.create();
	}
	/**
	 * Wraps itemName in a bundle under item_name and hands the event to myApp.analytics; every
	 * event logged by this screen goes through here.
	 */
	void logEvent( String event, String itemName )
	{
		Bundle bundle = new Bundle();
		bundle.putString("item_name", itemName);
		
		myApp.analytics.logEvent(event, bundle);
	}	
}
