/*
 * Turns a RetrofitError into a user-facing message and can show it as a toast. Network errors map
 * to one of two string resources, depending on whether a connection exists. HTTP errors use the
 * response body, falling back to the reason phrase. Any other kind uses the error's own message.
 */
package com.privevex.hwzreader.retrofit;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.utils.CookieParser;

import java.io.IOException;
import java.util.Scanner;

import retrofit.RetrofitError;
import retrofit.mime.TypedInput;

public class RetrofitErrorHandler {
    public static String getErrorMessage(Context context, RetrofitError error) {
        RetrofitError.Kind kind = error.getKind();
        if (kind == RetrofitError.Kind.NETWORK) {
            if (CookieParser.isNetworkConnected(context)) {
                return context.getString(R.string.retrofit_network_error);
            } else {
                return context.getString(R.string.retrofit_no_network);
            }
        } else if (kind == RetrofitError.Kind.HTTP) {
            String errText = error.getResponse().getReason();
            TypedInput responseBody = error.getResponse().getBody();
            if (responseBody != null) {
                try {
                    // The "\\A" delimiter makes the Scanner return the whole body as one token. An
                    // empty body, or a read that fails, leaves the reason phrase as the message.
                    Scanner s = new Scanner(responseBody.in()).useDelimiter("\\A");
                    errText = s.hasNext() ? s.next() : errText;
                } catch (IOException e) {
                }
            }
            return errText;
        }
        return error.getMessage();
    }

    public static void showError(Context context, RetrofitError error) {
        showErrorToast(context, error, 0);
    }

    public static void showErrorToast(Context context, RetrofitError error, int gravity) {
        // Nothing is shown when the context is null or the message is empty.
        if (context == null || TextUtils.isEmpty(getErrorMessage(context, error))) {
            return;
        }
        Toast toast = Toast.makeText(context, getErrorMessage(context, error), Toast.LENGTH_SHORT);
        // A gravity of 0 keeps the toast at its default position.
        if (gravity != 0){
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
