/*
 * Carries the options for one image-selection request as a Parcelable so it can be passed between
 * components: multi-select, camera, crop, compression, GIF display, count limit, preselected
 * paths, crop ratio and a request code.
 */
package com.quavatra.bill.imageselector.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RequestConfig implements Parcelable {

    /**
     * 是否多选, 默认为false
     */
    public boolean multiSelect = false;

    /**
     * 是否显示拍照, 默认为true
     */
    public boolean showCamera = true;

    /**
     * 是否需要截图
     */
    public boolean crop = false;

    /**
     * 是否压缩图片
     */
    public boolean compress = false;

    /**
     * 最大选择数量, 默认为0
     */
    public int maxCount;

    /**
     * 已选择的url结果
     */
    public ArrayList<String> selectedPaths;

    /**
     * 是否显示gif, 默认为true
     */
    public boolean showGif = true;

    /**
     * 图片裁剪比例
     */
    public float cropRatio = 1.0f;

    public int requestCode;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as single bytes, 1 or 0, and the reader treats any non-zero byte as
        // true; showGif is written fifth, after compress, and not in field declaration order.
        dest.writeByte(multiSelect ? (byte) 1 : (byte) 0);
        dest.writeByte(showCamera ? (byte) 1 : (byte) 0);
        dest.writeByte(crop ? (byte) 1 : (byte) 0);
        dest.writeByte(compress ? (byte) 1 : (byte) 0);
        dest.writeByte(showGif ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxCount);
        dest.writeStringList(this.selectedPaths);
        dest.writeFloat(this.cropRatio);
        dest.writeInt(this.requestCode);
    }

    /**
     * Leaves every field at its declared default, so maxCount is 0 and selectedPaths is null until
     * they are set.
     */
    public RequestConfig() {
    }

    /**
     * Must read fields in exactly the sequence writeToParcel wrote them; swapping two reads of the
     * same kind would silently exchange their values instead of failing.
     */
    protected RequestConfig(Parcel in) {
        this.multiSelect = in.readByte() != 0;
        this.showCamera = in.readByte() != 0;
        this.crop = in.readByte() != 0;
        this.compress = in.readByte() != 0;
        this.showGif = in.readByte() != 0;
        this.maxCount = in.readInt();
        this.selectedPaths = in.createStringArrayList();
        this.cropRatio = in.readFloat();
        this.requestCode = in.readInt();
    }

    public static final Creator<RequestConfig> CREATOR = new Creator<RequestConfig>() {
        @Override
        public RequestConfig createFromParcel(Parcel source) {
            return new RequestConfig(source);
        }

        @Override
        public RequestConfig[] newArray(int size) {
            return new RequestConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
