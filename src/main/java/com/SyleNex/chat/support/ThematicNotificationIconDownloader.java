/*
 * Downloads the notification icons that the database lists for the current source language and
 * records each one that finishes. onHandleWork asks DatabaseInterface for a map from id to file
 * name and calls downloadImage for every usable name. Whenever downloadImage returns true, it sets
 * status 1 for that id. downloadImage fetches BASE_PATH plus the name into SAVE_PATH under the
 * app's files directory and skips files that already exist.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;

public class ThematicNotificationIconDownloader extends CAJobIntentService
{


	public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Resources/NotificationIcon/";
	public static final String SAVE_PATH = "/Chat Support/";
	public static void enqueueWork(Context context, Intent work) {
		try {
			// Queues work under job id 1004. Enqueue failures are swallowed and printed only in
			// debug mode.
			JobIntentService.enqueueWork(context, ThematicNotificationIconDownloader.class, 1004, work);
		}
		catch (Exception e)
		{
			if(CAUtility.isDebugModeOn){
				e.printStackTrace();
			}
		}

	}

	public final boolean downloadImage(String imageName)
	{
		String inputUrl = BASE_PATH + imageName;
		String savePath = getFilesDir()+SAVE_PATH;
		String fileName = savePath +imageName;
		File profileImageFile = new File(fileName);

		// An existing file counts as done without any network access, so a file is fetched at most
		// once while it stays on disk.
		if(profileImageFile.exists())
		{
			Log.d("OfflineThematic", "already downloaded = ");
			return true;
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			URL url = new URL(inputUrl);
			URLConnection urlConnection;


			urlConnection = url.openConnection();

			inputStream = urlConnection.getInputStream();

			// The directory chain is created only after the connection yields a stream, so a
			// failed request leaves no empty folders.
			profileImageFile.getParentFile().mkdirs();
			if(!profileImageFile.exists())
			{
				profileImageFile.createNewFile();
			}


			outputStream = new FileOutputStream(profileImageFile);

			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[4*1024];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) > 0)
			{
				outputStream.write(buffer, 0, bytesRead);
			}

			outputStream.flush();
			outputStream.close();
			inputStream.close();

		
			return true;
		}
		catch (FileNotFoundException f)
		{
			// The JDK's HTTP connection throws FileNotFoundException when the server reports the
			// resource as not found. That case is returned as success, so the caller still records
			// the id with status 1.
			if (CAUtility.isDebugModeOn)
			{
				CAUtility.printStackTrace(f);
			}

			return true;
		}
		catch (Exception e)
		{
			if (CAUtility.isDebugModeOn)
			{
				CAUtility.printStackTrace(e);
			}
			// Any other failure deletes the possibly partial file, so the existence check above
			// will not treat it as complete next time. The method then falls through and returns
			// false.
			profileImageFile.delete();
		}
		finally
		{
			// Runs on every path and closes whatever streams were opened when an exception cut the
			// copy short. Null streams and close errors are ignored.
			closeQuietly(outputStream);
			closeQuietly(inputStream);
		}

		return false;
	}

	private static void closeQuietly(Closeable closeable)
	{
		if (closeable == null)
		{
			return;
		}
		try
		{
			closeable.close();
		}
		catch (IOException ignored)
		{
		}
	}


	@Override
	public void onHandleWork(@NonNull Intent intent)
	{
		DatabaseInterface dbInterface = new DatabaseInterface(getApplicationContext());
		String language = Defaults.getInstance(getApplicationContext()).fromLanguage.toLowerCase(Locale.US);
		HashMap<String, String> imageList = dbInterface.getImagesForDownload(language);
		Log.d("OfflineThematic", "imageList = "+imageList);

		if(imageList != null && imageList.size()>0)
		{
			for (HashMap.Entry<String, String> entry : imageList.entrySet()) {
				String id = entry.getKey();
				String imageName = entry.getValue();
				Log.d("OfflineThematic", "id = "+id +" imageName = " + imageName);
				// Skips null, empty and literal "null" names. Ids whose download returns false
				// keep their status unchanged.
				if(imageName != null && !"null".equals(imageName) && !imageName.isEmpty())
				{
				    boolean reult = downloadImage(imageName);
					Log.d("OfflineThematic", "result = "+reult);

					if(reult)
					{
						dbInterface.setImageDownloadStatus(id, language, 1);
					}
				}
			}
		}
		stopSelf();
	}


}
