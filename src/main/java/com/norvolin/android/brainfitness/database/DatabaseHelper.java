/*
 * Builds and upgrades the brain_fitness SQLite database from SQL asset files, with one asset
 * folder per schema version. onCreate replays every version up to the current one, and onUpgrade
 * replays only the versions after the old one. Each run happens in one transaction, so a failing
 * script rolls back that whole run and logs an error.
 */
package com.norvolin.android.brainfitness.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.BrainFitnessCommon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
	//********************************
	//** constant definition         *
	//********************************
	// version of database
	private static final int CURRENT_VERSION = 4;
	// database name
	public static final String DATABASE_NAME = "brain_fitness";
	
	private Context context;
	
	public DatabaseHelper(Context context) {
		super(context, 
				DATABASE_NAME, 
				null, 
				CURRENT_VERSION);
		this.context = context;
	}

	/**
	 * 读文件流
	 * @param input
	 * @return
	 * @throws IOException
	 */
	private String readStream(InputStream input) throws IOException
	{
		BufferedReader reader = null;
		
		try
		{
			reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				// Each line is rejoined with "\n", so line breaks inside statements survive.
				sb.append(line + "\n");
			}
			return sb.toString();
		}
		finally
		{
			if(reader != null)
			{
				reader.close();
			}
		}
	}
	
	/**
	 * 数据库构造
	 * @param db
	 * @param sqlDirName
	 * @throws IOException
	 */
	private void runMigration(SQLiteDatabase db, String sqlDirName) throws IOException
	{
		AssetManager am = this.context.getResources().getAssets();

		// Files run in plain string order, so "10.sql" would run before "2.sql"; zero-padded names
		// keep numeric order.
		String[] names = am.list(sqlDirName);

		Arrays.sort(names, new Comparator<String>() {

			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		
		for(int i=0; i<names.length;i++)
		{
			InputStream in = am.open(sqlDirName + "/" + names[i]);
			
			String sql = this.readStream(in);
			
			// A file may hold several statements separated by the "--/--" marker, because execSQL
			// runs one statement per call; blank pieces, such as the one after a trailing marker,
			// are skipped.
			String[] fragments =  sql.split("--/--");
			
			for(int j=0; j<fragments.length; j++)
			{
				String slice = fragments[j];
				if(!slice.trim().equalsIgnoreCase(""))
				{
					db.execSQL(slice);
				}
			}
		}		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.beginTransaction();
		
		try
		{
			for(int i=1; i<=CURRENT_VERSION; i++)
			{
				// Version 1 maps to "migration/brain_fitness/00001", and version 4 to
				// "migration/brain_fitness/00004".
				String sqlDirName = String.format(Locale.US, "migration/%s/%05d", DATABASE_NAME, i);
				
				this.runMigration(db, sqlDirName);				
			}
			
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Log.e(BrainFitnessCommon.LOG_TAG, this.context.getString(R.string.err_msg_create_db));
		}
		finally
		{
			db.endTransaction();
		}
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		
		try
		{
			// Upgrading from 2 to 4 runs only folders 00003 and 00004, in that order.
			for(int i=oldVersion+1; i<=newVersion; i++)
			{
				String sqlDirName = String.format(Locale.US, "migration/%s/%05d", DATABASE_NAME, i);
				
				this.runMigration(db, sqlDirName);
			}
			
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Log.e(BrainFitnessCommon.LOG_TAG, this.context.getString(R.string.err_msg_upgrade_db));

		}
		finally
		{
			db.endTransaction();
		}

	}

}
