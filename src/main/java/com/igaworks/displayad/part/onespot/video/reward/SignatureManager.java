/*
 * Produces encrypted status codes whose number range shows whether a check passed. It also keeps
 * marker files in three directories under external storage, each line being a key followed by an
 * MD5 of the ad ID or of Build.PRODUCT. verifySignatures compares existing files with freshly
 * built entries and starts background creation of any that are missing. It counts as valid when
 * write permission is missing, when reading fails, or when no file exists yet. Folder and file
 * names are hashes of the client key and device key from the RewardVideoManager config.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;

import com.igaworks.core.AESGetPuid;
import com.igaworks.core.DeviceIDManger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SignatureManager {

	/**
	 * Sums the numeric parts of SdkInfo.VERSION (after removing "a") and keeps the last digit as
	 * the prefix. For example, parts summing to 17 give prefix 7, so a passing code falls in
	 * 700000–799999 and a failing one in 1–699999 or 800000–999998. A non-numeric version part
	 * throws before the try.
	 */
	public static String createEncodedCode(boolean legit) {
		int code;

		final String versionStandard;
		String strVersion = SdkInfo.VERSION;
		versionStandard = strVersion.replace("a", "");
		Random generator = new Random();

		int versionSum = 0;

		String[] versionParts = versionStandard.split("\\.");

		for(int i=0; i < versionParts.length; i++) {
			versionSum += Integer.parseInt(versionParts[i]);
		}

		int codePrefix = versionSum%10;

		try {
			if(legit) {
				int randomNum = generator.nextInt(100000);
				// Prefix times 100000 plus 0–99999, so the leading digit equals the prefix. A
				// total of 0 (prefix 0 and random 0) becomes 1, which keeps 0 unused.
				code = randomNum + (codePrefix * 100000) != 0 ? (codePrefix*100000) + randomNum : 1;
			} else {
				// With prefix 0 there is no lower band, so the failing code is drawn from
				// 100000–999998.
				if(codePrefix == 0) {
					int min = 100000 + (codePrefix * 100000);
					int max = 999999;
					code = generator.nextInt(max - min) + min;
				} else if(codePrefix == 9) {
					int randomNum = generator.nextInt(codePrefix * 100000);
					code = randomNum != 0 ? randomNum	: 1;
				} else {
					// Any other prefix picks the band above or below the passing band with even
					// odds.
					if(generator.nextInt(2) > 0) {
						int min = 100000 + (codePrefix * 100000);
						int max = 999999;
						code = generator.nextInt(max - min) + min;

					} else {
						int randomNum = generator.nextInt(codePrefix * 100000);
						code = randomNum != 0 ? randomNum : 1;
					}
				}
			}

		} catch (Exception e) {
			// Fallback codes if a draw throws: 1 for a pass, -1 for a fail.
			code = legit ? 1 : -1;
		}

		try {
			// The decimal code is encrypted as text; an encryption failure returns "" in place of
			// a code.
			return AESGetPuid.encrypt(String.valueOf(code));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Relative directories appended to the external storage root. Writing and verifying both read
	 * this list, so a change moves both, and files under old entries are no longer checked.
	 */
	public static List<String> getSignatureDirs() {
		List<String> sigDirList = new ArrayList<String>();
		sigDirList.add("/Android/data/");
		sigDirList.add("/System/data/");
		sigDirList.add("/data/build/");
		return sigDirList;
	}

	/**
	 * Returns without doing anything when write permission is missing; otherwise writes on a new
	 * thread, and never overwrites a file that already exists.
	 */
	public static void createSignatureFiles(final Context context, final String accessToken) {

		if (!checkWritePermission(context)) {
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
					String dirName = getSignatureFolderName(context);
					String sigFileName = getSignatureFileName(context);

					List<Pair<String, String>> keyValueList = buildSignatureEntries(context, accessToken);

					List<String> directoryList = getSignatureDirs();
					for(String dir : directoryList) {
						File myFilePath = new File(basePath + dir + dirName);
						if (!myFilePath.exists()) {
							// The result of mkdirs is not checked; if the folder can't be made,
							// the stream open below throws, the catch logs it, and later
							// directories are skipped.
							myFilePath.mkdirs();
						}

						File myFile = new File(myFilePath, sigFileName);
						if(myFile.exists()) {
							RewardLogger.logSimple(context, APTag, "createSignature > already exist file : "
									+ dir, 3);
						} else {
							// Logs the first two entries; buildSignatureEntries always returns at
							// least those two.
							RewardLogger.logSimple(context, APTag, "createSignature > "
									+ keyValueList.get(0).second + "\n"
									+ keyValueList.get(1).second, 3);
							FileOutputStream fOut = new FileOutputStream(myFile);
							PrintWriter fWriter = new PrintWriter(fOut);
							// Writes only the pair's value, which already starts with its key, so
							// each line looks like build.serial= followed by a hash.
							for(Pair<String, String> nvp : keyValueList) {
								fWriter.println(nvp.second);
							}

							fWriter.flush();
							fWriter.close();
							fOut.close();
						}
					}

				} catch (Exception e) {
					RewardLogger.logSimple(context, APTag, e.toString(), 3);
				}
			}
		}).start();
	}

	/**
	 * API 23 and above uses Context.checkSelfPermission; older levels ask PackageManager for this
	 * package. Any exception counts as not granted.
	 */
	public static boolean checkWritePermission(Context context) {
		int permissionCheck = 0;

		try {
			if(Build.VERSION.SDK_INT >= 23) {
				permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			} else {
				permissionCheck = context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						context.getPackageName());
			}

			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				RewardLogger.logSimple(context, APTag, "checkPermission : PERMISSION_GRANTED", 3);
				return true;
			} else {
				RewardLogger.logSimple(context, APTag, "checkPermission : PERMISSION_DENIED", 3);
			}
		} catch (Exception ex) {
		}

		return false;
	}

	/**
	 * Returns false only when an existing file has a line with no known key or a value that
	 * differs from the rebuilt entry. Missing permission, a missing file or any exception returns
	 * true.
	 */
	public static boolean verifySignatures(Context context, String accessToken) {
		String keys[] = new String[3];
		keys[0] = "build.serial=";
		keys[1] = "build.version=";
		keys[2] = "build.sign=";

		if(!checkWritePermission(context)) {
			return true;
		}

		try {
			List<Pair<String, String>> keyValueList = buildSignatureEntries(context, accessToken);

			String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dirName = getSignatureFolderName(context);
			String sigFileName = getSignatureFileName(context);

			List<String> directoryList = getSignatureDirs();
			// the result is shared across all signature directories
			boolean isValid = true;
			// Checks every directory even after a mismatch; later directories can't restore
			// isValid to true.
			for(String dir : directoryList) {
				File myFile = new File(basePath + dir + dirName + "/" + sigFileName);
				if(myFile.exists()) {
					FileInputStream inStream = new FileInputStream(myFile);
					BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
					String line = "";
					while((line = reader.readLine()) != null)
					{
						String key = null;
						// Matches by substring in this order, so a line holding more than one key
						// is treated as the first one found.
						if(line.contains(keys[0]))
							key = keys[0];
						else if(line.contains(keys[1]))
							key = keys[1];
						else if(line.contains(keys[2]))
							key = keys[2];
						else
							key = null;

						// One unrecognised line marks everything invalid and stops reading this
						// file.
						if(key == null) {
							RewardLogger.logSimple(context, APTag, "not valid sig > myFile.exists() is true but not valid key : " + line, 3);
							isValid = false;
							break;
						}

						for(Pair<String, String> nvp : keyValueList) {
							String value = null;
							try{
								// key already ends in "=", so this only removes a doubled "==";
								// lines written by createSignatureFiles keep their prefix, which
								// matches the full entry strings they are compared with.
								value = line.replace(key + "=", "");
							} catch(Exception e) {

							}
							// An empty sign value on either side skips this entry rather than
							// failing it.
							if(key.equals("build.sign=")) {
								if(nvp.second == null || nvp.second.equals("") || value == null || value.equals("")) {
									RewardLogger.logSimple(context, APTag, "cannot find sign value.", 3);
									continue;
								}
							}

							// Only the entry whose key matches the line is compared; every other
							// entry passes over it.
							if(nvp.first.equals(key) && !value.equals(nvp.second)) {
								RewardLogger.logSimple(context, APTag, "not valid sig > myFile.exists() is true but key/value : "
										+ "nvp.getName() = " + nvp.first + ", nvp.getValue() = " + nvp.second + ", stored = " + value, 3);
								isValid = false;
								break;
							}

						}

						// Leaves this file's read loop after a mismatch; the outer loop still
						// moves on to the next directory.
						if(!isValid)
							break;
					}

					inStream.close();
					reader.close();
				} else {
					RewardLogger.logSimple(context, APTag, "myFile.exists() is false : " + basePath + dir + dirName + "/" + sigFileName, 3);
					// Creation runs in the background and does not change this call's result; the
					// file is checked on a later call.
					createSignatureFiles(context, accessToken);
				}
			}

			return isValid;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	private static String APTag = "APSignatureManager";

	/**
	 * Builds key/value pairs where each value is the key plus an MD5. Serial and sign both hash
	 * the access token, and version hashes Build.PRODUCT. The sign entry is added inside a try, so
	 * the list has two or three entries.
	 */
	public static List<Pair<String, String>> buildSignatureEntries(Context context, String accessToken) {
		List<Pair<String, String>> keyValueList = new ArrayList<Pair<String, String>>();
		// build.serial=
		String serialValue;
			serialValue = "build.serial=" + DeviceIDManger.getMd5Value(accessToken);

		// build.version=
		String versionValue;
			versionValue = "build.version=" + DeviceIDManger.getMd5Value(Build.PRODUCT);

		keyValueList.add(new Pair<String, String>("build.serial=", serialValue));
		keyValueList.add(new Pair<String, String>("build.version=", versionValue));

		// build.sign=
		try
		{
			String signValue = "build.sign=" + DeviceIDManger.getMd5Value(accessToken);
			keyValueList.add(new Pair<String, String>("build.sign=", signValue));
		} catch(Exception e)
		{
			RewardLogger.logSimple(context, APTag, e.toString(), 3);
		}

		return keyValueList;
	}

	/**
	 * Folder name is "com." plus the MD5 of the config's client key; if reading the key fails, the
	 * empty string is hashed instead.
	 */
	private static String getSignatureFolderName(Context context) {
		String pkgName = "";

		try {
			pkgName = RewardVideoManager.getInstance(context).getConfig().getClientKey();
		} catch (Exception ex) {
		}

		return "com." + DeviceIDManger.getMd5Value(pkgName);
	}

	/**
	 * File name is "data_" plus the MD5 of the device key with ".dat" appended; if reading the key
	 * fails, only ".dat" is hashed.
	 */
	private static String getSignatureFileName(Context context) {
		String packageName = "";

		try {
			packageName = RewardVideoManager.getInstance(context).getConfig().getDeviceKey();
		} catch (Exception ex) {
		}

		return "data_" + DeviceIDManger.getMd5Value(packageName + ".dat");
	}
}
