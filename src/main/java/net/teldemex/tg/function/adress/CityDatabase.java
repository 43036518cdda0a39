/*
 * Gives access to a city database that ships as a raw resource and must be copied to a file before
 * SQLite can open it. open copies the resource to the path CacheStorage gives for city_cn.s3db
 * when no file is there yet, then opens it; getDatabase returns that handle and close releases it.
 * Call open before getDatabase, which returns null until then or after a failed copy or open.
 */
package net.teldemex.tg.function.adress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.useche.www.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.teldemex.tg.common.util.CacheStorage;

public class CityDatabase {
	private Context context;

	private SQLiteDatabase database;
	public final String databaseName = "city_cn.s3db";
	private File databaseFile = null;
	public CityDatabase(Context context) {
		super();
		this.context = context;
	}

	public void open() {
		// Any exception during the copy or the open leaves database null here, because copyAndOpen
		// returns null on failure.
		database = this.copyAndOpen(CacheStorage.getInstance(context).getCityDataFilePath(databaseName));
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	// copies the bundled city database to the given path on first use, then opens it
	private SQLiteDatabase copyAndOpen(String path) {
		try {
			databaseFile = new File(path);
			if (!databaseFile.exists()) {
				InputStream is = this.context.getResources().openRawResource(
						R.raw.city);
				FileOutputStream fos = new FileOutputStream(path + ".tmp");
				byte[] buffer = new byte[1024];
				int count = 0;

				// read returns -1 at the end of the stream, which ends the loop; each chunk
				// written is at most 1024 bytes.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
					fos.flush();
				}
				fos.close();
				is.close();
				// Only a whole copy takes the path, so an interrupted one is made again next time.
				new File(path + ".tmp").renameTo(databaseFile);
			}
			database = SQLiteDatabase.openOrCreateDatabase(path, null);
			return database;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return null;
	}

	public void close() {
		if (database != null) {
			database.close();
		}
	}
}
