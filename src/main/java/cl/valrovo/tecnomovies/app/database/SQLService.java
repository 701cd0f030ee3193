package cl.valrovo.tecnomovies.app.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Generic wrapper around the ORMLite DAO for one entity class. Every instance shares a single
 * static DatabaseHelper.
 */
public class SQLService<T> {

	private static DatabaseHelper databaseHelper;
	private Class<T> clazz;
	private Context context;

	public SQLService(final Context context, final Class<T> clazz) {
		this.context = context;
		// The helper is built once, from the context of the first SQLService created; contexts
		// passed later are stored but never replace it.
		if (databaseHelper == null)
			databaseHelper = new DatabaseHelper(this.context);
		this.clazz = clazz;
	}

	/**
	 * Retorna el numero de lineas de la tabla T
	 * @return
	 * @throws SQLException
	 */
	public Long count() throws SQLException {
		// A null class yields 0 instead of querying.
		if (clazz != null)
			return databaseHelper.getDao(clazz).countOf();
		return 0L;
	}

	/**
	 * Crea el objeto de la clase T en la base de dato
	 * @param object
	 * @throws SQLException
	 */
	public void createOrUpdate(T object) throws SQLException {
		if (object != null)
			databaseHelper.getDao(clazz).createOrUpdate(object);
	}

	/**
	 * Crea varios objetos de la clase T en la base de dato
	 * @param objects
	 * @throws SQLException
	 */
	public void createOrUpdate(final List<T> objects) throws SQLException {
		if (objects != null && !objects.isEmpty()) {
			final Dao dao = databaseHelper.getDao(clazz);
			// The whole list is written in one transaction. If any createOrUpdate throws, the
			// earlier writes are rolled back and the exception reaches the caller.
			TransactionManager.callInTransaction(getDatabaseHelper().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					Iterator iter = objects.iterator();
					while(iter.hasNext()) {
						Object object = iter.next();
						dao.createOrUpdate(object);
					}
					return null;
				}
			});
		}
	}

	/**
	 * Copies the varargs into a list, so calling with no arguments does nothing because the empty
	 * list is skipped.
	 */
	public void createOrUpdate(final T... objects) throws SQLException {
		List<T> array = new ArrayList<T>();
		Collections.addAll(array, objects);
		createOrUpdate(array);
	}

	/**
	 * Elimina el objeto de la clase T en la base de dato
	 * @param object
	 */
	public void delete(final T object) throws SQLException {
		if (object != null)
			databaseHelper.getDao(clazz).delete(object);
	}

	/**
	 * Elimina los objetos de la clase T en la base de dato
	 * @param objects
	 */
	public void delete(final List<T> objects) throws SQLException {
		if (objects != null && !objects.isEmpty()) {
			databaseHelper.getDao(clazz).delete(objects);
		}
	}

	public void delete(final T... objects) throws SQLException {
		List<T> array = new ArrayList<T>();
		Collections.addAll(array, objects);
		delete(array);
	}

	public void deleteById(final List<Long> idsToDelete) throws SQLException {
		if (idsToDelete != null && !idsToDelete.isEmpty()) {
			((Dao) databaseHelper.getDao(clazz)).deleteIds(idsToDelete);
		}
	}

	/**
	 * Returns null both when the table has no rows and when clazz is null.
	 */
	public T first() throws SQLException {
		T object = null;
		if (clazz != null)
			object = databaseHelper.getDao(clazz).queryBuilder().queryForFirst();
		return object;
	}

	public List<T> getAll() throws SQLException {
		// Gives null, not an empty list, when clazz is null.
		return clazz != null ? databaseHelper.getDao(clazz).queryForAll() : null;
	}

	public Context getContext() {
		return context;
	}

	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}

	public DeleteBuilder<T, ?> getDeleteBuilder() throws SQLException {
		return clazz != null ? databaseHelper.getDao(clazz).deleteBuilder() : null;
	}

	public QueryBuilder<T, ?> getQueryBuilder() throws SQLException {
		return clazz != null ? databaseHelper.getDao(clazz).queryBuilder() : null;
	}

	
	public UpdateBuilder<T, ?> getUpdateBuilder() throws SQLException {
		return clazz != null ? databaseHelper.getDao(clazz).updateBuilder() : null;
	}
	
	/**
	 * Crea el objeto de la clase T en la base de dato
	 *
	 * @param object
	 * @throws SQLException
	 */
	public T insert(T object) throws SQLException {
		if (object != null)
			object = databaseHelper.getDao(clazz).createIfNotExists(object);
		
		return object;
	}
	
	/**
	 * Crea varios objetos de la clase T en la base de dato
	 *
	 * @param objects
	 * @throws SQLException
	 */
	public void insert(final List<T> objects) throws SQLException {
		if (objects != null && !objects.isEmpty()) {
			final Dao dao = databaseHelper.getDao(clazz);
			TransactionManager.callInTransaction(getDatabaseHelper().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					
					// Replaces each element in place with the object the DAO returned, so the
					// caller's list must accept set().
					for (int i = 0; i < objects.size(); i++)
						objects.set(i, (T) dao.createIfNotExists(objects.get(i)));
					
					return null;
				}
			});
		}
	}
	
	public void insert(final T... objects) throws SQLException {
		if (objects != null && objects.length > 0) {
			final Dao dao = databaseHelper.getDao(clazz);
			TransactionManager.callInTransaction(getDatabaseHelper().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					// Unlike the list version, the returned objects are discarded and the array is
					// left unchanged.
					for (T item : objects) {
						dao.createIfNotExists(item);
					}
					return null;
				}
			});
		}
	}
	
	/**
	 * Borra los registros de la base de dato asociada a la clase
	 */
	public void truncate() throws SQLException {
		// Deletes every row but keeps the table itself.
		TableUtils.clearTable(getDatabaseHelper().getConnectionSource(), clazz);
	}

	/**
	 * Actualiza el objeto de la clase T en la base de dato
	 * 
	 * @param object
	 * @throws SQLException
	 */
	public void update(T object) throws SQLException {
		if (object != null) {
			databaseHelper.getDao(clazz).update(object);
		}
	}

	/**
	 * Actualiza varios objetos de la clase T en la base de dato
	 * @param objects
	 * @throws SQLException
	 */
	public void update(final List<T> objects) throws SQLException {
		// Only null is skipped here; an empty list still opens an empty transaction.
		if (objects != null) {
			final Dao dao = databaseHelper.getDao(clazz);
			TransactionManager.callInTransaction(getDatabaseHelper().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					Iterator iter = objects.iterator();
					while(iter.hasNext()) {
						Object object = iter.next();
						dao.update(object);
					}
					return null;
				}
			});
		}
	}

	public void update(final T ... objects) throws SQLException {
		if (objects != null) {
			final Dao dao = databaseHelper.getDao(clazz);
			TransactionManager.callInTransaction(getDatabaseHelper().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					for (T item : objects) {
						dao.update(item);
					}
					return null;
				}
			});
		}
	}

	public Where<T, ?> where() throws SQLException {
		return getQueryBuilder().where();
	}

}
