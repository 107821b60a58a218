// Stand-in for the addapp pickers' address picker (obfuscated f.a.a.d.a in the app; jcenter/JitPack only, not on
// Maven Central). A dialog with three linked wheels: province, city, county.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.entity.Area;
import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnLinkageListener;

public class AddressPicker {

    private final Activity activity;
    private final ArrayList<Province> provinces;
    private boolean canLoop = true;
    private boolean hideProvince;
    private boolean hideCounty;
    private boolean canceledOnTouchOutside = true;
    private float[] columnWeights = {1, 1, 1};
    private String selectedProvince, selectedCity, selectedCounty;
    private OnLinkageListener listener;
    private int submitTextColor;
    private boolean hasSubmitTextColor;

    private NumberPicker provinceWheel, cityWheel, countyWheel;
    private AlertDialog dialog;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setColumnWeight(float provinceWeight, float cityWeight, float countyWeight) {
        columnWeights = new float[]{provinceWeight, cityWeight, countyWeight};
    }

    /** Names of the province, city and county the wheels open on. */
    public void setSelectedItem(String province, String city, String county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    public void setOnLinkageListener(OnLinkageListener listener) {
        this.listener = listener;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
        hasSubmitTextColor = true;
    }

    public void show() {
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            provinceWheel = addWheel(layout, columnWeights[0]);
            cityWheel = addWheel(layout, columnWeights[1]);
            countyWheel = addWheel(layout, columnWeights[2]);
            if (hideProvince) {
                provinceWheel.setVisibility(android.view.View.GONE);
            }
            if (hideCounty) {
                countyWheel.setVisibility(android.view.View.GONE);
            }
            provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fillCities(null, null);
                }
            });
            cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fillCounties(null);
                }
            });
            fill(provinceWheel, provinces, selectedProvince);
            fillCities(selectedCity, selectedCounty);

            dialog = new AlertDialog.Builder(activity)
                    .setView(layout)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            submit();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
        dialog.show();
        if (hasSubmitTextColor) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitTextColor);
        }
    }

    private NumberPicker addWheel(LinearLayout layout, float weight) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        layout.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    /** Puts the names of areas on the wheel and selects the one named selected (or the first). */
    private void fill(NumberPicker wheel, List<? extends Area> areas, String selected) {
        String[] names = new String[Math.max(areas.size(), 1)];
        names[0] = "";
        int index = 0;
        for (int i = 0; i < areas.size(); i++) {
            names[i] = areas.get(i).getAreaName();
            if (names[i] != null && names[i].equals(selected)) {
                index = i;
            }
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(index);
        wheel.setWrapSelectorWheel(canLoop);
    }

    private Province currentProvince() {
        return provinces.isEmpty() ? null : provinces.get(provinceWheel.getValue());
    }

    private City currentCity() {
        Province province = currentProvince();
        if (province == null || province.getCities().isEmpty()) {
            return null;
        }
        return province.getCities().get(cityWheel.getValue());
    }

    private County currentCounty() {
        City city = currentCity();
        if (city == null || city.getCounties().isEmpty()) {
            return null;
        }
        return city.getCounties().get(countyWheel.getValue());
    }

    private void fillCities(String city, String county) {
        Province province = currentProvince();
        fill(cityWheel, province == null ? new ArrayList<City>() : province.getCities(), city);
        fillCounties(county);
    }

    private void fillCounties(String county) {
        City city = currentCity();
        fill(countyWheel, city == null ? new ArrayList<County>() : city.getCounties(), county);
    }

    private void submit() {
        Province province = currentProvince();
        City city = currentCity();
        County county = currentCounty();
        if (listener != null && province != null && city != null && county != null) {
            listener.onAddressPicked(province, city, county);
        }
    }
}
