package com.torbeno.android.buy.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 批发明细 <br>
 * 
 * @see com.torbeno.android.buy.om.BaseBuyDetail
 */
public class BuyDetail extends BaseBuyDetail {
	@SuppressWarnings("unused")
	private static final long serialVersionUID = -2033653413649739527L;

	/**
	 * 写入一笔批发明细 <br>
 2  [CompanyID] 公司代码 <br>
 3  [UserNO] 用户工号 <br>
 4  [PdaID] PDA代码 <br>
 5  [BuyID] 批发单号 <br>
--------------------------------------------------  <br> 
 6  [BuySEQ] 批发序号 <br>
 7  [BuyKind] 批发单别 <br>
 8  [PayKind] 付款方式 <br>
 9  [BarCode] 条码序号 <br>
10  [ItemID] 商品代码 <br>
11  [Unit1] 单位1 <br>
12  [Unit2] 单位2 <br>
13  [Unit3] 单位3 <br>
14  [QTY11] 退货数量1 <br>
15  [QTY12] 退货数量2 <br>
16  [QTY13] 退货数量3 <br>
17  [QTY21] 验收数量1 <br>
18  [QTY22] 验收数量2 <br>
19  [QTY23] 验收数量3 <br>
20  [QTY31] 差异数量1 <br>
21  [QTY32] 差异数量2 <br>
22  [QTY33] 差异数量3 <br>
23  [UpdateDT] 更新日期 <br>
24  [ValidDate] 验收有效日期 <br>
25  [PurchaseID1] 验收单1单号 <br>
26  [PurchaseSEQ1] 验收单1序号 <br>
27  [PurchaseID2] 验收单2单号 <br>
28  [PurchaseSEQ2] 验收单2序号 <br>
29  [PurchaseID3] 验收单3单号 <br>
30  [PurchaseSEQ3] 验收单3序号 <br>
31  [LotNO] 批号 <br>
32  [AvlidDT] 有效日期 <br>
33  [ManufactureDT] 生产日期 <br>
	 */
	@Override
	public BuyDetail doInsert(LikDBAdapter s) {
		// rid becomes 0 only when execute writes the row; on -1 it keeps its previous value. Bind
		// index 1 is never set here, so that column is left to the table.
		getdb(s);
		DatabaseUtils.InsertHelper inh = s.getInsertHelper(getTableName());
		// prepareForInsert clears earlier bindings, so each bind skipped below stores NULL rather
		// than a value left from a previous insert.
		inh.prepareForInsert();
		inh.bind(2, getCompanyID());
		inh.bind(3, getUserNO());
		inh.bind(4, getPdaID());
		
		inh.bind(5, getBuyID());
		inh.bind(6, getBuySEQ());
		inh.bind(7, getBuyKind());
		
		inh.bind(8, getPayKind());
		inh.bind(9, getBarCode());
		inh.bind(10, getItemID());
		
		inh.bind(11, getUnit1());
		inh.bind(12, getUnit2());
		inh.bind(13, getUnit3());
		
		inh.bind(14, getQTY11());
		inh.bind(15, getQTY12());
		inh.bind(16, getQTY13());
		
		inh.bind(17, getQTY21());
		inh.bind(18, getQTY22());
		inh.bind(19, getQTY23());
		
		inh.bind(20, getQTY31());
		inh.bind(21, getQTY32());
		inh.bind(22, getQTY33());
		
		// UpdateDT is formatted without a null check here and in doUpdate, so it must be set
		// before writing. The two formatters differ, and each date must be read back with the same
		// one used here.
		inh.bind(23, sdf.format(getUpdateDT()));
		inh.bind(24, getValidDate() == null ? null : sdf.format(getValidDate()));
		
	
		if (getPurchaseID1() != null) {
			inh.bind(25, getPurchaseID1());
		}

		if (getPurchaseSeq1() != null) {
			inh.bind(26, getPurchaseSeq1());
		}

		if (getPurchaseID2() != null) {
			inh.bind(27, getPurchaseID2());
		}
		if (getPurchaseSeq2() != null) {
			inh.bind(28, getPurchaseSeq2());
		}
		if (getPurchaseID3() != null) {
			inh.bind(29, getPurchaseID3());
		}
		if (getPurchaseSeq3() != null) {
			inh.bind(30, getPurchaseSeq3());
		}
		
		if (getLotNO() != null) {
			inh.bind(31, getLotNO());
		}
		
		inh.bind(32, getAvlidDT() == null ? null : sdf2.format(getAvlidDT()));
		inh.bind(33, getManufactureDT() == null ? null : sdf2.format(getManufactureDT()));
		
		
		if (-1 != inh.execute()) {
			setRid(0);
		}

		return this;
	}

	/**
	 * 更新
	 */
	@Override
	public BuyDetail doUpdate(LikDBAdapter s) {

		// Every column, including the key columns, is overwritten from this object, so it should
		// be fully loaded first, for example by queryBySerialID. The row is chosen by SerialID
		// alone, and null fields are written as NULL.
		SQLiteDatabase db = getdb(s);
		ContentValues cv = new ContentValues();
	
		cv.put("CompanyID", getCompanyID());
		cv.put("UserNO", getUserNO());
		cv.put("PdaID", getPdaID());
		
		cv.put("BuyID", getBuyID());
		cv.put("BuySEQ", getBuySEQ());
		cv.put("BuyKind", getBuyKind());
		
		cv.put("PayKind", getPayKind());
		cv.put("BarCode", getBarCode());
		cv.put("ItemID", getItemID());
	
		cv.put("Unit1", getUnit1());
		cv.put("Unit2", getUnit2());
		cv.put("Unit3", getUnit3());
		
		cv.put("QTY11", getQTY11());
		cv.put("QTY12", getQTY12());
		cv.put("QTY13", getQTY13());
		
		
		cv.put("QTY21", getQTY21());
		cv.put("QTY22", getQTY22());
		cv.put("QTY23", getQTY23());
		
		cv.put("QTY31", getQTY31());
	
		cv.put("QTY32", getQTY32());
		cv.put("QTY33", getQTY33());
		cv.put("UpdateDT", sdf.format(getUpdateDT()));
		
		cv.put("ValidDate", getValidDate() == null ? null : sdf.format(getValidDate()));
	
		cv.put("PurchaseID1", getPurchaseID1());
		cv.put("PurchaseSEQ1", getPurchaseSeq1());
		cv.put("PurchaseID2", getPurchaseID2());
		cv.put("PurchaseSEQ2", getPurchaseSeq2());
		cv.put("PurchaseID3", getPurchaseID3());
		cv.put("PurchaseSEQ3", getPurchaseSeq3());
		cv.put("LotNO", getLotNO());
		cv.put("AvlidDT", getAvlidDT()==null?null:sdf2.format(getAvlidDT()));
		cv.put("ManufactureDT", getManufactureDT()==null?null:sdf2.format(getManufactureDT()));
		
		String[] cmpWhere = { String.valueOf(getSerialID()) };
		// rid is the number of rows changed, normally 1. 0 is turned into -1 so callers test for
		// -1 the same way as for the other operations.
		long returnInt = db.update(getTableName(), cv, "SerialID=?", cmpWhere);
		setRid(returnInt);

		if (returnInt==0) {
			setRid(-1);
		}

		closedb(s);

		return this;
	}

	/**
	 * 删除指定主键的资料
	 */
	@Override
	public BuyDetail doDelete(LikDBAdapter s) {
		SQLiteDatabase db = getdb(s);
		String whereClause = "SerialID=" + getSerialID();
		if (isDebug)
			Log.d(TAG, whereClause);
		
		// rid is the number of rows removed, with 0 turned into -1.
		int returnInt = db.delete(getTableName(), whereClause, null);
		setRid(returnInt);
		if (returnInt==0) {
			setRid(-1);
		}

		closedb(s);
		return this;
	}

	/**
	 * 以主键找出资料 <br>
这是主键值 <br>
公司代号 INTEGER  <br>
用户工号 VARCHAR  <br>
PDA代号 INTEGER  <br>
批发单号 INTEGER  <br>
批发序号 INTEGER  <br>
	 */
	@Override
	public BuyDetail findByKey(LikDBAdapter s) {
		SQLiteDatabase db = getdb(s);

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(getTableName());
		sqlBuilder.setProjectionMap(projectionMap);
		// 依照公司别,用户工号,PDA代码,批发单号,批发序号
		sqlBuilder.appendWhere("CompanyID=" + getCompanyID());
		// String.valueOf turns a null UserNO into the text "null", which is then quoted, so it
		// matches only rows holding that text, never SQL NULL. The numeric keys are concatenated
		// as plain numbers.
		sqlBuilder.appendWhere(" and UserNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(getUserNO())));
		sqlBuilder.appendWhere(" and PdaID="+getPdaID());
		
		sqlBuilder.appendWhere(" and BuyID="+getBuyID());
		sqlBuilder.appendWhere(" and BuySEQ="+getBuySEQ());
		
		Cursor c = sqlBuilder.query(db, READ_BUYDETAIL_PROJECTION
								, null, null, null, null,null);

		if (null == c) {
			setRid(-1);
			return this;
		}
		// Indexes follow READ_BUYDETAIL_PROJECTION: 0 SerialID, 1–5 CompanyID to BuySEQ, 6–21
		// BuyKind to QTY33, 22 UpdateDT, 23 ValidDate, 24–29 purchase numbers, 30 LotNO, 31
		// AvlidDT, 32 ManufactureDT. Columns 1 to 5 are not read here because they are the key
		// just matched. Only the first row is used.
		if (c.moveToFirst()) {
			// 取出資料
			// SerialID
			setSerialID(c.getInt(READ_BUYDETAIL_SERIALID_INDEX));
			// private int BuyKind; 批发单别
			setBuyKind(c.getInt(READ_BUYDETAIL_BUYKIND_INDEX));
			// private int PayKind; 付款方式
			setPayKind(c.getInt(READ_BUYDETAIL_PAYKIND_INDEX));
			
			// private String BarCode; 条码序号
			setBarCode(c.getString(READ_BUYDETAIL_BARCODE_INDEX));
			// private int ItemID; 商品代码
			setItemID(c.getInt(READ_BUYDETAIL_ITEMID_INDEX));

			// private String Unit1; 单位1
		    setUnit1(c.getString(READ_BUYDETAIL_UNIT1_INDEX));
			// private String Unit2; 单位2
			setUnit2(c.getString(READ_BUYDETAIL_UNIT2_INDEX));

			// private String Unit3; 单位3
			setUnit3(c.getString(READ_BUYDETAIL_UNIT3_INDEX));

//			 private double QTY11; 退货数量1
			setQTY11(c.getDouble(READ_BUYDETAIL_QTY11_INDEX));
//				private double QTY12; 退货数量2
			setQTY12(c.getDouble(READ_BUYDETAIL_QTY12_INDEX));
//			private double QTY13; 退货数量3
			setQTY13(c.getDouble(READ_BUYDETAIL_QTY13_INDEX));
//			private double QTY21; 验收数量1
			setQTY21(c.getDouble(READ_BUYDETAIL_QTY21_INDEX));
//			private double QTY22; 验收数量2
			setQTY22(c.getDouble(READ_BUYDETAIL_QTY22_INDEX));
//			 private double QTY23; 验收数量3
			setQTY23(c.getDouble(READ_BUYDETAIL_QTY23_INDEX));
//			 private double QTY31; 差异数量1
			setQTY31(c.getDouble(READ_BUYDETAIL_QTY31_INDEX));
//			private double QTY32; 差异数量2
			setQTY32(c.getDouble(READ_BUYDETAIL_QTY32_INDEX));
//			 private double QTY33; 差异数量3
			setQTY33(c.getDouble(READ_BUYDETAIL_QTY33_INDEX));
//			private Date UpdateDT; 更新日期
			try {
				// UpdateDT and ValidDate are parsed with sdf, and AvlidDT and ManufactureDT with
				// sdf2, matching how they were written. A NULL column leaves the field as it was,
				// so an object reused for several lookups can keep a previous row's values. Text
				// that fails to parse sets the field to null.
				if (c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)!=null) {
					setUpdateDT(sdf.parse(c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)));
				}
			} catch (ParseException e1) {
				setUpdateDT(null);
			} // 更新日期

//			 有效期限
			try {
				if (c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)!=null) {
					setValidDate(sdf.parse(c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)));
				}
			} catch (ParseException e) {
				setValidDate(null);
			}
			
			//private Integer PurchaseID1; 验收单1单号
			if (c.getString(READ_BUYDETAIL_PURCHASEID1_INDEX)!=null) {
				// getInt on a NULL column returns 0. The getString test keeps a NULL purchase
				// number as an unset Integer instead of storing 0.
				setPurchaseID1(c.getInt(READ_BUYDETAIL_PURCHASEID1_INDEX));
			}
			if (c.getString(READ_BUYDETAIL_PURCHASESEQ1_INDEX)!=null) {
				setPurchaseSeq1(c.getInt(READ_BUYDETAIL_PURCHASESEQ1_INDEX));
			}
			if (c.getString(READ_BUYDETAIL_PURCHASEID2_INDEX)!=null) {
				setPurchaseID2(c.getInt(READ_BUYDETAIL_PURCHASEID2_INDEX));
			}
			if (c.getString(READ_BUYDETAIL_PURCHASESEQ2_INDEX)!=null) {
				setPurchaseSeq2(c.getInt(READ_BUYDETAIL_PURCHASESEQ2_INDEX));
			}
			if (c.getString(READ_BUYDETAIL_PURCHASEID3_INDEX)!=null) {
				setPurchaseID3(c.getInt(READ_BUYDETAIL_PURCHASEID3_INDEX));
			}
			if (c.getString(READ_BUYDETAIL_PURCHASESEQ3_INDEX)!=null) {
				setPurchaseSeq3(c.getInt(READ_BUYDETAIL_PURCHASESEQ3_INDEX));
			}
			
			if (c.getString(READ_BUYDETAIL_LOTNO_INDEX)!=null) {
				setLotNO(c.getString(READ_BUYDETAIL_LOTNO_INDEX));
			}
			
			try {
				if (c.getString(READ_BUYDETAIL_AVLIDDT_INDEX)!=null) {
					setAvlidDT(sdf2.parse(c.getString(READ_BUYDETAIL_AVLIDDT_INDEX)));
				}
			} catch (ParseException e) {
				setAvlidDT(null);
			}
			
			try {
				if (c.getString(READ_BUYDETAIL_MANUFACTUREDT_INDEX)!=null) {
					setManufactureDT(sdf2.parse(c.getString(READ_BUYDETAIL_MANUFACTUREDT_INDEX)));
				}
			} catch (ParseException e) {
				setManufactureDT(null);
			}
			
	
			// rid 0 marks a row found, -1 none.
			setRid(0);
		} else {
			setRid(-1);
		}
		c.close();
		closedb(s);
		return this;
	}

	/**
	 * 以SerialID找出资料
	 */
	@Override
	public BuyDetail queryBySerialID(LikDBAdapter s) {
		SQLiteDatabase db = getdb(s);
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(getTableName());
		sqlBuilder.setProjectionMap(projectionMap);
		// Unlike findByKey, every field is reloaded, including the key columns, so this object
		// afterwards describes the stored row exactly, apart from fields whose column is NULL.
		sqlBuilder.appendWhere("SerialID=" + getSerialID());
		
		Cursor c = sqlBuilder.query(db, READ_BUYDETAIL_PROJECTION
								, null, null, null, null,null);

		if (null == c) {
			setRid(-1);
			return this;
		}
		if (c.moveToFirst()) {
			// 取出資料
			// SerialID
			setSerialID(c.getInt(READ_BUYDETAIL_SERIALID_INDEX));
			//		 private int CompanyID; 公司别
			setCompanyID(c.getInt(READ_BUYDETAIL_COMPANYID_INDEX));
			//		 private String UserNO; 用户工号
		    setUserNO(c.getString(READ_BUYDETAIL_USERNO_INDEX));
//		     private int PdaID; PDA代码
			setPdaID(c.getInt(READ_BUYDETAIL_PDAID_INDEX));
			// private int BuyID; 批发单号
			setBuyID(c.getInt(READ_BUYDETAIL_BUYID_INDEX));
			// private int BuySEQ; 批发序号
			setBuySEQ(c.getInt(READ_BUYDETAIL_BUYSEQ_INDEX));
			//private int BuyKind; 批发单别
			setBuyKind(c.getInt(READ_BUYDETAIL_BUYKIND_INDEX));
			// private int PayKind; 付款方式
			setPayKind(c.getInt(READ_BUYDETAIL_PAYKIND_INDEX));
			
			// private String BarCode; 条码序号
			setBarCode(c.getString(READ_BUYDETAIL_BARCODE_INDEX));
			// private int ItemID; 商品代码
			setItemID(c.getInt(READ_BUYDETAIL_ITEMID_INDEX));

			// private String Unit1; 单位1
		    setUnit1(c.getString(READ_BUYDETAIL_UNIT1_INDEX));
			// private String Unit2; 单位2
			setUnit2(c.getString(READ_BUYDETAIL_UNIT2_INDEX));

			// private String Unit3; 单位3
			setUnit3(c.getString(READ_BUYDETAIL_UNIT3_INDEX));

//			 private double QTY11; 退货数量1
			setQTY11(c.getDouble(READ_BUYDETAIL_QTY11_INDEX));
//				private double QTY12; 退货数量2
			setQTY12(c.getDouble(READ_BUYDETAIL_QTY12_INDEX));
//			private double QTY13; 退货数量3
			setQTY13(c.getDouble(READ_BUYDETAIL_QTY13_INDEX));
//			private double QTY21; 验收数量1
			setQTY21(c.getDouble(READ_BUYDETAIL_QTY21_INDEX));
//			private double QTY22; 验收数量2
			setQTY22(c.getDouble(READ_BUYDETAIL_QTY22_INDEX));
//			 private double QTY23; 验收数量3
			setQTY23(c.getDouble(READ_BUYDETAIL_QTY23_INDEX));
//			 private double QTY31; 差异数量1
			setQTY31(c.getDouble(READ_BUYDETAIL_QTY31_INDEX));
//			private double QTY32; 差异数量2
			setQTY32(c.getDouble(READ_BUYDETAIL_QTY32_INDEX));
//			 private double QTY33; 差异数量3
			setQTY33(c.getDouble(READ_BUYDETAIL_QTY33_INDEX));
//			private Date UpdateDT; 更新日期
			try {
				if (c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)!=null) {
					setUpdateDT(sdf.parse(c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)));
				}
			} catch (ParseException e1) {
				setUpdateDT(null);
			} // 更新日期

//			 有效期限
			try {
				if (c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)!=null) {
					setValidDate(sdf.parse(c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)));
				}
			} catch (ParseException e) {
				setValidDate(null);
			}
			
			//private Integer PurchaseID1; 验收单1单号
			if (c.getString(READ_BUYDETAIL_PURCHASEID1_INDEX)!=null) {
				setPurchaseID1(c.getInt(READ_BUYDETAIL_PURCHASEID1_INDEX));
			}
			if (c.getString(READ_BUYDETAIL_PURCHASESEQ1_INDEX)!=null) {
				setPurchaseSeq1(c.getInt(READ_BUYDETAIL_PURCHASESEQ1_INDEX));
			}
			if (c.getString(READ_BUYDETAIL_PURCHASEID2_INDEX)!=null) {
				setPurchaseID2(c.getInt(READ_BUYDETAIL_PURCHASEID2_INDEX));
			}
			if (c.getString(READ_BUYDETAIL_PURCHASESEQ2_INDEX)!=null) {
				setPurchaseSeq2(c.getInt(READ_BUYDETAIL_PURCHASESEQ2_INDEX));
			}
			if (c.getString(READ_BUYDETAIL_PURCHASEID3_INDEX)!=null) {
				setPurchaseID3(c.getInt(READ_BUYDETAIL_PURCHASEID3_INDEX));
			}
			if (c.getString(READ_BUYDETAIL_PURCHASESEQ3_INDEX)!=null) {
				setPurchaseSeq3(c.getInt(READ_BUYDETAIL_PURCHASESEQ3_INDEX));
			}
			
			if (c.getString(READ_BUYDETAIL_LOTNO_INDEX)!=null) {
				setLotNO(c.getString(READ_BUYDETAIL_LOTNO_INDEX));
			}
			
			try {
				if (c.getString(READ_BUYDETAIL_AVLIDDT_INDEX)!=null) {
					setAvlidDT(sdf2.parse(c.getString(READ_BUYDETAIL_AVLIDDT_INDEX)));
				}
			} catch (ParseException e) {
				setAvlidDT(null);
			}
			
			try {
				if (c.getString(READ_BUYDETAIL_MANUFACTUREDT_INDEX)!=null) {
					setManufactureDT(sdf2.parse(c.getString(READ_BUYDETAIL_MANUFACTUREDT_INDEX)));
				}
			} catch (ParseException e) {
				setManufactureDT(null);
			}
			setRid(0);
		} else {
			setRid(-1);
		}
		c.close();
		closedb(s);
		return this;
	}

	/**
	 * 依批发库存单取得内容
	 */
	public List<BuyDetail> queryByBuyStock(LikDBAdapter s) {
		// Returns an empty list when nothing matches; rows come highest BuySEQ first, one object
		// per row.
		List<BuyDetail> buyList = new ArrayList<BuyDetail>();

		SQLiteDatabase db = getdb(s);
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(getTableName());
		sqlBuilder.setProjectionMap(projectionMap);
		// 依照公司别,用户工号,PDA代码,批发单号
		sqlBuilder.appendWhere("CompanyID=" + getCompanyID());
		sqlBuilder.appendWhere(" and UserNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(getUserNO())));
		sqlBuilder.appendWhere(" and PdaID="+getPdaID());
		sqlBuilder.appendWhere(" and BuyID="+getBuyID());
		// 如果批发单别有给
		if (getBuyKind()!=0) {
			sqlBuilder.appendWhere(" and BuyKind="+getBuyKind());
		}
		Cursor c = sqlBuilder.query(db, READ_BUYDETAIL_PROJECTION
								, null, null, null, null,"BuySEQ desc");
		if (null != c && c.moveToFirst()) {
			do {
				BuyDetail buyDtl =new BuyDetail();
				// 取出資料
				// SerialID
				buyDtl.setSerialID(c.getInt(READ_BUYDETAIL_SERIALID_INDEX));
				//		 private int CompanyID; 公司别
				buyDtl.setCompanyID(c.getInt(READ_BUYDETAIL_COMPANYID_INDEX));
				//		 private String UserNO; 用户工号
				buyDtl.setUserNO(c.getString(READ_BUYDETAIL_USERNO_INDEX));
//			     private int PdaID; PDA代码
				buyDtl.setPdaID(c.getInt(READ_BUYDETAIL_PDAID_INDEX));
				// private int BuyID; 批发单号
				buyDtl.setBuyID(c.getInt(READ_BUYDETAIL_BUYID_INDEX));
				// private int BuySEQ; 批发序号
				buyDtl.setBuySEQ(c.getInt(READ_BUYDETAIL_BUYSEQ_INDEX));
				//private int BuyKind; 批发单别
				buyDtl.setBuyKind(c.getInt(READ_BUYDETAIL_BUYKIND_INDEX));
				// private int PayKind; 付款方式
				buyDtl.setPayKind(c.getInt(READ_BUYDETAIL_PAYKIND_INDEX));
		
			// private String BarCode; 条码序号
				buyDtl.setBarCode(c.getString(READ_BUYDETAIL_BARCODE_INDEX));
				// private int ItemID; 商品代码
				buyDtl.setItemID(c.getInt(READ_BUYDETAIL_ITEMID_INDEX));

				// private String Unit1; 单位1
				buyDtl.setUnit1(c.getString(READ_BUYDETAIL_UNIT1_INDEX));
				// private String Unit2; 单位2
				buyDtl.setUnit2(c.getString(READ_BUYDETAIL_UNIT2_INDEX));

				// private String Unit3; 单位3
				buyDtl.setUnit3(c.getString(READ_BUYDETAIL_UNIT3_INDEX));

//				 private double QTY11; 退货数量1
				buyDtl.setQTY11(c.getDouble(READ_BUYDETAIL_QTY11_INDEX));
//					private double QTY12; 退货数量2
				buyDtl.setQTY12(c.getDouble(READ_BUYDETAIL_QTY12_INDEX));
//				private double QTY13; 退货数量3
				buyDtl.setQTY13(c.getDouble(READ_BUYDETAIL_QTY13_INDEX));
//				private double QTY21; 验收数量1
				buyDtl.setQTY21(c.getDouble(READ_BUYDETAIL_QTY21_INDEX));
//				private double QTY22; 验收数量2
				buyDtl.setQTY22(c.getDouble(READ_BUYDETAIL_QTY22_INDEX));
//				 private double QTY23; 验收数量3
				buyDtl.setQTY23(c.getDouble(READ_BUYDETAIL_QTY23_INDEX));
//				 private double QTY31; 差异数量1
				buyDtl.setQTY31(c.getDouble(READ_BUYDETAIL_QTY31_INDEX));
//				private double QTY32; 差异数量2
				buyDtl.setQTY32(c.getDouble(READ_BUYDETAIL_QTY32_INDEX));
//				 private double QTY33; 差异数量3
				buyDtl.setQTY33(c.getDouble(READ_BUYDETAIL_QTY33_INDEX));
//				private Date UpdateDT; 更新日期
				try {
					if (c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)!=null) {
						buyDtl.setUpdateDT(sdf.parse(c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)));
					}
				} catch (ParseException e1) {
					buyDtl.setUpdateDT(null);
				} // 更新日期

//				 有效期限
				try {
					if (c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)!=null) {
						buyDtl.setValidDate(sdf.parse(c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setValidDate(null);
				}
				
				//private Integer PurchaseID1; 验收单1单号
				if (c.getString(READ_BUYDETAIL_PURCHASEID1_INDEX)!=null) {
					buyDtl.setPurchaseID1(c.getInt(READ_BUYDETAIL_PURCHASEID1_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASESEQ1_INDEX)!=null) {
					buyDtl.setPurchaseSeq1(c.getInt(READ_BUYDETAIL_PURCHASESEQ1_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASEID2_INDEX)!=null) {
					buyDtl.setPurchaseID2(c.getInt(READ_BUYDETAIL_PURCHASEID2_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASESEQ2_INDEX)!=null) {
					buyDtl.setPurchaseSeq2(c.getInt(READ_BUYDETAIL_PURCHASESEQ2_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASEID3_INDEX)!=null) {
					buyDtl.setPurchaseID3(c.getInt(READ_BUYDETAIL_PURCHASEID3_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASESEQ3_INDEX)!=null) {
					buyDtl.setPurchaseSeq3(c.getInt(READ_BUYDETAIL_PURCHASESEQ3_INDEX));
				}
				
				if (c.getString(READ_BUYDETAIL_LOTNO_INDEX)!=null) {
					buyDtl.setLotNO(c.getString(READ_BUYDETAIL_LOTNO_INDEX));
				}
				
				try {
					if (c.getString(READ_BUYDETAIL_AVLIDDT_INDEX)!=null) {
						buyDtl.setAvlidDT(sdf2.parse(c.getString(READ_BUYDETAIL_AVLIDDT_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setAvlidDT(null);
				}
				
				try {
					if (c.getString(READ_BUYDETAIL_MANUFACTUREDT_INDEX)!=null) {
						buyDtl.setManufactureDT(sdf2.parse(c.getString(READ_BUYDETAIL_MANUFACTUREDT_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setManufactureDT(null);
				}
				buyList.add(buyDtl);
	
			}while (c.moveToNext());
		} 
		
		c.close();
		closedb(s);
		
		return buyList;
	}

	/**
	 * 依批发库存单取得内容,以商品代码group by并加总数量
	 */
	public List<BuyDetail> queryByBuyStockWithGroup(LikDBAdapter s) {
		List<BuyDetail> buyList = new ArrayList<BuyDetail>();

		SQLiteDatabase db = getdb(s);
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(getTableName());
		

		// 将字段对应自订名称,数量字段取加总
		HashMap<String, String> projectionMap = new HashMap<String, String>();
		projectionMap.put("SerialID", "SerialID");
		projectionMap.put("CompanyID", "CompanyID");
		projectionMap.put("UserNO", "UserNO");
		projectionMap.put("PdaID", "PdaID");
		
		projectionMap.put("BuyID", "BuyID");
		projectionMap.put("BuySEQ", "BuySEQ");
		projectionMap.put("BuyKind", "BuyKind");
		
		
		projectionMap.put("PayKind", "PayKind");
		projectionMap.put("BarCode", "BarCode");
		projectionMap.put("ItemID", "ItemID");
	
		
		projectionMap.put("Unit1", "Unit1");
		projectionMap.put("Unit2", "Unit2");
		projectionMap.put("Unit3", "Unit3");
	
		// The quantity names stay the same while their expressions become sums, so
		// READ_BUYDETAIL_PROJECTION and cursor indexes 13 to 21 still apply. This local map hides
		// the field projectionMap for this query only.
		projectionMap.put("QTY11", "sum(QTY11)");
		projectionMap.put("QTY12", "sum(QTY12)");
		projectionMap.put("QTY13", "sum(QTY13)");
		
		projectionMap.put("QTY21", "sum(QTY21)");
		projectionMap.put("QTY22", "sum(QTY22)");
		projectionMap.put("QTY23", "sum(QTY23)");
		
		projectionMap.put("QTY31", "sum(QTY31)");
		projectionMap.put("QTY32", "sum(QTY32)");
		projectionMap.put("QTY33", "sum(QTY33)");
		
		projectionMap.put("UpdateDT", "UpdateDT");
		projectionMap.put("ValidDate", "ValidDate");
		
		projectionMap.put("PurchaseID1", "PurchaseID1");
		projectionMap.put("PurchaseSEQ1", "PurchaseSEQ1");
		projectionMap.put("PurchaseID2", "PurchaseID2");
		projectionMap.put("PurchaseSEQ2", "PurchaseSEQ2");
		projectionMap.put("PurchaseID3", "PurchaseID3");
		projectionMap.put("PurchaseSEQ3", "PurchaseSEQ3");
		projectionMap.put("LotNO", "LotNO");
		projectionMap.put("AvlidDT", "AvlidDT");
		projectionMap.put("ManufactureDT", "ManufactureDT");
		sqlBuilder.setProjectionMap(projectionMap);
		
		
		
		// 依照公司别,用户工号,PDA代码,批发单号
		sqlBuilder.appendWhere("CompanyID=" + getCompanyID());
		sqlBuilder.appendWhere(" and UserNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(getUserNO())));
		sqlBuilder.appendWhere(" and PdaID="+getPdaID());
		sqlBuilder.appendWhere(" and BuyID="+getBuyID());
		// 如果批发单别有给
		if (getBuyKind()!=0) {
			sqlBuilder.appendWhere(" and BuyKind="+getBuyKind());
		}
		
		
		// Columns that are not summed, such as SerialID, BuySEQ, UpdateDT and ValidDate, come from
		// one row of each ItemID group, and SQLite does not tie them to a particular row. The
		// BuySEQ ordering sorts by that chosen value. A group whose quantities are all NULL sums
		// to NULL, which getDouble reads as 0.0. Example: two rows of item 5 with QTY21 2 and 3
		// give one row with QTY21 5.
		Cursor c = sqlBuilder.query(db, READ_BUYDETAIL_PROJECTION
								, null, null, "ItemID"/*group by*/, null,"BuySEQ desc");
		if (null != c && c.moveToFirst()) {
			do {
				BuyDetail buyDtl =new BuyDetail();
				// 取出資料
				// SerialID
				buyDtl.setSerialID(c.getInt(READ_BUYDETAIL_SERIALID_INDEX));
				//		 private int CompanyID; 公司别
				buyDtl.setCompanyID(c.getInt(READ_BUYDETAIL_COMPANYID_INDEX));
				//		 private String UserNO; 用户工号
				buyDtl.setUserNO(c.getString(READ_BUYDETAIL_USERNO_INDEX));
//			     private int PdaID; PDA代码
				buyDtl.setPdaID(c.getInt(READ_BUYDETAIL_PDAID_INDEX));
				// private int BuyID; 批发单号
				buyDtl.setBuyID(c.getInt(READ_BUYDETAIL_BUYID_INDEX));
				// private int BuySEQ; 批发序号
				buyDtl.setBuySEQ(c.getInt(READ_BUYDETAIL_BUYSEQ_INDEX));
				//private int BuyKind; 批发单别
				buyDtl.setBuyKind(c.getInt(READ_BUYDETAIL_BUYKIND_INDEX));
				// private int PayKind; 付款方式
				buyDtl.setPayKind(c.getInt(READ_BUYDETAIL_PAYKIND_INDEX));
				
				
//				private String BarCode; 条码序号
				buyDtl.setBarCode(c.getString(READ_BUYDETAIL_BARCODE_INDEX));
//				private int ItemID; 商品代码
				buyDtl.setItemID(c.getInt(READ_BUYDETAIL_ITEMID_INDEX));
			
				// private String Unit1; 单位1
				buyDtl.setUnit1(c.getString(READ_BUYDETAIL_UNIT1_INDEX));
				
//				private String Unit2; 单位2
				buyDtl.setUnit2(c.getString(READ_BUYDETAIL_UNIT2_INDEX));
//				private String Unit3; 单位3
				buyDtl.setUnit3(c.getString(READ_BUYDETAIL_UNIT3_INDEX));
				
//				退货数量合计
				buyDtl.setQTY11(c.getDouble(READ_BUYDETAIL_QTY11_INDEX));
				buyDtl.setQTY12(c.getDouble(READ_BUYDETAIL_QTY12_INDEX));
				buyDtl.setQTY13(c.getDouble(READ_BUYDETAIL_QTY13_INDEX));
				
//				验收数量合计
				buyDtl.setQTY21(c.getDouble(READ_BUYDETAIL_QTY21_INDEX));
				buyDtl.setQTY22(c.getDouble(READ_BUYDETAIL_QTY22_INDEX));
				buyDtl.setQTY23(c.getDouble(READ_BUYDETAIL_QTY23_INDEX));

//				差异数量合计
				buyDtl.setQTY31(c.getDouble(READ_BUYDETAIL_QTY31_INDEX));
				buyDtl.setQTY32(c.getDouble(READ_BUYDETAIL_QTY32_INDEX));
				buyDtl.setQTY33(c.getDouble(READ_BUYDETAIL_QTY33_INDEX));
				
//				private Date UpdateDT;  更新日期
				try {
					// Only UpdateDT and ValidDate are read back in this variant; purchase numbers,
					// LotNO, AvlidDT and ManufactureDT are not set on the returned objects.
					if (c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)!=null) {
						buyDtl.setUpdateDT(sdf.parse(c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)));
					}
				} catch (ParseException e1) {
					buyDtl.setUpdateDT(null);
				} // 更新日期

//				private Date ValidDate;  验收有效日期
				try {
					if (c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)!=null) {
						buyDtl.setValidDate(sdf.parse(c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setValidDate(null);
				}
				buyList.add(buyDtl);
	
			}while (c.moveToNext());
		} 
		
		c.close();
		closedb(s);
		
		return buyList;
	}
	
	
	
	
	
	
	
	/**
	 * 依批发库存单取得内容,以商品代码,批发单别,有效日期,批号group by并加总数量
	 */
	public List<BuyDetail> queryByBuyStockWithGroup2(LikDBAdapter s) {
		List<BuyDetail> buyList = new ArrayList<BuyDetail>();

		SQLiteDatabase db = getdb(s);
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(getTableName());
		
		// 将字段对应自订名称,数量字段取加总
		HashMap<String, String> projectionMap = new HashMap<String, String>();
		projectionMap.put("SerialID", "SerialID");
		projectionMap.put("CompanyID", "CompanyID");
		projectionMap.put("UserNO", "UserNO");
		projectionMap.put("PdaID", "PdaID");
		
		projectionMap.put("BuyID", "BuyID");
		projectionMap.put("BuySEQ", "BuySEQ");
		projectionMap.put("BuyKind", "BuyKind");
		
		projectionMap.put("PayKind", "PayKind");
		projectionMap.put("BarCode", "BarCode");
		projectionMap.put("ItemID", "ItemID");
	
		
		projectionMap.put("Unit1", "Unit1");
		projectionMap.put("Unit2", "Unit2");
		projectionMap.put("Unit3", "Unit3");
	
		projectionMap.put("QTY11", "sum(QTY11)");
		projectionMap.put("QTY12", "sum(QTY12)");
		projectionMap.put("QTY13", "sum(QTY13)");
		
		projectionMap.put("QTY21", "sum(QTY21)");
		projectionMap.put("QTY22", "sum(QTY22)");
		projectionMap.put("QTY23", "sum(QTY23)");
		
		projectionMap.put("QTY31", "sum(QTY31)");
		projectionMap.put("QTY32", "sum(QTY32)");
		projectionMap.put("QTY33", "sum(QTY33)");
		
		projectionMap.put("UpdateDT", "UpdateDT");
		projectionMap.put("ValidDate", "ValidDate");
		
		projectionMap.put("PurchaseID1", "PurchaseID1");
		projectionMap.put("PurchaseSEQ1", "PurchaseSEQ1");
		projectionMap.put("PurchaseID2", "PurchaseID2");
		projectionMap.put("PurchaseSEQ2", "PurchaseSEQ2");
		projectionMap.put("PurchaseID3", "PurchaseID3");
		projectionMap.put("PurchaseSEQ3", "PurchaseSEQ3");
		projectionMap.put("LotNO", "LotNO");
		projectionMap.put("AvlidDT", "AvlidDT");
		projectionMap.put("ManufactureDT", "ManufactureDT");
		sqlBuilder.setProjectionMap(projectionMap);
		
		
		
		// 依照公司别,用户工号,PDA代码,批发单号
		sqlBuilder.appendWhere("CompanyID=" + getCompanyID());
		sqlBuilder.appendWhere(" and UserNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(getUserNO())));
		sqlBuilder.appendWhere(" and PdaID="+getPdaID());
		sqlBuilder.appendWhere(" and BuyID="+getBuyID());
		// 如果批发单别有给
		if (getBuyKind()!=0) {
			sqlBuilder.appendWhere(" and BuyKind="+getBuyKind());
		}
		
		
		// ValidDate is grouped as stored text. Rows with NULL ValidDate or NULL LotNO fall into a
		// shared group for each item and kind. Purchase numbers are not read back here.
		Cursor c = sqlBuilder.query(db, READ_BUYDETAIL_PROJECTION
								, null, null,  "ItemID,BuyKind,ValidDate,LotNO"/*group by*/, null,"BuySEQ desc");
		if (null != c && c.moveToFirst()) {
			do {
				BuyDetail buyDtl =new BuyDetail();
				// 取出資料
				// SerialID
				buyDtl.setSerialID(c.getInt(READ_BUYDETAIL_SERIALID_INDEX));
				//		 private int CompanyID; 公司别
				buyDtl.setCompanyID(c.getInt(READ_BUYDETAIL_COMPANYID_INDEX));
				//		 private String UserNO; 用户工号
				buyDtl.setUserNO(c.getString(READ_BUYDETAIL_USERNO_INDEX));
//			     private int PdaID; PDA代码
				buyDtl.setPdaID(c.getInt(READ_BUYDETAIL_PDAID_INDEX));
				// private int BuyID; 批发单号
				buyDtl.setBuyID(c.getInt(READ_BUYDETAIL_BUYID_INDEX));
				// private int BuySEQ; 批发序号
				buyDtl.setBuySEQ(c.getInt(READ_BUYDETAIL_BUYSEQ_INDEX));
				//private int BuyKind; 批发单别
				buyDtl.setBuyKind(c.getInt(READ_BUYDETAIL_BUYKIND_INDEX));
				// private int PayKind; 付款方式
				buyDtl.setPayKind(c.getInt(READ_BUYDETAIL_PAYKIND_INDEX));
				
				
//				private String BarCode; 条码序号
				buyDtl.setBarCode(c.getString(READ_BUYDETAIL_BARCODE_INDEX));
//				private int ItemID; 商品代码
				buyDtl.setItemID(c.getInt(READ_BUYDETAIL_ITEMID_INDEX));
			
				// private String Unit1; 单位1
				buyDtl.setUnit1(c.getString(READ_BUYDETAIL_UNIT1_INDEX));
				
//				private String Unit2; 单位2
				buyDtl.setUnit2(c.getString(READ_BUYDETAIL_UNIT2_INDEX));
//				private String Unit3; 单位3
				buyDtl.setUnit3(c.getString(READ_BUYDETAIL_UNIT3_INDEX));
				
//				退货数量合计
				buyDtl.setQTY11(c.getDouble(READ_BUYDETAIL_QTY11_INDEX));
				buyDtl.setQTY12(c.getDouble(READ_BUYDETAIL_QTY12_INDEX));
				buyDtl.setQTY13(c.getDouble(READ_BUYDETAIL_QTY13_INDEX));
				
//				验收数量合计
				buyDtl.setQTY21(c.getDouble(READ_BUYDETAIL_QTY21_INDEX));
				buyDtl.setQTY22(c.getDouble(READ_BUYDETAIL_QTY22_INDEX));
				buyDtl.setQTY23(c.getDouble(READ_BUYDETAIL_QTY23_INDEX));

//				差异数量合计
				buyDtl.setQTY31(c.getDouble(READ_BUYDETAIL_QTY31_INDEX));
				buyDtl.setQTY32(c.getDouble(READ_BUYDETAIL_QTY32_INDEX));
				buyDtl.setQTY33(c.getDouble(READ_BUYDETAIL_QTY33_INDEX));
				
//				private Date UpdateDT;  更新日期
				try {
					if (c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)!=null) {
						buyDtl.setUpdateDT(sdf.parse(c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)));
					}
				} catch (ParseException e1) {
					buyDtl.setUpdateDT(null);
				} // 更新日期

//				private Date ValidDate;  验收有效日期
				try {
					if (c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)!=null) {
						buyDtl.setValidDate(sdf.parse(c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setValidDate(null);
				}
				
				if (c.getString(READ_BUYDETAIL_LOTNO_INDEX)!=null) {
					buyDtl.setLotNO(c.getString(READ_BUYDETAIL_LOTNO_INDEX));
				}
				
				try {
					if (c.getString(READ_BUYDETAIL_AVLIDDT_INDEX)!=null) {
						buyDtl.setAvlidDT(sdf2.parse(c.getString(READ_BUYDETAIL_AVLIDDT_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setAvlidDT(null);
				}
				
				try {
					if (c.getString(READ_BUYDETAIL_MANUFACTUREDT_INDEX)!=null) {
						buyDtl.setManufactureDT(sdf2.parse(c.getString(READ_BUYDETAIL_MANUFACTUREDT_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setManufactureDT(null);
				}
				buyList.add(buyDtl);
	
			}while (c.moveToNext());
		} 
		
		c.close();
		closedb(s);
		
		return buyList;
	}
	
	
	/**
	 * 依批发库存单取得内容 <br>
	 * 公司别,用户工号,PDA代码,批发单号,批发单别,商品代码,批号及验收单号/序号都相同的明细合并为一笔,数量加总
	 */
	public List<BuyDetail> queryByBuyStockWithGroup3(LikDBAdapter s) {
		// Grouping is done in memory, so purchase numbers, lot and all dates of the kept row are
		// returned, unlike the two SQL-grouped variants.
		List<BuyDetail> buyList = new ArrayList<BuyDetail>();
		Map<String, BuyDetail> dtlMap = new TreeMap<String, BuyDetail>();
		SQLiteDatabase db = getdb(s);
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(getTableName());
	
		sqlBuilder.setProjectionMap(projectionMap);
		
		// 依照公司别,用户工号,PDA代码,批发单号
		sqlBuilder.appendWhere("CompanyID=" + getCompanyID());
		sqlBuilder.appendWhere(" and UserNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(getUserNO())));
		sqlBuilder.appendWhere(" and PdaID="+getPdaID());
		sqlBuilder.appendWhere(" and BuyID="+getBuyID());
		// 如果批发单别有给
		if (getBuyKind()!=0) {
			sqlBuilder.appendWhere(" and BuyKind="+getBuyKind());
		}
		
		
		Cursor c = sqlBuilder.query(db, READ_BUYDETAIL_PROJECTION
								, null, null, null, null,"BuySEQ desc");
		if (null != c && c.moveToFirst()) {
			do {
				BuyDetail buyDtl =new BuyDetail();
				// 取出資料
				// SerialID
				buyDtl.setSerialID(c.getInt(READ_BUYDETAIL_SERIALID_INDEX));
				//		 private int CompanyID; 公司别
				buyDtl.setCompanyID(c.getInt(READ_BUYDETAIL_COMPANYID_INDEX));
				//		 private String UserNO; 用户工号
				buyDtl.setUserNO(c.getString(READ_BUYDETAIL_USERNO_INDEX));
//			     private int PdaID; PDA代码
				buyDtl.setPdaID(c.getInt(READ_BUYDETAIL_PDAID_INDEX));
				// private int BuyID; 批发单号
				buyDtl.setBuyID(c.getInt(READ_BUYDETAIL_BUYID_INDEX));
				// private int BuySEQ; 批发序号
				buyDtl.setBuySEQ(c.getInt(READ_BUYDETAIL_BUYSEQ_INDEX));
				//private int BuyKind; 批发单别
				buyDtl.setBuyKind(c.getInt(READ_BUYDETAIL_BUYKIND_INDEX));
				// private int PayKind; 付款方式
				buyDtl.setPayKind(c.getInt(READ_BUYDETAIL_PAYKIND_INDEX));
		
			// private String BarCode; 条码序号
				buyDtl.setBarCode(c.getString(READ_BUYDETAIL_BARCODE_INDEX));
				// private int ItemID; 商品代码
				buyDtl.setItemID(c.getInt(READ_BUYDETAIL_ITEMID_INDEX));

				// private String Unit1; 单位1
				buyDtl.setUnit1(c.getString(READ_BUYDETAIL_UNIT1_INDEX));
				// private String Unit2; 单位2
				buyDtl.setUnit2(c.getString(READ_BUYDETAIL_UNIT2_INDEX));

				// private String Unit3; 单位3
				buyDtl.setUnit3(c.getString(READ_BUYDETAIL_UNIT3_INDEX));

//				 private double QTY11; 退货数量1
				buyDtl.setQTY11(c.getDouble(READ_BUYDETAIL_QTY11_INDEX));
//					private double QTY12; 退货数量2
				buyDtl.setQTY12(c.getDouble(READ_BUYDETAIL_QTY12_INDEX));
//				private double QTY13; 退货数量3
				buyDtl.setQTY13(c.getDouble(READ_BUYDETAIL_QTY13_INDEX));
//				private double QTY21; 验收数量1
				buyDtl.setQTY21(c.getDouble(READ_BUYDETAIL_QTY21_INDEX));
//				private double QTY22; 验收数量2
				buyDtl.setQTY22(c.getDouble(READ_BUYDETAIL_QTY22_INDEX));
//				 private double QTY23; 验收数量3
				buyDtl.setQTY23(c.getDouble(READ_BUYDETAIL_QTY23_INDEX));
//				 private double QTY31; 差异数量1
				buyDtl.setQTY31(c.getDouble(READ_BUYDETAIL_QTY31_INDEX));
//				private double QTY32; 差异数量2
				buyDtl.setQTY32(c.getDouble(READ_BUYDETAIL_QTY32_INDEX));
//				 private double QTY33; 差异数量3
				buyDtl.setQTY33(c.getDouble(READ_BUYDETAIL_QTY33_INDEX));
//				private Date UpdateDT; 更新日期
				try {
					if (c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)!=null) {
						buyDtl.setUpdateDT(sdf.parse(c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)));
					}
				} catch (ParseException e1) {
					buyDtl.setUpdateDT(null);
				} // 更新日期

//				 有效期限
				try {
					if (c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)!=null) {
						buyDtl.setValidDate(sdf.parse(c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setValidDate(null);
				}
				
				//private Integer PurchaseID1; 验收单1单号
				if (c.getString(READ_BUYDETAIL_PURCHASEID1_INDEX)!=null) {
					buyDtl.setPurchaseID1(c.getInt(READ_BUYDETAIL_PURCHASEID1_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASESEQ1_INDEX)!=null) {
					buyDtl.setPurchaseSeq1(c.getInt(READ_BUYDETAIL_PURCHASESEQ1_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASEID2_INDEX)!=null) {
					buyDtl.setPurchaseID2(c.getInt(READ_BUYDETAIL_PURCHASEID2_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASESEQ2_INDEX)!=null) {
					buyDtl.setPurchaseSeq2(c.getInt(READ_BUYDETAIL_PURCHASESEQ2_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASEID3_INDEX)!=null) {
					buyDtl.setPurchaseID3(c.getInt(READ_BUYDETAIL_PURCHASEID3_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASESEQ3_INDEX)!=null) {
					buyDtl.setPurchaseSeq3(c.getInt(READ_BUYDETAIL_PURCHASESEQ3_INDEX));
				}
				
				if (c.getString(READ_BUYDETAIL_LOTNO_INDEX)!=null) {
					buyDtl.setLotNO(c.getString(READ_BUYDETAIL_LOTNO_INDEX));
				}
				
				try {
					if (c.getString(READ_BUYDETAIL_AVLIDDT_INDEX)!=null) {
						buyDtl.setAvlidDT(sdf2.parse(c.getString(READ_BUYDETAIL_AVLIDDT_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setAvlidDT(null);
				}
				
				try {
					if (c.getString(READ_BUYDETAIL_MANUFACTUREDT_INDEX)!=null) {
						buyDtl.setManufactureDT(sdf2.parse(c.getString(READ_BUYDETAIL_MANUFACTUREDT_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setManufactureDT(null);
				}
				
				// 合并用的键值
				StringBuffer sb = new StringBuffer();
				
				
				// Merge key built from the fields below, separated by commas so that adjacent fields
				// cannot run together (item 1 with lot 23 and item 12 with lot 3 stay apart). A null
				// LotNO or purchase number is appended as the text "null", so rows that are null in
				// those fields merge together. ValidDate, AvlidDT and ManufactureDT are not part of
				// the key, so rows that differ only in dates are merged.
				sb.append(buyDtl.getCompanyID()).append(',');
				sb.append(buyDtl.getUserNO()).append(',');
				sb.append(buyDtl.getPdaID()).append(',');
				sb.append(buyDtl.getBuyID()).append(',');
				sb.append(buyDtl.getBuyKind()).append(',');
				
				sb.append(buyDtl.getItemID()).append(',');
				sb.append(buyDtl.getLotNO()).append(',');
				
				sb.append(buyDtl.getPurchaseID1()).append(',');
				sb.append(buyDtl.getPurchaseSeq1()).append(',');
				sb.append(buyDtl.getPurchaseID2()).append(',');
				sb.append(buyDtl.getPurchaseSeq2()).append(',');
				sb.append(buyDtl.getPurchaseID3()).append(',');
				sb.append(buyDtl.getPurchaseSeq3());
			
				// Rows arrive in BuySEQ descending order, so the first row stored for a key is the
				// one with the highest BuySEQ. Later rows only add their nine quantities to it, so
				// its SerialID, BuySEQ, units and dates are what the caller sees. Example: rows
				// with QTY21 2.0 and 1.5 give one object with QTY21 3.5.
				BuyDetail dt = dtlMap.get(sb.toString());
				//a).map里无此值
				if (dt == null) {
					Log.d(TAG, "not found="+sb);
			   	dtlMap.put(sb.toString(), buyDtl);
				}else {
					Log.d(TAG, "found="+sb);
					dt.setQTY11(buyDtl.getQTY11()+dt.getQTY11());
					dt.setQTY12(buyDtl.getQTY12()+dt.getQTY12());
					dt.setQTY13(buyDtl.getQTY13()+dt.getQTY13());
					
					dt.setQTY21(buyDtl.getQTY21()+dt.getQTY21());
					dt.setQTY22(buyDtl.getQTY22()+dt.getQTY22());
					dt.setQTY23(buyDtl.getQTY23()+dt.getQTY23());
					
					dt.setQTY31(buyDtl.getQTY31()+dt.getQTY31());
					dt.setQTY32(buyDtl.getQTY32()+dt.getQTY32());
					dt.setQTY33(buyDtl.getQTY33()+dt.getQTY33());
				}
			}while (c.moveToNext());
		} 
		
		c.close();
		closedb(s);
		Log.d(TAG, "size="+dtlMap.size());
		// The TreeMap hands back objects sorted by key text, not by BuySEQ, so this list does not
		// keep the query's "BuySEQ desc" order.
		for(BuyDetail obj:dtlMap.values()) {
			buyList.add(obj);
		}
		
		return buyList;
	}
	
	/**
	 * 依公司别,用户工号,PDA代码来删除所有的批发明细
	 */
	public void deleteAllBuyDetailByUserNoPdaID(LikDBAdapter db) {
		SQLiteDatabase db1 = getdb(db);

		// The outer delete matches CompanyID, PdaID and UserNO as the sub-select on BuyStock does,
		// so another user's or PDA's detail rows with the same BuyID stay.
		String sql = "delete from " + getTableName() + " where CompanyID=? and PdaID=? and UserNO=? and BuyID in( select BuyID from BuyStock where CompanyID="
				+ getCompanyID() + " and PdaID=" + getPdaID() + " and UserNO="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(getUserNO())) + ")";
		Log.d(TAG, sql);
		
		
		db1.execSQL(sql, new Object[] { getCompanyID(), getPdaID(), String.valueOf(getUserNO()) });
		
		closedb(db);
	}
	
	
	
	/**
	 * 以公司,工号,PDA代码,批发单号,批发单别来删除批发明细
	 */
	public void deleteBuyDetailByBuyStock(LikDBAdapter db) {
		SQLiteDatabase db1 = getdb(db);

		
		// Unlike the queries, BuyKind is always applied here, so a BuyKind of 0 deletes only rows
		// stored with kind 0.
		String sql = "delete from " + getTableName() + " where BuyID=" + getBuyID()
				+ " and CompanyID=" + getCompanyID() + " and PdaID=" + getPdaID() + " and UserNO="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(getUserNO()))
				+ " and BuyKind="+getBuyKind();
		Log.d(TAG, sql);
		
		
		db1.execSQL(sql);
		setRid(0);
		closedb(db);
	}
	
	
	/**
	 * 依itemID,lotNO来取得批发单明细资料 <br>
	 */
	public List<BuyDetail> queryByItemIDLotNO(LikDBAdapter db) {
		List<BuyDetail> buyList = new ArrayList<BuyDetail>();

		SQLiteDatabase db1 = getdb(db);
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(getTableName());
		sqlBuilder.setProjectionMap(projectionMap);
		// 依照公司别,用户工号,PDA代码,商品代码,批号
		sqlBuilder.appendWhere("CompanyID=" + getCompanyID());
		sqlBuilder.appendWhere(" and UserNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(getUserNO())));
		sqlBuilder.appendWhere(" and PdaID="+getPdaID());
		sqlBuilder.appendWhere(" and ItemID="+getItemID());
		// A null LotNO becomes the quoted text "null", so rows with a NULL LotNO are never
		// returned. BuyID is not filtered, so matches span every buy order of this company, user
		// and PDA.
		sqlBuilder.appendWhere(" and LotNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(getLotNO())));
		// 依批发序号排序
		Cursor c = sqlBuilder.query(db1, READ_BUYDETAIL_PROJECTION
							, null, null, null, null, "BuySEQ desc");
		
		// The list is built newest BuySEQ first and is empty when no row matches.
		if (c!=null && c.moveToFirst()) {
			do {
				BuyDetail buyDtl =new BuyDetail();
				// 取出資料
				// SerialID
				buyDtl.setSerialID(c.getInt(READ_BUYDETAIL_SERIALID_INDEX));
				//		 private int CompanyID; 公司别
				buyDtl.setCompanyID(c.getInt(READ_BUYDETAIL_COMPANYID_INDEX));
				//		 private String UserNO; 用户工号
				buyDtl.setUserNO(c.getString(READ_BUYDETAIL_USERNO_INDEX));
//			     private int PdaID; PDA代码
				buyDtl.setPdaID(c.getInt(READ_BUYDETAIL_PDAID_INDEX));
				// private int BuyID; 批发单号
				buyDtl.setBuyID(c.getInt(READ_BUYDETAIL_BUYID_INDEX));
				// private int BuySEQ; 批发序号
				buyDtl.setBuySEQ(c.getInt(READ_BUYDETAIL_BUYSEQ_INDEX));
				//private int BuyKind; 批发单别
				buyDtl.setBuyKind(c.getInt(READ_BUYDETAIL_BUYKIND_INDEX));
				// private int PayKind; 付款方式
				buyDtl.setPayKind(c.getInt(READ_BUYDETAIL_PAYKIND_INDEX));
		
			// private String BarCode; 条码序号
				buyDtl.setBarCode(c.getString(READ_BUYDETAIL_BARCODE_INDEX));
				// private int ItemID; 商品代码
				buyDtl.setItemID(c.getInt(READ_BUYDETAIL_ITEMID_INDEX));

				// private String Unit1; 单位1
				buyDtl.setUnit1(c.getString(READ_BUYDETAIL_UNIT1_INDEX));
				// private String Unit2; 单位2
				buyDtl.setUnit2(c.getString(READ_BUYDETAIL_UNIT2_INDEX));

				// private String Unit3; 单位3
				buyDtl.setUnit3(c.getString(READ_BUYDETAIL_UNIT3_INDEX));

//				 private double QTY11; 退货数量1
				buyDtl.setQTY11(c.getDouble(READ_BUYDETAIL_QTY11_INDEX));
//					private double QTY12; 退货数量2
				buyDtl.setQTY12(c.getDouble(READ_BUYDETAIL_QTY12_INDEX));
//				private double QTY13; 退货数量3
				buyDtl.setQTY13(c.getDouble(READ_BUYDETAIL_QTY13_INDEX));
//				private double QTY21; 验收数量1
				buyDtl.setQTY21(c.getDouble(READ_BUYDETAIL_QTY21_INDEX));
//				private double QTY22; 验收数量2
				buyDtl.setQTY22(c.getDouble(READ_BUYDETAIL_QTY22_INDEX));
//				 private double QTY23; 验收数量3
				buyDtl.setQTY23(c.getDouble(READ_BUYDETAIL_QTY23_INDEX));
//				 private double QTY31; 差异数量1
				buyDtl.setQTY31(c.getDouble(READ_BUYDETAIL_QTY31_INDEX));
//				private double QTY32; 差异数量2
				buyDtl.setQTY32(c.getDouble(READ_BUYDETAIL_QTY32_INDEX));
//				 private double QTY33; 差异数量3
				buyDtl.setQTY33(c.getDouble(READ_BUYDETAIL_QTY33_INDEX));
//				private Date UpdateDT; 更新日期
				try {
					if (c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)!=null) {
						buyDtl.setUpdateDT(sdf.parse(c.getString(READ_BUYDETAIL_UPDATEDT_INDEX)));
					}
				} catch (ParseException e1) {
					buyDtl.setUpdateDT(null);
				} // 更新日期

//				 有效期限
				try {
					if (c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)!=null) {
						buyDtl.setValidDate(sdf.parse(c.getString(READ_BUYDETAIL_VALIDDATE_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setValidDate(null);
				}
				
				//private Integer PurchaseID1; 验收单1单号
				if (c.getString(READ_BUYDETAIL_PURCHASEID1_INDEX)!=null) {
					buyDtl.setPurchaseID1(c.getInt(READ_BUYDETAIL_PURCHASEID1_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASESEQ1_INDEX)!=null) {
					buyDtl.setPurchaseSeq1(c.getInt(READ_BUYDETAIL_PURCHASESEQ1_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASEID2_INDEX)!=null) {
					buyDtl.setPurchaseID2(c.getInt(READ_BUYDETAIL_PURCHASEID2_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASESEQ2_INDEX)!=null) {
					buyDtl.setPurchaseSeq2(c.getInt(READ_BUYDETAIL_PURCHASESEQ2_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASEID3_INDEX)!=null) {
					buyDtl.setPurchaseID3(c.getInt(READ_BUYDETAIL_PURCHASEID3_INDEX));
				}
				if (c.getString(READ_BUYDETAIL_PURCHASESEQ3_INDEX)!=null) {
					buyDtl.setPurchaseSeq3(c.getInt(READ_BUYDETAIL_PURCHASESEQ3_INDEX));
				}
				
				if (c.getString(READ_BUYDETAIL_LOTNO_INDEX)!=null) {
					buyDtl.setLotNO(c.getString(READ_BUYDETAIL_LOTNO_INDEX));
				}
				
				try {
					if (c.getString(READ_BUYDETAIL_AVLIDDT_INDEX)!=null) {
						buyDtl.setAvlidDT(sdf2.parse(c.getString(READ_BUYDETAIL_AVLIDDT_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setAvlidDT(null);
				}
				
				try {
					if (c.getString(READ_BUYDETAIL_MANUFACTUREDT_INDEX)!=null) {
						buyDtl.setManufactureDT(sdf2.parse(c.getString(READ_BUYDETAIL_MANUFACTUREDT_INDEX)));
					}
				} catch (ParseException e) {
					buyDtl.setManufactureDT(null);
				}
				
				buyList.add(buyDtl);
	
			}while (c.moveToNext());
		} 
		c.close();
		
		closedb(db);
		
		return buyList;
	}

	
	
	
}
