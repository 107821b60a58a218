/*
 * Edits or creates one delivery address and returns it to the calling screen as the "model"
 * result. An existing address arrives as the "model" extra and fills the inputs. The region comes
 * from a three-level province, city and county picker, built once from a bundled JSON asset, and
 * its callback stores the names and ids in fields. On save, the inputs are validated and copied
 * into the model, which is then sent to DeliveryAddressManager. The activity finishes with
 * RESULT_OK only when that call reports success.
 */
package com.beldenia.commerce.module.settle.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVException;
import com.quavatra.base.util.Logger;
import com.beldenia.commerce.R;
import com.beldenia.commerce.callback.ExceptionCallback;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import cn.addapp.pickers.listeners.OnLinkageListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Started for result with request code 10000, which DeliveryAddressListActivity checks in its
 * onActivityResult.
 */
public class AddDeliveryAddressActivity extends CommerceSwipeBackActivity implements View.OnClickListener, OnLinkageListener {
    private TextView saveButton;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView areaView;
    private EditText streetInput;
    /**
     * Null when creating a new address. Otherwise it is the model passed in, which buildAddress
     * updates in place.
     */
    private DeliveryAddressModel address;
    /**
     * Built on the first tap of the area view and reused afterwards, so the asset is parsed at
     * most once per activity.
     */
    private cn.addapp.pickers.picker.AddressPicker pickerView;
    /**
     * The six region fields are filled from the incoming address or from the picker callback, and
     * buildAddress copies them into the model unchanged.
     */
    private String province;
    private String provinceId;
    private String city;
    private String cityId;
    private String country;
    private String countryId;

    private void setListeners() {
        saveButton.setOnClickListener(this);
        areaView.setOnClickListener(this);
    }

    /**
     * Returns null and logs the reason at the first failed check, in the order name, phone, area,
     * street. The code field is read but never validated.
     */
    private DeliveryAddressModel buildAddress() {
        String name = nameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String area = areaView.getText().toString().trim();
        String street = streetInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Logger.e("收货人姓名不能为空");
            return null;
        }
        // The phone must be a three-character prefix from the listed ranges followed by exactly
        // eight digits, eleven characters in all, with nothing before or after.
        String phonePattern = "^(13[0-9]|14[5|7]|15[0|1|2|3|5|6|7|8|9]|18[0|1|2|3|5|6|7|8|9])\\d{8}$";
        if (!Pattern.matches(phonePattern, phone)) {
            Logger.e("请填写正确的手机号码");
            return null;
        }
        // The area text is only set by prefill or by the picker, so an empty text means no region
        // was ever chosen and the region fields are still null.
        if (TextUtils.isEmpty(area)) {
            Logger.e("请选择所在地区");
            return null;
        }
        if (TextUtils.isEmpty(street)) {
            Logger.e("请填写街道详细地址");
            return null;
        }
        // An existing model is reused, so any fields not assigned below keep their incoming
        // values.
        if (address == null) {
            address = new DeliveryAddressModel();
        }
        address.province = province;
        address.provinceId = provinceId;
        address.city = city;
        address.cityId = cityId;
        address.country = country;
        address.countryId = countryId;
        address.street = street;
        address.name = name;
        address.phone = phone;
        address.code = code;
        // The timestamp is refreshed on every successful build.
        address.updateTime = System.currentTimeMillis();
        return address;
    }

    private void initViews() {
        saveButton = (TextView) findViewById(R.id.save);
        nameInput = (EditText) findViewById(R.id.editName);
        phoneInput = (EditText) findViewById(R.id.editPhone);
        codeInput = (EditText) findViewById(R.id.editCode);
        areaView = (TextView) findViewById(R.id.textArea);
        streetInput = (EditText) findViewById(R.id.editStreet);
        // Prefill also restores the region fields, so saving without reopening the picker keeps
        // the original region.
        if (address != null) {
            nameInput.setText(address.name);
            phoneInput.setText(address.phone);
            codeInput.setText(address.code);
            province = address.province;
            provinceId = address.provinceId;
            city = address.city;
            cityId = address.cityId;
            country = address.country;
            countryId = address.countryId;
            // The names are joined without separators, the same format onAddressPicked produces.
            areaView.setText(province + city + country);
            streetInput.setText(address.street);
        }
    }

    public static void start(Activity from, DeliveryAddressModel addressModel) {
        Intent intent = new Intent(from, AddDeliveryAddressActivity.class);
        intent.putExtra("model", addressModel);
        // A null model means a new address.
        from.startActivityForResult(intent, 10000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_delivery_address);
        // Both the extras bundle and the value are checked, so a launch without the extra or with
        // a null model leaves address null.
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("model") != null) {
            address = (DeliveryAddressModel) getIntent().getExtras().getSerializable("model");
        }
        initViews();
        setListeners();
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // A validation failure only logs and leaves the screen open.
            final DeliveryAddressModel addressModel = buildAddress();
            if (addressModel == null) {
                return;
            }
            showLoading("正在保存收货地址...");
            DeliveryAddressManager.saveAddress(addressModel, new ExceptionCallback() {
                @Override
                public void onResult(Object result, AVException e) {
                    hideLoading();
                    // Error code 137 is handled the same as no error.
                    if (e == null || e.getCode() == 137) {
                        //成功
                        Intent intent = new Intent();
                        // The saved model is returned under the same key the list screen and the
                        // caller read.
                        intent.putExtra("model", addressModel);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        //失败
                        Logger.e("保存失败：" + e.getMessage());
                    }
                }
            });
        } else if (v == areaView) {
            if (pickerView == null) {
                // If the asset cannot be read or parsed, the exception is printed and the picker
                // is still built with whatever provinces were added, possibly none.
                ArrayList<Province> provinces = new ArrayList<>();

                String jsonData;
                try {
                    InputStream is = getAssets().open("cityEx.json");
                    jsonData = cn.addapp.pickers.util.ConvertUtils.toString(is);
                    provinces.addAll(JSON.parseArray(jsonData, Province.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                pickerView = new cn.addapp.pickers.picker.AddressPicker(this, provinces);
                pickerView.setCanLoop(false);
                pickerView.setHideProvince(false);
                pickerView.setHideCounty(false);
                pickerView.setCanceledOnTouchOutside(true);
                // The three columns share the width equally.
                pickerView.setColumnWeight((float) 1 / 3, (float) 1 / 3, (float) 1 / 3);
                pickerView.setSelectedItem(
                        "北京市",
                        "北京市",
                        "朝阳区");
                pickerView.setOnLinkageListener(this);
                pickerView.setSubmitTextColor(getResources().getColor(R.color.commerce_color));
            }

            pickerView.show();
        }
    }

    @Override
    public void onAddressPicked(Province province, City city, County county) {
        // Names and ids are stored together so that the saved model keeps them consistent.
        this.province = province.getAreaName();
        provinceId = province.getAreaId();
        this.city = city.getAreaName();
        cityId = city.getAreaId();
        this.country = county.getAreaName();
        countryId = county.getAreaId();
        areaView.setText(this.province + this.city + this.country);
    }
}
