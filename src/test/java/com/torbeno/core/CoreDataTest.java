/*
 * Checks the core data layer on a LikDBAdapter: closing the adapter leaves its shared connection
 * open, daily sequence numbers, per-company phrase tables, site IP lookup by name and type,
 * parsing a reply body into nested maps, and FileUtil writing. The phrase test borrows
 * BuyOmTest.createTables to build company tables the same way the purchase tests do.
 */
package com.torbeno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.torbeno.android.buy.om.BuyOmTest;
import com.torbeno.core.om.DailySequence;
import com.torbeno.core.om.Phrase;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.util.FileUtil;
import com.torbeno.core.util.OmUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 核心資料層: 共用連線、每日編號、依公司分表的片語、站台IP、回覆解析、備份檔 */
@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final LikDBAdapter db = new LikDBAdapter(RuntimeEnvironment.getApplication(), true, 1);

	@Test
	public void closedbKeepsSharedConnectionOpen() {
		// closedb must leave the shared SQLiteDatabase open: the same object stays open and is
		// handed out again.
		SQLiteDatabase sdb = db.getdb();
		db.closedb();
		assertTrue(sdb.isOpen());
		assertEquals(sdb, db.getdb());
	}

	@Test
	public void dailySequenceIncreasesAndNeverRepeats() {
		// today as yyMMdd, e.g. 240102; the day's first number is today * 1000 + 1 = 240102001,
		// the next is one higher, and a new key starts at that same first value.
		int today = Integer.parseInt(new SimpleDateFormat("yyMMdd").format(new Date()));
		int first = new DailySequence("K").getSequence(db);
		assertEquals(today * 1000 + 1, first);
		assertEquals(first + 1, new DailySequence("K").getSequence(db));
		assertEquals(first, new DailySequence("OTHER").getSequence(db));
		db.getdb().execSQL("update DailySequence set SeqNo=7 where SeqKey='K'"); // 前一天的編號: 今天重新開始
		// A stored number from before today restarts the key at today's first number.
		assertEquals(first, new DailySequence("K").getSequence(db));
		// 上一次給出的編號比今天的起始值大時(例如當天超過999號), 仍接續遞增
		db.getdb().execSQL("update DailySequence set SeqNo=? where SeqKey='K'", new Object[] { today * 1000 + 5000 });
		assertEquals(today * 1000 + 5001, new DailySequence("K").getSequence(db));
	}

	@Test
	public void phraseTablesArePerCompany() {
		// Company 2 before 1, so the adapter ends on company 1 and downloads land in Phrase_1.
		BuyOmTest.createTables(db, 2);
		BuyOmTest.createTables(db, 1);
		Map<String, String> r = new HashMap<String, String>();
		r.put("CompanyID", "1");
		r.put("Kind", "5");
		// PhraseNO 9 is stored before 2, yet queryByKind returns Y2 first.
		for (String no : new String[] { "9", "2" }) {
			r.put("PhraseNO", no);
			r.put("PhraseNM", "Y" + no);
			assertTrue(new Phrase().processDownload(db, r, true));
		}
		Phrase p = new Phrase();
		p.setCompanyID(1);
		p.setKind(5);
		List<Phrase> list = p.queryByKind(db);
		assertEquals("Phrase_1", p.getTableName());
		assertEquals(2, list.size());
		assertEquals("Y2", list.get(0).getPhraseNM());
		// After the adapter switches to company 2, the same object queries Phrase_2, which is
		// empty; the table name follows the adapter's company.
		db.setCompanyID(2);
		assertEquals(0, p.queryByKind(db).size());
		assertEquals("Phrase_2", p.getTableName());
	}

	@Test
	public void siteIPListByNameAndType() {
		// One site name with types D and U on ports 8080 and 8081; lookup by name and U returns
		// only the 8081 row, and type X finds nothing (rid -1).
		for (String type : new String[] { "D", "U" }) {
			SiteIPList ip = new SiteIPList();
			ip.setSiteName("HQ");
			ip.setType(type);
			ip.setIp("127.0.0.1");
			ip.setWebPort("D".equals(type) ? 8080 : 8081);
			assertEquals(0, ip.doInsert(db).getRid());
		}
		SiteIPList key = new SiteIPList();
		key.setSiteName("HQ");
		key.setType("U");
		List<SiteIPList> list = key.getSiteIPListBySiteNameAndType(db);
		assertEquals(1, list.size());
		assertEquals(8081, list.get(0).getWebPort());
		key.setType("X");
		assertEquals(-1, key.findByKey(db).getRid());
	}

	@Test
	public void toMapReadsReplyBody() throws Exception {
		Map<String, Map<String, String>> out = new HashMap<String, Map<String, String>>();
		// A body of only "0000" adds nothing. After the colon comes JSON: object entries become
		// maps with string values (5 becomes "5") and null columns dropped. A string entry becomes
		// a one-entry map under its own key, and null top-level entries are dropped.
		OmUtil.getInstance().toMap(out, "0000");
		assertTrue(out.isEmpty());
		OmUtil.getInstance().toMap(out, "0000:{\"1\":{\"ItemID\":5,\"ItemNM\":\"茶\",\"Dimension\":null},\"UPLOADRESPONSE\":\"12-E1003\",\"X\":null}");
		assertEquals("5", out.get("1").get("ItemID"));
		assertEquals("茶", out.get("1").get("ItemNM"));
		assertFalse(out.get("1").containsKey("Dimension"));
		assertEquals("12-E1003", out.get("UPLOADRESPONSE").get("UPLOADRESPONSE"));
		assertFalse(out.containsKey("X"));
	}

	@Test
	public void fileUtilCreatesFolderAndOverwrites() throws Exception {
		// The BuyBackup folder does not exist yet; write creates it, and the second write replaces
		// the content rather than appending, read back as UTF-8.
		File f = new File(tmp.getRoot(), "BuyBackup/T_2024-01-02.txt");
		new FileUtil(f).write("first");
		new FileUtil(f).write("第二");
		assertEquals("第二", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}
}
