/*
 * Sends a JSON object by HTTP POST and returns the JSON reply; executePost makes the single
 * request. post wraps it with retries, logging through CustomError and localized error messages,
 * while postNoTraceLogError makes one attempt and turns any failure into a GeneralException. All
 * methods are static and keep no state between calls.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomHttpHelper {
	private static String LOG_TAG = "CustomHttpHelper";
	
    /**
     * Retries right away with no delay. numIntentos runs from 0 to 3, which allows four attempts.
     * Only network failures are retried: an HTTP error status, a non-200 code or a body that does
     * not parse is logged and thrown at once. Otherwise only the last failure is logged, and its
     * type picks the message. The result can be null when executePost reads no body.
     */
    public static JSONObject post(Context ctx,final JSONObject jsonObject, final String url ) throws Exception {
        int numIntentos = 0;
        CustomError customError = new CustomError(ctx,LOG_TAG);

        while (true) {
            try {
                return executePost( ctx,jsonObject, url );
            } catch (SocketTimeoutException e) {
                if (numIntentos >= 3) {
                	customError.RegError(e,"post");
                	throw new Exception(ctx.getString(R.string.customHtmlHelper_msg_timeWaitSocket));
                }
            } catch (ConnectTimeoutException e) {
                if (numIntentos >= 3) {
                	customError.RegError(e,"post");
                	throw new Exception(ctx.getString(R.string.customHtmlHelper_msg_timeWaitSocket2));
                }
            } catch (GeneralException e) {
                customError.RegError(e,"post");
                throw new Exception(ctx.getString(R.string.customHtmlHelper_msg_dontInfoToServer));
            } catch (JSONException e) {
                customError.RegError(e,"post");
                throw new Exception(ctx.getString(R.string.customHtmlHelper_msg_dontInfoToServer));
            } catch (Exception e) {
                if (numIntentos >= 3) {
                	customError.RegError(e,"post");
                	throw new Exception(ctx.getString(R.string.customHtmlHelper_msg_dontInfoToServer));
                }
            }
            // One counter covers all retryable types, so a socket timeout followed by other
            // failures still ends after four attempts in total.
            numIntentos++;
        }
    }

    /**
     * Makes a single attempt and logs nothing; the thrown GeneralException keeps only the
     * failure's message, so callers cannot tell a timeout from a bad status or bad JSON.
     */
    public static JSONObject postNoTraceLogError(Context ctx,final JSONObject jsonObject, final String url ) throws Exception {
        CustomError customError = new CustomError(ctx,LOG_TAG);
        try {

            return executePost( ctx,jsonObject, url );

        } catch (Exception e) {
            throw new GeneralException(e.getMessage());
        }
    }

    private static JSONObject executePost(Context ctx,final JSONObject jsonObject, final String url ) throws Exception {

        // Instantiated only to read timeOut, which is used in milliseconds as both the connect
        // limit and the read limit.
        EnumAndConst conts = new EnumAndConst();
        HttpURLConnection con = null;

        JSONObject jsonResponse = null;
        InputStream is = null;

        try{
        	// Serializar el objeto para ser enviado en la petición
            final byte[] data = jsonObject.toString().getBytes ("UTF-8");

            con = (HttpURLConnection) new URL(url).openConnection();

            // Adding headers
            con.setRequestMethod("POST");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-type", "application/json");
            con.setRequestProperty("Accept-Language","UTF-8");
            // The length counts encoded bytes, not characters, so a non-ASCII letter such as ñ
            // adds two.
            con.setRequestProperty( "Content-Length", String.valueOf(data.length) );

            con.setConnectTimeout(conts.timeOut);
            con.setReadTimeout(conts.timeOut);
            con.setDoInput(true);
            con.setDoOutput(true);

            // Getting the output stream already opens the connection, so the connect call after it
            // has no further effect.
            con.getOutputStream().write(data);
            con.connect();

            // Statuses of 400 and above are rejected here, before getInputStream. The check below
            // handles other non-200 codes, such as 201.
            if (con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new GeneralException(con.getResponseMessage());
            }
            if ((is = con.getInputStream()) != null){
                StringBuilder strbResponse = new StringBuilder();
                try {
                    String line;
                    // Uses the platform default charset and joins lines without separators, which
                    // does not alter JSON content.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    while ((line = reader.readLine()) != null) strbResponse.append(line);
                    reader.close();

                } finally {
                    is.close();
                }
                // Runs after the body has been read and closed, so the reply is fully consumed
                // before the GeneralException is thrown.
                if (con.getResponseCode()!= HttpURLConnection.HTTP_OK){
                    throw new GeneralException(con.getResponseMessage());
                }

                // The whole reply must be one JSON object; a JSON array or plain text raises
                // JSONException.
                jsonResponse = new JSONObject(strbResponse.toString());
            }

        }catch (Exception ex){
            // Rethrown unchanged so that post can still tell timeouts, GeneralException and
            // JSONException apart.
            throw ex;

        }finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return jsonResponse;
    }
}
