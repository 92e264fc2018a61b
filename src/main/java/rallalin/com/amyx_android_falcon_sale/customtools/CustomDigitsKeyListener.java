/*
 * Digit key listener whose character filtering comes from DigitsKeyListener but which reports a
 * phone input class, so the soft keyboard opens as a phone pad.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import android.text.method.DigitsKeyListener;

public class CustomDigitsKeyListener extends DigitsKeyListener
{
    public CustomDigitsKeyListener() {
        super(false,false);
    }

    public CustomDigitsKeyListener(boolean sign,boolean dec) {
        super(sign,dec);
    }

    @Override
    public int getInputType()
    {
        return android.text.InputType.TYPE_CLASS_PHONE;
    }
}
