package com.quavatra.bill.module.settings.category;

import java.io.Serializable;

/**
 * One bill category: its name, its icon number (picIndex, see WriteBillActivity.getIconName) and
 * its place in the list.
 */
public class CategoryModel implements Serializable {
    public String name;
    public int picIndex;
    public int position;
}
