package rallalin.com.amyx_android_falcon_sale.activities;
import rallalin.com.amyx_android_falcon_sale.adapters.StockCategoryGroupItemAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGridAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockCategoryProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.MainTitle;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import java.util.Date;
import java.util.List;

/**
 * Static helpers that drive the catalog category and stock grids and the title path through static
 * fields of SessionManager. Those grid views must already be assigned before any helper runs. A
 * failure is caught and passed to log instead of being thrown.
 */
public class CatalogMainBaseActivity extends SlidingFragmentActivity {
	
    private static CustomError log;
    
    
    public static final void showGridAfterStockCategoryItemSelectedFromList(Activity activity, String stockCategoryIdSelected){
        
        try {

                List<StockCategory> categorys;

                StockCategory scSelected = new StockCategoryProvider(activity.getApplicationContext()).GetByPK(stockCategoryIdSelected);
                SessionManager.stockCategoryIdSelected = stockCategoryIdSelected;
                
                //Refresh Title Operations
                if (SessionManager.catalogMainTitles.size() > 1 ) {
                    int lastIndex = SessionManager.catalogMainTitles.size() -1;
                    SessionManager.catalogMainTitles.get(lastIndex).setTitle(scSelected.getName());
                    SessionManager.catalogMainTitles.get(lastIndex).setStockCategoryId(scSelected.getStockCategoryId());
                    SessionManager.catalogMainTitles.get(lastIndex).setParentStockCategoryId(scSelected.getParentStockCategoryId());
                }else{
                    SessionManager.catalogMainTitles.add(new MainTitle(scSelected.getName(), scSelected.getStockCategoryId(), scSelected.getParentStockCategoryId()));
                }
                refreshMainTitleGrid(activity);
                
                categorys = new StockCategoryProvider(activity.getApplicationContext()).GetCategoryByParentStockCategoryId(AccountManager.catalogId, stockCategoryIdSelected);

                // A category with children opens another category level. A leaf category falls
                // through to the stock grid for that category.
                if (categorys.size() > 0) {
                    
                    SessionManager.catalogMainCategoryStockGridView.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the stock grid's layout space, so swapping
                    // the two grids does not reflow the screen.
                    SessionManager.catalogMainStockGridView.setVisibility(View.INVISIBLE);

                    SessionManager.stockCategoryIdSelected = stockCategoryIdSelected;
                    SessionManager.setFullPathTitle(getFullPathTitles(), activity);

                    StockCategoryGroupItemAdapter categoryStockAdapter = 
                            new StockCategoryGroupItemAdapter(
                            activity, 
                            AccountManager.companyId, 
                            AccountManager.catalogId, 
                            categorys 
                            );
                    CustomGridAnimation.setAdapter(SessionManager.catalogMainCategoryStockGridView, categoryStockAdapter);
                    
                }else{
                    
                    ShowStockGridOnMainStockActivity(activity, stockCategoryIdSelected, null, null);
                    
                }
            
        } catch (Exception ex) {
        
            log.RegError(ex, "showGridAfterStockCategoryItemSelectedFromList");
            
        }
    }
    
    /**
     * Refresh Control Main Title (Titulo Principal com a String para navegacao). 
     * atualiza a lista de titulos.
     */
    @SuppressWarnings("deprecation")
    public static void refreshMainTitleChildGridActivities(int resourceId, String fullPathTitles, Activity activity) {
        
        if (!SessionManager.isPhone(activity.getApplicationContext())){
            
            LinearLayout l = (LinearLayout) activity.findViewById(resourceId);
            l.setOrientation(LinearLayout.VERTICAL);
            
            //Horizontal Panel
            LinearLayout v1 = new LinearLayout(activity);
            v1.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            );
            
            Drawable arrow = activity.getResources().getDrawable(R.drawable.arrow);
            int i = 0;

            String[] controlMainTitlesx;
            // The path is split on " > " with its spaces, so "A > B > C" gives three crumbs. A
            // title containing that sequence is split too.
            controlMainTitlesx = fullPathTitles.split(" > ");
            int size = controlMainTitlesx.length;
            
            Typeface typeFacetmp = SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat();

            for(String ms: controlMainTitlesx){

                final Button v = new Button(activity);
                v.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                );

                v.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);

                //MainTitle
                if (SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorIsUpperText()) {
                    v.setText(ms.toUpperCase() + "  ");
                }else{
                    v.setText(ms + "  ");
                }
                
                //MainTitle BACKGROUND COLOR
                v.setBackgroundColor(Color.TRANSPARENT);
                  
                //MainTitle TEXT SIZE
                v.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize());
                
                //MainTitle TEXT COLOR
                v.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());
                
                //MainTitle TYPEFACE
                v.setTypeface(typeFacetmp, Typeface.NORMAL);

                //Last title is highlighted
                if (i == size-1){
                    // The last crumb is the current level, so it is drawn 5 units larger and bold.
                    v.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize() + 5);
                    v.setTypeface(typeFacetmp, Typeface.BOLD);
                }
                
                i++;

                //OnClickListener
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every crumb, whatever its position, steps back exactly one level rather
                        // than jumping to the level it names.
                        activity.onBackPressed();
                    }
                });

                //Only the last titles up to the configured maximum are shown
                int maxStockCategoryTitles = new AccountSettingDefault(activity, AccountManager.accountId).getCatalogMain_maxStockCategoryTitles();
                if (size > maxStockCategoryTitles){
                    if (size-i < maxStockCategoryTitles){
                        v1.addView(v);
                    }
                }else{
                    v1.addView(v);
                }
            }
            // Old crumbs are cleared first so that repeated refreshes replace the breadcrumb
            // instead of stacking new rows under it.
            l.removeAllViews();
            l.addView(v1);
            
        }else{
            
            //If Smartphone
            String[] controlMainTitlesx;
            controlMainTitlesx = fullPathTitles.split(" > ");
            int i = controlMainTitlesx.length;
            // A path made only of separators, such as " > ", splits to an empty array because
            // trailing empty strings are dropped. This check avoids indexing at -1 in that case.
            if (i > 0) {
                activity.setTitle(controlMainTitlesx[i-1].toString());
            }
            
        }
    }
    
    public static void showStockCategoriesGridByStockCategoryId(
            Activity activity, 
            String stockCategoryId){
        
        try {

        List<StockCategory> categorys;


            SessionManager.catalogMainCategoryStockGridView.setVisibility(View.VISIBLE);
            SessionManager.catalogMainStockGridView.setVisibility(View.INVISIBLE);
            
            // A null id means the top level, so the whole catalog is read with GetAllCategory
            // instead of being filtered by parent.
            if (stockCategoryId != null) {
                categorys = new StockCategoryProvider(activity.getApplicationContext()).GetCategoryByParentStockCategoryId(AccountManager.catalogId, stockCategoryId);
            }else{
                categorys = new StockCategoryProvider(activity.getApplicationContext()).GetAllCategory(AccountManager.catalogId);
            }
            StockCategoryGroupItemAdapter categoryStockAdapter = 
                    new StockCategoryGroupItemAdapter(
                    activity, 
                    AccountManager.companyId, 
                    AccountManager.catalogId, 
                    categorys 
                    );
            CustomGridAnimation.setAdapter(SessionManager.catalogMainCategoryStockGridView, categoryStockAdapter);
    
        }catch (Exception ex) {
            
            log.RegError(ex, "showStockCategoriesGridByStockCategoryId");
            
        }
    }
    
    
    public static void setClientNotes(final Activity activity, final Client clientSelected, final CustomFindByView customFindByView){
        
        try {
        
        	String title;
        	String message;
        	String positiveText;
        	String negativeText;
        	
        	title = activity.getString(R.string.catalogMainBaseActivity_msg_notes);
        	message = activity.getString(R.string.catalogMainBaseActivity_msg_insertNotes);
        	positiveText = activity.getString(R.string.catalogMainBaseActivity_msg_ok);
        	negativeText = activity.getString(R.string.catalogMainBaseActivity_msg_cancel);

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setTitle(title);
            alert.setMessage(message);

            // Set an EditText view to get user input 
            final EditText input = new EditText(activity);
            if (SessionManager.catalogSettingDefault != null){
            	input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            }
            
            //Adicionar Datetime na primeira linha e pular uma linha com \n\n antes das notas atuais.
            //Return lengh da Notas atual pois será utilizado para colocar o cursor depois do DateTime.
            //Caso a notas não possuir conteudo determina text + linenotes para não pular linha e colocar o textselect after text 
            int selectionStartNotas;
            String text;

            if (clientSelected.getNotes().length() > 0 ){

                text = CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.DatetimeAMPM) + ":\n";
                selectionStartNotas = text.length();
                text += "\n\n" + clientSelected.getNotes();

            }else{

                text = CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.DatetimeAMPM) + ":\n";
                selectionStartNotas = text.length();

            }

            input.setText(text);
            input.setSingleLine(false);
            // This keeps Enter inserting a newline in the multi-line notes instead of being turned
            // into an IME action key.
            input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            // The field starts one line high, grows up to 8 lines, and beyond that scrolls through
            // the movement method set below.
            input.setLines(1);
            input.setMaxLines(8);

            //Coloca o cursor na linha 2, depois do DateTime (\n);
            input.setSelection(selectionStartNotas);

            input.setVerticalScrollBarEnabled(true);
            input.setMovementMethod(ScrollingMovementMethod.getInstance());
            input.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

            alert.setView(input);

            alert.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    
                    String notes = "";
                    // If the field has no text, an empty string is saved, which clears the
                    // client's notes.
                    if (input.getText() != null)
                    notes = input.getText().toString();
                    // The notes are saved to the database before the in-memory client is changed.
                    // If UpdateNotes throws, clientSelected keeps its old notes and the screen is
                    // not refreshed.
                    new ClientProvider(activity.getApplicationContext()).UpdateNotes(clientSelected.getClientId(), notes);
                    clientSelected.setNotes(notes);
                    
                    //Atualiza na tela
                    if (customFindByView != null) {
                        TextView t = customFindByView.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtNotes);
                            if (t != null) {
                                t.setText(clientSelected.getNotes());
                            }
                    }

                } catch (Exception e) {
                    log.RegError(e, "setClientNotes.setOnClickListener");
                }
            }
        });

        alert.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            // Canceled.
        }
        });

        alert.show();

        } catch (Exception e) {
            
            log.RegError(e, "setClientNotes.onClick");
            // Failures while building the dialog are also shown to the user with the exception
            // message.
            Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            
        }
    }
    
}
