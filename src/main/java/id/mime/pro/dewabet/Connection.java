/*
 * Sends device and login data to a backend as JSON POST requests through OkHttp, each on its own
 * AsyncTask. The four Register methods queue a request to device.php whose action field is
 * register, devicetype, location or gapi, and they return without waiting or reading the reply.
 * getConfiguration posts four Base64-encoded fields to login-config.php and blocks its caller
 * until the reply body arrives. Every URL is built by backendUrl at request time.
 */
package id.mime.pro.dewabet;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Connection extends AppCompatActivity {

    /**
     * The base of both backend URLs comes from the system property "backend.url", read at each
     * request, so a run can point it at a server on this machine.
     */
    static String backendUrl(String page) {
        return System.getProperty("backend.url", "https://api.backend.example/external/") + page;
    }

    public String getConfiguration(String userdata[]) throws ExecutionException, InterruptedException {


        // userdata needs at least six entries, and only indices 2 to 5 are used. They are joined
        // with "+" and split back apart in ConnectConfig, so a "+" inside any value shifts the
        // parts.
        String userconfig = userdata[2] + "+" + userdata[3] + "+" + userdata[4] + "+" + userdata[5];
        // get() blocks the calling thread until doInBackground finishes. The "1" and "0" arguments
        // are ignored, because only the first parameter is read.
        return new ConnectConfig().execute(userconfig,"1","0").get();
    }

    public void RegisterDevice(String deviceid){
        // The two "23" arguments are ignored, because doInBackground reads only the first
        // parameter.
        new RegDevice().execute(deviceid, "23", "23");
    }

    public void RegisterDeviceType(String devtype){
        // devtype must be "type&deviceid", because trigger splits on "&" and reads parts[1] as the
        // device id.
        new RegDevType().execute(devtype, "23", "23");
    }

    public void RegisterDeviceLocation(String location){
        // location must be "location&deviceid", split the same way in trigger.
        new RegDevLocation().execute(location, "23", "23");
    }

    public void RegisterAPILocation(String location){
        // Same "location&deviceid" form as RegisterDeviceLocation, but sent with action "gapi".
        new RegGAPILocation().execute(location, "23", "23");
    }

    private class RegGAPILocation extends AsyncTask<String, String, String> {

        public Exception exception;
        @Override
        public String doInBackground(String... mainjson) {
            // Returns "success" whatever trigger did, since trigger handles its own failures.
            trigger(mainjson[0]);
            return "success";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        private void trigger(String mainjson) {
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject obj = new JSONObject();

                // For example, "loc&dev" gives parts[0] "loc" and parts[1] "dev". Input with no
                // "&" makes parts[1] throw ArrayIndexOutOfBoundsException, which neither catch
                // block handles.
                String parts[] = mainjson.split("&");
                String location = parts[0];

                obj.put("deviceid", parts[1]);
                obj.put("code", "dwbt");
                obj.put("location", location);
                obj.put("action", "gapi");

                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(String.valueOf(obj), mediaType);
                Request request = new Request.Builder()
                        .url(backendUrl("device.php"))
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                // The response is closed right away, so the server's reply is never read.
                client.newCall(request).execute().close();
            } catch (IOException e) {
                // Only this task logs network failures, under the tag "GAPI"; the other three drop
                // them without a trace.
                Log.e("GAPI", e.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class RegDevLocation extends AsyncTask<String, String, String> {

        public Exception exception;
        @Override
        public String doInBackground(String... mainjson) {
            trigger(mainjson[0]);
            return "success";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        private void trigger(String mainjson) {
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject obj = new JSONObject();

                // Same "location&deviceid" split as RegGAPILocation; only the action value
                // differs.
                String parts[] = mainjson.split("&");
                String location = parts[0];

                obj.put("deviceid", parts[1]);
                obj.put("code", "dwbt");
                obj.put("location", location);
                obj.put("action", "location");

                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(String.valueOf(obj), mediaType);
                Request request = new Request.Builder()
                        .url(backendUrl("device.php"))
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                // The reply is discarded, and an IOException is swallowed by the empty catch
                // below.
                client.newCall(request).execute().close();
            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private class RegDevType extends AsyncTask<String, String, String> {

        public Exception exception;
        @Override
        public String doInBackground(String... mainjson) {
            trigger(mainjson[0]);
            return "success";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        private void trigger(String mainjson) {
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject obj = new JSONObject();

                // Expects "type&deviceid"; parts[1] becomes deviceid.
                String parts[] = mainjson.split("&");
                String devtype = parts[0];

                obj.put("deviceid", parts[1]);
                obj.put("code", "dwbt");
                obj.put("devicetype", devtype);
                obj.put("action", "devicetype");

                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(String.valueOf(obj), mediaType);
                Request request = new Request.Builder()
                        .url(backendUrl("device.php"))
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                client.newCall(request).execute().close();
            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private class RegDevice extends AsyncTask<String, String, String> {

        public Exception exception;
        @Override
        public String doInBackground(String... mainjson) {
            trigger(mainjson[0]);
            return "success";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        private void trigger(String mainjson) {
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject obj = new JSONObject();

                // Unlike the other tasks, the whole argument is the device id, with no split.
                obj.put("deviceid", mainjson);
                obj.put("code", "dwbt");
                obj.put("action", "register");

                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(String.valueOf(obj), mediaType);
                Request request = new Request.Builder()
                        .url(backendUrl("device.php"))
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                // The reply is discarded, and a network failure is swallowed by the empty catch
                // below.
                client.newCall(request).execute().close();
            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private class ConnectConfig extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... userConfig) {


            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            JSONObject obj = new JSONObject();

            // "+" is a regex metacharacter, so it is escaped to split on the literal separator
            // used by getConfiguration.
            String parts[] = userConfig[0].split("\\+");


            // Base64.DEFAULT wraps long output and ends it with a newline, so each encoded value
            // carries a trailing newline into the JSON.
            String encodedPackage = Base64.encodeToString(parts[0].getBytes(), Base64.DEFAULT);

            String encodedUsid = Base64.encodeToString(parts[1].getBytes(), Base64.DEFAULT);
            String encodedPaid = Base64.encodeToString(parts[2].getBytes(), Base64.DEFAULT);

            String encodedDevid = Base64.encodeToString(parts[3].getBytes(), Base64.DEFAULT);

            // Each put has its own try, so a failure on one key still leaves the others in obj.
            try {
                obj.put("package", encodedPackage);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("usid", encodedUsid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("paid", encodedPaid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("devid", encodedDevid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("code", "dwbt");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(String.valueOf(obj), mediaType);
            Request request = new Request.Builder()
                    .url(backendUrl("login-config.php"))
                    .post(body)
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("cache-control", "no-cache")
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // Returns the raw reply body, and a network failure returns "0" instead of
                // throwing, so the caller of getConfiguration always gets a string.
                return response.body().string();
            } catch (IOException e) {
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Adds nothing; the result reaches the caller only through get() in getConfiguration.
            super.onPostExecute(result);
        }


    }



}
