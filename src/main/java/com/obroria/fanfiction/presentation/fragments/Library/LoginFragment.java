/*
 * Logs the user in by showing the site's login page in a WebView and taking the session cookies
 * once the browser reaches the account page. When a page finishes loading with the URL built from
 * LOGIN_URL by replacing "login.php" with "acct.php", the fragment reads that URL's cookies, goes
 * back, and runs LoginTask with them. LoginTask reports to the LoginInterface, which is read back
 * from the target fragment in onCreateView.
 */
package com.obroria.fanfiction.presentation.fragments.Library;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bl.AsyncTasks.LoginTask;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.utils.AlertUtils;
import com.obroria.fanfiction.presentation.fragments.AbstractFragment;

/**
 * Fragment for Login.
 */
public class LoginFragment extends AbstractFragment {

    /**
     * Set by the constructor, then replaced in onCreateView by the target fragment, so the target
     * fragment's value is the one used.
     */
    private LoginTask.LoginInterface loginInterface;

    /**
     * Used when the system re-creates the fragment; the callback then comes only from the restored
     * target fragment.
     */
    public LoginFragment() {

    }

    @SuppressLint("ValidFragment")
    public LoginFragment(LoginTask.LoginInterface loginInterface) {
        this.loginInterface = loginInterface;
        // Kept as the target too, so a fragment the system re-creates finds it again.
        setTargetFragment((Fragment) loginInterface, 0);
    }

    private WebView wvLogin = null;
    private ProgressDialog progressDialog = null;
    private ImageView ivBack = null;
    private TextView tvTitle = null;

    /**
     * Only valid after onCreateView has found the title view.
     */
    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_login, container, false);
        // If no target fragment was set, this is null and LoginTask receives a null callback.
        loginInterface = (LoginTask.LoginInterface) getTargetFragment();

        // Shown before loading starts and dismissed in every onPageFinished, including the first
        // page.
        progressDialog = AlertUtils.showProgressDialog(mContext, "", "Logging In...");
        wvLogin = (WebView) view.findViewById(R.id.wv_login);
        wvLogin.loadUrl(Constants.LOGIN_URL);
        wvLogin.getSettings().setJavaScriptEnabled(true);
        tvTitle = (TextView) view.findViewById(R.id.tv_activity_title);
        ivBack = (ImageView) view.findViewById(R.id.iv_arrow_back);
        ivBack.setOnClickListener(this);
        wvLogin.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("Login url started", url);
            }

            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
                progressDialog.dismiss();
                // With a LOGIN_URL ending in ".../login.php", only a URL equal to ".../acct.php",
                // compared ignoring case and surrounding spaces, counts as a finished login.
                if (url.trim().equalsIgnoreCase(Constants.LOGIN_URL.replace("login.php", "acct.php"))) {
                    String cookies = CookieManager.getInstance().getCookie(url);
                    Log.d("Cookies", "Login cookies received");
                    // The Library comes back first, so a Library the system re-created has its
                    // list before the login's result reaches it.
                    mContext.onBackPressed();
                    // The cookie string is the task's single argument.
                    new LoginTask(mContext, loginInterface).execute(cookies);
                }

                Log.i("Login url finished ", url);
            }
        });
        setTitle("");
        return view;
    }

    /**
     * Downloads the login page HTML in the background and loads it into the WebView; if
     * NoSuchMethodException is thrown, an empty string is loaded.
     */
    class LoadLoginHtml extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String loginHtml = "";
            try {
                loginHtml = new FFServerBusiness().downloadLoginPageHtml(mContext);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return loginHtml;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            wvLogin.loadData(result, "html/text", null);
        }

    }

    @Override
    public void showBackButton() {
        // Like hideBackButton, requires onCreateView to have run first.
        ivBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackButton() {
        ivBack.setVisibility(View.GONE);
    }

}
