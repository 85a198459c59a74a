/*
 * Moves data between the device database and a remote sync server over HTTP and SOAP, and reports
 * results through small callback interfaces. Queued local commands are uploaded one at a time:
 * getCommands reads the next command and starts wsSend, and a successful wsSend starts a new
 * getCommands, so the chain runs until no command is left or a send fails. The download methods
 * fetch JSON on a fresh single-thread executor, then turn each record into a REPLACE INTO
 * statement through processJSON or processJSONDropdowns. Each constructor call sets the static
 * context, oData and bDisplayLog, so every instance and every background task uses the last
 * Context passed in.
 */
package com.zenvavan.modulescan.data.cloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zenvavan.modulescan.BuildConfig;
import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.dropdownlist.vc_dropdownlistmanager;
import com.zenvavan.modulescan.vcms2_ScanTemplate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ProcessCommands {
    /**
     * Static, so it is shared by all instances and inner tasks and is replaced by each new
     * constructor call; URL resources, cData objects, toasts and dialogs are all built from it.
     */
    public static Context context;

    /**
     * Gates most of the logging in this class; it is read from the displaylog boolean resource in
     * the constructor. A few Log.d and Log.e lines ignore it and log anyway.
     */
    public static boolean bDisplayLog = false;

    /**
     * Created lazily by showProgressDialog and then reused for later shows, so at most one dialog
     * per instance exists at a time.
     */
    private ProgressDialog pd;

    public static final String LOG_ID = "MODULESCAN_upload"; //used for logging
    /**
     * Static database helper shared by the upload chain, uploadFileSuccess, JsonTask and
     * TemplateImportTask. Some methods create their own local cData with the same name, and inside
     * those methods the local one hides this field.
     */
    private static cData oData;

    /**
     * Callback used only by longrunningTaskTest.
     */
    public interface testingResultHandler{
        void onSuccess();
        void onFailure(Exception e);
    }

    /**
     * Despite the parameter name, the int passed to onSuccess carries a status code in this class:
     * -1 when there is no network, 0 or 1 for a finished request, 99 as a follow-up call, and in
     * downloadVersion a count of version matches.
     */
    public interface downloadResultHandler {
        void onSuccess(int rows);
        void onFailure(Exception e);
    }

    /**
     * Must run before any other method, because every method reads the static context and oData
     * that are set here.
     */
    public ProcessCommands(Context ctx) {
        context = ctx;
        bDisplayLog = context.getResources().getBoolean(R.bool.displaylog);
        oData = new cData(context);
    }

    /**
     * Returns true only when the active network exists and reports itself connected. Any exception
     * from the lookup, such as a missing system service or a permission problem, is logged and
     * gives false.
     */
    public boolean checkInternet() {
        if( bDisplayLog ) Log.i(LOG_ID, "====================== ProcessCommands.checkInternet" );

        boolean bOnline = false;

        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

            // getActiveNetworkInfo returns null when no network is active, so the null check must
            // come before isConnected.
            if (netInfo != null && netInfo.isConnected()) {
                if( bDisplayLog ) Log.i(LOG_ID, "====================== ProcessCommands.checkInternet - ONLINE Ready..." );
                bOnline = true;
            }
            else {
                if( bDisplayLog ) Log.i(LOG_ID, "====================== ProcessCommands.checkInternet - NO INTERNET ACCESS" );
            }
        }
        catch( Exception e ) {
            if( bDisplayLog ) Log.i(LOG_ID, "====================== ProcessCommands.checkInternet ERROR:" + e.toString() );
        }
        return bOnline;
    }

    /**
     * Starts the upload chain only when online. It returns at once; the commands are sent later by
     * getCommands and wsSend.
     */
    public void uploadCommands() {
        if( checkInternet() ) {
            getCommands oRun = new getCommands();
            oRun.execute();
        }
    }

    /**
     * Runs the online check on a new background thread and then starts the upload chain from
     * there.
     */
    public void uploadCommands(downloadResultHandler handler) {

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {


                if( checkInternet() ) {
                    getCommands oRun = new getCommands();
                    oRun.execute();
                    // These calls come right after execute returns, so they report that the chain
                    // was started, not that any command reached the server.
                    handler.onSuccess(0);
                    handler.onSuccess(99);
                }
                else {
                    // -1 tells the caller that no network was available and nothing was started.
                    handler.onSuccess(-1);
                }

            }
        });
    }

    /**
     * Starts the device file upload task only when online; with no network nothing happens and
     * nothing is reported.
     */
    public void uploadAllFiles() {
        if( checkInternet() ) {
            UploadDeviceFileAsync nUpload = new UploadDeviceFileAsync(context);
            nUpload.execute();
        }
    }

    /**
     * The parameter context hides the static field, so the backup is made through the Context
     * passed in. databaseBackup returns the backup path, or an empty string that leaves the list
     * empty.
     */
    public void uploadDatabase(String ticketNumber, Context context) {
        cData dData = new cData(context);
        String file_path = dData.databaseBackup(ticketNumber);

        ArrayList<String> files_to_upload = new ArrayList<String>();
        if(file_path.length() > 0) {
            files_to_upload.add(file_path);
        }

        // The upload task is started even when the list is empty, and no network check is made
        // here, unlike the other upload methods.
        new UploadFileAsync().execute(files_to_upload);
    }

    public void uploadPictures() {
    }


    /**
     * Waits two seconds on a background thread and then calls the handler, which lets callers try
     * their callback wiring without any network traffic.
     */
    public void longrunningTaskTest(testingResultHandler handler) {

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //waits for 2 seconds
                try {
                    Thread.sleep(2000);
                } catch(InterruptedException e) {
                    handler.onFailure(e);
                }
                handler.onSuccess();
            }
        });

    }

    /**
     * Tells the server that a file upload finished by sending the file name and this device's ID
     * as a single query value. The request runs on its own thread and the response is only checked
     * for logging, so callers get no result back.
     */
    public void uploadFileSuccess(String filename) {
        oData.open();
        String strDEVICEID = oData.defaultDeviceID();
        oData.close();
        String strDATA = filename + "|" + strDEVICEID;
        //send back to server
        try {
            // UTF-8 is always supported, so this catch exists only because the method declares the
            // checked exception.
            strDATA = (URLEncoder.encode( strDATA, "utf-8" ));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A literal plus in the file name has already become %2B, so only encoded spaces are
        // changed here. For example "scan 1.jpg|D1" becomes "scan+1.jpg%7CD1" and then
        // "scan%201.jpg%7CD1".
        strDATA = strDATA.replace("+", "%20"); //URLEncoder encodes spaces as + signs, send them as %20

        // The encoded value goes after data= unchanged, so the pipe arrives as %7C and the server
        // has to decode the value before splitting on it.
        String sURL = context.getString(R.string.scantossURL) + "/metrics/fileuploadsuccess.ashx?data=" + strDATA;

        if( bDisplayLog ) Log.i(LOG_ID, "uploadFileSuccess " + sURL );

        // A new executor is made on each call, and the network work runs there because Android
        // does not allow HTTP on the main thread.
        ExecutorService executor= Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            //explicitly create a new thread to complete the network request
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;



                // Connection and reader are declared outside the try so the finally block can
                // release them even when opening the stream throws.
                try {
                    URL url = new URL(sURL);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    //store the data and parse
                    InputStream stream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(stream));

                    StringBuffer buffer = new StringBuffer();
                    String line = "";

                    // readLine strips line endings, so a newline is added back for each line; the
                    // body ends with a trailing newline.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line+"\n");
                        Log.d("Response: ", "> " + line);

                    }

                    String finalJSON = buffer.toString();
                    // The check is a plain substring search, so any body containing SUCCESS
                    // counts; the outcome is only written to the log.
                    if (finalJSON.contains("SUCCESS")) {
                        if( bDisplayLog ) Log.i(LOG_ID, "uploadFileSuccess SUCCESS metrics uploaded" );
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //nothing to do on the UI thread
                    }
                });
            }
        });
    }

    /**
     * Downloads the dropdown lists for one template and writes them locally through
     * processJSONDropdowns. The template ID is placed into the query string as given, with no
     * encoding.
     */
    public void downloadDropdownLists(String templateid, downloadResultHandler handler) {

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {

                if( checkInternet() ) {

                    // No encoding is applied, so an ID with spaces or reserved characters changes
                    // the URL that is sent.
                    String sURL = context.getString(R.string.scantossURL) + "/sync/dropdownlists.ashx?templateid=" + templateid;
                    if( bDisplayLog ) Log.i("JSON", "1. " + sURL);

                    HttpURLConnection connection = null;
                    BufferedReader reader = null;
                    try {
                        URL url = new URL(sURL);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.connect();

                        InputStream stream = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(stream));

                        StringBuffer buffer = new StringBuffer();
                        String line = "";

                        while ((line = reader.readLine()) != null){
                            buffer.append(line+"\n");
                        }
                        String finalJSON = buffer.toString();
                        // Parsing and database writes happen on this background thread, before the
                        // handler is called.
                        processJSONDropdowns(finalJSON);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    // These calls are reached after the finally block even when the download threw
                    // an IOException, so 0 does not show whether any rows were written.
                    handler.onSuccess(0);
                    handler.onSuccess(99);
                }
                else {
                    // -1 means offline; no request was made.
                    handler.onSuccess(-1);
                }

            }
        });
    }

    /**
     * Same request as the template version but with no templateid parameter. Unlike that version,
     * an IOException is passed to onFailure and onSuccess is not called.
     */
    public void downloadDropdownlists(downloadResultHandler handler) {

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {

                if( checkInternet() ) {

                    String sURL = context.getString(R.string.scantossURL) + "/sync/dropdownlists.ashx";
                    if( bDisplayLog ) Log.i("JSON", "1. " + sURL);

                    HttpURLConnection connection = null;
                    BufferedReader reader = null;
                    try {
                        URL url = new URL(sURL);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.connect();

                        InputStream stream = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(stream));

                        StringBuffer buffer = new StringBuffer();
                        String line = "";

                        while ((line = reader.readLine()) != null){
                            buffer.append(line+"\n");
                        }
                        String finalJSON = buffer.toString();
                        processJSONDropdowns(finalJSON);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // The return inside the catch still runs the finally block first, so the
                        // connection and reader are closed before leaving.
                        handler.onFailure(e);
                        return;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    // Reached only when the body was read without an IOException. A JSONException
                    // inside processJSONDropdowns is caught there, so a bad body can still end
                    // here with 0.
                    handler.onSuccess(0);
                }
                else {
                    handler.onSuccess(-1);
                }

            }
        });
    }

    /**
     * Downloads one sheet by ID and stores its rows through processJSON, which takes the table
     * names from the keys of the JSON object.
     */
    public void downloadSpreadsheet(String sheetid, downloadResultHandler handler) {

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {

                if( checkInternet() ) {

                    // The sheet ID is appended without encoding, in the same way as templateid
                    // above.
                    String sURL = context.getString(R.string.scantossURL) + "/sync/download_sheet.ashx?sheetid=" + sheetid;
                    if( bDisplayLog ) Log.i("JSON", "1. " + sURL);

                    HttpURLConnection connection = null;
                    BufferedReader reader = null;
                    try {
                        URL url = new URL(sURL);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.connect();

                        InputStream stream = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(stream));

                        StringBuffer buffer = new StringBuffer();
                        String line = "";

                        while ((line = reader.readLine()) != null){
                            buffer.append(line+"\n");
                        }
                        String finalJSON = buffer.toString();
                        // processJSON writes into whatever tables the server names, so the body
                        // decides which local tables change.
                        processJSON(finalJSON);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    handler.onSuccess(0);
                    handler.onSuccess(99);
                }
                else {
                    handler.onSuccess(-1);
                }

            }
        });
    }


    /**
     * Expects a JSON object whose keys are groups and whose values are arrays of list records.
     * Each record's scalar fields become one REPLACE INTO dropdownlist row, and any array field is
     * taken as that list's items and written as REPLACE INTO dropdownlistitems rows. The table
     * name dropdownlist is fixed no matter which key holds the array.
     */
    private void processJSONDropdowns(String strJSON) {
        try {
            // The server answers Not found when there are no lists; this is checked before parsing
            // because that text is not JSON.
            if( strJSON.startsWith("Not found") ) {
                //no records, blank list
                Log.e("JSON", " *** NO DROPDOWN VALUES ***");
            }
            else {


                // The cast assumes the top-level value is an object; a top-level array would throw
                // ClassCastException, which the JSONException catch does not handle.
                JSONObject parentJSON = ((JSONObject) new JSONTokener(strJSON).nextValue());

                // Each key is taken as a group whose value must be an array; getJSONArray throws
                // JSONException for any other value type, which ends the whole import, and rows
                // written before that stay written.
                Iterator<?> keys = parentJSON.keys();

                while (keys.hasNext()) {
                    String table = (String) keys.next();
                    JSONArray jArray = parentJSON.getJSONArray(table);
                    if (bDisplayLog) Log.i("JSON", "2. " + jArray.toString());

                    //for each row, build the column list and the values and insert the record
                    //dates sent by the server are converted here before submitting
                    for (int i = 0; i < jArray.length(); i++) {
                        // A fresh column list and value list are built for each record. REPLACE
                        // INTO lets a row with an existing key overwrite the stored one instead of
                        // failing.
                        StringBuilder sbINSERT = new StringBuilder();
                        sbINSERT.append("REPLACE INTO ");
                        sbINSERT.append("dropdownlist");
                        sbINSERT.append(" (");

                        StringBuilder sbVALUES = new StringBuilder();
                        sbVALUES.append(" VALUES (");

                        JSONObject ssrecord = jArray.getJSONObject(i);
                        if (bDisplayLog) Log.i("JSON", "3. " + ssrecord.toString());

                        Iterator<?> columns = ssrecord.keys();
                        while (columns.hasNext()) {
                            String strColumn = (String) columns.next();
                            Object slice = ssrecord.get(strColumn);

                            // Starts as the SQL word null, so a JSON null (JSONObject.NULL), which
                            // is none of the three checked types, is written as NULL.
                            String strValue = "null";
                            // An array field adds no column to the dropdownlist row; its items are
                            // written straight away, before the parent row is inserted.
                            if (slice instanceof JSONArray) {
                                //items array : dropdown items
                                JSONArray jItems = ssrecord.getJSONArray(strColumn);
                                if (bDisplayLog)
                                    Log.i("JSON", "5. " + jItems.toString());

                                // This local cData hides the static oData field and is opened once
                                // for all items of this array.
                                cData oData = new cData(context);
                                oData.open();

                                for (int ii = 0; ii < jItems.length(); ii++) {

                                    StringBuilder sbINSERT_Items = new StringBuilder();
                                    sbINSERT_Items.append("REPLACE INTO ");
                                    sbINSERT_Items.append("dropdownlistitems");
                                    sbINSERT_Items.append(" (itemid, listid, displayvalue, exportvalue) VALUES (");

                                    JSONObject itemRecord = jItems.getJSONObject(ii);
                                    // Each of the four item fields must be present, or getString
                                    // throws and the import stops. Single quotes are doubled for
                                    // SQLite string literals, so it's is stored from the text
                                    // 'it''s'.
                                    sbINSERT_Items.append("'").append(itemRecord.getString("itemid").replace("'", "''")).append("',");
                                    sbINSERT_Items.append("'").append(itemRecord.getString("listid").replace("'", "''")).append("',");
                                    sbINSERT_Items.append("'").append(itemRecord.getString("displayvalue").replace("'", "''")).append("',");
                                    sbINSERT_Items.append("'").append(itemRecord.getString("exportvalue").replace("'", "''")).append("');");

                                    if(bDisplayLog) Log.i("JSON", "8. " + sbINSERT_Items.toString());

                                    // Each item row is run at once, so items already written stay
                                    // stored even if a later item fails.
                                    oData.execSQL_NOUPLOAD(sbINSERT_Items.toString());
                                }

                                oData.close();


                            } else {
                                //find if NULL, if string, quote it

                                if (slice instanceof Number) {
                                    // Numbers are written without quotes, so 3 and 2.5 go into the
                                    // SQL as written.
                                    strValue = String.valueOf(slice);
                                }
                                // SQLite has no boolean type, so true and false are stored as 1
                                // and 0.
                                if (slice instanceof Boolean) {
                                    strValue = ((Boolean) slice) ? "1" : "0";
                                }
                                // Only strings are quoted; the date check and the quote escaping
                                // below apply to strings alone.
                                if (slice instanceof String) {
                                    strValue = ssrecord.getString(strColumn);
                                    //replace for timestamps with serverdate

                                    if (strValue.contains("/Date(")) {
                                        // Server dates arrive as /Date(ms)/. After the markers are
                                        // removed, the rest must be a plain millisecond count that
                                        // Long.parseLong accepts. It is formatted in the device's
                                        // default time zone, so /Date(0)/ becomes 1970-01-01
                                        // 00:00:00 when that zone is UTC.
                                        strValue = strValue.replace("/Date(", "");
                                        strValue = strValue.replace(")/", "");

                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeInMillis(Long.parseLong(strValue));
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        strValue = sdf.format(calendar.getTime());

                                    }
                                    // Trimming happens after the date conversion, so surrounding
                                    // spaces are removed from every string value before it is
                                    // quoted.
                                    strValue = strValue.trim().replace("'", "''");//escape the quote as double quote required by SQLite
                                    strValue = ("'" + strValue + "'"); //build quoted string
                                }

                                if (bDisplayLog)
                                    Log.i("JSON", "4. " + strColumn + " VAL=" + strValue);
                                //insert stringbuilder
                                sbINSERT.append(quoteIdentifier(strColumn)).append(",");
                                // Column and value are added together, so both lists keep the same
                                // order and the same count, each followed by a comma.
                                sbVALUES.append(strValue).append(",");
                            }
                        }
                        //finished looping through columns of datarecord
                        //commit to database
                        sbINSERT.setLength(sbINSERT.length() - 1); //remove last comma
                        sbINSERT.append(")");
                        // Removes the trailing comma from the value list as was just done for the
                        // column list, so a record with columns a and b becomes (`a`,`b`) VALUES
                        // (1,'x');
                        sbVALUES.setLength(sbVALUES.length() - 1);
                        // Appends the finished VALUES part straight onto the column part to form
                        // one complete statement.
                        sbINSERT.append(sbVALUES.append(");").toString());

                        if (bDisplayLog)
                            Log.i("JSON", "9. " + sbINSERT.toString());

                        //INSERT THE RECORD HERE
                        //---------------------------------------
                        cData oData = new cData(context);
                        // A new cData is opened and closed for each row, so each record is written
                        // on its own and earlier rows stay stored if a later one fails.
                        oData.open();
                        oData.execSQL_NOUPLOAD(sbINSERT.toString());
                        oData.close();
                        //---------------------------------------
                    }//<- loop through each returned row

                } //<<< loop through each table




            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Same conversion rules as processJSONDropdowns, but the JSON key of each array is used as the
     * target table name and array fields are not handled specially. For
     * {"sheet":[{"id":1,"ok":true}]} it runs REPLACE INTO `sheet` (`id`,`ok`) VALUES (1,1);
     */
    private void processJSON(String strTABLEJSON) {
        try {
            JSONObject parentJSON = ((JSONObject) new JSONTokener(strTABLEJSON).nextValue());

            Iterator<?> keys = parentJSON.keys();

            while (keys.hasNext()) {
                String table = (String) keys.next();
                JSONArray jArray = parentJSON.getJSONArray(table);

                if( bDisplayLog ) Log.i("JSON", "2. " + jArray.toString());

                //for each row, build the column list and the values and insert the record
                //dates sent by the server are converted here before submitting
                for(int i = 0; i < jArray.length(); i++){

                    StringBuilder sbINSERT = new StringBuilder();
                    sbINSERT.append("REPLACE INTO ");
                    // The table name comes from the server and is wrapped by quoteIdentifier so
                    // that names with spaces or backticks still form one identifier.
                    sbINSERT.append(quoteIdentifier(table));
                    sbINSERT.append(" (");

                    StringBuilder sbVALUES = new StringBuilder();
                    sbVALUES.append(" VALUES (");

                    JSONObject ssrecord = jArray.getJSONObject(i);
                    if( bDisplayLog ) Log.i("JSON", "3. " + ssrecord.toString());

                    Iterator<?> columns = ssrecord.keys();
                    while (columns.hasNext()) {
                        String strColumn = (String)columns.next();
                        //append table Column
                        String strValue = "null";
                        // An array or nested object field matches none of the checks below and is
                        // written as NULL.
                        Object slice = ssrecord.get(strColumn);

                        //find if NULL, if string, quote it

                        if (slice instanceof Number) {
                            strValue = String.valueOf(slice);
                        }
                        if (slice instanceof Boolean) {
                            strValue = ((Boolean) slice) ? "1" : "0";
                        }
                        if (slice instanceof String) {
                            strValue = ssrecord.getString(strColumn);
                            //replace for timestamps with serverdate

                            if(strValue.contains("/Date(") ) {
                                // Same /Date(ms)/ handling as in processJSONDropdowns, formatted
                                // in the device's default time zone.
                                strValue = strValue.replace("/Date(", "");
                                strValue = strValue.replace(")/", "");

                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(Long.parseLong(strValue));
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                strValue = sdf.format(calendar.getTime());

                            }
                            // Doubles single quotes so the value cannot end the SQL string literal
                            // early.
                            strValue = strValue.trim().replace("'", "''");//escape the quote as double quote required by SQLite
                            strValue = ("'" + strValue + "'"); //build quoted string
                        }

                        if( bDisplayLog ) Log.i("JSON", "4. " + strColumn + " VAL=" + strValue );
                        //insert stringbuilder
                        sbINSERT.append(quoteIdentifier(strColumn)).append(",");
                        // Keeps the column list and value list in matching order.
                        sbVALUES.append(strValue).append(",");
                    }
                    //finished looping through columns of datarecord
                    //commit to database
                    sbINSERT.setLength(sbINSERT.length() - 1); //remove last comma
                    sbINSERT.append(")");
                    // Removes the last comma before the closing bracket, in the same way as for
                    // the column list.
                    sbVALUES.setLength(sbVALUES.length() - 1);
                    sbVALUES.append(");");
                    sbINSERT.append(sbVALUES.toString());

                    //INSERT THE RECORD HERE
                    //---------------------------------------
                    cData oData = new cData(context);
                    oData.open();
                    // Each row is run through its own open and close of a new cData.
                    oData.execSQL_NOUPLOAD(sbINSERT.toString());
                    oData.close();
                    //---------------------------------------
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares the app's version name and version code with the entries in the server's appversion
     * array. The count it reports is the number of matches.
     */
    public void downloadVersion(downloadResultHandler handler) {

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // Stays -1 when offline and also when the body has no appversion text, so -1 alone
                // does not prove the device was offline.
                int iReturn = -1;

                if(checkInternet() ) {

                    // Fixed endpoint with no query parameters.
                    String sURL = context.getString(R.string.scantossURL) + "/version_android.ashx";

                    HttpURLConnection connection = null;
                    BufferedReader reader = null;
                    try {
                        URL url = new URL(sURL);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.connect();

                        InputStream stream = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(stream));

                        StringBuffer buffer = new StringBuffer();
                        String line = "";

                        while ((line = reader.readLine()) != null) {
                            buffer.append(line+"\n");
                        }

                        String finalJSON = buffer.toString();

                        // A quick substring test before parsing; only bodies that mention
                        // appversion are parsed.
                        if (finalJSON.contains("appversion")) {

                            // Reset to 0 before counting, so a parsed list with no matches reports
                            // 0. With one entry matching both name and code the result is 2; with
                            // a matching name and a different code it is 1.
                            iReturn = 0;
                            try {

                                JSONObject jsonObj = (JSONObject) new JSONTokener(finalJSON).nextValue();
                                // If the array holds several entries, matches from all of them are
                                // added together, so the result can go above 2.
                                JSONArray jsonDatas = jsonObj.getJSONArray("appversion");

                                if (bDisplayLog) Log.e( LOG_ID, jsonDatas.toString());

                                // looping through the array node
                                for (int i = 0; i < jsonDatas.length(); i++) {
                                    JSONObject c = jsonDatas.getJSONObject(i);
                                    String sServerVersion = c.getString("version");
                                    int iBuild = c.getInt("build");

                                    if( bDisplayLog ) {
                                        Log.i(LOG_ID, "VERSION appversion: " + sServerVersion + " (" + iBuild + ") COMPARE:" + BuildConfig.VERSION_NAME );
                                    }

                                    // An exact, case-sensitive string comparison against the
                                    // installed versionName.
                                    if (sServerVersion.equals(BuildConfig.VERSION_NAME)) {
                                        iReturn+=1; //if greater than 0 we match version number
                                    }

                                    // Compares the server build number with the installed
                                    // versionCode.
                                    if( iBuild == BuildConfig.VERSION_CODE ) {
                                        iReturn+=1;
                                    };
                                }

                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        // A network failure reports 0, the same as a reply with no matching
                        // version.
                        iReturn = 0;
                    } catch (IOException e) {
                        e.printStackTrace();
                        iReturn = 0;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
                else {
                    // The early return keeps the final onSuccess below from running a second time.
                    handler.onSuccess(-1);
                    return;
                }

                // Reported after the connection and reader have been closed in the finally block.
                handler.onSuccess(iReturn);

            }
        });
    }

    /**
     * Fetches server commands for this device and hands the body to cData.processJSON. The handler
     * gets 1 when the body was read and processed, 0 when an exception stopped it, and -1 when
     * offline, followed by 99 when online.
     */
    public void downloadCommands(downloadResultHandler handler) {

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {


                // Starts at 0, so any caught exception before the assignment below leaves the
                // failure value.
                int iReturn = 0;
                if( checkInternet() ) {
                    cData oData = new cData(context);
                    oData.open();
                    String strDEVICEID = oData.defaultDeviceID();
                    oData.close();

                    // The device ID read just above from the local database is the only query
                    // parameter, so the server picks the commands by device.
                    String sURL = context.getString(R.string.scantossURL) + "/sync/download_commands.ashx?deviceid=" + strDEVICEID;

                    HttpURLConnection connection = null;
                    BufferedReader reader = null;
                    try {
                        URL url = new URL(sURL);
                        connection = (HttpURLConnection) url.openConnection();

                        connection.connect();

                        InputStream stream = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(stream));

                        StringBuffer buffer = new StringBuffer();
                        String line = "";

                        while ((line = reader.readLine()) != null) {
                            buffer.append(line + "\n");
                        }

                        String finalJSON = buffer.toString();

                        oData.open();

                        // The same cData that supplied the device ID is reopened here to apply the
                        // downloaded commands.
                        oData.processJSON(finalJSON);
                        oData.close();
                        // Set only after processJSON returns without an IOException, so 1 marks a
                        // completed download and apply.
                        iReturn = 1;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // Returns early so that neither the status nor the 99 call below is sent when
                    // offline.
                    handler.onSuccess(-1);
                    return;
                }

                // Both calls run on the executor thread, so any UI work in the handler needs to be
                // posted to the main thread.
                handler.onSuccess(iReturn);
                handler.onSuccess(99);

            }
        });

    }


    /**
     * Sends one queued command to the SOAP endpoint. The arguments are, in order, the command
     * text, the command ID and the device ID. On a SUCCESS reply the command is marked 1 and the
     * next one is started; on an exception it is marked 2 with the error text.
     */
    private class wsSend extends AsyncTask<String, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the main thread.
         */
        boolean bSuccess = false;

        /**
         * Kept as a field so the catch blocks and onPostExecute can update the same command row.
         */
        String COMMAND_ID;

        protected Void doInBackground(String... args) {

            try {
                Object result = null;

                String NAMESPACE = "https://sync.vendor.example/sync/modulescan";
                String SOAP_ACTION = NAMESPACE + "/postCommand";
                String MET_NAME = "postCommand";

                // A random UUID is added as the sync parameter, so no two requests share a URL.
                String URL = context.getString(R.string.scantossURL) + "/sync/commands_post.asmx" + "?sync=" + UUID.randomUUID().toString();

                // The ID is saved before any call that might throw, so every catch block below can
                // record the failure on the right command.
                this.COMMAND_ID = args[1];

                // The command text is passed through EncryptCommands.CryptHEX before sending; the
                // device ID is sent as given.
                String param1 = EncryptCommands.CryptHEX(args[0]);
                String DEVICEID = args[2];



                if( bDisplayLog ) Log.i(LOG_ID, "UP = " + URL );
                if( bDisplayLog ) Log.i(LOG_ID, "UP "+MET_NAME+" = " + param1 );


                SoapObject request = new SoapObject(NAMESPACE, MET_NAME);

                request.addProperty("cmd", param1);
                request.addProperty("deviceid", DEVICEID);


                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Tells ksoap2 to use the encoding style that .NET web services expect for the
                // request.
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(request);

                //Web method call
                HttpTransportSE httpTransportSE = new HttpTransportSE(URL);

                // Blocks until the server answers or the transport throws, which is why this runs
                // in doInBackground.
                httpTransportSE.call(SOAP_ACTION, soapEnvelope);

                if( bDisplayLog ) Log.i(LOG_ID, "wsSend = RESPONSE RECEIVED");

                if( bDisplayLog ) Log.i(LOG_ID, soapEnvelope.getResponse().toString());

                result = soapEnvelope.getResponse();

                if( bDisplayLog ) Log.i(LOG_ID, "wsSend = '" + result.toString() + "' <- Result as STRING()");

                // Only a reply starting with SUCCESS sets the flag. Any other reply leaves the
                // command's status as it was, and the chain does not continue.
                if(result.toString().startsWith("SUCCESS") ) {
                    bSuccess=true;
                }
            }
            catch (MalformedURLException e) {
                // MalformedURLException and SocketTimeoutException are both IOException
                // subclasses, so they must be caught before the IOException block. Each path marks
                // the command with status 2 and stores the error text.
                String strError = "====================== wsSend.doInBackground:  MalformedURLException " + e;
                if( bDisplayLog ) Log.i(LOG_ID, strError );
                cData oData = new cData(context);
                oData.open();
                oData.updateCommand(COMMAND_ID, 2, strError);
                oData.close();
            }
            catch (SocketTimeoutException e) {
                // Timeouts store the full stack trace as the error text, which can make the stored
                // message long.
                String strError = "====================== wsSend.doInBackground:  java.net.SocketTimeoutException " + Log.getStackTraceString(e);

                if( bDisplayLog ) Log.i(LOG_ID, strError );
                cData oData = new cData(context);
                oData.open();
                oData.updateCommand(COMMAND_ID, 2, strError);
                oData.close();
            }
            catch (IOException e) {
                String strError = "====================== wsSend.doInBackground:  java.io.IOException " + Log.getStackTraceString(e);

                if( bDisplayLog ) Log.i(LOG_ID, strError );
                cData oData = new cData(context);
                oData.open();
                oData.updateCommand(COMMAND_ID, 2, strError);
                oData.close();
            }
            catch (Exception e) {
                // Any other exception also marks the command as status 2, but with an empty error
                // text.
                if( bDisplayLog ) Log.i(LOG_ID, "====================== wsSend.doInBackground:  Exeception e CATASTROPHIC");
                e.printStackTrace();
                cData oData = new cData(context);
                oData.open();
                oData.updateCommand(COMMAND_ID,  2,"");
                oData.close();
            }

            return null;
        }

        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(Void params) {
            // The upload chain moves on only from here, so a failed or non-SUCCESS send stops it
            // until uploadCommands is called again.
            if(bSuccess) {
                if(  bDisplayLog ) Log.i(LOG_ID, "====================== wsSend.onPostExecute SUCCESS: " + COMMAND_ID );
                cData oData = new cData(context);
                oData.open();
                oData.updateCommand(COMMAND_ID, 1, "SUCCESS");
                oData.close();

                // Reset so that the flag does not carry over to a later run of this task.
                bSuccess=false;
                //send the next queued command
                getCommands oRun = new getCommands();
                // Each success reads the next queued command, so the queue empties one command
                // after another.
                oRun.execute();
            }
        }
    }

    /**
     * Reads the next pending command from the local database and hands it to a new wsSend. When
     * the count is zero it only logs, which ends the upload chain.
     */
    private class getCommands extends AsyncTask<Void, Void, Void> {
        String statementSQL;
        String COMMAND_ID;
        String DEVICE_ID;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Uses the shared static oData; the cursor and the device ID are both read while
                // the database is open.
                oData.open();

                Cursor cursorCommands = oData.returncontentNextCommand();
                DEVICE_ID = oData.defaultDeviceID();
                oData.close();

                // Both a null cursor and a closed cursor end the chain without a log line.
                if( cursorCommands != null) {
                    if(cursorCommands.isClosed() == false ) {

                        if(cursorCommands.getCount() > 0 ) {

                            statementSQL = cursorCommands.getString(cursorCommands.getColumnIndex("statementSQL"));
                            COMMAND_ID = cursorCommands.getString(cursorCommands.getColumnIndex("CmdID"));
                            // Next the command text, its ID and the device ID are passed to wsSend
                            // in the order it expects.
                            if( bDisplayLog ) Log.i(LOG_ID, "====================== getCommands.doInBackground: " + statementSQL );

                            //SEND TO SERVER USING WS
                            new wsSend().execute(statementSQL, COMMAND_ID, DEVICE_ID);
                        }
                        else {
                            //NO MORE COMMANDS TO UPLOAD
                            if( bDisplayLog ) Log.i(LOG_ID, "====================== getCommands.doInBackground: NO COMMANDS TO UPLOAD" );
                        }
                    }
                }
            }
            catch(Exception e) {

            }
            // Nothing is returned; the follow-up work happens in the started wsSend.
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Fetches a URL, then parses a dropdownlists payload and logs each list, its items, and the
     * deleted lists and items. It shows the progress dialog before the request and hides it on
     * each exit path. A null body, which means the request failed, shows a toast and an alert
     * instead.
     */
    private class JsonTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the dialog can be shown here before the
            // background request starts.
            showProgressDialog();
        }

        /**
         * params[0] is the full URL to fetch.
         */
        protected String doInBackground(String... params) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);

                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null){
                    buffer.append(line+"\n");
                    Log.d("Response: ", "> " + line);
                }

                // Returning inside the try still runs the finally block, so the connection and
                // reader are closed before the body is passed on.
                return buffer.toString();
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after a caught exception; null is the failure signal that onPostExecute
            // checks.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if( bDisplayLog ) Log.i(LOG_ID, "====================== JSONTask:" + result);

            try {
                // A null result means the request failed, so the dialog is dismissed before the
                // error toast and alert are shown.
                if (result == null) {
                    dismissProgressDialog();
                    Toast.makeText(context, "AN ERROR OCCURRED.", Toast.LENGTH_LONG).show();

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Module Scan")
                            .setMessage("AN ERROR OCCURRED. Please check your Internet connection.")
                            .setCancelable(false)
                            .setNegativeButton("Close",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                    return;
                }
                else {
                    // The match is exact and includes the newline that doInBackground adds after
                    // each line, so a body of exactly Not found on one line is treated as empty.
                    if (result.equals("Not found\n")) {
                        dismissProgressDialog();
                        return;
                    }

                    // The body must be a JSON object containing dropdownlists, deleted_lists and
                    // deleted_items arrays; a missing key throws JSONException and skips the rest.
                    JSONObject parentJSON = ((JSONObject) new JSONTokener(result).nextValue());

                    JSONArray jArray = parentJSON.getJSONArray("dropdownlists");

                    if (bDisplayLog) Log.e( LOG_ID, jArray.toString());

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject oLIST = jArray.getJSONObject(i);

                        // ListID and ListName are read for each list but are only used in the log
                        // lines below.
                        int iListID = oLIST.getInt("ListID");
                        String sListName = oLIST.getString("ListName");

                        oData.open();
                        oData.close();

                        if (bDisplayLog)
                            Log.e(LOG_ID, Integer.toString(oLIST.getInt("ListID")));
                        if (bDisplayLog) Log.e(LOG_ID, oLIST.getString("ListName"));

                        // Each list must have an items array; each item must have ExportValue,
                        // ItemID and DisplayValue for the reads below to succeed.
                        JSONArray listitems = oLIST.getJSONArray("items");

                        for (int j = 0; j < listitems.length(); j++) {
                            JSONObject oITEMS = listitems.getJSONObject(j);
                            String sExportValue = oITEMS.getString("ExportValue");
                            if (sExportValue.equalsIgnoreCase("null")) {
                            }
                            int iItemID = oITEMS.getInt("ItemID");

                            oData.open();
                            oData.close();

                            if (bDisplayLog)
                                Log.e(LOG_ID, "     " + oITEMS.getString("DisplayValue"));
                            if (bDisplayLog)
                                Log.e(LOG_ID, "     " + oITEMS.getString("ExportValue"));
                            if (bDisplayLog)
                                Log.e(LOG_ID, "     -------------------------------");
                        }

                        if (bDisplayLog) Log.e(LOG_ID, "-------------------------------");
                    }

                    // The deleted lists and deleted items are read inside one open and close of
                    // the shared database helper.
                    oData.open();
                    //lists and items deleted on the server are only logged
                    JSONArray jsdeletedlists = parentJSON.getJSONArray("deleted_lists");

                    for (int i = 0; i < jsdeletedlists.length(); i++) {
                        JSONObject os = jsdeletedlists.getJSONObject(i);
                        int iListID = os.getInt("ListID");

                        if (bDisplayLog)
                            Log.e( LOG_ID, "DELETE THIS LIST: " + iListID);
                    }

                    // Deleted items are only logged by their ItemID, in the same way as deleted
                    // lists.
                    JSONArray jsdeleteditems = parentJSON.getJSONArray("deleted_items");

                    for (int i = 0; i < jsdeleteditems.length(); i++) {
                        JSONObject os = jsdeleteditems.getJSONObject(i);
                        int iItemID = os.getInt("ItemID");

                        if (bDisplayLog)
                            Log.e( LOG_ID, "DELETE THIS LIST ITEM! : " + iItemID);
                    }
                    oData.close();

                    // The dialog is dismissed before the screen refresh so the refreshed tables
                    // are not hidden behind it.
                    dismissProgressDialog();

                    // Refreshes the screen only when the stored context is that manager activity;
                    // any other context is left as it is.
                    if (context instanceof vc_dropdownlistmanager) {
                        ((vc_dropdownlistmanager) context).refreshTables();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Also reached after a JSONException; dismissProgressDialog checks isShowing, so
            // calling it again after an earlier dismiss does nothing.
            dismissProgressDialog();
        }
    }

    /**
     * Downloads SQL text for a template and runs it against the local database in one
     * execSQL_NOUPLOAD call, then tells a vcms2_ScanTemplate context that the import finished.
     */
    private class TemplateImportTask extends AsyncTask<String, String, String> {
        private WeakReference<Context> contextRef;
        private String templateid;
        public TemplateImportTask(Context context){
            contextRef  = new WeakReference<>(context);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * params[0] is the URL and params[1] is the template ID; both must be given or the array
         * read throws.
         */
        protected String doInBackground(String... params) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                // The template ID is saved in a field because onPostExecute needs it and only
                // receives the body.
                templateid = params[1];

                if( bDisplayLog ) Log.i(LOG_ID, "URL: "+ params[0]);

                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null){
                    buffer.append(line+"\n");
                    Log.d("Response: ", "> " + line);
                }

                // The whole body is returned as one string, with a newline after each line, and is
                // run as SQL later.
                return buffer.toString();
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if( bDisplayLog ) Log.i(LOG_ID, "====================== Template Import:\r\n" + result);

            try {
                // A failed download skips the SQL but still reaches the notification below.
                if (result != null) {
                    oData.open();
                    oData.execSQL_NOUPLOAD(result);
                    oData.close();

                }
                // Compares the simple class name rather than using instanceof, so a subclass with
                // a different name is not notified. Any exception, including one from the SQL
                // above, is caught and printed.
                if (context.getClass().getSimpleName().equals("vcms2_ScanTemplate")) {
                    ((vcms2_ScanTemplate) context).importFinished(templateid);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps a name in backticks and doubles any backtick inside it, so a`b becomes `a``b` and is
     * still read as one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Safe to call repeatedly or before any dialog exists; exceptions during dismiss, for example
     * when the window is already gone, are ignored.
     */
    private void dismissProgressDialog() {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The first call creates the cancelable dialog and later calls show the same instance again.
     * If creating or showing it throws, the exception is ignored and no dialog appears.
     */
    private void showProgressDialog() {
        try {
            if (pd == null) {
                pd = new ProgressDialog(context);
                pd.setMessage("Please wait...\nDownloading content");
                pd.setCancelable(true);
            }
            pd.show();
        } catch (Exception ex) {

        }
    }
}
