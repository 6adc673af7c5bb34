/*
 * Helpers for app folders, text and byte files, assets and saved images. The static block runs
 * init at class load, pointing APP_LOG_DIR at a folder on external storage and APP_TEMP_DIR at its
 * temp subfolder. initDir later points both at the app-specific external files folder instead, and
 * backupFile and getAppDir read whichever value was set last. Most writers return the path on
 * success and null on an exception, logging or printing it rather than throwing; saveImage and
 * saveImageInternal store bitmaps and raw resources as files.
 */
package com.meltaro.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

/**
 * <b>File utilities functions</b>
 *         
 */

public class FileUtil {

	/**
	 * Empty until init or initDir succeeds; backupFile and getAppDir read it as it stands.
	 */
	public static String APP_LOG_DIR = "";
	public static String APP_TEMP_DIR = "";

	static {
		init();
	};

	// Create directory in sd card
	public static void init() {
		try {
			File appFolder = new File(Environment.getExternalStorageDirectory(), "Karrumari Amman Songs");
			if (!appFolder.exists()) {
				appFolder.mkdirs();
				L.debug("APP folder does not exists and created...");
			}
			APP_LOG_DIR = appFolder.getAbsolutePath();
		} catch (Exception ex) {
			L.error(ex);
		}

		// Built on APP_LOG_DIR, so it runs after the first block; if that block failed, the temp
		// folder is resolved against an empty parent.
		try {
			File tempFolder = new File(APP_LOG_DIR, "temp");
			if (!tempFolder.exists()) {
				tempFolder.mkdirs();
				L.debug("Temp folder does not exists and created...");
			}
			APP_TEMP_DIR = tempFolder.getAbsolutePath();
		} catch (Exception ex) {
			L.error(ex);
		}
	}

	public static void initDir(Context context) {
		try {
			// getExternalFilesDir can return null when external storage is unavailable; the
			// resulting exception is logged and the earlier folder values stay.
			String rootDir = context.getExternalFilesDir(null)
					.getAbsolutePath();

			File appFolder = new File(rootDir);
			if (!appFolder.exists()) {
				appFolder.mkdirs();
				L.debug("APP folder does not exists and created...");
			}
			APP_LOG_DIR = appFolder.getAbsolutePath();
		} catch (Exception ex) {
			L.error(ex);
		}

		try {
			File tempFolder = new File(APP_LOG_DIR, "temp");
			if (!tempFolder.exists()) {
				tempFolder.mkdirs();
				L.debug("Temp folder does not exists and created...");
			}
			APP_TEMP_DIR = tempFolder.getAbsolutePath();
		} catch (Exception ex) {
			L.error(ex);
		}
	}

	public static String appendToFile(String sPath, String sFileData) {
		try {
			// BufferedWriter for performance, true to set append to file flag
			File file = new File(sPath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// The true argument opens the file for appending, and println ends each entry with a
			// line break, so repeated calls add one line per call.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file.getAbsoluteFile(), true)));
			out.println(sFileData);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return sPath;
	}

	public static String writeToXMLFile(String path, String xmlData) {
		
		try {
			File f = new File(path);
			if (!f.exists()) {
				f.createNewFile();
			}
			// Replaces any earlier content, so the file holds one document.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(f.getAbsoluteFile())));
			out.println(xmlData);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return path;
	}

	public static boolean backupFile(File sourceFile, String backupFileName) {
		File destinationFile;

		FileChannel inChannel = null;
		FileChannel outChannel = null;
		// The copy lands in APP_LOG_DIR under the given name plus ".apk", so "base" becomes
		// "base.apk".
		destinationFile = new File(APP_LOG_DIR, backupFileName + ".apk");
		if (!destinationFile.exists()) {
			try {
				destinationFile.createNewFile();
			} catch (IOException e) {
				L.error(e);
			}
		}
		try {
			inChannel = new FileInputStream(sourceFile).getChannel();
			outChannel = new FileOutputStream(destinationFile).getChannel();
			if (outChannel != null && inChannel != null)
				outChannel.transferFrom(inChannel, 0, inChannel.size());

			return true;
		} catch (FileNotFoundException e) {
			L.error(e);
			return false;
		} catch (IOException e) {
			L.error(e);
			return false;
		} finally {

			if (inChannel != null) {
				try {
					inChannel.close();
				} catch (IOException e) {
					L.error(e);
				}
			}
			if (outChannel != null) {
				try {
					outChannel.close();
				} catch (IOException e) {
					L.error(e);
				}
			}
		}

	}

	public static String writeToSDFile(String sPath, String sFileData) {

		try {
			new File(sPath).createNewFile();

			OutputStream out = new FileOutputStream(sPath);
			byte buf[] = new byte[1024];
			int len;
			// getBytes uses the platform default charset, and the bytes are copied in 1024-byte
			// chunks until read returns -1.
			InputStream in = new DataInputStream(new ByteArrayInputStream(sFileData.getBytes()));
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return sPath;
	}

	public static String readFile(String sFilePath) {
		File fl = new File(sFilePath);
		String data = null;
		if (fl.exists()) {
			StringBuilder text = new StringBuilder();
			try (BufferedReader br = new BufferedReader(new FileReader(fl))) {
				String line;
				while ((line = br.readLine()) != null) {
					// readLine strips line breaks and none are added back, so a file holding "a"
					// and "b" on two lines returns "ab".
					text.append(line);
				}
			} catch (IOException e) {
				return null;
			}
			// A read failure or a missing file returns null.
			data = text.toString();
		}
		return data;
	}

	public static void clearDirectory(File file) {

		if (file.isDirectory()) {
			// Recurses into subfolders but deletes only files, so the folder tree itself stays in
			// place.
			for (File c : file.listFiles())
				clearDirectory(c);
		}

		if (file.isFile())
			file.delete();
	}

	public static void delete(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
		}

	}

	public static String readableFileSize(long size) {
		// Zero or negative sizes print "0" with no unit.
		if (size <= 0)
			return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// digitGroups is the largest power of 1024 not above size: 1536 gives a log ratio of about
		// 1.06, so group 1, and 1536 / 1024 formats as "1.5 KB".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	public static String readFromAssetFile(String asset, Context context) {
		StringBuilder buf = new StringBuilder();
		InputStream inputStream = null;
		InputStreamReader in = null;
		BufferedReader br = null;
		String str;
		try {

			inputStream = context.getResources().getAssets().open(asset, AssetManager.ACCESS_RANDOM);
			in = new InputStreamReader(inputStream);
			br = new BufferedReader(in);
			while ((str = br.readLine()) != null) {
				// Lines are joined without separators, as in readFile; any exception returns null.
				buf.append(str);
			}

		} catch (Exception e) {
			return null;

		} finally {

			try {
				if (in != null)
					in.close();
				if (inputStream != null)
					inputStream.close();
				if (br != null)
					br.close();
			} catch (Exception e) {
				e.getMessage();
			}
		}
		return buf.toString();
	}

	public static String getAssetData(String filepath, Context context) {
		String str = "";
		try (InputStream is = context.getResources().getAssets().open(filepath)) {
			// The whole asset is read in one call using available() as its size; on failure null
			// is returned.
			int size = is.available();

			// allocate buffer
			byte[] buffer = new byte[size];
			// read data from file into buffer
			is.read(buffer);
			// close stream
			is.close();
			str = new String(buffer);
		} catch (IOException e) {
			return null;
		}
		return str;
	}

	public static String getAppDir() {
		return APP_LOG_DIR;
	}
	
	public static String saveImage(final Context context, final Bitmap imageToSave,
								 final String fileName) throws IOException {

		final OutputStream imageOutStream;
		String pathName;

		// To handle the scoped storage introduced in Android 10, we need to
		// handle the storing of the file differently.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			final ContentResolver resolver = context.getContentResolver();
			final ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
			contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
			contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + "Karrumari Amman Songs");

			// The media row is inserted first; its Uri supplies both the output stream and the
			// path reported back.
			final Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			imageOutStream = resolver.openOutputStream(imageUri);
			pathName = getRealPathFromURI(context, imageUri);
		} else {
			final String imagePathDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
					.toString()
					+ File.separator
					+ "Karrumari Amman Songs";

			final File storageDir = new File(imagePathDir);

			if (!storageDir.exists())
				storageDir.mkdir();

			// This branch adds ".jpg" itself; on API 29 and above the media store adds it from the
			// MIME type.
			final File imageFile = new File(imagePathDir, fileName + ".jpg");
			imageOutStream = new FileOutputStream(imageFile);
			pathName = imageFile.getAbsolutePath();
		}

		// Quality 100 is the highest JPEG setting; the path is returned only when compress reports
		// success.
		final boolean result = imageToSave.compress(
				Bitmap.CompressFormat.JPEG, 100, imageOutStream);

		imageOutStream.flush();
		imageOutStream.close();

		return result ? pathName : null;
	}
	
	private static String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(contentUri, null, null, null, null);

			// Without a cursor the Uri's own path is returned instead of a file path.
			if(cursor == null) {
				return contentUri.getPath();
			} else {
				// The DATA column holds the file path recorded for the media row.
				final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				final String filePath = cursor.getString(columnIndex);
				cursor.close();
				return filePath;
			}
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}
	
	public static String saveImageInternal(final Context context, final int imageResource,
										   final String fileName) throws IOException {
		
		String filePath = "";
		final OutputStream imageOutStream;
		boolean isSuccess = false;
		// Spaces become underscores, so "My Song.jpg" is saved as "My_Song.jpg" in the
		// app-specific external files folder.
		final String safeFileName = fileName.replaceAll(" ", "_");
		try {
			File appFile = new File(context.getExternalFilesDir(null), safeFileName);
			
			
			imageOutStream = new FileOutputStream(appFile);
			InputStream inputStream = context.getResources().openRawResource(imageResource);
			// The resource is read in one call sized by available(), then written whole to
			// appFile.
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			
			FileOutputStream fileOutput = new FileOutputStream(appFile);
			fileOutput.write(buffer);
			fileOutput.flush();
			fileOutput.close();
			
			imageOutStream.flush();
			imageOutStream.close();
			filePath = appFile.getAbsolutePath();
			isSuccess = true;
			
		} catch(Exception ex) {
			L.error(ex);
		}
		
		// Any exception is logged and gives null instead of a path.
		return isSuccess ? filePath : null;
	}
	

	
}
