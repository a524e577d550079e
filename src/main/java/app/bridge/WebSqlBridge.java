/*
 * Lets page script run SQL against an app-private SQLite database, opened by name in the
 * constructor. The entry points differ in how they fill placeholders, and cursorToJA then turns
 * the cursor into a JSON array of row objects. The rawQuery variants wrap the outcome as a
 * two-element JSON string, [true, rows] or [false, exception text], so script never sees a thrown
 * exception. insert returns bare rows from cur2Json and lets exceptions through.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebSqlBridge {

    public WebSqlBridge(Activity a, String name) {
        // MODE_PRIVATE keeps the file private to this app; an existing database with the same name
        // is reused.
        database = a.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    public SQLiteDatabase database;
    /**
     * Converts every column to text with getString. A null column yields a null value, which
     * JSONObject.put treats as a removal, so that key is missing from the row. An empty cursor
     * gives [], and the cursor is closed before returning.
     */
    @JavascriptInterface
    public JSONArray cur2Json(Cursor cursor) {

        JSONArray resultSet     = new JSONArray();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();

            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        rowObject.put(cursor.getColumnName(i),cursor.getString(i));

                    } catch (Exception e) {
                        Log.d("WEBSQL-",e.getMessage());
                    }
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        cursor.close();
        return resultSet;

    }
    /**
     * Keeps SQLite types: integers become longs, floats become doubles, text stays a string, null
     * becomes JSONObject.NULL and blobs become Base64 text without line breaks. For example, a row
     * with id=1, name='a', data=NULL gives {"id":1,"name":"a","data":null}.
     */
    @JavascriptInterface
    public JSONArray cursorToJA(Cursor cursor){
        JSONArray returnJSON = new JSONArray();

            cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    int columns = cursor.getColumnCount();
                    JSONObject row = new JSONObject();

                    for (int x = 0; x < columns; x++) {


                        String columnName = cursor.getColumnName(x);

                        try {
                            // A JSONException, such as one raised by a non-finite double, leaves
                            // that column out of the row, and the loop continues.
                            int columnValueType = cursor.getType(x);

                            switch (columnValueType) {
                                case Cursor.FIELD_TYPE_NULL:

                                    row.put(columnName, JSONObject.NULL);


                                    break;

                                case Cursor.FIELD_TYPE_INTEGER:

                                    row.put(columnName, cursor.getLong(x));


                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:

                                    row.put(columnName, cursor.getDouble(x));


                                    break;
                                case Cursor.FIELD_TYPE_STRING:
                                    row.put(columnName, cursor.getString(x));


                                    break;
                                case Cursor.FIELD_TYPE_BLOB:

                                    row.put(columnName, Base64.encodeToString(cursor.getBlob(x), Base64.NO_WRAP));


                                    break;


                            }



                        }catch (JSONException e){
                            e.getStackTrace();
                        }



                    }

                    returnJSON.put(row);

                    // Stops once moveToNext fails, which happens after the last row; the
                    // isAfterLast check covers the empty cursor.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }

        cursor.close();
        return returnJSON;
    }
    /**
     * Shortcut for queries without arguments; it delegates to the two-argument overload with null
     * values.
     */
    @JavascriptInterface
    public String rawQuery( String query) {
        return rawQuery(query,null);
    }
    /**
     * Runs the statement with SQLiteDatabase.rawQuery, so any rows it returns come back as a
     * text-only JSON array without the success flag. Errors are thrown to the caller rather than
     * wrapped.
     */
    @JavascriptInterface
    public String insert(String query,String[] values) {


        Cursor cursor = database.rawQuery(query, values);

        String result = cur2Json(cursor).toString();

        cursor.close();


        return result;
    }
    /**
     * Binds values positionally to ? placeholders and returns [true, rows], or [false, exception
     * text] on any exception. For example, SELECT 1 AS x gives [true,[{"x":1}]].
     */
    @JavascriptInterface
    public String rawQuery(String query,String[] values) {
        try {


          Log.d("WEBSQL-","QUERY : "+query);
          Cursor cursor = database.rawQuery(query,values);

          JSONArray ja = cursorToJA(cursor);
          cursor.close();

          return new JSONArray().put(true).put(ja).toString();

          }catch (Exception e) {
            e.printStackTrace();

            return new JSONArray().put(false).put(e.toString()).toString();

        }




    }

    /**
     * Takes arguments as JSON array text and fills placeholders left to right. Strings are bound,
     * while numbers, booleans and null are written into the SQL text. Each string's placeholder
     * first becomes the marker :@, so the next replaceFirst does not overwrite it, and all markers
     * turn back into ? just before the query runs.
     */
    @JavascriptInterface
    public String rawQueryX(String query,String valuesJSON) {


        ArrayList<String> listArgs = new ArrayList<>();
        try {

            if(valuesJSON!= null){
                JSONArray values = new JSONArray(valuesJSON);
                Log.d("WEBSQL-","ARGS LENGTH : "+values.length()+" >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");


                // Example: SELECT * FROM t WHERE a=? AND b=? with ["x",5] becomes a=:@ AND b=?,
                // then a=:@ AND b=5, and finally a=? AND b=5 with bound args ["x"].
                for(int i=0;i < values.length(); i++){

                    Object vv = values.get(i);


                    if(vv == JSONObject.NULL) {

                        // A null value, like any unrecognised type below, is written as the SQL
                        // keyword null.
                        query = query.replaceFirst("\\?" ,"null");

                    }else if(vv instanceof String){

                        String s = (String) vv;

                        // bound as an argument, so a "?" in the value is not taken for the next placeholder
                        listArgs.add(s);
                        query = query.replaceFirst("\\?" ,":@");


                    }else if(vv instanceof Integer || vv instanceof Long){

                        Number s = (Number) vv;


                        query = query.replaceFirst("\\?" ,""+s+"");



                    }
                    else if(vv instanceof Float){

                        Float s = (Float) vv;


                        query = query.replaceFirst("\\?" ,""+s+"");



                    }
                    else if(vv instanceof Double){

                        Double s = (Double) vv;


                        query = query.replaceFirst("\\?" ,""+s+"");



                    }else if(vv instanceof Boolean){
                        Boolean s = (Boolean) vv;


                        // Booleans are written into the text as the words true or false, not
                        // bound.
                        query = query.replaceFirst("\\?" ,""+(s?"true":"false")+"");

                    }
                    else {
                        Log.d("WEBSQL-","ARGS is UNDEFINED : "+vv.toString()+" >>>>>>>>>>>>>>>>>>>>>>>>>>>>> : "+vv.getClass().getName());

                        query = query.replaceFirst("\\?" ,"null");
                    }



                }

            }
            else {
                // With no argument array the query runs as given, with an empty bind list.
                Log.d("WEBSQL-","ARGS is null >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }


            Log.d("WEBSQL-","QUERY : "+query);
            Cursor cursor = database.rawQuery(query.replace(":@", "?"), listArgs.toArray(new String[0]));


           JSONArray ja = cursorToJA(cursor);
           cursor.close();

           return new JSONArray().put(true).put(ja).toString();

        }catch (Exception e) {
            e.printStackTrace();

            return new JSONArray().put(false).put(e.toString()).toString();

        }




    }
    /**
     * Uses the same result format as rawQueryX, but every ? is turned into :@ up front, and each
     * value then fills the next :@. Strings put a real ? back and are bound. Without an argument
     * array the query text is left untouched.
     */
    @JavascriptInterface
    public String rawQueryX2(String query,String valuesJSON) {


        ArrayList<String> listArgs = new ArrayList<>();
        try {

            if(valuesJSON!= null){
                JSONArray values = new JSONArray(valuesJSON);
                Log.d("WEBSQL-","ARGS LENGTH : "+values.length()+" >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                // mark placeholders so string values can be re-bound as "?" arguments
                query = query.replaceAll("\\?" ,":@");

                // Example: WHERE a=? AND b=? AND c=? with ["x",5,null] becomes a=:@ AND b=:@ AND
                // c=:@, then a=? AND b=5 AND c=null with bound args ["x"].
                for(int i=0;i < values.length(); i++){

                    Object vv = values.get(i);


                    // When values outnumber markers, replaceFirst finds nothing and the text is
                    // unchanged; markers beyond the last value stay as :@.
                    if(vv == JSONObject.NULL) {

                        query = query.replaceFirst(":@" ,"null");

                    }else if(vv instanceof String){

                        String s = (String) vv;
                        listArgs.add(s);

                        query = query.replaceFirst(":@" ,"?");


                    }else if(vv instanceof Integer || vv instanceof Long){

                        Number s = (Number) vv;


                        query = query.replaceFirst(":@" ,""+s+"");



                    }
                    else if(vv instanceof Float){

                        Float s = (Float) vv;


                        query = query.replaceFirst(":@" ,""+s+"");



                    }
                    else if(vv instanceof Double){

                        Double s = (Double) vv;


                        query = query.replaceFirst(":@" ,""+s+"");



                    }else if(vv instanceof Boolean){
                        Boolean s = (Boolean) vv;


                        query = query.replaceFirst(":@" ,""+(s?"true":"false")+"");

                    }
                    else {
                        Log.d("WEBSQL-","ARGS is UNDEFINED : "+vv.toString()+" >>>>>>>>>>>>>>>>>>>>>>>>>>>>> : "+vv.getClass().getName());

                        query = query.replaceFirst(":@" ,"null");
                    }



                }

            }
            else {
                Log.d("WEBSQL-","ARGS is null >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }


            Log.d("WEBSQL-","QUERY : "+query);
            // The text already carries ? only where strings were bound, so unlike rawQueryX no
            // final marker swap is done here.
            Cursor cursor = database.rawQuery(query, listArgs.toArray(new String[0]));


             JSONArray ja = cursorToJA(cursor);
             cursor.close();

             return new JSONArray().put(true).put(ja).toString();

        }catch (Exception e) {
            e.printStackTrace();

           return new JSONArray().put(false).put(e.toString()).toString();

        }




    }


}
