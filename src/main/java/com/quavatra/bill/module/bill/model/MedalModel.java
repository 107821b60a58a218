package com.quavatra.bill.module.bill.model;

import java.io.Serializable;

/**
 * A medal of the user, kept by MedalCache; nothing reads its fields yet.
 */
public class MedalModel implements Serializable {
}
