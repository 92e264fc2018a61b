/*
 * Records exceptions in the app's log store through LogProvider, as text shaped Tag>method>message
 * with a level letter E, W or I. Only RegError also writes to the Logger console. Failures while
 * logging are caught and passed to Logger instead of reaching the caller.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import rallalin.com.amyx_android_falcon_sale.databaseproviders.LogProvider;

import android.content.Context;

import com.orhanobut.logger.Logger;

public class CustomError
{
    Context context;
    String LOG_TAG;
    public CustomError(Context ctx,String LOG_TAG){
        context = ctx;
        this.LOG_TAG = LOG_TAG;
    }
    public void RegError(Exception ex,String metodo){
        try {
            RegLog (ex,metodo ,"E");
            Logger.e(ex, ex.getMessage());
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }

    }
    public void RegWarning(Exception ex,String metodo){
        try {
            RegLog (ex,metodo ,"W");

        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }

    }
    public void RegInfo(Exception ex,String metodo){
        try {
            RegLog (ex,metodo ,"I");

        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }

    }
    public void RegLog(Exception ex,String metodo, String tipo){
        try {
            LogProvider logProvider = new LogProvider(context);
            // Example: tag CustomDownloadManager and method isFinish give
            // CustomDownloadManager>isFinish> followed by the exception message.
            logProvider.Insert(LOG_TAG + ">" + metodo + ">" + ex.getMessage(), tipo);

        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
    }
}
