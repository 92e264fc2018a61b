/*
 * Supplies a stable device identifier and reads device settings from default SharedPreferences.
 * GetUUID first looks for an identifier stored in the account-settings store. If none is found, it
 * uses the colon-stripped Wi-Fi MAC address, or a random UUID when that still equals the marker
 * value. It then stores the result, so later calls return the same identifier. The preference
 * getters return "" or false when a key is absent.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountSettingValueProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingValue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.util.UUID;

public class CustomTelephonyManager {

    private static String LOG_TAG="CustomTelephonyManager";

    public String GetUUID(Activity pActivity) throws Exception {
        AccountSettingValueProvider _AccountSettingValueProvider = new AccountSettingValueProvider(pActivity.getApplicationContext());
        AccountSettingValue _AccountSettingValue;
        // Starting value, and the marker meaning "no identifier found yet". Every later branch
        // compares against it.
        String _ReturnValue="020000000000";

        try{
            // A failed or missing lookup is swallowed, leaving the marker in place and sending
            // control down the generate-and-store path.
            _AccountSettingValue= _AccountSettingValueProvider.GetByPK("UUID", "UUID");
            _ReturnValue = _AccountSettingValue.getSettingValue();
        }
        catch (Exception ignored) {
        }

        try
        {
            // Only the first-run path, with nothing stored, queries Wi-Fi and inserts a row. Later
            // calls return the stored value directly.
            if (_ReturnValue.equals("020000000000")) {
                WifiManager wifiMan = (WifiManager)pActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();

                String _MacAddress = wifiInf.getMacAddress();
                if (_MacAddress != null)
                {
                    // For example, "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
                    _ReturnValue = _MacAddress.replace(":", "");
                }
                if (_ReturnValue.equals("020000000000"))
                {
                    // A random UUID keeps its dashes, giving a 36-character string.
                    _ReturnValue = UUID.randomUUID().toString();
                }

                _AccountSettingValue =new AccountSettingValue();
                _AccountSettingValue.setAccountSettingId("UUID");
                _AccountSettingValue.setSettingValueId("UUID");
                _AccountSettingValue.setSettingValue(_ReturnValue);
                _AccountSettingValue.setSettingValueType("GUID");

                // Stored under the same "UUID"/"UUID" key pair that GetByPK reads, which is what
                // makes the identifier persist across calls.
                _AccountSettingValueProvider.Insert(_AccountSettingValue);
            }

            if (_ReturnValue.equals("020000000000"))
            {
                throw new Exception(pActivity.getString(R.string.customTelephonyManager_msg_dontGetUuid));
            }

            return _ReturnValue;

        }
        catch (Exception ex)
        {
            CustomError _CustomError=new CustomError(pActivity.getApplicationContext(),LOG_TAG);
            _CustomError.RegError(ex,"GetUUID");
            // The error is logged first and then propagated, so callers must handle a failed
            // identifier lookup.
            throw ex;
        }
    }

    public String GetPhoneNumber(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("KEY_PHONE_NUMBER", "");
    }

    public String GetPhoneNumberCountryCode(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("KEY_PHONE_NUMBER_COUNTRY_CODE", "");
    }

    public String GetDeviceName(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("KEY_DEVICE_NAME", "");
    }

    public String GetDevicePrinter(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Upper-cased so callers compare printer names in one case regardless of how the
        // preference was typed.
        return preferences.getString("KEY_DEVICE_PRINTER", "").toUpperCase();
    }

    public boolean GetIsTestingDevice(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when the preference has never been set.
        return preferences.getBoolean("KEY_DEVICE_IS_TESTING", false);
    }

    public String GetDeviceDescription(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("KEY_DEVICE_DESCRIPTION", "");
    }


}
