/*
 * Shows a single phone EditText and no country picker, unlike the real view, so numbers typed
 * without a + are read in the SIM's country, or else the locale's, instead of a chosen country.
 */
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Small working replacement (not served here) of the international phone input view: one phone
 * field in a LinearLayout, with parsing and validation handed on to libphonenumber. Only the
 * members the app calls.
 */
public class IntlPhoneInput extends LinearLayout {
    public final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    public final EditText phoneEdit;
    // Region for numbers typed without +, set by setDefault() (the SIM's country first)
    public String defaultRegion;

    public IntlPhoneInput(Context context) {
        this(context, null);
    }

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        phoneEdit = new EditText(context);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(phoneEdit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setDefault();
    }

    /**
     * Default region from the SIM's country, else the locale's country.
     */
    public void setDefault() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String region = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        if (region == null || region.isEmpty()) {
            region = Locale.getDefault().getCountry();
        }
        defaultRegion = region.toUpperCase(Locale.ROOT);
    }

    /**
     * The typed number, null when it does not parse.
     */
    public Phonenumber.PhoneNumber parse() {
        try {
            return phoneUtil.parse(phoneEdit.getText().toString(), defaultRegion);
        } catch (NumberParseException e) {
            return null;
        }
    }

    public boolean isValid() {
        Phonenumber.PhoneNumber number = parse();
        return number != null && phoneUtil.isValidNumber(number);
    }

    /**
     * E.164 form, null when the number is not valid.
     */
    public String getNumber() {
        if (!isValid()) {
            return null;
        }
        return phoneUtil.format(parse(), PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * The typed text, or for a valid number its E.164 form, so that it names the user as getNumber() does.
     */
    public Editable getText() {
        String number = getNumber();
        return number == null ? phoneEdit.getText() : new SpannableStringBuilder(number);
    }

    public void setNumber(String number) {
        phoneEdit.setText(number);
    }
}
