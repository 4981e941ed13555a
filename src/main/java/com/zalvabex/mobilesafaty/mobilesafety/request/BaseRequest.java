package com.zalvabex.mobilesafaty.mobilesafety.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.EErrorMessage;
import com.zalvabex.mobilesafaty.mobilesafety.utils.C;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request sent at once through the shared Volley queue (not stored as a task). The answer goes
 * through the same envelope as SyncBaseRequest's: {"code":0,"data":...} reaches onResponse on the
 * main thread, {"code":N,"error":...} and failures are posted as ErrorEvent for this class.
 */
public abstract class BaseRequest extends Request<JSONObject> {
    private static final String TAG = BaseRequest.class.getSimpleName();
    private static final int TIMEOUT_MS = 15000;

    private static RequestQueue sQueue;

    /**
     * For own servers pPath is appended to C.API_ENDPOINT; otherwise it is the whole URL.
     */
    public BaseRequest(int pMethod, String pPath, boolean pOwnServer) {
        super(pMethod, pOwnServer ? C.API_ENDPOINT + pPath : pPath, null);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, getRetry(), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setShouldCache(false);
    }

    public static synchronized RequestQueue getQueue() {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(App.getContext());
        }
        return sQueue;
    }

    /**
     * Cancels every request still waiting in the queue.
     */
    public static void cleanQueue(RequestQueue pQueue) {
        pQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> pRequest) {
                return true;
            }
        });
    }

    /**
     * How many times a failed send is repeated
     */
    protected int getRetry() {
        return DefaultRetryPolicy.DEFAULT_MAX_RETRIES;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("uuid", Settings.get().getUniqueId());
        return headers;
    }

    protected JSONObject getJSONBody() throws JSONException {
        return new JSONObject();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            return getJSONBody().toString().getBytes("utf-8");
        } catch (JSONException | UnsupportedEncodingException pE) {
            log.et(TAG, pE);
            return null;
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse pResponse) {
        try {
            String text = new String(pResponse.data, HttpHeaderParser.parseCharset(pResponse.headers, "utf-8"));
            log.dt(TAG, "Response: url >>> %s, data : %s", getUrl(), text);
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(pResponse));
        } catch (UnsupportedEncodingException | JSONException pE) {
            return Response.error(new ParseError(pE));
        }
    }

    @Override
    protected void deliverResponse(JSONObject pResponse) {
        Realm realm = Realm.getDefaultInstance();
        try {
            if (pResponse.has("code") && pResponse.optInt("code", 1) > 0) {
                EErrorMessage error = EErrorMessage.getByStatusCode(pResponse.getInt("code"));
                if (EErrorMessage.ACCOUNT_NOT_EXISTS == error) {
                    U.signOut(realm);
                }
                log.et(TAG, pResponse.optString("error"));
                U.postError(getClass(), error);
            } else if (pResponse.has("data")) {
                Object data = U.jsonIsNull(pResponse, "data") ? new JSONObject() : pResponse.get("data");
                onResponse(data instanceof JSONObject ? (JSONObject) data : new JSONObject().put("data", data), realm);
            } else {
                U.postError(getClass(), EErrorMessage.JSON_FORMAT_ERROR);
            }
        } catch (JSONException pE) {
            log.et(TAG, pE);
            U.postError(getClass(), EErrorMessage.JSON_PARSE_ERROR);
        } finally {
            realm.close();
        }
    }

    @Override
    public void deliverError(VolleyError pError) {
        log.et(TAG, pError);
        EErrorMessage error;
        if (pError instanceof ParseError) {
            error = EErrorMessage.JSON_PARSE_ERROR;
        } else if (pError.networkResponse != null) {
            error = EErrorMessage.getByStatusCode(pError.networkResponse.statusCode);
        } else {
            error = EErrorMessage.IO_ERROR;
        }
        U.postError(getClass(), error);
    }

    /**
     * The "data" of a successful answer, on the main thread
     */
    protected abstract void onResponse(JSONObject response, Realm pRealm) throws JSONException;
}
