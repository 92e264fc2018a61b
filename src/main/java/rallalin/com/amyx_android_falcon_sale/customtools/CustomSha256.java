/*
 * Hashes a string with SHA-256 and returns the digest as lowercase hex. Any failure is logged
 * through Logger and yields null instead of an exception.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;

public class CustomSha256 {
    private String LOG_TAG="CustomSha256";
    private Context context;

    public CustomSha256(Context pContext) {
        this.context = pContext;
    }

    public String Encript(String pValue)
    {
        try
        {
            // A null digest from GetHash makes Bin2hex throw. That exception is caught here,
            // logged, and turned into a null result.
            return Bin2hex(GetHash(pValue));
        }
        catch (Exception ex)
        {
            RegError(ex, context,"Encript");
            return null;
        }
    }

    private byte[] GetHash(String pValue)
    {
        try
        {
            MessageDigest _Digest=MessageDigest.getInstance("SHA-256");
            _Digest.reset();
            // getBytes uses the platform default charset, which is UTF-8 on Android, so the same
            // text always hashes the same.
            return _Digest.digest(pValue.getBytes());
        }
        catch (Exception ex)
        {
            RegError(ex, context,"GetHash");
            return null;
        }
    }

    static String Bin2hex(byte[] pData) {
        // Signum 1 reads the bytes as an unsigned number. The width of length*2 keeps leading zero
        // bytes, so {0x00,0x0f} gives "%04x" and prints "000f", and a 32-byte digest always yields
        // 64 characters.
        return String.format("%0" + (pData.length * 2) + "x", new BigInteger(1, pData));
    }

    private void RegError(Exception pEx, Context pContext,String pMethod)
    {
        Logger.e(pEx, pEx.getMessage());
    }

}
