/*
 * Static message helpers bound to one Context, which setAppContext must supply before any other
 * call, since every method reads it. The showMessage variants hand the text to the application
 * context's showMessage. showToast builds a long-duration toast from the toast_normal layout, with
 * the text placed in its zwToastText view.
 */
package app.error;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;

public final class ToastHelper {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void showMessageById(final int promptId) {
        showMessage2(appContext.getResources().getString(promptId));
    }

    public static void showMessage2(final String msg) {
        ElreVan_Api_ApplicationContext.getInstance().showMessage(appContext, msg);
    }

    public static void showMessage(final String msg) {
        showMessage2(msg);
    }

    public static void showToast(final String MessageText) {
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout's root layout parameters are not applied.
        View view = inflater.inflate(R.layout.toast_normal, (ViewGroup) null, false);
        TextView textView = (TextView) view.findViewById(R.id.zwToastText);
        textView.setText(MessageText);
        Toast toast = new Toast(appContext);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * The same toast as showToast(String), for a string resource.
     */
    public static void showToast(final int messageId) {
        showToast(appContext.getResources().getString(messageId));
    }

}
