/*
 * Represents one record of a server table as a mutable field map plus the table name. The put
 * overloads lower-case each key, check it with SqlString.isAllowedKey and store a typed value.
 * Getters look a key up as given and then lower-cased, and convert through getString into numbers
 * or booleans, with -1 or false as fallbacks. The comparison and ordering helpers store their
 * conditions in the same map as ordinary fields. Creation and update times are parsed from UTC
 * text and cached in fields, and the table name and map can be passed through an Android Parcel.
 */
package com.quavatra.cloud.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.util.SqlString;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * MUObject类，映射服务器上的表，每个对象对应数据库中的一条记录
 */
public class MUObject implements Parcelable {

    /**
     * 获取对象的字段Map
     */
    public Map<String, Object> getuMap() {
        // Returns the map field itself rather than a copy, so callers such as UserOpt fill it
        // directly with putAll, skipping the lower-casing and key check that put applies.
        return uMap;
    }

    /**
     * Keys written by put are lower-case, but entries added through getuMap or read from a Parcel
     * keep whatever case they arrive with, which is why every getter also tries the lower-cased
     * form.
     */
    private Map<String, Object> uMap;

    /**
     * 对应的表名
     */
    private String tableName;

    /**
     * Once set, these cached values are returned without reading the map again, so later changes
     * to the stored time text are not seen.
     */
    private Date createdAt;
    private Date updatedAt;

    /**
     * 构造函数，生成一个对象，对应数据库中的一个表，并生成随机的objectId。
     *
     * @param table , 表名，可以对应后台的一个表
     */
    public MUObject(String table) {

        // The table name and field map are written to a Parcel; the cached dates are not carried
        // across.
        this.tableName = table;
        uMap = new HashMap<String, Object>();
        // A random UUID has 36 characters, four of them hyphens; removing those leaves a
        // 32-character hex id, which meets the 24-or-32 length rule checked in UserOpt.
        setObjectId(UUID.randomUUID().toString().replaceAll("-", ""));
    }

    /**
     * 判断key是否合法
     *
     * @param key
     * @return
     */
    private boolean keyCheck(String key) {
        return SqlString.isAllowedKey(key);
    }

    /**
     * 获取对应key的值
     *
     * @param key
     * @return boolean
     */
    public boolean getBoolean(String key) {
        // Only checks that either form of the key exists; getString then does the actual two-step
        // lookup.
        if (getuMap().containsKey(key) || getuMap().containsKey(key.toLowerCase())) {

            try {
                String bString = getString(key);
                // Only the exact strings true and false are parsed as booleans; any other non-null
                // value counts as true unless it is 0 or an empty string, which getString gives for
                // a null value.
                if ("true".equals(bString) || "false".equals(bString)) {
                    return Boolean.parseBoolean(bString);
                } else return !"0".equals(bString) && !"".equals(bString);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 获取服务器保存的创建时间（准确到毫秒）
     **/
    public Date getCreatedAt() {

        if (createdAt != null) return createdAt;

        // Tries "creatAt" first and then its lower-cased form "creatat"; a missing key and a null
        // value both end up as "", so the next check treats both as absent.
        Object object = !getuMap().containsKey("creatAt") ? "" : getuMap().get("creatAt");
        if (object == null || object.equals("")) {
            object = !getuMap().containsKey("creatAt".toLowerCase()) ? "" : getuMap().get("creatAt".toLowerCase());
        }
        if (object != null && !"".equals(object)) {
            // The pattern quotes the trailing Z as a literal, so the time zone is set to UTC
            // explicitly.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // Only a successful parse is cached; after a ParseException nothing is stored, so
                // each later call parses again.
                createdAt = sdf.parse(object.toString());

            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            return createdAt;
        } else {
            return null;
        }

    }

    /**
     * 获取服务器保存的创建时间 字符串（准确到毫秒）
     **/
    public String getCreatedAtStr() {
        // Same two-step lookup as getCreatedAt, but it returns the stored value as text without
        // parsing or caching it.
        Object object = !getuMap().containsKey("creatAt") ? "" : getuMap().get("creatAt");
        if (object == null || object.equals("")) {
            object = !getuMap().containsKey("creatAt".toLowerCase()) ? "" : getuMap().get("creatAt".toLowerCase());
        }
        if (object != null && !"".equals(object)) {
            return object.toString();
        } else {
            return null;
        }

    }

    /**
     * 获取对应key的值
     *
     * @param key
     * @return double
     */
    public double getDouble(String key) {
        if (getuMap().containsKey(key) || getuMap().containsKey(key.toLowerCase())) {
            try {
                // getString gives "" for a missing or null value, and parseDouble rejects that, so
                // such values give -1 like any non-numeric text; a stored -1 looks the same as a
                // failure.
                return Double.parseDouble(getString(key));
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * 获取对应key的值
     *
     * @param key
     * @return int
     */
    public int getInt(String key) {
        if (getuMap().containsKey(key) || getuMap().containsKey(key.toLowerCase())) {
            try {
                // Parses the text form of the stored value: a stored Integer 42 becomes "42" and
                // gives 42, but a stored Double 3.5 becomes "3.5", which parseInt rejects, so the
                // result is -1.
                return Integer.parseInt(getString(key));
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * 获取对应key的值
     *
     * @param key
     * @return long
     */
    public long getLong(String key) {
        if (getuMap().containsKey(key) || getuMap().containsKey(key.toLowerCase())) {

            try {
                // The same text round trip as getInt, so values beyond the int range, such as
                // those stored by put(String, long), are read back in full here.
                return Long.parseLong(getString(key));
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * 获取服务器保存的objectId
     *
     * @return String
     */
    public String getObjectId() {
        // The constructor stores "objectid", so this normally returns that id; if the key is
        // missing, getValue returns "" and so does this method, while a null stored through putAll
        // makes toString throw a NullPointerException.
        return getValue("objectid").toString();
    }


    /**
     * 获取对应key的值
     *
     * @param key
     * @return String
     */
    public String getString(String key) {
        // String.valueOf turns a stored null into the text "null". That text and "" both trigger
        // the retry with the lower-cased key, and a final "null" is returned as "", so a stored
        // string "null" cannot be told apart from absence.
        String value = !getuMap().containsKey(key) ? "" : String.valueOf(getuMap().get(key));

        if (value.equals("") || value.equals("null")) {
            value = !getuMap().containsKey(key.toLowerCase()) ? "" : String.valueOf(getuMap().get(key.toLowerCase()));//key小写
        }
        if (!value.equals("null")) {
            return value;
        } else {
            return "";
        }
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * 获取服务器保存的更新时间 （准确到毫秒）
     **/
    public Date getUpdatedAt() {
        if (updatedAt != null) return updatedAt;
        // Same lookup and UTC parsing as getCreatedAt, using "updateAt" and then "updateat"; a
        // failed parse also leaves the cache empty.
        Object object = !getuMap().containsKey("updateAt") ? "" : getuMap().get("updateAt");
        if (object == null || object.equals("")) {
            object = !getuMap().containsKey("updateAt".toLowerCase()) ? "" : getuMap().get("updateAt".toLowerCase());//key小写
        }
        if (object != null && !"".equals(object)) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                updatedAt = sdf.parse(object.toString());
                return updatedAt;

            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;

    }

    /**
     * 获取服务器保存的更新时间 字符串（准确到毫秒）
     **/
    public String getUpdatedAtStr() {
        Object object = !getuMap().containsKey("updateAt") ? "" : getuMap().get("updateAt");
        if (object == null || object.equals("")) {
            object = !getuMap().containsKey("updateAt".toLowerCase()) ? "" : getuMap().get("updateAt".toLowerCase());//key小写
        }
        if (object != null && !"".equals(object)) {
            return object.toString();
        } else {
            return null;
        }

    }

    /**
     * 获取用户的用户objectId
     *
     * @return String
     */
    public String getUserObjectId() {
        return getValue("userobjectid").toString();
    }

    /**
     * 获取对应key的值
     *
     * @param key
     * @return Object
     */
    public Object getValue(String key) {
        // Only an exact "" triggers the lower-cased retry; a stored null is returned as is, unlike
        // getString. Example: for "userObjectId" with no such key, the first lookup gives "" and
        // the retry reads "userobjectid".
        Object object = !getuMap().containsKey(key) ? "" : getuMap().get(key);
        if ("".equals(object)) {
            key = key.toLowerCase();
            object = !getuMap().containsKey(key) ? "" : getuMap().get(key);
        }
        return object;
    }

    /**
     * 日期时间比较
     *
     * @param key
     * @param date
     * @throws MUException
     */
    public void greaterThan(String key, Date date) throws MUException {
        // Stores a fastjson JSONObject holding the single lower-cased key and date under
        // "greaterthan". Any later call to either greaterThan overload replaces this condition
        // instead of adding to it.
        if (uMap != null && key != null) {
            key = key.toLowerCase();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key.toLowerCase(), date);
            uMap.put("greaterthan", jsonObject);
        } else {
            // throw null raises a NullPointerException, not the declared MUException.
            throw null;
        }
    }

    /**
     * 判断对象是否存在key
     *
     * @param key
     * @return boolean
     */
    public boolean has(String key) {
        if (getuMap().containsKey(key)) {
            return true;
        } else if (getuMap().containsKey(key.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取对象是否删除
     *
     * @return boolean
     */
    public boolean isdel() {
        // setdel stores the integer 1 or 0, which getString turns into "1" or "0", so 0 reads as
        // false and 1 reads as true.
        return getBoolean("isdel");
    }

    public void lessThan(String key, Date date) throws MUException {

        if (uMap != null && key != null) {
            key = key.toLowerCase();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key.toLowerCase(), date);
            // Mirrors greaterThan under "lessthan"; one lessThan condition and one greaterThan
            // condition can be held at the same time.
            uMap.put("lessthan", jsonObject);
        } else {
            throw null;
        }
    }

    /**
     * 设置按字段升序显示
     *
     * @param key
     * @throws MUException
     */
    public void orderByAscending(String key) throws MUException {
        // Goes through put(String, String), so the key "orderbyascending" must pass the same key
        // check; the field name given as the value is stored unchanged, not lower-cased.
        put("orderbyascending", key);

    }

    /**
     * 设置按字段降序显示
     *
     * @param key
     * @throws MUException
     */
    public void orderByDescending(String key) throws MUException {
        put("orderbydescending", key);
    }

    /**
     * 插入一条String 类型数据
     *
     * @param key
     * @param value
     * @throws MUException
     */
    public void put(String key, String value) throws MUException {
        if (uMap == null || key == null) {
            throw null;
        }
        // Lower-casing before the check and store makes "Name" and "name" write the same entry.
        key = key.toLowerCase();
        if (keyCheck(key)) {
            uMap.put(key.toLowerCase(), value);
        } else {
            throw new MUException("key format invalid");
        }
    }

    /**
     * 设置对象的objectId
     *
     * @param objectId
     */
    public void setObjectId(String objectId) {
        // Writes straight into the map without keyCheck; a null id leads to the
        // NullPointerException from throw null.
        if (uMap != null && objectId != null) {
            uMap.put("objectid", objectId);
        } else {
            throw null;
        }

    }


    /**
     * 设置用户的userObjectId
     *
     * @param userObjectId
     */
    public void setUserObjectId(String userObjectId) {
        if (uMap != null && userObjectId != null) {
            uMap.put("userobjectid", userObjectId);
        } else {
            throw null;
        }
    }

    /**
     * 设置是否删除
     *
     * @param isdel
     */
    public void setdel(boolean isdel) {
        if (isdel) {
            // Stores the integers 1 and 0 rather than Boolean values, and there is no null check
            // on uMap here.
            uMap.put("isdel", 1);
        } else {
            uMap.put("isdel", 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tableName);
        // Only tableName and uMap are written. The order writeString then writeMap must match the
        // reads in the Parcel constructor.
        dest.writeMap(uMap);
    }

    /**
     * This constructor restores the table name and the field map written by writeToParcel.
     */
    protected MUObject(Parcel in) {
        this.tableName = in.readString();
        uMap = new HashMap<String, Object>();
        // The class loader given here is used to rebuild any Parcelable values nested in the map.
        in.readMap(uMap, MUObject.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild MUObject instances and arrays from a Parcel through the
     * protected constructor.
     */
    public static final Creator<MUObject> CREATOR = new Creator<MUObject>() {
        @Override
        public MUObject createFromParcel(Parcel source) {
            return new MUObject(source);
        }

        @Override
        public MUObject[] newArray(int size) {
            return new MUObject[size];
        }
    };

    /**
     * 普通方法 数字比较
     *
     * @param key
     * @param num
     * @throws MUException
     */
    public void greaterThan(String key, int num) throws MUException {
        if (uMap != null && key != null) {
            key = key.toLowerCase();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key.toLowerCase(), num);
            uMap.put("greaterthan", jsonObject);
        } else {
            throw null;
        }


    }

    public void lessThan(String key, int num) throws MUException {
        if (uMap != null && key != null) {
            key = key.toLowerCase();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key.toLowerCase(), num);
            uMap.put("lessthan", jsonObject);
        } else {
            throw null;
        }
    }

    /**
     * 插入一条boolean类型数据
     *
     * @param key
     * @param value
     * @throws MUException
     */
    public void put(String key, boolean value) throws MUException {
        if (uMap == null || key == null) {
            throw null;
        }
        key = key.toLowerCase();
        if (keyCheck(key)) {

            uMap.put(key.toLowerCase(), value);
        } else {
            throw new MUException("key format invalid");
        }


    }


    /**
     * 插入一条int类型数据
     *
     * @param key
     * @param value
     * @throws MUException
     */
    public void put(String key, int value) throws MUException {
        if (uMap == null || key == null) {
            throw null;
        }
        key = key.toLowerCase();
        if (keyCheck(key)) {

            // The value is kept as a boxed Integer, and getInt reads it back through its text
            // form.
            uMap.put(key, value);
        } else {
            throw new MUException("key format invalid， key name is '" + key + "'");
        }

    }


    /**
     * 插入一条double类型数据，保留两位小数
     *
     * @param key
     * @param value
     * @throws MUException
     */
    public void put(String key, double value) throws MUException {
        if (uMap == null || key == null) {
            throw null;
        }
        key = key.toLowerCase();
        if (keyCheck(key)) {

            // BigDecimal.valueOf uses the shortest decimal form of the double, so 2.675 rounds to
            // 2.68.
            BigDecimal bg = BigDecimal.valueOf(value);
            // Rounds half up to two decimals and converts back to double, so 1.005 is stored as
            // 1.01 and 3.14159 as 3.14.
            double f1 = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();

            uMap.put(key, f1);
        } else {
            throw new MUException("key format invalid");
        }

    }

    /**
     * 插入一条long类型数据
     *
     * @param key
     * @param value
     * @throws MUException
     */
    public void put(String key, long value) throws MUException {
        if (uMap == null || key == null) {
            throw null;
        }
        key = key.toLowerCase();
        if (keyCheck(key)) {
            // Stored as a boxed Long; getLong reads it back through its text form, and getInt
            // returns -1 for values beyond the int range.
            uMap.put(key, value);
        } else {
            throw new MUException("key format invalid");
        }

    }

}
