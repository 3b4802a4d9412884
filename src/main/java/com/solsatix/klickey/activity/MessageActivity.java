package com.solsatix.klickey.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.helper.Constants;
import com.solsatix.klickey.helper.PrefsHelper;
import com.solsatix.klickey.helper.SnackbarHelper;

import java.io.ByteArrayOutputStream;

/**
 * Stores one number and message under the MOBILE prefs, then saves the chosen app into the row
 * picked on MainActivity.
 */
public class MessageActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLayout;
	private TextView actionName;
	private EditText phoneEdit, messageEdit;
	private Button contactButton, saveButton;
	private CoordinatorLayout coordinatorLayout;
	private SnackbarHelper snackbar;
	
	private Context context = this;
	private String number = "", message = "";

	/**
	 * If nothing has been saved yet, both fields come up empty.
	 */
	private void loadSaved() {
		PrefsHelper.open( "MOBILE", Context.MODE_PRIVATE , context);

		number = PrefsHelper.prefs.getString( "number", "" );
		message = PrefsHelper.prefs.getString( "message", "" );

		phoneEdit.setText( number.trim() );
		messageEdit.setText( message.trim() );
	}

	private void setListeners() {
		backLayout.setOnClickListener( this );
		contactButton.setOnClickListener( this );
		saveButton.setOnClickListener( this );
	}

	private void findViews() {
		backLayout = ( LinearLayout ) findViewById( R.id.backLinear );
		actionName = ( TextView ) findViewById( R.id.actionNameTextView );
		phoneEdit = ( EditText ) findViewById( R.id.editTextPhoneNo );
		messageEdit = ( EditText ) findViewById( R.id.editTextSMS );
		contactButton = ( Button ) findViewById( R.id.viewcontact );
		saveButton = ( Button ) findViewById( R.id.save );
		coordinatorLayout = ( CoordinatorLayout ) findViewById( R.id.coordinatorLayout );
	}

	/**
	 * validate refreshes number and message from the fields first. The MOBILE commit comes before
	 * saveAppChoice, so if that fails the number stays saved, the row is unchanged and the screen
	 * stays open.
	 */
	private void save(){
		if (validate()){
			PrefsHelper.open("MOBILE", MODE_PRIVATE,context);

			PrefsHelper.editor.putString("number", number.trim());
			PrefsHelper.editor.putString("message", message.trim());
			PrefsHelper.editor.commit();

			Toast.makeText(context, "Saved Successfully", Toast.LENGTH_SHORT).show();
			saveAppChoice();
		}
	}
	/**
	 * Expects selectedAppIcon to be a BitmapDrawable. A null or other drawable throws, is caught,
	 * and nothing is written to APP. The shared selection and rowIndex are reset only after the
	 * commit.
	 */
	private void saveAppChoice(){
		try{
			Bitmap bitmap = ((BitmapDrawable)ChooseAppActivity.selectedAppIcon).getBitmap();
			ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
			byte[] b = byteArrayBitmapStream.toByteArray();
			String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

			PrefsHelper.open( "APP", MODE_PRIVATE,context );
			PrefsHelper.editor.putString("app_name" + Constants.rowIndex, ChooseAppActivity.selectedAppName );
			PrefsHelper.editor.putString("pkg_name" + Constants.rowIndex, "");
			PrefsHelper.editor.putString("app_icon" + Constants.rowIndex, encodedImage);
			PrefsHelper.editor.commit();

			ChooseAppActivity.selectedAppName = "";
			ChooseAppActivity.selectedAppIcon = null;
			Constants.rowIndex = 0;
			finish();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Checks run in order and only the first failure is shown. "+91987654321" has 12 characters
	 * and fails, while "9876543210" has 10 and passes.
	 */
	private boolean validate(){
		boolean valid = false;

		number = phoneEdit.getText().toString().trim();
		message = messageEdit.getText().toString().trim();
		int len = number.length();
		if(number.equals("")){
			snackbar.show(coordinatorLayout, "Mobile Number Required");
		}
		// a number with the +91 prefix needs at least 13 characters
		else if(number.contains("+91") && len < 13){
			snackbar.show(coordinatorLayout, "Valid Mobile Number Required");
		}
		else if(len < 10){
			snackbar.show(coordinatorLayout, "Valid Mobile Number Required");
		}
		else if(message.equals("")){
			snackbar.show(coordinatorLayout, "Type your message");
		}
		else{
			valid = true;
		}

		return valid;
	}

	/**
	 * This function handles the contact picking code
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		Cursor cursor = null;
		super.onActivityResult( reqCode, resultCode, data );
		// Request code 1 is the one used by the viewcontact button. Only the first phone row of
		// the picked contact is read. A contact with no phone rows throws, is caught, and leaves
		// the field as it was.
		switch (reqCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					try {
						Uri result = data.getData();
						cursor = managedQuery( result, null, null, null,
								null );
						if (cursor.moveToFirst()) {
							String contactId = cursor
									.getString( cursor
											.getColumnIndexOrThrow( ContactsContract.Contacts._ID ) );
							String hasPhone = cursor
									.getString( cursor
											.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER ) );
							if (hasPhone.equalsIgnoreCase( "1" )
									|| hasPhone.equalsIgnoreCase( "0" )) {
								Cursor phones = getContentResolver()
										.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												null,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID
														+ " = ?",
												new String[]{ contactId }, null );
								try {
									phones.moveToFirst();
									number = phones
											.getString( phones
													.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER ) );
								} finally {
									phones.close();
								}
							}
							phoneEdit.setText( number.trim() );
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
	
				break;
	
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		
		case R.id.backLinear:
			// Back goes to ChooseAppActivity rather than MainActivity, discarding unsaved edits.
			startActivity( new Intent( context, ChooseAppActivity.class ) );
			finish();
			break;
		
		case R.id.viewcontact:
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

            startActivityForResult(intent, 1);
            break;

		case R.id.save:
			save();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_message );
		snackbar = new SnackbarHelper(this);

		findViews();
		setListeners();

		actionName.setText( Constants.rowName );
		loadSaved();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back follows the same path as backLinear, and other keys report not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			startActivity( new Intent( context, ChooseAppActivity.class ) );
			finish();
			return true;
		}
		return false;
	}
}
