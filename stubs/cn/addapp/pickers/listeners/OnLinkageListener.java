// Stand-in for the addapp pickers' address-picked listener (obfuscated f.a.a.b.b in the app; not on Maven Central).
package cn.addapp.pickers.listeners;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;

public interface OnLinkageListener {
    void onAddressPicked(Province province, City city, County county);
}
