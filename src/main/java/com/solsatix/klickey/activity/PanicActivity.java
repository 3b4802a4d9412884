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
 * Keeps six numbers in the MOBILE prefs as "contact0" to "contact5", plus "emergency_message".
 * Slot 0 belongs to the call button and slots 1 to 5 to msg1 to msg5.
 */
public class PanicActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLayout;
	private TextView actionName;
	private EditText emergencyCallEdit, contact1Edit, contact2Edit, contact3Edit, contact4Edit, contact5Edit;
	private EditText defaultMsgEdit;
	private Button callButton, msg1Button, msg2Button, msg3Button, msg4Button, msg5Button, saveButton;
	private CoordinatorLayout coordinatorLayout;
	private SnackbarHelper snackbar;

	private Context context = this;
	private String selectedContact = "",emergencyMessage = "";
	/**
	 * The button sets this just before pickContact, so onActivityResult knows which field, 0 to 5,
	 * gets the picked number.
	 */
	int selectedSlot = 0;
	/**
	 * These are loaded from prefs at start, then overwritten from the fields by validate before
	 * save writes them.
	 */
	private String contactValue0 = "", contactValue1 = "",contactValue2="",contactValue3="",contactValue4="",contactValue5="";
	private boolean changed = false;

	private void setListeners() 
	{
		backLayout.setOnClickListener(this);
		callButton.setOnClickListener(this);
		msg1Button.setOnClickListener(this);
		msg2Button.setOnClickListener(this);
		msg3Button.setOnClickListener(this);
		msg4Button.setOnClickListener(this);
		msg5Button.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	private void findViews() {
		backLayout = ( LinearLayout ) findViewById( R.id.backLinear );
		actionName = ( TextView ) findViewById( R.id.actionNameTextView );
		emergencyCallEdit = ( EditText ) findViewById( R.id.emergencycall );
		contact1Edit = ( EditText ) findViewById( R.id.contact1 );
		contact2Edit = ( EditText ) findViewById( R.id.contact2 );
		contact3Edit = ( EditText ) findViewById( R.id.contact3 );
		contact4Edit = ( EditText ) findViewById( R.id.contact4 );
		contact5Edit = ( EditText ) findViewById( R.id.contact5 );
		defaultMsgEdit = ( EditText ) findViewById( R.id.defaultMsgEditText );
		callButton = ( Button ) findViewById( R.id.call );
		msg1Button = ( Button ) findViewById( R.id.msg1 );
		msg2Button = ( Button ) findViewById( R.id.msg2 );
		msg3Button = ( Button ) findViewById( R.id.msg3 );
		msg4Button = ( Button ) findViewById( R.id.msg4 );
		msg5Button = (Button)findViewById(R.id.msg5);
		saveButton = ( Button ) findViewById( R.id.save );
		coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
	}

	/**
	 * A missing key gives an empty field.
	 */
	private void loadContacts() {

		for(int i=0;i<=5;i++)
		{
			PrefsHelper.open( "MOBILE", Context.MODE_PRIVATE , context);
			switch(i)
			{
				case 0:
					contactValue0 = PrefsHelper.prefs.getString( "contact" + i, "" );
					emergencyCallEdit.setText(contactValue0.trim());
					break;

				case 1:
					contactValue1 = PrefsHelper.prefs.getString( "contact" + i, "" );
					contact1Edit.setText( contactValue1.trim() );
					break;

				case 2:
					contactValue2 = PrefsHelper.prefs.getString( "contact" + i, "" );
					contact2Edit.setText( contactValue2.trim() );
					break;

				case 3:
					contactValue3 = PrefsHelper.prefs.getString( "contact" + i, "" );
					contact3Edit.setText( contactValue3.trim() );
					break;

				case 4:
					contactValue4 = PrefsHelper.prefs.getString( "contact" + i, "" );
					contact4Edit.setText( contactValue4.trim() );
					break;

				case 5:
					contactValue5 = PrefsHelper.prefs.getString( "contact" + i, "" );
					contact5Edit.setText( contactValue5.trim() );
					break;
				}
			}
	}


	/**
	 * Only non-empty slots are written, each with its own commit. If all six are empty, changed
	 * stays false, so neither the message nor the app choice is saved and no toast appears. For
	 * example, with slots 0 and 2 filled, validate drops the six contacts from MOBILE and only
	 * "contact0" and "contact2" are written back.
	 */
	private void save() {
		try{
			if(validate()){
				for(int i=0;i<=5;i++){
					PrefsHelper.open( "MOBILE", Context.MODE_PRIVATE, context );

					if ( i == 0 && !contactValue0.isEmpty()) {
						PrefsHelper.editor.putString( "contact" + i, contactValue0.trim() );
						PrefsHelper.editor.commit();
						changed = true;
					}

					else if (i == 1 && !contactValue1.isEmpty()) {
						PrefsHelper.editor.putString( "contact" + i, contactValue1.trim() );
						PrefsHelper.editor.commit();
						changed = true;
					}
					else if (i == 2 &&  !contactValue2.isEmpty()) {
						PrefsHelper.editor.putString( "contact" + i, contactValue2.trim() );
						PrefsHelper.editor.commit();
						changed = true;
					}
					else if (i == 3 &&  !contactValue3.isEmpty()) {
						PrefsHelper.editor.putString( "contact" + i, contactValue3.trim() );
						PrefsHelper.editor.commit();
						changed = true;
					}
					else if (i == 4 && !contactValue4.isEmpty()) {
						PrefsHelper.editor.putString( "contact" + i, contactValue4.trim() );
						PrefsHelper.editor.commit();
						changed = true;
					}
					else if (i == 5 && !contactValue5.isEmpty()) {
						PrefsHelper.editor.putString( "contact" + i, contactValue5.trim() );
						PrefsHelper.editor.commit();
						changed = true;
					}

				}
				if(changed){
					Toast.makeText(context, "Saved Successfully", Toast.LENGTH_SHORT).show();
					// Uses the editor from the last open in the loop above, which is the MOBILE
					// one.
					PrefsHelper.editor.putString( "emergency_message", emergencyMessage.trim() );
					PrefsHelper.editor.commit();
					changed = false;
					saveAppChoice();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Works like MessageActivity.saveAppChoice: it needs selectedAppIcon to be a BitmapDrawable
	 * and writes under the rowIndex suffix. Only then does it reset the shared selection and
	 * finish. A failure is caught and leaves the screen open.
	 */
	private void saveAppChoice(){
		try
		{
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
	 * If any non-empty number contains "+91", every non-empty number must have at least 13
	 * characters, including ones without the prefix. Otherwise 10 is enough. For example,
	 * "+919876543210" (13) next to "9876543210" (10) fails, while "9876543210" alone passes.
	 */
	private boolean validate(){
		boolean valid = false;

		contactValue0 = emergencyCallEdit.getText().toString().trim();
		contactValue1 = contact1Edit.getText().toString().trim();
		contactValue2 = contact2Edit.getText().toString().trim();
		contactValue3 = contact3Edit.getText().toString().trim();
		contactValue4 = contact4Edit.getText().toString().trim();
		contactValue5 = contact5Edit.getText().toString().trim();
		emergencyMessage = defaultMsgEdit.getText().toString().trim();


		// numbers with the +91 prefix need at least 13 characters, others at least 10
		if((!contactValue0.isEmpty() && contactValue0.contains( "+91" ))||
				(!contactValue1.isEmpty() && contactValue1.contains( "+91" ))||
				(!contactValue2.isEmpty() && contactValue2.contains( "+91" ))||
				(!contactValue3.isEmpty() && contactValue3.contains( "+91" ))||
				(!contactValue4.isEmpty() && contactValue4.contains( "+91" ))||
				(!contactValue5.isEmpty() && contactValue5.contains( "+91" ))){
			if((!contactValue0.isEmpty() && contactValue0.length() < 13)||
					(!contactValue1.isEmpty() && contactValue1.length() < 13)||
					(!contactValue2.isEmpty() && contactValue2.length() < 13)||
					(!contactValue3.isEmpty() && contactValue3.length() < 13)||
					(!contactValue4.isEmpty() && contactValue4.length() < 13)||
					(!contactValue5.isEmpty() && contactValue5.length() < 13)
					){
				snackbar.show(coordinatorLayout, "Valid Mobile Number Required");
			}else{
				if((!contactValue0.isEmpty() && contactValue0.length() < 10)||
						(!contactValue1.isEmpty() && contactValue1.length() < 10)||
						(!contactValue2.isEmpty() && contactValue2.length() < 10)||
						(!contactValue3.isEmpty() && contactValue3.length() < 10)||
						(!contactValue4.isEmpty() && contactValue4.length() < 10)||
						(!contactValue5.isEmpty() && contactValue5.length() < 10)
						)
				{
					snackbar.show(coordinatorLayout, "Valid Mobile Number Required");
				}
				else {
					if(emergencyMessage.isEmpty()){
						snackbar.show(coordinatorLayout, "Emergency message Required");
					}else{
						// Drops the six contacts alone, so a slot emptied by the user is not kept;
						// MessageActivity's number and message in the same file stay.
						if (contactValue0.isEmpty() || contactValue1.isEmpty() || contactValue2.isEmpty()
								||contactValue3.isEmpty()||contactValue4.isEmpty()||contactValue5.isEmpty()) {
							PrefsHelper.open( "MOBILE", Context.MODE_PRIVATE , context);
							for (int i = 0; i <= 5; i++) PrefsHelper.editor.remove("contact" + i);
							PrefsHelper.editor.commit();
						}
						valid = true;
					}
				}
			}
		}else{
			if((!contactValue0.isEmpty() && contactValue0.length() < 10)||
					(!contactValue1.isEmpty() && contactValue1.length() < 10)||
					(!contactValue2.isEmpty() && contactValue2.length() < 10)||
					(!contactValue3.isEmpty() && contactValue3.length() < 10)||
					(!contactValue4.isEmpty() && contactValue4.length() < 10)||
					(!contactValue5.isEmpty() && contactValue5.length() < 10)
					)
			{
				snackbar.show(coordinatorLayout, "Valid Mobile Number Required");
			}else {
				if (emergencyMessage.isEmpty()) {
					snackbar.show(coordinatorLayout, "Emergency message Required");
				} else {
					if (contactValue0.isEmpty() || contactValue1.isEmpty() || contactValue2.isEmpty()
							||contactValue3.isEmpty()||contactValue4.isEmpty()||contactValue5.isEmpty()) {
						PrefsHelper.open( "MOBILE", Context.MODE_PRIVATE , context);
						for (int i = 0; i <= 5; i++) PrefsHelper.editor.remove("contact" + i);
						PrefsHelper.editor.commit();
					}
					valid = true;
				}
			}
		}
		return valid;
	}

	/**
	 * Request code 1 routes the result to onActivityResult, and the target slot comes from
	 * selectedSlot.
	 */
	public void pickContact()
	{	try
		{	
			startActivityForResult(new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI), 1);
		}
		catch(Exception e)
			{
				e.printStackTrace();
			}
	}

    /**
     * This function handles the contact picking code
     */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		Cursor cursor = null;
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				try {
					Uri result = data.getData();
					// managedQuery ties this cursor to the activity's lifecycle, while the phones
					// cursor below is closed by hand.
					cursor = managedQuery(result, null, null, null, null);

					if (cursor.moveToFirst()) {
						String contactId = cursor
								.getString(cursor
										.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

						String hasPhone = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

						if (hasPhone.equalsIgnoreCase("1")
								|| hasPhone.equalsIgnoreCase("0")) {
							Cursor phones = getContentResolver()
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ " = ?", new String[]{ contactId },
											null);
							phones.moveToFirst();
							// selectedContact is only replaced when the number is non-null;
							// otherwise the previous pick fills this slot. A contact with no phone
							// rows throws, is caught, and no field changes; phones is closed either way.
							try {
								if (phones
										.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null) {
									selectedContact = phones
											.getString(phones
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								}
							} finally {
								if (!phones.isClosed()) {
									phones.close();
								}
							}

						}
						// A slot outside 0 to 5 matches no case and fills nothing.
						switch(selectedSlot){

							case 0:
								emergencyCallEdit.setText(selectedContact.trim());
								break;

							case 1:
								contact1Edit.setText(selectedContact.trim());
								break;

							case 2:
								contact2Edit.setText(selectedContact.trim());
								break;

							case 3:
								contact3Edit.setText(selectedContact.trim());
								break;

							case 4:
								contact4Edit.setText(selectedContact.trim());
								break;

							case 5:
								contact5Edit.setText(selectedContact.trim());
								break;

						}
					}
				} catch (Exception e) {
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

		// Back goes to ChooseAppActivity, discarding unsaved edits.
		case R.id.backLinear:
			startActivity( new Intent( context, ChooseAppActivity.class ) );
			finish();
			break;

		case R.id.save:
			save();
			break;
			
		case R.id.call:
			selectedSlot = 0;
			pickContact();
			break;
			
		
		case R.id.msg1:
			selectedSlot = 1;
			pickContact();
			break;

		case  R.id.msg2:
			selectedSlot = 2;
			pickContact();
			break;

		case R.id.msg3:
			selectedSlot = 3;
			pickContact();
			break;

		case  R.id.msg4:
			selectedSlot = 4;
			pickContact();
			break;
		case R.id.msg5:
			selectedSlot = 5;
			pickContact();
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			snackbar = new SnackbarHelper(this);
			setContentView( R.layout.activity_panic );

			findViews();
			setListeners();

			actionName.setText( Constants.rowName );
			loadContacts();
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
