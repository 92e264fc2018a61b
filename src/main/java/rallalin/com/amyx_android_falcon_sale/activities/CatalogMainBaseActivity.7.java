package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.ClientByUserToDoAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientByUserToDoProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientByUserToDo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class CatalogMainBaseActivity extends SlidingFragmentActivity {

    static private String LOG_TAG = "CatalogMainBaseActivity";
    static private CustomError log;
    private boolean isPhone = false;
    /*Popup ClientByUserTodo section*/
    static private Date targetDateSelected;
    static private Activity toDoPopUp_activity;
    static private ClientByUserToDoAdapter toDoPopUp_adapter;
    static private ListView toDoPopUp_list;
    static private String searchText = "";
    static private EnumAndConst.ToDoTypeSearch toDoTypeSearch;
    static private TextView toDoPopUp_txtSearch;

    private static void popUpClientByUserToDoAddSection(final Activity activity, final Client clientSelected) {
        try {
            final Dialog popUpClientByUserToDoAddDialog = new Dialog(activity);
            popUpClientByUserToDoAddDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popUpClientByUserToDoAddDialog.getWindow().setGravity(Gravity.CENTER);
            popUpClientByUserToDoAddDialog.setContentView(R.layout.client_by_user_to_do_task_add);

            final TextView lbDateSelected = (TextView) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_lbDateSelected);
            lbDateSelected.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            lbDateSelected.setText(CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.Date));

            // Reset to today on every open so that a date picked in an earlier dialog does not
            // carry over. The label above and the picker below are both initialised to today to
            // match.
            targetDateSelected = new Date();

            DatePicker dpDate = (DatePicker) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_dpDate);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.setTime(targetDateSelected);
            dpDate.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            try {
                                Calendar cal = Calendar.getInstance();
                                // monthOfYear is zero-based like Calendar.MONTH, so it is passed
                                // through unchanged. The time of day stays at the current time,
                                // which is why the save check compares by day.
                                cal.set(year, monthOfYear, dayOfMonth);
                                targetDateSelected = cal.getTime();
                                lbDateSelected.setText(CustomDate.ConvertDateToString(cal.getTime(), CustomDate.DateType.Date));
                            } catch (Exception _err) {
                                log.RegError(_err, "popUpClientByUserToDoAddSection.beginDatePicker.onDateChanged");
                            }
                        }
                    });

            TextView title = (TextView) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_lbTitle);
            title.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            final TextView txtDescriptionTask = (TextView) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_txtDescriptionTask);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtDescriptionTask.getWindowToken(), 0);

            Button btnSave = (Button) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_btnSave);
            btnSave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String description = "";
                        boolean isContinue = true;

                        TextView txtDescriptionTask = (TextView) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_txtDescriptionTask);
                        if (txtDescriptionTask.getText() != null) {
                            description = txtDescriptionTask.getText().toString();
                        }

                        if (description.length() == 0) {
                            CustomMsg.showMsg(activity, activity.getString(R.string.catalogMainBaseActivity_msg_taskstTitle),
                                    activity.getString(R.string.catalogMainBaseActivity_msg_taskRequired));
                            isContinue = false;
                        }

                        // The 250-character limit is inclusive: 250 characters pass and 251 are
                        // rejected. The message is shown only when the empty check has not already
                        // failed, so the user sees one message per tap.
                        if (description.length() > 250) {
                            if (isContinue) {
                                CustomMsg.showMsg(activity, activity.getString(R.string.catalogMainBaseActivity_msg_taskstTitle),
                                        activity.getString(R.string.catalogMainBaseActivity_msg_taskLenghValidation));
                                isContinue = false;
                            }
                        }

                        ClientByUserToDo clientByUserToDo = new ClientByUserToDo();
                        // This pattern must match what CustomDate produces for DateType.yyyyMMdd,
                        // or the parse throws and the save is logged as an error.
                        SimpleDateFormat dformat = new SimpleDateFormat("yyyyMMdd");
                        clientByUserToDo.setCreationDate(new Date());
                        clientByUserToDo.setTargetDate(targetDateSelected);

                        // Dates are compared by calendar day only: both are rendered as yyyyMMdd
                        // and parsed back to midnight, so a target of today passes even if its
                        // time of day is earlier than now, while yesterday is rejected. The parses
                        // run even when isContinue is already false, because the flag is checked
                        // last.
                        if (dformat.parse(CustomDate.ConvertDateToString(clientByUserToDo.getTargetDate(), CustomDate.DateType.yyyyMMdd)).compareTo(dformat.parse(CustomDate.ConvertDateToString(clientByUserToDo.getCreationDate(), CustomDate.DateType.yyyyMMdd))) < 0 && isContinue) {
                            CustomMsg.showMsg(activity, activity.getString(R.string.catalogMainBaseActivity_msg_taskstTitle),
                                    activity.getString(R.string.catalogMainBaseActivity_msg_targetDatedontBeMinorCurrentDate));
                            isContinue = false;
                        }

                        if (isContinue) {
                            // Each save gets a fresh random id, so two identical descriptions
                            // become two separate tasks.
                            clientByUserToDo.setClientByUserToDoId(UUID.randomUUID().toString());
                            clientByUserToDo.setDescription(description);
                            clientByUserToDo.setClientId(clientSelected.getClientId());
                            clientByUserToDo.setCompanyId(AccountManager.companyId);
                            clientByUserToDo.setUsername(AccountManager.username);

                            ClientByUserToDoProvider clientByUserToDoProvider = new ClientByUserToDoProvider(activity.getApplicationContext());
                            // Insert comes before the sync call so that both the offline reload
                            // and the online sync see the new row. isOffLineLoad is true here, so
                            // without a network the list is refreshed from the local database
                            // instead of showing a toast.
                            clientByUserToDoProvider.Insert(clientByUserToDo);

                            //then proceed to sync this info
                            CatalogMainBaseActivity.SyncClientByUsersToDo(activity, clientSelected, true);

                            // The dialog closes only after a successful save. After any validation
                            // message it stays open so the user can correct the input.
                            popUpClientByUserToDoAddDialog.dismiss();
                        }
                    } catch (Exception e) {
                        new CustomError(activity.getApplicationContext(), LOG_TAG)
                                .RegError(e, "btnNew.onClick");
                    }
                }
            });

            Button btnCancel = (Button) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_btnCancel);
            btnCancel.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpClientByUserToDoAddDialog.dismiss();
                }
            });

            popUpClientByUserToDoAddDialog.show();
        } catch (Exception e) {
            log.RegError(e, "popUpClientByUserToDoAddSection");
        }
    }

    /**
     * Every picker change writes straight to SessionManager.userScheduleByClientDateSelected, so
     * Leave closes the dialog without restoring the previous date. That session date must be
     * non-null before this dialog opens, because the label and the picker both read it.
     */
    private static void popUpUserScheduleByClientDatePickerSection(final Activity activity, final Dialog moreOptionSectionDialog) {
        try {
            final Dialog dateRangePickerSectionDialog = new Dialog(activity);
            dateRangePickerSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dateRangePickerSectionDialog.getWindow().setGravity(Gravity.CENTER);
            dateRangePickerSectionDialog.setContentView(R.layout.user_schedule_by_client_date_picker);

            final TextView lbDateSelected = (TextView) dateRangePickerSectionDialog.findViewById(R.id.userScheduleByClientDatePicker_lbDateSelected);
            lbDateSelected.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            lbDateSelected.setText(CustomDate.ConvertDateToString(SessionManager.userScheduleByClientDateSelected, CustomDate.DateType.Date));

            DatePicker dpDate = (DatePicker) dateRangePickerSectionDialog.findViewById(R.id.userScheduleByClientDatePicker_dpDate);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.setTime(SessionManager.userScheduleByClientDateSelected);
            dpDate.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            try {
                                Calendar cal = Calendar.getInstance();
                                cal.set(year, monthOfYear, dayOfMonth);
                                SessionManager.userScheduleByClientDateSelected = cal.getTime();
                                lbDateSelected.setText(CustomDate.ConvertDateToString(
                                        SessionManager.userScheduleByClientDateSelected,
                                        CustomDate.DateType.Date));
                            } catch (Exception _err) {
                                log.RegError(_err, "popUpUserScheduleByClientDatePickerSection.beginDatePicker.onDateChanged");
                            }
                        }
                    });

            TextView title = (TextView) dateRangePickerSectionDialog.findViewById(R.id.userScheduleByClientDatePicker_lbTitle);
            title.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            Button btnSearch = (Button) dateRangePickerSectionDialog.findViewById(R.id.userScheduleByClientDatePicker_btnSearch);
            btnSearch.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: this dialog closes and the schedule flag is set before the
                    // client section opens, so that section opens with the flag already on.
                    dateRangePickerSectionDialog.dismiss();
                    SessionManager.isUserScheduleByClientActivated = true;
                    popUpClientSection(activity, moreOptionSectionDialog);
                }
            });

            Button btnLeave = (Button) dateRangePickerSectionDialog.findViewById(R.id.userScheduleByClientDatePicker_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dateRangePickerSectionDialog.dismiss();
                }
            });

            dateRangePickerSectionDialog.show();
        } catch (Exception e) {
            log.RegError(e, "popUpUserScheduleByClientDatePickerSection");
        }
    }

    public static void SyncClientByUsersToDo(Activity _activity, Client clientSelected,
                                             boolean isOffLineLoad) {
        try {
            //ask if there is connectivity
            if (!CustomNetwork.isNetworkAvailable(_activity.getApplicationContext())) {
                if (isOffLineLoad) {
                    new loadClientByUserToDo(_activity, searchText, toDoTypeSearch, clientSelected).execute();
                } else {
                    Toast.makeText(_activity.getApplicationContext(), _activity.getString(R.string.loginActivity_msg_internetConextionNotFound), Toast.LENGTH_LONG).show();
                }
            } else {
                SessionManager.clientByUserToDoActivity_refreshInfo = true;
                SessionManager.clientByUserToDoActivity_typSearch = toDoTypeSearch;
                CustomTelephonyManager customTelephonyManager
                        = new CustomTelephonyManager();
                String androidId = customTelephonyManager.GetUUID(_activity);
                // The device id from CustomTelephonyManager is passed to the sync together with
                // false.
                SyncActivity.syncClientByUsersToDo(_activity, androidId, false);
            }
        } catch (Exception _ex) {
            new CustomError(_activity.getApplicationContext(), LOG_TAG)
                    .RegError(_ex, "SyncClientByUsersToDo");
        }
    }

    /**
     * This opens the task list for one client. The static fields assigned here hold the open
     * dialog's activity, search box, list and adapter for the listeners and for
     * SyncClientByUsersToDo. Opening the dialog again replaces them.
     */
    static private void popUpClientByUserToDoSection(final Activity activity, final Client clientSelected) {
        try {
            final Dialog toDoSectionDialog;
            toDoSectionDialog = new Dialog(activity);
            toDoSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            toDoSectionDialog.getWindow().setGravity(Gravity.CENTER);

            // The phone and tablet layouts must both contain every simpleListLayout id looked up
            // below, or findViewById returns null.
            if (SessionManager.isPhone(activity.getApplicationContext())) {
                toDoSectionDialog.setContentView(R.layout.simple_list_layout_phone);
            } else {
                toDoSectionDialog.setContentView(R.layout.simple_list_layout);
            }

            LinearLayout searchSection = (LinearLayout)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_llSearchSection);
            searchSection.setVisibility(LinearLayout.VISIBLE);
            TextView txtSearchClientPopUp = (TextView)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_txtSearch);
            toDoPopUp_txtSearch = txtSearchClientPopUp;
            txtSearchClientPopUp.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            toDoPopUp_activity = activity;

            final Button btnNew = (Button) toDoSectionDialog.findViewById(R.id.simpleListLayout_btnNew);
            btnNew.setVisibility(View.VISIBLE);
            btnNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        popUpClientByUserToDoAddSection(activity, clientSelected);
                    } catch (Exception e) {
                        new CustomError(activity.getApplicationContext(), LOG_TAG)
                                .RegError(e, "btnNew.onClick");
                    }
                }
            });

            final ImageView imgSync = (ImageView) toDoSectionDialog.findViewById(R.id.simpleListLayout_imgSync);
            imgSync.setVisibility(View.VISIBLE);
            imgSync.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View vw, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            imgSync.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            vw.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            //ask if there is conectivity
                            CatalogMainBaseActivity.SyncClientByUsersToDo(activity, clientSelected, false);
                            imgSync.getDrawable().clearColorFilter();
                            imgSync.invalidate();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            imgSync.getDrawable().clearColorFilter();
                            imgSync.invalidate();
                            break;
                    }
                    return true;
                }
            });

            Button btnSearchPopUp = (Button)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_btnSearch);
            btnSearchPopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The typed text is trimmed and lowercased before searching.
                        // Whitespace-only input counts as empty and produces a toast instead of a
                        // query.
                        String tempSearch = toDoPopUp_txtSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                        if (tempSearch.length() > 0) {
                            // Only this search uses the typed text. The radio buttons and the
                            // cancel icon reload with the stored searchText.
                            new loadClientByUserToDo(activity, tempSearch, toDoTypeSearch, clientSelected).execute();
                        } else {
                            Toast.makeText(toDoPopUp_activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_insertTheInfoToSearch), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception _ex) {

                    }
                }
            });

            RadioButton simpleListLayout_rbtn1 = (RadioButton)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_rbtn1);
            simpleListLayout_rbtn1.setText(activity.getString(R.string.catalogMainBaseActivity_msg_rbtnPending));
            simpleListLayout_rbtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        boolean checked = ((RadioButton) v).isChecked();

                        if (checked) {
                            toDoTypeSearch = EnumAndConst.ToDoTypeSearch.ByPending;
                            new loadClientByUserToDo(activity, searchText, toDoTypeSearch, clientSelected).execute();
                        }
                    } catch (Exception _ex) {

                    }
                }
            });

            RadioButton simpleListLayout_rbtn2 = (RadioButton)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_rbtn2);
            simpleListLayout_rbtn2.setText(activity.getString(R.string.catalogMainBaseActivity_msg_radioBtnAll));//All
            simpleListLayout_rbtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        boolean checked = ((RadioButton) v).isChecked();

                        if (checked) {
                            toDoTypeSearch = EnumAndConst.ToDoTypeSearch.ByAll;
                            new loadClientByUserToDo(activity, searchText, toDoTypeSearch, clientSelected).execute();
                        }
                    } catch (Exception _ex) {

                    }
                }
            });

            ImageView imgSearchCancelPopUp = (ImageView)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_imgSearchCancel);
            imgSearchCancelPopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //Hide the screen keyboard
                        InputMethodManager imm = (InputMethodManager) toDoPopUp_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(toDoPopUp_txtSearch.getWindowToken(), 0);

                        // The box is cleared first, then the list is reloaded with the stored
                        // searchText, dropping the typed filter.
                        toDoPopUp_txtSearch.setText("");
                        new loadClientByUserToDo(activity, searchText, toDoTypeSearch, clientSelected).execute();
                    } catch (Exception _ex) {
                    }
                }
            });

            LinearLayout name_section = (LinearLayout)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_llNameSection);
            name_section.setBackground(null);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) name_section.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);

            // This must be set before the first GetAllSearch below and matches the Pending label
            // given to the first radio button.
            toDoTypeSearch = EnumAndConst.ToDoTypeSearch.ByPending; //Default one

            toDoPopUp_list = (ListView)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_listview);
            ViewGroup.MarginLayoutParams listViewlayoutParam = (ViewGroup.MarginLayoutParams) toDoPopUp_list.getLayoutParams();
            listViewlayoutParam.setMargins(0, 0, 0, 0);

            ClientByUserToDoProvider clientToDoProvider = new ClientByUserToDoProvider(activity.getApplicationContext());
            // The initial list is loaded synchronously from the local provider, filtered by
            // client, company and user. Later reloads go through loadClientByUserToDo.
            toDoPopUp_adapter = new ClientByUserToDoAdapter(activity, clientToDoProvider
                    .GetAllSearch(searchText, clientSelected.getClientId(), AccountManager.companyId, AccountManager.username, toDoTypeSearch), clientSelected);
            CustomListAnimation.setAdapter(toDoPopUp_list, toDoPopUp_adapter);

            TextView popUpLbTitle = (TextView)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
            popUpLbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            popUpLbTitle.setText(activity.getString(R.string.catalogMainBaseActivity_msg_taskstTitle));

            Button btnLeave = (Button)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnLeave.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toDoSectionDialog.dismiss();
                        }
                    }
            );

            toDoSectionDialog.show();
        } catch (Exception e) {
            log.RegError(e, "popUpClientByUserToDoSection");
        }
    }
}
