/*
 * Stores purchase rows in a per-company SQLite table and builds quantity reports from them. The
 * single-row methods read and write this object's own fields and report their outcome through
 * setRid: 0 means success, -1 means not found or nothing affected. processDownload copies a
 * downloaded field map into the object, looks up any stored row with the same six-column key, then
 * inserts or updates it. The report methods join purchases with the products table and convert
 * each purchase quantity into the product's own unit using the unit1..unit3 ratios. The database
 * is obtained from the adapter through getdb and released through closedb.
 */
package com.torbeno.android.buy.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.android.buy.CollectFragment;
import com.torbeno.android.buy.view.AuditView;
import com.torbeno.android.buy.view.PurchaseIDView;
import com.torbeno.android.buy.view.PurchaseView;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.ProcessDownloadInterface;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class Purchases extends BasePurchases implements ProcessDownloadInterface {

	private static final long serialVersionUID = 6747505238337586885L;

	@Override
	public Purchases doInsert(LikDBAdapter adapter) {
		getdb(adapter);

		DatabaseUtils.InsertHelper ih = adapter.getInsertHelper(getTableName());

		ih.prepareForInsert();

		// column 1 is SerialID, assigned by the database
		ih.bind(2, getCompanyID());
		ih.bind(3, getSuplID());
		ih.bind(4, getDealKind());
		ih.bind(5, getItemID());
		ih.bind(6, getUnit());
		ih.bind(7, getQty());
		ih.bind(8, getPurchaseID());
		ih.bind(9, getPurchaseNO());
		ih.bind(10, getPurchaseSEQ());
		ih.bind(11, getCanOver());
		ih.bind(12, getIsBuy());

		long r = ih.execute();
		if (r != -1) {
			setRid(0);

		}

		return this;
	}

	@Override
	public Purchases doUpdate(LikDBAdapter adapter) {

		final SQLiteDatabase db = getdb(adapter);
		long r;

		ContentValues newValues = new ContentValues();

		newValues.put("CompanyID", getCompanyID());
		newValues.put("SuplID", getSuplID());
		newValues.put("DealKind", getDealKind());
		newValues.put("ItemID", getItemID());
		newValues.put("Unit", getUnit());
		newValues.put("Qty", getQty());
		newValues.put("PurchaseID", getPurchaseID());
		newValues.put("PurchaseNO", getPurchaseNO());
		newValues.put("PurchaseSEQ", getPurchaseSEQ());
		newValues.put("CanOver", getCanOver());
		newValues.put("IsBuy", getIsBuy());

		String args[] = { String.valueOf(this.getSerialID()) };

		r = db.update(getTableName(), newValues, "SerialID=?", args);

		setRid(r);

		if (r == 0) {
			setRid(-1);

		}

		closedb(adapter);
		return this;
	}

	@Override
	public Purchases doDelete(LikDBAdapter adapter) {

		final SQLiteDatabase db = getdb(adapter);
		int r;

		String key = "SerialID=" + getSerialID();

		if (isDebug)
			Log.d(TAG, key);

		r = db.delete(getTableName(), key, null);

		setRid(r);

		if (r == 0) {
			setRid(-1);

		}

		closedb(adapter);
		return this;
	}

	@Override
	public Purchases findByKey(LikDBAdapter adapter) {
		final SQLiteDatabase db = getdb(adapter);

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		builder.setTables(getTableName());
		builder.setProjectionMap(projectionMap);

		builder.appendWhere("CompanyID=" + getCompanyID());
		builder.appendWhere(" and SuplID=" + getSuplID());
		builder.appendWhere(" and DealKind=" + getDealKind());
		builder.appendWhere(" and ItemID=" + getItemID());
		builder.appendWhere(" and PurchaseID=" + getPurchaseID());
		builder.appendWhere(" and PurchaseSEQ=" + getPurchaseSEQ());

		String groupBy = null;
		String having = null;
		String order = null;

		Cursor c = builder.query(db, READ_PURCHASES_PROJECTION, null, null,
				groupBy, having, order);

		// A null cursor is reported as not found.
		if (c == null) {
			setRid(-1);
			return this;

		}

		if (c.moveToFirst()) {

			setSerialID(c.getInt(READ_PURCHASES_SERIALID_INDEX));
			setUnit(c.getString(READ_PURCHASES_UNIT_INDEX));
			setQty(c.getDouble(READ_PURCHASES_QTY_INDEX));
			setPurchaseNO(c.getString(READ_PURCHASES_PURCHASENO_INDEX));
			setCanOver(c.getString(READ_PURCHASES_CANOVER_INDEX));
			setIsBuy(c.getInt(READ_PURCHASES_ISBUY_INDEX));

			setRid(0);

		} else {
			setRid(-1);
		}
		c.close();

		closedb(adapter);
		return this;
	}

	@Override
	public Purchases queryBySerialID(LikDBAdapter adapter) {
		final SQLiteDatabase db = getdb(adapter);

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		builder.setTables(getTableName());
		builder.setProjectionMap(projectionMap);

		builder.appendWhere("SerialID=" + getSerialID());

		String groupBy = null;
		String having = null;
		String order = null;

		Cursor c = builder.query(db, READ_PURCHASES_PROJECTION, null, null,
				groupBy, having, order);

		if (c == null) {
			setRid(-1);
			return this;

		}

		if (c.moveToFirst()) {

			setSerialID(c.getInt(READ_PURCHASES_SERIALID_INDEX));
			setCompanyID(c.getInt(READ_PURCHASES_COMPANYID_INDEX));
			setSuplID(c.getInt(READ_PURCHASES_SUPLID_INDEX));
			setDealKind(c.getInt(READ_PURCHASES_DEALKIND_INDEX));
			setItemID(c.getInt(READ_PURCHASES_ITEMID_INDEX));
			setUnit(c.getString(READ_PURCHASES_UNIT_INDEX));
			setQty(c.getDouble(READ_PURCHASES_QTY_INDEX));
			setPurchaseID(c.getInt(READ_PURCHASES_PURCHASEID_INDEX));
			setPurchaseSEQ(c.getInt(READ_PURCHASES_PURCHASESEQ_INDEX));
			setPurchaseNO(c.getString(READ_PURCHASES_PURCHASENO_INDEX));
			setCanOver(c.getString(READ_PURCHASES_CANOVER_INDEX));
			setIsBuy(c.getInt(READ_PURCHASES_ISBUY_INDEX));

			setRid(0);

		} else {
			setRid(-1);
		}

		c.close();

		closedb(adapter);
		return this;
	}

	@Override
	public boolean processDownload(LikDBAdapter adapter,
			Map<String, String> params, boolean isNewTable) {

		setCompanyID(Integer.parseInt(params.get("CompanyID")));
		setSuplID(Integer.parseInt(params.get("SuplID")));
		setDealKind(Integer.parseInt(params.get("DealKind")));
		setItemID(Integer.parseInt(params.get("ItemID")));
		setPurchaseID(Integer.parseInt(params.get("PurchaseID")));
		setPurchaseSEQ(Integer.parseInt(params.get("PurchaseSEQ")));

		// findByKey runs before the remaining fields are set because it overwrites Unit, Qty,
		// PurchaseNO and CanOver with stored values, and the downloaded values must win. IsBuy is
		// not in the map, so an existing row's stored IsBuy is read here and written back
		// unchanged by doUpdate.
		if (!isNewTable)
			findByKey(adapter);

		setUnit(params.get("Unit"));
		setQty(Double.parseDouble(params.get("Qty")));
		setPurchaseNO(params.get("PurchaseNO"));
		setCanOver(params.get("CanOver"));

		if (isNewTable)
			doInsert(adapter);
		else {
			// A rid of -1 from findByKey means no stored row has this key, so the row is inserted.
			if (getRid() < 0)
				doInsert(adapter);
			else
				doUpdate(adapter);
		}

		return getRid() >= 0;
	}

	/**
	 * Totals the purchased quantity per item and deal kind for one company and supplier. The
	 * result is expressed in each product's own unit.
	 */
	public List<AuditView> getPurchasesBySuplID(LikDBAdapter adapter) {
		List<AuditView> lst = new ArrayList<>();
		Products p = new Products();
		p.setTableCompanyID(getCompanyID());
		final SQLiteDatabase db = getdb(adapter);

		// Result columns are 0 CompanyID, 1 SuplID, 2 DealKind, 3 ItemID, 4 purchase unit, 5 Qty,
		// 6 product unit, 7 to 9 unit1..unit3, 10 to 12 ratio1..ratio3, 13 ItemNO and 14 ItemNM.
		String sql = "select " + getTableName()
				+ ".CompanyID,"
				+ getTableName()
				+ ".SuplID,DealKind,"
				+ getTableName()
				+ ".ItemID,"
				+ getTableName()
				+ ".Unit,Qty,"
				+ p.getTableName()
				+ ".Unit,unit1,unit2,unit3,ratio1,ratio2,ratio3,ItemNO,ItemNM "
				+ " from " + getTableName() + "," + p.getTableName() + " where "
				+ getTableName() + ".CompanyID=" + p.getTableName()
				+ ".CompanyID and " + getTableName() + ".ItemID="
				+ p.getTableName() + ".ItemID and " + getTableName()
				+ ".CompanyID=" + getCompanyID() + " and " + getTableName()
				+ ".SuplID=" + getSuplID();

		Log.d(TAG, sql);

		Cursor cs = db.rawQuery(sql, null);

		if (cs != null) {
			if (cs.moveToFirst()) {
				// Keyed by the item id text followed by the deal kind, so item 12 with deal kind 3
				// uses key "123". The map's string ordering decides the order of the returned
				// list.
				TreeMap<String, AuditView> tree = new TreeMap<>();

				// kept across rows: reused when the product unit matches none of unit1..unit3
				double base = 1;

				do {
					int dealKind = cs.getInt(2);
					int itemId = cs.getInt(3);

					AuditView av = tree.get(String.valueOf(itemId) + dealKind);

					if (av == null)
						av = new AuditView();

					av.setCompanyID(cs.getInt(0));
					av.setItemID(itemId);
					av.setDealKind(dealKind);

					String purchaseUnit = cs.getString(4);
					double qty = cs.getDouble(5);

					av.setUnit(cs.getString(6));

					String unit1 = cs.getString(7);
					String unit2 = cs.getString(8);
					String unit3 = cs.getString(9);
					double ratio1 = cs.getDouble(10);
					double ratio2 = cs.getDouble(11);
					double ratio3 = cs.getDouble(12);

					av.setItemNO(cs.getString(13));
					av.setItemNM(cs.getString(14));

					// sum is the quantity in the base measure that the ratios share. Example: 2
					// boxes with box as unit1 and ratio1 12 gives 24. A purchase unit matching
					// none of the three contributes 0.
					double sum = 0;

					if (unit1 != null && unit1.equals(purchaseUnit)) {
						sum = qty * ratio1;
					} else if (unit2 != null && unit2.equals(purchaseUnit)) {
						sum = qty * ratio2;
					} else if (unit3 != null && unit3.equals(purchaseUnit)) {
						sum = qty * ratio3;
					}

					if (unit1 != null && unit1.equals(av.getUnit())) {
						base = ratio1;
					} else if (unit2 != null && unit2.equals(av.getUnit())) {
						base = ratio2;
					} else if (unit3 != null && unit3.equals(av.getUnit())) {
						base = ratio3;
					}

					Log.d(TAG, "sum=" + sum + ",base=" + base);

					// Dividing by the product unit's ratio converts the sum into that unit.
					// Continuing the example, a product unit of pack with ratio 6 adds 24 / 6 = 4.
					av.setQty(av.getQty() + sum / base);
					// Diff and UnitDiff are overwritten on every row, so they end up holding the
					// final total and the product unit.
					av.setDiff(av.getQty());
					av.setUnitDiff(av.getUnit());

					tree.put(String.valueOf(itemId) + dealKind, av);

				} while (cs.moveToNext());

				for (AuditView av : tree.values()) {
					lst.add(av);
				}
			}
		}
		cs.close();
		closedb(adapter);

		return lst;
	}

	/**
	 * Optional filter for getPurchasesBySuplIDItemID. When null, rows for every purchase id are
	 * included. It is separate from the PurchaseID column value.
	 */
	private Integer purchaseId;

	public Integer getPurchaseId() {
		return purchaseId;
	}

	public void setPurchaseId(Integer purchaseId) {
		this.purchaseId = purchaseId;
	}

	/**
	 * Sums one item's purchases for this company, supplier and IsBuy value into separate totals
	 * for deal kinds 1, 2 and 3. Rows with any other deal kind are skipped. Returns null when no
	 * row matches.
	 */
	public PurchaseView getPurchasesBySuplIDItemID(LikDBAdapter adapter) {
		PurchaseView pv = null;
		Products p = new Products();
		p.setTableCompanyID(getCompanyID());
		final SQLiteDatabase db = getdb(adapter);

		String sql = "select " + getTableName()
				+ ".CompanyID,"
				+ getTableName()
				+ ".SuplID,DealKind,"
				+ getTableName()
				+ ".ItemID,"
				+ getTableName()
				+ ".Unit,Qty,"
				+ p.getTableName()
				+ ".Unit,unit1,unit2,unit3,ratio1,ratio2,ratio3,PurchaseID "
				+ " from " + getTableName() + "," + p.getTableName() + " where "
				+ getTableName() + ".CompanyID=" + p.getTableName()
				+ ".CompanyID and " + getTableName() + ".ItemID="
				+ p.getTableName() + ".ItemID and " + getTableName()
				+ ".CompanyID=" + getCompanyID() + " and " + getTableName()
				+ ".SuplID=" + getSuplID() + " and " + getTableName()
				+ ".ItemID=" + getItemID() + " and " + getTableName()
				+ ".IsBuy=" + getIsBuy();

		if (purchaseId != null)
			sql += " and " + getTableName() + ".PurchaseID=" + purchaseId;

		Log.d(TAG, sql);

		Cursor cs = db.rawQuery(sql, null);

		if (cs != null) {
			if (cs.moveToFirst()) {
				pv = new PurchaseView();

				// kept across rows: reused when the product unit matches none of unit1..unit3
				double base = 1;

				do {
					pv.setCompanyID(cs.getInt(0));
					pv.setSuplID(cs.getInt(1));

					int dealKind = cs.getInt(2);
					pv.setItemID(cs.getInt(3));

					String purchaseUnit = cs.getString(4);
					double qty = cs.getDouble(5);

					pv.setUnit(cs.getString(6));

					String unit1 = cs.getString(7);
					String unit2 = cs.getString(8);
					String unit3 = cs.getString(9);
					double ratio1 = cs.getDouble(10);
					double ratio2 = cs.getDouble(11);
					double ratio3 = cs.getDouble(12);

					// Overwritten on each row, so the view keeps the PurchaseID of the last row
					// read.
					pv.setPurchaseID(cs.getInt(13));

					double sum = 0;

					if (unit1 != null && unit1.equals(purchaseUnit)) {
						sum = qty * ratio1;
					} else if (unit2 != null && unit2.equals(purchaseUnit)) {
						sum = qty * ratio2;
					} else if (unit3 != null && unit3.equals(purchaseUnit)) {
						sum = qty * ratio3;
					}

					if (unit1 != null && unit1.equals(pv.getUnit())) {
						base = ratio1;
					} else if (unit2 != null && unit2.equals(pv.getUnit())) {
						base = ratio2;
					} else if (unit3 != null && unit3.equals(pv.getUnit())) {
						base = ratio3;
					}

					// Each DealKindN field is set to its own number only when at least one row of
					// that kind exists.
					if (dealKind == 1) {
						pv.setDealKind1(1);
						pv.setQty1(pv.getQty1() + sum / base);
					} else if (dealKind == 2) {
						pv.setDealKind2(2);
						pv.setQty2(pv.getQty2() + sum / base);
					} else if (dealKind == 3) {
						pv.setDealKind3(3);
						pv.setQty3(pv.getQty3() + sum / base);
					}

					Log.d(TAG, "sum=" + sum + ",base=" + base);

				} while (cs.moveToNext());

				// The overall quantity is the sum of the three per-kind totals, all in the
				// product's unit.
				pv.setQty(pv.getQty1() + pv.getQty2() + pv.getQty3());
			}
		}
		cs.close();
		closedb(adapter);

		return pv;
	}

	/**
	 * Passed into every PurchaseIDView that getListByPurchaseID builds, so it must be set before
	 * that call.
	 */
	private CollectFragment cf;

	public CollectFragment getCf() {
		return cf;
	}

	public void setCf(CollectFragment cf) {
		this.cf = cf;
	}

	/**
	 * Lists one item's purchase rows for this company and supplier, sorted by deal kind, purchase
	 * and sequence. Returns null with rid -1 when nothing matches.
	 */
	public PurchaseIDView[] getListByPurchaseID(LikDBAdapter adapter) {
		PurchaseIDView[] pvs = null;
		final SQLiteDatabase db = getdb(adapter);

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		builder.setTables(getTableName());
		builder.setProjectionMap(projectionMap);

		builder.appendWhere("CompanyID=" + getCompanyID());

		builder.appendWhere(" and SuplID=" + getSuplID());

		builder.appendWhere(" and ItemID=" + getItemID());

		// An IsBuy of -1 means rows are not filtered by IsBuy.
		if (getIsBuy() != -1)
			builder.appendWhere(" and IsBuy=" + getIsBuy());

		String groupBy = null;
		String having = null;
		String order = null;

		Cursor c = builder.query(db, READ_PURCHASES_PROJECTION, null, null,
				groupBy, having, order);

		if (c == null) {
			setRid(-1);

		} else {

			if (c.moveToFirst()) {
				// The set orders by dealKind, then PurchaseID, then PurchaseSEQ, each compared as a
				// number, so deal kind 1 with purchase 9 sorts before deal kind 1 with purchase 10.
				// Rows equal in all three are treated as equal, and only the first one is kept.
				SortedSet<PurchaseIDView> ss = new TreeSet<>(
						new Comparator<PurchaseIDView>() {

							@Override
							public int compare(PurchaseIDView object1,
									PurchaseIDView object2) {
								int r = Integer.compare(object1.getDealKind(), object2.getDealKind());
								if (r == 0)
									r = Integer.compare(object1.getPurchaseID(), object2.getPurchaseID());
								if (r == 0)
									r = Integer.compare(object1.getPurchaseSEQ(), object2.getPurchaseSEQ());
								return r;
							}

						});

				do {
					PurchaseIDView pv = new PurchaseIDView(cf);

					pv.setSerialID(c.getInt(READ_PURCHASES_SERIALID_INDEX));
					pv.setCompanyID(c.getInt(READ_PURCHASES_COMPANYID_INDEX));
					pv.setItemID(c.getInt(READ_PURCHASES_ITEMID_INDEX));
					pv.setDealKind(c.getInt(READ_PURCHASES_DEALKIND_INDEX));
					pv.setPurchaseID(c.getInt(READ_PURCHASES_PURCHASEID_INDEX));
					pv.setPurchaseNO(c.getString(READ_PURCHASES_PURCHASENO_INDEX));
					pv.setPurchaseSEQ(c.getInt(READ_PURCHASES_PURCHASESEQ_INDEX));
					pv.setCanOver(c.getString(READ_PURCHASES_CANOVER_INDEX));
					pv.setUnit(c.getString(READ_PURCHASES_UNIT_INDEX));
					pv.setQty(c.getDouble(READ_PURCHASES_QTY_INDEX));
					pv.setIsBuy(c.getInt(READ_PURCHASES_ISBUY_INDEX));

					ss.add(pv);

				} while (c.moveToNext());

				// The set's iterator yields rows in comparator order, so the array is filled
				// already sorted.
				pvs = new PurchaseIDView[ss.size()];

				int i = 0;
				Iterator<PurchaseIDView> iter = ss.iterator();
				while (iter.hasNext()) {
					pvs[i] = iter.next();
					i++;
				}

				setRid(0);

			} else {
				setRid(-1);
			}
		}

		c.close();

		closedb(adapter);
		return pvs;
	}

	/**
	 * Sets isBuy to 0 for a company and supplier, optionally narrowed by item and deal kind. For
	 * example, ItemID 5 with DealKind 0 appends only the ItemID 5 condition, so every deal kind of
	 * that item is cleared.
	 */
	public void resetIsBuy(LikDBAdapter adapter) {
		final SQLiteDatabase db = getdb(adapter);

		String sql = "update " + getTableName() + " set isBuy=0"
						+" where "						
						+ "CompanyID=" + getCompanyID()
						+ " and "
						+ "SuplID=" + getSuplID();

		// An ItemID of -1 means every item of the supplier.
		if (getItemID() != -1)
			sql += " and ItemID=" + getItemID();

		// A DealKind of 0 means every deal kind.
		if (getDealKind() != 0)
			sql += " and DealKind=" + getDealKind();
		
		Log.d(TAG, sql);

		db.execSQL(sql);

		closedb(adapter);
	}
}
