/*
 * Maps expense-node type keys, given either as a lowercase word or as a number from 1 to 9, to the
 * server path and request parameter name used to delete a node of that type. getField reads one
 * property, such as date, money or note, from any of the nine node classes, so callers can treat
 * them alike. CompareNodes builds on getField to order nodes by their date. Every method is static
 * and keeps no state.
 */
package com.nc.rac.utils;

import com.nc.rac.dao.model.UserTag;
import com.nc.rac.pojo.NodeBuy;
import com.nc.rac.pojo.NodeCommunicate;
import com.nc.rac.pojo.NodeEating;
import com.nc.rac.pojo.NodeGather;
import com.nc.rac.pojo.NodeHotel;
import com.nc.rac.pojo.NodeOther;
import com.nc.rac.pojo.NodePay;
import com.nc.rac.pojo.NodeSale;
import com.nc.rac.pojo.NodeTravel;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 费用节点工具类
 * 
 */
public class NodesUtils {

	/**
	 * Returns the delete path for a type word such as "hotel", or null for any word not listed; a
	 * null datatype throws NullPointerException from the string switch.
	 */
	public static String getDeleteActionByType(String datatype) {
		String code = null;
		switch (datatype) {
		case "travel":
			code = "/nodeTravel/deleteTravelNode";
			break;
		case "eating":
			code = "/nodeEating/deleteEatingNode";
			break;
		case "buy":
			code = "/nodeBuy/deleteBuyNode";
			break;
		case "pay":
			code = "/nodePay/deletePayNode";
			break;
		case "gather":
			code = "/nodeGather/deleteGatherNode";
			break;
		case "other":
			code = "/nodeOther/deleteOtherNode";
			break;
		case "hotel":
			code = "/nodeHotel/deleteHotelNode";
			break;
		case "communicate":
			code = "/nodeCommunicate/deleteCommunicateNode";
			break;
		case "sale":
			code = "/nodeSale/deleteSaleNode";
			break;
		default:
			break;
		}
		return code;
	}

	/**
	 * The numeric codes follow a different order than the words: 1 travel, 2 hotel, 3 eating, 4
	 * pay, 5 buy, 6 gather, 7 communicate, 8 other, 9 sale. Any other number gives null.
	 */
	public static String getDeleteActionByType(int datatype) {
		String code = null;
		switch (datatype) {
		case 1:
			code = "/nodeTravel/deleteTravelNode";
			break;
		case 2:
			code = "/nodeHotel/deleteHotelNode";
			break;
		case 3:
			code = "/nodeEating/deleteEatingNode";
			break;
		case 4:
			code = "/nodePay/deletePayNode";
			break;
		case 5:
			code = "/nodeBuy/deleteBuyNode";
			break;
		case 6:
			code = "/nodeGather/deleteGatherNode";
			break;
		case 7:
			code = "/nodeCommunicate/deleteCommunicateNode";
			break;
		case 8:
			code = "/nodeOther/deleteOtherNode";
			break;
		case 9:
			code = "/nodeSale/deleteSaleNode";
			break;
		default:
			break;
		}
		return code;
	}

	/**
	 * Gives the parameter name that carries the node id in the delete call. It uses the same words
	 * as the path lookup above, so getDeleteActionByType("pay") pairs with "payNodeId".
	 */
	public static String getDeleteParamKeyByType(String datatype) {
		String code = null;
		switch (datatype) {
		case "travel":
			code = "travelNodeId";
			break;
		case "eating":
			code = "eatingNodeId";
			break;
		case "buy":
			code = "buyNodeId";
			break;
		case "pay":
			code = "payNodeId";
			break;
		case "gather":
			code = "gatherNodeId";
			break;
		case "other":
			code = "otherNodeId";
			break;
		case "hotel":
			code = "hotelNodeId";
			break;
		case "communicate":
			code = "communicateNodeId";
			break;
		case "sale":
			code = "saleNodeId";
			break;
		default:
			break;
		}
		return code;
	}

	/**
	 * Uses the same number-to-type order as the numeric path lookup, so code 2 gives
	 * "hotelNodeId". Other numbers give null.
	 */
	public static String getDeleteParamKeyByType(int datatype) {
		String code = null;
		switch (datatype) {
		case 1:
			code = "travelNodeId";
			break;
		case 2:
			code = "hotelNodeId";
			break;
		case 3:
			code = "eatingNodeId";
			break;
		case 4:
			code = "payNodeId";
			break;
		case 5:
			code = "buyNodeId";
			break;
		case 6:
			code = "gatherNodeId";
			break;
		case 7:
			code = "communicateNodeId";
			break;
		case 8:
			code = "otherNodeId";
			break;
		case 9:
			code = "saleNodeId";
			break;
		default:
			break;
		}
		return code;
	}
	
	/**
	 * 根据key获取某节点的相关信息
	 * 
	 * @param model
	 *            节点
	 * @param field
	 *            某字段：date->日期，endDate->结束日期(酒店),money->金额,note->备注,type->类型,tag->标签
	 */
	public static Object getField(Object model, String field) {
		// Set only when the model is one of the nine node classes. It decides whether the field
		// switch below runs at all.
		boolean isSuitable = false;
		String type = null, pk = null;
		Date date = null, endDate = null;
		double money = 0.0;
		String note = null;
		List<UserTag> tags = null;
		String filepath = null;
		String tagContent = null;
		if (model instanceof NodeTravel) {
			NodeTravel realData = (NodeTravel) model;
			isSuitable = true;
			type = realData.getType();
			pk = realData.getPk();
			date = realData.getTravelDate();
			money = realData.getMoney();
			note = realData.getNote();
			tags = realData.getTags();
			filepath = realData.getFilepath();
			tagContent = realData.getTagContent();
		} else if (model instanceof NodeBuy) {
			NodeBuy realData = (NodeBuy) model;
			isSuitable = true;
			type = realData.getType();
			pk = realData.getPk();
			date = realData.getBuyDate();
			money = realData.getMoney();
			note = realData.getNote();
			tags = realData.getTags();
			filepath = realData.getFilepath();
			tagContent = realData.getTagContent();
		} else if (model instanceof NodePay) {
			NodePay realData = (NodePay) model;
			isSuitable = true;
			type = realData.getType();
			pk = realData.getPk();
			date = realData.getPayDate();
			money = realData.getMoney();
			note = realData.getNote();
			tags = realData.getTags();
			filepath = realData.getFilepath();
			tagContent = realData.getTagContent();
		} else if (model instanceof NodeEating) {
			NodeEating realData = (NodeEating) model;
			isSuitable = true;
			type = realData.getType();
			pk = realData.getPk();
			date = realData.getEatingDate();
			money = realData.getMoney();
			note = realData.getNote();
			tags = realData.getTags();
			filepath = realData.getFilepath();
			tagContent = realData.getTagContent();
		} else if (model instanceof NodeGather) {
			NodeGather realData = (NodeGather) model;
			isSuitable = true;
			type = realData.getType();
			pk = realData.getPk();
			date = realData.getGatherDate();
			// Gather, sale and communicate nodes expose money as an object that is converted with
			// doubleValue. The other node types assign it directly.
			money = realData.getMoney().doubleValue();
			note = realData.getNote();
			tags = realData.getTags();
			filepath = realData.getFilepath();
			tagContent = realData.getTagContent();
		} else if (model instanceof NodeSale) {
			NodeSale realData = (NodeSale) model;
			isSuitable = true;
			type = realData.getType();
			pk = realData.getPk();
			date = realData.getSaleDate();
			money = realData.getMoney().doubleValue();
			note = realData.getNote();
			tags = realData.getTags();
			filepath = realData.getFilepath();
			tagContent = realData.getTagContent();
		} else if (model instanceof NodeHotel) {
			NodeHotel realData = (NodeHotel) model;
			isSuitable = true;
			type = realData.getType();
			pk = realData.getPk();
			date = realData.getStartDate();
			// Only hotel nodes have an end date, and their start date serves as "date". For every
			// other type, "endDate" yields null.
			endDate = realData.getEndDate();
			money = realData.getMoney();
			note = realData.getNote();
			tags = realData.getTags();
			filepath = realData.getFilepath();
			tagContent = realData.getTagContent();
		} else if (model instanceof NodeOther) {
			NodeOther realData = (NodeOther) model;
			isSuitable = true;
			type = realData.getType();
			pk = realData.getPk();
			date = realData.getOtherDate();
			money = realData.getMoney();
			note = realData.getNote();
			tags = realData.getTags();
			filepath = realData.getFilepath();
			tagContent = realData.getTagContent();
		} else if (model instanceof NodeCommunicate) {
			NodeCommunicate realData = (NodeCommunicate) model;
			isSuitable = true;
			type = realData.getType();
			pk = realData.getPk();
			date = realData.getCommunicateDate();
			money = realData.getMoney().doubleValue();
			note = realData.getNote();
			tags = realData.getTags();
			filepath = realData.getFilepath();
			tagContent = realData.getTagContent();
		}
		Object obj = null;
		// A model of any other class, including null, skips the switch, so the method returns null
		// whatever field is asked for.
		if (isSuitable) {
			switch (field) {
			case "date":
				obj = date;
				break;
			case "endDate":
				obj = endDate;
				break;
			case "money":
				// Money is held as a primitive, so it is returned as a boxed Double, and 0.0 is
				// never replaced by null.
				obj = money;
				break;
			case "note":
				obj = note;
				break;
			case "type":
				obj = type;
				break;
			case "tag":
				obj = tags;
				break;
			case "tagContent":
				obj = tagContent;
				break;
			case "filepath":
				// A missing file path comes back as an empty string rather than null, so callers
				// can use it without a null check.
				if (filepath == null) {
					filepath = "";
				}
				obj = filepath;
				break;
			case "pk":
			default:
				// unknown keys fall back to the node's pk
				obj = pk;
				break;
			}
		}
		return obj;
	}
	
	/**
	 * Sorts nodes newest first by the value of getField(node, "date").
	 */
	public static class CompareNodes implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			int flag = 0;
			try {
				Date lhs_date = (Date) NodesUtils.getField(lhs, "date");
				Date rhs_date = (Date) NodesUtils.getField(rhs, "date");

				// The operands are reversed, so the order is descending: if lhs is dated 5 and rhs
				// 3, the result is negative and lhs sorts first. Any exception, for example a null
				// date, leaves flag at 0, and the pair counts as equal.
				flag = rhs_date.compareTo(lhs_date);
			} catch (Exception e) {
			}
			return flag;

		}

	}

}
