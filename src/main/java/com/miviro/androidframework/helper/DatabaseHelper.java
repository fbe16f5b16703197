package com.miviro.androidframework.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miviro.androidframework.util.logging.AppLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static SQLiteDatabase database;
	private static String databasePath;
	private static String assetName;
	private final Context context;

	/**
	 * The path and asset name are static, so creating a second helper redirects getInstance for
	 * every caller.
	 */
	public DatabaseHelper(Context context, String assetName, int version, String databasePath)
	{
		super(context, assetName, null, version);
		this.context = context;
		DatabaseHelper.databasePath = databasePath;
		DatabaseHelper.assetName = assetName;

		try
		{
			// Copy the database from assets to the set path if it does not exist yet
			prepareDatabase();
		}
		catch(Exception exception)
		{
			AppLogUtil.e("DATABASE_HELPER", "Error getting database instance.", exception);
		}
	}

	@Override
	public synchronized void close()
	{
		// Closing is disabled; the shared instance stays open
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	private boolean databaseExists()
	{
		SQLiteDatabase existingDatabase = null;

		try
		{
			existingDatabase = SQLiteDatabase.openDatabase(DatabaseHelper.databasePath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch(SQLException sqlException)
		{
			// Common error if the app is running for the first time.
			AppLogUtil.e("DATABASE_HELPER", "Error opening database. COMMON ERROR IF THE APP IS RUNNING FOR THE FIRST TIME.", sqlException);
		}

		// Any successful open counts as existing; a failed copy removes its file, so it is
		// retried.
		boolean databaseOpen = existingDatabase != null;

		if(existingDatabase != null && existingDatabase.isOpen())
		{
			existingDatabase.close();
		}

		return databaseOpen;
	}

	private void prepareDatabase()
	{
		boolean exists = databaseExists();

		if(!exists)
		{
			// Opening through the helper before copying creates the database file and its
			// directory under the helper's name; the asset copy then overwrites it.
			SQLiteDatabase readableDatabase = this.getReadableDatabase();

			if(readableDatabase != null && readableDatabase.isOpen())
			{
				readableDatabase.close();
			}

			try
			{
				copyDatabaseFromAssets();
			}
			catch(IOException e)
			{
				AppLogUtil.e("DATABASE_HELPER", "Error copying database.", e);
				new File(DatabaseHelper.databasePath).delete();
			}
			catch(Exception exception)
			{
				AppLogUtil.e("DATABASE_HELPER", exception.getLocalizedMessage(), exception);
				new File(DatabaseHelper.databasePath).delete();
			}
		}
	}

	private void copyDatabaseFromAssets() throws IOException
	{
		// The output is opened before the asset, so a missing asset leaves an empty or truncated
		// file at the path, which prepareDatabase removes.
		OutputStream myOutput = new FileOutputStream(DatabaseHelper.databasePath);

		InputStream myInput = this.context.getAssets().open(DatabaseHelper.assetName);

		byte[] buffer = new byte[1024];
		int length;
		// A read of 0 bytes also ends the loop; only a positive count is written.
		while((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}

		myInput.close();

		myOutput.flush();
		myOutput.close();
	}

	/**
	 * Reopens read-write whenever the shared instance is null or closed; before the constructor
	 * has set the path, openDatabase receives a null path.
	 */
	public static SQLiteDatabase getInstance()
	{
		if(database != null && database.isOpen())
		{
			return database;
		}

		database = SQLiteDatabase.openDatabase(DatabaseHelper.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
		return database;
	}
}
