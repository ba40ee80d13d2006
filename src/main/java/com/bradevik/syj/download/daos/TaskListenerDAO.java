/*
 * Stores DownloadListener objects in the down_listener_info table as Java-serialized byte blobs
 * keyed by down_listener_url. Writing serializes the listener into a byte array and binds it as a
 * BLOB, and reading deserializes the blob and casts it back. The DLInfo-based overrides do
 * nothing, so callers use the url-and-listener overloads.
 */
package com.bradevik.syj.download.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradevik.syj.download.DownloadListener;
import com.bradevik.syj.download.entities.DLInfo;
import com.bradevik.syj.download.interfaces.DAO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TaskListenerDAO extends DAO {

	public TaskListenerDAO(Context context) {
		super(context);
	}

	@Override
	public void insertInfo(DLInfo info) {
	}
	
	public void insertInfo(String url, DownloadListener listener) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// writeObject throws NotSerializableException unless the listener and everything it
			// references are Serializable; the exception is printed and no row is inserted.
			oos.writeObject(listener);
			oos.flush();
			byte[] bytes = baos.toByteArray();
			oos.close();
			baos.close();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("INSERT INTO down_listener_info(down_listener_url, down_listener_object) values (?,?)",
					new Object[] { url, bytes });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		queryListenerInfo(url);
	}

	@Override
	public DLInfo queryInfo(String url) {
		return null;
	}
	
	public DownloadListener queryListenerInfo(String url) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT down_listener_url, down_listener_object FROM down_listener_info WHERE down_listener_url=?", new String[]{url});
		DownloadListener listener = null;
		if (cursor.moveToFirst()) {
			// The column is found by name, so this read does not depend on the SELECT column
			// order.
			byte[] in = cursor.getBlob(cursor.getColumnIndex("down_listener_object"));
			ByteArrayInputStream bais = new ByteArrayInputStream(in);
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				// A failed read or cast is printed and leaves the result null, the same result as
				// when no row matches.
				listener = (DownloadListener) ois.readObject();
				ois.close();
				bais.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		db.close();
		
		return listener;
	}

	@Override
	public void updateInfo(DLInfo info) {
		
	}

	public void updateInfo(String url, DownloadListener listener) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(listener);
			oos.flush();
			byte[] bytes = baos.toByteArray();
			oos.close();
			baos.close();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Only an existing row changes; if no row has this url nothing is stored, so an insert
			// must come first.
			db.execSQL("UPDATE down_listener_info SET down_listener_object=? WHERE down_listener_url=?",
					new Object[] { bytes, url });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void deleteInfo(String url) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM down_listener_info WHERE down_listener_url=?",
		new String[] { url });
		db.close();
	}

}
