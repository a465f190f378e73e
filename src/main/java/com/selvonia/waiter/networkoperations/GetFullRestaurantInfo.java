/*
 * Logs a waiter in and loads the restaurant list by posting the email and password as JSON to the
 * restaurant-info endpoint on an AsyncTask, then parsing the reply on the UI thread. The
 * background step turns the HTTP body, from either the success or the error stream, into a JSON
 * string or null, and leaves some I/O error messages in requestError for onPostExecute to read.
 * onPostExecute stores the user id and tokens through SharedPrefUtils, builds RestaurantsDO
 * entries into metaDataDO, shares them with the app-wide master object and reports to the
 * listener. HTTPS requests first replace the process-wide default SSL socket factory.
 */
package com.selvonia.waiter.networkoperations;

import android.os.AsyncTask;
import android.util.Log;

import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.listeners.GetFullRestaurantInfoListener;
import com.selvonia.waiter.objects.MasterDO;
import com.selvonia.waiter.objects.MetaDataDO;
import com.selvonia.waiter.objects.RestaurantsDO;
import com.selvonia.waiter.utils.LogUtils;
import com.selvonia.waiter.utils.NoSSLv3SocketFactory;
import com.selvonia.waiter.utils.SharedPrefUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetFullRestaurantInfo
 *
 */
public class GetFullRestaurantInfo {
    String responseBody;
    /** Message of the I/O error that ended the request, if any; reported instead of a login refusal. */
    String requestError;
    MasterDO masterDO = new MasterDO();
    /**
     * Rebuilt on every parsed response in onPostExecute; its restaurant Vector is the one handed
     * to the app-wide master object.
     */
    private MetaDataDO metaDataDO;

    /**
     * Installs a NoSSLv3SocketFactory, wrapping a TLS context with default key managers, trust
     * managers and randomness, as the default for every later HttpsURLConnection in the process.
     * Errors are printed and swallowed, so the previous default stays in place and the caller
     * carries on.
     */
    private static void useNoSSLv3SocketFactory() throws Exception {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, null);
            SSLSocketFactory NoSSLv3Factory = new NoSSLv3SocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultSSLSocketFactory(NoSSLv3Factory);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // delegates to the platform's default hostname check
    final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Returns at once; the listener is called later on the UI thread with the oauth_token on
     * success or a message on failure. As an AsyncTask it has to be started from the main thread.
     */
    public void getFullInfo(final String username, final String password, final GetFullRestaurantInfoListener listener) {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                String response = "";
                String responseStr = null;

                // org.json drops a key whose value is null, so a null username or password is
                // simply missing from the body.
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("email", username);
                    jsonBody.put("password", password);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                String body = jsonBody.toString();
                try {

                    // rest_id comes from stored preferences; no '?' or '&' is added here, so the
                    // separator has to come from the constant path.
                    URL url = new URL(AppConstants.MAIN_SERVICE_URL + AppConstants.GET_RESTAURANT_INFO_URL + "rest_id=" + SharedPrefUtils.getRestaurantId());

                    HttpURLConnection conn;
                    // Only HTTPS connections get the custom socket factory and the hostname
                    // verifier; plain HTTP uses the connection as opened.
                    if (url.getProtocol().toLowerCase().equals("https")) {
                        useNoSSLv3SocketFactory();
                        SSLContext sc = SSLContext.getInstance("TLS");
                        sc.init(null, null, null);
                        HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3SocketFactory(sc.getSocketFactory()));
                        HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                        https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
                        conn = https;
                    } else {
                        conn = (HttpURLConnection) url.openConnection();
                    }

                    conn.setDoInput(true);

                    conn.setReadTimeout(AppConstants.TIMEOUT_READ_MILLIS);
                    // Sends the token stored from an earlier login; the reply to this request may
                    // replace it in onPostExecute.
                    conn.setRequestProperty("oauth_token", SharedPrefUtils.getOauthToken());
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Both timeouts surface as SocketTimeoutException, whose message ends up in
                    // requestError.
                    conn.setConnectTimeout(AppConstants.TIMEOUT_CONNECT_MILLIS);

                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    // Opening the output stream already connects and writes the JSON body, so the
                    // connect() call after it is ignored by HttpURLConnection.
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(body);
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();

                    // Any status other than 200, even another 2xx code, takes the error-stream
                    // branch.
                    int status = conn.getResponseCode();
                    JSONObject jsonObject = null;
                    if (status == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String inputLine;
                        // readLine strips line breaks, so the lines are joined with none; a JSON
                        // body still parses the same.
                        while ((inputLine = br.readLine()) != null) {
                            response += inputLine;
                        }

                    } else {

                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                        String inputLine;
                        while ((inputLine = br.readLine()) != null) {
                            response += inputLine;
                        }
                        try {
                            jsonObject = new JSONObject(response);
                            jsonObject.put("status_code", status + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("isDeleteAll LOG", response);
                    }

                    try {
                        // Whichever stream was read, the body becomes the result only if it parses
                        // as a JSON object; otherwise responseStr stays null and the login is
                        // reported as denied. A JSON error body therefore still reaches
                        // onPostExecute.
                        jsonObject = new JSONObject(response);

                        if (jsonObject != null) {
                            responseStr = jsonObject.toString();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (ConnectTimeoutException cte) {
                    cte.printStackTrace();
                    requestError = cte.getMessage();
                } catch (UnsupportedEncodingException e) {
                    // Unlike the I/O catches, this and the protocol-error catch leave requestError
                    // unset, so the listener gets the generic login-denied message.
                    e.printStackTrace();
                } catch (SocketTimeoutException ste) {
                    // Caught ahead of IOException, of which it is a subclass, but likewise records
                    // its message.
                    requestError = ste.getMessage();
                } catch (ClientProtocolException cpe) {
                    // Log exception
                    cpe.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    requestError = ex.getMessage();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returns null after any exception; an I/O error also leaves its message in
                // requestError.
                return responseStr;
            }

            // Runs on the UI thread after doInBackground, so listener callbacks and preference
            // writes happen there.
            @Override
            protected void onPostExecute(String result) {
                // Both null and empty results count as a failed login; an I/O error is reported as
                // itself.
                if (result != null && !result.equalsIgnoreCase("")) {
                    try {
                        JSONObject jsonItem = new JSONObject(result);
                        metaDataDO = new MetaDataDO();
                        // optInt yields 0 when user_id is absent or not numeric, so the saved
                        // login name is then "0".
                        SharedPrefUtils.saveLoginName("" + jsonItem.optInt("user_id"));
                        // Tokens are saved before the success check; a missing token keeps the
                        // stored one.
                        SharedPrefUtils.saveOauthToken(jsonItem.optString("oauth_token", SharedPrefUtils.getOauthToken()));
                        SharedPrefUtils.saveRefreshToken(jsonItem.optString("refresh_token", SharedPrefUtils.getRefreshToken()));

                        // Without a restaurants array, neither metaDataDO's list nor the master
                        // object is touched, and success still depends only on oauth_token below.
                        if (jsonItem.has("restaurants")) {
                            JSONArray RestArray = jsonItem.getJSONArray("restaurants");
                            Vector<RestaurantsDO> vecRestaurantsDO = new Vector<>();
                            for (int i = 0; i < RestArray.length(); i++) {
                                RestaurantsDO restDo = new RestaurantsDO();
                                JSONObject RestObj = RestArray.getJSONObject(i);
                                // Missing fields fall back to 0 and an empty name rather than
                                // failing the whole parse.
                                restDo.RestID = RestObj.optLong("rest_id", 0);
                                restDo.RestName = RestObj.optString("name", "");
                                // DEBUG_LOG is overwritten per restaurant, so the last entry
                                // decides: flags [1, 0] leave logging off, [0, 1] turn it on.
                                int waiter_debug = RestObj.optInt("waiter_debug", 0);
                                if (waiter_debug == 1) {
                                    LogUtils.DEBUG_LOG = true;
                                } else {
                                    LogUtils.DEBUG_LOG = false;
                                }
                                vecRestaurantsDO.add(restDo);
                            }
                            metaDataDO.vecRestaurantsDo = vecRestaurantsDO;
                            // Fills in "disable" only when no config is stored yet, so a value
                            // saved earlier is kept.
                            if (SharedPrefUtils.getQSRconfig().equalsIgnoreCase("") || SharedPrefUtils.getQSRconfig().equalsIgnoreCase(null)){
                                SharedPrefUtils.saveQSRconfig("disable");
                            }

                            // Shares the same Vector reference, not a copy, so later changes
                            // through either object are seen by both.
                            AppConstants.getInstance().getMasterDO().metaDataDO.vecRestaurantsDo = metaDataDO.vecRestaurantsDo;
                        }
                        // Success is decided by the presence of oauth_token, not by the HTTP
                        // status. When it is absent and status is missing too, getString throws
                        // and the catch reports the exception message instead.
                        if (jsonItem.has("oauth_token")) {
                            listener.onOperationCompleted(jsonItem.getString("oauth_token"));
                        } else {
                            listener.OnOperationFailed(jsonItem.getString("status"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.OnOperationFailed(e.getMessage());
                    }

                } else {
                    listener.OnOperationFailed(requestError != null ? requestError : "invalid username/password, login denied");
                }
            }

        }.execute();
    }
}
