package com.np.vsoution;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.regex.Pattern;

public class Validation {

	// Regular Expression
	private static final String NAME_REGEX = "^[a-zA-Z ]+$";
	
	// Error Messages
	private static final String REQUIRED_MSG = "Required";
	private static final String NAME_MSG = "Alphabets Only";
	
	// call this method when you need to check name validation
	public static boolean isName(EditText editText, boolean required) {
		return isValid(editText, NAME_REGEX, NAME_MSG, required);
	}

	// return true if the input field is valid, based on the parameter passed
	public static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {

		String text = editText.getText().toString().trim();
		// clearing the error, if it was previously set by some other values
		editText.setError(null);

		// text required and editText is blank, so return false
		if ( required && !hasText(editText) ) return false;

		// text given and pattern doesn't match so returning false
		if (text.length() > 0 && !Pattern.matches(regex, text)) {
			editText.setError(errMsg);		
			return false;	
		};

		return true;
	}

	// check the input field has any text or not
	// return true if it contains text otherwise false
	public static boolean hasText(EditText editText) {

		String text = editText.getText().toString().trim();
		editText.setError(null);

		// length 0 means there is no text
		if (text.length() == 0) {
			editText.setError(REQUIRED_MSG);
			return false;
		}
		
		return true;
	}
	
	// check the input field for password
		public static boolean hasTextPassword(EditText editText) {

			String text = editText.getText().toString().trim();
			editText.setError(null);

			// valid only with 8 to 20 characters
			if (text.length() == 0 || text.length() < 8 || text.length() > 20) {
				editText.setError(REQUIRED_MSG);
				return false;
			}
			
			return true;
			
		}
		
		// check the input field for road code
		public static boolean hasTextRoadCode(EditText editText) {

			String text = editText.getText().toString().trim();
			editText.setError(null);

			// valid only with exactly 7 characters
			if (text.length() == 0 || text.length() < 7 || text.length() > 7) {
				editText.setError(REQUIRED_MSG);
				return false;
			}
			
			return true;
		}
	
    public static boolean isChecked(CheckBox checkBox) {
    	
    	if (checkBox.isChecked()) {
    		checkBox.setError(null);
    	}
    	
    	if (!checkBox.isChecked()) {
    		checkBox.setError("Required");
    		return false;
    	}
    	
    	return true;
    }
    
    public static boolean getSelectedItemPosition(Spinner spinner) {
    	
    	boolean valid = false;
    	
    	if (spinner.getSelectedItemPosition() != 0) {
    		valid = true;
    	}
    	return valid;
    }
    
    public static boolean getCheckedRadioButtonId(RadioGroup rdGroup) {
    	
    	boolean valid = false;
    	
    	if (rdGroup.getCheckedRadioButtonId() != -1) {
    		valid = true;
    	}
    	return valid;
    }
}
