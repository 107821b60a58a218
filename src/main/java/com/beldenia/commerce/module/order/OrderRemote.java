/*
 * Wraps AVOS cloud SDK calls on the CommerceOrderedModel class: creating orders, querying them,
 * and patching status, soft-delete and reminder fields. Both query methods turn each row into an
 * OrderedModel and decode its orderInfo field into CommerceOrderedModel items. That field may be
 * zip-compressed, as flagged by the row's encode field. fetchOrders pages backwards below a given
 * updatedAt. fetchActiveOrders pulls rows newer than a timestamp kept in preferences, which
 * saveLastRequestTime only moves forward.
 */
package com.beldenia.commerce.module.order;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.util.ToastUtil;
import com.beldenia.commerce.CommerceApp;
import com.beldenia.commerce.callback.CommerceCallback;
import com.beldenia.commerce.callback.ResultCallback;
import com.beldenia.commerce.constant.OrderStatus;
import com.beldenia.commerce.helper.DeliveryAddressConverter;
import com.beldenia.commerce.helper.OrderCalculator;
import com.beldenia.commerce.helper.OrderInfoCodec;
import com.beldenia.commerce.helper.PrefsUtil;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.order.model.OrderedModel;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class OrderRemote{

	/**
	 * On an empty id a toast is shown and the callback is never called.
	 */
	public static void updateStatus(String orderId,String status,SaveCallback saveCallback){
		long time = System.currentTimeMillis();
		if(TextUtils.isEmpty(orderId)){
			ToastUtil.showToast("错误的订单号");
			return;
		}
		// A reference built from the id alone, so the save sends only the fields put below instead
		// of rewriting the row.
		AVObject orderObj = AVObject.createWithoutData("CommerceOrderedModel", orderId);
		orderObj.put("status",status);
		orderObj.put("time", time);
		orderObj.saveInBackground(saveCallback);
	}
	public static void deleteOrder(String orderId,SaveCallback saveCallback){
		long time = System.currentTimeMillis();
		if(TextUtils.isEmpty(orderId)){
			ToastUtil.showToast("错误的订单号");
			return;
		}
		AVObject orderObj = AVObject.createWithoutData("CommerceOrderedModel", orderId);
		// Soft delete: the row stays on the server, but both queries filter on delete equal to 0,
		// so it no longer appears.
		orderObj.put("delete",1);
		orderObj.put("time", time);
		orderObj.saveInBackground(saveCallback);
	}
	public static Date getLastRequestTime(){
		// The stored millisecond value from preferences; the result is always a Date object, never
		// null.
		long last = PrefsUtil.getLong(CommerceApp.getContext(), "KEY_LAST_REQ");
		return new Date(last);
	}

	public static void fetchOrders(String orderStatusQueryString, final Date lastUpdateTime, int limit, final CommerceCallback callback){
		// With no signed-in user the method returns without calling the callback.
		if(AVUser.getCurrentUser()==null){
			return;
		}
		AVQuery<AVObject> orderObjectAVQuery = new AVQuery<>("CommerceOrderedModel");
		orderObjectAVQuery.whereEqualTo("user", AVUser.getCurrentUser());
		orderObjectAVQuery.whereEqualTo("delete", 0);
		if(!TextUtils.isEmpty(orderStatusQueryString)){
			orderObjectAVQuery.whereEqualTo("status", orderStatusQueryString);
		}
		orderObjectAVQuery.limit(limit);
		orderObjectAVQuery.orderByDescending("updatedAt");
		// Combined with the descending sort, this gives cursor paging: each call returns up to
		// limit rows strictly older than the last row already shown.
		if(null!=lastUpdateTime){
			orderObjectAVQuery.whereLessThan("updatedAt", lastUpdateTime);
		}
		// Fetches the pointed delivery address within the same query, so it can be converted below
		// without another request.
		orderObjectAVQuery.include("delivery");
		orderObjectAVQuery.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException avException) {
				if(null==avException){
					List<OrderedModel> result = new ArrayList<>();
					for(int i=0;i<avObjects.size();i++){
						String encodeWay = avObjects.get(i).getString("encode");
						boolean isZip = false;
						// Only the exact value "zip" selects compressed decoding; a missing or
						// other value decodes orderInfo as plain JSON.
						if(!TextUtils.isEmpty(encodeWay)){
							isZip = encodeWay.equals("zip");
						}else{
							isZip = false;
						}
						List<CommerceOrderedModel> resultList = (List<CommerceOrderedModel>) OrderInfoCodec.parseJsonArray(avObjects.get(i).getString("orderInfo"),
								CommerceOrderedModel.class,isZip);
						OrderedModel orderedModel = new OrderedModel();
						orderedModel.objectId = avObjects.get(i).getObjectId();
						orderedModel.list = resultList;
						orderedModel.tradeNo = avObjects.get(i).getString("tradeNo");
						orderedModel.payMethod = avObjects.get(i).getString("payMethod");
						orderedModel.status = avObjects.get(i).getString("status");
						orderedModel.time = avObjects.get(i).getLong("time");
						orderedModel.updatedAt = avObjects.get(i).getUpdatedAt();
						orderedModel.identification = avObjects.get(i).getInt("identification");
						orderedModel.deliveryAddress = DeliveryAddressConverter.toDeliveryAddressModel(avObjects.get(i).getAVObject("delivery"));
						orderedModel.expressId = avObjects.get(i).getString("expressId");
						orderedModel.expressCompany = avObjects.get(i).getString("expressCompany");
						orderedModel.express = avObjects.get(i).getString("expressName");
						result.add(orderedModel);
					}
					callback.onResult(result,avException);
				}else{
					// On error the callback receives a null list together with the exception.
					callback.onResult(null,avException);
				}
			}
		});
	}

	/**
	 * 请求已下单商品
	 *
	 * @param callback
	 */
	public static void fetchActiveOrders(final CommerceCallback callback) {
		if (AVUser.getCurrentUser() == null) {
			return;
		}
		// Forward cursor: only rows updated after the newest time saved by saveLastRequestTime are
		// returned.
		final Date lastUpdateTime = getLastRequestTime();
		AVQuery<AVObject> toPay = new AVQuery<>("CommerceOrderedModel");
		toPay.whereEqualTo("status", OrderStatus.statuses[0]);

		AVQuery<AVObject> toShip = new AVQuery<>("CommerceOrderedModel");
		toShip.whereEqualTo("status", OrderStatus.statuses[1]);

		AVQuery<AVObject> toReceive = new AVQuery<>("CommerceOrderedModel");
		toReceive.whereEqualTo("status", OrderStatus.statuses[2]);

		AVQuery<AVObject> toEvaluate = new AVQuery<>("CommerceOrderedModel");
		toEvaluate.whereEqualTo("status", OrderStatus.statuses[3]);

		// The four status queries are OR-ed, so rows in any of the first four statuses match. The
		// user, delete and time constraints below then apply to the combined query. No limit is
		// set here.
		AVQuery<AVObject> mainQuery = AVQuery
				.or(Arrays.asList(toPay, toShip, toReceive,toEvaluate));
		mainQuery.whereEqualTo("user", AVUser.getCurrentUser());
		mainQuery.whereEqualTo("delete", 0);
		mainQuery.orderByDescending("updatedAt");
		if(null!=lastUpdateTime){
			mainQuery.whereGreaterThan("updatedAt", lastUpdateTime);
		}
		mainQuery.include("delivery");
		mainQuery.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException avException) {
				if(null==avException){
					List<OrderedModel> result = new ArrayList<>();
					for(int i=0;i<avObjects.size();i++){
						String encodeWay = avObjects.get(i).getString("encode");
						boolean isZip = false;
						if(!TextUtils.isEmpty(encodeWay)){
							isZip = encodeWay.equals("zip");
						}else{
							isZip = false;
						}
						List<CommerceOrderedModel> resultList = (List<CommerceOrderedModel>) OrderInfoCodec.parseJsonArray(avObjects.get(i).getString("orderInfo"),
								CommerceOrderedModel.class,isZip);
						OrderedModel orderedModel = new OrderedModel();
						orderedModel.objectId = avObjects.get(i).getObjectId();
						orderedModel.list = resultList;
						orderedModel.tradeNo = avObjects.get(i).getString("tradeNo");
						orderedModel.payMethod = avObjects.get(i).getString("payMethod");
						orderedModel.status = avObjects.get(i).getString("status");
						orderedModel.time = avObjects.get(i).getLong("time");
						orderedModel.updatedAt = avObjects.get(i).getUpdatedAt();
						orderedModel.identification = avObjects.get(i).getInt("identification");
						orderedModel.deliveryAddress = DeliveryAddressConverter.toDeliveryAddressModel(avObjects.get(i).getAVObject("delivery"));
						orderedModel.expressId = avObjects.get(i).getString("expressId");
						orderedModel.expressCompany = avObjects.get(i).getString("expressCompany");
						orderedModel.express = avObjects.get(i).getString("expressName");
						result.add(orderedModel);
					}
					callback.onResult(result,avException);
				}else{
					callback.onResult(null,avException);
				}
			}
		});

	}

	public static void createOrder(String orderObjectId, String packageName, List<CommerceOrderedModel> selectedData, String payMethod, DeliveryAddressModel addressModel, final ResultCallback callback){
		long time = System.currentTimeMillis();
		for (int i = 0; i < selectedData.size(); i++) {
			// These product fields are cleared before serialization to keep orderInfo smaller. The
			// callers' CommerceOrderedModel objects are changed in place.
			selectedData.get(i).getCommerceModel().typeList = null;
			selectedData.get(i).getCommerceModel().detailImgList = null;
			selectedData.get(i).getCommerceModel().updatedAt = null;
			selectedData.get(i).getCommerceModel().detailDes = null;
			selectedData.get(i).getCommerceModel().showImgUrl = null;
		}
		final AVObject order = new AVObject("CommerceOrderedModel");
		// The order object is passed to the codec along with the items; orderInfo is written in
		// compressed form.
		order.put("orderInfo", OrderInfoCodec.toZipJsonString(selectedData, order));
		order.put("payMethod", payMethod);
		order.put("tradeNo", OrderCalculator.generateOrderNo());
		// delete 0 and the first status make the new order visible to both fetchOrders and
		// fetchActiveOrders.
		order.put("delete", 0);
		order.put("status",OrderStatus.statuses[0]);
		order.put("time", time);
		order.put("user", AVUser.getCurrentUser());
		order.put("packageName",packageName);
		AVObject deliveryAddressObj = AVObject.createWithoutData("CommerceDeliveryAddressModel", addressModel.objectId);
		order.put("delivery", deliveryAddressObj);
		// With a given id the save targets that existing row; otherwise a new row is created.
		if (!TextUtils.isEmpty(orderObjectId)) {
			order.setObjectId(orderObjectId);
		}
		order.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				// The callback gets the saved order object and a null exception on success.
				callback.onResult(order,e);
			}
		});
	}
	public static void remindOrder(OrderedModel orderedModel,String remindMsg,SaveCallback saveCallback){
		long time = System.currentTimeMillis();
		// An empty id shows a toast and returns without calling the callback.
		if(TextUtils.isEmpty(orderedModel.objectId)){
			ToastUtil.showToast("错误的订单号");
			return;
		}
		AVObject orderObj = AVObject.createWithoutData("CommerceOrderedModel", orderedModel.objectId);
		orderObj.put("time",time);
		orderObj.put("remind",remindMsg);
		// Sets the fixed weight value 100 alongside the reminder text and current time.
		orderObj.put("weight",100);
		orderObj.saveInBackground(saveCallback);
	}
	/**
	 * 保存最后请求的时间
	 *
	 * @param date
	 */
	public static void saveLastRequestTime(Date date) {
		long lastLong = getLastRequestTime().getTime();
		long newLong = date.getTime();
		// Keeps the stored time monotonic: with 1200 stored, 900 is ignored and 1500 is saved. An
		// equal time is written again.
		if (newLong < lastLong) {
			return;//不保存更旧的日期
		}
		PrefsUtil.putLong(CommerceApp.getContext(), "KEY_LAST_REQ", date.getTime());
	}

}
