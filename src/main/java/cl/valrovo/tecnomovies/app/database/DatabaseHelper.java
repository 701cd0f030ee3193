/*
 * Opens the app's SQLite file through OrmLite at schema version 1, and on first creation builds
 * the table mapped from Usuario; a failure there is only printed.
 */
package cl.valrovo.tecnomovies.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cl.valrovo.tecnomovies.app.database.model.Usuario;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private static final String DATABASE_NAME = "database.db";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Package-private, so only code in this package builds it; SQLService keeps one shared
	 * instance in a static field.
	 */
	DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	@Override
	public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
		try {
			// The if-not-exists form lets this run again against a file that already holds the
			// table without throwing.
			TableUtils.createTableIfNotExists(connectionSource, Usuario.class);
		} catch (SQLException exception) {
			exception.printStackTrace();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		
	}
}
