/*
 * Stand-in for the app's backend. The real one is a server that commands the devices; this is a
 * plain HTTP server on loopback that the tests and the start example run in the same JVM. It
 * answers the app's own API (start, SMS code request and check, register, activate, subscriptions,
 * locations, lock, config and device states) in the app's envelope: {"code":0,"data":{...}} or
 * {"code":N,"error":"..."}. Every answer is computed from the request and the state kept here.
 * Billing answers unpaid unless a test's own call to setPaid(true) makes it paid.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {

    /**
     * The API base address, read like the app reads it. Must match the app's utils.C.API_ENDPOINT
     * (same property, same default); the server listens on its port and serves under its path.
     */
    public static final String API_ENDPOINT = System.getProperty("mobilesafety.api", "http://127.0.0.1:18089/api/");

    /** Relative to the working directory, which is the project root. */
    private static final String SUBSCRIPTIONS_FILE = "stubs/server/backend/subscriptions.json";

    private static final Pattern PHONE = Pattern.compile("^380\\d{9}$");
    private static final String PASSWORD_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    // Error codes, the same numbers as the app's EErrorMessage
    private static final int ERROR_UNDEFINED = 1;
    private static final int ACCOUNT_NOT_EXISTS = 2;
    private static final int BLACKLIST = 3;
    private static final int PREVIUS_DEVICE_LOCKED2 = 4;

    private static final SecureRandom sRandom = new SecureRandom();

    // State, guarded by the class lock
    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static final Map<String, Account> sAccounts = new HashMap<>();
    private static final Map<String, String> sSmsCodes = new HashMap<>();
    private static final Set<String> sBlacklist = new HashSet<>();
    private static final List<Received> sReceived = new ArrayList<>();
    private static boolean sPaid;
    private static int sStickerCounter;

    private BackendServer() {
    }

    /** One device account, keyed by msisdn. */
    private static final class Account {
        final String mUuid = UUID.randomUUID().toString();
        final String mSticker;
        final String mPassword;
        boolean mRegistered;
        String mFirstName = "";
        String mLastName = "";
        String mEmail = "";
        String mAdditionalPhone = "";
        long mLicenceType = 1L;
        int mLockState;
        long mLockTime;
        Object mFlags;
        int mNewLicenseState;
        int mDeviceState;
        final List<JSONObject> mLocations = new ArrayList<>();

        Account(String pSticker, String pPassword) {
            mSticker = pSticker;
            mPassword = pPassword;
        }
    }

    /** One logged request: path name under the API base and its JSON body. */
    private static final class Received {
        final String mPath;
        final JSONObject mBody;

        Received(String pPath, JSONObject pBody) {
            mPath = pPath;
            mBody = pBody;
        }
    }

    /** Thrown by a handler to answer with an error envelope. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int mCode;

        ApiError(int pCode, String pMessage) {
            super(pMessage);
            mCode = pCode;
        }
    }

    // ---- Public API for tests and the start example ----

    /** Binds 127.0.0.1 at the API_ENDPOINT port and starts serving; does nothing when running. */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        URI uri = URI.create(API_ENDPOINT);
        int port = uri.getPort() == -1 ? 80 : uri.getPort();
        String base = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext(base, new Handler(base));
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread thread = new Thread(r, "BackendServer");
                thread.setDaemon(true);
                return thread;
            });
            server.setExecutor(executor);
            server.start();
            sServer = server;
            sExecutor = executor;
        } catch (IOException pE) {
            throw new UncheckedIOException("BackendServer cannot bind port " + port, pE);
        }
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
            sExecutor = null;
        }
    }

    /** Forgets accounts, SMS codes, blacklist and request log; billing back to unpaid. */
    public static synchronized void reset() {
        sAccounts.clear();
        sSmsCodes.clear();
        sBlacklist.clear();
        sReceived.clear();
        sPaid = false;
        sStickerCounter = 0;
    }

    /** Billing state; the only way to make it paid. */
    public static synchronized void setPaid(boolean pPaid) {
        sPaid = pPaid;
    }

    public static synchronized void blacklist(String pMsisdn) {
        sBlacklist.add(pMsisdn);
    }

    /** The SMS code last sent to the msisdn and not yet used, or null. */
    public static synchronized String lastSmsCode(String pMsisdn) {
        return sSmsCodes.get(pMsisdn);
    }

    /** Copies of the bodies received on the path (the name under the API base, e.g. "start"), in order. */
    public static synchronized List<JSONObject> received(String pPath) {
        List<JSONObject> result = new ArrayList<>();
        for (Received received : sReceived) {
            if (received.mPath.equals(pPath)) {
                result.add(copy(received.mBody));
            }
        }
        return result;
    }

    /** The uuid of the msisdn's account, or null when there is none. */
    public static synchronized String uuidOf(String pMsisdn) {
        Account account = sAccounts.get(pMsisdn);
        return account == null ? null : account.mUuid;
    }

    /** Finds or creates the msisdn's account; returns its uuid. */
    public static synchronized String createAccount(String pMsisdn) {
        return findOrCreate(pMsisdn).mUuid;
    }

    // ---- HTTP ----

    private static final class Handler implements HttpHandler {
        private final String mBase;

        Handler(String pBase) {
            mBase = pBase;
        }

        @Override
        public void handle(HttpExchange pExchange) throws IOException {
            try {
                String name = pExchange.getRequestURI().getPath().substring(mBase.length());
                String method = pExchange.getRequestMethod().toUpperCase(Locale.US);
                boolean get = "getSubscriptions".equals(name);
                if (!isKnown(name)) {
                    pExchange.sendResponseHeaders(404, -1);
                    return;
                }
                if (!method.equals(get ? "GET" : "POST")) {
                    pExchange.sendResponseHeaders(405, -1);
                    return;
                }
                String body = get ? "" : new String(readAll(pExchange.getRequestBody()), StandardCharsets.UTF_8);
                String uuid = pExchange.getRequestHeaders().getFirst("uuid");
                JSONObject answer = answer(name, uuid == null ? "" : uuid, get ? "{}" : body);
                byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                pExchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                pExchange.sendResponseHeaders(200, bytes.length);
                OutputStream os = pExchange.getResponseBody();
                os.write(bytes);
                os.close();
            } finally {
                pExchange.close();
            }
        }
    }

    private static boolean isKnown(String pName) {
        switch (pName) {
            case "start":
            case "requestGoogleSmsVerificationCode":
            case "checkActivationCode":
            case "getSubscriptions":
            case "register":
            case "activate":
            case "locations":
            case "lockState":
            case "sendConfig":
            case "deviceNewLicense":
            case "sendDeviceState":
                return true;
            default:
                return false;
        }
    }

    /** Logs the request and computes the envelope. */
    private static synchronized JSONObject answer(String pName, String pUuid, String pBody) {
        try {
            JSONObject body;
            try {
                body = new JSONObject(pBody);
            } catch (JSONException pE) {
                throw new ApiError(ERROR_UNDEFINED, "Body is not a JSON object: " + pE.getMessage());
            }
            sReceived.add(new Received(pName, copy(body)));
            JSONObject data = handle(pName, pUuid, body);
            return new JSONObject().put("code", 0).put("data", data);
        } catch (ApiError pE) {
            return error(pE.mCode, pE.getMessage());
        } catch (JSONException | IOException | RuntimeException pE) {
            return error(ERROR_UNDEFINED, String.valueOf(pE.getMessage()));
        }
    }

    private static JSONObject handle(String pName, String pUuid, JSONObject pBody) throws ApiError, JSONException, IOException {
        switch (pName) {
            case "start":
                return start(pBody.optString("msisdn"));
            case "requestGoogleSmsVerificationCode":
                return requestSmsCode(pBody.optString("msisdn"));
            case "checkActivationCode":
                return checkActivationCode(pBody.optString("msisdn"), pBody.optString("activation_code"));
            case "getSubscriptions":
                return new JSONObject().put("subscriptions", subscriptions());
            default:
                return handleAccount(pName, account(pUuid), pBody);
        }
    }

    /** Paths that need the uuid header to name an existing account. */
    private static JSONObject handleAccount(String pName, Account pAccount, JSONObject pBody) throws JSONException, IOException {
        switch (pName) {
            case "register":
                return register(pAccount, pBody);
            case "activate":
                return activate(pBody.optString("activation_number"), pBody.optString("subscription_id"));
            case "locations": {
                JSONArray locations = pBody.getJSONArray("locations");
                for (int i = 0; i < locations.length(); i++) {
                    pAccount.mLocations.add(copy(locations.getJSONObject(i)));
                }
                return new JSONObject().put("received", locations.length());
            }
            case "lockState":
                pAccount.mLockState = pBody.getInt("lockState");
                pAccount.mLockTime = pBody.optLong("t");
                return new JSONObject().put("lockState", pAccount.mLockState);
            case "sendConfig":
                pAccount.mFlags = pBody.get("flags");
                return new JSONObject().put("flags", pAccount.mFlags);
            case "deviceNewLicense":
                pAccount.mNewLicenseState = pBody.getInt("state");
                return new JSONObject().put("state", pAccount.mNewLicenseState);
            case "sendDeviceState":
                pAccount.mDeviceState = pBody.getInt("state");
                return new JSONObject().put("state", pAccount.mDeviceState);
            default:
                throw new IllegalStateException("Unhandled path " + pName);
        }
    }

    // ---- Endpoints ----

    private static JSONObject start(String pMsisdn) throws ApiError, JSONException {
        if (sBlacklist.contains(pMsisdn)) {
            throw new ApiError(BLACKLIST, "Phone number is blacklisted");
        }
        Account existing = sAccounts.get(pMsisdn);
        if (existing != null && existing.mLockState == 1) {
            throw new ApiError(PREVIUS_DEVICE_LOCKED2, "Previous device is locked");
        }
        if (!PHONE.matcher(pMsisdn).matches()) {
            return new JSONObject().put("success", false);
        }
        Account account = findOrCreate(pMsisdn);
        return new JSONObject()
                .put("success", true)
                .put("uuid", account.mUuid)
                .put("registration_state", account.mRegistered ? 1 : 0);
    }

    private static JSONObject requestSmsCode(String pMsisdn) throws ApiError, JSONException {
        if (!PHONE.matcher(pMsisdn).matches()) {
            throw new ApiError(ERROR_UNDEFINED, "Wrong phone number");
        }
        sSmsCodes.put(pMsisdn, String.format(Locale.US, "%06d", sRandom.nextInt(1000000)));
        return new JSONObject().put("sent", true);
    }

    private static JSONObject checkActivationCode(String pMsisdn, String pCode) throws ApiError, JSONException {
        String expected = sSmsCodes.get(pMsisdn);
        if (expected == null || !expected.equals(pCode)) {
            throw new ApiError(ERROR_UNDEFINED, "Wrong activation code");
        }
        sSmsCodes.remove(pMsisdn);
        Account account = findOrCreate(pMsisdn);
        return new JSONObject()
                .put("uuid", account.mUuid)
                .put("subscription_id", account.mLicenceType)
                .put("name", account.mFirstName)
                .put("surname", account.mLastName)
                .put("email", account.mEmail)
                .put("additional_phone", account.mAdditionalPhone)
                .put("sticker", account.mSticker)
                .put("exists", account.mRegistered ? 1 : 0);
    }

    private static JSONObject register(Account pAccount, JSONObject pBody) throws JSONException, IOException {
        pAccount.mFirstName = pBody.optString("first_name");
        pAccount.mLastName = pBody.optString("last_name");
        pAccount.mEmail = pBody.optString("email");
        pAccount.mAdditionalPhone = pBody.optString("additional_phone");
        pAccount.mRegistered = true;
        long licType = pBody.optLong("dev_lic_type", 0L);
        if (licType > 0 && subscriptionById(licType) != null) {
            pAccount.mLicenceType = licType;
        }
        return new JSONObject()
                .put("sticker", pAccount.mSticker)
                .put("password", pAccount.mPassword)
                .put("subscription_state", sPaid ? 2 : 1)
                .put("license_type", pAccount.mLicenceType);
    }

    private static JSONObject activate(String pShortNumber, String pActivationCode) throws JSONException, IOException {
        boolean valid = false;
        JSONArray subscriptions = subscriptions();
        for (int i = 0; i < subscriptions.length(); i++) {
            JSONObject subscription = subscriptions.getJSONObject(i);
            if (pShortNumber.equals(subscription.optString("short_number"))
                    && pActivationCode.equals(subscription.optString("activation_code"))) {
                valid = true;
            }
        }
        return new JSONObject().put("success", valid && sPaid);
    }

    // ---- Helpers ----

    private static Account findOrCreate(String pMsisdn) {
        Account account = sAccounts.get(pMsisdn);
        if (account == null) {
            StringBuilder password = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                password.append(PASSWORD_CHARS.charAt(sRandom.nextInt(PASSWORD_CHARS.length())));
            }
            account = new Account(String.format(Locale.US, "ID%06d", ++sStickerCounter), password.toString());
            sAccounts.put(pMsisdn, account);
        }
        return account;
    }

    private static Account account(String pUuid) throws ApiError {
        for (Account account : sAccounts.values()) {
            if (account.mUuid.equals(pUuid)) {
                return account;
            }
        }
        throw new ApiError(ACCOUNT_NOT_EXISTS, "Account not exists");
    }

    /** Re-read per request, so an edit of the file shows at once. */
    private static JSONArray subscriptions() throws IOException, JSONException {
        byte[] bytes = Files.readAllBytes(Paths.get(SUBSCRIPTIONS_FILE));
        return new JSONArray(new String(bytes, StandardCharsets.UTF_8));
    }

    private static JSONObject subscriptionById(long pId) throws IOException, JSONException {
        JSONArray subscriptions = subscriptions();
        for (int i = 0; i < subscriptions.length(); i++) {
            JSONObject subscription = subscriptions.getJSONObject(i);
            if (subscription.optLong("id", -1L) == pId) {
                return subscription;
            }
        }
        return null;
    }

    private static JSONObject error(int pCode, String pMessage) {
        try {
            return new JSONObject().put("code", pCode).put("error", pMessage);
        } catch (JSONException pE) {
            throw new IllegalStateException(pE);
        }
    }

    private static JSONObject copy(JSONObject pObject) {
        try {
            return new JSONObject(pObject.toString());
        } catch (JSONException pE) {
            throw new IllegalStateException(pE);
        }
    }

    private static byte[] readAll(InputStream pStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = pStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
