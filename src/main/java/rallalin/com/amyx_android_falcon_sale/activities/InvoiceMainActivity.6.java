package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.BranchOfficeAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemBonusAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.TransportAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.BranchOfficeProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.TransportProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ObjectInfo;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemBonusResultObjectInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adds the transport, branch office and stock item bonus pop-ups to the invoice flow. All dialog
 * state is held in static fields, so each dialog is shared across instances and calls.
 */
public class InvoiceMainActivity extends InvoiceMainBaseActivity {
    private static String LOG_TAG = "InvoiceMainActivity";

    private static TransportAdapter transportSection_simpleAdapter;
    public static ObjectInfo transportSelected;

    private static ListView transportSection_simpleList;
    private static TextView transportSection_txtSearch;
    public static Dialog transportSectionDialog;
    private static Activity transportSection_activity;


    public static ObjectInfo branchOfficeSelected;
    private static BranchOfficeAdapter branchOfficeSection_simpleAdapter;

    private static ListView branchOfficeSection_simpleList;
    private static TextView branchOfficeSection_txtSearch;
    public static Dialog branchOfficeSectionDialog;
    private static Activity branchOfficeSection_activity;

    public static Client clientSelected;

    private static List<StockItemBonusResultObjectInfo> stockItemBonusesResultList;

    private static StockItemBonusAdapter stockItemBonusSection_simpleAdapter;

    private static ListView stockItemBonusSection_simpleList;
    public static Dialog stockItemBonusSectionDialog;

    public void popUpTransportSection(final Activity activity) {
        try {
            TransportProvider provider = new TransportProvider(activity.getApplicationContext());
            List<ObjectInfo> list = provider.GetAll(AccountManager.companyId, null);

            // The dialog and its listeners are built only on the first call and then reused. The
            // listeners therefore keep the activity passed on that first call.
            if (transportSectionDialog == null) {
                transportSectionDialog = new Dialog(activity);
                transportSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                transportSectionDialog.getWindow().setGravity(Gravity.CENTER);

                if (SessionManager.isPhone(activity.getApplicationContext()))
                    transportSectionDialog.setContentView(R.layout.simple_list_layout_phone);
                else
                    transportSectionDialog.setContentView(R.layout.simple_list_layout);

                LinearLayout simpleListLayout_llSearchSection = (LinearLayout)transportSectionDialog.findViewById(R.id.simpleListLayout_llSearchSection);
                // The free-text search row is shown and the search-type row is hidden.
                simpleListLayout_llSearchSection.setVisibility(View.VISIBLE);

                LinearLayout simpleListLayout_llSearchTypeSection = (LinearLayout)transportSectionDialog.findViewById(R.id.simpleListLayout_llSearchTypeSection);
                simpleListLayout_llSearchTypeSection.setVisibility(View.GONE);

                transportSection_txtSearch = (TextView)transportSectionDialog.findViewById(R.id.simpleListLayout_txtSearch);
                transportSection_txtSearch.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                transportSection_activity = activity;

                Button btnSearch = (Button)transportSectionDialog.findViewById(R.id.simpleListLayout_btnSearch);

                btnSearch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // The term is trimmed and lowercased with the device locale, so a term
                            // of only whitespace counts as empty.
                            String value = transportSection_txtSearch.getText().toString().trim().toLowerCase(Locale.getDefault());

                            // Only a non-empty term queries the provider. An empty one just shows
                            // a hint and leaves the list as it is.
                            if (value.length() > 0) {
                                TransportProvider provider = new TransportProvider(activity.getApplicationContext());
                                List<ObjectInfo> list = provider.GetAll(AccountManager.companyId, value);
                                transportSection_simpleAdapter.setList(list);

                                CustomListAnimation.setAdapter(transportSection_simpleList, transportSection_simpleAdapter);
                            } else {
                                Toast.makeText(transportSection_activity.getApplicationContext(),activity.getString(R.string.catalogMainBaseActivity_msg_insertTheInfoToSearch),Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            new CustomError(transportSection_activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpTransportSection.btnSearch.onClick");
                        }
                    }
                });

                ImageView imgSearchCancel = (ImageView)transportSectionDialog.findViewById(R.id.simpleListLayout_imgSearchCancel);

                imgSearchCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Cancelling hides the keyboard, clears the term and reloads the full
                            // list with a null filter, the same way as the first load.
                            InputMethodManager inputManager = (InputMethodManager)transportSection_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(transportSection_txtSearch.getWindowToken(), 0);

                            transportSection_txtSearch.setText("");

                            TransportProvider provider = new TransportProvider(transportSection_activity.getApplicationContext());
                            List<ObjectInfo> list = provider.GetAll(AccountManager.companyId, null);
                            transportSection_simpleAdapter.setList(list);

                            CustomListAnimation.setAdapter(transportSection_simpleList, transportSection_simpleAdapter);
                        } catch (Exception ex) {
                            new CustomError(transportSection_activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpTransportSection.btnSearch.onClick");
                        }
                    }
                });

                transportSection_simpleList = (ListView)transportSectionDialog.findViewById(R.id.simpleListLayout_listview);

                transportSection_simpleAdapter = new TransportAdapter(activity, list);
                CustomListAnimation.setAdapter(transportSection_simpleList, transportSection_simpleAdapter);

                transportSection_simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                        try {
                            // The choice is stored before the dialog closes and the next step
                            // runs, so that step can read it.
                            transportSelected = (ObjectInfo) parentView.getItemAtPosition(position);

                            //Init the txt search
                            if (transportSection_txtSearch != null) {
                                // Clearing the term here means the next opening starts with an
                                // empty search box.
                                transportSection_txtSearch.setText("");
                            }

                            transportSectionDialog.dismiss();

                            DoInvoiceNextStepProcess();
                        } catch (Exception ex) {
                            new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpTransportSection.lvTransports.onItemClick");
                        }
                    }
                });

                TextView lbTitle = (TextView)transportSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
                lbTitle.setText(activity.getString(R.string.invoiceMainActivity_msg_selectTransportTitle));

                Button btnLeave = (Button)transportSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
                btnLeave.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (transportSection_txtSearch != null) {
                            transportSection_txtSearch.setText("");
                        }

                        // Leaving closes the dialog without a selection and without calling
                        // DoInvoiceNextStepProcess, so the invoice flow stops here.
                        transportSectionDialog.dismiss();
                    }
                });
            }

            // The list is reloaded on every call and pushed into the reused adapter, which also
            // drops any search filter left from the last opening. With no transports the dialog is
            // skipped and the flow moves straight on, leaving transportSelected as it was.
            if (list.size() > 0) {
                transportSection_simpleAdapter.setList(list);
                CustomListAnimation.setAdapter(transportSection_simpleList, transportSection_simpleAdapter);

                transportSectionDialog.show();
            } else {
                DoInvoiceNextStepProcess();
            }
        } catch (Exception ex) {
            new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpTransportSection");
        }
    }

    public void popUpBranchOfficeSection(final Activity activity) {
        try {
            BranchOfficeProvider provider = new BranchOfficeProvider(activity.getApplicationContext());
            // clientSelected must be set before this call, because its client code limits the
            // branch offices. A null client ends in the catch below, and no dialog is shown.
            List<ObjectInfo> list = provider.GetAll(AccountManager.companyId, clientSelected.getClientCode(), null);

            // Built once, like the transport dialog, so these listeners also keep the first
            // activity passed in.
            if (branchOfficeSectionDialog == null) {
                branchOfficeSectionDialog = new Dialog(activity);
                branchOfficeSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                branchOfficeSectionDialog.getWindow().setGravity(Gravity.CENTER);

                if (SessionManager.isPhone(activity.getApplicationContext()))
                    branchOfficeSectionDialog.setContentView(R.layout.simple_list_layout_phone);
                else
                    branchOfficeSectionDialog.setContentView(R.layout.simple_list_layout);

                LinearLayout simpleListLayout_llSearchSection = (LinearLayout)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_llSearchSection);
                simpleListLayout_llSearchSection.setVisibility(View.VISIBLE);

                LinearLayout simpleListLayout_llSearchTypeSection = (LinearLayout)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_llSearchTypeSection);
                simpleListLayout_llSearchTypeSection.setVisibility(View.GONE);

                branchOfficeSection_txtSearch = (TextView)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_txtSearch);
                branchOfficeSection_txtSearch.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                branchOfficeSection_activity = activity;

                branchOfficeSection_simpleList = (ListView)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_listview);

                branchOfficeSection_simpleAdapter = new BranchOfficeAdapter(activity, list);
                CustomListAnimation.setAdapter(branchOfficeSection_simpleList, branchOfficeSection_simpleAdapter);

                branchOfficeSection_simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                        try {
                            // The choice is stored before the dialog closes and the next step
                            // runs, so that step can read it.
                            branchOfficeSelected = (ObjectInfo) parentView.getItemAtPosition(position);

                            //Init the txt search
                            if (branchOfficeSection_txtSearch != null) {
                                branchOfficeSection_txtSearch.setText("");
                            }

                            branchOfficeSectionDialog.dismiss();

                            DoInvoiceNextStepProcess();
                        } catch (Exception ex) {
                            new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpBranchOfficeSection.lvBranchOffice.onItemClick");
                        }
                    }
                });

                Button btnSearch = (Button)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_btnSearch);

                btnSearch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            String value = branchOfficeSection_txtSearch.getText().toString().trim().toLowerCase(Locale.getDefault());

                            if (value.length() > 0) {
                                BranchOfficeProvider provider = new BranchOfficeProvider(activity.getApplicationContext());
                                // Searches stay limited to the selected client's branch offices.
                                List<ObjectInfo> list = provider.GetAll(AccountManager.companyId, clientSelected.getClientCode(), value);
                                branchOfficeSection_simpleAdapter.setList(list);

                                CustomListAnimation.setAdapter(branchOfficeSection_simpleList, branchOfficeSection_simpleAdapter);
                            } else {
                                Toast.makeText(branchOfficeSection_activity.getApplicationContext(),activity.getString(R.string.catalogMainBaseActivity_msg_insertTheInfoToSearch),Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            new CustomError(branchOfficeSection_activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpBranchOfficeSection.btnSearch.onClick");
                        }
                    }
                });

                ImageView imgSearchCancel = (ImageView)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_imgSearchCancel);

                imgSearchCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            InputMethodManager inputManager = (InputMethodManager)branchOfficeSection_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(branchOfficeSection_txtSearch.getWindowToken(), 0);

                            branchOfficeSection_txtSearch.setText("");

                            BranchOfficeProvider provider = new BranchOfficeProvider(branchOfficeSection_activity.getApplicationContext());
                            // Resetting the search reloads every branch office of the selected
                            // client, not every branch office.
                            List<ObjectInfo> list = provider.GetAll(AccountManager.companyId, clientSelected.getClientCode(), null);
                            branchOfficeSection_simpleAdapter.setList(list);

                            CustomListAnimation.setAdapter(branchOfficeSection_simpleList, branchOfficeSection_simpleAdapter);
                        } catch (Exception ex) {
                            new CustomError(branchOfficeSection_activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpTransportSection.btnSearch.onClick");
                        }
                    }
                });

                TextView lbTitle = (TextView)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
                lbTitle.setText(activity.getString(R.string.invoiceMainActivity_msg_selectBranchOfficeTitle));

                Button btnLeave = (Button)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
                btnLeave.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (branchOfficeSection_txtSearch != null) {
                            branchOfficeSection_txtSearch.setText("");
                        }

                        // Leaving closes the dialog without a selection and without moving the
                        // invoice flow on.
                        branchOfficeSectionDialog.dismiss();
                    }
                });
            }

            // An empty branch office list skips the dialog and continues the flow directly,
            // leaving branchOfficeSelected unchanged.
            if (list.size() > 0) {
                branchOfficeSection_simpleAdapter.setList(list);
                CustomListAnimation.setAdapter(branchOfficeSection_simpleList, branchOfficeSection_simpleAdapter);

                branchOfficeSectionDialog.show();
            } else {
                DoInvoiceNextStepProcess();
            }
        } catch (Exception ex) {
            new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpBranchOfficeSection");
        }
    }

    /**
     * Unlike the other two pop-ups, this one is static. The bonus fetch is started first and runs
     * in the background while the dialog is prepared.
     */
    public static void popUpStockItemBonusesSection(final Activity activity) {
        try {
            new GetStockItemBonusesFromWeb(activity).execute();

            if (stockItemBonusSectionDialog == null) {
                stockItemBonusSectionDialog = new Dialog(activity);
                stockItemBonusSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                stockItemBonusSectionDialog.getWindow().setGravity(Gravity.CENTER);

                if (SessionManager.isPhone(activity.getApplicationContext()))
                    stockItemBonusSectionDialog.setContentView(R.layout.simple_list_layout_phone);
                else
                    stockItemBonusSectionDialog.setContentView(R.layout.simple_list_layout);

                LinearLayout simpleListLayout_llSearchSection = (LinearLayout)stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_llSearchSection);
                // Both search rows are hidden, because this list has no search.
                simpleListLayout_llSearchSection.setVisibility(View.GONE);

                LinearLayout simpleListLayout_llSearchTypeSection = (LinearLayout)stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_llSearchTypeSection);
                simpleListLayout_llSearchTypeSection.setVisibility(View.GONE);

                stockItemBonusSection_simpleList = (ListView)stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_listview);

                // The adapter starts with an empty list, and this method neither fills it nor
                // shows the dialog.
                stockItemBonusSection_simpleAdapter = new StockItemBonusAdapter(activity, new ArrayList<StockItemBonusResultObjectInfo>());
                CustomListAnimation.setAdapter(stockItemBonusSection_simpleList, stockItemBonusSection_simpleAdapter);

                TextView lbTitle = (TextView)stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
                lbTitle.setText(activity.getString(R.string.invoiceMainActivity_msg_stockItemBonusTitle));
                new CustomFindByView(activity).getButtonSmall(R.id.invoiceMainFragment_btnDetails);

                Button btnSearch = (Button)stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_btnOk);

                // Each button is set up only if the layout has it. A null lookup skips that button
                // instead of failing.
                if (btnSearch != null) {
                    //Set the properties
                    btnSearch.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_buttonMediumTextSize());
                    btnSearch.setText(activity.getString(R.string.catalogMainBaseActivity_msg_continue));
                    btnSearch.setVisibility(View.VISIBLE);

                    btnSearch.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Continue starts applying the bonuses in the background and closes
                            // the dialog at once, without waiting for that task.
                            new ApplyStockItemBonusesToTheOrder(activity).execute();

                            stockItemBonusSectionDialog.dismiss();
                        }
                    });
                }

                Button btnLeave = (Button)stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);

                if (btnLeave != null) {
                    //Set the properties
                    btnLeave.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_buttonMediumTextSize());
                    btnLeave.setText(activity.getString(R.string.catalogMainDetailFragmentStockChildAdapter_msg_cancelBtn));

                    btnLeave.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancel discards the shared bonus results before closing.
                            stockItemBonusesResultList.clear();
                            stockItemBonusSectionDialog.dismiss();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpBranchOfficeSection");

            // Besides being logged, a failure here is shown to the user with the exception
            // message.
            CustomMsg.showMsg(activity, activity.getString(R.string.invoiceMainActivity_msg_stockItemBonusTitle), ex.getMessage());
        }
    }
}
