/*
 * Keeps the app's local SQLite data in one class: a profile row, interest values, phone contacts
 * and friends, quests with their questions and answers in sent, pending and received tables, news
 * items, points and shop items. Every public method gets the database from the shared helper, runs
 * its SQL and closes the database before returning; getAll is the one exception and leaves its
 * cursor open. Several flows stage rows in tmp_ tables in a set order and then copy them on. A
 * quest is built in tmp_quest_send and tmp_quest_send_answ, then published to quest_send and
 * quest_pdte. A pending quest's answers pass through tmp_quest_recv_answ into quest_recv. The list
 * getters for one table share a filter and a sort order, so element i of one array matches element
 * i of another.
 */
package com.dortatec.dortatec.dortatec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class databaseManager {

	/**
	 * The single helper behind every method. Each method opens the database through it and closes
	 * it before returning, so no connection is kept between calls and the next call reopens it.
	 */
	private SQLiteOpenHelper _openHelper;

	public databaseManager(Context context) {
		_openHelper = new SimpleSQLiteOpenHelper(context);
	}

	/**
	 * Returns the open cursor over every profile column and row and does not close the database,
	 * unlike the other methods. The caller owns the cursor and must close it. Returns null when
	 * the helper yields no database.
	 */
	public Cursor getAll(){

		SQLiteDatabase db = _openHelper.getReadableDatabase();
		return db != null ? db.rawQuery("select * from profile", null) : null;

	}

	public ContentValues get() {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		ContentValues rows = new ContentValues();
		// fx_naci is read as a two-digit day at position 1, a month at position 4 and a four-digit
		// year at position 7, and rebuilt as YYYY-MM-DD. Both that date and today are formatted as
		// Y.MMDD numbers, and their difference cast to int is the age in whole years. Example:
		// today N.0315 and birth (N-34).0720 give 33.9595, which truncates to 33 because the
		// birthday has not come yet. The raw string is also returned as fx_naci_all, and ifnull
		// turns a missing photo path or province into "".
		Cursor cur = db.rawQuery("select username, email,cast(cast(strftime('%Y.%m%d', 'now') - strftime('%Y.%m%d', substr(fx_naci, 7, 4) || '-' || substr(fx_naci, 4, 2) || '-' || substr(fx_naci, 1, 2)) as int) as varchar(2)) as fx_naci, ifnull(photo_profile_path,''), ifnull(no_prov,''), female,androidid, fx_naci as fx_naci_all,photo_profile,flag_fast,in_curse_quest,in_curse_friends,in_curse_shop,in_curse_profile from profile ", null);
		// Only the first profile row is read. With no row the map comes back empty rather than
		// null, so callers must check for keys.
		if (cur.moveToNext()) { 
			rows.put("username", cur.getString(0));
			rows.put("email", cur.getString(1));
			rows.put("fx_naci", cur.getString(2));
			rows.put("photo_profile_path", cur.getString(3));
			rows.put("no_prov", cur.getString(4));
			rows.put("female", cur.getString(5));
			rows.put("androidid", cur.getString(6));
			rows.put("fx_naci_all", cur.getString(7));
			rows.put("photo_profile", cur.getBlob(8));
			rows.put("flag_fast", cur.getString(9));
			rows.put("in_curse_quest", cur.getString(10));
			rows.put("in_curse_friends", cur.getString(11));
			rows.put("in_curse_shop", cur.getString(12));
			rows.put("in_curse_profile", cur.getString(13));
		}
		cur.close();
		db.close();
		return rows;
	}


	/**
	 * Returns the new _id from SQLiteDatabase.insert, which is -1 when the insert fails. It
	 * returns 0 only when no database could be opened.
	 */
	public long add(String androidid,String username, String email, String fx_naci, String localitation,String female,String phone_model, String phone_number,String num_api,String no_prov,String in_active,byte[] photo_profile) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return 0L;

		// Get today date.
		final DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		// The stamp is today's date in the device's default time zone, formatted yyyy/MM/dd. The
		// key fx_Create reaches the fx_create column because SQLite column names ignore case.
		final String date = df.format(Calendar.getInstance().getTime());

		ContentValues row = new ContentValues();
		row.put("androidid", androidid);
		row.put("username", username);
		row.put("email", email);
		row.put("fx_naci", fx_naci);
		row.put("localitation", localitation);
		row.put("female", female);
		row.put("fx_Create", date);
		row.put("phone_model", phone_model);
		row.put("phone_number", phone_number);
		row.put("num_api", num_api);
		row.put("no_prov", no_prov);
		row.put("in_active", in_active);
		row.put("photo_profile", photo_profile);
		long todoId = db.insert("profile", null, row);
		db.close();
		return todoId;
	}

	public void delete(long id) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		// Deletes by the autoincrement _id, passed as a bound string argument. An id that matches
		// nothing leaves the table unchanged.
		db.delete("profile", "_id = ?", new String[] { String.valueOf(id) });
		db.close();
	}

	public void update(long id, String androidid,String username, String email, String fx_naci, String localitation,String female) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;

		// Get today date.
		final DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		// fx_create is overwritten with today's date in the same yyyy/MM/dd form that add uses.
		final String date = df.format(Calendar.getInstance().getTime());

		ContentValues row = new ContentValues();
		row.put("androidid", androidid);
		row.put("username", username);
		row.put("email", email);
		row.put("fx_naci", fx_naci);
		row.put("localitation", localitation);
		row.put("female", female);
		row.put("fx_Create", date);
		// Stores the four-letter text "null", not SQL NULL, so an IS NULL test does not match this
		// column.
		row.put("phone_model", "null");
	
		db.update("profile", row, "_id = ?", new String[] { String.valueOf(id) });
		db.close();
	}
	public ContentValues ifexist() {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null)return null;
		ContentValues rows = new ContentValues();
		// count(*) always yields exactly one row, so the map always holds "rows"; a value of 0
		// means no profile exists yet.
		Cursor cur = db.rawQuery("select count(*) as rows from profile", null);
		if (cur.moveToNext()) { 			
			rows.put("rows", cur.getInt(0));
		}
		cur.close();
		db.close();
		return rows;
	}
	
	public ContentValues get_Profile_Active() {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		ContentValues rows = new ContentValues();	
		// Reads in_active from the first profile row only. With no profile the map is empty.
		Cursor cur = db.rawQuery("select in_active from profile", null);
		if (cur.moveToNext()) { 
			rows.put("in_active", cur.getString(0));
		}
		cur.close();
		db.close();
		return rows;
	}
	
	
	public void update_in_active(String in_active) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		ContentValues row = new ContentValues();
		row.put("in_active", in_active);		
		// A null where clause updates every profile row. The getters read only the first row, so
		// the table is treated as holding one row.
		db.update("profile", row,null,null);
		db.close();
	}

	public void update_curse(String type_curse) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		ContentValues row = new ContentValues();
		// type_curse must be "quest", "friends", "shop" or "profile", matched case-sensitively.
		// Each one sets only its own in_curse_ column to "1". Any other value leaves row empty,
		// and SQLiteDatabase.update rejects empty ContentValues with an IllegalArgumentException.
		if (type_curse.equals("quest")) {
		row.put("in_curse_quest", "1");
		}
		if (type_curse.equals("friends")) {
			row.put("in_curse_friends", "1");
		}
		if (type_curse.equals("shop")) {
			row.put("in_curse_shop", "1");
		}
		if (type_curse.equals("profile")) {
			row.put("in_curse_profile", "1");
		}
		db.update("profile", row,null,null);
		db.close();
	}

	public void update_interest(String Interest,String val_interest) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		ContentValues row = new ContentValues();
		// Interest is used directly as the column name, so it must be family, work, society,
		// health or fun. The update reaches every cat_interest row; onCreate seeds exactly one
		// row, with "-1" in each of these columns.
		row.put(Interest, val_interest);

		db.update("cat_interest", row,null,null);
		db.close();
	}
	
	public ContentValues get_interest() {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		ContentValues rows = new ContentValues();
		// Reads the first cat_interest row. After onCreate or delUser that row holds "-1" in all
		// five columns until update_interest changes them.
		Cursor cur = db.rawQuery("select family ,work , society ,health ,fun from cat_interest ", null);
		if (cur.moveToNext()) { 
			rows.put("family", cur.getString(0));
			rows.put("work", cur.getString(1));
			rows.put("society", cur.getString(2));
			rows.put("health", cur.getString(3));
			rows.put("fun", cur.getString(4));
		}
		cur.close();
		db.close();
		return rows;
	}
	public void addNews(String new_title,String url_act) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return;
		// Inserts the title only when no news row has it yet. The inner query lists the existing
		// titles, and DISTINCT collapses the matching outer rows to one new unread row with
		// flag_news 0. Because the outer select reads FROM news, an empty news table yields no row
		// and nothing is inserted. onCreate and delUser each seed two rows, so the table is
		// normally not empty.
		String sql = "INSERT INTO news "
				+ "(no_news,url_act,flag_news) "
				+ "select distinct ? new_news,?,0" + " "
				+ "from news where new_news not in (select no_news from news group by no_news) ;";
		db.execSQL(sql, new Object[] { new_title, url_act });

		db.close();
	}
	public void update_photo(byte[] photo_profile,String photo_profile_path) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		ContentValues row = new ContentValues();
		row.put("photo_profile", photo_profile);
		row.put("photo_profile_path", photo_profile_path);
		// Writes both the blob and its path into every profile row; get returns them as
		// photo_profile and photo_profile_path.
		db.update("profile", row,null,null);
		db.close();
	}

	public long add_quest(String questid, String no_quest,String fx_create,String provs,String friends,String nu_quest ,String type_quest ,String days_quest, byte[] photo_quest,String perso_quest) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return 0L;
		// Both staging tables are emptied before the insert, so they hold only the quest now being
		// built. This also wipes any answers staged earlier by add_answ_temp, so add_quest must
		// run before the answers are added. insert_answ later copies the staged rows on.
		db.delete("tmp_quest_send_answ", null ,null);
		db.delete("tmp_quest_send", null ,null);
		ContentValues row = new ContentValues();
		row.put("questid", questid);
		row.put("no_quest", no_quest);
		row.put("fx_create", fx_create);
		row.put("provs", provs);
		row.put("friends", friends);
		row.put("nu_quest", nu_quest);
		row.put("type_quest", type_quest);
		row.put("days_quest", days_quest);
		row.put("photo_quest", photo_quest);
		row.put("perso_quest", perso_quest);
		long id= db.insert("tmp_quest_send", null, row);
		db.close(); 
		return id;
	}

	public long add_answ_temp(String questid, String askid,String no_ask,String answ_1,String answ_2,String answ_3,String answ_4) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return 0L;

		// askid is placed into the SQL unquoted, so it must be a numeric string. Any staged row
		// with the same askid is removed first, which keeps one row per askid: saving a question
		// again replaces it instead of adding a copy.
		Cursor cur = db.rawQuery("select questid from tmp_quest_send_answ where askid="+askid, null);
		int x = cur.getCount();
		if (x>0){
			db.execSQL("DELETE FROM tmp_quest_send_answ WHERE askid="+askid);
		}
		cur.close();

		ContentValues row = new ContentValues();
		row.put("questid", questid);
		row.put("askid", askid);
		row.put("no_ask", no_ask);
		row.put("answ_1", answ_1);
		row.put("answ_2", answ_2);
		row.put("answ_3", answ_3);
		row.put("answ_4", answ_4);
		long id= db.insert("tmp_quest_send_answ", null, row); 
		db.close(); 
		return id;
	}

	public long add_answ(String questid, String askid,String no_ask,String answ_1,String answ_2,String answ_3,String answ_4) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return 0L;

		ContentValues row = new ContentValues();
		row.put("questid", questid);
		row.put("askid", askid);
		row.put("no_ask", no_ask);
		row.put("answ_1", answ_1);
		row.put("answ_2", answ_2);
		row.put("answ_3", answ_3);
		row.put("answ_4", answ_4);
		// Writes straight into quest_send_answ with no temp staging and no duplicate check.
		long id= db.insert("quest_send_answ", null, row); 
		db.close(); 
		return id;
	}

	public void insert_answ(String questid,String type_quest) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		String sql;
		// Copies the staged answers into quest_send_answ. The positional SELECT depends on the
		// column order in onCreate: the leading null takes a fresh _id and the trailing null fills
		// sync_dwh.
		sql = "INSERT INTO quest_send_answ SELECT null,questid ,askid ,no_ask , answ_1 ,answ_2 ,answ_3 ,answ_4 ,null FROM tmp_quest_send_answ where questid='"+questid+"'";
		db.execSQL(sql);
		// The quest_send row takes type_quest from the argument rather than from the staged row.
		sql = "INSERT INTO quest_send (questid,no_quest,fx_create,provs ,friends , no_auto ,no_pais ,nu_quest ,type_quest ,days_quest ,perso_quest , sync_dwh,photo_quest )" +
				" SELECT questid,no_quest,fx_create,provs ,friends , no_auto ,no_pais ,nu_quest ,'"+type_quest+"' type_quest ,days_quest ,perso_quest , sync_dwh,photo_quest "+
				" FROM tmp_quest_send where questid='"+questid+"'";
		db.execSQL(sql);
		// The same staged answers also become the pending copy in quest_pdte_answ.
		sql = "INSERT INTO quest_pdte_answ SELECT null,questid ,askid ,no_ask , answ_1 ,answ_2 ,answ_3 ,answ_4 ,null FROM tmp_quest_send_answ where questid='"+questid+"'";
		db.execSQL(sql);
		// This step reads from quest_send, not from the temp table, so it must stay after the
		// quest_send insert. It sets flg_soure to 99 and in_delete, in_drop_quest and in_premium
		// to '0', and leaves sync_dwh and photo_quest null. The temp tables are not cleared here;
		// the next add_quest clears them.
		sql = "INSERT INTO quest_pdte "+
				"SELECT null,questid,no_quest,fx_create,provs,friends,no_auto,no_pais,nu_quest," +
				"type_quest,days_quest,perso_quest,99,null,'0',null,'0','0' "+
				"FROM quest_send where questid='"+questid+"'";
		db.execSQL(sql);
		db.close();
	}

	public void insert_answ_recv(String questid) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		String sql;
		// Moves a pending quest into the received tables. The answers come from
		// tmp_quest_recv_answ, where Update_Answ_RecvOne wrote reply_answ and ind_veracity. The
		// positional null fills sync_dwh, following quest_recv_answ's column order.
		sql = "INSERT INTO quest_recv_answ SELECT null,questid ,askid ,no_ask , answ_1 ,answ_2 ,answ_3 ,answ_4 ,reply_answ, null,ind_veracity FROM tmp_quest_recv_answ where questid='"+questid+"'";
		db.execSQL(sql);		
		// Reads quest_pdte, so it must run before the pending rows are deleted just below.
		sql = "INSERT INTO quest_recv " +
				"(questid,no_quest,fx_create,provs,friends, no_auto,no_pais,nu_quest,type_quest,days_quest,perso_quest, sync_dwh,in_premium,photo_quest )" +
				"SELECT questid,no_quest,fx_create,provs,friends, no_auto,no_pais,nu_quest,type_quest,days_quest,perso_quest, sync_dwh,in_premium,photo_quest "+
				"FROM quest_pdte where questid='"+questid+"'" ;
		db.execSQL(sql);
		sql = "DELETE FROM quest_pdte_answ where questid='"+questid+"'";
		db.execSQL(sql);
		sql = "DELETE FROM quest_pdte where questid='"+questid+"'";
		db.execSQL(sql);
		// Clears the whole temp answer table, not just the rows for this questid.
		sql = "DELETE FROM tmp_quest_recv_answ;";
		db.execSQL(sql);
		db.close();
	} 

	/**
	 * Like the other single-value getters here, returns the last matching row's value, "" for an
	 * unknown questid, and null when no database opens.
	 */
	public String getTypeQuest(String questid){

		String t_title="";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("SELECT type_quest FROM quest_pdte where questid='"+questid+"'", null);

		while (cur.moveToNext()) {
			t_title = (cur.getString(0));
		}

		cur.close();
		db.close();
		return t_title;
	}

	public void insert_answ_tmp_recv(String questid) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		String sql;
		// Begins answering a pending quest. The temp table is emptied, and that quest's questions
		// are copied in with reply_answ and ind_veracity left null by the two trailing nulls.
		// Update_Answ_RecvOne then fills the replies and insert_answ_recv moves the result.
		db.execSQL("DELETE FROM tmp_quest_recv_answ;");
		sql = "INSERT INTO tmp_quest_recv_answ SELECT null,questid ,askid ,no_ask , answ_1 ,answ_2 ,answ_3 ,answ_4 ,null,null FROM quest_pdte_answ where questid='"+questid+"'";
		db.execSQL(sql);			
		db.close();
	}

	public void Update_Answ_RecvOne(String questid,String resp_answ, Integer askid,String ind_veracity) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		String sql;
		// Matches on both questid and askid, so only one staged question receives the reply. When
		// nothing matches, nothing changes. askid is bound as an Integer and compared against the
		// numeric-affinity askid column.
		sql = "UPDATE tmp_quest_recv_answ set reply_answ=?, ind_veracity=? where questid=? and askid=?";
		db.execSQL(sql, new Object[] { resp_answ, ind_veracity, questid, askid });			
		db.close();
	}

	public String[] get_quest_send(){

		int i=0;
		// The count is taken before the database is opened. getCountQuestSend gets and closes the
		// helper's single cached database, so opening first would leave db closed. The count reads
		// the same unfiltered quest_send, so there is one slot per row. Rows sort descending on
		// the 14 characters of questid that start at position 17 (SQLite substr is 1-based), and
		// every quest list getter uses this order.
		String[] titulos = new String[this.getCountQuestSend()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select no_quest from quest_send order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_questid_send(){

		int i=0;
		// Same count and order as get_quest_send, so element i here is the questid of title i
		// there.
		String[] titulos = new String[this.getCountQuestSend()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select questid from quest_send order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_quest_recv(){

		int i=0;
		// The quest_recv counterpart. It is sized by getCountQuestRecv, which is called before
		// opening the database for the same reason as in get_quest_send.
		String[] titulos = new String[this.getCountQuestRecv()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select no_quest from quest_recv order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_questid_pdte(){

		int i=0;
		// Pending getters skip rows whose in_drop_quest is not '0', the same filter
		// getCountQuestPdte counts by, so the array size matches. drop_quest sets the flag to '1',
		// which hides a quest from these lists.
		String[] titulos = new String[this.getCountQuestPdte()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select questid from quest_pdte  where in_drop_quest='0'  order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}
	
	public String[] get_fx_create_pdte(){

		int i=0;
		String[] titulos = new String[this.getCountQuestPdte()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select fx_create from quest_pdte  where in_drop_quest='0'  order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}
	
	
	public String[] get_inPremium_pdte(){

		int i=0;
		// in_premium defaults to '0' in quest_pdte. Among these methods, only add_quest_pdte sets
		// it from an argument.
		String[] titulos = new String[this.getCountQuestPdte()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select in_premium from quest_pdte  where in_drop_quest='0'  order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}
	
	public String[] get_inPremium_recv(){

		int i=0;
		// Received in_premium values come from the pending row that insert_answ_recv copied.
		String[] titulos = new String[this.getCountQuestRecv()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select in_premium from quest_recv  order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}
	
	public String[] get_fxcreate_recv(){

		int i=0;
		String[] titulos = new String[this.getCountQuestRecv()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select fx_create from quest_recv  order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}
	
	public String[] get_fxcreate_send(){

		int i=0;
		String[] titulos = new String[this.getCountQuestSend()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select fx_create from quest_send  order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_privacity_pdte(){

		int i=0;
		// Returns type_quest; the other privacity getters read the same column from their own
		// tables.
		String[] titulos = new String[this.getCountQuestPdte()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select type_quest from quest_pdte  where in_drop_quest='0'  order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] getIndelete(){

		int i=0;
		// in_delete is '0' on the creation paths and '1' after updateInDelete. The integer 0 that
		// add_quest_pdte writes is stored as the text '0' because of the column's text affinity.
		String[] titulos = new String[this.getCountQuestPdte()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select in_delete from quest_pdte  where in_drop_quest='0'  order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_privacity_recv(){

		int i=0;
		String[] titulos = new String[this.getCountQuestRecv()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select type_quest from quest_recv order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_perso_quest_recv(){

		int i=0;
		String[] titulos = new String[this.getCountQuestRecv()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		// coalesce turns a NULL perso_quest into "", so the array holds no null from that column.
		Cursor cur = db.rawQuery("select coalesce(perso_quest,'') from quest_recv order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String get_persoquest_recv(String questid){

		String titulos = "";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		// Reads only the first match. An unknown questid keeps the initial "".
		Cursor cur = db.rawQuery("select coalesce(perso_quest,'') from quest_recv where questid='"+questid+"'", null);

		if (cur.moveToNext()) {
			titulos = (cur.getString(0));
		}

		cur.close();
		db.close();
		return titulos;

	}
	
	public String get_persoquest_send(String questid){

		String titulos = "";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select coalesce(perso_quest,'') from quest_send where questid='"+questid+"'", null);

		if (cur.moveToNext()) {
			titulos = (cur.getString(0));
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_privacity_send(){

		int i=0;
		String[] titulos = new String[this.getCountQuestSend()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select type_quest from quest_send order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}
	
	public String[] get_questid_recv(){

		int i=0;
		String[] titulos = new String[this.getCountQuestRecv()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select questid from quest_recv order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_demo_recv(){

		int i=0;
		String[] titulos = new String[this.getCountQuestRecv()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		// Returns 'Geo' only when provs is the empty string. A NULL provs makes the comparison
		// NULL, which falls through to 'Prov'.
		Cursor cur = db.rawQuery("select case when provs='' then 'Geo' else 'Prov' end  as Demo from quest_recv order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_demo_send(){

		int i=0;
		String[] titulos = new String[this.getCountQuestSend()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select case when provs='' then 'Geo' else 'Prov' end  as Demo from quest_send order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_demo_pdte(){

		int i=0;
		String[] titulos = new String[this.getCountQuestPdte()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select case when provs='' then 'Geo' else 'Prov' end as Demo from quest_pdte  where in_drop_quest='0'  order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_days_pdte(){

		int i=0;
		String[] titulos = new String[this.getCountQuestPdte()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		// Keeps the first 10 characters of days_quest, which cover the day, month and year
		// positions that getDaysQuest parses.
		Cursor cur = db.rawQuery("select substr(days_quest,1,10) from quest_pdte  where in_drop_quest='0'  order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_days_send(){

		int i=0;
		String[] titulos = new String[this.getCountQuestSend()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select substr(days_quest,1,10) from quest_send order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_days_recv(){

		int i=0;
		String[] titulos = new String[this.getCountQuestRecv()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select substr(days_quest,1,10) from quest_recv order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_nu_quest_recv(){

		int i=0;
		String[] titulos = new String[this.getCountQuestRecv()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select nu_quest from quest_recv order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_nu_quest_pdte(){

		int i=0;
		String[] titulos = new String[this.getCountQuestPdte()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select nu_quest from quest_pdte  where in_drop_quest='0'  order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}
	
	public String[] get_perso_quest_pdte(){

		int i=0;
		String[] titulos = new String[this.getCountQuestPdte()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select coalesce(perso_quest,'') from quest_pdte  where in_drop_quest='0'  order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_nu_quest_send(){

		int i=0;
		String[] titulos = new String[this.getCountQuestSend()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select nu_quest from quest_send order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_news(){

		int i=0;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		// The array is sized from this cursor's own getCount, so no separate count query is
		// needed. Only unread items with flag_news 0 are returned; the seeded '0' text becomes
		// integer 0 under the integer column's affinity, so the seed rows match.
		Cursor cur = db.rawQuery("select no_news from news where flag_news=0", null);
		int x = cur.getCount();
		String[] titulos = new String[x];
		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}

	public String[] get_shop(){

		int i=0;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		// Returns distinct codes of items that have not been dropped, newest _id first.
		// addShopItem already keeps one row per code.
		Cursor cur = db.rawQuery("select distinct cod_item  from shop WHERE in_drop_item='0' order by _id desc", null);
		int x = cur.getCount();
		String[] titulos = new String[x];
		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;

	}


	public ContentValues get_news_data(String no_news) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		ContentValues rows = new ContentValues();
		// The title is bound as an argument. When several rows share the title, the first row's
		// url_act is used.
		Cursor cur = db.rawQuery("select url_act from news where no_news=?", new String[] { no_news });
		if (cur.moveToNext()) { 
			rows.put("url_act", cur.getString(0));
		}
		cur.close();
		db.close();
		return rows;
	}

	public void Update_flag_news(String no_news) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		String sql;
		// Marks every row with that title as read, so get_news stops returning it.
		sql = "UPDATE news set flag_news=1 where no_news=?";
		db.execSQL(sql, new Object[] { no_news });			
		db.close();
	}	

	public int getCountQuestSend() {

		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		// Counts the rows through the cursor's getCount, or returns 0 when no database opens. The
		// quest_send array getters size their results from this, and it closes the shared database
		// before returning.
		Cursor cur = db.rawQuery("select questid from quest_send", null);
		int i = cur.getCount();
		cur.close();
		db.close();
		return i;
	}

	public String[] get_quest_pdte(){

		int i=0;
		String[] titulos = new String[this.getCountQuestPdte()];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select no_quest from quest_pdte where in_drop_quest='0' order by substr(questid,17,14) desc", null);

		while (cur.moveToNext()) {
			titulos[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return titulos;
	}


	public int getCountQuestPdte() {

		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		// Uses the same in_drop_quest filter as the pending list getters, which is what keeps
		// their array sizes correct.
		Cursor cur = db.rawQuery("select questid from quest_pdte where in_drop_quest='0' ", null);
		int i = cur.getCount();
		cur.close();
		db.close();
		return i;
	}

	public int getCountQuestRecv() {

		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		Cursor cur = db.rawQuery("select questid from quest_recv", null);
		int i = cur.getCount();
		cur.close();
		db.close();
		return i;
	}
	
	public String[] getFriendsAllName() {
		int i = 0;
		String[] name = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			// Combines staged friends (orden '1', labelled by no_friend) with phone contacts
			// (orden '2', labelled by their email), friends first and then by label. UNION drops
			// rows that are identical in all three columns, so a contact email saved twice appears
			// once. getFriendsAllEmail and getFriendsAllType run the same query and return its
			// other columns, so their arrays line up with this one by index.
			Cursor cur = db.rawQuery("select name from (\n"
			 + "select '1' orden, no_friend name, email  from tmp_friends \n"
			 + "union select '2' orden, email name, email  from contacts_phone) aux \n"
			 + "order by orden asc, name asc", null);
			name = new String[cur.getCount()];
			while (cur.moveToNext()) {
				name[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return name;
	}
	
	public String[] getFriendsAllEmail() {
		int i = 0;
		String[] email = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			Cursor cur = db.rawQuery("select email from (\n"
			 + "select '1' orden, no_friend name, email  from tmp_friends \n"
			 + "union select '2' orden, email name, email  from contacts_phone) aux \n"
			 + "order by orden asc, name asc", null);
			email = new String[cur.getCount()];
			while (cur.moveToNext()) {
				email[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return email;
	}

	public String[] getFriendsAllType() {
		int i = 0;
		String[] type = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			// Each element is '1' or '2' and tells which of the two tables the entry at that index
			// came from.
			Cursor cur = db.rawQuery("select orden from (\n"
			 + "select '1' orden, no_friend name, email  from tmp_friends \n"
			 + "union select '2' orden, email name, email  from contacts_phone) aux \n"
			 + "order by orden asc, name asc", null);
			type = new String[cur.getCount()];
			while (cur.moveToNext()) {
				type[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return type;
	}
	
	//CONTACTS 
	
	 public void insertsmmail(String pEmail) {
		    SQLiteDatabase db = _openHelper.getReadableDatabase();
			if (db == null) return;
			// Deleting any row with the same email before inserting keeps one contacts_phone row
			// per email, as long as rows are added through this method.
			db.execSQL("delete from contacts_phone where email='"+pEmail+"'");
		    ContentValues row = new ContentValues();
		    row.put("email", pEmail);
		    db.insert("contacts_phone", null, row);
		    db.close();
		   
	}
	
	 public int countsmmail() {
		    SQLiteDatabase db = _openHelper.getReadableDatabase();
			if (db == null)return 0;
			int count = 0;
			// Counts distinct emails, so duplicates stored by other means are counted once.
			Cursor cur = db.rawQuery("select distinct email from contacts_phone", null);
			count = cur.getCount();
			cur.close();
			db.close();
			return count;
		   
	}

	public CharSequence[] getfriends_name() {
		int i = 0;
		String[] name = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			// Returns friend emails despite its name, sorted case-sensitively by no_friend and
			// then email. getfriends_email and the later friends getters sort on lower(), so
			// indices here need not match theirs.
			Cursor cur = db.rawQuery("select email from friends order by no_friend asc,email asc", null);
			name = new String[cur.getCount()];
			while (cur.moveToNext()) {
				name[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return name;
	}	
	
	public Integer getCountFriends() {

		SQLiteDatabase db = _openHelper.getReadableDatabase();
		// Returns null rather than 0 when no database opens.
		if (db == null) return null;
		Cursor cur = db.rawQuery("select email from friends order by no_friend asc,email asc", null);
		int count  = cur.getCount();
		cur.close();
		db.close();
		return count;
	}
	
	public String[] getfriends_email() {
		int i = 0;
		String[] email = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			// This case-insensitive order is shared by every friends getter from here through
			// getfriendsPhoto, so their arrays align by index.
			Cursor cur = db.rawQuery("select email from friends order by lower(no_friend) asc,lower(email) asc", null);
			email = new String[cur.getCount()];
			while (cur.moveToNext()) {
				email[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return email;
	}	
	
	public String[] getfriendsName() {
		int i = 0;
		String[] name = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			Cursor cur = db.rawQuery("select no_friend from friends order by lower(no_friend) asc,lower(email) asc", null);
			name = new String[cur.getCount()];
			while (cur.moveToNext()) {
				name[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return name;
	}	
	
	public String[] getfriendsvisphoto() {
		int i = 0;
		String[] name = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			// vis_photo defaults to '0' in friends; UpdatePhotoFriends overwrites it.
			Cursor cur = db.rawQuery("select vis_photo from friends order by lower(no_friend) asc,lower(email) asc", null);
			name = new String[cur.getCount()];
			while (cur.moveToNext()) {
				name[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return name;
	}	
	
	
	public String[] getfriendsvisemail() {
		int i = 0;
		String[] name = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			Cursor cur = db.rawQuery("select vis_email from friends order by lower(no_friend) asc,lower(email) asc", null);
			name = new String[cur.getCount()];
			while (cur.moveToNext()) {
				name[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return name;
	}	
	
	
	public String[] getfriendsGender() {
		int i = 0;
		String[] female = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			Cursor cur = db.rawQuery("select female from friends order by lower(no_friend) asc,lower(email) asc", null);
			female = new String[cur.getCount()];
			while (cur.moveToNext()) {
				female[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return female;
	}	
	
	
	public String[] getfriendsPhoto() {
		int i = 0;
		String[] photo = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			Cursor cur = db.rawQuery("select photo_profile from friends order by lower(no_friend) asc,lower(email) asc", null);
			photo = new String[cur.getCount()];
			while (cur.moveToNext()) {
				// Each blob is passed straight to Base64.encodeToString with the DEFAULT flag,
				// which adds line breaks, so every friend row is expected to carry a photo.
				photo[i] = Base64.encodeToString(cur.getBlob(0), Base64.DEFAULT);
				i++;
			}
			cur.close();
			db.close();
		}
		return photo;
	}
	
	public void delFriendsTMP() {
		
		SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db == null) return;
		// The recreated tmp_friends has vis_email and vis_photo columns, which onCreate's version
		// lacks. addFriendsTMP and addFriends name those columns, so this method must have run
		// first on a new database.
		db.execSQL("drop table tmp_friends");
		db.execSQL("create table tmp_friends (_id integer primary key autoincrement,no_friend text,email text,photo_profile BLOB, type_friend text,female text,cod_prov text,int_family text,int_work text,int_society text,int_health text,int_fun text, vis_email text, vis_photo text)");
		db.close();
		
	}
	
	public void addFriendsTMP(String no_friend	 ,String email, String cod_prov,String female, byte[] photo, String vis_email ,String vis_photo) {
	
		SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db != null) {
		// A compiled statement with bound values stores the photo as a binary blob.
		// SQLiteStatement's bind methods reject null, so every argument must be non-null.
		SQLiteStatement stmt = db.compileStatement("insert into tmp_friends (no_friend,email,cod_prov, female,vis_email,vis_photo,photo_profile) values(?,?,?,?,?,?,?)");
	    stmt.bindString(1, no_friend);
	    stmt.bindString(2, email);
	    stmt.bindString(3, cod_prov);
	    stmt.bindString(4, female);
	    stmt.bindString(5, vis_email);
	    stmt.bindString(6, vis_photo);
	    stmt.bindBlob(7, photo);
	    stmt.execute();
		db.close();
	    }
	}
	
	public void addFriends(String email) {
		
		SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db != null) {
		// The positional INSERT relies on the recreated tmp_friends and friends having the same
		// 14-column order; the null takes a fresh _id. The staged row is then deleted, so a second
		// call with the same email adds nothing. Every staged row with that email is moved.
		db.execSQL("insert into friends select null,no_friend ,email ,photo_profile , type_friend ,female ,cod_prov ,int_family ,int_work ,int_society ,int_health ,int_fun,vis_email,vis_photo from tmp_friends where email='"+email+"'");
		db.execSQL("delete from tmp_friends where email='"+email+"'");
		db.close();
	    }
	}
	
	public ContentValues getFriendExist(String email) {
		ContentValues rows = new ContentValues();
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		// count(*) always returns one row, so existEmail is always present; 0 means the email is
		// not a friend.
		Cursor cur = db.rawQuery("select count(*) from friends where email='"+email+"'", null);
		if (cur.moveToNext()) {
			rows.put("existEmail", cur.getInt(0));
		}
		cur.close();
		db.close();
		return rows;
	}
	
	public void deleteFriends(String email){
		SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db == null) return;
		db.execSQL("delete from friends where email='"+email+"'");
		db.close();
	}
	
	public void delete_quest(String operation,String questid){
		SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db == null) return;
		// operation must be exactly "Send" or "Recv"; any other value deletes nothing. Each branch
		// removes the quest together with its answer rows; pending rows are not touched.
		if (operation.equals("Send")){
			db.execSQL("delete from quest_send where questid='"+questid+"'");
			db.execSQL("delete from quest_send_answ where questid='"+questid+"'");
		}
		if (operation.equals("Recv")){
			db.execSQL("delete from quest_recv where questid='"+questid+"'");	
			db.execSQL("delete from quest_recv_answ where questid='"+questid+"'");
		}		
		db.close();
	}
	
		public ContentValues get_answ_pdte(String questid, Integer askid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		ContentValues rows = new ContentValues();
		// askid goes into the SQL as a number and questid is bound. Only the first matching row is
		// read, and the map is empty when none matches.
		Cursor cur = db.rawQuery("select no_ask,answ_1,answ_2, answ_3, answ_4 from quest_pdte_answ where askid="+askid+" and questid = ?",  new String[]{String.valueOf(questid)});
		if (cur.moveToNext()) {
			rows.put("no_ask", cur.getString(0));
			rows.put("answ_1", cur.getString(1));
			rows.put("answ_2", cur.getString(2));
			rows.put("answ_3", cur.getString(3));
			rows.put("answ_4", cur.getString(4));
		}
		cur.close();
		db.close();
		return rows;
	}
	public ContentValues get_answ_recv(String questid, Integer askid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		ContentValues rows = new ContentValues();
		// Also returns reply_answ, which only the received answer table has.
		Cursor cur = db.rawQuery("select no_ask,answ_1,answ_2, answ_3, answ_4, reply_answ from quest_recv_answ where askid="+askid+" and questid = ?",  new String[]{String.valueOf(questid)});
		if (cur.moveToNext()) {
			rows.put("no_ask", cur.getString(0));
			rows.put("answ_1", cur.getString(1));
			rows.put("answ_2", cur.getString(2));
			rows.put("answ_3", cur.getString(3));
			rows.put("answ_4", cur.getString(4));
			rows.put("reply_answ", cur.getString(5));
		}
		cur.close();
		db.close();
		return rows;
	}
	
	public ContentValues get_answ_send(String questid, Integer askid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		ContentValues rows = new ContentValues();
		Cursor cur = db.rawQuery("select no_ask,answ_1,answ_2, answ_3, answ_4 from quest_send_answ where askid="+askid+" and questid = ?",  new String[]{String.valueOf(questid)});
		if (cur.moveToNext()) {
			rows.put("no_ask", cur.getString(0));
			rows.put("answ_1", cur.getString(1));
			rows.put("answ_2", cur.getString(2));
			rows.put("answ_3", cur.getString(3));
			rows.put("answ_4", cur.getString(4));
		}
		cur.close();
		db.close();
		return rows;
	}

	public int getCountpdte(String questid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		 // The row count equals the number of pending question rows stored for this quest.
		 Cursor cur = db.rawQuery("select questid from quest_pdte_answ where questid='"+questid+"'", null);
		 int i = cur.getCount();
		 cur.close();
		 db.close();
		 return i;
	}
	
	public int getCountrecv(String questid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		 Cursor cur = db.rawQuery("select questid from quest_recv_answ where questid='"+questid+"'", null);
		 int i = cur.getCount();
		 cur.close();
		 db.close();
		 return i;
	}
	
	public int getCountsend(String questid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		 Cursor cur = db.rawQuery("select questid from quest_send_answ where questid='"+questid+"'", null);
		 int i = cur.getCount();
		 cur.close();
		 db.close();
		 return i;
	}
	
	
	
	public ContentValues getpdteFlg(String questid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		ContentValues rows = new ContentValues();
		// flg_soure is 1 for rows written by add_quest_pdte and 99 for rows written by
		// insert_answ, add_quest_resend and add_questfast. It is read as an int.
		Cursor cur = db.rawQuery("select flg_soure from quest_pdte where questid='"+questid+"'", null);
		if (cur.moveToNext()) {
			rows.put("flg_soure", cur.getInt(0));
		}
		cur.close();
		db.close();
		return rows;
	}
	
	public ContentValues get_no_quest(String questid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		ContentValues rows = new ContentValues();
		// coalesce turns a NULL title into "". questid is bound.
		Cursor cur = db.rawQuery("select coalesce(no_quest,'') no_quest from quest_pdte where questid = ?",  new String[]{String.valueOf(questid)});
		if (cur.moveToNext()) {
			rows.put("no_quest", cur.getString(0));		
		}
		cur.close();
		db.close();
		return rows;
	}
	
	public int sum_points() {
		int i = 0;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return i;
		Integer sumResult = 0;
		// sum() always yields a single row, so the loop runs once and the Integer is unboxed to
		// the int return. When no database opens, the method returns i, which is 0.
		Cursor cur = db.rawQuery("select sum(nu_point) points from points",null);
		while (cur.moveToNext()) {	
			sumResult = cur.getInt(0);			
		}
		cur.close();
		db.close();
		return sumResult;
	}
	
	public String[] getpoints_date() {
		int i = 0;
		String[] dates = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			// add_points and the seed rows write fx_create with date('now') as YYYY-MM-DD, and
			// strftime reformats it as day/month/year. A value strftime cannot parse comes back
			// null.
			Cursor cur = db.rawQuery("select strftime( '%d/%m/%Y',fx_create)fx_create from points order by _id desc", null);
			dates = new String[cur.getCount()];
			while (cur.moveToNext()) {
				dates[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return dates;
	}
	
	public String[] getpoints_title() {
		int i = 0;
		String[] title = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			// The points getters share the newest-first _id order, so title i, comment i, number i
			// and date i come from the same row.
			Cursor cur = db.rawQuery("select no_point from points order by _id desc", null);
			title = new String[cur.getCount()];
			while (cur.moveToNext()) {
				title[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return title;
	}
	
	public String[] getpoints_comm() {
		int i = 0;
		String[] com = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			Cursor cur = db.rawQuery("select comment from points order by _id desc", null);
			com = new String[cur.getCount()];
			while (cur.moveToNext()) {
				com[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return com;
	}
	
	public String[] getpoints_num() {
		int i = 0;
		String[] num = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			Cursor cur = db.rawQuery("select nu_point from points order by _id desc", null);
			num = new String[cur.getCount()];
			while (cur.moveToNext()) {
				num[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return num;
	}
	
	public Integer getpoints_count() {
		Integer count = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			// Counts the same rows that the points array getters return, so it equals their
			// lengths; it returns null when no database opens.
			Cursor cur = db.rawQuery("select nu_point from points order by _id desc", null);
			count = cur.getCount();
			cur.close();
			db.close();
		}
		return count;
	}
	
	public Integer getpointsShop_count() {
		Integer count = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			// Unlike get_shop, this does not use DISTINCT, so it matches the row count of the
			// other shop getters, which share this filter and order.
			Cursor cur = db.rawQuery("select cod_item from shop WHERE in_drop_item='0' order by _id desc", null);
			count = cur.getCount();
			cur.close();
			db.close();
		}
		return count;
	}
	
	public String[] getpointsShop_disc() {
		int i = 0;
		String[] num = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			// A NULL fx_finish or no_enterprise makes the whole concatenation NULL, so that
			// element comes back null.
			Cursor cur = db.rawQuery("select 'Caduca: ' || fx_finish ||' - '|| no_enterprise from shop WHERE in_drop_item='0' order by _id desc", null);
			num = new String[cur.getCount()];
			while (cur.moveToNext()) {
				num[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return num;
	}

	public String[] getpointsShop_item() {
		int i = 0;
		String[] num = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			Cursor cur = db.rawQuery("select no_item from shop WHERE in_drop_item='0' order by _id desc", null);
			num = new String[cur.getCount()];
			while (cur.moveToNext()) {
				num[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return num;
	}
	
	public String[] getpointsShop_num() {
			int i = 0;
		String[] num = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			Cursor cur = db.rawQuery("select nu_price from shop WHERE in_drop_item='0' order by _id desc", null);
			num = new String[cur.getCount()];
			while (cur.moveToNext()) {
				num[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return num;
	}
	
	public String[] getpointsShop_flag() {
		int i = 0;
		String[] num = null;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db != null) {
			Cursor cur = db.rawQuery("select flag_buy from shop WHERE in_drop_item='0' order by _id desc", null);
			num = new String[cur.getCount()];
			while (cur.moveToNext()) {
				num[i] = (cur.getString(0));
				i++;
			}
			cur.close();
			db.close();
		}
		return num;
	}
	
	
	
	public void delete_friend(String operation,String questid){
		SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db == null) return;
			// operation is not read. Only the quest_recv row is removed; quest_recv_answ is left
			// as is.
			db.execSQL("delete from quest_recv where questid='"+questid+"'");		
		db.close();
	}

	

	public void add_points(String no_point,Integer nu_point, String comment){
		SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db == null) return;
	    // Values are bound. date('now') is SQLite's current UTC date.
	    db.execSQL("insert into points (no_point, nu_point,fx_create,comment) values (?,?,date('now'),?)", new Object[] { no_point, nu_point, comment });
		db.close();
	} 
	
	public void add_quest_resend(String questid_old,String questid,String no_quest,String fx_create,String provs,String friends,String nu_quest ,String type_quest ,String days_quest){
		SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db == null) return;
	    // Clones the quest_send row for questid_old under a new questid, taking the given fields
	    // and keeping perso_quest and sync_dwh. no_auto and no_pais become the text 'null', and
	    // photo_quest is not copied. If questid_old has no row nothing is inserted; if it has
	    // several, each is cloned.
	    db.execSQL("insert into quest_send (questid ,no_quest ,fx_create,provs ,friends , no_auto ,no_pais ,nu_quest ,type_quest ,days_quest ,perso_quest , sync_dwh) "+
			" select ? questid ,? no_quest ,? fx_create ,? provs ,? friends ,'null' no_auto ,'null' no_pais "+ 
			" ,? nu_quest ,? type_quest ,? days_quest , perso_quest , sync_dwh from quest_send where questid=?",
			new Object[] { questid, no_quest, fx_create, provs, friends, nu_quest, type_quest, days_quest, questid_old });
		// The pending copy also reads the old questid, so it is unaffected by the row just added.
		// It sets flg_soure to 99 and in_delete to '0'.
		db.execSQL("insert into quest_pdte (questid ,no_quest ,fx_create,provs ,friends , no_auto ,no_pais ,nu_quest ,type_quest ,days_quest ,perso_quest , flg_soure , sync_dwh,in_delete) "+
		 "select ? questid ,? no_quest ,? fx_create ,? provs ,? friends ,'null' no_auto ,'null' no_pais "+ 
     	 " ,? nu_quest ,? type_quest ,? days_quest ,perso_quest ,99 flg_soure, sync_dwh,'0' from quest_send where questid=?",
			new Object[] { questid, no_quest, fx_create, provs, friends, nu_quest, type_quest, days_quest, questid_old });
		db.close(); 
	} 
	
	public void add_answ_resend(String questid,String questid_new){
		SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db == null) return;
	    // Both inserts select the old questid's rows from quest_send_answ, so the rows the first
	    // insert adds under questid_new do not feed the second.
	    db.execSQL("insert into quest_send_answ (questid,askid,no_ask, answ_1,answ_2,answ_3,answ_4,sync_dwh) "+
		" select '"+questid_new+"' questid,askid,no_ask, answ_1,answ_2,answ_3,answ_4,sync_dwh from quest_send_answ where questid='"+questid+"'");
		db.execSQL("insert into quest_pdte_answ (questid,askid,no_ask, answ_1,answ_2,answ_3,answ_4,sync_dwh) "+
		" select '"+questid_new+"' questid,askid,no_ask, answ_1,answ_2,answ_3,answ_4,sync_dwh from quest_send_answ where questid='"+questid+"'");
		db.close(); 
	}
	
	public void add_quest_pdte(String questid,String no_quest,String fx_create,String provs,String friends,String nu_quest, String type_quest,String days_quest,String perso_quest,String photo_quest,String in_premium){
		
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		
		
		// Inserts only when questid is absent from quest_pdte, so delivering the same quest again
		// changes nothing.
		Cursor cur = db.rawQuery("select questid from quest_pdte where questid='"+questid+"'", null);				
		if (cur.getCount() < 1 ){

			 // Decoding happens only for a new quest. A string that is not valid Base64 makes
			 // Base64.decode throw IllegalArgumentException.
			 byte[] photo_bytes = Base64.decode(photo_quest, Base64.DEFAULT);

			ContentValues row = new ContentValues();
		    row.put("questid", questid);
		    row.put("no_quest", no_quest);
		    row.put("fx_create", fx_create);
		    row.put("provs", provs);
		    row.put("friends", friends);
		    row.put("nu_quest", nu_quest);
		    row.put("type_quest", type_quest);
		    row.put("days_quest", days_quest);
		    row.put("perso_quest", perso_quest);
		    row.put("in_premium", in_premium);
		    // flg_soure 1 marks this path, in contrast to the 99 set by the local creation paths.
		    row.put("flg_soure", 1);
		    row.put("sync_dwh", 1);
		    row.put("in_delete", 0);
		    row.put("photo_quest", photo_bytes);
		    
		    db.insert("quest_pdte", null, row);
		    
		   
		}
		cur.close(); 
		db.close(); 
			
	}
	
	public long add_answ_pdte(String questid, String askid,String no_ask,String answ_1,String answ_2,String answ_3,String answ_4) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return 0L;

		ContentValues row = new ContentValues();
		row.put("questid", questid);
		row.put("askid", askid);
		row.put("no_ask", no_ask);
		row.put("answ_1", answ_1);
		row.put("answ_2", answ_2);
		row.put("answ_3", answ_3);
		row.put("answ_4", answ_4);
		// Inserts without a duplicate check; checkAnsw can be used beforehand to test for an
		// existing question.
		long id= db.insert("quest_pdte_answ", null, row); 
		db.close(); 
		return id;
	}
	
	public ContentValues getQuestNew(String questid){
		
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		
		ContentValues rows = new ContentValues();
		Cursor cur = db.rawQuery("select no_quest,fx_create,provs,friends,nu_quest,type_quest,days_quest from quest_pdte where questid = ?",  new String[]{String.valueOf(questid)});
	     if (cur.moveToNext())
	     { 
	    	rows.put("no_quest", cur.getString(0));
			rows.put("fx_create", cur.getString(1));
			rows.put("provs", cur.getString(2));
			rows.put("friends", cur.getString(3));
			rows.put("nu_quest", cur.getString(4));
			rows.put("type_quest", cur.getString(5));
			rows.put("days_quest", cur.getString(6));		       
	     }
	     cur.close(); 
    	 db.close(); 
	     return rows;	     	     
	}
	
	public ContentValues getAskNew(String questid, Integer askid){
	
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		
		ContentValues rows = new ContentValues();
		// askid is read back with getInt, so the map holds it as an Integer.
		Cursor cur = db.rawQuery("select askid,no_ask,answ_1,answ_2,answ_3,answ_4 from quest_pdte_answ where askid="+askid+" and questid = ?",  new String[]{String.valueOf(questid)});
	     if (cur.moveToNext())
	     { 
	    	rows.put("askid", cur.getInt(0));
			rows.put("no_ask", cur.getString(1));
			rows.put("answ_1", cur.getString(2));
			rows.put("answ_2", cur.getString(3));
			rows.put("answ_3", cur.getString(4));
			rows.put("answ_4", cur.getString(5));
   
	     }
	     cur.close(); 
    	 db.close(); 
	     return rows;	    
	}
	
	public int getCountAsk(String questid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		 // Counts the question rows stored in quest_pdte_answ for the quest.
		 Cursor cur = db.rawQuery("select * from quest_pdte_answ where questid='"+questid+"'", null);
		 int i = cur.getCount();
		 cur.close();
		 db.close();
		 return i;
	}
	
	public int getCountAskSend(String questid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		 // Despite the name, this counts rows in quest_recv_answ.
		 Cursor cur = db.rawQuery("select * from quest_recv_answ where questid='"+questid+"'", null);
		 int i = cur.getCount();
		 cur.close();
		 db.close();
		 return i;
	}
 
	public ContentValues getAskNewSend(String questid, Integer askid){
		
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
	
	     ContentValues rows = new ContentValues();
	     Cursor cur = db.rawQuery("select askid,no_ask,answ_1,answ_2,answ_3,answ_4,reply_answ,ind_veracity  from quest_recv_answ where askid="+askid+" and questid = ?",  new String[]{String.valueOf(questid)});
	     if (cur.moveToNext())
	     { 
	    	rows.put("askid", cur.getInt(0));
			rows.put("no_ask", cur.getString(1));
			rows.put("answ_1", cur.getString(2));
			rows.put("answ_2", cur.getString(3));
			rows.put("answ_3", cur.getString(4));
			rows.put("answ_4", cur.getString(5));
			rows.put("reply_answ", cur.getString(6));
			rows.put("ind_veracity", cur.getString(7));

	     }
	     cur.close(); 
    	 db.close(); 
	     return rows;	    

	}
	
	public String getDaysQuest(String questid){

		String t_title="";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		// Rebuilds days_quest's day, month and year into a y-m-d string and compares it as text
		// with today's UTC date. The quest is 'IN' only when that date is strictly later, so a
		// quest ending today is already 'OUT'. The result is "" when questid is unknown.
		Cursor cur = db.rawQuery("select case when substr(days_quest,7,4)||'-' || substr(days_quest,4,2)||'-' || substr(days_quest,1,2)> strftime('%Y-%m-%d','now') then 'IN' else 'OUT' end fx_quest from quest_pdte where questid='"+questid+"'", null);
		while (cur.moveToNext()) {
			t_title = (cur.getString(0));
			}
		cur.close();
		db.close();
		return t_title;

	}
	
	public String getDaysQuestRcve(String questid){

		String t_title="";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		// Applies the same 'IN'/'OUT' rule to quest_recv.
		Cursor cur = db.rawQuery("select case when substr(days_quest,7,4)||'-' || substr(days_quest,4,2)||'-' || substr(days_quest,1,2)> strftime('%Y-%m-%d','now') then 'IN' else 'OUT' end fx_quest from quest_recv where questid='"+questid+"'", null);
		while (cur.moveToNext()) {
			t_title = (cur.getString(0));
			}
		cur.close();
		db.close();
		return t_title;

	}
	
	
	public String getDaysQuestSend(String questid){

		String t_title="";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		// Applies the same 'IN'/'OUT' rule to quest_send.
		Cursor cur = db.rawQuery("select case when substr(days_quest,7,4)||'-' || substr(days_quest,4,2)||'-' || substr(days_quest,1,2)> strftime('%Y-%m-%d','now') then 'IN' else 'OUT' end fx_quest from quest_send where questid='"+questid+"'", null);

		while (cur.moveToNext()) {
			t_title = (cur.getString(0));
			}
		cur.close();
		db.close();
		return t_title;

	}
	
	
	public String getPrivacityQuestSend(String questid){

		String t_title="";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select type_quest from quest_send where questid='"+questid+"'", null);

		while (cur.moveToNext()) {
			t_title = (cur.getString(0));
			}
		cur.close();
		db.close();
		return t_title;

	}
	
	public String getPrivacityQuestRecv(String questid){

		String t_title="";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select type_quest from quest_recv where questid='"+questid+"'", null);

		while (cur.moveToNext()) {
			t_title = (cur.getString(0));
			}
		cur.close();
		db.close();
		return t_title;

	}
	
	public String getDeleteQuest(String questid){

		String t_title="";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		// Returns in_delete for the pending quest, or "" when the quest is not pending.
		Cursor cur = db.rawQuery("select in_delete from quest_pdte where questid='"+questid+"'", null);

		while (cur.moveToNext()) {
			t_title = (cur.getString(0));
			}
		cur.close();
		db.close();
		return t_title;

	}
	
	
	public String getPhotoQuest(String questid){
		String photo="";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select photo_quest from quest_pdte where questid='"+questid+"'", null);
		
		while (cur.moveToNext()) {
			// A NULL blob yields "" rather than an exception. Otherwise the photo is
			// Base64-encoded with the DEFAULT flag, and the last matching row wins.
			if (cur.getBlob(0) == null ){
				photo = "";}
			else{
			photo = (Base64.encodeToString(cur.getBlob(0), Base64.DEFAULT)); 
			}
		}
		cur.close();
		db.close();
		return photo;
	}
	
	
	public String getPhotoQuestSend(String questid){
		String photo="";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select photo_quest from quest_send where questid='"+questid+"'", null);
		
		while (cur.moveToNext()) {
			if (cur.getBlob(0) == null ){
				photo = "";}
			else{
			photo = (Base64.encodeToString(cur.getBlob(0), Base64.DEFAULT)); 
			}
		}
		cur.close();
		db.close();
		return photo;
	}
	
	public String getPhotoQuestRecv(String questid){
		String photo="";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery("select photo_quest from quest_recv where questid='"+questid+"'", null);
		
		while (cur.moveToNext()) {
			if (cur.getBlob(0) == null ){
				photo = "";}
			else{
			photo = (Base64.encodeToString(cur.getBlob(0), Base64.DEFAULT)); 
			}
		}
		cur.close();
		db.close();
		return photo;
	}
	
	
	
	public int checkQuest(String questid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		 // Returns the number of pending rows with this questid; add_quest_pdte performs the same
		 // test before inserting.
		 Cursor cur = db.rawQuery("select questid from quest_pdte where questid='"+questid+"'", null);
		 int i = cur.getCount();
		 cur.close();
		 db.close();
		 return i;
	}
	
	public int checkAnsw(String questid,String askid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		 Cursor cur = db.rawQuery("select questid from quest_pdte_answ where questid='"+questid+"' and askid="+askid, null);
		 int i = cur.getCount();
		 cur.close();
		 db.close();
		 return i;
	}
	
	//QUEST TEMP RESULTS
	
	public void addAnswerResults(String questid,String reply_answ, String askid,String no_ask,String users,String porcentage) {
	    // Every value, including askid and porcentage, is stored in text columns. Rows build up
	    // until delAnswerResults clears the table.
	    SQLiteDatabase db = _openHelper.getWritableDatabase();
	    if (db == null) return;
	    ContentValues row = new ContentValues();
    	row.put("questid", questid);
    	row.put("reply_answ", reply_answ);
    	row.put("askid", askid);
    	row.put("no_ask", no_ask);
    	row.put("users", users);
        row.put("porcentage", porcentage);
	    db.insert("tmp_answer_results", null, row);
	    db.close();          
	}
	
	public void delAnswerResults(){
		SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db == null) return;
		db.execSQL("DELETE FROM tmp_answer_results");			
		db.close();
	}
	
	public int checkAnswResults(String questid, Integer askid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		 // askid is placed into the SQL unquoted. The count sizes the three result arrays below.
		 Cursor cur = db.rawQuery("select questid from tmp_answer_results where questid='"+questid+"' and askid="+askid, null);
		 int i = cur.getCount();
		 cur.close();
		 db.close();
		 return i;
	}
	
	public int checkQuestResults(String questid) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		 Cursor cur = db.rawQuery("select distinct askid from tmp_answer_results where questid='"+questid+"'", null);
		 int i = cur.getCount();
		 cur.close();
		 db.close();
		 return i;
	}
	
	public String[] getAnswerResults_reply(String questid, Integer askid) {
		int i=0;
		// The count is taken before the database is opened, for the reason given in
		// get_quest_send. Rows sort by porcentage cast to real: '10' comes before '9.5', which
		// plain text order would reverse.
		String[] reply_answ = new String[this.checkAnswResults(questid,askid)];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery ("select reply_answ from tmp_answer_results where questid='"+questid+"' and askid="+askid+" order by cast(porcentage as real) desc", null);

		while (cur.moveToNext()) {
			reply_answ[i] = (cur.getString(0));
			i++;
		}

		cur.close();
		db.close();
		return reply_answ;        
	}
	
	         
	public Float[] getAnswerResults_porcentage(String questid, Integer askid) {
		int i=0;
		Float[] porcentage = new Float[this.checkAnswResults(questid,askid)];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery ("select porcentage  from tmp_answer_results where questid='"+questid+"' and askid="+askid+" order by cast(porcentage as real) desc", null);
		while (cur.moveToNext()) {			
			// getFloat converts the stored text. The order matches getAnswerResults_reply, so
			// porcentage[i] belongs to reply_answ[i].
			porcentage[i] = cur.getFloat(0);			
			i++;
		}
		cur.close();
		db.close();
		return porcentage;        
	}
	
	public String getAnswerResults_noask(String questid, Integer askid) {
		String no_ask="";
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		// Keeps the last distinct no_ask read. This query orders porcentage as text, unlike its
		// siblings.
		Cursor cur = db.rawQuery ("select distinct no_ask from tmp_answer_results where questid='"+questid+"' and askid="+askid+" order by porcentage desc", null);
		while (cur.moveToNext()) {
			no_ask = (cur.getString(0));			
		}
		cur.close();
		db.close();
		return no_ask;        
	}
	
	         
	public String[] getAnswerResults_users(String questid, Integer askid) {
		int i=0;
		String[] users = new String[this.checkAnswResults(questid,askid)];
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		Cursor cur = db.rawQuery ("select users from tmp_answer_results where questid='"+questid+"' and askid="+askid+" order by cast(porcentage as real) desc", null);
		while (cur.moveToNext()) {			
			users[i] = cur.getString(0);			
			i++;
		}
		cur.close();
		db.close();
		return users;        
	}
	
	
	public void addShopItem(String cod_item,String no_item,String no_enterprise, String nu_price,String no_disc,String fx_finish, String disc_code, String disc_url) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;

		// The lookup ignores in_drop_item, so a code hidden by updateShopDrop is not inserted
		// again. The flag_buy value 0 is stored as the text '0' because of the column's text
		// affinity.
		Cursor cur = db.rawQuery("select distinct * from shop where cod_item='"+cod_item+"'", null);				
		if (cur.getCount()<1){

			ContentValues row = new ContentValues();
			row.put("cod_item", cod_item);
			row.put("no_item", no_item);
			row.put("no_enterprise", no_enterprise);
			row.put("nu_price", nu_price);
			row.put("no_disc", no_disc);
			row.put("fx_finish", fx_finish);
			row.put("disc_code", disc_code);
			row.put("disc_url", disc_url);
			row.put("flag_buy", 0);

			db.insert("shop", null, row);

		}
		cur.close();

		db.close();
	}

	


	//UPDATE PROFILE USER

	public void UpdateProfile(String user_email,String user_name, String fx_birthdate, String no_provincia){

		// Each non-empty argument updates its column on profile rows whose email equals
		// user_email, and an empty string skips that column. A null argument throws at isEmpty.
		// PROFILE matches the profile table because SQLite table names ignore case.
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		String sql;
		if (!user_name.isEmpty()){
			sql = "UPDATE PROFILE set username=? where email=?";
			db.execSQL(sql, new Object[]{user_name, user_email});
		}
		if (!fx_birthdate.isEmpty()){
			sql = "UPDATE PROFILE set fx_naci=? where email=?";
			db.execSQL(sql, new Object[]{fx_birthdate, user_email});
		}
		if (!no_provincia.isEmpty()){
			sql = "UPDATE PROFILE set no_prov=? where email=?";
			db.execSQL(sql, new Object[]{no_provincia, user_email});
		}

		db.close();

	}

	public void UpdateEmailFriends(String user_email, String flag){

		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		String sql;
		
			// Updates every friends row with that email.
			sql = "UPDATE friends set vis_email='"+flag+"' WHERE email='"+user_email+"'";
			db.execSQL(sql);
		

		db.close();

	}

	public void UpdatePhotoFriends(String user_email, String flag){

		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		String sql;
		
			sql = "UPDATE friends set vis_photo='"+flag+"' WHERE email='"+user_email+"'";
			db.execSQL(sql);
		

		db.close();

	}
	
	//Quest Fast
	public void add_tmp_fast(String questid, String no_quest,String fx_create,String provs,String friends,String nu_quest ,String type_quest ,String days_quest, String user_name) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		
		String sql;
		// The table is emptied first, so it holds exactly the one quest inserted here.
		// add_questfast depends on that, since it updates and copies every row of tmp_quest_fast.
		sql = "DELETE FROM tmp_quest_fast;";
		db.execSQL(sql);	
		
		ContentValues row = new ContentValues();
		row.put("questid", questid);
		row.put("no_quest", no_quest);
		row.put("provs", provs);
		row.put("friends", friends);
		row.put("nu_quest", nu_quest);
		row.put("type_quest", type_quest);
		row.put("days_quest", days_quest);
		row.put("fx_create", fx_create);
		// perso_quest takes user_name. photo_quest stays null until add_questfast sets it.
		row.put("perso_quest", user_name);

		
		db.insert("tmp_quest_fast", null, row);
		db.close();
	
	}

	public ContentValues get_Fast_Quest(String questid){
		
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		ContentValues rows = new ContentValues();
		// Only the first match is read; the map is empty when none matches.
		Cursor cur = db.rawQuery("select questid,no_quest,provs,friends,nu_quest,type_quest,days_quest,fx_create from tmp_quest_fast where questid='"+questid+"'", null);
		
		if (cur.moveToNext()) { 
			rows.put("questid", cur.getString(0));
			rows.put("no_quest", cur.getString(1));
			rows.put("provs", cur.getString(2));
			rows.put("friends", cur.getString(3));
			rows.put("nu_quest", cur.getString(4));
			rows.put("type_quest", cur.getString(5));
			rows.put("days_quest", cur.getString(6));
			rows.put("fx_create", cur.getString(7));
		}
		cur.close();
		db.close();
		return rows;
	}
	
	public void add_questfast(String questid, String no_ask,String answ_1,String answ_2,String answ_3,String answ_4,byte[] photo_quest){
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		if (db == null) return;
		
		ContentValues row = new ContentValues();
		row.put("questid", questid);
		// A quest built here has a single question, always with askid 1, stored in both the
		// pending and the sent answer tables.
		row.put("askid", 1);
		row.put("no_ask", no_ask);
		row.put("answ_1", answ_1);
		row.put("answ_2", answ_2);
		row.put("answ_3", answ_3);
		row.put("answ_4", answ_4);
		
		db.insert("quest_pdte_answ", null, row); 
		db.insert("quest_send_answ", null, row); 
			
		ContentValues row2 = new ContentValues();
		row2.put("photo_quest", photo_quest);
		// The photo must be written into the staged row before the two copies below, or it would
		// not reach quest_pdte and quest_send. questid is used only for the answer rows; the quest
		// rows come from whatever tmp_quest_fast holds, so add_tmp_fast must have run first.
		db.update("tmp_quest_fast", row2,null,null);	
		
		 // The pending copy sets flg_soure to 99 and in_delete to '0'.
		 String SQL_PDTE = "INSERT INTO quest_pdte (questid, no_quest,fx_create,provs ,friends ,nu_quest ,type_quest ,days_quest ,perso_quest , flg_soure, in_delete,photo_quest) "+
				 "SELECT questid, no_quest,fx_create,provs ,friends ,nu_quest ,type_quest ,days_quest ,perso_quest , 99 flg_soure,'0' in_delete,photo_quest "+
				  "FROM tmp_quest_fast;";
			db.execSQL(SQL_PDTE);
		
		
		 String SQL_SEND = "INSERT INTO quest_send (questid, no_quest,fx_create,provs ,friends ,nu_quest ,type_quest ,days_quest ,perso_quest,photo_quest ) "+
				 "SELECT questid, no_quest,fx_create,provs ,friends ,nu_quest ,type_quest ,days_quest ,perso_quest,photo_quest  "+
				  "FROM tmp_quest_fast;";
			db.execSQL(SQL_SEND);
			
		db.close();
		

	}
	
	
	public void drop_quest(String questid){
		
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return;
		
		 // The self-joined EXISTS deletes every pending quest whose days_quest date is not after
		 // today, not just the given one, using the same 'IN'/'OUT' rule as getDaysQuest. The
		 // alias IN_fECHA matches IN_FECHA because SQLite identifiers ignore case. Their
		 // quest_pdte_answ rows are left in place.
		 String SQL_DROP = "delete from quest_pdte where EXISTS (SELECT questid,case when substr(aux.days_quest,7,4)||'-' || substr(aux.days_quest,4,2)||'-' || substr(aux.days_quest,1,2)> strftime('%Y-%m-%d','now') then 'IN' ELSE 'OUT' END IN_FECHA "
		 		+ "FROM quest_pdte aux WHERE IN_fECHA='OUT' and aux.questid=quest_pdte.questid )";
		 		db.execSQL(SQL_DROP);
		 		
		 String sql;
		 // If the given quest survived the purge, it is hidden from the pending lists by
		 // in_drop_quest '1' instead of being deleted.
		 sql = "UPDATE quest_pdte set in_drop_quest='1' where questid='"+questid+"'";
		 db.execSQL(sql);			 		
		
		db.close();
	}
	
	public void updateFlag(String flag){
		
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return;
		
		 // Writes the flag into every profile row; get returns it as flag_fast.
		 String SQL_UPDATE_FLAG = "UPDATE profile set flag_fast='"+flag+"' ;";
		
		 db.execSQL(SQL_UPDATE_FLAG);

		db.close();
	}
	
	public void updateInDelete(String questid){
		
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return;
		
		 // Sets in_delete to '1', which getIndelete and getDeleteQuest then report for this quest.
		 String SQL_UPDATE_FLAG = "UPDATE quest_pdte set in_delete='1' where questid='"+questid+"' ;";
		
		 db.execSQL(SQL_UPDATE_FLAG);

		db.close();
	}
	
	// Shop
	
	public int checkItem(String item) {
		// Returns the price of an item that has not been dropped. An unknown or dropped code
		// returns 0, the same value as when no database opens.
		int price=0;
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return 0;
		 Cursor cur = db.rawQuery("select nu_price from shop where cod_item='"+item+"' and in_drop_item='0' ", null);
		
		while (cur.moveToNext()) {			
			price = cur.getInt(0);			
		}
		 cur.close();
		 db.close();
		 return price;
	}
	
	
	public void updateShopBuy(String item) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return;
		 // Marks every row with the code as bought, whether or not it has been dropped.
		 String SQL_UPDATE_SHOP = "UPDATE shop set flag_buy='1' where cod_item='"+item+"' ;";
		 db.execSQL(SQL_UPDATE_SHOP);
		 db.close();
	}
	
	
	public String CheckShopBuy(String item){
		
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		String result = "";
		
		// Ignores in_drop_item, unlike getShopItemBuy, so a dropped item still reports its flag.
		// An unknown code gives "".
		Cursor cur = db.rawQuery("SELECT flag_buy from shop  where cod_item='"+item+"' ", null);
		while (cur.moveToNext()) {			
			result = cur.getString(0);			
		}
		
		cur.close();
		db.close();
		return result;
	}
	
	public void updateShopDrop(String item) {
		
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return;
		
		 // Hides the item from every getter that filters on in_drop_item='0'; the row itself is
		 // kept.
		 String SQL_UPDATE_DROP = "UPDATE shop set in_drop_item='1' where cod_item='"+item+"' ;";
		 db.execSQL(SQL_UPDATE_DROP);
		 db.close();
	}
	
	public String getShopItem(String item){
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		String item_shop="";
		Cursor cur = db.rawQuery("SELECT no_item FROM shop where in_drop_item='0' and cod_item='"+item+"'", null);
		 while (cur.moveToNext()) {
			 item_shop = cur.getString(0);
		}
		cur.close();
		db.close();
		return item_shop;
	}
	
	public String getShopItemBuy(String item){
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		if (db == null) return null;
		String item_shop="";
		Cursor cur = db.rawQuery("SELECT flag_buy FROM shop where in_drop_item='0' and cod_item='"+item+"'", null);
		 while (cur.moveToNext()) {
			 item_shop = cur.getString(0);
		}
		cur.close();
		db.close();
		return item_shop;
	}

	// Clears all user data and restores the initial rows
	public void delUser(){
		// Unlike the other methods, this does not check db for null. tmp_friends keeps its current
		// structure because only its rows are deleted. The welcome points row is seeded with 1500
		// here and with 550 in onCreate.
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		db.execSQL("Delete from contacts_phone;");
		db.execSQL("Delete from friends;");
		db.execSQL("Delete from tmp_friends;");
		db.execSQL("Delete from profile;");
		db.execSQL("Delete from cat_interest;");
		db.execSQL("insert into cat_interest (family ,work , society ,health ,fun , sync_dwh) values ('-1','-1', '-1', '-1','-1', null)");
	    db.execSQL("Delete from quest_send;");
		db.execSQL("Delete from tmp_quest_send;");
		db.execSQL("Delete from quest_pdte;");
		db.execSQL("Delete from quest_recv;");
		db.execSQL("Delete from quest_send_answ;");
		db.execSQL("Delete from tmp_quest_send_answ;");
		db.execSQL("Delete from quest_pdte_answ;");
		db.execSQL("Delete from quest_recv_answ;");
		db.execSQL("Delete from tmp_quest_recv_answ;");
		// Initial Message
		db.execSQL("Delete from news;");
		db.execSQL("insert into news (no_news ,url_act, flag_news ) values ('¡¡Bienvenido a DortaTec!!','points_menu','0')");
		db.execSQL("insert into news (no_news ,url_act, flag_news ) values ('Debes rellenar tus intereses en Perfil','.profileUser','0')");
		db.execSQL("Delete from points;");
		db.execSQL("insert into points (no_point, nu_point,fx_create,comment) values ('Pack Puntos Bienvenida',1500,date('now'),'Regalo registro')");
		db.execSQL("Delete from shop;");
		db.execSQL("Delete from tmp_answer_results;");
		db.execSQL("Delete from tmp_quest_fast;");
		db.close();
	}
	
	/**
	 * Inner helper naming the database file and fixing the schema version at 1.
	 */
	class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {

		SimpleSQLiteOpenHelper(Context context) {
			super(context, "dortatec.db", null,1);
		}

		/**
		 * Runs only when the database file is first created. While the version stays 1 and
		 * onUpgrade does nothing, changes to these statements reach new installs only. It also
		 * seeds one cat_interest row, two news rows and one points row.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			//**** TABLA DE ALMACEN DE emails desde el telefono 
			db.execSQL("create table contacts_phone (_id integer primary key autoincrement,email text)");
			//**** TABLA DE PERFIL DE PERFIL AMIGOS
			db.execSQL("create table friends (_id integer primary key autoincrement,no_friend text,email text,photo_profile BLOB, type_friend text,female text,cod_prov text,int_family text,int_work text,int_society text,int_health text,int_fun text,vis_email text default '0',vis_photo text default '0')");
			// This version of tmp_friends has no vis_email or vis_photo columns; delFriendsTMP
			// recreates the table with them.
			db.execSQL("create table tmp_friends (_id integer primary key autoincrement,no_friend text,email text,photo_profile BLOB, type_friend text,female text,cod_prov text,int_family text,int_work text,int_society text,int_health text,int_fun text)");
			//**** TABLA DE PERFIL DE USUARIO DEL APP
			db.execSQL("create table profile (_id integer primary key autoincrement,androidid text, username text, email text, fx_naci text, localitation text, female text, fx_create numeric, phone_model text,photo_profile_path text,photo_profile BLOB,phone_number text, sync_dwh integer, num_api text, no_prov text, in_active text default '0', flag_fast text default '0', in_curse_quest text default '0', in_curse_friends text default '0', in_curse_shop text default '0', in_curse_profile text default '0')");
			db.execSQL("create table cat_interest (_id integer primary key autoincrement,family text,work text, society text,health text,fun text, sync_dwh integer )");
			db.execSQL("insert into cat_interest (family ,work , society ,health ,fun , sync_dwh) values ('-1','-1', '-1', '-1','-1', null)");
			//**** TABLAS QUEST
			db.execSQL("create table quest_send (_id integer primary key autoincrement,questid text,no_quest text,fx_create text,provs text,friends text, no_auto text,no_pais text,nu_quest text,type_quest text,days_quest text,perso_quest text, sync_dwh integer, photo_quest BLOB )");
			db.execSQL("create table tmp_quest_send (_id integer primary key autoincrement,questid text,no_quest text,fx_create text ,provs text,friends text, no_auto text,no_pais text,nu_quest text,type_quest text,days_quest text,perso_quest text, sync_dwh integer,photo_quest BLOB )");
			// The column order matters: insert_answ fills this table with a positional SELECT.
			db.execSQL("create table quest_pdte (_id integer primary key autoincrement,questid text,no_quest text,fx_create text,provs text,friends text, no_auto text,no_pais text,nu_quest text,type_quest text,days_quest text,perso_quest text, flg_soure integer, sync_dwh integer, in_delete text, photo_quest BLOB, in_drop_quest text default '0', in_premium text default '0')");
			db.execSQL("create table quest_recv (_id integer primary key autoincrement,questid text,no_quest text,fx_create text,provs text,friends text, no_auto text,no_pais text,nu_quest text,type_quest text,days_quest text,perso_quest text, sync_dwh integer, photo_quest BLOB, in_premium text default '0' )");
			db.execSQL("create table quest_send_answ (_id integer primary key autoincrement,questid text,askid numeric,no_ask text, answ_1 text,answ_2 text,answ_3 text,answ_4 text,sync_dwh integer )");
			db.execSQL("create table tmp_quest_send_answ (_id integer primary key autoincrement,questid text,askid numeric,no_ask text, answ_1 text,answ_2 text,answ_3 text,answ_4 text )");
			db.execSQL("create table quest_pdte_answ (_id integer primary key autoincrement,questid text,askid numeric,no_ask text, answ_1 text,answ_2 text,answ_3 text,answ_4 text,sync_dwh integer )");
			db.execSQL("create table quest_recv_answ (_id integer primary key autoincrement,questid text,askid numeric,no_ask text, answ_1 text,answ_2 text,answ_3 text,answ_4 text,reply_answ text,sync_dwh integer,ind_veracity text )");
			db.execSQL("create table tmp_quest_recv_answ (_id integer primary key autoincrement,questid text,askid numeric,no_ask text, answ_1 text,answ_2 text,answ_3 text,answ_4 text,reply_answ text, ind_veracity  text )");
			//**** TABLAS NEWS**
			db.execSQL("create table news (_id integer primary key autoincrement,no_news text,url_act text,flag_news integer, sync_dwh integer )");
			// The text '0' becomes integer 0 under flag_news's integer affinity, so get_news
			// returns both seeded items as unread.
			db.execSQL("insert into news (no_news ,url_act, flag_news ) values ('¡¡Bienvenido a DortaTec!!','points_menu','0')");
			db.execSQL("insert into news (no_news ,url_act, flag_news ) values ('Debes rellenar tus intereses en Perfil','.profileUser','0')");
			db.execSQL("create table points (_id integer primary key autoincrement,no_point text, nu_point numeric, fx_create text,fx_modif text,comment text)");
			db.execSQL("insert into points (no_point, nu_point,fx_create,comment) values ('Pack Puntos Bienvenida',550,date('now'),'Regalo registro')");
			db.execSQL("create table shop (_id integer primary key autoincrement,cod_item text, no_item text,no_enterprise text, nu_price integer,no_disc text, fx_finish text, disc_code text, disc_url text, flag_buy text default  '0',in_drop_item text default  '0')");
			db.execSQL("create table tmp_answer_results (_id integer primary key autoincrement,questid text,askid text,no_ask text,reply_answ text,users text,porcentage text)");
			db.execSQL("create table tmp_quest_fast (_id integer primary key autoincrement,questid text,no_quest text,fx_create text,provs text,friends text, no_auto text,no_pais text,nu_quest text,type_quest text,days_quest text,perso_quest text, sync_dwh integer, photo_quest BLOB )");

		}

		/**
		 * With the version fixed at 1, this is never called, and existing databases keep their
		 * first schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Sin migraciones definidas.
		}

	}



}
