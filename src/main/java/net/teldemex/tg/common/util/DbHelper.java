/*
 * Creates and maintains the local SQLite database that holds account, user detail and token
 * tables. The three CREATE TABLE statements are built once in a static block and run in list order
 * when the database file is first created. On any version change all three tables are dropped and
 * rebuilt, so every stored row is lost.
 */
package net.teldemex.tg.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * In each statement the first format argument fills the bracketed table name and the rest fill
	 * the column type placeholders in order. For example, in the first table "integer" becomes the
	 * type of uid and "integer" near the end becomes the type of level. Signature and aboutme are
	 * typed as text directly, so they take no argument.
	 */
	public static final ArrayList<String> createStatements = new ArrayList();

	static {

		//登录用户的数据库语句
		
		/*
		 * 用户ID :uid,用户名称：name,电子邮箱：email,电话号：phone,彩票电话号：lotteryphone,qq号：qq
		 * ，变动金钱信息：money，角色编号:role_id，角色分类：role_type,角色等级：level,积分：scores
		 */
		createStatements
				.add(String.format(
						"CREATE TABLE [%s] (uid %s NOT NULL PRIMARY KEY,name %s,email %s,phone %s,lotteryphone %s,"
								+ "qq %s,money %s,role_id %s,role_type %s,level %s,scores %s)",
						new Object[] { "tg_account", "integer", "varchar", "varchar", "varchar", "varchar", "varchar",
								"varchar", "varchar", "varchar", "integer", "varchar" }));

		/*
		 * 表名 ：用户详细信息表属性：主键：用户ID(uid integer)'用户昵称(nick varchar)',用户性别(gender
		 * integer)，头像图片地址(face varchar),用户头像原图地址(face_original
		 * varchar),用户微博数(mblog_num integer),关注数(follower_num
		 * integer),粉丝数(fans_num integer),话题数(topic_num integer)'个性签名(signature text)'
		 * ,用户一句话介绍(aboutme text),省份信息(province varchar),城市信息(city varchar),
		 * dateline(integer)
		 */
		createStatements
				.add(String.format(
						"CREATE TABLE [%s] (uid %s NOT NULL PRIMARY KEY,nick %s,gender %s NOT NULL DEFAULT 0,face %s,face_original %s,mblog_num %s NOT NULL DEFAULT 0,follower_num %s DEFAULT 0,fans_num %s DEFAULT 0,topic_num %s DEFAULT 0,signature text,aboutme text, province %s,city %s,dateline %s DEFAULT 0)",
						new Object[] { "tg_userinfo_version_two", "integer", "varchar", "integer", "varchar", "varchar",
								"integer", "integer", "integer", "integer", "varchar",
								"varchar", "integer" }));

		// 表名 ：用户Token表 属性：用户ID（tid integer）,Token值(token varchar)

		createStatements.add(String.format(
				"CREATE TABLE [%s] (tid %s NOT NULL PRIMARY KEY,token %s)", new Object[] { "tg_token", "integer",
						"varchar" }));

	}

	public DbHelper(Context context) {
		// These are the database file name and schema version; raising the version makes
		// SQLiteOpenHelper call onUpgrade on existing installs.
		super(context, "shuozhoutuan.db.two" , null, 21);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		 // Statements run in the order they were added to the list.
		 for (int i = 0; i < createStatements.size(); ++i)
		      db.execSQL(createStatements.get(i));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// IF EXISTS lets the drop succeed even when a table was never created; these names must
		// match the ones in the create statements.
		db.execSQL("DROP TABLE IF  EXISTS " + "tg_account");
		
		db.execSQL("DROP TABLE IF  EXISTS " + "tg_userinfo_version_two");
		
		db.execSQL("DROP TABLE IF  EXISTS " + "tg_token");
		// Rebuilds the empty tables with the current schema.
		onCreate(db);
	}

}
