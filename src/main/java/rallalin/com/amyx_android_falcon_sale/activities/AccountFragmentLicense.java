/*
 * Builds the licensing tab from a phone or tablet layout. On tablets it applies label and title
 * styles through CustomFindByView. In both cases it wires the link button with a touch listener
 * that gives pressed feedback and, on release, shows a toast asking for a selection while the
 * button still shows its link caption. No licensing work is done here.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class AccountFragmentLicense extends Fragment {

    static final String LOG_TAG = "AccountFragmentLicense";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;
        try {
            CustomFindByView cfv = null;
            if (SessionManager.isPhone(getActivity().getApplicationContext())) {
                v = inflater.inflate(R.layout.account_fragment_license_phone, container, false);
                // cfv is created in both branches because the button lookup after the if needs it.
                cfv = new CustomFindByView(v, getActivity());
            } else { //tablets
                v = inflater.inflate(R.layout.account_fragment_license, container, false);
                cfv = new CustomFindByView(v, getActivity());
                cfv.getTextView_labelGridSmall(R.id.accountFragmentLicense_lbName);
                cfv.getTextView_labelGridSmall(R.id.accountFragmentLicense_lbLinked);
                cfv.getTextView_labelGridSmall(R.id.accountFragmentLicense_lbTotalQuantity);
                cfv.getTextView_labelGridSmall(R.id.accountFragmentLicense_lbUsedQuantity);
                cfv.getTextView_labelBoldLargeTitle(R.id.accountFragmentLicense_lbTitle);
            }
            Button btnLink = cfv.getButtonSmall(R.id.accountFragmentLicense_btnLink);
            btnLink.setOnTouchListener(new View.OnTouchListener() {
                // Returning true consumes every touch event, so the work on ACTION_UP replaces any
                // click listener. The background goes gray on press and back to the rounded shape
                // on cancel or release.
                public boolean onTouch(View viewAt, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            viewAt.setBackgroundResource(R.color.gray);
                            viewAt.invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL: //hand slide off the button but dont cancel the touching
                            viewAt.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            viewAt.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            Button b = (Button) viewAt;
                            // The caption comparison gates the toast: if the button shows its link
                            // caption, the user is told to select first; any other caption only
                            // restores the background.
                            if (b.getText().equals(getString(R.string.accountFragmentLicense_msg_link))) {
                                Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.accountFragmentLicense_msg_select), Toast.LENGTH_LONG).show();
                            }
                            viewAt.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            viewAt.invalidate();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            // getActivity() is used here too, so the fragment must still be attached for the error
            // to be logged.
            CustomError err = new CustomError(getActivity().getApplicationContext(), LOG_TAG);
            err.RegError(e, "onCreateView");
        }
        return v;
    }
}
