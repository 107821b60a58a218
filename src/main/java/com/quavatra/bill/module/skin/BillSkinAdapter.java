/*
 * Fills a list where some rows are section titles and the rest are skin cards with a download
 * status. The override i picks the row kind from SkinItem.type. For cards, it finds one of four
 * states by comparing the path SkinUtils gives for the item with the path currently applied by
 * theme.SkinManager or theme.IconSkinManager. It then checks whether the file exists on disk and
 * whether the item is in downloadedSkins. freeMode switches both the images for built-in entries
 * and the status labels, and the constructor's click listener goes to every card's image.
 */
package com.quavatra.bill.module.skin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.quavatra.bill.R;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import skin.SkinItem;
import skin.SkinUtils;

public class BillSkinAdapter extends EasyRVAdapter<SkinItem> {

    /**
     * Only the value 0 is tested; any other value takes the second wording and always uses the
     * image URL.
     */
    private int freeMode;
    private View.OnClickListener mItemOnClickListener;

    private String skinTag;
    //下载中的皮肤集合
    private List downloadedSkins = new ArrayList();

    public BillSkinAdapter(Context context, List<SkinItem> data, int freeMode, String skinTag, View.OnClickListener itemOnClickListener) {
        super(context, data, R.layout.bill_skin_adapter_item);
        this.skinTag = skinTag;
        this.freeMode = freeMode;
        mItemOnClickListener = itemOnClickListener;
    }

    /**
     * An item with no downloadUrl always counts as installed. Any other item counts as installed
     * only when a file exists at the path SkinUtils builds for it.
     */
    private boolean isInstalled(SkinItem skinBean) {

        if (skinBean.downloadUrl == null)
            return true;

        String iconUrl = SkinUtils.getSkinPath(skinBean);
        File file = new File(iconUrl);
        return file.exists() ? true : false;
    }

    @Override
    protected void i(EasyRVHolder holder, int position, SkinItem skinBean) {
        if(skinBean != null) {
            // The types 11 and 22 produce identical title rows whose left view gets the theme's
            // title_bg_color.
            if ("11".equals(skinBean.type)) {
                holder.s(R.id.skin_title_relativelayout, View.VISIBLE);
                holder.s(R.id.skin_item_relativelayout, View.GONE);
                holder.s(R.id.skin_title_leftview, View.VISIBLE);
                holder.d(R.id.skin_title_leftview, theme.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"));
                holder.p(R.id.skin_title_text, skinBean.name);
            } else if ("22".equals(skinBean.type)) {
                holder.s(R.id.skin_title_relativelayout, View.VISIBLE);
                holder.s(R.id.skin_item_relativelayout, View.GONE);
                holder.s(R.id.skin_title_leftview, View.VISIBLE);
                holder.d(R.id.skin_title_leftview, theme.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"));
                holder.p(R.id.skin_title_text, skinBean.name);
            } else if ("null".equals(skinBean.type)) {
                holder.s(R.id.skin_title_relativelayout, View.VISIBLE);
                holder.s(R.id.skin_item_relativelayout, View.GONE);
                holder.s(R.id.skin_title_leftview, View.GONE);
                holder.p(R.id.skin_title_text, "");
            } else {
                holder.s(R.id.skin_title_relativelayout, View.GONE);
                holder.s(R.id.skin_item_relativelayout, View.VISIBLE);
                // In free mode two names, matched exactly, use bundled drawables; every other item
                // passes its imageUrl to holder.k instead.
                if (freeMode == 0) {// 免费
                    if ("默认皮肤".equals(skinBean.name))
                        holder.j(R.id.img, R.drawable.default_skin);
                    else if ("默认图标".equals(skinBean.name))
                        holder.j(R.id.img, R.drawable.default_icon_skin);
                    else
                        holder.k(R.id.img, skinBean.imageUrl);
                } else
                    holder.k(R.id.img, skinBean.imageUrl);

                holder.o(R.id.img, skinBean);
                holder.p(R.id.name, skinBean.name);

                // 设置皮肤下载状态
                int skinStatus = 1; // 1：已启用，2：已安装，3：下载中，4：未安装
                String skinName = theme.SkinManager.getInstance().getCurrentSkinPath();
                String iconName = theme.IconSkinManager.getInstance().getCurrentIconPath();

                // An empty current path is replaced with default, so an item whose SkinUtils path
                // is default counts as enabled when nothing else is applied.
                if (TextUtils.isEmpty(skinName))
                    skinName = "default";
                if (TextUtils.isEmpty(iconName))
                    iconName = "default";

                // Category 30 is compared with the icon manager's path and every other category
                // with the skin manager's path. Either way, the state is chosen in this order:
                // equal path gives 1, else installed gives 2, else present in downloadedSkins
                // gives 3, else 4.
                if(skinBean.category == 30) {// 图标
                    if (!iconName.equals(SkinUtils.getSkinPath(skinBean))) {
                        if (isInstalled(skinBean)) {
                            skinStatus = 2;
                        } else if (downloadedSkins.contains(skinBean)) {// 下载中
                            skinStatus = 3;
                        } else {
                            skinStatus = 4;
                        }
                    } else {
                        skinStatus = 1;
                    }
                } else {// 皮肤
                    if (!skinName.equals(SkinUtils.getSkinPath(skinBean))) {
                        if (isInstalled(skinBean)) {
                            skinStatus = 2;
                        } else if (downloadedSkins.contains(skinBean)) {// 下载中
                            skinStatus = 3;
                        } else {
                            skinStatus = 4;
                        }
                    } else {
                        skinStatus = 1;
                    }
                }

                // These three ids are passed View.GONE before the switch, so each case starts from
                // the same values; only case 1 passes VISIBLE for statusIcon.
                holder.s(R.id.downloadCount, View.GONE);
                holder.s(R.id.progressBar, View.GONE);
                holder.s(R.id.statusIcon, View.GONE);

                holder.p(R.id.downloadCount, skinBean.downloadCount + "人下载");

                switch (skinStatus) {
                    case 1:// 已启用
                        holder.p(R.id.qiyong, "启用");
                        holder.j(R.id.statusIcon, R.drawable.icon_skin_qiyong);
                        holder.s(R.id.statusIcon, View.VISIBLE);
                        holder.s(R.id.size, View.GONE);
                        break;
                    case 2:// 已安装
                        // The installed state uses one of two labels, depending on freeMode.
                        if (freeMode == 0)
                            holder.p(R.id.qiyong, "未启用");
                        else
                            holder.p(R.id.qiyong, "会员专享");
                        holder.j(R.id.statusIcon, R.drawable.icon_skin_yixiazai);
                        holder.s(R.id.size, View.GONE);
                        break;
                    case 3:// 下载中
                        holder.p(R.id.qiyong, "正在下载");
                        holder.j(R.id.statusIcon, R.drawable.icon_skin_xiazai);
                        holder.s(R.id.size, View.VISIBLE);
                        holder.s(R.id.progressBar, View.VISIBLE);
                        // The bar's progress is taken straight from skinBean.progress each time
                        // the row is bound.
                        ProgressBar bar = holder.c(R.id.progressBar);
                        bar.setProgress(skinBean.progress);
                        break;
                    case 4:// 未安装
                        if (freeMode == 0)
                            holder.p(R.id.qiyong, "免费下载");
                        else
                            holder.p(R.id.qiyong, "会员专享");
                        holder.j(R.id.statusIcon, R.drawable.icon_skin_xiazai);
                        holder.s(R.id.size, View.VISIBLE);
                        // Only the not-installed state writes the formatted size, while the
                        // downloading state shows the size id without updating its text.
                        String fileSize = SkinUtils.formatSize(skinBean.size);
                        holder.p(R.id.size, fileSize);
                        break;
                }

                // The listener is attached only to the card's image and not to title rows, so
                // title rows have no click handling here.
                holder.l(R.id.img, mItemOnClickListener);
            }

        }
    }
}
