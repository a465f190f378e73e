/*
 * Logs a waiter in by posting the username and password as URL query parameters to the login
 * service on a background AsyncTask. The JSON reply is then parsed on the main thread and the
 * result goes to a GetWaiterInfoListener. Both public methods run the same loop: each attempt
 * sends the stored OAuth token as a header, and if the server answers with the token-expired
 * status and a refresh succeeds, the loop retries with the new token. Network errors are kept in
 * requestError so the failure path can report them instead of a login refusal. The reply's
 * bse_otypes value is copied into the shared MasterDO metadata, and getWaiterInfo also saves it to
 * preferences and sends a version parameter.
 */
package com.selvonia.waiter.networkoperations;

import android.net.Uri;
import android.os.AsyncTask;

import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.listeners.GetWaiterInfoListener;
import com.selvonia.waiter.utils.NoSSLv3SocketFactory;
import com.selvonia.waiter.utils.SharedPrefUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetFullWaiterInfo {
	/**
	 * Reply body stored by doInBackground; because it is a field rather than a local, it keeps its
	 * value between calls on the same object, so a run that stores no body returns whatever an
	 * earlier run left here.
	 */
	String responseBody;
	/** Message of the error that ended the request, if any; reported instead of a login refusal. */
	String requestError;


	/**
	 * Sends no version parameter, and reads the body only when the status is below 299, so any
	 * other status that is not retried leaves responseBody as it was and, if that is null, ends in
	 * the failure path.
	 */
	public void getWaiterTableInfo(final String username,final String password,
			final GetWaiterInfoListener listener) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				// Loops only to retry after a token refresh; every other path leaves through the
				// return below, so a run makes one request plus one more per successful refresh.
				while(true)
				{
					HttpClient httpclient = new DefaultHttpClient();
					// Uri.encode keeps characters such as & or = from splitting the query, e.g.
					// password a&b is sent as a%26b.
					HttpPost httpPost = new HttpPost(AppConstants.MAIN_SERVICE_URL+AppConstants.WAITER_LOGIN+"username="+Uri.encode(username)+"&password="+Uri.encode(password));
				
					//OauthToken
					httpPost.addHeader("oauth_token", SharedPrefUtils.getOauthToken());
					try {
						// Runs before each attempt and replaces the process-wide default socket
						// factory for HttpsURLConnection; its own catch means it throws nothing
						// here.
						useNoSSLv3SocketFactory();
						HttpResponse response = httpclient.execute(httpPost);
						int st=response.getStatusLine().getStatusCode();
						// Statuses up to 298 count as success, e.g. 200 reads the body while 404
						// does not.
						if(st<299)		
							responseBody = EntityUtils.toString(response.getEntity());
						else {
							// Retries only when the status equals the token-expired constant and
							// the refresh reports success; the next iteration builds a fresh
							// request that reads the refreshed token.
							if(st==ServiceMethods.HTTP_TOKEN_EXPIRED && ServiceMethods.getOauthTokenFromRefreshToken()){
								continue;
							}
						}
					} catch (SocketTimeoutException st) {
						// All four specific exceptions are IOException subclasses handled the same
						// way, and they must come before the IOException catch or the code would
						// not compile.
						st.printStackTrace();
						requestError = st.getMessage();
					} catch (ConnectTimeoutException ct) {
						ct.printStackTrace();
						requestError = ct.getMessage();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						requestError = e.getMessage();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						requestError = e.getMessage();
					} catch (IOException e) {
						e.printStackTrace();
						requestError = e.getMessage();
					}catch (Exception e) {
						// Required because useNoSSLv3SocketFactory declares throws Exception; this
						// branch leaves requestError unset, so the failure path falls back to the
						// login-denied message.
						e.printStackTrace();
					}

					return responseBody;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread after doInBackground; a null or empty body goes to the
				// failure branch, which prefers requestError over the fixed login-denied text.
				if(result!=null && !result.equalsIgnoreCase("")){
					try{
						JSONObject jsonObject= new JSONObject(result);


						// A present bse_otypes stores its string in memory, even when empty, and
						// an absent one sets it to null; nothing is saved to preferences here.
						if(jsonObject.has("bse_otypes"))
						{
							AppConstants.getInstance().getMasterDO().metaDataDO.bse_otypes=jsonObject.optString("bse_otypes", "");
						}else{
							AppConstants.getInstance().getMasterDO().metaDataDO.bse_otypes=null;
						}
						if(jsonObject.has("waiter_id"))
						{
							listener.onOperationCompleted(jsonObject.getString("waiter_id"));
						}else{
							// A reply without waiter_id counts as a refusal; if status is missing
							// too, or the body is not JSON, the catch below reports the
							// JSONException message.
							listener.OnOperationFailed(jsonObject.getString("status"));
						}

					}catch (Exception e) {
						e.printStackTrace();
						listener.OnOperationFailed(e.getMessage());
					}
				}else {
					listener.OnOperationFailed(requestError != null ? requestError : "invalid username/password, login denied");
				}

			}
		}.execute();

	}



	/**
	 * Same flow as getWaiterTableInfo plus a version query parameter, which is appended as given
	 * without Uri.encode; this method also reads the body of non-success replies, so a server
	 * status message can reach the listener.
	 */
	public void getWaiterInfo(final String username,final String password,final String ExistingVersionName,
			final GetWaiterInfoListener listener) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				while (true)
				{
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(AppConstants.MAIN_SERVICE_URL+AppConstants.WAITER_LOGIN
							+"username="+Uri.encode(username)+"&password="+Uri.encode(password)+"&version="+ExistingVersionName);

					httpPost.addHeader("oauth_token", SharedPrefUtils.getOauthToken());
					try {
						useNoSSLv3SocketFactory();
						HttpResponse response = httpclient.execute(httpPost);
						int st=response.getStatusLine().getStatusCode();
						if(st<299)		
							responseBody = EntityUtils.toString(response.getEntity());
						else {
							if(st==ServiceMethods.HTTP_TOKEN_EXPIRED && ServiceMethods.getOauthTokenFromRefreshToken()){
								continue;
							}else{
								// Reads the error body so a JSON reply carrying status is reported
								// as the failure reason.
								responseBody = EntityUtils.toString(response.getEntity());
							}
						}
					} catch (SocketTimeoutException st) {
						st.printStackTrace();
						requestError = st.getMessage();
					} catch (ConnectTimeoutException ct) {
						ct.printStackTrace();
						requestError = ct.getMessage();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						requestError = e.getMessage();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						requestError = e.getMessage();
					} catch (IOException e) {
						e.printStackTrace();
						requestError = e.getMessage();
					}catch (Exception e) {
						e.printStackTrace();
					}

					return responseBody;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if(result!=null && !result.equalsIgnoreCase("")){
					try{
						JSONObject jsonObject= new JSONObject(result);

						if(jsonObject.has("bse_otypes"))
						{
							// Keeps preferences and memory in step: a non-empty value goes to
							// both, while an empty or absent value saves an empty string and sets
							// the in-memory copy to null.
							if(!jsonObject.optString("bse_otypes", "").equals("")){
								AppConstants.getInstance().getMasterDO().metaDataDO.bse_otypes=jsonObject.optString("bse_otypes", "");
								SharedPrefUtils.saveBSEOTypes(jsonObject.optString("bse_otypes", ""));
							}else{
								SharedPrefUtils.saveBSEOTypes("");
								AppConstants.getInstance().getMasterDO().metaDataDO.bse_otypes=null;
							}
						}else{
							SharedPrefUtils.saveBSEOTypes("");
							AppConstants.getInstance().getMasterDO().metaDataDO.bse_otypes=null;
						}

						if(jsonObject.has("waiter_id"))
						{
							listener.onOperationCompleted(jsonObject.getString("waiter_id"));
						}else{

							listener.OnOperationFailed(jsonObject.getString("status"));
						}
					}catch (Exception e) {
						e.printStackTrace();
						listener.OnOperationFailed(e.getMessage());
					}
				}else {
					listener.OnOperationFailed(requestError != null ? requestError : "invalid username/password, login denied");
				}

			}
		}.execute();

	}




	/**
	 * Captured once when the class loads, so later changes to the HttpsURLConnection default
	 * verifier do not reach it.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Delegates every hostname check to the verifier captured above.
	 */
	static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return PLATFORM_VERIFIER.verify(hostname, session);
		}
	};
	/**
	 * Builds a TLS SSLContext whose null arguments make init use the platform's default key
	 * managers, trust managers and random source. Its socket factory is wrapped in
	 * NoSSLv3SocketFactory and set as the default for HttpsURLConnection objects created
	 * afterwards. Any exception is printed and swallowed, so none escapes despite the throws
	 * clause.
	 */
	private static void useNoSSLv3SocketFactory() throws Exception {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, null);
			SSLSocketFactory NoSSLv3Factory = new NoSSLv3SocketFactory(sslContext.getSocketFactory());

			HttpsURLConnection.setDefaultSSLSocketFactory(NoSSLv3Factory);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
