/*
 * Streams JSON text into an in-memory byte buffer through a Jackson generator, using chainable
 * calls. Rows of Android Cursors are written as objects whose keys are column names and whose
 * values are always strings. Parent and child cursors can be nested, with the child rows for each
 * parent row matched by a key column. Calls must open and close objects and arrays in a valid
 * order, since each call writes straight to the generator. Errors are only printed, and toString
 * closes the generator and returns the finished text.
 */
package org.galvalix.support.utils;

import android.database.Cursor;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class JSONStringBuilder {
    ByteArrayOutputStream mStream = new ByteArrayOutputStream();
    /**
     * This is created once per builder and writes UTF-8 bytes into mStream.
     */
    JsonGenerator mGenerator;

    public JSONStringBuilder() {
        try {
            mGenerator = new JsonFactory().createJsonGenerator(mStream, JsonEncoding.UTF8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mStream.close();
    }

    /**
     * Closing the generator flushes its buffered output into mStream, so the text is complete only
     * after this. Call it last, because the generator is closed afterwards. It returns null if
     * closing or decoding fails.
     */
    public String toString(){
        try{
            mGenerator.close();
            return mStream.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONStringBuilder writeRaw(String str) {
        try {
            mGenerator.writeRaw(str);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONStringBuilder startObject() {
        try {
            mGenerator.writeStartObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONStringBuilder endObject() {
        try {
            mGenerator.writeEndObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONStringBuilder startArray() {
        try {
            mGenerator.writeStartArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONStringBuilder endArray() {
        try {
            mGenerator.writeEndArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONStringBuilder appendNameAndValue(String name, String value) {
        try {
            mGenerator.writeStringField(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /***
     * <pre>
     * 根据一行Cursor存储一个键值JSON集合，属性的name为列名，value为对应的字段
     * 不包含括号
     * </pre>
     */
    public JSONStringBuilder appendKeyValuesBySingleLine(Cursor cursor) {
        // Every value is written through getString as a JSON string, and a SQL NULL becomes "".
        // For example, the row id=3, name=NULL gives "id":"3","name":"".
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            appendNameAndValue(cursor.getColumnName(i),
                               cursor.isNull(i) ? "" : cursor.getString(i));
        }
        return this;
    }

    /***
     * 根据一行Cursor返回一个JSONObject,两个括号
     */
    public JSONStringBuilder  appendJSONObjectBySingleLine(Cursor cursor) {
        return startObject().appendKeyValuesBySingleLine(cursor).endObject();
    }

    /***
     * <pre>
     * 根据cursor返回一个JSONArray
     * 外层括号:[
     * 内置括号（count）:{
     * </pre>
     */
    public JSONStringBuilder appendJSONArrayByTable(Cursor cursor) {
        startArray();
        // The caller's cursor position is saved and restored. For example, a cursor of 3 rows
        // sitting at row 1 yields an array of 3 objects and is left back at row 1.
        int pos = cursor.getPosition();
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            appendJSONObjectBySingleLine(cursor);
        }
        cursor.moveToPosition(pos);
        return endArray();
    }

    /**
     * 遍历Cursor的所有行，将满足筛选条件的行逐个写为JSONObject，不写外层的数组括号。
     */
    public JSONStringBuilder appendTableWithoutBracket(Cursor cursor, Selection filter) {
        int pos = cursor.getPosition();
        // Moving to -1 before moveToNext makes the loop visit every row from the first. When
        // filter is null, all rows are written.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            if (filter != null && !filter.matched(cursor))
                continue;
            appendJSONObjectBySingleLine(cursor);
        }
        cursor.moveToPosition(pos);
        return this;
    }

    /**
     * 获取嵌在一个Json对象中的Array  <xxx:[]>
     */
    public JSONStringBuilder appendTableField(Cursor cursor, Selection filter, String name){
        try {
            // writeArrayFieldStart writes a field name, so this must be called while an object is
            // open. The output looks like "name":[{...},{...}].
            mGenerator.writeArrayFieldStart(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appendTableWithoutBracket(cursor, filter);
        return endArray();
    }

    /***
     * 根据两个Cursor返回一个JSONObject
     * father当前行的所有列作为属性，child中与之关联的行作为名为childName的数组
     * 
     * <pre>
     * { _id:xxx, user_id:xxx,           --father表中当前行
     *     assignments: [                --child表中关联行的合集（JSONArray）
     *         { _id:xxx, next:xxx, },   --child表中的单行（JSONObject）
     *     ],
     * },
     * </pre>
     */
    public JSONStringBuilder appendJSONObjectBySingleFatherAndItsChildren(Cursor father, Cursor child, String childName,
                                                                           String fatherKey, String childKey) {
        startObject();
        for (int i = 0; i < father.getColumnCount(); i++) {
            appendNameAndValue(father.getColumnName(i),
                               father.isNull(i) ? "" : father.getString(i));
        }

        try {
            // The child rows are nested as an array field inside the father object that is still
            // open, and that object is closed after endArray.
            mGenerator.writeArrayFieldStart(childName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole child cursor is scanned for each father row. Only rows whose childKey column
        // string equals the father's fatherKey value are kept. For example, father _id "7" keeps
        // child rows with user_id "7".
        appendTableWithoutBracket(child, new Selection(childKey, CursorUtils.getString(father, fatherKey)));
        return endArray().endObject();
    }

    /**
     * 将父类与子类的关系拼接到一个大的JSONArray中。
     */
    public JSONStringBuilder appendJSONArrayByMultipleFathersAndTheirChildren(Cursor father, Cursor child,
                                                                                        String fatherName, String childName,
                                                                                        String fatherKey, String childKey) {
        // This also writes a field name, so the caller must have an object open. The child cursor
        // is rescanned once per father row.
        try { mGenerator.writeArrayFieldStart(fatherName); }
        catch (Exception e){ e.printStackTrace(); }

        int pos = father.getPosition();
        father.moveToFirst();
        for (int i = 0; i < father.getCount(); i++) {
            father.moveToPosition(i);
            appendJSONObjectBySingleFatherAndItsChildren(father, child, childName, fatherKey, childKey);
        }
        father.moveToPosition(pos);
        return endArray();
    }

    /**
     * Selection is an inner class, so code outside the builder must create it through an instance,
     * as builder.new Selection(key, value).
     */
    public class Selection {
        private String key;
        private String value;
        public Selection(String key, String value) {
            this.key = key;
            this.value = value;
        }
        public boolean matched(Cursor filter) {
            // The comparison is plain string equality against the value read from the row's key
            // column.
            return CursorUtils.getString(filter, key).equals(value);
        }
    }
}
