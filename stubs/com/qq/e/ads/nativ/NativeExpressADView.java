// Stand-in for the GDT ads SDK's com.qq.e.ads.nativ.NativeExpressADView: an empty view, no ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;

public class NativeExpressADView extends View {

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }
}
