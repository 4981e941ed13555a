/*
 * Runs one HTTP exchange for a stored request task and hands the result to subclass callbacks.
 * sendRequest() opens the default Realm and asks isValid() and prepare(). It then builds the URL
 * and headers from the RequestParams that the constructor got from getRequestParams(), and writes
 * either a multipart body or a JSON body. On a 2xx or 3xx status the body is read and routed to
 * the onResponse overloads; own-server JSON is first unwrapped by deliverResponse(). Failures are
 * passed to parseCustomErrors(). The multipart writer and boundary are instance state, valid only
 * while an OWN_MULTIPART body is being written, and setRequestTask() must be called before
 * sendRequest().
 */
package com.zalvabex.mobilesafaty.mobilesafety.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvabex.mobilesafaty.mobilesafety.EErrorMessage;
import com.zalvabex.mobilesafaty.mobilesafety.entity.TaskState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.RequestTask;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.RequestTaskHelper;
import com.zalvabex.mobilesafaty.mobilesafety.utils.C;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class SyncBaseRequest {
    private static final String TAG = SyncBaseRequest.class.getSimpleName();
    protected static final String PROTOCOL_CHARSET = "utf-8";
    private static final String LINE_FEED = "\r\n";
    /**
     * Identifier string handed to every subclass hook (isValid, prepare, getJSONBody, getFile) for
     * this request.
     */
    private
    @NonNull
    String mIdParams;
    /**
     * Numeric id given at construction and exposed to subclasses through getId().
     */
    private long mId;
    private
    @NonNull
    final RequestParams mRequestParams;
    /**
     * Body built for the latest send; getJSONRequest never yields null, so it is non-null once a
     * send has reached that step.
     */
    private @Nullable JSONObject mRequestBody;
    private @Nullable RequestTask mRequestTask;
    /**
     * Full URL of the latest send, kept so later response and error logging can name it.
     */
    private @Nullable String mSavedUrl;
    /**
     * Header map; it starts with the uuid entry, and updateHeaders() can change it before each
     * send. Being a field, such changes carry over to later sends on the same instance.
     */
    private Map<String, String> mParams;
    /**
     * Multipart boundary; set only in the OWN_MULTIPART branch and read by addFormField and
     * addFilePart.
     */
    private String mBoundary;
    /**
     * Writer over the connection output used for multipart text; it is null outside an
     * OWN_MULTIPART send, so the add* methods work only during one.
     */
    private PrintWriter mPrintWriter;
    /**
     * Last HTTP status, 0 until a response code has been read.
     */
    private int mStatusCode;

    public SyncBaseRequest(@NonNull String pIdParams, @NonNull Realm pRealm, long pId) {
        super();
        mIdParams = pIdParams;
        mId = pId;
        // getRequestParams is abstract and is called here, so a subclass builds its URL, method
        // and server type from the id and Realm at construction time.
        mRequestParams = getRequestParams(pIdParams, pRealm);
        mParams = getHeaders();
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        log.dt(TAG, "Headers >>>>> %s", mParams.toString());
    }

    protected long getId() {
        return mId;
    }

    /**
     * Creating the headers for the HTTP request
     */
    private Map<String, String> getHeaders() {
        // Every request carries a uuid header whose value comes from Settings; subclasses can add
        // to or replace it in updateHeaders.
        Map<String, String> headers = new HashMap<>();
        headers.put("uuid", Settings.get().getUniqueId());
       return headers;
    }

    /**
     * Callback which get response headers
     */
    protected void responseHeaders(Map<String, List<String>> pListMap) {}

    @NonNull
    public TaskState sendRequest() {
        Realm realm = Realm.getDefaultInstance();
        // Idle is the default, so an invalid task or any thrown exception, including a null
        // request task, leaves the task Idle rather than Removed.
        TaskState state = TaskState.Idle;
        try {
            // getRequestTask() must be non-null here; if it is null the exception is caught below
            // and Idle is returned.
            String taskName = String.format("%s >>> %s", getRequestTask().getTaskClass(), getRequestTask().getTaskParams());
            if (isValid(realm, mIdParams)) {
                prepare(realm, new RequestTaskHelper(realm), mIdParams);
                boolean success = sendRequest(realm);
                log.dt(TAG, "Task valid: %s", taskName);
                // A successful exchange maps to Removed; a failed one maps to Idle.
                state = success ? TaskState.Removed : TaskState.Idle;
            } else {
                log.dt(TAG, "Task not valid: %s", taskName);
            }
        } catch (Exception pE) {
            log.et(TAG, pE.getLocalizedMessage());
        } finally {
            // The Realm opened above is closed on every path, and the same instance is passed to
            // all callbacks, so callbacks must not keep Realm objects past this call.
            if (null != realm) {
                realm.close();
            }
        }
        return state;
    }

    protected void prepare(Realm pRealm, RequestTaskHelper requestTaskHelper, String pIdParams) {
    }

    private boolean sendRequest(Realm pRealm) {
        boolean result;
        try {
            String urlStr = "";
            // Own-server URLs are relative and get C.API_ENDPOINT prepended, while OTHERS must
            // supply a complete URL. For example, "user/list" becomes C.API_ENDPOINT +
            // "user/list".
            switch (mRequestParams.mServerType) {
                case OWN_MULTIPART:
                case OWN_MAIN:
                    urlStr = C.API_ENDPOINT + mRequestParams.getUrl();
                    break;
                case OTHERS:
                    urlStr = mRequestParams.getUrl();
                    break;
            }
            mSavedUrl = urlStr;
            URL url = new URL(urlStr);
            HttpURLConnection urlConnection;
            // The scheme test picks the HTTPS connection type, which also lets the TLS socket
            // factory be installed; any URL not starting with "https" uses a plain connection.
            if (urlStr.startsWith("https")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(new TLSSocketFactory());
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            // Redirects are followed only when U.isDebugRequest() returns true.
            urlConnection.setInstanceFollowRedirects(U.isDebugRequest());
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // Output is enabled only for POST, matching the later body writes, which are skipped
            // for GET.
            urlConnection.setDoOutput(mRequestParams.getMethod() == Method.POST);

            urlConnection.setRequestMethod(mRequestParams.getMethod().getMethod());
            // updateHeaders runs before the map is copied onto the connection, so its additions
            // and removals take effect on this request.
            updateHeaders(mParams);
            for (String key : mParams.keySet()) {
                urlConnection.setRequestProperty(key, mParams.get(key));
            }

            // The body is built for every method, GET included; foreign servers always get an
            // empty object without getJSONBody being consulted.
            mRequestBody = getJSONRequest(pRealm, mIdParams);
            if (mRequestBody != null) {
                log.dt(TAG, String.format("Request: url >>> %s, data : %s", urlStr.replace("%", "%%"), mRequestBody.toString()));
            }

            switch (mRequestParams.mServerType) {
                case OWN_MULTIPART: {
                    // The boundary is the current millisecond count as text, for example
                    // "1234567890123", and each part starts with "--" followed by it.
                    mBoundary = String.valueOf(System.currentTimeMillis());
                    urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);

                    // Autoflush is on, and the writer wraps the same stream that addFilePart
                    // writes raw bytes to, so text must be flushed before any bytes go out.
                    mPrintWriter = new PrintWriter(new OutputStreamWriter(urlConnection.getOutputStream(), PROTOCOL_CHARSET), true);
                    Map<String, String> map = new HashMap<>();
                    // Subclass text fields are written first, each as its own form-data part, in
                    // the HashMap's iteration order.
                    addStringFields(map);
                    for (String key : map.keySet()) {
                        addFormField(key, map.get(key));
                    }

                    // At most one file part is sent; a File takes precedence, and byte content is
                    // used only when getFile returns null.
                    File file = getFile(mIdParams);
                    FileFromBytes fileBytes = getFileFromBytes();
                    if (file != null) {
                        addFilePart(urlConnection.getOutputStream(), file);
                    } else if (fileBytes != null) {
                        addFilePart(urlConnection.getOutputStream(), fileBytes);
                    }

                    // After the last part, an extra CRLF and the closing "--boundary--" delimiter
                    // end the multipart body.
                    mPrintWriter.append(LINE_FEED).flush();
                    mPrintWriter.append("--" + mBoundary + "--").append(LINE_FEED);
                    // Closing the writer also closes the connection output stream, which ends the
                    // body before the response is read.
                    mPrintWriter.close();
                    break;
                }
                case OWN_MAIN:
                case OTHERS:
                    // Method has only POST and GET, so this branch writes the JSON body for POST
                    // requests only.
                    if (!mRequestParams.getMethod().equals(Method.GET)) {
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                        wr.write(mRequestBody.toString());
                        wr.flush();
                    }
                    break;
            }

            urlConnection.connect();
            mStatusCode = urlConnection.getResponseCode();
            // Integer division groups statuses by class. For example, 304/100 is 3 and counts as
            // success, while 404/100 is 4 and takes the error path with an empty data object.
            if (mStatusCode / 100 != 2 && mStatusCode / 100 != 3) {
                log.et(TAG, String.format("Response status: %s %d", mSavedUrl.replaceAll("%", "%%"), mStatusCode));
                U.postError(getClass(), EErrorMessage.getByStatusCode(mStatusCode));
                parseCustomErrors(EErrorMessage.getByStatusCode(mStatusCode), EErrorMessage.IO_ERROR.name(), new JSONObject());
                result = false;
            } else {
                // Content type chooses the reader; result becomes true only when the chosen parser
                // returns without throwing.
                switch (mRequestParams.getContentType()) {
                    case JSON:
                        parseTypeJSON(pRealm, urlConnection);
                        break;
                    case BYTE_ARRAY:
                        parseByteArray(pRealm, urlConnection);
                        break;
                }
                result = true;
            }
        } catch (ProtocolException pE) {
            log.e(TAG, pE);
            U.postError(getClass(), EErrorMessage.REQUEST_PROTOCOL_NOT_VALID);
            parseCustomErrors(EErrorMessage.REQUEST_PROTOCOL_NOT_VALID, EErrorMessage.REQUEST_PROTOCOL_NOT_VALID.name(), new JSONObject());

            result = false;
        } catch (IOException pE) {
            log.e(TAG, pE);
            U.postError(getClass(), EErrorMessage.IO_ERROR);
            parseCustomErrors(EErrorMessage.IO_ERROR, EErrorMessage.IO_ERROR.name(), new JSONObject());

            result = false;
        } catch (JSONException pE) {
            log.e(TAG, pE);
            U.postError(getClass(), EErrorMessage.JSON_PARSE_ERROR);
            parseCustomErrors(EErrorMessage.JSON_PARSE_ERROR, EErrorMessage.JSON_PARSE_ERROR.name(), new JSONObject());

            result = false;
        } catch (Exception pE) {
            log.e(TAG, pE);
            U.postError(getClass(), EErrorMessage.ERROR_UNDEFINED);
            parseCustomErrors(EErrorMessage.ERROR_UNDEFINED, EErrorMessage.ERROR_UNDEFINED.name(), new JSONObject());
            result = false;
        }
        return result;
    }

    /**
     * Callback to change the request headers before sending
     */
    protected void updateHeaders(Map<String, String> pParams) {}

    /**
     * Callback which fills the string fields for a multipart request
     */
    protected void addStringFields(Map<String, String> pFields) {}


	/*
     * Get {@link File} for upload file
	 */

    @Nullable
    protected File getFile(String mIdParams) {
        // Default supplies no file, so a multipart request has no file part unless a subclass
        // overrides this or getFileFromBytes.
        return null;
    }

	/*
     * Get {@link FileFromBytes} for upload file
	 */

    @Nullable
    protected FileFromBytes getFileFromBytes() {
        // Consulted only when getFile returned null.
        return null;
    }

    /**
     * Writes one text part: delimiter, disposition with the field name, UTF-8 text/plain type,
     * blank line, value. This needs mPrintWriter and mBoundary from an OWN_MULTIPART send in
     * progress.
     */
    public void addFormField(String pKey, String value) {
        mPrintWriter.append("--" + mBoundary).append(LINE_FEED);
        mPrintWriter.append("Content-Disposition: form-data; name=\"" + pKey + "\"").append(LINE_FEED);
        mPrintWriter.append("Content-Type: text/plain; charset=" + PROTOCOL_CHARSET).append(LINE_FEED);
        mPrintWriter.append(LINE_FEED);
        mPrintWriter.append(value).append(LINE_FEED);
        mPrintWriter.flush();
    }

    /**
     * The part headers go through the writer and the file content goes straight to wr, so the
     * headers are flushed first to keep the bytes in order.
     */
    public void addFilePart(OutputStream wr, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        mPrintWriter.append("--" + mBoundary).append(LINE_FEED);
        mPrintWriter.append(
                "Content-Disposition: form-data; name=\"file\"; filename=\""
                        + fileName + "\"")
                .append(LINE_FEED);
        mPrintWriter.append(
                "Content-Type: "
                        + HttpURLConnection.guessContentTypeFromName(fileName))
                .append(LINE_FEED);
        mPrintWriter.append("Content-Transfer-Encoding: binary").append(
                LINE_FEED);
        mPrintWriter.append(LINE_FEED);
        mPrintWriter.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            // Copies in 4096-byte chunks; a 10000-byte file is written as 4096, 4096 and 1808
            // bytes.
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                wr.write(buffer, 0, bytesRead);
            }
            wr.flush();
        } finally {
            inputStream.close();
        }

        // Trailing CRLF ends this part before the next delimiter or the closing one.
        mPrintWriter.append(LINE_FEED);
        mPrintWriter.flush();
    }

    /**
     * Same layout as the File variant, but the content comes from memory and the Content-Type
     * comes from the given EMimeType.
     */
    public void addFilePart(OutputStream wr, FileFromBytes uploadFile) throws IOException {
        mPrintWriter.append("--" + mBoundary).append(LINE_FEED);
        mPrintWriter.append(
                "Content-Disposition: form-data; name=\"file\"; filename=\""
                        + uploadFile.getFileName() + "\"")
                .append(LINE_FEED);
        mPrintWriter.append(
                "Content-Type: "
                        + (uploadFile.getMimeType() == null ? null : uploadFile.getMimeType().getMimeType()))
                .append(LINE_FEED);
        mPrintWriter.append("Content-Transfer-Encoding: binary").append(
                LINE_FEED);
        mPrintWriter.append(LINE_FEED);
        mPrintWriter.flush();

        ByteArrayInputStream inputStream = new ByteArrayInputStream(uploadFile.getBytes());
        byte[] buffer = new byte[4096];
        int bytesRead = -1;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            wr.write(buffer, 0, bytesRead);
        }
        wr.flush();
        inputStream.close();

        mPrintWriter.append(LINE_FEED);
        mPrintWriter.flush();
    }

    private void parseByteArray(Realm pRealm, HttpURLConnection pUrlConnection) throws IOException, JSONException {
        byte[] bytes = U.bytesFromInputStream(pUrlConnection.getInputStream());
        // Task state is held as an int, so it is compared with the Removed ordinal. The body is
        // still read in full, but the callback is skipped for a task already marked Removed.
        if (getRequestTask().getState() != TaskState.Removed.ordinal()) {
            onResponse(bytes, pRealm);
        }
    }


    private void parseTypeJSON(Realm pRealm, HttpURLConnection pUrlConnection) throws IOException, JSONException, ParseException {
        // Reads line by line as UTF-8 and appends "\n" after each line, so CRLF endings become LF
        // and a non-empty response always ends with a newline.
        BufferedReader br = new BufferedReader(new InputStreamReader(pUrlConnection.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
        }
        br.close();
        String response = sb.toString();
        log.dt(TAG, String.format("Response: url >>> %s, data : %s", mSavedUrl.replaceAll("%", "%%"), response));
        // Same Removed check as the byte path; the response is logged even when it is then
        // dropped.
        if (getRequestTask().getState() != TaskState.Removed.ordinal()) {
            parseNetworkResponse(pRealm, response, pUrlConnection.getHeaderFields());
        }
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Parse server json response (String)
     */
    protected final void parseNetworkResponse(Realm pRealm, String pResponse, Map<String, List<String>> pResponseHeaders) throws JSONException, ParseException {
        // Headers reach the subclass before any body callback runs.
        responseHeaders(pResponseHeaders);
        log.dt(TAG, "Full Response: %s", pResponse);
        if (!mRequestParams.isOwnServers()) {
            // For foreign servers, the first token decides the shape; a top-level value that is
            // neither an object nor an array reaches no callback.
            Object json = new JSONTokener(pResponse).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(pResponse);
                onResponse(jsonObject, pRealm);
            } else if (json instanceof JSONArray) {
                JSONArray jsonArr = new JSONArray(pResponse);
                onResponse(jsonArr, pRealm);
            }
        } else {
            // Own servers first offer the raw string; only when that callback returns false is the
            // text parsed as the code/data envelope.
            if (!onResponse(pResponse, pRealm)) {
                JSONObject jsonObject = new JSONObject(pResponse);
                deliverResponse(pRealm, jsonObject);
            }
        }
    }

    protected final void deliverResponse(Realm realm, JSONObject response) throws JSONException, ParseException {
        // Error means a "code" key whose value reads as a positive int. The default of 1 sends a
        // non-numeric code such as "x" here too; getInt then throws and it is reported as
        // JSON_PARSE_ERROR. {"code":0,"data":{}} takes the success branch.
        if (response.has("code") && (response.optInt("code", 1) > 0)) {
            try {
                log.dt(TAG, String.format("ResponseError %s with error %s", mSavedUrl.replaceAll("%", "%%"), response.toString()));
                EErrorMessage error = EErrorMessage.getByStatusCode(response.getInt("code"));
                // An ACCOUNT_NOT_EXISTS code triggers U.signOut on this Realm before the error is
                // passed on.
                if(EErrorMessage.ACCOUNT_NOT_EXISTS == error){
                    U.signOut(realm);
                }
                // The default error reporting runs only when the subclass does not claim the error
                // by returning true.
                if (!parseCustomErrors(error, response.optString("error"), response.optJSONObject("data"))) {
                    log.et(TAG, response.optString("error"));
                    U.postError(getClass(), error);
                }
            } catch (JSONException e) {
                log.e(String.format("responce whit error %s", e.getLocalizedMessage()));
                U.postError(getClass(), EErrorMessage.JSON_PARSE_ERROR);

                parseCustomErrors(EErrorMessage.JSON_PARSE_ERROR, EErrorMessage.JSON_PARSE_ERROR.name(), response);

            }
        } else {
            try {
                // Unwraps "data". JSON null becomes an empty object, and objects and arrays go to
                // their overloads. Any other value is rewrapped, so {"data":5} calls onResponse
                // with {"data":5}.
                if (response.has("data")) {
                    Object data;
                    if (U.jsonIsNull(response, "data")) {
                        data = new JSONObject();
                    } else {
                        data = response.get("data");
                    }
                    if (data instanceof JSONObject) {
                        onResponse((JSONObject) data, realm);
                    } else if (data instanceof JSONArray) {
                        onResponse((JSONArray) data, realm);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("data", data);
                        onResponse(jsonObject, realm);
                    }
                    log.dt(TAG, "Response Data: %s", data.toString());
                } else {
                    // A success envelope without "data" is treated as a format error.
                    log.e(String.format("JSON no data teg"));
                    U.postError(getClass(), EErrorMessage.JSON_FORMAT_ERROR);
                    parseCustomErrors(EErrorMessage.JSON_FORMAT_ERROR, EErrorMessage.JSON_FORMAT_ERROR.name(), response);
                }
            } catch (JSONException e) {
                U.postError(getClass(), EErrorMessage.JSON_PARSE_ERROR);
                log.e(String.format("responce whit error %s", (e == null ? "" : e.getLocalizedMessage())));
                parseCustomErrors(EErrorMessage.JSON_PARSE_ERROR, EErrorMessage.JSON_PARSE_ERROR.name(), response);
            }
        }
    }

    /**
     * Replace null or empty String to ""
     */
    protected String nn(String pString) {
        // TextUtils.isEmpty treats both null and "" as empty, so the result is never null.
        return (TextUtils.isEmpty(pString) ? "" : pString);
    }

    protected String nnDate(Date pDate, String pPattern) {
        if (pDate == null) {
            return "";
        } else {
            // A new formatter is made on each call in the default locale, so no SimpleDateFormat
            // instance is shared between calls.
            SimpleDateFormat sdf = new SimpleDateFormat(pPattern);
            return sdf.format(pDate);
        }
    }

    /**
     * Callback which gets request errors
     *
     * @return true if the error was handled
     */
    protected boolean parseCustomErrors(EErrorMessage error, String pMessage, JSONObject pData) {
        // Default handles nothing; deliverResponse then logs and posts the error itself, while the
        // transport-error paths in sendRequest ignore the return value.
        return false;
    }

    /**
     * Create request JSONObject
     *
     * @return JSONObject which contains all parameters, or an empty JSONObject for foreign servers
     * or when there is no body
     */
    private JSONObject getJSONRequest(Realm realm, String pIdParams) throws JSONException, UnsupportedEncodingException {
        JSONObject dataJSON;
        // Foreign servers always get an empty object; for own servers a null from getJSONBody is
        // also replaced, so callers never see null.
        if (!mRequestParams.isOwnServers()) {
            dataJSON = new JSONObject();
        } else {
            dataJSON = getJSONBody(realm, pIdParams);
            if (null == dataJSON) {
                dataJSON = new JSONObject();
            }
            log.dt(TAG, "Input Data: %s", (dataJSON == null ? "null" : dataJSON.toString()));
        }
        return dataJSON;
    }

    /**
     * Callback which get string response, not method with JSONObject and JSONArray
     *
     * @return true if used
     */
    protected boolean onResponse(String response, Realm pRealm) {
        // Return true to consume the raw own-server body and skip envelope parsing in
        // deliverResponse.
        return false;
    }

    /**
     * Callback which get JSONObject response after parsing request
     */
    protected void onResponse(JSONObject response, Realm pRealm) throws JSONException, ParseException {
    }

    /**
     * Callback which get JSONArray response after parsing request
     */
    protected void onResponse(JSONArray response, Realm pRealm) throws JSONException {
    }

    /**
     * Callback which get byte array from server.
     */
    protected void onResponse(byte[] pBytes, Realm pRealm) {
    }

    /**
     * Return the POJO Request Task
     */
    @Nullable
    public RequestTask getRequestTask() {
        return mRequestTask;
    }

    public void setRequestTask(@NonNull RequestTask pRequestTask) {
        mRequestTask = pRequestTask;
    }

    /**
     * Removes the stored task of this request class with the given params
     */
    protected void removeThis(Realm pRealm, String pParams) {
        // Removal is keyed by the concrete subclass and the given params, so it affects tasks
        // created for this request type only.
        new RequestTaskHelper(pRealm).removeInTransaction(getClass(), pParams, 0L);
    }

    /**
     * Called from the constructor, before the subclass constructor body has run.
     */
    protected abstract RequestParams getRequestParams(String pIdParams, Realm pRealm);

    protected
    @NonNull
    abstract JSONObject getJSONBody(Realm pRealm, String pIdParams) throws JSONException, UnsupportedEncodingException;

    /**
     * Returning false skips the exchange entirely and leaves the task Idle.
     */
    protected abstract boolean isValid(Realm pRealm, String pIdParams);

    /**
     * Non-static inner class, so instances are created through an enclosing request, typically in
     * getRequestParams.
     */
    public class RequestParams {

        private
        @NonNull
        ServerType mServerType;
        private
        @NonNull
        Method mMethod;
        private
        @NonNull
        String mUrl;
        private @NonNull ContentType mContentType;

        public RequestParams(@NonNull Method pMethod, @NonNull String pUrl, boolean pIsOwnServer) {
            this(pMethod, pUrl, pIsOwnServer, ContentType.JSON);
        }

        public RequestParams(@NonNull Method pMethod, @NonNull String pUrl, boolean pIsOwnServer, @NonNull ContentType pContentType) {
            // The boolean maps true to OWN_MAIN and false to OTHERS; OWN_MULTIPART is reachable
            // only through the ServerType constructors.
            this(pMethod, pUrl, pIsOwnServer ? ServerType.OWN_MAIN : ServerType.OTHERS, pContentType);
        }

        public RequestParams(@NonNull Method pMethod, @NonNull String pUrl, @NonNull ServerType pServerType) {
            // Content type defaults to JSON when it is not given.
            this(pMethod, pUrl, pServerType, ContentType.JSON);
        }

        public RequestParams(@NonNull Method pMethod, @NonNull String pUrl, @NonNull ServerType pServerType, @NonNull ContentType pContentType) {
            mServerType = pServerType;
            mMethod = pMethod;
            mUrl = pUrl;
            mContentType = pContentType;
        }

        public boolean isOwnServers() {
            // Both own types get the endpoint prefix, a JSON body from getJSONBody and envelope
            // unwrapping of responses.
            return mServerType == ServerType.OWN_MAIN || mServerType == ServerType.OWN_MULTIPART;
        }

        public
        @NonNull
        Method getMethod() {
            return mMethod;
        }

        public
        @NonNull
        String getUrl() {
            return mUrl;
        }

        public @NonNull ContentType getContentType() {
            return mContentType;
        }


    }

    /**
     * Enumeration what type as request need create or the server is own
     */
    public enum ServerType {
        /**
         * Controls three things in one value: the URL prefix, the body encoding (multipart only
         * for OWN_MULTIPART) and whether responses are unwrapped.
         */
        OWN_MAIN, OWN_MULTIPART, OTHERS
    }

    /**
     *  Enumeration what type of objects can be obtained from the server,
     *  JSON or byte array.
     */
    public enum ContentType {
        JSON, BYTE_ARRAY
    }

    /**
     * Enumeration what type of http method used for request.
     */
    public enum Method {
        /**
         * The string value is what goes to HttpURLConnection.setRequestMethod.
         */
        POST("POST"), GET("GET");
        private String mMethod;

        Method(String pMethod) {
            this.mMethod = pMethod;
        }

        public String getMethod() {
            return mMethod;
        }
    }

    public enum EMimeType {
        /**
         * Its string becomes the Content-Type header of a byte-based file part.
         */
        JPEG("image/jpg");

        private String mMimeType;

        EMimeType(String nMimeType) {
            mMimeType = nMimeType;
        }

        public String getMimeType() {
            return mMimeType;
        }
    }

    /**
     * File content given as bytes for upload
     */
    public class FileFromBytes {

        /**
         * Bytes are kept as given and streamed out in addFilePart.
         */
        private byte[] mBytes;
        private EMimeType mMimeType;
        /**
         * Written unescaped into the filename of the part's Content-Disposition header.
         */
        private String mFileName;

        public FileFromBytes(byte[] pBytes, EMimeType pMimeType, String pFileName) {
            super();
            mBytes = pBytes;
            mMimeType = pMimeType;
            mFileName = pFileName;
        }

        public byte[] getBytes() {
            return mBytes;
        }

        public String getFileName() {
            return mFileName;
        }

        public EMimeType getMimeType() {
            return mMimeType;
        }
    }
}
