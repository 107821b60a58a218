/*
 * Reads and writes the category lists through MoneyFormat's string storage as a JSON array of
 * name, picIndex and position. getCategories falls back to the built-in names whenever the stored
 * value parses to an empty list. saveCategories renumbers the positions before writing. key,
 * toJson and fromJson are package-private, so CategoryManager uses the same keys and format.
 */
package com.quavatra.bill.module.settings.category;

import android.text.TextUtils;

import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of one bill type (0 expense, 1 income), kept as JSON in the preference
 * "category_list_<type>". Without a saved list the built-in names of WriteBillActivity are used,
 * category i with icon i + 1.
 */
public class CategoryRepository {

    public static List<CategoryModel> getCategories(int type) {
        List<CategoryModel> list = fromJson(MoneyFormat.getString(key(type)));
        // An empty result falls back to the built-ins. That covers a missing key, "[]" or
        // unparsable JSON. Example: with two built-in names, the first gets icon 1 and position 0,
        // and the second icon 2 and position 1.
        if (list.size() > 0) {
            return list;
        }
        String[] names = type == 0 ? WriteBillActivity.expenseNames : WriteBillActivity.incomeNames;
        for (int i = 0; i < names.length; i++) {
            CategoryModel model = new CategoryModel();
            model.name = names[i];
            model.picIndex = i + 1;
            model.position = i;
            list.add(model);
        }
        return list;
    }

    public static void saveCategories(int type, List<CategoryModel> list) {
        // Positions are rewritten from the list order, so after moves and deletes they run from 0
        // to n-1 with no gaps.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).position = i;
        }
        MoneyFormat.putString(key(type), toJson(list));
    }

    static String key(int type) {
        return "category_list_" + type;
    }

    static String toJson(List<CategoryModel> list) {
        JSONArray array = new JSONArray();
        try {
            for (CategoryModel model : list) {
                JSONObject object = new JSONObject();
                object.put("name", model.name);
                object.put("picIndex", model.picIndex);
                object.put("position", model.position);
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    static List<CategoryModel> fromJson(String json) {
        List<CategoryModel> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CategoryModel model = new CategoryModel();
                model.name = object.getString("name");
                model.picIndex = object.getInt("picIndex");
                // An entry without a position takes its index in the array.
                model.position = object.optInt("position", i);
                list.add(model);
            }
        } catch (Exception e) {
            // An error partway keeps the entries parsed before it. If the third entry lacks
            // "name", two are returned, and getCategories uses that shorter list instead of the
            // built-ins.
            e.printStackTrace();
        }
        return list;
    }
}
