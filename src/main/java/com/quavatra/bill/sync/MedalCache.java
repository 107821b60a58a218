/*
 * Holds a shared, mutable map of medal models keyed by string, in a public static field.
 */
package com.quavatra.bill.sync;

import com.quavatra.bill.module.bill.model.MedalModel;

import java.util.HashMap;
import java.util.Map;

public class MedalCache {

    public static Map<String, MedalModel> medals = new HashMap<>(21);
}
