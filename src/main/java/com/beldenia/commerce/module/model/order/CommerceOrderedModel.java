/*
 * Holds one line of an order: a product snapshot, its chosen type and a quantity, stored by
 * ORMLite with the product and type kept as serialized columns. The getters build display text and
 * a unit price from the chosen type's specification list. Each specification's selectIndex picks
 * both its shown value in valueList and its price addition in rangeList, so both lists must be
 * indexed the same way.
 */
package com.beldenia.commerce.module.model.order;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;
import com.beldenia.commerce.module.model.BaseCommerceModel;
import com.beldenia.commerce.module.model.CommerceModel;

import java.util.ArrayList;

/**
 * 已下单
 */
@DatabaseTable(tableName = "CommerceOrderedModel")
public class CommerceOrderedModel extends BaseOrmModel {
	/**
	 * Stored as a serialized blob, so the whole product snapshot is saved with the order line
	 * rather than as a reference to a product row.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE,columnName = "commerceModel")
	public CommerceModel commerceModel;
	@DatabaseField(dataType = DataType.SERIALIZABLE,columnName = "commerceType")
	public BaseCommerceModel.CommerceType commerceType;
	/**下单数量*/
	@DatabaseField(columnName = "order_count")
	public int count;
	/**付款状态*/
	@DatabaseField(columnName = "order_status")
	public String status="待付款";
	@DatabaseField(columnName = "order_payId")
	public String payId;
	/**付款方式*/
	@DatabaseField(columnName = "order_payMethod")
	public String payMethod;
	/**
	 * Persisted selection flag, read and written only through isSelect and setSelect.
	 */
	@DatabaseField(columnName = "order_select")
	private boolean select;
	/**
	 * No-argument constructor for ORMLite, which builds rows by reflection before filling the
	 * fields.
	 */
	private CommerceOrderedModel(){

	}
	public CommerceOrderedModel(CommerceModel commerceModel,BaseCommerceModel.CommerceType commerceType,int count){
		this.commerceModel = commerceModel;
		this.commerceType = commerceType;
		// The order line takes the product's objectId as its own id, so two lines for the same
		// product share one id whatever their type.
		this.objectId = new String(commerceModel.objectId);
		this.count = count;
	}

	public CommerceModel getCommerceModel() {
		return commerceModel;
	}
	public String getName(){
		StringBuffer sb = new StringBuffer();
		sb.append(commerceModel.name);
		// The type name is appended only when the product offers more than one type. For example,
		// product "Tea" with two types and chosen type "Large" gives "Tea(Large)", while a
		// single-type product gives just "Tea".
		if(null!=commerceModel.typeList && commerceModel.typeList.size()>1){
			sb.append("("+commerceType.name+")");
		}
		return sb.toString();
	}

	/**
	 * 自定义规格描述
	 * @return
	 */
	public String getOrderedSpecDes(){
		StringBuffer sb = new StringBuffer();
		// Without specifications the text falls back in order: product des, then type des, then
		// type name.
		if(null==commerceType.specificationList||commerceType.specificationList.size()==0){
			//当前没有多规格
			if(!TextUtils.isEmpty(commerceModel.des)){
				sb.append(commerceModel.des);
			}else{
				if(!TextUtils.isEmpty(commerceType.des)){
					sb.append(commerceType.des);
				}else{
					sb.append(commerceType.name);
				}
			}
		}else{
			//多规格
			for(int i=0;i<commerceType.specificationList.size();i++){
				// Each specification adds "name:value  " using the value at its selectIndex. For
				// example, a "Color" spec with values [Red, Blue] and selectIndex 1 adds
				// "Color:Blue  ".
				sb.append(commerceType.specificationList.get(i).name+":"+commerceType.specificationList.get(i).valueList.get(commerceType.specificationList.get(i).selectIndex));
				sb.append("  ");
			}
		}
		return sb.toString();
	}
	/**
	 * 自定义规格描述扩展
	 * @return
	 */
	public String getOrderedSpecDesExt(){
		StringBuffer sb = new StringBuffer();
		// Unlike getOrderedSpecDes there is no fallback here: with no specifications the result is
		// an empty string.
		if(null==commerceType.specificationList||commerceType.specificationList.size()==0){

		}else{
			//多规格
			for(int i=0;i<commerceType.specificationList.size();i++){
				sb.append(commerceType.specificationList.get(i).name+":"+commerceType.specificationList.get(i).valueList.get(commerceType.specificationList.get(i).selectIndex));
				sb.append("  ");
			}
		}
		return sb.toString();
	}
	/**
	 * 当前金额
	 * @return
	 */
	public float getPrice(){
		// Unit price is the type's currentPrice plus one addition per specification, each parsed
		// from the rangeList entry at that spec's selectIndex. For example, base 10.0 with
		// selected entries "2.5" and "1" gives 13.5. The count field is not applied.
		float totalPrice = commerceType.currentPrice;
		if(null!=commerceType.specificationList){
			//存在多规格时的金额
			for(int i = 0;i<commerceType.specificationList.size();i++){
				float item_specprice = Float.parseFloat(commerceType.specificationList.get(i).rangeList.get(commerceType.specificationList.get(i).selectIndex).toString());
				totalPrice+=item_specprice;
			}
		}
		return totalPrice;
	}

	/**
	 * 当前状态
	 * @return
	 */
	public int getStatus(){
		int status = 0;
		// Product status takes precedence if non-zero; otherwise the type's status is used, and 0
		// when both are 0.
		if(getCommerceModel().status!=0){
			status = getCommerceModel().status;
		}else{
			if(commerceType.status!=0){
				status = commerceType.status;
			}else{
				status = 0;
			}
		}
		return status;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
