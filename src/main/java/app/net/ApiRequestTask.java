/*
 * Performs the request on AsyncTask's background thread and hands the outcome to onPostExecute.
 * doInBackground builds a new OkHttpClient on each run. The GET branch fills result from a
 * services or companies list. The POST branch encodes the body, adds the bearer token, and either
 * takes the appointments list or appends a status-and-body entry. A POST answer carrying a token
 * also rewrites the stored token through DatabaseHelper.
 */
package app.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import app.database.DatabaseHelper;
import app.helpers.AppointmentUtils;

import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one HTTP request in the background. Set url, type and body first. A null body sends a GET,
 * and any other body is POSTed as JSON. Answers collect in result, and failures add a status entry
 * or leave it empty.
 * A resultListener gets the result on the main thread, so its caller does not wait for the request.
 */
public class ApiRequestTask extends AsyncTask<Void, Void, JSONArray> {
   /**
    * Built in the static block; its utf-8 charset decides how the POST body is encoded.
    */
   public static final MediaType jsonMediaType;
   public Context appContext;
   public String body;
   /**
    * Status entries are appended here, while services, companies and appointments answers replace
    * the whole array.
    */
   public JSONArray result = new JSONArray();
   /**
    * Names the array to read from a JSON answer, and decides whether a POST answer is unwrapped or
    * wrapped with its status.
    */
   public String type;
   public String url;
   public OnResultListener resultListener;

   /**
    * Receives whatever doInBackground returned, which is empty when nothing could be read.
    */
   public interface OnResultListener {
      void onResult(JSONArray result);
   }

   public ApiRequestTask(Context context) {
      // Each task keeps its own context, for the stored token, until it is done.
      appContext = context;
   }

   @Override
   public JSONArray doInBackground(Void... params) {
      String body = this.body;
      // Stays null unless the media type names a charset that Charset.forName accepts.
      Charset charset = null;
      if (body == null) {
         // No body: GET the url and pick the list named by the type.
         String url = this.url;
         OkHttpClient client = new OkHttpClient();
         Request.Builder builder = new Request.Builder();
         builder.url(url);
         builder.method("GET", null);
         Request request = builder.build();
         try {
            Response response = client.newCall(request).execute();
            // Any status but 200 adds one entry holding only the code, e.g. {"status":404}, and
            // the body is left unread.
            if (response.code() != 200) {
               result.put(new JSONObject().put("status", response.code()));
               Log.e("" + response.code(), response.message());
            } else if (response.body() != null) {
               JSONObject json = new JSONObject(response.body().string());
               // Any other type leaves result empty; parse errors or a missing key jump to the
               // catch below with the same effect.
               switch (this.type) {
               case "services":
                  result = json.getJSONArray("services");
                  break;
               case "companies":
                  result = json.getJSONArray("companies");
                  break;
               }
            }
         } catch (Exception e) {
            // Errors are only printed; the task still returns whatever result holds.
            e.printStackTrace();
         }
      } else {
         // With a body: POST it as JSON with the stored bearer token.
         String url = this.url;
         OkHttpClient client = new OkHttpClient();
         MediaType mediaType = jsonMediaType;
         Charset bodyCharset = Util.UTF_8;
         // With the constant media type the charset is utf-8, so the body is encoded as UTF-8 and
         // the type is kept; a type lacking a charset would get "; charset=utf-8" appended.
         if (mediaType != null) {
            try {
               String charsetName = mediaType.charset() == null ? null : mediaType.charset().name();
               if (charsetName != null) {
                  charset = Charset.forName(charsetName);
               }
            } catch (IllegalArgumentException e) {
               // An unusable charset name falls back to UTF-8 below.
            }
            if (charset == null) {
               bodyCharset = Util.UTF_8;
               mediaType = MediaType.get(mediaType + "; charset=utf-8");
            } else {
               bodyCharset = charset;
            }
         }
         byte[] bytes = body.getBytes(bodyCharset);
         int length = bytes.length;
         // The range is offset 0 and the full length, so the check passes; a 5-byte body becomes
         // create(mediaType, bytes, 0, 5).
         Util.checkOffsetAndCount(bytes.length, 0, length);
         RequestBody requestBody = RequestBody.create(mediaType, bytes, 0, length);
         Request.Builder builder = new Request.Builder();
         builder.url(url);
         // The token is read through the context kept by the constructor.
         String authorization = "Bearer " + AppointmentUtils.getAccessToken(appContext);
         builder.header("Authorization", authorization);
         builder.method("POST", requestBody);
         Request request = builder.build();
         try {
            Response response = client.newCall(request).execute();
            // As in the GET branch, a non-200 status records only its code.
            if (response.code() != 200) {
               result.put(new JSONObject().put("status", response.code()));
               Log.e("" + response.code(), response.message());
            } else {
               ResponseBody responseBody = response.body();
               if (responseBody != null) {
                  String content = responseBody.string();
                  boolean isJson;
                  // Trying an object, then an array, tells JSON text apart from plain text.
                  try {
                     new JSONObject(content);
                     isJson = true;
                  } catch (JSONException e) {
                     try {
                        new JSONArray(content);
                        isJson = true;
                     } catch (JSONException e1) {
                        isJson = false;
                     }
                  }
                  if (isJson) {
                     JSONObject json = new JSONObject(content);
                     String type = this.type;
                     // Only the appointments type replaces result; any other type adds one entry
                     // such as {"status":200,"body":{...}}.
                     if (type != null && type.equals("appointments")) {
                        result = json.getJSONArray("appointments");
                     } else {
                        JSONObject entry = new JSONObject();
                        entry.put("status", response.code());
                        entry.put("body", json);
                        result.put(entry);
                        // A returned token replaces the stored one.
                        if (!json.isNull("token")) {
                           // The new token is written to the access_token column of the user row
                           // whose id DatabaseHelper reports, then the helper is closed.
                           Context context = appContext;
                           String token = json.getString("token");
                           DatabaseHelper helper = new DatabaseHelper(context);
                           String userId = helper.getUserId();
                           SQLiteDatabase database = helper.getWritableDatabase();
                           ContentValues values = new ContentValues();
                           values.put("access_token", token);
                           database.update("user", values, "id = ? ", new String[]{userId});
                           helper.close();
                        }
                     }
                  } else {
                     // Text that is not JSON is kept as a string under body.
                     JSONObject entry = new JSONObject();
                     entry.put("status", response.code());
                     entry.put("body", content);
                     result.put(entry);
                  }
               }
            }
         } catch (Exception e) {
            // Failures are logged under HttpUtils; anything already added to result stays.
            Log.e("HttpUtils", e.getMessage());
         }
      }
      return result;
   }

   @Override
   public void onPostExecute(JSONArray result) {
      // Without a listener the array is dropped here, though the result field still holds it.
      if (resultListener != null) {
         resultListener.onResult(result);
      }
   }

   @Override
   public void onPreExecute() {
   }

   static {
      // MediaType.get throws on a malformed string, so the constant is built and checked once, at
      // class load.
      jsonMediaType = MediaType.get("application/json; charset=utf-8");
   }
}
